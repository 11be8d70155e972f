/*
 * Robolectric tests that drive the plugin through Host, which calls methods on the ivan channel
 * and collects the events sent on ivan/event. Each test starts a proxy with a server address and
 * credentials. It then checks the order of the reported states, the engine's V2RayPoint and what
 * ShadowVpnServiceBuilder recorded. A good connect depends on the socket hand-off: the point
 * listens on sock_path, and the descriptor of the established interface reaches it through
 * ShadowLocalSocket. The failure cases are blank credentials, an address with no port, a port
 * above 65535 and a deleted socket file.
 */
package com.torrevo.supervpn_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.proxy.ivan.IvanError;

import java.io.File;
import java.util.List;

import libv2ray.V2RayPoint;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import tun.ShadowVpnServiceBuilder;

@RunWith(RobolectricTestRunner.class)
public class V2rayTest {
    private static final String UUID = "0b6a3c52-6f0e-4c1b-9d59-4f4b0a3f8e21";
    private Host host;
    /**
     * Events received since the last clear, kept in order. In these tests a connect gives 1 then
     * 2, and a stop gives 3 then 0.
     */
    private List<Object> states;

    @Before
    public void setUp() {
        host = new Host();
        states = host.listen("ivan/event");
        host.call("ivan", "init");
        host.call("ivan", "setConnectMode", "mode", 2);
        // With a null prepare result, VpnService.prepare returns null, and
        // ShadowVpnServiceBuilder.establish treats that as prepared. Otherwise establish returns
        // null and no interface is made.
        ShadowVpnService.setPrepareResult(null);
    }

    private void start(String ip, String uid) {
        host.call("ivan", "startProxy", "ip", ip, "uuid", UUID, "uid", uid, "pwd", "secret");
    }

    /** The engine's point, as the service's current V2rayController holds it. */
    private V2RayPoint point() {
        return ReflectionHelpers.getField(host.engine(), "v2rayPoint");
    }

    @Test
    public void connectsWithTheServerInItsConfigAndStops() throws Exception {
        String pkg = host.app.getPackageName();
        host.call("ivan", "setAllowedPackages", "allowedPackages", "");
        // The allow list is empty and the app's own package is disallowed; the builder's
        // disallowedApplications checked below must show exactly this.
        host.call("ivan", "setDisAllowedPackages", "disAllowedPackages", pkg);
        start("127.0.0.1:10086", "user");

        V2RayPoint point = point();
        assertEquals("127.0.0.1:10086", point.getDomainName());
        JSONObject vnext = new JSONObject(point.getConfigureFileContent()).getJSONArray("outbounds")
                .getJSONObject(0).getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
        assertEquals("127.0.0.1", vnext.getString("address"));
        assertEquals(10086, vnext.getInt("port"));
        assertEquals(UUID, vnext.getJSONArray("users").getJSONObject(0).getString("id"));
        // The connected state can arrive after start returns, so the test waits for it before
        // comparing the whole list.
        Host.await(() -> states.contains(2), 10);
        assertEquals(List.of(1, 2), states);
        ParcelFileDescriptor tun = ReflectionHelpers.getField(host.engine(), "vpnInterface");
        // Being the same object proves the hand-off: ShadowLocalSocket passed this descriptor to
        // V2RayPoint.receive, which kept fds[0] as tun.
        assertSame(tun.getFileDescriptor(), ReflectionHelpers.getField(point, "tun"));
        VpnService.Builder builder = ShadowVpnServiceBuilder.established;
        assertEquals(List.of("26.26.26.1/30"), ((ShadowVpnServiceBuilder) Shadow.extract(builder)).addresses);
        Object vpnConfig = ReflectionHelpers.getField(builder, "mConfig");
        assertEquals(List.of(pkg), ReflectionHelpers.getField(vpnConfig, "disallowedApplications"));

        states.clear();
        host.call("ivan", "stopProxy");
        Host.await(() -> states.contains(0), 10);
        assertEquals(List.of(3, 0), states);
        // stopLoop cleared isRunning, deleted the socket file and called shutdown on the supports
        // set.
        assertFalse(point.getIsRunning());
    }

    @Test
    public void refusedAuthAndBadAddressesReportFailure() {
        List<IvanError> errors = Host.recordErrors(states);
        // The uid is blank only after trimming, and V2RayPoint.authRequest trims before it
        // refuses.
        start("127.0.0.1:10086", " ");
        Host.await(() -> states.contains(0), 10);
        assertEquals(List.of(1, 0), states);
        assertEquals("认证失败", errors.get(1).getMsg());
        // The core stops with no interface established.
        host.call("ivan", "stopProxy");
        Host.idle();
        assertEquals(List.of(1, 0, 3, 0), states);

        states.clear();
        start("127.0.0.1", "user");
        Host.idle();
        assertEquals(List.of(1, 0), states);
        assertFalse(point().getIsRunning());

        // The core's run loop refuses a port out of range.
        states.clear();
        // 70000 is above 65535, so runLoop throws before it creates the socket file or calls
        // prepare.
        start("127.0.0.1:70000", "user");
        Host.idle();
        assertEquals(List.of(1, 0), states);
        assertEquals("连接服务器失败", errors.get(errors.size() - 1).getMsg());
    }

    @Test
    public void tunnelThatNoCoreTakesIsReported() {
        List<IvanError> errors = Host.recordErrors(states);
        start("127.0.0.1:10086", "user");
        // runLoop created sock_path in the parent of the files directory. Deleting it makes
        // ShadowLocalSocket.connect refuse, even though the point is still in the listening map.
        File socket = new File(host.app.getFilesDir().getParentFile(), "sock_path");
        assertTrue(socket.delete());
        // The hand-off loop waits 1 + 2 + 4 + 8 + 16 s.
        Host.await(() -> states.contains(0), 45);
        assertEquals(List.of(1, 0), states);
        assertEquals("网卡创建失败", errors.get(1).getMsg());
    }
}
