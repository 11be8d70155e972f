/*
 * Keeps one ongoing notification for the relay. run creates a low-importance channel where
 * channels exist, posts the notification from the static title, message and logo, and registers a
 * receiver. Each broadcast to that receiver changes those fields and reposts. The fields are
 * static and the notification id is fixed, so every repost replaces the single notification. init
 * only stores values and doesn't depend on run.
 */
package com.proxy.through;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.RemoteViews;

import com.proxy.R;

/**
 * 中转：保存设备 SN 和应用版本，运行时显示常驻通知，并按 NotifyConstants 的广播更新通知的标题、图标和消息。
 * 中转流量由其服务器指挥，不在这里。
 */
public class ThroughMgr {
    private static final String CHANNEL_ID = "through";
    private static final int NOTIFY_ID = 1001;

    private static String deviceSn;
    private static String appVersion;

    private static String title = "";
    private static String msg = "";
    /**
     * These defaults show until a broadcast changes them; the logo is the image inside the custom
     * view.
     */
    private static int logo = R.drawable.speed;

    public static void init(String sn, String version) {
        deviceSn = sn;
        appVersion = version;
    }

    public static void run(Context context) {
        // The receiver keeps only the application context, which it reuses for every repost.
        final Context app = context.getApplicationContext();
        // Notification channels exist from API 26. Creating a channel again with the same id does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm(app).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    app.getString(R.string.Running), NotificationManager.IMPORTANCE_LOW));
        }
        notify(app);

        IntentFilter filter = new IntentFilter(NotifyConstants.actionName);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The title and message change only when their extra is present, so a broadcast
                // can update one field alone.
                if (intent.hasExtra(NotifyConstants.titleKey)) {
                    title = intent.getStringExtra(NotifyConstants.titleKey);
                }
                if (intent.hasExtra(NotifyConstants.msgKey)) {
                    msg = intent.getStringExtra(NotifyConstants.msgKey);
                }
                // The logo falls back to its current value; for example, a broadcast carrying only
                // a title keeps the last icon.
                logo = intent.getIntExtra(NotifyConstants.logoKey, logo);
                ThroughMgr.notify(app);
            }
        };
        // From API 33 a receiver can be registered as not exported, which keeps out broadcasts
        // from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    private static void notify(Context app) {
        // A fresh RemoteViews is built on each post from the current static fields.
        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.view_notify_small);
        views.setImageViewResource(R.id.custom_song_icon, logo);
        views.setTextViewText(R.id.tv_title, title);
        views.setTextViewText(R.id.tv_speed_up, msg);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(app, CHANNEL_ID) : new Notification.Builder(app);
        // The small icon stays R.drawable.speed whatever logo a broadcast sets; only the icon
        // inside the custom view changes.
        Notification notification = builder.setSmallIcon(R.drawable.speed)
                .setContentText(app.getString(R.string.Running))
                .setContent(views)
                .setOngoing(true)
                .build();
        // The fixed NOTIFY_ID makes each post replace the previous notification.
        nm(app).notify(NOTIFY_ID, notification);
    }

    private static NotificationManager nm(Context app) {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
