// Stand-in for the libv2ray engine (gomobile bindings of v2ray; not rebuilt): creates the point
// that V2rayController drives and keeps the debug switch.
package libv2ray;

public abstract class Libv2ray {
    static boolean debug;

    private Libv2ray() {}

    public static V2RayPoint newV2RayPoint(V2RayVPNServiceSupportsSet supportsSet) {
        return new V2RayPoint(supportsSet);
    }

    public static void v2RayDebug(boolean enable) {
        debug = enable;
    }
}
