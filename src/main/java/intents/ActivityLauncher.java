/*
 * Opens the app's screens and carries launch details between them. Each start method builds an
 * Intent for one screen, often through createIntent, adds its own extras and calls startActivity;
 * the create methods return the Intent so the caller can start it. Many launches, the camera ones
 * among them, first call isDeviceSupported, which shows a toast and drops the launch when no
 * camera is supported. Push details travel as PushNotificationData: getPushNotificationData reads
 * them from an incoming Intent, withPushData writes them onto an outgoing one under the same keys,
 * and trackPushOpen or trackPushData report them. Helpers copy or read source, event, post-source
 * and edit-view flags under the key constants at the end, and putStringIfNotEmpty skips empty
 * values so that absent keys stay absent.
 */
package intents;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.appinfo.PfCommons;
import app.content.ToastUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import analytics2.NotificationUrlOpenEvent;
import checks.Preconditions2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.MultiLayerPage;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AgingHomeActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AgingPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AgingTimeTravelActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AiCamActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AiRecommendCameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.BarcodeCamActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.BeautyTipCategoryActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraLandscapeActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ExtraDownloadActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ExtraDownloadCategoryActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.HairCameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.IAPWebViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LiveCameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.OpeningTutorialActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PromotionWebViewerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ShopCameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SingleTopWebViewerExActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.VellezoAIDetectCameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.Y4BEditFeedbackActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.SkinCareActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.SkinCareDailyActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareDaily;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationComponents;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.PopupSubscribeEvent;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.PfWebShopActivity;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.utility.CameraIdUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static members and the nested PushNotificationData; the mutable static fields below
 * are shared by every caller in the process.
 */
public final class ActivityLauncher {
    /**
     * Shared sentinel for "not opened from a push": fromPush is false and every string is "", so
     * withPushData adds nothing for it and trackPushData reports nothing. getPushNotificationData
     * returns this same instance whenever the push flag is missing.
     */
    public static final PushNotificationData EMPTY = new PushNotificationData();

    /**
     * A promote type that names no promotion (none was given) is left out of the subscription
     * events.
     */
    public static boolean isSkippedPromoteType(@Nullable String promoteType) {
        // Both null and "" count as empty, so either one makes the promote type skipped.
        return TextUtils.isEmpty(promoteType);
    }

    // ------------------------- [report] -----------------------------//

    public static void trackPushOpen(@Nullable Bundle intent, @Nullable String openBy) {
        // Reports only a bundle marked with the push flag; a null bundle or a missing flag reports
        // nothing. The keys read here are the ones withPushData writes.
        if (intent != null && intent.getBoolean("is_from_push_notification", false)) {
            // A null or empty openBy falls back to the push_open_by value in the bundle, which
            // itself defaults to "". For example, openBy "" with push_open_by "banner" reports
            // "banner".
            new NotificationUrlOpenEvent.NotificationUrlOpenBuilder(
                    TextUtils.isEmpty(openBy) ? intent.getString("push_open_by", "") : openBy)
                    .setNid(intent.getString("push_nid", ""))
                    .setInitialId(intent.getString("push_initial_id", ""))
                    .setUrl(intent.getString("push_url", ""))
                    .submit();
        }
    }

    /**
     * The null check must come before isFromPush, because the static getters read pushData's
     * fields directly. EMPTY and any other non-push data report nothing.
     */
    public static void trackPushData(PushNotificationData pushData) {
        if (pushData != null && PushNotificationData.isFromPush(pushData)) {
            new NotificationUrlOpenEvent.NotificationUrlOpenBuilder(PushNotificationData.getOpenBy(pushData))
                    .setNid(PushNotificationData.getNid(pushData))
                    .setInitialId(PushNotificationData.getInitialId(pushData))
                    .setUrl(PushNotificationData.getUrl(pushData))
                    .submit();
        }
    }

    public static PushNotificationData getPushNotificationData(@NonNull Intent intent, @NonNull String openBy) {
        // The three push extras are logged before the flag is checked, so they appear in the log
        // even for intents that are not from a push, where they read as null.
        Log.info("Intents", "getPushNotificationData, nid: " + intent.getStringExtra("push_nid")
                + ", iid: " + intent.getStringExtra("push_initial_id")
                + ", url: " + intent.getStringExtra("push_url"));
        // Only the boolean flag decides; push extras without the flag still give EMPTY. The
        // constructor turns a null or empty nid, initial id or url into "", but keeps openBy as
        // given.
        if (intent.getBooleanExtra("is_from_push_notification", false)) {
            return new PushNotificationData(intent.getStringExtra("push_nid"),
                    intent.getStringExtra("push_initial_id"),
                    intent.getStringExtra("push_url"),
                    openBy);
        }
        return EMPTY;
    }

    // ------------------------- [activities] -----------------------------//

    public static void startLauncher(Context context) {
        // createIntent takes only the package from the application context, so any Context can be
        // passed here.
        context.startActivity(createIntent(context, LauncherActivity.class));
    }

    public static void startLauncherToStore(Activity activity, String url) {
        // Uses the same IAP web view intent as startIapWebStore, with is_web_store false, and also
        // sets IS_LAUNCHER_TO_STORE to true.
        activity.startActivity(createIapWebViewIntentDefault(activity, url).putExtra("IS_LAUNCHER_TO_STORE", true));
    }

    public static void startLauncherChurn(Context context, boolean promoteChurn) {
        // Built with setClass on the given context rather than through createIntent. The churn
        // flag is always written, including when it is false.
        context.startActivity(new Intent()
                .setClass(context, LauncherActivity.class)
                .putExtra("promote_churn", promoteChurn));
    }

    public static void startOpeningTutorial(Activity activity, boolean toBaPage) {
        // Both extras are always present, and OneToOneLogin is fixed at true.
        activity.startActivity(new Intent(activity, OpeningTutorialActivity.class)
                .putExtra("OneToOneLogin", true)
                .putExtra("TO_BA_PAGE", toBaPage));
    }

    public static boolean finishAndStartBackTarget(final Activity activity) {
        try {
            // The key comes from a string resource; hasBackTargetIntent reads the same key, and
            // startWithVideoConsultation writes it.
            String key = Globals.getInstance().getString(R.string.BACK_TARGET_INTENT);
            Intent intent = activity.getIntent().getParcelableExtra(key);
            if (intent != null) {
                // Limits the stored intent to this app's package, so it cannot resolve to a
                // component of another app.
                intent.setPackage(PackageUtils.getPackageName());
                // The current activity is finished before the back target is started. Any
                // Throwable along the way, such as one from reading the parcelable, is logged and
                // makes the method return false.
                activity.finish();
                activity.startActivity(intent);
                return true;
            }
        } catch (Throwable th) {
            Log.debugThrowable("Intents", "finishActivityAndStartBackTargetIntent failed", th);
        }
        return false;
    }

    // ------------------------- [non activities] -----------------------------//

    /**
     * Opens the campaign link carried by the activity's intent, if any, and removes it from the intent.
     *
     * @param activity the current activity
     * @return true if {@code activity} is alive and a campaign link is present in its Intent, false otherwise
     */
    public static boolean handleCampaignLink(Activity activity) {
        // A dead activity is left alone; its campaign link stays in its intent and nothing is read
        // or removed.
        if (!HangupListeners.isActivityAlive(activity)) {
            return false;
        }

        final String K_CAMPAIGN_LINK = "campaign_link";
        String campaignLink;
        // Only a missing extra stops here; a link that is an empty string still goes on to the web
        // viewer.
        if ((campaignLink = activity.getIntent().getStringExtra(K_CAMPAIGN_LINK)) == null) {
            return false;
        }

        // The extra is removed before the viewer opens, so a later call on the same intent object
        // returns false and does not open the link a second time.
        activity.getIntent().removeExtra(K_CAMPAIGN_LINK);

        // Opens with empty source and title, the top bar shown, no extra uri params, back-target
        // finish on, live id 0 and no push data.
        startSingleTopWebViewerEx(activity, campaignLink, "", "", false, "", null, true, 0L, EMPTY);
        return true;
    }

    public static void startPromotionWebViewer(Context context, String url,
                                               String promotionPageId,
                                               String promotionType,
                                               String referrerURL,
                                               String promotionGuid,
                                               String postGuid,
                                               boolean isHideTopBar,
                                               Intent intent,
                                               String fromView) {
        // The back-target finish key is a string resource. Its flag and APPEND_BACK_TARGET_FINISH
        // are copied from the given intent, which must be non-null, and both default to false.
        String backTargetFinishKey = context.getResources().getString(R.string.BACK_TARGET_FINISH);
        // The keys do not match the parameter names: fromView goes under Title, promotionType
        // under SourceType, referrerURL under SourceId, promotionGuid under SkuGuid and postGuid
        // under SkuItemGuid.
        context.startActivity(createIntent(context, PromotionWebViewerActivity.class)
                .putExtra("RedirectUrl", url)
                .putExtra("Title", fromView)
                .putExtra("PromotionPageID", promotionPageId)
                .putExtra("SourceType", promotionType)
                .putExtra("SourceId", referrerURL)
                .putExtra("SkuGuid", promotionGuid)
                .putExtra("SkuItemGuid", postGuid)
                .putExtra("HideTopBar", isHideTopBar)
                .putExtra("PULL_TO_REFRESH", false)
                .putExtra(backTargetFinishKey, intent.getBooleanExtra(backTargetFinishKey, false))
                .putExtra("APPEND_BACK_TARGET_FINISH", intent.getBooleanExtra("APPEND_BACK_TARGET_FINISH", false))
        );
    }

    /** Where the next sign-in is started from (source and page), for the sign-in screens. */
    public static String signInSource;
    public static String signInPage;

    /**
     * Both setters overwrite the shared static values. Nothing here resets them, so each value
     * stays until the next call.
     */
    public static void setSignInSource(String source) {
        signInSource = source;
    }

    public static void setSignInPage(String page) {
        signInPage = page;
    }

    /** The product last acted on (added to the cart) and when, in elapsed real time. */
    private static String pendingProductId;
    /**
     * Set from SystemClock.elapsedRealtime, which keeps counting in deep sleep and ignores
     * wall-clock changes, so changing the clock cannot stretch or shrink the one-second window.
     */
    private static long pendingSince;

    /**
     * True while the product's last add-to-cart is still under way: the same product was acted on
     * less than a second ago. Otherwise the product is recorded as acted on now.
     */
    public static synchronized boolean isPending(String productId) {
        // The method is synchronized so that the compare and the update of both fields happen as
        // one step when several threads call it.
        long now = android.os.SystemClock.elapsedRealtime();
        // Example: product A checked at 5000 ms is recorded. At 5600 ms the call returns true and
        // keeps 5000. At 6200 ms the gap is 1200, so it returns false and records 6200. A true
        // result never moves pendingSince, so repeated taps are measured from the last accepted
        // one.
        if (TextUtils.equals(productId, pendingProductId) && now - pendingSince < 1000L) {
            return true;
        }
        // A different product replaces the record at once. TextUtils.equals treats two nulls as
        // equal, so a null id is debounced the same way.
        pendingProductId = productId;
        pendingSince = now;
        return false;
    }

    public static boolean isDeviceSupported() {
        // Nothing is cached; every call asks CameraIdUtils again. On an unsupported device the
        // toast shows the unsupported-device message and the caller skips its launch.
        if (CameraIdUtils.isCameraSupported()) {
            return true;
        }

        ToastUtils
                .createBuilder()
                .setMessage(ResourceUtils.getString(R.string.Message_Dialog_Unsupport_Device))
                .show();

        return false;
    }


    // ------------------------- [class defination] -----------------------------//

    public static class PushNotificationData {
        /**
         * Every string field is non-null except openBy, which keeps whatever the four-argument
         * constructor received. The static getters below throw NullPointerException on a null
         * argument.
         */
        public final String nid;
        public final String initialId;
        public final String url;
        public final boolean fromPush;
        public final String openBy;

        public PushNotificationData() {
            // This is the form EMPTY uses: all values empty and not from a push.
            this.nid = "";
            this.initialId = "";
            this.url = "";
            this.fromPush = false;
            this.openBy = "";
        }

        public PushNotificationData(String nid, String initialId, String url, String openBy) {
            this.nid = TextUtils.isEmpty(nid) ? "" : nid;
            this.initialId = TextUtils.isEmpty(initialId) ? "" : initialId;
            this.url = TextUtils.isEmpty(url) ? "" : url;
            // Any instance built with arguments counts as from a push, even when all of its values
            // are empty.
            this.fromPush = true;
            this.openBy = openBy;
        }

        /**
         * These static accessors read the final fields directly; withPushData and trackPushData go
         * through them.
         */
        public static String getNid(PushNotificationData pushData) {
            return pushData.nid;
        }

        public static String getInitialId(PushNotificationData pushData) {
            return pushData.initialId;
        }

        public static String getUrl(PushNotificationData pushData) {
            return pushData.url;
        }

        public static boolean isFromPush(PushNotificationData pushData) {
            return pushData.fromPush;
        }

        public static String getOpenBy(PushNotificationData pushData) {
            return pushData.openBy;
        }
    }

    public static void setSourceExtras(Intent intent, String source) {
        // Records the given source, and this class's fully qualified name as the source class,
        // under the Source and SourceClassName keys declared at the end.
        intent.putExtra(INTENT_EXTRA_KEY_SOURCE, source);
        intent.putExtra(INTENT_EXTRA_KEY_SOURCE_CLASS_NAME, ActivityLauncher.class.getName());
    }

    /**
     * An intent that hands a video on for posting: the receiver may read its content uri.
     */
    public static void setVideoShareIntentFlags(Intent intent) {
        // Adds to any flags already on the intent instead of replacing them.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    // ------------------------- [Intents] -----------------------------//

    public static void startAgingHome(Context context) {
        if (!isDeviceSupported()) {
            return;
        }

        // The context is cast to Activity, so it must be one. putExtras(Intent) copies only
        // extras, so the caller's action, data and component do not carry over.
        Intent intent = new Intent()
                .putExtras(((Activity) context).getIntent());

        context.startActivity(createIntent(context, AgingHomeActivity.class)
                .putExtras(intent)
        );
    }

    public static void startAiCamFromUri(Context context, Uri uri) {
        if (!isDeviceSupported()) {
            return;
        }

        // With FLAG_ACTIVITY_CLEAR_TOP, if an AiCamActivity is already in the task, the activities
        // above it are cleared and that instance receives the intent.
        Intent intent = createIntent(context, AiCamActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(new Intent()
                        .putExtras(((Activity) context).getIntent())
                );
        // Boolean.valueOf returns true only for "true", ignoring case; a missing preview parameter
        // gives false.
        intent.putExtra("preview", Boolean.valueOf(uri.getQueryParameter("preview")));
        // These values are written only when non-empty, so a missing query parameter leaves any
        // same-named extra copied from the caller's intent in place.
        putStringIfNotEmpty(intent, "c_id", uri.getQueryParameter("c_id"));
        putStringIfNotEmpty(intent, "rev", uri.getQueryParameter("rev"));
        putStringIfNotEmpty(intent, "classRev", uri.getQueryParameter("classRev"));

        context.startActivity(intent);
    }

    public static void startAiRecommendCamera(Activity activity, int requestCode, boolean openRelatedMode) {
        if (!isDeviceSupported()) {
            return;
        }

        Intent intent = createIntent(activity, AiRecommendCameraActivity.class)
                .putExtras(new Intent()
                        .putExtras(activity.getIntent()));
        // openRelatedMode is stored under MAIN_COLOR_EYE_SHADOW. The result comes back to the
        // activity's onActivityResult with requestCode.
        intent.putExtra("MAIN_COLOR_EYE_SHADOW", openRelatedMode);

        activity.startActivityForResult(intent, requestCode);
    }

    public static void startBarcodeCam(Context context, Uri uri) {
        if (!isDeviceSupported()) {
            return;
        }

        // The four query values are put even when absent, as null extras. SourceType and SourceId
        // from the uri are added afterwards, only when non-empty.
        Intent intent = createIntent(context, BarcodeCamActivity.class)
                .putExtras(new Intent()
                        .putExtras(((Activity) context).getIntent())
                )
                .putExtra("format", uri.getQueryParameter("format"))
                .putExtra("CampaignID", uri.getQueryParameter("CampaignID"))
                .putExtra("StoreID", uri.getQueryParameter("StoreID"))
                .putExtra("CustomerID", uri.getQueryParameter("CustomerID"));
        putSourceExtrasFromUri(uri, intent);

        context.startActivity(intent);
    }

    public static void startPfWebShop(Context context, String redirectUrl, String sourceType, String sourceId) {
        // There is no device check here. sourceId goes under Title, and no SourceId extra is set.
        Intent intent = createIntent(context, PfWebShopActivity.class)
                .putExtra("RedirectUrl", redirectUrl)
                .putExtra("Title", sourceId)
                .putExtra("SourceType", sourceType);

        context.startActivity(intent);
    }

    public static void startCamera(Context context, @NonNull Intent intent) {
        if (!isDeviceSupported()) {
            return;
        }
        // The mode flags are tested in the order live, shop, hair, and the first true one wins; an
        // intent with both LiveCameraMode and HairCamMode opens the live camera. Each branch
        // method repeats the device check.
        if (intent.getBooleanExtra("LiveCameraMode", false)) {
            startLiveCamera(context, intent);
        } else if (intent.getBooleanExtra("ShopCameraMode", false)) {
            startShopCamera(context, intent);
        } else if (intent.getBooleanExtra("HairCamMode", false)) {
            startHairCamera(context, intent);
        } else {
            // With no mode flag set, LiveDemoConfigHelper chooses between the landscape and
            // portrait camera classes.
            context.startActivity(createIntent(context,
                    (LiveDemoConfigHelper.getInstance().isLandscapeMode() ? CameraLandscapeActivity.class : CameraActivity.class))
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtras(intent)
            );
        }
    }

    public static void startCameraAsVideo(Context context) {
        if (!isDeviceSupported()) {
            return;
        }

        // Always opens the portrait CameraActivity. It skips the landscape choice of startCamera,
        // copies no caller extras and sets only START_AS_VIDEO.
        context.startActivity(createIntent(context, CameraActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("START_AS_VIDEO", true)
        );
    }

    public static void startCameraFromIntent(Context context) {
        // The context must be an Activity. Only its extras are handed on, wrapped in a fresh
        // Intent, so startCamera's mode flags are read from them.
        startCamera(context, new Intent().putExtras(((Activity) context).getIntent()));
    }

    public static void startVideoConsultation(Context context) {
        Intent intent = new Intent()
                .putExtras(((Activity) context).getIntent());

        // There is no device check. The screen is named by a ComponentName from
        // VideoConsultationComponents rather than a class, and it gets the caller's extras.
        context.startActivity(createComponentIntent(VideoConsultationComponents.customerListComponent)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(intent)
        );
    }

    public static void startHairCamera(Context context, @NonNull Intent intent) {
        if (!isDeviceSupported()) {
            return;
        }
        // Unlike the live and shop launches, this does not set the back-target finish flag on the
        // given intent.
        context.startActivity(createIntent(context, HairCameraActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(intent));
    }

    public static void startIapWebViewWithEditMode(Activity activity, String url, String editMode) {
        // Uses the web-store form of the IAP intent (is_web_store true) and adds editMode.
        Intent intent = createIapWebViewIntent(activity, url, true);
        intent.putExtra("editMode", editMode);
        activity.startActivity(intent);
    }

    public static void startForResultWithLog(Activity activity, String url, int requestCode, String campaignId) {
        // The campaign id is registered with PopupSubscribeEvent before the launch, so it is in
        // place when the IAP web view starts. The result comes back with requestCode.
        PopupSubscribeEvent.registerSource(campaignId);
        startEditViewForResult(activity, url, requestCode);
    }

    public static Intent addAnimationExtras2(Intent intent, Uri uri) {
        // Reads an effect guid, sticker ids and a starting tab from the uri's query and puts each
        // one found onto the intent. Any exception is logged, and the intent is returned with
        // whatever was added before it.
        try {
            Set<String> queryKeys = uri.getQueryParameterNames();
            ArrayList<String> addedExtraStickers = new ArrayList<>();
            int animationLimit = MultiLayerPage.getStaticAnimationLimit();
            final String KEY_EXTRA_STICKER_PREFIX = "sticker";
            String animationEffectGuid = uri.getQueryParameter("effect_guid");
            String startingTabFromUri = uri.getQueryParameter("tab");

            if (!TextUtils.isEmpty(animationEffectGuid)) {
                intent.putExtra("EXTRA_KEY_ANIMATION_EFFECT",
                        new EditViewActivity.EditDownloadedExtra(-1L, CategoryType.ANIMATEDCONTENT, animationEffectGuid));
                // An effect guid takes one slot from the static animation limit, leaving the rest
                // for stickers.
                --animationLimit;
            }
            for (String key : queryKeys) {
                if (key.startsWith(KEY_EXTRA_STICKER_PREFIX)) {
                    addedExtraStickers.add(uri.getQueryParameter(key));
                }
                // Example: a limit of 3 with effect_guid set leaves 2. With sticker1, sticker2 and
                // sticker3 in the query, the first two are collected and the loop stops at size 2.
                // Keys match on the "sticker" prefix, and getQueryParameter gives the first value
                // of each.
                if (addedExtraStickers.size() == animationLimit) {
                    break;
                }
            }

            // The sticker extra is added only when at least one sticker was collected, and the tab
            // only when it is non-empty.
            if (!addedExtraStickers.isEmpty()) {
                intent.putExtra("EXTRA_KEY_ANIMATION_STICKER",
                        new EditViewActivity.AnimationStickerDownloadExtra(addedExtraStickers));
            }

            if (!TextUtils.isEmpty(startingTabFromUri)) {
                intent.putExtra("EXTRA_KEY_ANIMATION_TAB", startingTabFromUri);
            }
            // Both return paths give back the same intent object that was changed in place.
            return intent;
        } catch (Exception ex) {
            Log.errorThrowable("Intents", "addAnimationExtras() error!", ex);
        }
        return intent;
    }

    public static Intent withPushData(@NonNull Intent intent, PushNotificationData pushData) {

        // pushData must be non-null, since isFromPush reads its field. EMPTY and other non-push
        // data leave the intent untouched. The keys written are the ones getPushNotificationData
        // and trackPushOpen read, so the push details carry over to the next screen.
        if (PushNotificationData.isFromPush(pushData)) {
            return intent
                    .putExtra("is_from_push_notification", PushNotificationData.isFromPush(pushData))
                    .putExtra("push_nid", PushNotificationData.getNid(pushData))
                    .putExtra("push_initial_id", PushNotificationData.getInitialId(pushData))
                    .putExtra("push_url", PushNotificationData.getUrl(pushData))
                    .putExtra("push_open_by", PushNotificationData.getOpenBy(pushData));
        }

        return intent;
    }

    public static void copySourceExtras(Intent from, Intent to) {
        // Both values go through putStringIfNotEmpty, so an empty value never overwrites one
        // already on the target intent.
        String sourceType = from.getStringExtra(INTENT_EXTRA_KEY_SOURCE_TYPE);
        String sourceDetail = from.getStringExtra(INTENT_EXTRA_KEY_SOURCE_DETAIL);
        putStringIfNotEmpty(to, INTENT_EXTRA_KEY_SOURCE_TYPE, sourceType);
        putStringIfNotEmpty(to, INTENT_EXTRA_KEY_SOURCE_DETAIL, sourceDetail);
    }

    public static void copyEventExtras(@NonNull Intent from, @NonNull Intent to) {
        // As with the source extras, empty event values are skipped and never clear an existing
        // value on the target.
        String eventDetail = from.getStringExtra(INTENT_EXTRA_KEY_EVENT_DETAIL);
        String eventType = from.getStringExtra(INTENT_EXTRA_KEY_EVENT_TYPE);
        putStringIfNotEmpty(to, INTENT_EXTRA_KEY_EVENT_DETAIL, eventDetail);
        putStringIfNotEmpty(to, INTENT_EXTRA_KEY_EVENT_TYPE, eventType);
    }

    public static void putSourceExtrasFromUri(Uri uri, Intent intent) {
        // The query parameter names equal the extra key values (SourceType and SourceId), so each
        // uri value lands under the same name.
        String sourceType = uri.getQueryParameter("SourceType");
        String sourceDetail = uri.getQueryParameter("SourceId");
        putStringIfNotEmpty(intent, INTENT_EXTRA_KEY_SOURCE_TYPE, sourceType);
        putStringIfNotEmpty(intent, INTENT_EXTRA_KEY_SOURCE_DETAIL, sourceDetail);
    }

    public static void putEventExtrasFromUri(Uri uri, Intent intent) {
        // Reads EventId and EventType, matching the event key values, and skips empty ones.
        String eventDetail = uri.getQueryParameter("EventId");
        String eventType = uri.getQueryParameter("EventType");
        putStringIfNotEmpty(intent, INTENT_EXTRA_KEY_EVENT_DETAIL, eventDetail);
        putStringIfNotEmpty(intent, INTENT_EXTRA_KEY_EVENT_TYPE, eventType);
    }

    public static void startLiveCamera(Context context, @NonNull Intent intent) {
        if (!isDeviceSupported()) {
            return;
        }
        // Changes the given intent in place: BACK_TARGET_FINISH is set to true on it before its
        // extras are copied, so the caller's intent keeps the flag afterwards.
        intent.putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), true);
        context.startActivity(createIntent(context, LiveCameraActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(intent));
    }

    public static void startShopCamera(Context context, @NonNull Intent intent) {
        if (!isDeviceSupported()) {
            return;
        }
        // Like the live camera launch, this sets back-target finish on the caller's intent itself.
        intent.putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), true);
        context.startActivity(createIntent(context, ShopCameraActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(intent));
    }

    public static void startSingleTopWebViewerEx(final Context context, String url, String sourceType, String sourceId,
                                                 boolean isHideTopBar, String fromView,
                                                 final Map<String, String> additionalUriParams,
                                                 boolean isFinishBackTarget, long liveShowId,
                                                 PushNotificationData pushData) {
        Log.debug("Intents", "startSingleTopWebViewerExActivity.");

        // additionalUriParams may be null. A non-null map must implement Serializable, or the cast
        // throws ClassCastException. The back-target finish key is resolved from the context's
        // resources.
        Intent intent = createIntent(context, SingleTopWebViewerExActivity.class)
                .putExtra("RedirectUrl", url)
                .putExtra("SourceType", sourceType)
                .putExtra("SourceId", sourceId)
                .putExtra("HideTopBar", isHideTopBar)
                .putExtra("Title", fromView)
                .putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO", (Serializable) additionalUriParams)
                .putExtra(context.getString(R.string.BACK_TARGET_FINISH), isFinishBackTarget)
                .putExtra("LiveId", liveShowId);

        // Push extras are added last and only for push data, through withPushData.
        context.startActivity(withPushData(intent, pushData));
    }

    public static void startWebViewerEx(final Context context, String url, String sourceType, String sourceId,
                                        boolean isHideTopBar, String fromView,
                                        final Map<String, String> additionalUriParams,
                                        boolean isFinishBackTarget, long liveShowId, boolean consultationSecretMode,
                                        PushNotificationData pushData) {
        Log.debug("Intents", "startWebViewerExActivity.");

        // Carries the same keys as the single-top viewer, but targets WebViewerExActivity and adds
        // the consultation secret button flag.
        Intent intent = createIntent(context, WebViewerExActivity.class)
                .putExtra("RedirectUrl", url)
                .putExtra("SourceType", sourceType)
                .putExtra("SourceId", sourceId)
                .putExtra("HideTopBar", isHideTopBar)
                .putExtra("Title", fromView)
                .putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO", (Serializable) additionalUriParams)
                .putExtra(context.getString(R.string.BACK_TARGET_FINISH), isFinishBackTarget)
                .putExtra("LiveId", liveShowId)
                .putExtra("enableConsultationSecretBtn", consultationSecretMode);

        context.startActivity(withPushData(intent, pushData));
    }

    public static void startWebViewerExSimple(final Context context, String url, boolean consultationSecretMode) {
        // Fills the startWebViewerEx keys with fixed defaults: empty source and title, top bar
        // shown, back-target finish on, LiveId 0 and no push data. It also turns pull-to-refresh
        // off.
        context.startActivity(createIntent(context, WebViewerExActivity.class)
                .putExtra("RedirectUrl", url)
                .putExtra("SourceType", "")
                .putExtra("SourceId", "")
                .putExtra("HideTopBar", false)
                .putExtra("Title", "")
                .putExtra(context.getString(R.string.BACK_TARGET_FINISH), true)
                .putExtra("LiveId", 0)
                .putExtra("enableConsultationSecretBtn", consultationSecretMode)
                .putExtra("PULL_TO_REFRESH", false));
    }

    public static void startBeautyTipCategory(Context context) {
        context.startActivity(createIntent(context, BeautyTipCategoryActivity.class));
    }

    public static void startY4BEditFeedback(Context context, NetworkFeedback.FeedbackConfig config) {
        // Built with setClass on the given context. skipPreviewPage is fixed at false.
        context.startActivity(new Intent()
                .setClass(context, Y4BEditFeedbackActivity.class)
                .putExtra("FeedbackConfig", config)
                .putExtra("skipPreviewPage", false)
        );
    }

    public static void startSkinCareDaily(final Context context, Class<?> backTargetClass, boolean isQueryWholeLog, final SkinCareDaily.Score score, final boolean cameraFacingBack, String key, boolean initAcne) {
        Intent callerIntent = new Intent().putExtras(((Activity) context).getIntent());
        // The caller's extras go in first and the explicit keys after, so these keys win over
        // same-named caller extras. The score travels as its ordinal, so score must be non-null
        // and the receiver maps it back by position.
        context.startActivity(
                createIntent(context, SkinCareDailyActivity.class)
                        .putExtras(callerIntent)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra(Globals.getInstance().getString(R.string.BACK_TARGET_CLASS), backTargetClass)
                        .putExtra("QUERY_WHOLE_LOG", isQueryWholeLog)
                        .putExtra("SELECTED_SCORE", score.ordinal())
                        .putExtra("CAMERA_FACING_BACK", cameraFacingBack)
                        .putExtra("BRAND_CENTER_KEY", key)
                        .putExtra("DIARY_INIT_ACNE", initAcne));
    }

    public static boolean hasBackTargetClass(@NonNull Activity activity) {
        if (activity.getIntent() != null) {
            // Returns true only when the extra is a Class object; a missing extra or one of
            // another type gives false.
            Object targetClsObj = activity.getIntent().getSerializableExtra(PfCommons.getAppContext().getResources().getString(R.string.BACK_TARGET_CLASS));
            if (targetClsObj instanceof Class) {
                return true;
            }
        }
        return false;
    }

    public static void startSkinCareDailyFromBackTarget(final Context context, boolean isQueryWholeLog, final SkinCareDaily.Score score, final boolean cameraFacingBack, String key, boolean initAcne) {
        Intent callerIntent = new Intent().putExtras(((Activity) context).getIntent());
        // The back-target class is removed from the copied extras, so the new screen gets none
        // even when the caller had one.
        callerIntent.removeExtra(Globals.getInstance().getString(R.string.BACK_TARGET_CLASS));
        context.startActivity(
                createIntent(context, SkinCareDailyActivity.class)
                        .putExtras(callerIntent)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("QUERY_WHOLE_LOG", isQueryWholeLog)
                        .putExtra("SELECTED_SCORE", score.ordinal())
                        .putExtra("CAMERA_FACING_BACK", cameraFacingBack)
                        .putExtra("BRAND_CENTER_KEY", key)
                        .putExtra("DIARY_INIT_ACNE", initAcne));
    }

    public static boolean hasBackTargetIntent(@NonNull Activity activity) {
        if (activity.getIntent() != null) {
            // Mirrors hasBackTargetClass but expects an Intent under BACK_TARGET_INTENT, the key
            // finishAndStartBackTarget reads.
            Object intentObj = activity.getIntent().getParcelableExtra(PfCommons.getAppContext().getResources().getString(R.string.BACK_TARGET_INTENT));
            if (intentObj instanceof Intent) {
                return true;
            }
        }
        return false;
    }

    public static void startVellezoAIDetect(@NonNull Activity activity, String resultPromotionPageId, String tryOnPromotionPageId, @NonNull Intent intent) {
        Intent vellezoIntent = new Intent(activity, VellezoAIDetectCameraActivity.class);
        // The given intent's extras go in first, and the page ids are written only when non-empty,
        // so empty ids keep any values from that intent.
        vellezoIntent.putExtras(intent);
        putStringIfNotEmpty(vellezoIntent, "resultPromotionPageId", resultPromotionPageId);
        putStringIfNotEmpty(vellezoIntent, "tryOnPromotionPageId", tryOnPromotionPageId);
        activity.startActivity(vellezoIntent);
    }

    public static void startSkinCare(Context context) {
        if (!isDeviceSupported()) {
            return;
        }

        // The context must be an Activity; only its extras are carried over.
        Intent newIntent = new Intent().putExtras(((Activity) context).getIntent());
        context.startActivity(createIntent(context, SkinCareActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(newIntent));
    }

    public static void startSkinCareFromCamera(Context context) {
        if (!isDeviceSupported()) {
            return;
        }

        // The back-target class is set to CameraActivity inside the copied extras, so it always
        // overrides a class the caller had.
        Intent newIntent = new Intent().putExtras(((Activity) context).getIntent())
                .putExtra(ResourceUtils.getString(R.string.BACK_TARGET_CLASS), CameraActivity.class);
        // SKINCAM_BACK_TO_MAKEUPCAM is put before the copied extras are merged, so a same-named
        // caller extra would replace it.
        context.startActivity(createIntent(context, SkinCareActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("SKINCAM_BACK_TO_MAKEUPCAM", true)
                .putExtras(newIntent));
    }

    public static void startIapWebStore(Activity activity, String url) {
        // Same IAP web view intent as startLauncherToStore, without the launcher flag.
        activity.startActivity(createIapWebViewIntentDefault(activity, url));
    }

    public static void startYmkHowTo(Activity activity, long itemId) {
        // Passes the item id together with fixed values for the remaining arguments of
        // Intents.startPostActivity.
        Intents.startPostActivity(activity, itemId, true, 0, "ymk", "howto", "YMKHowTo", null, null, false, true);
    }

    public static void startIapWebView(Activity activity, String url) {
        // Uses is_web_store true, unlike startIapWebStore.
        activity.startActivity(createIapWebViewIntent(activity, url, true));
    }

    public static void startEditViewForResult(Activity activity, String url, int reqCode) {
        // Starts the IAP web view (is_web_store false) for a result; EditViewActivity is not
        // involved.
        activity.startActivityForResult(createIapWebViewIntentDefault(activity, url), reqCode);
    }

    public static Intent createAgingPickerIntent(final Context context, @Nullable final Intent intent, @Nullable final LibraryPickerActivity.State state) {
        // The copy constructor duplicates the given intent, including its action, data, flags and
        // extras, and setClass then replaces its target. A null intent starts empty, and state may
        // be null.
        return (intent == null ? new Intent() : new Intent(intent))
                .setClass(context, AgingPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", state);
    }

    public static Intent createLibraryPickerIntent(final Context context, @Nullable final Intent intent, @Nullable final LibraryPickerActivity.State state) {
        return (intent == null ? new Intent() : new Intent(intent))
                .setClass(context, LibraryPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", state);
    }

    public static Intent createAgingTimeTravelIntent(final Context context, @Nullable final Intent intent
            , final String baseLine
            , final String improve, boolean isFromAgingCam) {
        // The baseline image goes under aging_crop_image and the improved image under
        // aging_crop_skinsmooth_image.
        return (intent == null ? new Intent() : new Intent(intent))
                .setClass(context, AgingTimeTravelActivity.class)
                .putExtra("aging_crop_image", baseLine)
                .putExtra("aging_crop_skinsmooth_image", improve)
                .putExtra("IS_FROM_AGING_CAM", isFromAgingCam);
    }

    public static void startWithVideoConsultation(Activity activity, String baId, String baName, String brandId,
                                                  String baAvatar, String baIsActive, String feePerMin,
                                                  String previousPage, @Nullable Intent intent) {
        // The screen is named by a component with CLEAR_TOP, and each string below is written only
        // when non-empty.
        Intent createIntent = createComponentIntent(VideoConsultationComponents.callFromBcComponent)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        putStringIfNotEmpty(createIntent, "BAId", baId);
        putStringIfNotEmpty(createIntent, "BAName", baName);
        putStringIfNotEmpty(createIntent, "BrandId", brandId);
        putStringIfNotEmpty(createIntent, "BAAvatar", baAvatar);
        putStringIfNotEmpty(createIntent, "BAIsActive", baIsActive);
        putStringIfNotEmpty(createIntent, "FeePerMin", feePerMin);
        putStringIfNotEmpty(createIntent, "PreviousPage", previousPage);
        if (intent != null) {
            // The optional intent is stored under BACK_TARGET_INTENT, where
            // finishAndStartBackTarget and hasBackTargetIntent look for it.
            createIntent.putExtra(PfCommons.getAppContext().getString(R.string.BACK_TARGET_INTENT), intent);
        }

        activity.startActivity(createIntent);
        // overridePendingTransition must come right after startActivity to apply to this launch;
        // the screen fades in with no exit animation.
        activity.overridePendingTransition(R.anim.fade_in_faster, 0);
    }

    public static void startBeautyAdvisor(Activity activity, String baId, String baName, String brandId,
                                          String baAvatar, String baIsActive, String feePerMin,
                                          String previousPage) {
        // Same launch with no back-target intent.
        startWithVideoConsultation(activity, baId, baName, brandId, baAvatar, baIsActive,
                feePerMin, previousPage, null);
    }

    public static void putStringIfNotEmpty(@NonNull Intent intent, @NonNull String key, String value) {
        Preconditions2.checkNotNull(intent);
        Preconditions2.checkNotNull(key);
        // A null or empty value leaves the key absent, or keeps a value already there; "" and null
        // are never written.
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(key, value);
        }
    }

    //============= needKill EditViewActivity  ===================================
    public static void setNeedKillEditView(Intent intent) {
        // The intent must be non-null here, unlike putPostSource, which ignores null.
        intent.putExtra(NEED_KILL_EDIT_VIEW_ACTIVITY, true);
    }

    //============= post source  ===================================
    public static void putPostSource(Intent intent, String postSource) {
        if (intent != null) {
            intent.putExtra(PARAM_POST_SOURCE, postSource);
        }
    }

    public static void clearNeedKillEditView(Intent intent) {
        // Writes false instead of removing the key; needKillEditViewActivity treats a missing key
        // and false the same.
        intent.putExtra(NEED_KILL_EDIT_VIEW_ACTIVITY, false);
    }

    public static void removePostSource(Intent intent) {
        if (intent != null) {
            intent.removeExtra(PARAM_POST_SOURCE);
        }
    }

    public static boolean needKillEditViewActivity(Intent intent) {
        // A missing key reads as false.
        return intent.getBooleanExtra(NEED_KILL_EDIT_VIEW_ACTIVITY, false);
    }

    public static Intent createComponentIntent(ComponentName componentName) {
        // Needs no Context, because the component name already holds both package and class.
        return new Intent()
                .setComponent(componentName);
    }

    public static Intent createExtraDownloadIntent(@NonNull Activity activity, boolean isNewEditFlow) {
        // The new edit flow picks the category screen; otherwise the plain extra-download screen
        // is used.
        Class<?> cls = isNewEditFlow ? ExtraDownloadCategoryActivity.class : ExtraDownloadActivity.class;
        return new Intent(activity, cls);
    }

    public static Intent createIntent(Context context, Class<?> clz) {
        // Only the application context's package goes into the component, so the caller's own
        // Context is not passed to the Intent.
        Context applicationContext = context.getApplicationContext();
        return new Intent(applicationContext, clz);
    }

    public static Intent createIapWebViewIntent(Activity activity, String url, boolean isWebStore) {
        // HideTopBar is always true; only is_web_store and the url vary.
        return new Intent()
                .setClass(activity, IAPWebViewActivity.class)
                .putExtra("is_web_store", isWebStore)
                .putExtra("RedirectUrl", url)
                .putExtra("HideTopBar", true);
    }

    public static Intent createEditViewIntent(Context context) {
        return ActivityLauncher.createIntent(context, EditViewActivity.class);
    }

    /**
     * Finishes the running {@link EditViewActivity}, if any, and returns an intent that opens it for the given image.
     */
    public static Intent createEditViewIntentWithImage(Context context, @NonNull String imageUrl) {
        EditViewActivity editViewActivity = Globals.getInstance().getEditViewActivity();
        if (editViewActivity != null) {
            editViewActivity.finish();
        }
        Intent intent = createIntent(context, EditViewActivity.class);
        intent.putExtra("imageURL", imageUrl);
        // The running edit screen is finished before this intent is built, and BACK_TARGET_FINISH
        // is set to true.
        intent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);
        return intent;
    }

    public static Intent createIapWebViewIntentDefault(Activity activity, String url) {
        return createIapWebViewIntent(activity, url, false);
    }

    public static Intent createEditOrExtraIntent(@NonNull Activity activity, String url, boolean isNewEditFlow) {
        // When isYmkPlatform returns true, the IAP web view is used, with source and event extras
        // copied from the current activity's intent. Otherwise the extra-download screen opens
        // without them.
        if (PackageUtils.isYmkPlatform()) {
            Intent ymkIntentForIapStore = createIapWebViewIntentDefault(activity, url);
            ActivityLauncher.copySourceExtras(activity.getIntent(), ymkIntentForIapStore);
            ActivityLauncher.copyEventExtras(activity.getIntent(), ymkIntentForIapStore);
            return ymkIntentForIapStore;
        }
        return createExtraDownloadIntent(activity, isNewEditFlow);
    }

    public static void setTimeMachinePosting(final Intent intent) {
        final String PARAM_POST_TIME_MACHINE = "timemachine_posting";
        // Goes through putPostSource, so a null intent is ignored.
        putPostSource(intent, PARAM_POST_TIME_MACHINE);
    }

    public static void setAnimationPosting(final Intent intent) {
        final String K_POST_ANIMATION = "animation_posting";
        // Another post-source value; removePostSource clears either one.
        putPostSource(intent, K_POST_ANIMATION);
    }

    //=================== Source Extras  ===================================
    private static final String INTENT_EXTRA_KEY_SOURCE = "Source";

    /**
     * setSourceExtras writes this class's name under this key.
     */
    private static final String INTENT_EXTRA_KEY_SOURCE_CLASS_NAME = "SourceClassName";

    /**
     * Same string as the literal SourceType key used by the web viewer launches, so both write one
     * extra.
     */
    private static final String INTENT_EXTRA_KEY_SOURCE_TYPE = "SourceType";

    /**
     * The source detail is stored under SourceId, matching the uri parameter name read in
     * putSourceExtrasFromUri.
     */
    private static final String INTENT_EXTRA_KEY_SOURCE_DETAIL = "SourceId";

    /**
     * The event detail is stored under EventId, matching the uri parameter name.
     */
    private static final String INTENT_EXTRA_KEY_EVENT_DETAIL = "EventId";

    private static final String INTENT_EXTRA_KEY_EVENT_TYPE = "EventType";

    /**
     * Public so that receivers can read the post source with the same key.
     */
    public final static String PARAM_POST_SOURCE = "PostSource";

    /**
     * Read and written only through setNeedKillEditView, clearNeedKillEditView and
     * needKillEditViewActivity.
     */
    private final static String NEED_KILL_EDIT_VIEW_ACTIVITY = "NEED_KILL_EDIT_VIEW_ACTIVITY";

}
