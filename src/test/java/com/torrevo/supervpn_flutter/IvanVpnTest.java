/*
 * Drives the ivan channel through Host and checks the states on ivan/event, the errors, the tun
 * that is built and the engine's lifecycle. Each test gets a fresh Host, with init and connect
 * mode 1 done in setUp. ShadowVpnService.setPrepareResult simulates consent: null means consent is
 * given, and an intent means the dialog must be shown.
 */
package com.torrevo.supervpn_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.proxy.ivan.IvanActivity;
import com.proxy.ivan.IvanError;
import com.proxy.ivan.IvanVpn;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import tun.ShadowVpnServiceBuilder;

@RunWith(RobolectricTestRunner.class)
public class IvanVpnTest {
    private Host host;
    /**
     * Filled from ivan/event from setUp on; tests clear it before each phase.
     */
    private List<Object> states;
    /**
     * Set only by tests that call Host.recordErrors; lastError reads the newest entry.
     */
    private List<IvanError> errors;

    @Before
    public void setUp() {
        host = new Host();
        states = host.listen("ivan/event");
        host.call("ivan", "init");
        host.call("ivan", "setConnectMode", "mode", 1);
    }

    private void start(String ip, String uid, String pwd) {
        // uuid is always sent empty; only ip, uid and pwd vary between calls.
        host.call("ivan", "startProxy", "ip", ip, "uuid", "", "uid", uid, "pwd", pwd);
    }

    private void connect() {
        // With consent already given, startProxy goes straight to connecting.
        ShadowVpnService.setPrepareResult(null);
        start("127.0.0.1:8388", "user", "secret");
        Host.await(() -> states.contains(2), 10);
        // Exactly connecting then connected, with nothing before; the list is then left empty for
        // the test.
        assertEquals(List.of(1, 2), states);
        states.clear();
    }

    private IvanError lastError() {
        return errors.get(errors.size() - 1);
    }

    /** The user answers the consent dialog that IvanActivity opens; consent prepares the app. */
    private void answerConsent(Intent ask, int resultCode) {
        // The request must target IvanActivity, which shows that startProxy went to consent rather
        // than connecting.
        assertEquals(IvanActivity.class.getName(), ask.getComponent().getClassName());
        // setup runs onCreate, where prepare returns the consent intent and IvanActivity starts it
        // for a result.
        IvanActivity activity = Robolectric.buildActivity(IvanActivity.class, ask).setup().get();
        // Granting sets prepare to null, so later calls see consent; a refusal leaves the earlier
        // non-null result.
        if (resultCode == Activity.RESULT_OK) {
            ShadowVpnService.setPrepareResult(null);
        }
        // Feeds the answer back as the dialog's result; IvanActivity then broadcasts it and
        // finishes.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, null);
        // Idling delivers that broadcast on the main looper.
        Host.idle();
    }

    private void reportNetworkChange() {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calls every registered callback as if a network became available; NetworkUtils'
        // default-network callback is among them.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
    }

    @Test
    public void versionsComeFromTheGoCore() {
        // getVersionCode replies with a Long, so the expected value is 1L, not 1.
        assertEquals(1L, host.call("ivan", "getVersionCode"));
        assertEquals("1.0.0-standin", host.call("ivan", "getVersionName"));
    }

    @Test
    public void otherMethodsReplyNullOnceRun() {
        // Dart's codec sends a number that fits 32 bits as an Integer.
        assertNull(host.call("ivan", "setUid", "uid", 42));
        assertNull(host.call("ivan", "setVipTime", "vipTime", 1700000000));
        // A method the channel doesn't know answers notImplemented rather than null.
        assertEquals(Host.NOT_IMPLEMENTED, host.call("ivan", "connect"));
    }

    @Test
    public void startProxyBuildsTheTunFromTheAuthAnswer() {
        String pkg = host.app.getPackageName();
        // Only the test app is allowed, so the tun's allowed list should hold just this package.
        host.call("ivan", "setAllowedPackages", "allowedPackages", pkg);
        host.call("ivan", "setDisAllowedPackages", "disAllowedPackages", "");
        connect();

        assertEquals("代理IP:127.0.0.1\n本地IP:10.26.0.2", IvanVpn.getInstance().getProxyIP());
        VpnService.Builder builder = ShadowVpnServiceBuilder.established;
        ShadowVpnServiceBuilder tun = Shadow.extract(builder);
        assertEquals(List.of("10.26.0.2/16"), tun.addresses);
        assertEquals(List.of("10.26.0.1"), tun.dnsServers);
        // The builder's settings are read by reflection from mConfig, because Builder has no
        // getters for them.
        Object vpnConfig = ReflectionHelpers.getField(builder, "mConfig");
        assertEquals(1400, (int) ReflectionHelpers.getField(vpnConfig, "mtu"));
        assertEquals(List.of(pkg), ReflectionHelpers.getField(vpnConfig, "allowedApplications"));
    }

    @Test
    public void consentIsAskedAndTheAnswerDecides() {
        // Recorded before start so that the refusal below is caught with its error.
        errors = Host.recordErrors(states);
        start("127.0.0.1:8388", "user", "secret");
        // Here startProxy asks for consent; the OK answer is followed by the usual 1 then 2.
        answerConsent(shadowOf(host.app).getNextStartedActivity(), Activity.RESULT_OK);
        Host.await(() -> states.contains(2), 10);
        assertEquals(List.of(1, 2), states);

        states.clear();
        ShadowVpnService.setPrepareResult(new Intent()); // revoked meanwhile
        start("127.0.0.1:8388", "user", "secret");
        answerConsent(shadowOf(host.app).getNextStartedActivity(), Activity.RESULT_CANCELED);
        // A refusal ends with a single state 0 and code 30001, with no connecting state before it.
        assertEquals(List.of(0), states);
        assertEquals(30001, lastError().getCode());
    }

    @Test
    public void startProxyReportsWhatStopsIt() {
        ShadowVpnService.setPrepareResult(null);
        errors = Host.recordErrors(states);
        // Empty uid and pwd are refused before connecting, giving only 0. Code 30001 is shared
        // with the refused consent, so the message tells the two apart.
        start("127.0.0.1:8388", "", "");
        assertEquals(List.of(0), states);
        assertEquals(30001, lastError().getCode());
        assertEquals("用户名不能为空", lastError().getMsg());

        states.clear();
        // A server without a port passes the early checks, so the states go 1 then 0, and error
        // 1002 quotes the address.
        start("127.0.0.1", "user", "secret");
        Host.await(() -> states.contains(0), 10);
        assertEquals(List.of(1, 0), states);
        assertEquals(1002, lastError().getCode());
        assertEquals("server address is not host:port: 127.0.0.1", lastError().getMsg());

        states.clear();
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, startProxy stops at once with state 0 and code -1, before any
        // connecting state.
        shadowOf(cm).setActiveNetworkInfo(null);
        start("127.0.0.1:8388", "user", "secret");
        assertEquals(List.of(0), states);
        assertEquals(-1, lastError().getCode());
    }

    @Test
    public void stopProxyStopsTheEngine() {
        connect();
        // The engine's tun descriptor is kept to check, after stopping, that it was closed.
        ParcelFileDescriptor tun = ReflectionHelpers.getField(host.engine(), "tunFd");
        host.call("ivan", "stopProxy");
        Host.await(() -> states.contains(0), 10);
        // Stopping reports disconnecting (3) and then disconnected (0).
        assertEquals(List.of(3, 0), states);
        // An invalid descriptor shows the tun was closed.
        assertFalse(tun.getFileDescriptor().valid());

        // A network change doesn't bring the stopped engine back.
        states.clear();
        reportNetworkChange();
        // Two seconds of looper time would run any delayed reconnect; an empty list means none
        // ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(), states);
    }

    @Test
    public void reconnectAndNetworkChangeConnectAgain() {
        connect();
        // reconnect is called on the SDK directly. It reports 0, then connects again to 2 once its
        // delayed work runs.
        IvanVpn.getInstance().reconnect();
        // Advancing the looper one second runs work that was posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.await(() -> states.contains(2), 10);
        assertEquals(List.of(0, 2), states);

        states.clear();
        // A network becoming available while connected also gives 0 then 2.
        reportNetworkChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.await(() -> states.contains(2), 10);
        assertEquals(List.of(0, 2), states);

        // With the consent revoked meanwhile, establish gives no interface.
        states.clear();
        errors = Host.recordErrors(states);
        ShadowVpnService.setPrepareResult(new Intent());
        IvanVpn.getInstance().reconnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits for exactly two states, both 0; the message of the last error is then checked.
        Host.await(() -> states.size() == 2, 10);
        assertEquals(List.of(0, 0), states);
        assertEquals("网卡创建失败", lastError().getMsg());
    }

    @Test
    public void enableProxyAsksConsentFromTheActivityInFront() {
        start("127.0.0.1:8388", "user", "secret");
        shadowOf(host.app).getNextStartedActivity(); // startProxy's own request, left unanswered
        // An activity resumed after startProxy becomes AppContext's front activity.
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        IvanVpn.getInstance().enableProxy();
        // enableProxy starts consent from the front activity, so the request is found on front,
        // not on the application.
        answerConsent(shadowOf(front).getNextStartedActivity(), Activity.RESULT_OK);
        Host.await(() -> states.contains(2), 10);
        assertEquals(List.of(1, 2), states);
    }

    @Test
    public void setLogEnableFalseSilencesTheLog() {
        connect();
        try {
            host.call("ivan", "setLogEnable", "enable", false);
            // Clears the log lines written while connecting, so only what follows is counted.
            ShadowLog.clear();
            reportNetworkChange();
            // With logging off, a network change writes nothing under IVAN_LOG.
            assertTrue(ShadowLog.getLogsForTag("IVAN_LOG").isEmpty());
        } finally {
            // The finally block turns logging back on even when the assertion fails.
            host.call("ivan", "setLogEnable", "enable", true);
        }
        reportNetworkChange();
        // With logging back on, the same network change writes exactly one IVAN_LOG line.
        assertEquals(1, ShadowLog.getLogsForTag("IVAN_LOG").size());
    }
}
