// Stand-in for the libv2ray engine (not rebuilt): no proxying; runLoop checks the config it was
// given, listens on <packageName>/sock_path for the TUN descriptor (see ShadowLocalSocket) and calls
// prepare and setup on the supports set, stopLoop stops listening and calls shutdown.
package libv2ray;

import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class V2RayPoint {
    /** Points listening for the TUN descriptor, by the path of their socket file. */
    static final Map<String, V2RayPoint> listening = new ConcurrentHashMap<>();

    private final V2RayVPNServiceSupportsSet supportsSet;
    private String domainName;
    private String configureFileContent;
    private String packageName;
    private String packageCodePath;
    private boolean enableLocalDNS;
    private boolean forwardIpv6;
    private boolean proxyOnly;
    private boolean isRunning;
    private File socket;
    private FileDescriptor tun;

    V2RayPoint(V2RayVPNServiceSupportsSet supportsSet) {
        this.supportsSet = supportsSet;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String v) {
        domainName = v;
    }

    public String getConfigureFileContent() {
        return configureFileContent;
    }

    public void setConfigureFileContent(String v) {
        configureFileContent = v;
    }

    public void setPackageName(String v) {
        packageName = v;
    }

    public void setPackageCodePath(String v) {
        packageCodePath = v;
    }

    public void setEnableLocalDNS(boolean v) {
        enableLocalDNS = v;
    }

    public void setForwardIpv6(boolean v) {
        forwardIpv6 = v;
    }

    public void setProxyOnly(boolean v) {
        proxyOnly = v;
    }

    public boolean getIsRunning() {
        return isRunning;
    }

    /** Credentials that are blank after trimming are refused. */
    public boolean authRequest(String user, String password) {
        return user != null && !user.trim().isEmpty() && password != null && !password.trim().isEmpty();
    }

    public void runLoop() throws Exception {
        JSONObject config = new JSONObject(configureFileContent);
        JSONArray outbounds = config.getJSONArray("outbounds");
        if (outbounds.length() == 0) {
            throw new Exception("no outbound");
        }
        int port = outbounds.getJSONObject(0).getJSONObject("settings").getJSONArray("vnext")
                .getJSONObject(0).getInt("port");
        if (port < 1 || port > 65535) {
            throw new Exception("port out of range: " + port);
        }
        if (Libv2ray.debug) {
            Log.d("libv2ray", "start " + domainName + " from " + packageName + ", " + packageCodePath);
        }
        socket = new File(packageName, "sock_path");
        socket.createNewFile();
        listening.put(socket.getAbsolutePath(), this);
        isRunning = true;
        supportsSet.prepare();
        supportsSet.setup(configureFileContent);
    }

    public void stopLoop() throws Exception {
        if (isRunning) {
            isRunning = false;
            listening.remove(socket.getAbsolutePath());
            socket.delete();
            supportsSet.shutdown();
        }
    }

    /** Takes the one descriptor that came with a byte on the socket. */
    void receive(FileDescriptor[] fds) throws IOException {
        if (fds == null || fds.length != 1 || !fds[0].valid()) {
            throw new IOException("expected one open descriptor");
        }
        tun = fds[0];
    }
}
