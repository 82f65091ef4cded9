/*
 * Turns a scheduled DAU alarm intent into an optional promotional notification and then updates
 * the scheduler's records. onHandleWork checks the intent, copies its extras, builds a tap intent
 * for DeepLinkActivity, logs a received event and, if resolveFilteredReason returns NONE, logs a
 * show event and prepares a notification builder. It hands that builder to an ImageLoadTask, whose
 * Glide callbacks post the notification, with the image if the load succeeds or as plain text if
 * it fails. A one-element boolean array shared by both callbacks lets only the first of them post.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.dau;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.PfSafeJobIntentService;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKPushNotificationReceivedEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.PushNotificationShowEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.push.PushListener;

import app.appinfo.PfCommons;
import app.dau.DauPromoteScheduler;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.push.PushIdGenerator;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

public class DauPromoteService extends PfSafeJobIntentService {
    /**
     * Brand mode is checked first, so when brand mode is on and notifications are also off, the
     * result is IN_BRAND_MODE. NONE is the only value that lets a notification be shown.
     */
    public static PushListener.FilteredReason resolveFilteredReason() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return PushListener.FilteredReason.IN_BRAND_MODE;
        }
        if (!PreferenceHelper.isEventsNotificationEnabled()) {
            return PushListener.FilteredReason.NOTIFICATION_OFF;
        }

        return PushListener.FilteredReason.NONE;
    }

    @Override
    public void onHandleWork(@NonNull final Intent intent) {
        Log.d("DauPromoteService", "DauPromoteService::onHandleWork in");
        // The application context is used for the system service, the PendingIntent and the Glide
        // request, so the Glide load is tied to the app's lifecycle rather than this service's.
        Context context = Globals.getInstance().getApplicationContext();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.e("DauPromoteService", "DauPromoteService::onHandleWork failed since NotificationManager is null");
            return;
        }

        // These early returns also skip the scheduler updates at the end, so an unrecognised
        // intent leaves launch time and alarms untouched.
        if (!DauPromoteScheduler.isDauNotificationIntent(intent)) {
            Log.e("DauPromoteService", "DauPromoteService::onHandleWork failed since invalid alarm");
            return;
        }

        String id;
        String title = "";
        String message = "";
        String imageUrl = "";
        String actionUrl = "";
        // The id has no default and may be null, while the other four fields fall back to empty
        // strings, so Uri.parse and the builder always get a non-null value.
        id = intent.getStringExtra("INTENT_DAU_ID");

        if (intent.getStringExtra("INTENT_DAU_TITLE") != null) {
            title = intent.getStringExtra("INTENT_DAU_TITLE");
        }

        if (intent.getStringExtra("INTENT_DAU_MESSAGE") != null) {
            message = intent.getStringExtra("INTENT_DAU_MESSAGE");
        }

        if (intent.getStringExtra("INTENT_DAU_IMAGE_URL") != null) {
            imageUrl = intent.getStringExtra("INTENT_DAU_IMAGE_URL");
        }

        if (intent.getStringExtra("INTENT_DAU_ACTION_URL") != null) {
            actionUrl = intent.getStringExtra("INTENT_DAU_ACTION_URL");
        }

        Log.d("DauPromoteService", "onHandleWork, id=" + id + ", title=" + title + ", message=" + message +
                ", imageurl=" + imageUrl + ", actionUrl=" + actionUrl);

        // putExtras copies all the original INTENT_DAU_* extras into the deep-link intent. With
        // request code 0 and FLAG_UPDATE_CURRENT, a later intent with the same data URI replaces
        // the extras of an existing PendingIntent instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, DeepLinkActivity.class)
                        .putExtras(intent)
                        .setData(Uri.parse(actionUrl))
                        .putExtra("is_from_push_notification", true)
                        .putExtra("push_initial_id", id)
                        .putExtra("push_url", String.valueOf(actionUrl)),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The received event is logged for every valid intent, filtered or not, and carries the
        // filter reason's name. The show event below is logged only when nothing filters the
        // notification.
        final PushListener.FilteredReason filteredReason = resolveFilteredReason();
        new YMKPushNotificationReceivedEvent(null,
                YMKPushNotificationReceivedEvent.Provider.APP, id, filteredReason.getName(),
                String.valueOf(actionUrl))
                .logSync();
        if (filteredReason == PushListener.FilteredReason.NONE) {
            new PushNotificationShowEvent(null,
                    YMKPushNotificationReceivedEvent.Provider.APP, id, filteredReason.getName()).logSync();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_stat_notification)
                    .setAutoCancel(true)
                    .setLights(0xe63082, 1000, 1000)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setContentIntent(pendingIntent);

            // Notification channels exist only from API 26. If createDefaultChannel returns null,
            // the builder keeps no channel ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = PfCommons.createDefaultChannel();
                if (channel != null) {
                    builder.setChannelId(channel.getId());
                }
            }

            // ensures only one notification is posted, whether the image loads or not
            //noinspection RedundantArrayCreation
            final boolean[] handled = new boolean[]{false};
            // Nothing is posted here. The notification appears only when Glide invokes one of the
            // target's callbacks.
            PfCommons.post(new ImageLoadTask(context, imageUrl, handled, notificationManager, builder, title, message));
        }

        // These updates run whether or not the notification was filtered, so a suppressed
        // promotion is still marked as pushed and the alarms are rescheduled.
        DauPromoteScheduler.saveLaunchTime();
        DauPromoteScheduler.markNotificationPushed(id);
        DauPromoteScheduler.rescheduleAlarms();
    }

    /**
     * Carries everything the image callbacks need. run starts a Glide bitmap load whose result
     * decides which notification style is posted.
     */
    private class ImageLoadTask implements Runnable {
        private final Context context;
        private final String imageUrl;
        private final boolean[] handled;
        private final NotificationManager notificationManager;
        private final NotificationCompat.Builder builder;
        private final String title;
        private final String message;

        public ImageLoadTask(Context context, String imageUrl, boolean[] handled,
                             NotificationManager notificationManager, NotificationCompat.Builder builder, String title, String message) {
            this.context = context;
            this.imageUrl = imageUrl;
            this.handled = handled;
            this.notificationManager = notificationManager;
            this.builder = builder;
            this.title = title;
            this.message = message;
        }

        @Override
        public void run() {
            Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new NotificationImageTarget(this));
        }

        /**
         * SimpleTarget loads at the image's original size. Both callbacks reach the shared flag
         * and builder through the enclosing task.
         */
        private class NotificationImageTarget extends SimpleTarget<Bitmap> {
            private final ImageLoadTask imageLoadTask;

            public NotificationImageTarget(ImageLoadTask imageLoadTask) {
                this.imageLoadTask = imageLoadTask;
            }

            @Override
            public void onLoadFailed(@Nullable final Drawable errorDrawable) {
                // The flag is checked and then set, so whichever callback runs first posts and any
                // later callback returns without posting.
                if (imageLoadTask.handled[0]) {
                    return;
                }

                imageLoadTask.handled[0] = true;
                com.pf.common.utility.Log.error("DauPromoteService", "PushListener load image failed");
                // Fallback without an image: BigTextStyle lets the full message expand.
                // PushIdGenerator supplies the notification ID.
                imageLoadTask.notificationManager.notify(PushIdGenerator.nextId(), imageLoadTask.builder
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(imageLoadTask.message))
                        .build());
            }

            @Override
            public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> transition) {
                if (imageLoadTask.handled[0]) {
                    return;
                }

                imageLoadTask.handled[0] = true;
                com.pf.common.utility.Log.debug("DauPromoteService", "PushListener load image succeed");
                // The loaded bitmap is used both as the collapsed large icon and as the expanded
                // big picture, and the message is shown as the summary line beneath the picture.
                imageLoadTask.notificationManager.notify(PushIdGenerator.nextId(), imageLoadTask.builder
                        .setLargeIcon(resource)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigLargeIcon(resource)
                                .bigPicture(resource)
                                .setBigContentTitle(imageLoadTask.title)
                                .setSummaryText(imageLoadTask.message))
                        .build());
            }
        }
    }
}
