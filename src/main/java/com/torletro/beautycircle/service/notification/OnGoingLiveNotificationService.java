/*
 * Posts a notification for a live show that is on now, as background work. createIntent packs a
 * list offset into the work intent. onHandleWork returns at once while live notifications are
 * switched off in LocalNotificationServices. Otherwise it fetches the ongoing lives at that offset
 * and picks the first one that has started and has an id. notifyLive turns that show into a
 * deep-link notification under one fixed id.
 */
package com.torletro.beautycircle.service.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;

import app.appinfo.PfCommons;
import app.recycler2.LiveUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.NetworkLive;

/**
 * Tells the user of a live show on now (the brand wall's camera panel going back to the shop
 * enqueues it): the first started show of today's list, from the list offset the intent names,
 * as a notification that opens the show. Nothing is shown while live notifications are off.
 */
public class OnGoingLiveNotificationService extends JobIntentService {
    private static final String TAG = "OnGoingLiveNotificationService";
    private static final String EXTRA_OFFSET = "Offset";
    /**
     * Because the id never changes, a later show replaces the earlier notification instead of
     * adding a second one.
     */
    private static final int NOTIFICATION_ID = 1002;

    public static Intent createIntent(Context context, int offset) {
        return new Intent(context, OnGoingLiveNotificationService.class).putExtra(EXTRA_OFFSET, offset);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // The preference is read on each run, so switching it off stops the network fetch as well.
        if (!LocalNotificationServices.isLiveEnabled()) {
            return;
        }
        try {
            // When the intent carries no offset, the list is read from offset 0.
            final Live.ListLiveResponse lives = LiveUtils.fetchOngoingLives(null, 0, intent.getIntExtra(EXTRA_OFFSET, 0), System.currentTimeMillis()).get2();
            if (lives == null || lives.results == null) {
                return;
            }
            for (Live.GetLiveInfoResponse live : lives.results) {
                // Calling equals on the constant means a live with a null status is skipped, not a
                // crash. The id is required because it becomes the link's path.
                if (NetworkLive.Status.Started.value.equals(live.status) && live.liveId != null) {
                    notifyLive(live);
                    return;
                }
            }
        } catch (Exception e) {
            // Any fetch or parse failure is only logged, so that run shows nothing and is not
            // retried.
            Log.warnThrowable(TAG, "ongoing lives", e);
        }
    }

    private void notifyLive(Live.GetLiveInfoResponse live) {
        final Context context = PfCommons.getAppContext();
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        PfCommons.createDefaultChannel();
        // A liveId of 42 gives the scheme, "://", the host, then "/42".
        final Uri uri = Uri.parse(context.getString(R.string.bc_scheme) + "://" + context.getString(R.string.bc_host_live) + "/" + live.liveId);
        // NEW_TASK is needed because the app context, not an activity, starts the screen.
        final PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, DeepLinkActivity.class).setData(uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification once the user taps it.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, PackageUtils.NotificationChannelConfig.DEFAULT.id)
                .setSmallIcon(R.mipmap.ic_stat_notification)
                .setContentTitle(live.title)
                .setContentText(live.hostName)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
