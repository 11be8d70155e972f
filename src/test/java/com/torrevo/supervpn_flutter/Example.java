/*
 * Runs the plug-in end to end under Robolectric and prints each reply instead of asserting. On the
 * ivan channel it calls init, setConnectMode and startProxy, waits for state 2, then stops and
 * waits for state 0. On ping/method it sets two addresses and waits for the first ping/event. On
 * through it calls init and run and counts the posted notifications.
 */
package com.torrevo.supervpn_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The start: boots the app under Robolectric, registers the plug-in through MainActivity and calls
 * each channel as the Dart side would, printing every reply and event.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Host host = new Host();
        ShadowVpnService.setPrepareResult(null); // the user gave VPN consent before
        // Listening before startProxy means every state from the start is caught.
        List<Object> states = host.listen("ivan/event");

        print("ivan init", host.call("ivan", "init"));
        print("ivan getVersionName", host.call("ivan", "getVersionName"));
        print("ivan setConnectMode 1", host.call("ivan", "setConnectMode", "mode", 1));
        print("ivan startProxy", host.call("ivan", "startProxy",
                "ip", "127.0.0.1:8388", "uuid", "0b6a3c52-6f0e-4c1b-9d59-4f4b0a3f8e21", "uid", "demo", "pwd", "secret"));
        // Pumps the main looper for up to 10 s; by IvanListener's codes, 2 means connected.
        Host.await(() -> states.contains(2), 10);
        System.out.println("ivan/event states: " + states);
        // Cleared so the next wait sees only the states that stopProxy produces.
        states.clear();
        print("ivan stopProxy", host.call("ivan", "stopProxy"));
        Host.await(() -> states.contains(0), 10);
        System.out.println("ivan/event states: " + states);

        print("ping/method setIps", host.call("ping/method", "setIps", "ips", "127.0.0.1,127.0.0.2"));
        // The listener is added after setIps, and the first event it gets is taken as the result.
        List<Object> pings = host.listen("ping/event");
        Host.await(() -> !pings.isEmpty(), 20);
        System.out.println("ping/event: " + pings.get(0));

        print("through throughMgrInit", host.call("through", "throughMgrInit", "sn", "SN-0001", "version", "1.0.0"));
        print("through throughMgrRun", host.call("through", "throughMgrRun"));
        // Robolectric's NotificationManager records every notify call, so the count shows whether
        // throughMgrRun posted.
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("notifications posted: " + shadowOf(nm).getAllNotifications().size());
    }

    private static void print(String call, Object reply) {
        System.out.println(call + " -> " + reply);
    }
}
