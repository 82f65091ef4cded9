package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.graphics.Rect;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl.LiveCategory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider.ShareActionType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import location.LocationCallback;
import app.sku2.SkuInfo2;
import app.util.PriceParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationModeUnit {
    /**
     * This is volatile, so a write on one thread is seen by later reads on others.
     */
    public static volatile int consultationState = 1;
    public static boolean consultationReady;
    public static Location location;
    public static boolean consultationEnabled;
    public static JSONObject consultationJson;
    @Nullable
    public static LocationCallback currentCallback;
    public static CameraMode cameraMode = CameraMode.DEFAULT;
    public static final List<BrandSetting> brandSettings = new ArrayList<>();
    public static boolean firstLaunch = true;
    @NonNull
    public static Rect previewRect = new Rect();
    public static final Object lock = new Object();
    @GuardedBy("lock")
    public static final Map<Long, LocationCallback> pendingCallbacks = Collections.synchronizedMap(new HashMap<>());

    public static final class CollageItem {
        public final String guid;
        public final String itemType;

        public CollageItem(JSONObject json) {
            // optString returns "" for a missing key, so these fields are never null.
            guid = json.optString("guid");
            itemType = json.optString("itemType");
        }

        public static boolean isCollage(CollageItem item) {
            return item.isCollageItem();
        }

        public static String getGuid(CollageItem item) {
            return item.guid;
        }

        public final boolean isCollageItem() {
            // This is an exact, case-sensitive match on "Collages".
            return TextUtils.equals("Collages", itemType);
        }
    }

    @Gsonlizable
    public static final class ComponentGroup {
        private final String type;
        private final List<String> guidList;

        public ComponentGroup() {
            type = "";
            guidList = Collections.emptyList();
        }

        public List<String> getGuidList() {
            // This is a read-only view, so changes through it throw UnsupportedOperationException.
            return Collections.unmodifiableList(guidList);
        }

        public String getType() {
            return type;
        }
    }

    public static final class GuidHolder {
        public final String guid;

        public GuidHolder(JSONObject json) {
            guid = json.optString("guid");
        }

        public String getGuid() {
            return guid;
        }
    }

    public static class LookButtonInfo {
        public final String guid;
        public final String lookButtonType;
        public final String lookButtonLink;
        public final String promotionButtonThumbnail;
        public final String promotionButtonLink;

        public LookButtonInfo(JSONObject json) {
            guid = json.optString("guid");
            lookButtonType = json.optString("lookButtonType");
            lookButtonLink = json.optString("lookButtonLink");
            promotionButtonThumbnail = json.optString("promotionButtonThumbnail");
            promotionButtonLink = json.optString("promotionButtonLink");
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

        public String getPromotionButtonLink() {
            return promotionButtonLink;
        }

        public String getPromotionButtonThumbnail() {
            return promotionButtonThumbnail;
        }
    }

    public static class BrandSetting {
        public static final Map<String, LiveCategory> categoriesByName;
        public static final Map<String, ShareActionType> shareTypeByName;
        public static final Map<String, LiveCategory> categoryAliases;
        public static final BrandSetting defaultSetting;
        public static final ShadeFinderSetting defaultShadeFinder;
        public static final List<LiveCategory> defaultCategories2;
        public boolean countlyDisableAll;
        public boolean countlyCustomEnabled;
        public int mode;
        public int width;
        public int height;
        public boolean disableFlipCam;
        public boolean hideBeautifySetting;
        public Rect borderArea = new Rect();
        public boolean skinSmoothEnabled = true;
        public int cameraTimer = 0;
        public int faceReshape = -1000;
        public int eyeEnlarger = -1000;
        /**
         * Every instance shares the one defaultShadeFinder object until this field is replaced.
         */
        public ShadeFinderSetting shadeFinder = BrandSetting.defaultShadeFinder;
        public Map<String, String> patternNames = Collections.emptyMap();
        public List<Long> brandWallCmsIds = Collections.emptyList();
        public List<String> allowLangs = Collections.emptyList();
        public EditSettings cameraSettings = new EditSettings();
        public ModeTextSettings brandWall = new ModeTextSettings();
        public final List<LiveCategory> defaultCategories = new ArrayList<>();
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
        public final List<ShareActionType> shareActionTypes;
        public final String titleText;
        public final String descriptionText;
        public final String buttonText;
        public final boolean hideLiveCamCategory;
        public final List<LiveCategory> liveCamCategoryItems;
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
        public boolean hasCountlyEvents;
        public boolean accessibilityUi;
        public boolean alwaysShowBrandWall;
        public final long createdTime;
        public final String extraText;
        public final String extraUrl;
        public final String aiUserUploadUrl;
        public boolean showCustomers;
        public boolean badLightingToast;
        public Map<String, List<String>> countlyEvents;
        public boolean needsSync;

        static {
            // ImmutableMap.Builder.build() throws on a repeated key, which would fail class
            // initialization, so each name may appear only once. Keys are matched exactly.
            categoriesByName = ImmutableMap.<String, LiveCategory>builder()
                    .put("eye_shadow", LiveCategory.EYE_SHADOW)
                    .put("eyelashes", LiveCategory.EYELASHES)
                    .put("mascara", LiveCategory.MASCARA)
                    .put("eye_line", LiveCategory.EYE_LINER)
                    .put("look", LiveCategory.LOOKS)
                    .put("lipstick", LiveCategory.LIP_COLOR)
                    .put("blush", LiveCategory.BLUSH)
                    .put("eye_contact", LiveCategory.EYE_CONTACT)
                    .put("skin_toner", LiveCategory.FOUNDATION)
                    .put("eye_brow", LiveCategory.EYE_BROW)
                    .put("contour", LiveCategory.CONTOUR)
                    .put("highlight", LiveCategory.HIGHLIGHT)
                    .put("hair_dye", LiveCategory.HAIR_COLOR)
                    .build();
            shareTypeByName = ImmutableMap.<String, ShareActionType>builder()
                    .put("BeautyCircle", ShareActionType.BEAUTY_CIRCLE)
                    .put("Facebook", ShareActionType.FACEBOOK)
                    .put("Whatsapp", ShareActionType.WHATS_APP)
                    .put("Instagram", ShareActionType.INSTAGRAM)
                    .put("Instagram stories", ShareActionType.INSTAGRAM_STORIES)
                    .put("Email", ShareActionType.EMAIL)
                    .put("WeChat", ShareActionType.WECHAT)
                    .put("WeChat moments", ShareActionType.WECHAT_MOMENT)
                    .put("Line", ShareActionType.LINE)
                    .put("U", ShareActionType.U)
                    .put("Twitter", ShareActionType.TWITTER)
                    .put("Message", ShareActionType.MESSAGES)
                    .put("Weibo", ShareActionType.WEIBO)
                    .build();
            // "eye_lash" is a second spelling for EYELASHES, kept apart from categoriesByName.
            categoryAliases = ImmutableMap.<String, LiveCategory>builder()
                    .put("eye_lash", LiveCategory.EYELASHES)
                    .build();
            // This runs before defaultShadeFinder is assigned, and the shadeFinder field
            // initializer reads that static, so defaultSetting is built with a null shadeFinder.
            // Swapping these two lines changes what defaultSetting holds.
            defaultSetting = new BrandSetting();
            defaultShadeFinder = new ShadeFinderSetting();
            defaultCategories2 = ImmutableList.of(LiveCategory.EYE_BROW, LiveCategory.CONTOUR,
                    LiveCategory.HIGHLIGHT, LiveCategory.HAIR_COLOR);
        }

        public BrandSetting() {
            brandId = "";
            brandLogo = "";
            allowCustomer = false;
            allowShare = false;
            allowLive = false;
            allowEdit = false;
            categoryLabel = "";
            enablePrintFunction = false;
            idleSeconds = 0;
            idleReturnLink = "";
            qrcode = false;
            bundleItems = Collections.emptyList();
            subtitle = "";
            skipEditRoom = false;
            allowCompare = false;
            allowSave = false;
            shareActionTypes = Collections.emptyList();
            titleText = "";
            descriptionText = "";
            buttonText = "";
            hideLiveCamCategory = false;
            liveCamCategoryItems = Collections.emptyList();
            lookUrl = "";
            promoUrl = "";
            isPromo = false;
            captureButtonDeepLink = "";
            hasLookHowTo = false;
            bannerUrl = "";
            bannerTitle = "";
            bannerLink = "";
            lastModified = 0L;
            autoPlay = false;
            guidList = Collections.emptyList();
            hasCountlyEvents = false;
            accessibilityUi = false;
            alwaysShowBrandWall = false;
            createdTime = 0L;
            extraText = "";
            extraUrl = "";
            aiUserUploadUrl = "";
            allowLangs = Collections.emptyList();
            cameraSettings = new EditSettings();
            brandWall = new ModeTextSettings();
            showCustomers = false;
            badLightingToast = false;
            countlyEvents = Collections.emptyMap();
        }

        // Keeps only the digits of the value; 0 when it is empty, "off" or not a supported mode.
        public static int parseAllowedCameraMode(String allowedCameraModes) {
            // The "off" check ignores case, so "OFF" also yields 0.
            if (TextUtils.isEmpty(allowedCameraModes) || "off".equalsIgnoreCase(allowedCameraModes) ) {
                return 0;
            }

            // All non-digits are dropped before parsing, so "3 days" becomes 3. The digits of
            // "1,3" join into 13, which is kept only if it is a supported mode.
            int mode = PriceParser.parseInt(allowedCameraModes.replaceAll("\\D+",""), 0);
            return (CameraCtrl.SUPPORTED_MODES.contains(mode))? mode: 0;
        }

        public boolean isHideLiveCamCategory() {
            // In SHADE_FINDER mode this getter and the ones below read from shadeFinder. Every
            // other camera mode uses the brand's own field.
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.hideLiveCamCategory;
                default:
                    return hideLiveCamCategory;
            }
        }

        public List<LiveCategory> getLiveCategories() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return ShadeFinderSetting.liveCategoriesOf(shadeFinder);
                default:
                    return liveCamCategoryItems;
            }
        }

        public List<LiveCategory> getDefaultCategories() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return ShadeFinderSetting.defaultCategoriesOf(shadeFinder);
                default:
                    return defaultCategories;
            }
        }

        public Rect getPrintBorderArea() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return parseRect(shadeFinder.printBorderArea);
                default:
                    // This returns the field itself, so a caller that changes the Rect changes
                    // this setting. The SHADE_FINDER branch builds a new Rect on each call.
                    return borderArea;
            }
        }

        public boolean hideBeautifySetting() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.isHideBeautifySetting;
                default:
                    return hideBeautifySetting;
            }
        }

        public int getMode() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.getMode();
                default:
                    return mode;
            }
        }

        // Maps the mode value (1, 3, 7 or 30) to the matching time-limited file type.
        public NetworkFile.FileType getShareFileType() {
            // This goes through getMode(), so in SHADE_FINDER mode the shade finder's mode picks
            // the file type. Every other value, including 0, falls back to Share.
            switch (getMode()) {
                case 1:
                    return NetworkFile.FileType.TTL1;
                case 3:
                    return NetworkFile.FileType.TTL3;
                case 7:
                    return NetworkFile.FileType.TTL7;
                case 30:
                    return NetworkFile.FileType.TTL30;
                default:
                    return NetworkFile.FileType.Share;
            }
        }

        public int getWidth() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.getWidth();
                default:
                    return width;
            }
        }

        public int getHeight() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.getHeight();
                default:
                    return height;
            }
        }

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        public boolean hasValidSize() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    // Both sides must be positive, so a zero or negative width or height counts as
                    // invalid.
                    return shadeFinder.getWidth() > 0 && shadeFinder.getHeight() > 0;
                default:
                    return this.width > 0 && this.height > 0;
            }
        }

        public boolean isSkipEditRoom() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.skipEditRoom;
                default:
                    return skipEditRoom;
            }
        }

        public String getCompareModeText() {
            switch (getCameraMode()) {
                case SHADE_FINDER:
                    return shadeFinder.compareModeText;
                default:
                    return brandWall.getText();
            }
        }

        public List<TemplateUtils.DownloadComponent> getDownloadComponents() {
            List<TemplateUtils.DownloadComponent> result = new ArrayList<>();
            for (ComponentGroup group : getAiRecommend().getComponentGroups()) {
                for (String guid : group.getGuidList()) {
                    // Empty guids are skipped, and duplicates are not removed. Each component's
                    // mode comes from its group's type tag.
                    if (!TextUtils.isEmpty(guid)) {
                        result.add(new TemplateUtils.DownloadComponent(
                                guid, TemplateUtils.DownloadComponent.Type.ID_SYSTEM,
                                TemplateConsts.modeFromTagName(group.getType()), YMKPrimitiveData.SourceType.DOWNLOAD));
                    }
                }
            }
            return result;
        }

        public final void parseBrandWall(JSONObject json) {
            try {
                List<Long> ids = new ArrayList<>();
                JSONObject object = json.optJSONObject("brandWall");
                // If "brandWall" or its "cmsIdList" is absent, the null leads to an exception that
                // is caught and logged, and brandWallCmsIds keeps its earlier value. Non-numeric
                // entries become 0 through optLong.
                JSONArray array = object.optJSONArray("cmsIdList");
                for (int i = 0; i < array.length(); ++i) {
                    ids.add(array.optLong(i));
                }
                // This is assigned only after the whole array is read, so a failure never leaves a
                // partial list here.
                brandWallCmsIds = ids;
            } catch (Throwable t) {
                Log.errorThrowable("ConsultationModeUnit", "parseBrandWall exception", t);
            }
        }

        public final void parseCountlyEvent(JSONObject json) {
            try {
                JSONObject object = json.optJSONObject("countlyEvent");
                // Without a "countlyEvent" object, both flags and countlyEvents keep their earlier
                // values.
                if (object == null) {
                    return;
                }
                countlyDisableAll = object.optBoolean("isDisableAllCountlyEvent");
                countlyCustomEnabled = object.optBoolean("isEnableCustomCountlyEvent");
                JSONArray jsonArray = object.optJSONArray("customCountlyEventList");
                Map<String, List<String>> list = new HashMap<>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String name = jsonArray.optString(i);
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }
                        // Empty names are skipped, and repeated names collapse into one key. Every
                        // name maps to an empty list.
                        list.put(name, Collections.<String>emptyList());
                    }
                }
                // This replaces any earlier map only when parsing got this far.
                countlyEvents = list;
            } catch (Throwable t) {
                Log.errorThrowable("ConsultationModeUnit", "parseCountlyEvent exception", t);
            }
        }

        public final void parseCustomProperties(JSONObject json) {
            JSONArray jsonArray = json.optJSONArray("customProperties");
            int size = (jsonArray != null)? jsonArray.length(): 0;
            try {
                for (int i = 0; i < size; ++i) {
                    // getJSONObject throws on the first entry that is not an object. Entries
                    // before it stay applied, and later ones are skipped.
                    applySetting(jsonArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseCustomProperties exception", e);
            }
        }

        // The string lists top, bottom, right and left, separated by commas.
        public static Rect parseRect(String rectString) {
            if (TextUtils.isEmpty(rectString)) {
                return new Rect();
            }
            Integer[] rect = new Integer[4];
            Arrays.fill(rect, 0);
            List<String> list = Arrays.asList(rectString.split(","));
            // Values after the fourth are ignored.
            int size = (list.size() >= 4)? 4: list.size();
            for (int i = 0; i < size; i++) {
                rect[i] = PriceParser.toInteger(list.get(i).trim());
            }
            // The string order is top, bottom, right, left, while Rect takes left, top, right,
            // bottom. For "10,20,30,40" this gives Rect(40, 10, 30, 20). Missing values stay 0, so
            // "5,6" gives Rect(0, 5, 0, 6).
            return new Rect(rect[3], rect[0], rect[2], rect[1]);
        }

        public static List<String> parseAllowLangs(JSONObject json) {
            List<String> list = new ArrayList<>();
            JSONArray jsonArray = json.optJSONArray("allowLangs");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String lang = jsonArray.optString(i);
                    // Empty entries are dropped, while order and duplicates are kept.
                    if (!TextUtils.isEmpty(lang)) {
                        list.add(lang);
                    }
                }
            }
            return list;
        }

        @NonNull
        public static Map<String, String> parsePatternNames(JSONObject json) {
            JSONArray items = json.optJSONArray("patternName");
            Map<String, String> map = new HashMap<>();
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        String guid = item.optString("guid");
                        String name = item.optString("name");
                        if (!TextUtils.isEmpty(guid) && !TextUtils.isEmpty(name)) {
                            // Entries lacking either guid or name are skipped, and a repeated guid
                            // keeps the last name.
                            map.put(guid, name);
                        }
                    }
                }
            }
            return map;
        }

        public static List<String> parseGuidList(JSONArray jsonArray) {
            List<String> guidList = new ArrayList<>();
            try {
                // A null array throws inside the try, so the result is then an empty list. Unlike
                // parseCollagesList, empty strings are kept.
                for (int i = 0; i < jsonArray.length(); ++i) {
                    guidList.add(jsonArray.optString(i));
                }
            } catch (Throwable t) {
                Log.errorThrowable("ConsultationModeUnit", "parseMakeupItemGUIDs exception", t);
            }
            return guidList;
        }

        public static List<ShareActionType> parseShareTargets(JSONArray jsonArray) {
            List<ShareActionType> shareList = new ArrayList<>();
            try {
                int size = (jsonArray != null)? jsonArray.length(): 0;
                for (int i = 0; i < size; ++i) {
                    // Names are matched case-sensitively against shareTypeByName, and unknown
                    // names are dropped.
                    ShareActionType type = shareTypeByName.get(jsonArray.getString(i));
                    if (type != null) {
                        shareList.add(type);
                    }
                }
                // Only an absent or empty array selects every share type, in the map's insertion
                // order. A non-empty array whose names are all unknown yields an empty list.
                if (size == 0) {
                    shareList.addAll(shareTypeByName.values());
                }
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseShareTo exception", e);
            }
            return shareList;
        }

        public static List<SkuInfo2> parseCustomerList(JSONObject json) {
            List<SkuInfo2> customerList = new ArrayList<>();
            try {
                // A missing "customerList" throws JSONException and gives an empty list. The image
                // URL is stored as the SKU name, and a missing customerId becomes 0.
                JSONArray jsonArray = json.getJSONArray("customerList");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    SkuInfo2 bundle = new SkuInfo2.Builder().setSkuId(
                            item.optLong("customerId")).setName(item.optString("imgURL")).build();
                    customerList.add(bundle);
                }
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseCustomerList exception", e);
            }
            return customerList;
        }

        @NonNull
        public static List<String> parseCollagesList(JSONObject json) {
            List<String> collagesList = new ArrayList<>();
            JSONArray jsonArray = json.optJSONArray("collagesList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String guid = jsonArray.optString(i);
                    // Empty guids are dropped and order is kept.
                    if (!TextUtils.isEmpty(guid)) {
                        collagesList.add(guid);
                    }
                }
            }
            return collagesList;
        }

        @NonNull
        public static List<CollageItem> parseItemList16x9(JSONObject json) {
            JSONArray jsonArray = json.optJSONArray("itemList_16x9");
            if (jsonArray != null) {
                try {
                    List<CollageItem> itemList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemList.add(new CollageItem(jsonArray.getJSONObject(i)));
                    }
                    return itemList;
                } catch (Throwable t) {
                    // A single bad entry discards the whole list rather than returning the entries
                    // read so far.
                    return Collections.emptyList();
                }
            } else {
                return Collections.emptyList();
            }
        }

        @NonNull
        public static List<GuidHolder> parseItemSetList(JSONObject json) {
            JSONArray jsonArray = json.optJSONArray("itemSetList");
            if (jsonArray != null) {
                try {
                    List<GuidHolder> itemList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemList.add(new GuidHolder(jsonArray.getJSONObject(i)));
                    }
                    return itemList;
                } catch (Throwable t) {
                    // Any entry that is not an object empties the whole result.
                    return Collections.emptyList();
                }
            } else {
                return Collections.emptyList();
            }
        }

        public static List<LookButtonInfo> parseLookHowTo(JSONObject json) {
            List<LookButtonInfo> lookList = new ArrayList<>();
            try {
                // A missing "lookHowto" key gives an empty list.
                JSONArray jsonArray = json.getJSONArray("lookHowto");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    LookButtonInfo look = new LookButtonInfo(item);
                    lookList.add(look);
                }
            } catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseLookHowTo exception", e);
            }
            return lookList;
        }

        public static List<BrandSetting> parseBrandList(JSONObject brandObject) {
            List<BrandSetting> brandList = new ArrayList<>();
            // A null object gives an empty list without logging.
            if (brandObject == null) {
                return brandList;
            }
            try {
                JSONArray jsonArray = brandObject.getJSONArray("brandList");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    BrandSetting brand = new BrandSetting(item);
                    brandList.add(brand);
                }
            } catch (Throwable t) {
                Log.errorThrowable("ConsultationModeUnit", "parseBrandSetting exception", t);
            }
            return brandList;
        }
    }
}
