/*
 * Shows a reminder notification when a per-brand alarm fires. The broadcast's action carries the
 * brand id. onReceive calls goAsync, fetches that brand's info on an IO thread, and posts at most
 * one notification per brand, using the brand id as the notification tag. Whether the fetch
 * succeeds or fails, doFinally then releases the pending broadcast and forwards the same intent to
 * OneOnOneRemindService, which re-syncs reminders and sets the next alarms.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import app.appinfo.PfCommons;
import app.push.PushIdGenerator;
import app.util.StringUtils2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneConsultationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.RedirectUtils;

import com.torletro.beautycircle.utility.doserver.DoNetworkBrand;
import com.pf.common.utility.Log;

import rx.ErrorConsumers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class OneOnOneRemindReceiver extends BroadcastReceiver {
    private static final String TAG = "OneOnOneRemindReceiver";

    /**
     * Scans this app's posted notifications and matches on the tag alone. showNotification gives
     * each notification a fresh id, so the brand-id tag is the only stable key. With no active
     * notifications it returns false.
     */
    @RequiresApi(api = 23) // getActiveNotifications
    public static boolean hasActiveNotification(@NonNull NotificationManager notificationManager, @NonNull String tag) {
        for (StatusBarNotification statusBarNotification : notificationManager.getActiveNotifications()) {
            if (tag.equals(statusBarNotification.getTag())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lint's NewApi check is suppressed because this method calls hasActiveNotification, which is
     * marked for API 23 and up.
     */
    @SuppressLint("NewApi")
    public static void showNotification(Context context, DoNetworkBrand.BrandResult brandResult) {
        Log.debug(TAG, "showNotification");
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // If this brand's reminder is still showing, nothing is posted, so repeated alarms for
            // one brand do not stack up.
            if (hasActiveNotification(notificationManager, String.valueOf(brandResult.getBrandId()))) {
                return;
            }
            Uri uri = VideoConsultationUtility.buildOneToOneUri(YMKOneToOneConsultationEvent.Source.REMINDER);
            Intent intent = RedirectUtils.buildRedirectIntent(context, new RedirectUtils.RedirectRequest.RedirectRequestBuilder(uri, RedirectUtils.RedirectPage.TILE).build());

            // Puts the parent activities declared for LauncherActivity beneath the redirect
            // intent, so pressing back from the opened page walks that parent chain.
            TaskStackBuilder builder = TaskStackBuilder.create(context);
            builder.addParentStack(LauncherActivity.class);
            builder.addNextIntent(intent);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder share one
            // PendingIntent, whose contents are replaced by the latest intent. FLAG_IMMUTABLE
            // stops the receiving side from changing it.
            final int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            final int requestCode = 0;
            PendingIntent pendingIntent = builder.getPendingIntent(requestCode, flag);

            // brandName stays null when the result carries no info, and POCBrand.fromName then
            // picks the title and text from that null name.
            String brandName = null;
            if (brandResult.getInfo() != null) {
                brandName = brandResult.getInfo().getName();
            }
            VideoConsultationUtility.POCBrand pocBrand = VideoConsultationUtility.POCBrand.fromName(brandName);
            String title = pocBrand.getRemindMeTitle();
            String content = pocBrand.getRemindMeContent();

            // BigTextStyle repeats the content so long reminder text can be expanded. The two 1000
            // values set the light to 1000 ms on and 1000 ms off.
            NotificationCompat.Builder builder2 = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_stat_notification)
                    .setAutoCancel(true)
                    .setLights(15085698, 1000, 1000)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setTicker(title)
                    .setContentIntent(pendingIntent)
                    ;

            // Channels only exist from API 26. If createDefaultChannel returns null, the
            // notification is built without a channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = PfCommons.createDefaultChannel();
                if (channel != null) {
                    builder2.setChannelId(channel.getId());
                }
            }

            // Posts with tag = brand id and a new id from PushIdGenerator, which is the pairing
            // hasActiveNotification relies on.
            notificationManager.notify(String.valueOf(brandResult.getBrandId()), PushIdGenerator.nextId(), builder2.build());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug(TAG, "onReceive");
        // The action must hold the numeric brand id that createAlarmIntent puts there. A missing
        // or empty action returns before goAsync and enqueues no sync work.
        if (intent == null || StringUtils2.isNullOrEmpty(intent.getAction())) {
            return;
        }

        // goAsync keeps the broadcast alive after onReceive returns, so the network call can
        // finish. The PendingResult must be finished exactly once, which doFinally does.
        PendingResult result = goAsync();
        // Flow: fetch brand info, then build and show the notification, all subscribed on
        // Schedulers.io(). Errors reach ErrorConsumers.errorLogger, and doFinally runs after
        // either outcome.
        DoNetworkBrand.getBrandInfo(Long.valueOf(intent.getAction()))
            .toSingle()
            .flatMap((brandResult) -> toNotificationTask(context, brandResult))
            .subscribeOn(Schedulers.io())
            .doFinally(() -> finishAndEnqueueService(result, context, intent))
            .subscribe(OneOnOneRemindReceiver::logLightweightJob, ErrorConsumers.errorLogger); // lightweight job
    }

    /**
     * Receives the Boolean.TRUE that notifyBrandResult emits once a notification was handled.
     */
    public static void logLightweightJob(Object o) throws Exception {
        Log.debug(TAG, "Do light weight job: " + o);
    }

    /**
     * A null response or payload throws here inside flatMap, so it surfaces as a stream error.
     * fromCallable defers showNotification until subscription on the IO thread.
     */
    public static SingleSource toNotificationTask(@NonNull Context context, DoNetworkBrand.Result brandResult) throws Exception {
        if (brandResult == null || brandResult.getResult() == null) {
            throw new IllegalArgumentException("The brandResultResult is null");
        }
        return Single.fromCallable(() -> notifyBrandResult(context, brandResult));
    }

    /**
     * The payload is cast to BrandResult. Any other type fails with ClassCastException, which
     * reaches the error consumer.
     */
    public static Boolean notifyBrandResult(Context context, DoNetworkBrand.Result brandResult) throws Exception {
        showNotification(context, (DoNetworkBrand.BrandResult) brandResult.getResult());
        return Boolean.TRUE;
    }

    /**
     * Finishes the broadcast first, then enqueues the unchanged intent under
     * REMIND_SERVICE_JOB_ID. The service therefore sees the brand id as the action and runs
     * syncReminders.
     */
    public static void finishAndEnqueueService(PendingResult result, Context context, Intent intent) throws Exception {
        result.finish();
        JobIntentService.enqueueWork(context,
                new ComponentName(context.getPackageName(), OneOnOneRemindService.class.getName()),
                OneOnOneRemindService.REMIND_SERVICE_JOB_ID,
                intent);
    }
}
