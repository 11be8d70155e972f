// Stand-in for the Go side of ivan2.Config: a Robolectric shadow that keeps the fields the SDK
// sets (user IP and heartbeat time stay unset, as nothing sets them).
package go.ivan2;

import ivan2.Config;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Config.class)
public class ShadowConfig {
    private String serverAddr;
    private String username;
    private String password;
    private String deviceSystem;
    private String deviceSn;
    private String oem;
    private boolean debug;

    /**
     * Every Config gets refnum 0 here, where gomobile's __New makes a new Go object and returns
     * its own refnum. The values live in each shadow instead.
     */
    @Implementation
    protected static int __New() {
        return 0;
    }

    @Implementation
    protected String getServerAddr() {
        return serverAddr;
    }

    @Implementation
    protected void setServerAddr(String v) {
        serverAddr = v;
    }

    @Implementation
    protected String getUsername() {
        return username;
    }

    @Implementation
    protected void setUsername(String v) {
        username = v;
    }

    @Implementation
    protected String getPassword() {
        return password;
    }

    @Implementation
    protected void setPassword(String v) {
        password = v;
    }

    @Implementation
    protected String getDeviceSystem() {
        return deviceSystem;
    }

    @Implementation
    protected void setDeviceSystem(String v) {
        deviceSystem = v;
    }

    @Implementation
    protected String getDeviceSn() {
        return deviceSn;
    }

    @Implementation
    protected void setDeviceSn(String v) {
        deviceSn = v;
    }

    @Implementation
    protected String getOem() {
        return oem;
    }

    @Implementation
    protected void setOem(String v) {
        oem = v;
    }

    @Implementation
    protected boolean getDebug() {
        return debug;
    }

    @Implementation
    protected void setDebug(boolean v) {
        debug = v;
    }
}
