// Stand-in for the Go VPN core behind ivan2.Ivan2 (it talks to the provider's server and is not
// rebuilt): a Robolectric shadow that checks the Config it was given, answers the auth request
// from it, takes the TUN descriptor and reports states through the StateListener.
package go.ivan2;

import ivan2.Config;
import ivan2.Ivan2;
import ivan2.RspMsg;
import ivan2.StateListener;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Ivan2.class)
public class ShadowIvan2 {
    private static Config config;
    private static StateListener listener;
    private static long tunFd = -1;

    @Implementation
    protected static String getVersion() {
        return "1.0.0-standin";
    }

    @Implementation
    protected static long getVersionCode() {
        return 1;
    }

    @Implementation
    protected static void initProxy() {
    }

    @Implementation
    protected static void setConfig(Config c) {
        config = c;
    }

    @Implementation
    protected static void setStateListener(StateListener l) {
        listener = l;
    }

    @Implementation
    protected static RspMsg authRequest() throws Exception {
        RspMsg rsp = new RspMsg();
        if (config == null) {
            return fail(rsp, 1001, "config not set");
        }
        String addr = config.getServerAddr();
        int colon = addr == null ? -1 : addr.lastIndexOf(':');
        if (colon <= 0 || !addr.substring(colon + 1).matches("\\d{1,5}")) {
            return fail(rsp, 1002, "server address is not host:port: " + addr);
        }
        if (isEmpty(config.getUsername()) || isEmpty(config.getPassword())) {
            return fail(rsp, 1003, "username and password are required");
        }
        JSONObject data = new JSONObject()
                .put("server_ip", addr.substring(0, colon))
                .put("user_ip", "10.26.0.2")
                .put("user_dns_first", "10.26.0.1")
                .put("user_dns_second", "")
                .put("mtu", 1400);
        rsp.setCode(0);
        rsp.setMsg("ok");
        rsp.setData(data.toString());
        return rsp;
    }

    @Implementation
    protected static void setTunF(long fd) {
        tunFd = fd;
    }

    @Implementation
    protected static void startProxy() throws Exception {
        if (tunFd < 0) {
            throw new Exception("tun device not set");
        }
        report(2, "connected");
    }

    @Implementation
    protected static void stopProxy() {
        tunFd = -1;
        report(0, "disconnected");
    }

    private static RspMsg fail(RspMsg rsp, long code, String msg) {
        rsp.setCode(code);
        rsp.setMsg(msg);
        return rsp;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void report(long code, String msg) {
        if (listener != null) {
            listener.updateConnect(code, 0, msg);
        }
    }

    @Resetter
    public static void reset() {
        config = null;
        listener = null;
        tunFd = -1;
    }
}
