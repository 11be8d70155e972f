/*
 * Java-side handle to a configuration object that lives in Go, reached through go.Seq: every
 * property getter and setter is native, so values are stored on the Go side, and refnum ties this
 * instance to that object. Nine properties cover server address, credentials, device details, user
 * IP, heartbeat time, an Oem string and a debug flag, and equals, hashCode and toString read them
 * all back through the native getters.
 */
package ivan2;

import go.Seq;

import java.util.Arrays;

public final class Config implements Seq.Proxy {
    /**
     * Identifies the Go object; registered with Seq.trackGoRef in both constructors.
     */
    private final int refnum;

    static {
        // Runs Ivan2.touch() once on class initialization, before any native method of this class
        // is called.
        Ivan2.touch();
    }

    /**
     * Records one more Go-side reference to this object through Seq and returns refnum.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps an existing Go object by its number; the public constructor instead asks __New for a
     * fresh one.
     */
    Config(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public Config() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native String getServerAddr();
    public final native void setServerAddr(String v);

    public final native String getUsername();
    public final native void setUsername(String v);

    public final native String getPassword();
    public final native void setPassword(String v);

    public final native String getDeviceSystem();
    public final native void setDeviceSystem(String v);

    public final native String getDeviceSn();
    public final native void setDeviceSn(String v);

    public final native String getUserIp();
    public final native void setUserIp(String v);

    public final native long getHeartbeatTime();
    public final native void setHeartbeatTime(long v);

    public final native String getOem();
    public final native void setOem(String v);

    public final native boolean getDebug();
    public final native void setDebug(boolean v);

    /**
     * Compares all nine properties in order and returns false at the first difference; strings
     * match when both are null or equal, heartbeat time and debug by value.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Config)) {
            return false;
        }
        Config that = (Config)o;
        String v1 = getServerAddr();
        String v2 = that.getServerAddr();
        if (v1 == null) {
            if (v2 != null) {
                return false;
            }
        } else if (!v1.equals(v2)) {
            return false;
        }
        v1 = getUsername();
        v2 = that.getUsername();
        if (v1 == null) {
            if (v2 != null) {
                return false;
            }
        } else if (!v1.equals(v2)) {
            return false;
        }
        v1 = getPassword();
        v2 = that.getPassword();
        if (v1 == null) {
            if (v2 != null) {
                return false;
            }
        } else if (!v1.equals(v2)) {
            return false;
        }
        v1 = getDeviceSystem();
        v2 = that.getDeviceSystem();
        if (v1 == null) {
            if (v2 != null) {
                return false;
            }
        } else if (!v1.equals(v2)) {
            return false;
        }
        v1 = getDeviceSn();
        v2 = that.getDeviceSn();
        if (v1 == null) {
            if (v2 != null) {
                return false;
            }
        } else if (!v1.equals(v2)) {
            return false;
        }
        v1 = getUserIp();
        v2 = that.getUserIp();
        if (v1 == null) {
            if (v2 != null) {
                return false;
            }
        } else if (!v1.equals(v2)) {
            return false;
        }
        long v3 = getHeartbeatTime();
        long v4 = that.getHeartbeatTime();
        if (v3 != v4) {
            return false;
        }
        v1 = getOem();
        v2 = that.getOem();
        if (v1 == null) {
            if (v2 != null) {
                return false;
            }
        } else if (!v1.equals(v2)) {
            return false;
        }
        boolean v5 = getDebug();
        boolean v6 = that.getDebug();
        if (v5 != v6) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same nine values, boxed, in the same order, so objects equal under equals get
     * equal hashes.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {getServerAddr(), getUsername(), getPassword(), getDeviceSystem(), getDeviceSn(), getUserIp(), getHeartbeatTime(), getOem(), getDebug()});
    }

    /**
     * Every property is followed by a comma, so output ends with ",}", as in
     * Config{ServerAddr:...,Debug:false,}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Config").append("{");
        b.append("ServerAddr:").append(getServerAddr()).append(",");
        b.append("Username:").append(getUsername()).append(",");
        b.append("Password:").append(getPassword()).append(",");
        b.append("DeviceSystem:").append(getDeviceSystem()).append(",");
        b.append("DeviceSn:").append(getDeviceSn()).append(",");
        b.append("UserIp:").append(getUserIp()).append(",");
        b.append("HeartbeatTime:").append(getHeartbeatTime()).append(",");
        b.append("Oem:").append(getOem()).append(",");
        b.append("Debug:").append(getDebug()).append(",");
        return b.append("}").toString();
    }
}
