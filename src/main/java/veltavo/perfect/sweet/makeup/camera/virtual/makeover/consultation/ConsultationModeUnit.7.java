package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import callback.LocationCallback;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.collect.ImmutableList;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import json.GsonHelper;
import app.sku2.SkuInfo2;
import app.util.CollectionUtils;
import app.util.PriceParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationModeUnit {
    /**
     * volatile makes writes from one thread visible to reads on another without holding lock.
     */
    public static volatile int state = 1;
    public static boolean active;
    public static Location lastLocation;
    public static boolean locationUpdated;
    public static JSONObject brandSettingJson;
    @Nullable
    public static LocationCallback currentCallback;
    public static CameraMode cameraMode = CameraMode.DEFAULT;
    public static final List<BrandSetting> brandSettings = new ArrayList<>();
    public static boolean locationEnabled = true;
    @NonNull
    public static Rect areaRect = new Rect();
    public static final Object lock = new Object();
    /**
     * A synchronized map locks each single call on the map itself. Compound actions such as
     * iteration need an outer lock, and the annotation names that lock as lock.
     */
    @GuardedBy("lock")
    public static final Map<Long, LocationCallback> callbacks = Collections.synchronizedMap(new HashMap<>());

    public static final class GuidHolder {
        public final String guid;

        public GuidHolder(final JSONObject jo) {
            // optString returns "" rather than null when "guid" is absent.
            this.guid = jo.optString("guid");
        }

        public String getGuid() {
            return this.guid;
        }
    }

    public static final class CollageItem {
        public final String guid;
        public final String itemType;

        public CollageItem(final JSONObject jo) {
            this.guid = jo.optString("guid");
            this.itemType = jo.optString("itemType");
        }

        public static String getGuid(final CollageItem ci) {
            return ci.guid;
        }

        public static boolean isCollage(final CollageItem ci) {
            return ci.isCollage();
        }

        public final boolean isCollage() {
            // Exact, case-sensitive match against "Collages"; a missing itemType ("") is never a
            // collage.
            return TextUtils.equals("Collages", this.itemType);
        }
    }

    public static class BrandSetting {
        public final String brandId;
        public final String brandLogo;
        public final boolean allowCustomer;
        public final boolean allowShare;
        public final boolean allowLive;
        public final boolean allowEdit;
        public final String categoryLabel;
        public final boolean enablePrintFunction;
        public final int idleSeconds;
        public final String idleReturnLink;
        public final boolean qrcode;
        public final List<SkuInfo2> bundleItems;
        public final String subtitle;
        public final boolean skipEditRoom;
        public final boolean allowCompare;
        public final boolean allowSave;
        public final List<ShareActionProvider.ShareActionType> shareActionTypes;
        public final String titleText;
        public final String descriptionText;
        public final String buttonText;
        public final boolean hideLiveCamCategory;
        public final List<LiveCategoryCtrl.LiveCategory> defaultCategories;
        public final List<LiveCategoryCtrl.LiveCategory> liveCamCategoryItems;
        public final String lookUrl;
        public final String promoUrl;
        public final boolean isPromo;
        public final String captureButtonDeepLink;
        public final boolean hasLookHowTo;
        public final String bannerUrl;
        public final String bannerTitle;
        public final String bannerLink;
        public final long lastModified;
        public final boolean autoPlay;
        public final List<String> guidList;
        public boolean needsSync;
        public final long createdTime;
        public final String extraText;
        public final String extraUrl;
        public final String aiUserUploadUrl;
        public boolean aiRecommendFlag;
        public ModeTextSettings brandWall;
        public EditSettings cameraSettings;
        public ComponentSource aiRecommend;
        public ShadeFinderSetting shadeFinder;
        public ExtraInfo extraInfo;

        public BrandSetting(final JSONObject jo) {
            this.cameraSettings = new EditSettings();
            this.aiRecommend = new ComponentSource();
            // Same shared static instance as in parseFreeJson. It is replaced only if
            // parseFreeJson finds a "shadeFinder" value.
            this.shadeFinder = BrandSetting.getDefaultShadeFinder();
            this.defaultCategories = new ArrayList<>();
            this.brandWall = new ModeTextSettings();
            this.extraInfo = new ExtraInfo();
            this.brandId = jo.optString("brandId");
            this.brandLogo = jo.optString("url");
            this.allowCustomer = jo.optBoolean("detailPage");
            this.allowShare = jo.optBoolean("showPerfect");
            this.allowLive = jo.optBoolean("showECLink");
            this.allowEdit = jo.optBoolean("luxury");
            this.categoryLabel = jo.optString("makeupCamDeepLink");
            this.enablePrintFunction = jo.optBoolean("enablePrintFunction");
            // optInt gives 0 when "idleSeconds" is absent or not numeric.
            this.idleSeconds = jo.optInt("idleSeconds");
            this.idleReturnLink = jo.optString("idleReturnLink");
            this.qrcode = jo.optBoolean("qrcode");
            this.bundleItems = parseCustomerList(jo);
            this.subtitle = jo.optString("waterMark");
            this.skipEditRoom = jo.optBoolean("skipEditRoom");
            this.allowCompare = jo.optBoolean("enterCollagePage");
            final JSONArray shareArray = jo.optJSONArray("shareTo");
            this.allowSave = BrandSetting.hasShareToArray(shareArray);
            this.shareActionTypes = parseShareTargets(shareArray);
            this.titleText = jo.optString("version");
            this.descriptionText = jo.optString("mailSubject");
            this.buttonText = jo.optString("mailContent");
            this.hideLiveCamCategory = jo.optBoolean("hideLiveCamCategory");
            this.liveCamCategoryItems = this.parseHideLiveCamCategories(jo);
            this.lookUrl = jo.optString("shopInfoURL");
            this.promoUrl = jo.optString("webpageURL");
            this.isPromo = jo.optBoolean("showColorNumber");
            this.captureButtonDeepLink = jo.optString("captureButtonDeepLink");
            this.hasLookHowTo = jo.optBoolean("uiWebPage");
            this.bannerUrl = jo.optString("uiWebPageZipURL");
            this.bannerTitle = jo.optString("coBrandingLogoURL");
            this.bannerLink = jo.optString("sharedCollageResult");
            // optLong gives 0 when "lastModified" is absent.
            this.lastModified = jo.optLong("lastModified");
            this.autoPlay = jo.optBoolean("detailButtonInMakeupCam", false);
            this.guidList = parseAllowLangs(jo);
            this.needsSync = jo.optBoolean("testing", false);
            this.createdTime = jo.optLong("flushDelayInterval");
            this.extraText = jo.optString("webPageForGetPhotoURL");
            this.extraUrl = jo.optString("s3Region");
            this.aiUserUploadUrl = jo.optString("aiUserUploadURL");
            this.allowLangs = parseGuidList(jo.optJSONArray("makeupItemGUIDs"));
            this.parseCustomProperties(jo);
            this.brandWall = ModeTextSettings.fromJson(jo);
            this.parseFreeJson(jo);
            this.parseExtraInfo(jo);
        }

        // Applies one {"name", "value"} entry of the brand's custom properties.
        public final void applySetting(final JSONObject json) {
            final String name = json.optString("name");
            // Entries with no name, or with a name not listed below, are ignored. A later entry
            // with the same name overwrites an earlier one.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            switch (name) {
                case "photoOnSrvDays":
                    this.mode = json.optInt("value");
                    break;
                case "toleranceTime":
                    this.toleranceTime = json.optInt("value");
                    break;
                case "ymkOrientation":
                    this.orientation = json.optString("value");
                    break;
                case "testIdAfterDaysShowWatermark":
                    this.watermarkDays = json.optInt("value");
                    break;
                case "parameterOfECLink":
                    this.ecParameter = json.optString("value");
                    break;
                case "expiredPageURL":
                    this.expiredPageUrl = json.optString("value");
                    break;
                case "virtualTryonFilterURL":
                    this.virtualTryonFilterUrl = json.optString("value");
                    break;
                case "isDisableFlipCamBtn":
                    this.disableFlipCam = json.optBoolean("value");
                    break;
                case "isEnableColorChips":
                    this.enableColorChips = json.optBoolean("value");
                    break;
                case "isEnableBadLightingToast":
                    this.badLightingToast = json.optBoolean("value");
                    break;
                case "beautifySettingIsEnableSkinSmooth":
                    this.skinSmoothEnabled = json.optBoolean("value");
                    break;
                case "isUseCamera2API":
                    this.showCustomers = json.optBoolean("value");
                    break;
                case "beautifySettingSkinSmootherIntensity":
                    this.skinSmootherIntensityValue = json.optInt("value");
                    break;
                case "isAlwaysShowBrandWall":
                    this.alwaysShowBrandWall = json.optBoolean("value");
                    break;
                case "isEnableStoreFilter":
                    this.hasCountlyEvents = json.optBoolean("value");
                    break;
                case "isEnableFacialRecognition":
                    this.enableFacialRecognition = json.optBoolean("value");
                    break;
                case "purQRwithStoreInfoURL":
                    this.purchaseQrStoreInfoUrl = json.optString("value");
                    break;
                case "uiModeForEyebrowMakeupCam":
                    this.uiModeForEyebrowMakeupCam = json.optString("value");
                    break;
                case "printSize":
                    parsePrintSize(json.optString("value"));
                    break;
                case "printBorderArea":
                    this.borderArea = parseRect(json.optString("value"));
                    break;
                case "isTrialBrandID":
                    this.trialBrandId = json.optBoolean("value");
                    break;
                case "isEnableAccessibilityUI":
                    this.accessibilityUi = json.optBoolean("value");
                    break;
                case "hairColorCamIsShowIcon":
                    this.hairColorCamShowIcon = json.optBoolean("value");
                    break;
                case "beautifySettingFaceReShape":
                    // The -1000 fallback equals the field's initial value. A missing or
                    // non-numeric value therefore leaves the same state as having no entry at all.
                    this.faceReshape = json.optInt("value", -1000);
                    break;
                case "beautifySettingEyeEnlarger":
                    this.eyeEnlarger = json.optInt("value", -1000);
                    break;
                case "isHideBeautifySetting":
                    this.hideBeautifySetting = json.optBoolean("value");
                    break;
                case "beautifySettingCameraTimer":
                    this.cameraTimer = parseAllowedCameraMode(json.optString("value"));
                    break;
                case "enableProductNameTwoRow":
                    // String.split(",") does not trim, and an empty value gives a one-element list
                    // holding "". For example "a,b" gives ["a", "b"] and "a, b" gives ["a", " b"].
                    // Arrays.asList returns a fixed-size list, so callers cannot add or remove.
                    this.productNameTwoRowItems = Arrays.asList(json.optString("value").split(","));
                    break;
                case "removeAutoApplyByCategory":
                    this.removeAutoApplyCategories = Arrays.asList(json.optString("value").split(","));
                    break;
                case "enableKissTryCategoryItems":
                    this.kissTryCategoryItems = Arrays.asList(json.optString("value").split(","));
                    break;
                case "showLiveCamCategoryItems":
                    try {
                        final List<String> showedItems = Arrays.asList(json.optString("value").split(","));
                        if (!CollectionUtils.isEmpty(showedItems)) {
                            for (int i = 0; i < showedItems.size(); ++i) {
                                String item = showedItems.get(i);
                                LiveCategoryCtrl.LiveCategory liveCategory = categoriesByName.get(item);
                                if (liveCategory != null) {
                                    // List.remove drops only the first equal element. A category
                                    // present twice (default plus hidden) stays hidden once after
                                    // one removal. Failures here are logged at debug level and the
                                    // list keeps whatever was removed so far.
                                    this.liveCamCategoryItems.remove(liveCategory);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Log.debug("ConsultationModeUnit", "" + e);
                    }
                    break;
                case "sharedCollageResultOrientation":
                    // A missing value keeps the "Portrait" default. isPortraitOrientation compares
                    // it ignoring case.
                    this.sharedCollageOrientation = json.optString("value", "Portrait");
                    break;
                case "brandWallStyle":
                    // The current default style is passed both as the value used when "value" is
                    // missing and as the fallback for fromValue.
                    this.brandWallStyle = BrandWallStyle.fromValue(json.optString("value", BrandWallStyle.TWO_ROWS_THREE_COLUMN.getValue()), BrandWallStyle.TWO_ROWS_THREE_COLUMN);
                    break;
                default:
                    break;
            }
        }

        public final void parseFreeJson(final JSONObject json) {
            try {
                // getJSONObject throws when "freeJSON" is missing or not an object. Control then
                // jumps to the catch, so fields not yet assigned keep their declared defaults.
                // Fields already assigned before a later throw keep their new values.
                JSONObject freeJson = json.getJSONObject("freeJSON");
                this.virtualTryonList = parseLookHowTo(freeJson);
                this.chooseGuideUrl = freeJson.optString("chooseGuideWebpageURL");
                this.itemPurchaseRedirect = freeJson.optString("itemPurchaseRedirect");
                this.guideItemGuids = parseCollagesList(freeJson);
                this.collageItems = parseItemList16x9(freeJson);
                this.shareItems = parseItemSetList(freeJson);
                String aiRecommendJson = freeJson.optString("aiRecommend");
                // The flag follows only whether the text is non-empty. It does not depend on
                // whether the text decodes to anything useful.
                this.aiRecommendFlag = !TextUtils.isEmpty(aiRecommendJson);
                this.aiRecommend = !aiRecommendFlag ? new ComponentSource() : GsonHelper.JsonCodec.fromJson(aiRecommendJson, ComponentSource.class);
                this.extraLinks = parsePatternNames(freeJson);

                this.parseSkinCare(freeJson);
                this.parseBrandWall(freeJson);

                String customCameraBtnJson = freeJson.optString("customCameraBtn");
                cameraSettings = TextUtils.isEmpty(customCameraBtnJson) ? new EditSettings() : GsonHelper.JsonCodec.fromJson(customCameraBtnJson, EditSettings.class);

                String shadeFinderJson = freeJson.optString("shadeFinder");
                // With no "shadeFinder" text, this reuses the single static defaultShadeFinder
                // rather than a new object. Every brand without its own setting then shares that
                // instance.
                shadeFinder = TextUtils.isEmpty(shadeFinderJson) ? defaultShadeFinder : GsonHelper.JsonCodec.fromJson(shadeFinderJson, ShadeFinderSetting.class);

                this.parseCountlyEvent(freeJson);
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseFreeJson exception", e);
            }
        }

        public final void parseExtraInfo(final JSONObject json) {
            final String data = json.optString("extraInfo");
            // "extraInfo" is read as text and then decoded by Gson. A missing or empty value
            // yields a fresh ExtraInfo with an empty mapping.
            this.extraInfo = TextUtils.isEmpty(data) ? new ExtraInfo() : GsonHelper.JsonCodec.fromJson(data, ExtraInfo.class);
        }

        // Collects the categories hidden from the live camera; categories matched by key are also remembered.
        public final List<LiveCategoryCtrl.LiveCategory> parseHideLiveCamCategories(final JSONObject json) {
            JSONArray array = json.optJSONArray("hideLiveCamCategoryItems");
            // Starts from a copy of defaultCategories2, so adding hidden categories never changes
            // the shared static list. A category that is both a default and listed in
            // "hideLiveCamCategoryItems" appears twice in the result.
            List<LiveCategoryCtrl.LiveCategory> hiddenCategories = new ArrayList<>(defaultCategories2);
            try {
                int length = array != null ? array.length() : 0;
                // A missing or non-array "hideLiveCamCategoryItems" gives length 0, so the result
                // is just the defaults. If getString throws partway through, the entries added so
                // far are kept and returned.
                for (int i = 0; i < length; i++) {
                    String item = array.getString(i);
                    if (!TextUtils.isEmpty(item)) {
                        LiveCategoryCtrl.LiveCategory keyCategory = categoriesByKey.get(item);
                        if (keyCategory != null) {
                            this.defaultCategories.add(keyCategory);
                        }
                    }
                    // The name lookup runs even for an empty item. Only the key lookup is guarded
                    // by the emptiness check.
                    LiveCategoryCtrl.LiveCategory liveCategory = categoriesByName.get(item);
                    if (liveCategory != null) {
                        hiddenCategories.add(liveCategory);
                    }
                }
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseHideLiveCamCategoryItems exception", e);
            }
            return hiddenCategories;
        }

        // Parses a print size written as "<width>x<height>".
        public final void parsePrintSize(final String size) {
            if (TextUtils.isEmpty(size)) {
                return;
            }
            // Splits on either 'x' or 'X' and trims each side. For example "1200 x 1800" gives
            // width 1200 and height 1800. Anything that does not split into exactly two parts,
            // such as "4x6x2", leaves width and height unchanged.
            String[] parts = size.split("[xX]");
            if (parts.length == 2) {
                this.width = PriceParser.parseInt(parts[0].trim());
                this.height = PriceParser.parseInt(parts[1].trim());
            }
        }

        public final void parseSkinCare(final JSONObject json) {
            try {
                // A missing "skinCare" object is caught here, so hideSkinAge stays false and
                // parseFreeJson carries on.
                this.hideSkinAge = json.getJSONObject("skinCare").optBoolean("isHideSkinAge");
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseSkinCare exception", e);
            }
        }

        public static boolean hasShareToArray(final JSONArray array) {
            // A null or empty "shareTo" array both give false. allowSave is true only when the
            // array has at least one entry.
            return array != null && array.length() > 0;
        }

        public static ShadeFinderSetting getDefaultShadeFinder() {
            return defaultShadeFinder;
        }

        public static BrandSetting getDefaultBrand() {
            return defaultBrand;
        }

        public static boolean hasLookHowTo(final BrandSetting setting) {
            return setting.hasLookHowTo;
        }

        public static List getDefaultLiveCategories() {
            return defaultCategories2;
        }

        public static Map getCategoriesByName() {
            return categoriesByName;
        }

        public static Map getCategoriesByKey() {
            return categoriesByKey;
        }

        public static String getIdleReturnLink(final BrandSetting setting) {
            return setting.idleReturnLink;
        }

        public static int getIdleSeconds(final BrandSetting setting) {
            return setting.idleSeconds;
        }

        public static boolean isAiRecommendSet(final BrandSetting setting) {
            return setting.aiRecommendFlag;
        }

        public String getS3Region() {
            return this.extraUrl;
        }

        public int getWatermarkDays() {
            return this.watermarkDays;
        }

        public boolean isShowECLink() {
            return allowLive;
        }

        /**
         * This getter and the similar ones below choose the source by camera mode. In SHADE_FINDER
         * mode the value comes from shadeFinder; in any other mode it comes from the brand's own
         * fields.
         */
        public boolean isSkinSmoothEnabled() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.beautifySettingIsEnableSkinSmooth;
                default:
                    return this.skinSmoothEnabled;
            }
        }

        public int getCameraTimer() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return ShadeFinderSetting.getCameraTimer(shadeFinder);
                default:
                    return this.cameraTimer;
            }
        }

        public int getSkinSmootherIntensity() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.beautifySettingSkinSmootherIntensity;
                default:
                    return this.skinSmootherIntensityValue;
            }
        }

        public int getFaceReshape() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.beautifySettingFaceReShape;
                default:
                    return this.faceReshape;
            }
        }

        public int getEyeEnlarger() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.beautifySettingEyeEnlarger;
                default:
                    return this.eyeEnlarger;
            }
        }

        @NonNull
        public List<String> getAllItemGuids() {
            // ImmutableList's builder throws on null elements, so neither source list may contain
            // null. The look GUIDs come first, then the collage GUIDs.
            return ImmutableList.<String>builder().addAll(this.getLookGuids()).addAll(this.getCollageItemGuids()).build();
        }

        public List<SkuInfo2> getBundleItems() {
            return bundleItems;
        }

        public ComponentSource getAiRecommend() {
            return aiRecommend;
        }

        public boolean isShowPerfect() {
            return allowShare;
        }

        public int getToleranceTime() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.toleranceTime;
                default:
                    return this.toleranceTime;
            }
        }

        public List<String> getShareItemGuids() {
            List<String> result = new ArrayList<>();
            // optString gives "" for a missing "guid", so the result can contain empty strings but
            // never null.
            for (GuidHolder gh : this.shareItems) {
                result.add(gh.getGuid());
            }
            return result;
        }

        public long getLastModified() {
            return this.lastModified;
        }

        public boolean isHideBeautifySetting() {
            return this.hideBeautifySetting;
        }

        public boolean isAlwaysShowBrandWall() {
            return alwaysShowBrandWall;
        }

        public boolean hasWebContent() {
            return isWebViewerUrl() || hasDeepLinkRedirect();
        }

        public boolean isStoreFilterEnabled() {
            return this.hasCountlyEvents;
        }

        public String getAiUserUploadUrl() {
            return this.aiUserUploadUrl;
        }

        public boolean isEnterCollagePage() {
            return allowCompare;
        }

        public boolean isAiRecommendEnabled() {
            return this.aiRecommendFlag;
        }

        public boolean isFacialRecognitionEnabled() {
            return this.enableFacialRecognition;
        }

        public boolean isTrialBrand() {
            return this.trialBrandId;
        }

        public boolean isPrintFunctionEnabled() {
            return this.enablePrintFunction;
        }

        public List<String> getMakeupItemGuids() {
            // Read-only view over allowLangs, which holds the parsed "makeupItemGUIDs" array.
            // Callers see later reassignments only if they call again.
            return Collections.unmodifiableList(this.allowLangs);
        }

        public String getMakeupCamDeepLink() {
            return categoryLabel;
        }

        public String getWebPageForGetPhotoUrl() {
            return this.extraText;
        }

        public String getWebpageUrl() {
            return this.promoUrl;
        }

        public List<String> getBrandWallList() {
            return ModeTextSettings.getItemGuids(this.brandWall);
        }

        public boolean isQrCode() {
            return this.qrcode;
        }

        public boolean isPhotoOnlyVisible() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    // An empty value means every part is shown. Otherwise each part is a plain
                    // substring test, so "photoOnly,ProductDetail" makes this and
                    // isProductDetailVisible true and isCoBrandingLogoVisible false.
                    return TextUtils.isEmpty(shadeFinder.sharedCollageResult) || shadeFinder.sharedCollageResult.contains("photoOnly");
                default:
                    return TextUtils.isEmpty(this.bannerLink) || this.bannerLink.contains("photoOnly");
            }
        }

        /**
         * Keeps only items whose itemType is exactly "Collages" (case-sensitive). Returns a new
         * list on each call.
         */
        public List<String> getCollageItemGuids() {
            List<String> result = new ArrayList<>();
            for (CollageItem collage : collageItems) {
                if (CollageItem.isCollage(collage)) {
                    result.add(CollageItem.getGuid(collage));
                }
            }
            return result;
        }

        public EditSettings getCameraSettings() {
            return cameraSettings;
        }

        public boolean isCompareUp() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return "up".equals(shadeFinder.compareModeLocation);
                default:
                    return this.brandWall.isCompareUp();
            }
        }

        public boolean isCompareModeEnabled() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.isEnableCompareMode;
                default:
                    return ModeTextSettings.isCompareModeEnabled(this.brandWall);
            }
        }

        public String getItemPurchaseRedirect() {
            return itemPurchaseRedirect;
        }

        public void openWebViewer(final Activity activity) {
            // Nothing opens unless both chooseGuideUrl and brandId are non-empty. The resulting
            // URL has the form <chooseGuideUrl>/<brandId>/<saved brand name>/<saved session id>.
            if (!TextUtils.isEmpty(this.chooseGuideUrl) && !TextUtils.isEmpty(brandId)) {
                final String url = this.chooseGuideUrl + "/" + this.brandId + "/" + ConsultationModeUnit.getSavedBrandName() + "/" + ConsultationModeUnit.getSavedSessionId();
                final Intent intent = new Intent(activity, WebViewerExActivity.class);
                intent.putExtra("RedirectUrl", url);
                intent.putExtra("HideTopBar", true);
                activity.startActivity(intent);
                StatusManager.getDefault().setImagePath("webViewerExActivity");
            }
        }

        public boolean isCoBrandingLogoVisible() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return TextUtils.isEmpty(shadeFinder.sharedCollageResult) || shadeFinder.sharedCollageResult.contains("CoBrandingLogo");
                default:
                    return TextUtils.isEmpty(this.bannerLink) || this.bannerLink.contains("CoBrandingLogo");
            }
        }

        public boolean isAdvancedMode() {
            // Exact, case-sensitive match. "advanced" does not count.
            return !TextUtils.isEmpty(this.uiModeForEyebrowMakeupCam) && "Advanced".equals(this.uiModeForEyebrowMakeupCam);
        }

        public boolean isFlipCamDisabled() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return this.shadeFinder.isDisableFlipCamBtn;
                default:
                    return this.disableFlipCam;
            }
        }

        public boolean isLandscapeOrientation() {
            // Case-sensitive, unlike isPortraitOrientation, which ignores case.
            return !TextUtils.isEmpty(orientation) && "Landscape".equals(orientation);
        }

        public int getOrientationCode() {
            // Landscape maps to 1; anything else, including an empty or unknown value, maps to 0.
            return this.isLandscapeOrientation() ? 1 : 0;
        }

        public boolean isPortraitOrientation() {
            return "Portrait".equalsIgnoreCase(sharedCollageOrientation);
        }

        public boolean isShowColorNumber() {
            return this.isPromo;
        }

        public boolean isProductDetailVisible() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return TextUtils.isEmpty(shadeFinder.sharedCollageResult) || shadeFinder.sharedCollageResult.contains("ProductDetail");
                default:
                    return TextUtils.isEmpty(this.bannerLink) || this.bannerLink.contains("ProductDetail");
            }
        }

        public List<String> getHiddenItems() {
            return this.guidList;
        }

        public boolean isShareToEnabled() {
            return this.allowSave;
        }

        public List<ShareActionProvider.ShareActionType> getShareActionTypes() {
            return this.shareActionTypes;
        }

        public String getBrandId() {
            return this.brandId;
        }

        public String getUrl() {
            return this.brandLogo;
        }

        public boolean hasUrl() {
            return !TextUtils.isEmpty(this.brandLogo);
        }

        public String getMailSubject() {
            return descriptionText;
        }

        public String getMailContent() {
            return buttonText;
        }

        public List<String> getRemoveAutoApplyCategories() {
            return removeAutoApplyCategories;
        }

        public String getUiWebPageZipUrl() {
            return this.bannerUrl;
        }

        public String getWaterMark() {
            return subtitle;
        }

        public List<String> getKissTryCategoryItems() {
            return kissTryCategoryItems;
        }

        public List<String> getProductNameTwoRowItems() {
            return productNameTwoRowItems;
        }

        public String getExpiredPageUrl() {
            return expiredPageUrl;
        }

        public long getSyncIntervalMillis() {
            // Fixed at 300000 ms, which is 5 minutes, regardless of the brand's data.
            return 300000L;
        }

        public List<LookButtonInfo> getVirtualTryonList() {
            return virtualTryonList;
        }

        // Replaces the "{storeID}" placeholder (any case) with the saved store value.
        public String getEcLinkParameter() {
            // The saved value goes through Matcher.replaceAll, so '$' and '\' in it are read as
            // group references and escapes. With the saved value "S01", "store={StoreId}" becomes
            // "store=S01".
            return Pattern.compile("\\{storeID\\}", Pattern.CASE_INSENSITIVE).matcher(ecParameter).replaceAll(ConsultationModeUnit.getSavedBrandName());
        }

        public boolean isShowCustomers() {
            return showCustomers;
        }

        public String getPurchaseQrStoreInfoUrl() {
            return purchaseQrStoreInfoUrl;
        }

        public ShadeFinderSetting getShadeFinder() {
            return shadeFinder;
        }

        public Map<String, List<String>> getExtraKeyValues() {
            return extraKeyValues;
        }

        public String getVirtualTryonFilterUrl() {
            return virtualTryonFilterUrl;
        }

        public boolean isWebViewerUrl() {
            return ActionUrlHelper.isWebViewUrl(this.getUrl()) || ActionUrlHelper.isBrowserUrl(this.getUrl());
        }

        public boolean hasDeepLinkRedirect() {
            return ActionUrlHelper.isDeepLinkUrl(getUrl());
        }

        @NonNull
        public Map<String, String> getExtraLinks() {
            return this.extraLinks;
        }

        public Map<String, String> extraLinks = Collections.emptyMap();

        public String orientation = "";
        public int mode;
        public int toleranceTime;

        public boolean countlyDisableAll;
        public boolean hideSkinAge;

        public boolean disableFlipCam;
        public boolean enableColorChips;
        public boolean skinSmoothEnabled = true;
        public boolean badLightingToast;
        public boolean trialBrandId;

        public boolean accessibilityUi;
        public boolean hideBeautifySetting;
        public boolean enableFacialRecognition;
        public boolean hasCountlyEvents;
        public int watermarkDays;
        /**
         * -1000 is also the fallback used in applySetting, so the field stays at -1000 unless a
         * numeric value is supplied.
         */
        public int faceReshape = -1000;
        public int eyeEnlarger = -1000;
        public String purchaseQrStoreInfoUrl = "";
        public String uiModeForEyebrowMakeupCam = "";
        public Rect borderArea = new Rect();

        public int width;
        public int height;

        public boolean hairColorCamShowIcon;
        public int cameraTimer = 0;
        public boolean alwaysShowBrandWall;
        public boolean showCustomers;

        public String ecParameter = "";
        public String chooseGuideUrl = "";
        public String itemPurchaseRedirect = "";
        public String expiredPageUrl = "";
        public List<String> guideItemGuids = Collections.emptyList();
        public List<CollageItem> collageItems = Collections.emptyList();
        public List<GuidHolder> shareItems = Collections.emptyList();
        public String sharedCollageOrientation = "Portrait";
        /**
         * Used outside SHADE_FINDER mode when the brand sends no
         * "beautifySettingSkinSmootherIntensity" entry.
         */
        public int skinSmootherIntensityValue = 70;
        public List<String> productNameTwoRowItems = new ArrayList<>();
        public List<String> removeAutoApplyCategories = Collections.emptyList();
        public BrandWallStyle brandWallStyle = BrandWallStyle.TWO_ROWS_THREE_COLUMN;
        public List<String> kissTryCategoryItems = Collections.emptyList();
        public List<Long> idList = Collections.emptyList();
        public List<String> allowLangs = Collections.emptyList();

        public static final ShadeFinderSetting defaultShadeFinder;

        public static final BrandSetting defaultBrand;
        public static final List<LiveCategoryCtrl.LiveCategory> defaultCategories2;

        public List<LookButtonInfo> virtualTryonList = new ArrayList<>();
        public String virtualTryonFilterUrl;

        public Map<String, List<String>> extraKeyValues;

        public static final Map<String, LiveCategoryCtrl.LiveCategory> categoriesByName;
        public static final Map<String, LiveCategoryCtrl.LiveCategory> categoriesByKey;
    }

    @Gsonlizable
    public static final class ExtraInfo {
        /**
         * Starts empty and stays empty unless Gson fills it while decoding "extraInfo".
         */
        private final Map<String, Object> shadeFinderMapping = Collections.emptyMap();

        /**
         * Private, so instances come only from parseExtraInfo's default path or from Gson.
         */
        private ExtraInfo() {}
    }
}
