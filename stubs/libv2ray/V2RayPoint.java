// Stand-in for the libv2ray engine (not rebuilt): no proxying; runLoop checks the config it was
// given and calls prepare and setup on the supports set, stopLoop calls shutdown.
package libv2ray;

import android.util.Log;

import org.json.JSONObject;

public final class V2RayPoint {
    private final V2RayVPNServiceSupportsSet supportsSet;
    private String domainName;
    private String configureFileContent;
    private String packageName;
    private String packageCodePath;
    private boolean enableLocalDNS;
    private boolean forwardIpv6;
    private boolean proxyOnly;
    private boolean isRunning;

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
        if (config.getJSONArray("outbounds").length() == 0) {
            throw new Exception("no outbound");
        }
        if (Libv2ray.debug) {
            Log.d("libv2ray", "start " + domainName + " from " + packageName + ", " + packageCodePath);
        }
        isRunning = true;
        supportsSet.prepare();
        supportsSet.setup(configureFileContent);
    }

    public void stopLoop() throws Exception {
        if (isRunning) {
            isRunning = false;
            supportsSet.shutdown();
        }
    }
}
