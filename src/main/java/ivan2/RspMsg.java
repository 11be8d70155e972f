/*
 * Java-side handle to a Go response object with a numeric code, a message and a data string, all
 * stored in Go and reached through native getters and setters keyed by refnum.
 */
package ivan2;

import go.Seq;

import java.util.Arrays;

public final class RspMsg implements Seq.Proxy {
    private final int refnum;

    static {
        Ivan2.touch();
    }

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps an existing Go object by number; the no-argument constructor gets a new one from
     * __New.
     */
    RspMsg(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public RspMsg() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native long getCode();
    public final native void setCode(long v);

    public final native String getMsg();
    public final native void setMsg(String v);

    public final native String getData();
    public final native void setData(String v);

    /**
     * Equal when code matches by value and msg and data are each both null or equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof RspMsg)) {
            return false;
        }
        RspMsg that = (RspMsg)o;
        long v1 = getCode();
        long v2 = that.getCode();
        if (v1 != v2) {
            return false;
        }
        String v3 = getMsg();
        String v4 = that.getMsg();
        if (v3 == null) {
            if (v4 != null) {
                return false;
            }
        } else if (!v3.equals(v4)) {
            return false;
        }
        v3 = getData();
        v4 = that.getData();
        if (v3 == null) {
            if (v4 != null) {
                return false;
            }
        } else if (!v3.equals(v4)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes code, msg and data in the order equals checks them.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {getCode(), getMsg(), getData()});
    }

    /**
     * Format is RspMsg{Code:...,Msg:...,Data:...,} with a comma after the last field too.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("RspMsg").append("{");
        b.append("Code:").append(getCode()).append(",");
        b.append("Msg:").append(getMsg()).append(",");
        b.append("Data:").append(getData()).append(",");
        return b.append("}").toString();
    }
}
