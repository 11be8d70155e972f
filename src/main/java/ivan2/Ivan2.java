/*
 * Java side of the Go core's package functions. Loading the class calls Seq.touch and then _init,
 * so any call on Ivan2 makes the native side ready first, as does touch from another class of the
 * package. The natives cover auth, version, config, the state listener, handing over the tun
 * descriptor, and starting and stopping the proxy.
 */
package ivan2;

import go.Seq;

/**
 * gomobile bindings of the Go VPN core's package functions. Each static native calls into Go.
 */
public abstract class Ivan2 {
    static {
        // Loads the Go runtime before any native method of this package can be called.
        Seq.touch();
        // Runs once during class initialization, after Seq.touch has loaded the runtime.
        _init();
    }

    private Ivan2() {}

    /**
     * Called from the other classes of this package to run the static initializer above.
     */
    public static void touch() {}

    private static native void _init();

    public static native RspMsg authRequest();
    public static native String getVersion();
    public static native long getVersionCode();
    public static native void initProxy() throws Exception;
    public static native void setConfig(Config config);
    public static native void setStateListener(StateListener listener);
    public static native void setTunF(long fd) throws Exception;
    public static native void startProxy() throws Exception;
    public static native void stopProxy() throws Exception;
}
