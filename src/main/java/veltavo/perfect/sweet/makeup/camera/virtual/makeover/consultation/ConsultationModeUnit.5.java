package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import analytics2.FacialSessionEndEvent;
import analytics2.FacialSessionStartEvent;
import analytics2.SessionEndEvent;
import analytics2.SessionStartEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PromotionWebViewerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ShadeFinderUtils;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.collect.ImmutableList;
import com.pf.common.android.PackageUtils;
import com.pf.common.gson.Gsonlizable;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import location.LocationCallback;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import javax.annotation.Nonnull;
import org.json.JSONObject;
import region.RegionManager;
import app.response.ProductResponse;
import rx.SingleObservers;
import app.util.CollectionUtils;
import utils.IdleMonitor;
import app.content.ToastUtils;

/**
 * Core holder for consultation/brand-wall launch state, settings and analytics.
 */
public class ConsultationModeUnit {
    public static volatile int launchState = 1;
    public static boolean enabled = true;

    @GuardedBy("getLock()")
    public static final Map<Long, LocationCallback> pendingCallbacks = Collections.synchronizedMap(new HashMap<Long, LocationCallback>());
    @Nullable
    public static LocationCallback pendingRequest;
    public static boolean locationEnabled;
    public static boolean consultationReady;
    public static Location lastLocation;

    public static class RegionChangeListener implements RegionManager.RegionListener {
        @Override
        public void onChanged(String key, String listenerId) {
            // Consultation mode is recomputed on every region change and is off whenever the
            // current store is China. A failed lookup leaves the previous value unchanged.
            setEnabled(!StoreProvider.CURRENT.isChina());
        }

        @Override
        public void onFailed(String key, String listenerId) {
        }

    }

    public static final class TimeTracker {
        public static void start() {
            // A start time of zero means no session is open, so repeated calls log a single start
            // until stop() runs.
            if (SessionStartEvent.getStartTimeMillis() == 0) {
                SessionStartEvent.setStartTimeMillis(System.currentTimeMillis());
                SessionStartEvent.setStartTimeNanos(System.nanoTime());
                new SessionStartEvent().logSync();
            }
        }

        public static void stop() {
            // The end event is logged while the start time is still set. Clearing it afterwards
            // lets the next start() open a new session.
            if (SessionStartEvent.getStartTimeMillis() > 0) {
                new SessionEndEvent().logSync();
                SessionStartEvent.setStartTimeMillis(0);
                SessionStartEvent.setStartTimeNanos(0);
            }
        }
    }

    public abstract static class IdleHelper {
        public final int delaySeconds;
        public boolean active;

        public abstract String getTag();

        public abstract Runnable createRunnable();

        public IdleHelper(int delaySeconds) {
            this.delaySeconds = delaySeconds;
        }

        /**
         * Restarting first cancels any pending timeout, so the deadline moves out by delaySeconds
         * instead of a second timeout being queued. For example, 30 seconds posts with a 30000 ms
         * delay. stop() can only cancel the post if createRunnable() returns the same instance
         * each time, which is why subclasses hand back a final field.
         */
        public final void start() {
            ToastUtils.createBuilder().debug().shortDuration().text(getTag()).show();
            stop();
            active = true;
            Globals.postDelayed(createRunnable(), TimeUnit.SECONDS.toMillis(delaySeconds));
        }

        public final void stop() {
            Globals.removeCallbacks(createRunnable());
            active = false;
        }

        // True when a delay is set and the timer is not running yet.
        public final boolean isActive() {
            return delaySeconds != 0 && !active;
        }
    }

    public static class NoFaceIdleHelper extends IdleHelper {
        public final Runnable runnable = this::onIdleTimeout;

        private void onIdleTimeout() {
            TimeTracker.stop();
            active = false;
        }

        @Override
        public String getTag() {
            return "NoFaceIdleHelper.start()";
        }

        @Override
        public Runnable createRunnable() {
            return runnable;
        }

        public NoFaceIdleHelper() {
            // The tolerance time is read once, when the singleton is first created. Later brand
            // changes do not alter the delay of this instance.
            super(getCurrentBrandSetting().getToleranceTime());
        }

        /**
         * The holder class is initialized on first access, so the helper is not built until
         * getInstance() is first called.
         */
        public static final class Holder {
            public static final NoFaceIdleHelper INSTANCE = new NoFaceIdleHelper();

            public static NoFaceIdleHelper getInstance() {
                return Holder.INSTANCE;
            }
        }

        public static NoFaceIdleHelper getInstance() {
            return NoFaceIdleHelper.Holder.getInstance();
        }
    }

    public static class FaceMeNoFaceIdleHelper extends IdleHelper {
        public final Runnable callback = this::resetBrandCache;

        private void resetBrandCache() {
            // Only a started facial session is ended. The helper is marked inactive either way.
            if (!TextUtils.isEmpty(FacialSessionStartEvent.getSessionId())) {
                new FacialSessionEndEvent().logSync();
                synchronized (getLock()) {
                    getPendingFutures().clear();
                }
            }
            active = false;
        }

        @Override
        public String getTag() {
            return "FaceMeNoFaceIdleHelper.start()";
        }

        @Override
        public Runnable createRunnable() {
            return callback;
        }

        public FaceMeNoFaceIdleHelper() {
            super(getCurrentBrandSetting().getToleranceTime());
        }

        public static FaceMeNoFaceIdleHelper getInstance() {
            return ConsultationModeUnit.FaceMeNoFaceIdleHelper.SingletonHolder.getInstance();
        }

        public static final class SingletonHolder {
            public static final FaceMeNoFaceIdleHelper INSTANCE = new FaceMeNoFaceIdleHelper();

            public static FaceMeNoFaceIdleHelper getInstance() {
                return ConsultationModeUnit.FaceMeNoFaceIdleHelper.SingletonHolder.INSTANCE;
            }
        }
    }

    public static class FaceMeSwitchingPageNoFaceIdleHelper extends IdleHelper {
        public final Runnable callback = this::resetBrandCache;

        private void resetBrandCache() {
            if (!TextUtils.isEmpty(FacialSessionStartEvent.getSessionId())) {
                new FacialSessionEndEvent().logSync();
                synchronized (getLock()) {
                    getPendingFutures().clear();
                }
            }
            active = false;
        }

        @Override
        public String getTag() {
            return "FaceMeSwitchingPageNoFaceIdleHelper.start()";
        }

        @Override
        public Runnable createRunnable() {
            return callback;
        }

        public FaceMeSwitchingPageNoFaceIdleHelper() {
            // Unlike the other helpers, this delay comes from the brand's idle seconds rather than
            // its tolerance time.
            super(BrandSetting.getIdleSeconds(getCurrentBrandSetting()));
        }

        public static FaceMeSwitchingPageNoFaceIdleHelper getInstance() {
            return ConsultationModeUnit.FaceMeSwitchingPageNoFaceIdleHelper.SingletonHolder.getInstance();
        }

        public static final class SingletonHolder {
            public static final FaceMeSwitchingPageNoFaceIdleHelper INSTANCE = new FaceMeSwitchingPageNoFaceIdleHelper();

            public static FaceMeSwitchingPageNoFaceIdleHelper getInstance() {
                return ConsultationModeUnit.FaceMeSwitchingPageNoFaceIdleHelper.SingletonHolder.INSTANCE;
            }
        }
    }

    public static CameraMode cameraMode = CameraMode.DEFAULT;

    public static final class CollageItem {

        /**
         * optString yields "" for absent keys, so these fields are never null.
         */
        public CollageItem(JSONObject json) {
            guid = json.optString("guid");
            itemType = json.optString("itemType");
        }

        public final String guid;
        public final String itemType;

        public static String getGuid(CollageItem collageItem) {
            return collageItem.guid;
        }

        public static boolean isCollage(CollageItem it) {
            return it.isCollage();
        }

        /**
         * The match is exact and case sensitive.
         */
        public final boolean isCollage() {
            return TextUtils.equals("Collages", itemType);
        }
    }

    public static final class GuidHolder {

        public GuidHolder(JSONObject json) {
            guid = json.optString("guid");
        }

        public String getGuid() {
            return guid;
        }

        public final String guid;
    }

    @Gsonlizable
    public static final class ComponentGroup {
        private final String type;
        private final List<String> guidList;

        /**
         * Gson fills the fields from JSON. This constructor only supplies the values kept when a
         * key is absent.
         */
        public ComponentGroup() {
            type = "";
            guidList = Collections.emptyList();
        }

        /**
         * Callers get a read-only view and cannot change the group.
         */
        public List<String> getGuidList() {
            return Collections.unmodifiableList(guidList);
        }

        public String getType() {
            return type;
        }
    }

    @Gsonlizable
    public static final class ExtraInfo {
        private final Map<String, Object> shadeFinderMapping;

        private ExtraInfo() {
            shadeFinderMapping = Collections.emptyMap();
        }
    }

    public static class LookButtonInfo {
        public final String guid;
        public final String lookButtonType;
        public final String lookButtonLink;

        public LookButtonInfo(JSONObject json) {
            guid = json.optString("guid");
            lookButtonType = json.optString("lookButtonType");
            lookButtonLink = json.optString("lookButtonLink");
            promotionButtonThumbnail = json.optString("promotionButtonThumbnail");
            promotionButtonLink=json.optString("promotionButtonLink");
        }

        public String getGuid() {
            return guid;
        }

        public String getLookButtonLink() {
            return lookButtonLink;
        }

        public String getLookButtonType() {
            return lookButtonType;
        }

        public String getPromotionButtonThumbnail() {
            return promotionButtonThumbnail;
        }

        public String getPromotionButtonLink() {
            return promotionButtonLink;
        }

        public final String promotionButtonThumbnail;

        public final String promotionButtonLink;

    }

    public static class BrandIdleCallback implements IdleMonitor.IdleCallback {
        public static final Pattern MAKEUP_CAM_PATTERN = Pattern.compile("^ymk://action_makeupcam(?:(/\\??))?$");
        public final BrandSetting brandSetting;

        public BrandIdleCallback(BrandSetting brandSetting) {
            this.brandSetting = brandSetting;
        }

        /**
         * Runs when the monitored activity has gone idle and sends the user to the brand's idle
         * return link, unless the activity already shows it. The foreground flag is cleared before
         * navigating. It is restored, together with a fresh user interaction, when the target
         * cannot be opened from here.
         */
        @Override
        public void onIdle(Activity activity) {
            if (!canRedirect(activity)) {
                return;
            }
            IdleMonitor.setForeground(activity, false);
            String link = BrandSetting.getIdleReturnLink(brandSetting);
            String target = link;
            // Inside the camera, the try-looks link is turned into the camera's look page.
            // Everywhere else the link is used as given.
            if (link.contains("ymk://action_trymakeupcamlooks") && (activity instanceof CameraActivity)) {
                target = "ymk://action_makeupcam/look";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, ActionUrlHelper.resolve(Uri.parse(target)));
            if (target.contains("ymk://launcher")) {
                intent.putExtra("TabPage", MainActivity.TabPage.ADD);
            }
            if (target.contains("ymk://action_trymakeupcamlooks") || target.contains("ymk://action_makeupcam/look")) {
                stopFaceIdleTracking();
            }

            // CameraActivity is finished when switching between the makeup camera and the hair camera.
            boolean shouldFinishCameraActivity = false;
            if (activity instanceof CameraActivity) {
                shouldFinishCameraActivity = MAKEUP_CAM_PATTERN.matcher(link).matches()
                        && CameraCtrl.isHairCamera(activity.getIntent());
                if (link.contains("ymk://action/haircam") && !CameraCtrl.isHairCamera(activity.getIntent())) {
                    shouldFinishCameraActivity = true;
                }
            }

            // Only a promotion viewer in promotion mode refuses a launcher target. It closes its
            // web view and keeps running with the idle timer restarted.
            if (!canOpenTarget(activity, target)) {
                closePromotionViewer(activity);
                IdleMonitor.setForeground(activity, true);
                IdleMonitor.onUserInteraction(activity);
                return;
            }

            if (activity instanceof EditViewActivity) {
                if (PackageUtils.isYmk4bPlatform()) {
                    DownloadUseUtils.setUsingDownload(false);
                }
                stopTrackingForPhotoMakeup();
            }
            // Any open facial session is ended and its pending futures dropped before leaving,
            // under the same lock the idle helpers use for that list.
            if (!TextUtils.isEmpty(FacialSessionStartEvent.getSessionId())) {
                new FacialSessionEndEvent().logSync();
                synchronized (ConsultationModeUnit.getLock()) {
                    ConsultationModeUnit.getPendingFutures().clear();
                }
            }

            clearCachedViews();

            // The target starts as the root of a new task, and the existing back stack is cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if (isShadeFinderMode()) {
                ShadeFinderUtils.clearShadeCache();
            }
            activity.startActivity(intent);
            // Only done when switching between the makeup and hair camera, decided from the
            // original link rather than the rewritten target.
            if (shouldFinishCameraActivity) {
                activity.finish();
            }
        }

        public static void clearCachedViews() {
            ViewEngine.getInstance().removeCache(-10L);
            ViewEngine.getInstance().removeCache(-11L);
        }

        public static void closePromotionViewer(Activity activity) {
            if (activity instanceof PromotionWebViewerActivity) {
                ((PromotionWebViewerActivity) activity).closeWebView();
            }
        }

        // Skips the redirect when the activity already shows the target.
        public final boolean canRedirect(Activity activity) {
            String target = BrandSetting.getIdleReturnLink(brandSetting);
            if (target.contains("ymk://launcher")) {
                return !(activity instanceof LauncherActivity) || !((LauncherActivity) activity).isLauncherFragmentShown();
            } else if (target.contains("ymk://action_makeupcam/look") || target.contains("ymk://action_trymakeupcamlooks")) {
                return !(activity instanceof CameraActivity) || !((CameraActivity) activity).isLooksCategory();
            } else if (MAKEUP_CAM_PATTERN.matcher(target).matches()) {
                // For the bare makeup-camera link, a camera activity is redirected only when it is
                // the hair camera, since the makeup camera already shows the target.
                if (activity instanceof CameraActivity) {
                    Intent intent = activity.getIntent();
                    return CameraCtrl.isHairCamera(intent);
                }
            } else if (target.contains("ymk://action/haircam")) {
                // For the hair-camera link the rule is reversed: only the makeup camera is
                // redirected.
                if (activity instanceof CameraActivity) {
                    Intent intent = activity.getIntent();
                    return !CameraCtrl.isHairCamera(intent);
                }
            }
            // Links with no rule above, and activities that are not the matching screen, are
            // always redirected.
            return true;
        }

        /**
         * Returns false only when all three hold: the activity is a promotion viewer, the brand is
         * in promotion mode and the target is the launcher.
         */
        public static boolean canOpenTarget(Activity activity, String targetUrl) {
            return !(activity instanceof PromotionWebViewerActivity) || !getCurrentBrandSetting().isPromotionMode()
                    || !targetUrl.contains("ymk://launcher");
        }
    }

    public static class AiRecommendHelper {
        public static final List<BeautyMode> supportedModes = ImmutableList.of(BeautyMode.EYE_SHADOW, BeautyMode.LIP_STICK, BeautyMode.BLUSH);
        public static final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().b();
        public static AiSetting defaultSetting = AiSetting.EMPTY;

        public static void trackSelectedModes(final LiveSettings liveSettings) {
            for (final BeautyMode mode : ApplyEffectCtrl.modes) {
                if (liveSettings.isModeActive(mode)) {
                    // Each active mode gets its own tryout event, built and logged through the
                    // analytics scheduler. The result is discarded.
                    io.reactivex.Single.fromCallable(() -> buildTryoutEvent(mode)).e0(CLFlurryAgentHelper.scheduler).b(SingleObservers.empty());
                }
            }
        }

        public static YMKTryoutEvent buildTryoutEvent(BeautyMode beautyMode) throws Exception {
            YMKFeatures.EventFeature eventFeature = beautyMode.getEventFeature();
            YMKTryoutEvent event = new YMKTryoutEvent(eventFeature, YMKTryoutEvent.Page.LIVE_CAM);
            MakeupLookSettings.BaseSetting dataSource = ConsultationModeUnit.getDataSourceFor(beautyMode);
            // Without a data source for the mode, the event is logged without item details.
            if (dataSource != null) {
                YMKApplyBaseEvent.applySingleItem(eventFeature, dataSource, event);
            }
            YMKTryoutEvent.setUserSelection(false, false);
            event.submit().logSync();
            return event;
        }

        @NonNull
        public static AiSetting getDefaultSetting() {
            return defaultSetting;
        }

        /**
         * Falls back to the empty setting when null is passed.
         */
        public static void setDefaultSetting(AiSetting defaultSetting) {
            if (defaultSetting == null) {
                AiRecommendHelper.defaultSetting = AiSetting.EMPTY;
            } else {
                AiRecommendHelper.defaultSetting = defaultSetting;
            }
        }

        public static void resetDefaultSetting() {
            AiRecommendHelper.defaultSetting = AiSetting.EMPTY;
        }

        /**
         * A null or empty payload returns before anything is stored, leaving the saved products
         * and all white-lists as they were. Otherwise the raw string is saved first, then parsed.
         */
        public static void applyRecommendData(String recommendData) {
            if (TextUtils.isEmpty(recommendData)) {
                return;
            }
            QuickLaunchPreferenceHelper.ConsultationPrefs.setAiRecommendProducts(recommendData);
            RecommendData recommend = parseRecommendData(recommendData);
            BrandSetting brandSetting = getCurrentBrandSetting();
            // The default AI setting is only replaced for brands with AI recommendation on. The
            // white-lists below are rebuilt either way.
            if (BrandSetting.isAiRecommendSet(brandSetting)) {
                setDefaultSetting(new AiSetting(RecommendData.getProducts(recommend), RecommendData.getMisc(recommend), RecommendData.getPhotoUrl(recommend)));
            }

            // Save all sku guids and sku item guids to the white-lists.
            List<ProductResponse.Product2> products = RecommendData.getProducts(recommend);
            // The three white-lists are replaced, not merged, so entries from an earlier payload
            // are gone after this point.
            SkuUnit2.clearWhiteList();
            SkuUnit2.clearPaletteWhiteList();
            SkuUnit2.clearPatternWhiteList();
            for (ProductResponse.Product2 product : products) {
                String skuGuid = product.getSkuGuidValue();
                String skuItemGuid = product.getSkuItemGuidValue();
                String skuTypeXmlName = product.getSkuTypeXmlNameValue();
                if (!TextUtils.isEmpty(skuGuid)) {
                    if (!SkuUnit2.isInWhiteList(skuGuid)) {
                        SkuUnit2.addSkuIdToWhiteList(skuGuid);
                    }
                }
                // An item guid is recorded even when the product's sku guid is empty. It needs
                // only its sku type name.
                if ((!TextUtils.isEmpty(skuTypeXmlName)) && (!TextUtils.isEmpty(skuItemGuid))) {
                    addSkuItemGuid(skuTypeXmlName, skuItemGuid);
                }
            }
        }
        /**
         * Pattern modes go to the pattern white-list and every other mode to the palette
         * white-list. A guid already present is not added again.
         */
        public static void addSkuItemGuid(@NonNull String skuTypeXmlName, @Nonnull String skuItemGuid) {
            BeautyMode beautyMode = SkuTemplateUtils.toBeautyMode(skuTypeXmlName);
            if (SkuTemplateUtils.isPatternMode(beautyMode)) {
                if (SkuUnit2.isInPatternWhiteList(skuItemGuid)) {
                    return;
                }
                SkuUnit2.addSkuItemGuidToPatternWhiteList(skuItemGuid);
            } else {
                if (SkuUnit2.isInPaletteWhiteList(skuItemGuid)) {
                    return;
                }
                SkuUnit2.addSkuItemGuidToPaletteWhiteList(skuItemGuid);
            }
        }


        public static RecommendData getRecommendData(String json) {
            return parseRecommendData(json);
        }

        /**
         * Ready only when a brand id is stored and the saved product payload is non-empty.
         */
        public static boolean isRecommendReady() {
            return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !TextUtils.isEmpty(QuickLaunchPreferenceHelper.ConsultationPrefs.getAiRecommendProducts());
        }

        public static class AiSetting {
            public static final AiSetting EMPTY = new AiSetting(Collections.emptyList(), new ProductResponse.MiscInfo(), "");


            /**
             * Null or empty inputs become empty values, so the getters never return null.
             */
            public AiSetting(List<ProductResponse.Product2> products, ProductResponse.MiscInfo misc, String photoUrl) {
                this.products = CollectionUtils.isEmpty(products) ? Collections.emptyList() : products;
                this.misc = misc == null ? new ProductResponse.MiscInfo() : misc;
                this.photoUrl = photoUrl == null ? "" : photoUrl;
            }

            public final List<ProductResponse.Product2> products;

            public final List<String> selectedSkuGuids = new ArrayList<>();
            public final ProductResponse.MiscInfo misc;

            public @NonNull ProductResponse.MiscInfo getMisc() {
                return misc;
            }

            public final String photoUrl;
            /**
             * Builds a copy of the products in which each color guid appears at most once per
             * beauty mode, kept by the first product that lists it. For example, two lipsticks
             * with colors [A, B] and [B, C] come out as [A, B] and [C], and a third lipstick
             * listing only [A] is dropped. Products that are null or lack colors or a sku type
             * name are skipped, and input order is kept.
             */
            public @NonNull List<ProductResponse.Product2> buildFilteredProducts() {
                if (CollectionUtils.isEmpty(products)) {
                    return Collections.emptyList();
                }
                List<ProductResponse.Product2> filteredProducts = new ArrayList<>();
                Map<BeautyMode, List<String>> modeGuidMap = new EnumMap<>(BeautyMode.class);
                for (ProductResponse.Product2 product : products) {
                    if (product == null || CollectionUtils.isEmpty(product.getHexColorList()) || TextUtils.isEmpty(product.getSkuTypeXmlNameValue())) {
                        continue;
                    }
                    BeautyMode mode = SkuTemplateUtils.toBeautyMode(product.getSkuTypeXmlNameValue());
                    // Guids already taken by earlier products of the same beauty mode are skipped.
                    List<String> guidList = modeGuidMap.get(mode);
                    if (guidList == null) {
                        guidList = new ArrayList<>();
                    }
                    List<String> filteredGuids = new ArrayList<>();
                    // A guid repeated inside one product is also kept only once.
                    for (String guid : product.getHexColorList()) {
                        if (!guidList.contains(guid)) {
                            guidList.add(guid);
                            filteredGuids.add(guid);
                        }
                    }
                    // A product left with no new colors is omitted rather than emitted with an
                    // empty color list.
                    if (!filteredGuids.isEmpty()) {
                        modeGuidMap.put(mode, guidList);
                        filteredProducts.add(new ProductResponse.Product2(
                                product.getSkuType(),
                                product.getSkuTypeXmlNameValue(),
                                product.getProductIconUrl(),
                                product.getBrandName(),
                                product.getProductName(),
                                product.getShadeLabel(),
                                product.getShopUrl(),
                                product.getSkuGuidValue(),
                                product.getSkuItemGuidValue(),
                                product.getSkuTypeCountlyName(),
                                filteredGuids,
                                product.getCropRule()
                        ));
                    }
                }
                return filteredProducts;
            }

            /**
             * Returns the live list, so additions made by callers stay in this setting.
             */
            public @NonNull List<String> getSelectedSkuGuids() {
                return selectedSkuGuids;
            }

            public @NonNull String getPhotoUrl() {
                return photoUrl;
            }
        }

        @Gsonlizable
        public static class RecommendData {
            private final List<ProductResponse.Product2> products;
            private final ProductResponse.MiscInfo misc;
            private final String photoURL;

            private RecommendData() {
                products = Collections.emptyList();
                misc = new ProductResponse.MiscInfo();
                photoURL = "";
            }

            public static List<ProductResponse.Product2> getProducts(RecommendData obj) {
                return obj.products;
            }

            public static ProductResponse.MiscInfo getMisc(RecommendData obj) {
                return obj.misc;
            }

            public static String getPhotoUrl(RecommendData obj) {
                return obj.photoURL;
            }
        }

        /**
         * The xml names are not unique: EYE_LASH and MASCARA share "eye_lash", and EYE_BROW and
         * EYE_BROW_3D share "eye_brow". Only the display name tells them apart.
         */
        public enum SkuTypeName {
            BLUSH("blush", "Blush"),
            EARRINGS("earrings", "Earrings"),
            EYE_BROW("eye_brow", "Eyebrows"),
            EYE_CONTACT("eye_contact", "Eye Color"),
            EYE_LASH("eye_lash", "Eyelashes"),
            EYE_LINE("eye_line", "Eye Liner"),
            EYE_SHADOW("eye_shadow", "Eye Shadow"),
            EYE_WEAR("eye_wear", "Eyewear"),
            FACE_CONTOUR("face_contour_pattern", "Face Contour"),
            HAIR_BAND("hair_band", "Headband"),
            HAIR_DYE("hair_dye", "Hair Color"),
            LIPSTICK("lipstick", "Lip Color"),
            MASCARA("eye_lash", "Mascara"),
            NECKLACE("necklace", "Necklace"),
            SKIN_TONER("skin_toner", "Foundation"),
            WIG("wig", "Hair Style"),
            EYE_LID("eye_lid", "EyeLid"),
            FACE_ART("face_art", "FaceArt"),
            MUSTACHE("mustache", "Mustache"),
            EYE_BROW_3D("eye_brow", "Eyebrows 3D");
            private final String skuTypeXMLName;
            private final String skuType;

            /**
             * Compares against the display name ignoring case, so "lip color" matches LIPSTICK.
             */
            public boolean matchesSkuType(String skuTypeName) {
                return skuType.equalsIgnoreCase(skuTypeName);
            }

            public static String getSkuTypeXmlName(SkuTypeName skuTypeName) {
                return skuTypeName.skuTypeXMLName;
            }

            SkuTypeName(String skuTypeXMLName, String skuType) {
                this.skuTypeXMLName = skuTypeXMLName;
                this.skuType = skuType;
            }
        }
    }

    public static class BrandSetting {
        public static final Map<String, LiveCategoryCtrl.LiveCategory> CATEGORY_MAP;
        public static final Map<String, ShareActionProvider.ShareActionType> SHARE_TYPE_MAP;
        public static final Map<String, LiveCategoryCtrl.LiveCategory> CATEGORY_KEY_MAP;
        public static final BrandSetting DEFAULT;
        public static final PanelSetting DEFAULT_PANEL_SETTING;
        public static final List<LiveCategoryCtrl.LiveCategory> DEFAULT_CATEGORIES;
        public boolean faceMeEnabled;
        public boolean shadeFinderEnabled;
        public boolean aiRecommendEnabled;
        public int brandId;
        public int toleranceTime;
        public int idleSeconds;
        public int countdownSeconds;
        public boolean showTopBar;
        public boolean showBottomBar;
        public int lookCount;
        public boolean autoCapture;
        public boolean showShare;
        public boolean showSave;
        public boolean showCompare;
        public String brandName;
        public boolean showLookButtons;
        public String orientation = "Portrait";
        public Rect cropRect = new Rect();
        public String returnLink = "";
        public String skincareLink = "";
        public boolean showCategories = true;
        public int rotation = 0;
        public int offsetX = -1000;
        public int offsetY = -1000;
        public String logoUrl = "";
        public String backgroundUrl = "";
        public String watermarkUrl = "";
        public List<String> categoryNames = Collections.emptyList();
        public List<CollageItem> collageItems = Collections.emptyList();
        public List<GuidHolder> lookItems = Collections.emptyList();
        public ButtonSetting buttonSetting = new ButtonSetting();
        public int intensity = 70;
        /**
         * Unlike the lists defaulting to Collections.emptyList(), shareTypes and lookButtons start
         * as mutable lists.
         */
        public List<String> shareTypes = new ArrayList<>();
        public List<String> lookGuids = Collections.emptyList();
        public BrandWallStyle brandWallStyle = BrandWallStyle.TWO_ROWS_THREE_COLUMN;
        public String brandWallTitle = "";
        public List<String> brandWallGuids = Collections.emptyList();
        public ExtraInfo extraInfo = new ExtraInfo();
        public PanelSetting panelSetting = BrandSetting.DEFAULT_PANEL_SETTING;
        public String faceMeLink = "";
        public List<LookButtonInfo> lookButtons = new ArrayList<>();
    }
}
