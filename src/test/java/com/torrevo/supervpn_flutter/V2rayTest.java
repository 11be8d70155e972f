package com.torrevo.supervpn_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.VpnService;

import com.proxy.ivan.IvanError;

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
    private List<Object> states;

    @Before
    public void setUp() {
        host = new Host();
        states = host.listen("ivan/event");
        host.call("ivan", "init");
        host.call("ivan", "setConnectMode", "mode", 2);
        ShadowVpnService.setPrepareResult(null);
    }

    private void start(String ip, String uid) {
        host.call("ivan", "startProxy", "ip", ip, "uuid", UUID, "uid", uid, "pwd", "secret");
    }

    /** The engine's point, as the service's current V2rayController holds it. */
    private V2RayPoint point() {
        Object engine = ReflectionHelpers.getField(ReflectionHelpers.getField(host.service, "core"), "engine");
        return ReflectionHelpers.getField(engine, "v2rayPoint");
    }

    @Test
    public void connectsWithTheServerInItsConfigAndStops() throws Exception {
        String pkg = host.app.getPackageName();
        host.call("ivan", "setAllowedPackages", "allowedPackages", "");
        host.call("ivan", "setDisAllowedPackages", "disAllowedPackages", pkg);
        start("127.0.0.1:10086", "user");

        V2RayPoint point = point();
        assertEquals("127.0.0.1:10086", point.getDomainName());
        JSONObject vnext = new JSONObject(point.getConfigureFileContent()).getJSONArray("outbounds")
                .getJSONObject(0).getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
        assertEquals("127.0.0.1", vnext.getString("address"));
        assertEquals(10086, vnext.getInt("port"));
        assertEquals(UUID, vnext.getJSONArray("users").getJSONObject(0).getString("id"));
        // The tunnel hand-off loop waits 1 + 2 + 4 + 8 + 16 s, as the local socket can't connect here.
        Host.await(() -> states.contains(2), 45);
        assertEquals(List.of(1, 2), states);
        VpnService.Builder builder = ShadowVpnServiceBuilder.established;
        assertEquals(List.of("26.26.26.1/30"), ((ShadowVpnServiceBuilder) Shadow.extract(builder)).addresses);
        Object vpnConfig = ReflectionHelpers.getField(builder, "mConfig");
        assertEquals(List.of(pkg), ReflectionHelpers.getField(vpnConfig, "disallowedApplications"));

        states.clear();
        host.call("ivan", "stopProxy");
        Host.await(() -> states.contains(0), 10);
        assertEquals(List.of(3, 0), states);
        assertFalse(point.getIsRunning());
    }

    @Test
    public void refusedAuthAndAddressWithoutPortStartNothing() {
        List<IvanError> errors = Host.recordErrors(states);
        start("127.0.0.1:10086", " ");
        Host.await(() -> states.contains(0), 10);
        assertEquals(List.of(1, 0), states);
        assertEquals("认证失败", errors.get(1).getMsg());

        states.clear();
        start("127.0.0.1", "user");
        assertEquals(List.of(1), states);
        assertFalse(point().getIsRunning());
    }
}
