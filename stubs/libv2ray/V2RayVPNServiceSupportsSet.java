// Stand-in for the libv2ray engine (not rebuilt): the callbacks that the engine makes into the app.
package libv2ray;

public interface V2RayVPNServiceSupportsSet {
    long onEmitStatus(long code, String status);

    long prepare();

    long protect(long fd);

    long setup(String conf);

    long shutdown();
}
