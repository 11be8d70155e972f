/*
 * Checks the relay notification through both the through and ivan channels. throughMgrInit and
 * throughMgrRun reply null and post one notification with the small layout and R.drawable.speed as
 * the small icon. Broadcasts on NotifyConstants.actionName change the title, message and logo
 * inside the view. Calls from a process that isn't the main one get notImplemented and post
 * nothing.
 */
package com.torrevo.supervpn_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.proxy.through.NotifyConstants;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThroughTest {
    private Host host;
    private NotificationManager nm;

    @Before
    public void setUp() {
        host = new Host();
        nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The relay's notification, inflated as the status bar shows it. */
    private View shown() {
        // Takes the first posted notification; ThroughMgr's fixed id keeps it the only one.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(com.proxy.R.layout.view_notify_small, notification.contentView.getLayoutId());
        assertEquals(com.proxy.R.drawable.speed, notification.getSmallIcon().getResId());
        // apply inflates the RemoteViews into real views so that their text and image can be read.
        return notification.contentView.apply(host.app, new FrameLayout(host.app));
    }

    private int logo() {
        ImageView icon = shown().findViewById(com.proxy.R.id.custom_song_icon);
        // Robolectric records which resource a drawable was created from, which gives the logo's
        // id.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bothChannelsRunTheRelayNotification() {
        assertNull(host.call("through", "throughMgrInit", "sn", "SN-1", "version", "1.0.0"));
        assertNull(host.call("through", "throughMgrRun"));
        shown();

        // Cleared so that the second shown() proves the ivan channel posted again.
        nm.cancelAll();
        // The ivan channel accepts the same two methods.
        host.call("ivan", "throughMgrInit", "sn", "SN-1", "version", "1.0.0");
        host.call("ivan", "throughMgrRun");
        shown();
    }

    @Test
    public void broadcastsUpdateTheNotification() {
        host.call("through", "throughMgrRun");
        // Sent from the app itself, which the receiver, registered as not exported, accepts.
        host.app.sendBroadcast(new Intent(NotifyConstants.actionName)
                .putExtra(NotifyConstants.titleKey, "Relay")
                .putExtra(NotifyConstants.logoKey, R.mipmap.ic_launcher)
                .putExtra(NotifyConstants.msgKey, "1.2 MB/s"));
        Host.idle();
        View view = shown();
        assertEquals("Relay", ((TextView) view.findViewById(com.proxy.R.id.tv_title)).getText().toString());
        assertEquals("1.2 MB/s", ((TextView) view.findViewById(com.proxy.R.id.tv_speed_up)).getText().toString());
        assertEquals(R.mipmap.ic_launcher, logo());

        // BaseApplication sends the launcher icon every two seconds.
        host.app.sendBroadcast(new Intent(NotifyConstants.actionName).putExtra(NotifyConstants.logoKey, R.drawable.speed));
        // Within five seconds the periodic broadcast must have put the launcher icon back over
        // this one.
        Host.await(() -> logo() == R.mipmap.ic_launcher, 5);
    }

    @Test
    public void callsFromAnotherProcessAreNotImplemented() {
        // A process listed under the test's own pid but with a ":remote" suffix has a name that
        // differs from the package name, which the main-process check compares.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                host.app.getPackageName() + ":remote", android.os.Process.myPid(), null);
        ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(List.of(process));
        assertEquals(Host.NOT_IMPLEMENTED, host.call("ivan", "getVersionName"));
        assertEquals(Host.NOT_IMPLEMENTED, host.call("ivan", "throughMgrRun"));
        assertEquals(Host.NOT_IMPLEMENTED, host.call("through", "throughMgrRun"));
        // Nothing was posted, so throughMgrRun never ran.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
