package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import app.beauty.settings.BeautyEffectBuilder;
import app.download.cache.KeyedDownloadTask;
import app.ids.YmkDatabase;
import app.response.ProductResponse;
import app.response.UrlResponse;
import skudata.SkuDao;
import app.threading.ThreadChecks;
import tracking.IdleTracker;
import app.util.CollectionUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraEyeShadowPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper.ConsultationPrefs;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pf.common.android.PackageUtils;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import callback.LocationCallback;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;
import makeup.pattern.PatternLookup;
import org.json.JSONObject;

public class ConsultationModeUnit {

    @NonNull
    public static Rect previewRect = new Rect();

    public static volatile int migration = 1;

    public static boolean consultationReady;

    public static Location location;

    public static boolean locationEnabled = false;

    public static boolean enabled = true;
    public static JSONObject brandSettingJson = null;

    @Nullable
    public static LocationCallback currentCallback;

    public static final Object lock = new Object();

    /**
     * The wrapper makes each single call atomic. Check-then-act sequences over the map still need
     * to hold lock.
     */
    @GuardedBy("lock")
    public static final Map<Long, LocationCallback> pendingCallbacks = Collections.synchronizedMap(new HashMap<>());

    public static boolean isConsultEnabled() {
        // Both a saved brand id and the enabled switch are required; setEnabled(false) turns
        // consultation off even with a brand saved.
        return ConsultationPrefs.hasBrandId() && enabled;
    }

    @Nullable
    public static JSONObject getConfigJson() {
        return brandSettingJson;
    }

    /**
     * Returns the value it was given, so the call can be used inline as a condition.
     */
    public static boolean setActive(boolean active) {
        locationEnabled = active;
        return active;
    }

    public static boolean isActive() {
        return locationEnabled;
    }

    public static boolean hasBrandChanged() {
        return BrandSetting.getDefaultShadeFinder() != getCurrentBrandSetting().getShadeFinder();
    }

    public static boolean isDefaultSetting(final BrandSetting setting) {
        // Compares by identity, so only the default instance itself counts, not an equal copy.
        return setting == BrandSetting.getDefaultBrand();
    }

    public static class AiRecommendHelper {
        @Gsonlizable
        public static class RecommendData {
            private final List<ProductResponse.Product2> products;
            private final ProductResponse.MiscInfo misc;
            private final String photoURL;

            /**
             * Gson builds instances through this constructor, so fields missing from the JSON keep
             * these empty defaults. An explicit JSON null still overrides them.
             */
            private RecommendData() {
                this.products = Collections.emptyList();
                this.misc = new ProductResponse.MiscInfo();
                this.photoURL = "";
            }

            public static List<ProductResponse.Product2> getProducts(RecommendData data) {
                return data.products;
            }

            public static ProductResponse.MiscInfo getMisc(RecommendData data) {
                return data.misc;
            }

            public static String getPhotoUrl(RecommendData data) {
                return data.photoURL;
            }
        }

        /**
         * Keys are SKU type XML names. Eyelash and mascara are left out because their category
         * depends on which SKUs exist, as worked out in resolveCategory.
         */
        public static final Map<String, LiveCategoryCtrl.LiveCategory> categoryBySku = ImmutableMap.<String, LiveCategoryCtrl.LiveCategory>builder()
                .put(SkuTypeName.getXmlName(SkuTypeName.EYE_SHADOW), LiveCategoryCtrl.LiveCategory.EYE_SHADOW)
                .put(SkuTypeName.getXmlName(SkuTypeName.EYE_LINE), LiveCategoryCtrl.LiveCategory.EYE_LINER)
                .put(SkuTypeName.getXmlName(SkuTypeName.LIPSTICK), LiveCategoryCtrl.LiveCategory.LIP_COLOR)
                .put(SkuTypeName.getXmlName(SkuTypeName.BLUSH), LiveCategoryCtrl.LiveCategory.BLUSH)
                .put(SkuTypeName.getXmlName(SkuTypeName.EYE_CONTACT), LiveCategoryCtrl.LiveCategory.EYE_CONTACT)
                .put(SkuTypeName.getXmlName(SkuTypeName.SKIN_TONER), LiveCategoryCtrl.LiveCategory.FOUNDATION)
                .put(SkuTypeName.getXmlName(SkuTypeName.EYE_BROW), LiveCategoryCtrl.LiveCategory.EYE_BROW)
                .build();

        public static final Gson gson = new GsonBuilder().create();
        public static RecommendSource defaultSetting = RecommendSource.DEFAULT;

        /**
         * Runs off the main thread, because the subscription is moved to the io scheduler. When no
         * recommendation is saved, it completes at once and the live settings are left untouched.
         */
        public static Completable loadRecommendations(final LiveSettings liveSettings) {
            final String recommendData = ConsultationPrefs.getAiRecommendProducts();
            if (TextUtils.isEmpty(recommendData)) {
                return Completable.complete();
            }

            return Completable.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    final List<ProductResponse.Product2> products = RecommendData.getProducts(AiRecommendHelper.getRecommendData(recommendData));
                    final Collection<String> skuTypeXmlNameValues = new ArrayList<>();
                    for (final ProductResponse.Product2 product : products) {
                        product.getSkuGuidValue();
                        final String skuItemGuid = product.getSkuItemGuidValue();
                        final String skuTypeXmlName = product.getSkuTypeXmlNameValue();
                        // Only the first usable product of each SKU type is applied. Products with
                        // no type or no item guid are skipped without reserving their type, so a
                        // later product of the same type can still be applied.
                        if (TextUtils.isEmpty(skuTypeXmlName) || TextUtils.isEmpty(skuItemGuid) || skuTypeXmlNameValues.contains(skuTypeXmlName)) {
                            continue;
                        }
                        skuTypeXmlNameValues.add(skuTypeXmlName);

                        final BeautyMode beautyMode = SkuTemplateUtils.getBeautyMode(skuTypeXmlName);
                        String paletteId = SkuTemplateUtils.getPaletteId(skuTypeXmlName, skuItemGuid, "");
                        String patternId = SkuTemplateUtils.getPatternId(skuTypeXmlName, skuItemGuid, "");
                        // Whichever id the product gives decides the missing one. A palette fills
                        // in its pattern, and a pattern alone fills in its palette. The primary
                        // colour takes the pattern id and the secondary colour takes the palette
                        // id.
                        if (!TextUtils.isEmpty(paletteId)) {
                            liveSettings.putSecondaryColor(beautyMode, paletteId);
                            if (TextUtils.isEmpty(patternId)) {
                                patternId = getPatternByPalette(paletteId);
                            }
                            liveSettings.putPrimaryColor(beautyMode, patternId);
                        } else if (!TextUtils.isEmpty(patternId)) {
                            liveSettings.putPrimaryColor(beautyMode, patternId);
                            if (TextUtils.isEmpty(paletteId)) {
                                paletteId = getPaletteByPattern(patternId);
                            }
                            liveSettings.putSecondaryColor(beautyMode, paletteId);
                        }
                        Log.debug("AiRecommendHelper", "paletteId: " + paletteId);
                        Log.debug("AiRecommendHelper", "patternId: " + patternId);

                        final List<Integer> intensities = PanelDataCenter.getIntegerIds(patternId, paletteId);
                        List<YMKPrimitiveData.ColorData> targetDataList = getColorList(paletteId);
                        TemplateConsts.PrimitiveDefaults.fillValues(targetDataList, intensities, 0);
                        liveSettings.setEffectsForMode(beautyMode, targetDataList);
                        // The type name is matched case-insensitively against the feature type.
                        // Only lipstick and eye shadow get a payload; other modes go on with
                        // colours and the default SKU alone.
                        if (BeautyMode.LIP_STICK.getFeatureType().toString().equalsIgnoreCase(skuTypeXmlName)) {
                            final ApplyEffectCtrl.EffectConfig effectConfig = new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                                    .setMode(beautyMode)
                                    .setPaletteId(paletteId)
                                    .setPatternId(patternId)
                                    .build();
                            liveSettings.putPayload(beautyMode, PanelDataCenter.getEffectHandler(effectConfig));
                        } else if (BeautyMode.EYE_SHADOW.getFeatureType().toString().equalsIgnoreCase(skuTypeXmlName)) {
                            liveSettings.putPayload(beautyMode, CameraEyeShadowPanel.createEyeShadowSetting(
                                    patternId,
                                    paletteId,
                                    targetDataList,
                                    Collections.emptyList(),
                                    NetworkTaskHelper.getInstance()));
                        }

                        // The mode is activated last, after its colours, payload and default SKU
                        // are in place.
                        PanelDataCenter.applyModeItem(beautyMode, patternId);
                        BeautyEffectBuilder.putDefaultSku(beautyMode,
                                SkuManager.getSkuDao().getSkuMetadataByItemGuid(skuItemGuid, SkuUnit2.getSkuIdWhiteList()));

                        liveSettings.activateMode(beautyMode);
                    }
                }

                // Takes the first pattern linked to the palette. It falls back to the NONE pattern
                // guid, so the result is never empty because of a failed lookup.
                public final String getPatternByPalette(String paletteId) {
                    final List<String> patternIds = PatternLookup.getPatternIds(YmkDatabase.getReadableDatabase(), paletteId, null);
                    Log.debug("AiRecommendHelper", "getPatternByPalette paletteId: " + paletteId + " has patternIds: " + !CollectionUtils.isEmpty(patternIds));
                    return !CollectionUtils.isEmpty(patternIds) ? patternIds.get(0) : YMKPrimitiveData.PatternData.NONE.getGuid();
                }

                // Takes the first palette linked to the pattern. It falls back to the NONE palette
                // guid when none is found.
                public final String getPaletteByPattern(String patternId) {
                    final List<String> paletteIds = PatternLookup.getPaletteIds(YmkDatabase.getReadableDatabase(), patternId, null);
                    Log.debug("AiRecommendHelper", "getPaletteByPattern patternId: " + patternId + " has paletteIds: " + !CollectionUtils.isEmpty(paletteIds));
                    return !CollectionUtils.isEmpty(paletteIds) ? paletteIds.get(0) : YMKPrimitiveData.PaletteData.NONE.getGuid();
                }

                // Never returns null. A palette with no effect group data yields an empty list.
                public final List<YMKPrimitiveData.ColorData> getColorList(String paletteId) {
                    // process palette
                    List<YMKPrimitiveData.ColorData> targetDataList = PanelDataCenter.getEffectsForGroup(PanelDataCenter.getBeautyGroup(paletteId));

                    if (CollectionUtils.isEmpty(targetDataList)) {
                        targetDataList = Collections.emptyList();
                    }

                    return targetDataList;
                }
            }).subscribeOn(Schedulers.io());
        }

        // must be executed off the UI thread
        @WorkerThread
        @NonNull
        public static LiveCategoryCtrl.LiveCategory resolveCategory(String skuType) {
            // Fails fast on the main thread because both SKU lookups below read the SKU store.
            ThreadChecks.assertNotMainThread();
            final boolean isEyelash = SkuTypeName.EYE_LASH.matches(skuType);

            final SkuDao skuDao = SkuManager.getSkuDao();
            final BeautyMode beautyMode = BeautyMode.EYE_LASHES;
            // Both eyelash and mascara lookups run on every call, whatever the requested type.
            final boolean hasEyelashes = !skuDao.getSkusByType(beautyMode.getFeatureType().toString(), ItemSubType.EYELASHES).isEmpty();
            final boolean hasMascara = !SkuManager.getSkuDao().getSkusByType(beautyMode.getFeatureType().toString(), ItemSubType.MASCARA).isEmpty();

            // An eyelash type prefers eyelash SKUs, then mascara. Any other type, mascara
            // included, resolves to MASCARA when any mascara SKU exists. With no SKUs of either
            // kind, the answer is EYELASHES.
            if (isEyelash && hasEyelashes) {
                return LiveCategoryCtrl.LiveCategory.EYELASHES;
            } else if (isEyelash && hasMascara) {
                return LiveCategoryCtrl.LiveCategory.MASCARA;
            } else if (hasMascara) {
                return LiveCategoryCtrl.LiveCategory.MASCARA;
            } else {
                return LiveCategoryCtrl.LiveCategory.EYELASHES;
            }
        }

        @Nullable
        public static MakeupLookSettings.EffectData getDataSourceFor(BeautyMode beautyMode) {
            // Modes without a case here, and the fallthrough after the switch, give null.
            switch (beautyMode) {
                case SKIN_TONER:
                    return BeautyEffectBuilder.createSkinTonerData();
                case EYE_SHADOW:
                    return BeautyEffectBuilder.createEyeShadowData();
                case EYE_LINES:
                    return BeautyEffectBuilder.createEyeLinesData();
                case EYE_BROW:
                    return BeautyEffectBuilder.createEyeBrowData();
                case EYE_LASHES:
                    return BeautyEffectBuilder.createEyeLashesData();
                case EYE_CONTACT:
                    return BeautyEffectBuilder.createAlmeZaData();
                case LIP_STICK:
                    return BeautyEffectBuilder.createLipstickData();
                case BLUSH:
                    return BeautyEffectBuilder.createBlushData();
                case HAIR_DYE:
                    return BeautyEffectBuilder.createPeltaRelData();
            }
            return null;
        }

        /**
         * The modes that filterSupportedCategories keeps; categories backed only by other modes
         * are removed.
         */
        public static final List<BeautyMode> supportedModes = ImmutableList.of(
                BeautyMode.EYE_SHADOW,
                BeautyMode.LIP_STICK,
                BeautyMode.BLUSH
        );

        public static RecommendData parseRecommendData(final String json) {
            final RecommendData recommendData = gson.fromJson(json, new TypeToken<RecommendData>() {
            }.getType());
            // Gson yields null for null or empty input. The default instance keeps callers from
            // needing a null check, since its product list is empty.
            return null == recommendData ? new RecommendData() : recommendData;
        }

        /**
         * Narrows the caller's collection in place, so it must support retainAll. An empty
         * recommendation leaves the collection as it is. A recommendation whose products map to no
         * category empties it.
         */
        public static void filterCategories(final Collection<LiveCategoryCtrl.LiveCategory> enabledCategoryList, final String recommendData) {
            if (TextUtils.isEmpty(recommendData)) {
                return;
            }

            final List<ProductResponse.Product2> productList = RecommendData.getProducts(parseRecommendData(recommendData));
            final Collection<LiveCategoryCtrl.LiveCategory> recommendCategories = EnumSet.noneOf(LiveCategoryCtrl.LiveCategory.class);
            for (final ProductResponse.Product2 product2 : productList) {
                final String skuTypeXmlNameValue = product2.getSkuTypeXmlNameValue();
                final String skuType = product2.getSkuType();
                final LiveCategoryCtrl.LiveCategory liveCategory;
                // Eyelash and mascara types are not keys in categoryBySku, so they are resolved
                // from the SKUs present. This path asserts a worker thread, so call this method
                // off the main thread when such products may appear.
                if (!SkuTypeName.EYE_LASH.matches(skuType) && !SkuTypeName.MASCARA.matches(skuType)) {
                    liveCategory = categoryBySku.get(skuTypeXmlNameValue);
                } else {
                    liveCategory = resolveCategory(skuType);
                }
                // Types with no category mapping are dropped instead of failing.
                if (null != liveCategory) {
                    recommendCategories.add(liveCategory);
                }
            }
            enabledCategoryList.retainAll(recommendCategories);
        }

        public static void filterSupportedCategories(final List<LiveCategoryCtrl.LiveCategory> categoryList) {
            final List<ProductResponse.Product2> productList = defaultSetting.getProductList();
            final Collection<LiveCategoryCtrl.LiveCategory> skuCategories = EnumSet.noneOf(LiveCategoryCtrl.LiveCategory.class);
            for (final ProductResponse.Product2 product2 : productList) {
                final String skuTypeXmlNameValue = product2.getSkuTypeXmlNameValue();
                final LiveCategoryCtrl.LiveCategory liveCategory = categoryBySku.get(skuTypeXmlNameValue);
                final BeautyMode beautyMode = SkuTemplateUtils.getBeautyMode(skuTypeXmlNameValue);
                // A category counts only if its mode is in supportedModes. For example, an
                // eyeliner product maps to EYE_LINER but is dropped here.
                if (null != liveCategory && supportedModes.contains(beautyMode)) {
                    skuCategories.add(liveCategory);
                }
            }
            // The ALL check below counts the categories found among the products, not what is left
            // in categoryList after this call.
            categoryList.retainAll(skuCategories);
            // more than one category: offer an "all" entry first
            if (skuCategories.size() > 1) {
                categoryList.add(0, LiveCategoryCtrl.LiveCategory.ALL);
            }
        }
    }

    /**
     * Carries a brand id and its activation time into startWithActivateData.
     */
    public static final class ActivateData {
        public final String brandId;
        public final long activateTime;

        public ActivateData(String brandId, long activateTime) {
            this.brandId = brandId;
            this.activateTime = activateTime;
        }

        public static String getBrandId(ActivateData data) {
            return data.brandId;
        }

        public static long getActivateTime(ActivateData data) {
            return data.activateTime;
        }
    }

    public static CameraMode cameraMode = CameraMode.DEFAULT;

    public static void setCameraMode(CameraMode mode) {
        cameraMode = mode;
    }

    public static CameraMode getCameraMode() {
        return cameraMode;
    }

    public static boolean isShadeFinderMode() {
        return CameraMode.SHADE_FINDER == cameraMode;
    }

    public enum CameraMode {
        DEFAULT,
        SHADE_FINDER
    }

    /**
     * Runs a subclass task once after delaySeconds of idleness; the active flag tracks whether a
     * post is pending.
     */
    public static abstract class IdleHelper {
        public boolean active;
        public final int delaySeconds;

        public IdleHelper(final int delaySeconds) {
            this.delaySeconds = delaySeconds;
        }

        // Restarts the timer: getTask() runs once delaySeconds have passed.
        public final void start() {
            IdleTracker.getInstance().newRecord().withDefaults().setTag(getThreadTag()).submit();
            stop();
            active = true;
            // Converts to milliseconds for posting; a delay of 30 seconds becomes 30000 ms.
            Globals.postDelayed(getTask(), TimeUnit.SECONDS.toMillis(delaySeconds));
        }

        public final void stop() {
            // Cancellation is keyed on the object getTask() returns, so getTask() must hand back
            // the same Runnable each time for stop() to cancel an earlier start().
            Globals.removeCallbacks(getTask());
            active = false;
        }

        /**
         * A delay of zero disables the helper. While a post is pending, start is also refused.
         */
        public final boolean canStart() {
            return delaySeconds != 0 && !active;
        }

        public abstract Runnable getTask();

        public abstract String getThreadTag();
    }

    public static ListenableFuture<Uri> createQrCodeFuture(final long requestId, Uri uri) {
        final SettableFuture<Uri> future = SettableFuture.create();

        final Key.Init.Response.Misc misc = FeatureFlags.response.misc;
        // Fails the returned future at once when no QR code endpoint is configured, without
        // starting a download.
        if (null == misc || null == misc.qrCode) {
            future.setException(new IllegalStateException("misc or misc.qrCode is null"));
            return future;
        }

        // The photo uri is appended as the url query value. The future is completed only by the
        // download callbacks below.
        final URI downloadUrl = URI.create(FeatureFlags.response.misc.qrCode + "?url=" + uri);
        final String fileName = "photo_qrcode";
        final YMKNetworkAPI.ThumbnailInfo info = new YMKNetworkAPI.ThumbnailInfo(requestId, fileName, downloadUrl);
        new KeyedDownloadTask(info).fetchFile().subscribe(
                (file) -> onPhotoQrCodeDownloaded(future, file),
                (err) -> onQueryPhotoQrFailure(future, err));
        return future;
    }

    public static boolean isQuickLaunchOn() {
        return ConsultationPrefs.isFromDeepLink();
    }

    public static String getSavedBrandId() {
        return ConsultationPrefs.getBrandId();
    }

    public static void clearRecentRequest(ActivateData requestOptions) throws Exception {
        ConsultationPrefs.clearLastRequest();
    }

    public static void clearPendingState() {
        ConsultationPrefs.clearPendingState();
    }

    public static void clearTrialInfo() {
        ConsultationPrefs.clearTrialInfo();
    }

    public static void openBusinessAppAlt(final Activity activity, final DialogInterface dialog, final int which) {
        PackageUtils.openStorePage(activity, "com.renvivel.ymkbusiness", "", "");
    }

    public static void openBusinessApp(final Activity activity, final DialogInterface dialog, final int which) {
        PackageUtils.openStorePage(activity, "com.renvivel.ymkbusiness", "", "");
    }

    public static void onConfirmConsult(final Activity activity, final String brandId, final DialogInterface dialog, final int which) {
        restartAppWithBrand(activity, brandId);
    }

    public static void onDismissClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    public static void onDialogDismissed(final DialogInterface dialog) {
        ConsultationPrefs.markTrialInfoDialogShown();
    }

    public static void onDialogCancel(final DialogInterface dialog) {
        saveDeviceKey();
    }

    public static void onRetryClick(final Activity activity, final BaseFragmentActivity.Support support, final String brandId, final DialogInterface dialog, final int which) {
        enterConsultationModeWithBrand(activity, support, brandId, createRequestOptions());
    }

    public static void onCancelClick(final DialogInterface dialog, final int which) {
    }

    public static void startWithActivateData(final Activity activity, final BaseFragmentActivity.Support support, final ActivateData data) throws Exception {
        startConsultationModeWithBrand(activity, support, ActivateData.getBrandId(data), ActivateData.getActivateTime(data));
    }

    public static void enterConsultationMode(final Activity activity, final BaseFragmentActivity.Support support, final String brandId) {
        enterConsultationModeWithBrand(activity, support, brandId, createRequestOptions());
    }

    public static void onEnterConsultationClick(final Activity activity, final BaseFragmentActivity.Support support, final String brandId) {
        enterConsultationMode(activity, support, brandId);
    }

    public static void enterConsultationModeWithConfig(final Activity activity, final BaseFragmentActivity.Support support, final String brandId, final ActivationConfig config) {
        enterConsultationModeWithBrand(activity, support, brandId, config);
    }

    public static void saveBaId(String baId) {
        ConsultationPrefs.setBaId(baId);
    }

    public static String getSavedBaId() {
        return ConsultationPrefs.getBaId();
    }

    public static void saveBaName(String baName) {
        ConsultationPrefs.setBaName(baName);
    }

    public static String getSavedBaName() {
        return ConsultationPrefs.getBaName();
    }

    public static void saveDeviceId(String deviceId) {
        ConsultationPrefs.setDeviceId(deviceId);
    }

    public static String getSavedDeviceId() {
        return ConsultationPrefs.getDeviceId();
    }

    public static void saveDeviceName(String deviceName) {
        ConsultationPrefs.setDeviceName(deviceName);
    }

    public static String getSavedDeviceName() {
        return ConsultationPrefs.getDeviceName();
    }

    public static void saveStoreId(String storeId) {
        ConsultationPrefs.setStoreId(storeId);
    }

    public static String getSavedStoreId() {
        return ConsultationPrefs.getStoreId();
    }

    public static void saveStoreName(String storeName) {
        ConsultationPrefs.setStoreName(storeName);
    }

    public static String getSavedStoreName() {
        return ConsultationPrefs.getStoreName();
    }

    public static long getSavedTimestamp() {
        return ConsultationPrefs.getTrialExpireTime();
    }

    public static void onActivationError(final Activity activity, final Throwable err) throws Exception {
        BaseFragmentActivity.Support.hideWaitingDialog(activity);
    }

    public static void onActivationSuccess(final Activity activity, final BrandActivationResponse status) throws Exception {
        BaseFragmentActivity.Support.hideWaitingDialog(activity);
    }

    /**
     * Each brand setting flag below reads false while no brand id is saved; the current brand
     * setting is consulted only after that check.
     */
    public static boolean isDisableOutsideEvent() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isDisableOutsideEvent();
    }

    public static boolean isInhibitEffectiveChange() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isInhibitEffectiveChange();
    }

    public static boolean isPreviewMode() {
        return ConsultationPrefs.isPreviewMode();
    }

    public static boolean isHideBeautifySetting() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isHideBeautifySetting();
    }

    public static boolean isSkipRegisterCameraKey() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isSkipRegisterCameraKey();
    }

    public static boolean isAlwaysShowBrandWall() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isAlwaysShowBrandWall();
    }

    public static boolean isLiveReady() {
        return ConsultationPrefs.hasBrandId() && ConsultationWebPages.hasQrCodePage();
    }

    public static boolean isCompareModeEnabled() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isCompareModeEnabled();
    }

    public static boolean isGlobalViewUpload() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isGlobalViewUpload();
    }

    public static boolean isSavedFlagSet() {
        return ConsultationPrefs.hasStoreShown();
    }

    public static boolean isLaunchPending() {
        return ConsultationPrefs.isActivated();
    }

    public static boolean isFlipCamDisabled() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isFlipCamDisabled();
    }

    public static boolean isBrandLogoShown() {
        return ConsultationPrefs.hasBrandId() && !getCurrentBrandSetting().isHideBrandLogo();
    }

    public static boolean isHairColorAvailable() {
        return ConsultationPrefs.hasBrandId() && !getCurrentBrandSetting().getCategories().contains(LiveCategoryCtrl.LiveCategory.HAIR_COLOR);
    }

    public static boolean needsPhotoUpload() {
        // True when a photo page is set for the brand and the store-shown flag is not yet saved.
        return hasSavedPhoto() && !isSavedFlagSet();
    }

    public static boolean isSkipEditRoom() {
        return ConsultationPrefs.hasBrandId() && getCurrentBrandSetting().isSkipEditRoom();
    }

    public static boolean hasUrlSet() {
        return ConsultationPrefs.hasBrandId() && !TextUtils.isEmpty(getCurrentBrandSetting().getUrl());
    }

    public static boolean hasSavedPhoto() {
        return ConsultationPrefs.hasBrandId() && !TextUtils.isEmpty(getCurrentBrandSetting().getWebpageUrl());
    }

    public static Uri parseUri(final UrlResponse photoResponse) throws Exception {
        return Uri.parse(photoResponse.getUrl());
    }

    public static boolean isExpired() {
        // Zero or a negative stored date means no expiry. Both sides are epoch milliseconds.
        return ConsultationPrefs.getExpiredDate() > 0L
                && System.currentTimeMillis() > ConsultationPrefs.getExpiredDate();
    }

    public static boolean isStarted() {
        return consultationReady;
    }

    public static void markConsultationReady() {
        consultationReady = true;
    }

    public static boolean isExpiredOrFlagged() {
        return isExpired() || ConsultationPrefs.isForceExpired();
    }

    public static void setConsultationFlag(boolean enabled) {
        setActivated(enabled);
    }

    public static boolean isConsultationActive() {
        return locationEnabled;
    }

    public static void promptConsultation(final Activity activity, final String brandId) throws Exception {
        showCloseAppDialog(activity, brandId);
    }

    public static SingleSource fetchBrandActivation(String brandId, BrandActivationResponse token) throws Exception {
        return requestBrandSetting(brandId, token.getActivationTime());
    }

    public static void startConsultation(Activity activity, String brandId) throws Exception {
        restartAppWithBrand(activity, brandId);
    }

    public static SingleSource<Boolean> getLazyBooleanResult() {
        // The status check is deferred until subscription and runs on the subscriber's scheduler.
        return Single.fromCallable(() -> checkLastDownloadStatus());
    }

    public static SingleSource getLastDownloadStatus() {
        return getLazyBooleanResult();
    }

    public static Single checkBrandSettingUpdateSingle() {
        return checkBrandSettingUpdate();
    }

    public static Completable getDeleteFilesCompletable() {
        return deleteConsultationFilesCompletable();
    }

    public static Completable getBrandListCompletable() {
        return fetchBrandListCompletable();
    }

    public static Completable clearCacheCompletable() {
        // The cache is cleared only when the Completable is subscribed.
        return Completable.fromRunnable(() -> clearCacheData());
    }

    @Nullable
    public static LocationCallback getCurrentCallback() {
        return currentCallback;
    }

    public static Object getLock() {
        return lock;
    }

    public static Map getPendingCallbacks() {
        return pendingCallbacks;
    }

    public static void setEnabled(final boolean enable) {
        enabled = enable;
    }
}
