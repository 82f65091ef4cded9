/*
 * Turns an official message pushed to the app into a notification: the intent's extras give the
 * title, text and ticker, and a tap opens the chat list. Every such message is posted under the
 * same id, so a newer official message replaces the one still shown.
 */
package com.torletro.you.chat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.appinfo.PfCommons;
import com.pf.common.android.PackageUtils;

import com.torletro.you.activity.ChatListActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Notifications of the chat module. */
public final class NotificationHelper {
    /**
     * One fixed id for every official message, so the manager keeps at most one of them on screen.
     */
    private static final int OFFICIAL_MESSAGE_ID = 0x0b5e;

    private NotificationHelper() {
    }

    /** An official message came by push (Title, Msg, TickerText): a notification that opens the messages. */
    public static void notifyOfficialMessage(Intent intent) {
        final Context context = PfCommons.getAppContext();
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no notification service the message is dropped quietly.
        if (manager == null) {
            return;
        }
        PfCommons.createDefaultChannel();
        // The activity is started from the app context, so it needs NEW_TASK; FLAG_UPDATE_CURRENT
        // reuses the one pending intent for request code 0, and FLAG_IMMUTABLE is required from
        // Android 12 on.
        final PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, ChatListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A missing extra gives a null title, text or ticker; auto-cancel removes the notification
        // once it is tapped.
        manager.notify(OFFICIAL_MESSAGE_ID, new NotificationCompat.Builder(context, PackageUtils.NotificationChannelConfig.DEFAULT.id)
                .setSmallIcon(R.mipmap.ic_stat_notification)
                .setContentTitle(intent.getStringExtra("Title"))
                .setContentText(intent.getStringExtra("Msg"))
                .setTicker(intent.getStringExtra("TickerText"))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
