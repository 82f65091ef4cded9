/*
 * Takes push tokens and messages from PushRegistry. handleMessage first sends call pushes away,
 * then sets the static pushId, picks a FilteredReason and logs the message. When nothing filters
 * it out, the message is posted as a notification whose intent carries the EXTRA_* values. The
 * checkIntent and trackIntent methods read those values back from the intent that opens a screen.
 * The extras are the only link between posting a notification and handling its tap, so the keys
 * must match on both sides.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.PushNotificationShowEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKPushNotificationReceivedEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.dau.DauPromoteService;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.videoconsultation.InComingCallPushListener;

import analytics2.NotificationClickEvent;

import app.appinfo.PfCommons;
import app.push.PushIdGenerator;

import com.pf.common.push.PushRegistry;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import push.PushProvider;

import tracking.EventLogger;

/**
 * The app's push handler, registered with PushRegistry when the app starts. It keeps each
 * provider's token, hands video consultation calls to InComingCallPushListener, and for every other
 * message logs that it arrived and, unless it is filtered out, shows its notification. Tapping
 * the notification opens the message's link (the home screen when it has none) through
 * DeepLinkActivity, which reports the tap back here (checkIntent, trackIntent).
 */
public final class PushListener implements PushRegistry.PushHandler {
    private static final String TAG = "PushListener";
    /**
     * These keys are written in showNotification and read in isFromPushMessage, checkIntent and
     * trackIntent.
     */
    static final String EXTRA_FROM_PUSH = "is_from_push_notification";
    static final String EXTRA_NID = "push_nid";
    static final String EXTRA_INITIAL_ID = "push_initial_id";
    static final String EXTRA_URL = "push_url";
    static final String EXTRA_PROVIDER = "push_provider";

    /**
     * Why a received message was not shown (NONE: it was).
     */
    public enum FilteredReason {
        /**
         * The lowercase name is what the debug log in handleMessage prints.
         */
        NONE("none"),
        NOTIFICATION_OFF("notification_off"),
        IN_BRAND_MODE("in_brand_mode"),
        SILENT("silent");

        private final String name;

        FilteredReason(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Volatile, so a value written in handleMessage is seen by getPushId on any thread.
     */
    private static volatile String pushId = "";

    /**
     * A single instance is reused for every video consultation push this listener gets.
     */
    private final InComingCallPushListener callListener = new InComingCallPushListener();

    /**
     * The id of the last message received, "" before any.
     */
    public static String getPushId() {
        return pushId;
    }

    @Override
    public void registerToken(@NonNull PushProvider provider, PushRegistry.TokenSupplier tokenSupplier) {
        final String token = tokenSupplier.get();
        // A null or empty token leaves the id already stored for this provider as it was; ids are
        // kept under provider.name().
        if (!TextUtils.isEmpty(token)) {
            QuickLaunchPreferenceHelper.setRegistrationId(provider.name(), token);
        }
    }

    @Override
    public boolean handleMessage(@NonNull PushProvider provider, Context context, PushRegistry.PushPayload message) {
        final Uri uri = message.getUri();
        // This check comes first, so call pushes neither change pushId nor log the received event,
        // and the call listener's result becomes handleMessage's result.
        if (uri != null && ActionUrlHelper.isVideoConsultationPush(context, uri.getHost(), uri.getPathSegments())) {
            return callListener.onPushMessage(context, message);
        }

        final String nid = message.getNid();
        pushId = nid == null ? "" : nid;
        final String url = uri == null ? "" : uri.toString();
        // A silent message is always SILENT; only other messages ask DauPromoteService for a
        // reason.
        final FilteredReason reason = message.isSilent() ? FilteredReason.SILENT : DauPromoteService.resolveFilteredReason();
        Log.debug(TAG, "received " + nid + " " + url + " filtered: " + reason.getName());

        // The received event is logged for every message that is not a call, filtered or not; the
        // show event only for those that are shown.
        new YMKPushNotificationReceivedEvent(nid, provider, message.getIid(), reason, url).logAsync();
        if (reason == FilteredReason.NONE) {
            new PushNotificationShowEvent(nid, provider, message.getIid(), "").logAsync();
            showNotification(context, provider, message, uri);
        }
        // True even for filtered messages.
        return true;
    }

    private static void showNotification(Context context, PushProvider provider, PushRegistry.PushPayload message, @Nullable Uri uri) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            // With no NotificationManager nothing is posted, though both events have already been
            // logged.
            return;
        }
        final Uri link = uri != null ? uri
                : Uri.parse(context.getString(R.string.appscheme) + "://" + context.getString(R.string.host_launcher));
        // The same id serves as the notification id and as the PendingIntent request code.
        final int id = PushIdGenerator.nextId();
        // NEW_TASK is needed because the activity is started from the notification, outside any
        // existing task.
        final Intent open = new Intent(context, DeepLinkActivity.class)
                .setData(link)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_FROM_PUSH, true)
                .putExtra(EXTRA_NID, message.getNid())
                .putExtra(EXTRA_INITIAL_ID, message.getIid())
                .putExtra(EXTRA_URL, link.toString())
                .putExtra(EXTRA_PROVIDER, provider.name());
        // One request code per notification, so each keeps its own link and extras.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The ticker falls back to the body when the message has none, and the body is shown in
        // full when the notification is expanded.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_stat_notification)
                .setAutoCancel(true)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setTicker(TextUtils.isEmpty(message.getTicker()) ? message.getBody() : message.getTicker())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getBody()))
                .setContentIntent(contentIntent);
        // Channels exist only from Android O on; if createDefaultChannel gives null, the
        // notification is built without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = PfCommons.createDefaultChannel();
            if (channel != null) {
                builder.setChannelId(channel.getId());
            }
        }
        manager.notify(id, builder.build());
    }

    private static boolean isFromPushMessage(@Nullable Intent intent) {
        // Both the flag and the nid extra are needed; the null check also lets checkIntent and
        // trackIntent read extras without checking the intent again.
        return intent != null && intent.getBooleanExtra(EXTRA_FROM_PUSH, false) && intent.hasExtra(EXTRA_NID);
    }

    /**
     * A screen opened from a push message: the session counts as coming from that message.
     */
    public static void checkIntent(@Nullable Intent intent) {
        if (isFromPushMessage(intent)) {
            FlurryEvent.applyPushNotification(intent.getStringExtra(EXTRA_NID));
        }
    }

    /**
     * Logs the tap on a push message's notification.
     */
    public static void trackIntent(@Nullable Intent intent) {
        if (isFromPushMessage(intent)) {
            final String nid = intent.getStringExtra(EXTRA_NID);
            // Two records of the tap: the EventLogger call and a NotificationClickEvent that also
            // carries the provider, initial id and link.
            EventLogger.logPushReceived(nid);
            new NotificationClickEvent(nid, intent.getStringExtra(EXTRA_PROVIDER),
                    intent.getStringExtra(EXTRA_INITIAL_ID), intent.getStringExtra(EXTRA_URL)).logAsync();
        }
    }
}
