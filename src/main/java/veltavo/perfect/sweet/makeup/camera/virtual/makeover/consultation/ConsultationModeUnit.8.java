package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;

import location.LocationCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.ConsultationLabels;
import app.util.LocaleUtils2;
import app.util.CollectionUtils;
import app.util.PriceParser;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationModeUnit {
    public static volatile int migration = 1;
    @Nullable
    public static LocationCallback pendingRequest = null;

    public static boolean enabled = true;

    public static CameraMode cameraMode = CameraMode.DEFAULT;
    public static boolean locationEnabled = false;
    public static Location lastLocation = null;
    public static boolean consultationReady = false;
    public static JSONObject brandSettingJson = null;

    public static final class GuidHolder {
        public final String guid;

        public GuidHolder(JSONObject json) {
            this.guid = json.optString("guid");
        }

        public String getGuid() {
            return guid;
        }
    }

    public static final class CollageItem {
        public final String guid;
        public final String itemType;

        public CollageItem(JSONObject json) {
            this.guid = json.optString("guid");
            this.itemType = json.optString("itemType");
        }

        public final boolean isCollage() {
            // This is an exact, case-sensitive match. A missing itemType reads as "" and is not a
            // collage.
            return TextUtils.equals("Collages", itemType);
        }
    }

    public static class LookButtonInfo {
        public final String guid;
        public final String lookButtonType;
        public final String lookButtonLink;
        public final String promotionButtonThumbnail;
        public final String promotionButtonLink;

        /**
         * optString returns "" for a missing key, so absent fields end up empty rather than null.
         */
        public LookButtonInfo(JSONObject json) {
            this.guid = json.optString("guid");
            this.lookButtonType = json.optString("lookButtonType");
            this.lookButtonLink = json.optString("lookButtonLink");
            this.promotionButtonThumbnail = json.optString("promotionButtonThumbnail");
            this.promotionButtonLink = json.optString("promotionButtonLink");
        }

        public String getGuid() {
            return guid;
        }

        public String getLookButtonType() {
            return lookButtonType;
        }

        public String getLookButtonLink() {
            return lookButtonLink;
        }

        public String getPromotionButtonThumbnail() {
            return promotionButtonThumbnail;
        }

        public String getPromotionButtonLink() {
            return promotionButtonLink;
        }
    }

    @Gsonlizable
    public static final class ExtraInfo {
        private final Map<String, Object> shadeFinderMapping;

        private ExtraInfo() {
            shadeFinderMapping = Collections.emptyMap();
        }
    }

    @Gsonlizable
    public static final class ShadeFinderSetting {
        public final boolean isEnableSurveyForm;

        public final String enableSurveyForm;

        public final boolean isEnableDetectSkinToneInLiveCam;

        public final boolean isDisableCaptureBtnWOMakeupEffect;

        public final String captureBtnStyle;

        private final List<LocalizedText> captureBtnText;

        public final boolean isDisableFlipCamBtn;

        public final boolean isHideBeautifySetting;

        private final String beautifySettingCameraTimer;

        public final boolean beautifySettingIsEnableSkinSmooth;

        public final int beautifySettingFaceReShape;

        public final int beautifySettingEyeEnlarger;

        public final int beautifySettingSkinSmootherIntensity;

        public final boolean hideLiveCamCategory;

        private final List<String> hideLiveCamCategoryItems;

        public final boolean isHideEffectPanelBtn;

        public final boolean isRemoveCategoryName;

        public final boolean skipEditRoom;

        public final int toleranceTime;

        public final boolean isEnableCompareMode;

        @SerializedName(value = "compareMode_EffectArea")
        public final String compareModeEffectArea;

        public final boolean isEnableCompareModeDefault;

        @SerializedName(value = "compareMode_Location")
        public final String compareModeLocation;

        @SerializedName(value = "compareMode_Text")
        public final String compareModeText;

        public final boolean isHideFlashLightBtn;

        public final String sharedCollageResult;

        public final String getPhotoTitle;

        public final String getPhotoBody;

        private final List<Object> getPhotoEmail;

        private final String printSize;

        public final String printBorderArea;

        private final String photoOnSrvDays;

        private final List<Object> customApplyLook;

        /**
         * These are the field defaults. With Gson, keys missing from the JSON keep these values.
         * The compare-mode defaults "right" and "down" are the same as those in ModeTextSettings.
         */
        public ShadeFinderSetting() {
            this.isEnableSurveyForm = false;
            this.enableSurveyForm = "";
            this.isEnableDetectSkinToneInLiveCam = false;
            this.isDisableCaptureBtnWOMakeupEffect = false;
            this.captureBtnStyle = "";
            this.captureBtnText = Collections.emptyList();
            this.isDisableFlipCamBtn = false;
            this.isHideBeautifySetting = false;
            this.beautifySettingCameraTimer = "";
            this.beautifySettingIsEnableSkinSmooth = false;
            this.beautifySettingFaceReShape = 0;
            this.beautifySettingEyeEnlarger = 0;
            this.beautifySettingSkinSmootherIntensity = 0;
            this.hideLiveCamCategory = false;
            this.hideLiveCamCategoryItems = Collections.emptyList();
            this.isHideEffectPanelBtn = false;
            this.isRemoveCategoryName = false;
            this.skipEditRoom = false;
            this.toleranceTime = 0;
            this.isEnableCompareMode = false;
            this.compareModeEffectArea = "right";
            this.isEnableCompareModeDefault = false;
            this.compareModeLocation = "down";
            this.compareModeText = "";
            this.isHideFlashLightBtn = false;
            this.sharedCollageResult = "";
            this.getPhotoTitle = "";
            this.getPhotoBody = "";
            this.getPhotoEmail = Collections.emptyList();
            this.printSize = "";
            this.printBorderArea = "";
            this.photoOnSrvDays = "0";
            this.customApplyLook = Collections.emptyList();
        }

        // Digits of the timer setting, accepted only if the camera supports that timer
        public final int getCameraTimerSeconds() {
            int timerSeconds = 0;
            // An empty setting, or "off" in any letter case, means no timer (0).
            if (!TextUtils.isEmpty(beautifySettingCameraTimer) && !"off".equalsIgnoreCase(beautifySettingCameraTimer)) {
                // Keeps only the digits, so "5 sec" becomes 5 and "3s" becomes 3. Text with no
                // digits falls back to 0.
                int timerSeconds1 = PriceParser.parseIntOrDefault(beautifySettingCameraTimer.replaceAll("\\D+",""), 0);
                if (CameraCtrl.TIMER_SECONDS.contains(timerSeconds1)) {
                    timerSeconds = timerSeconds1;
                }
            }
            return timerSeconds;
        }

        public final List<LiveCategoryCtrl.LiveCategory> buildHiddenCategories() {
            // The result always starts with the default categories, and the listed names are
            // appended after them.
            List<LiveCategoryCtrl.LiveCategory> hiddenCategoryItems = new ArrayList<>(BrandSetting.getDefaultCategories2());
            int count = CollectionUtils.isEmpty(hideLiveCamCategoryItems) ? 0 : hideLiveCamCategoryItems.size();

            for (int i = 0; i < count; i++) {
                String key = hideLiveCamCategoryItems.get(i);
                if (!TextUtils.isEmpty(key)) {
                    // Lookup here is by name. Blank entries and names with no match are skipped.
                    LiveCategoryCtrl.LiveCategory category = (LiveCategoryCtrl.LiveCategory) BrandSetting.getCategoriesByName().get(key);
                    if (category != null) {
                        hiddenCategoryItems.add(category);
                    }
                }
            }

            return hiddenCategoryItems;
        }

        /**
         * Unlike buildHiddenCategories, this starts with no defaults and matches items by key. An
         * empty or missing item list gives an empty result.
         */
        public final List<LiveCategoryCtrl.LiveCategory> buildHiddenCategoriesByKey() {
            List<LiveCategoryCtrl.LiveCategory> hiddenCategoryItems = new ArrayList<>();
            int count = CollectionUtils.isEmpty(hideLiveCamCategoryItems) ? 0 : hideLiveCamCategoryItems.size();

            for (int i = 0; i < count; i++) {
                String key = hideLiveCamCategoryItems.get(i);
                if (!TextUtils.isEmpty(key)) {
                    LiveCategoryCtrl.LiveCategory category = (LiveCategoryCtrl.LiveCategory) BrandSetting.getCategoriesByKey().get(key);
                    if (category != null) {
                        hiddenCategoryItems.add(category);
                    }
                }
            }

            return hiddenCategoryItems;
        }

        public int getPhotoOnSrvDays() {
            try {
                // parseInt throws NumberFormatException for null as well as for non-numeric text,
                // so both yield 0.
                return Integer.parseInt(photoOnSrvDays);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int getPrintWidth(){
            if (TextUtils.isEmpty(printSize)) return 0;
            // "4x6" and "4 X 6" both give 4 here. String.split drops a trailing empty part, so
            // "4x" has one part and returns 0.
            String[] split = printSize.split("[xX]"); //split with letter x or X
            if (split.length !=2) {
                return 0;
            }
            return PriceParser.parseInt(split[0].trim());
        }

        public int getPrintHeight(){
            if (TextUtils.isEmpty(printSize)) return 0;
            // Parses the same way as getPrintWidth, so "4x6" gives 6.
            String[] split = printSize.split("[xX]"); //split with letter x or X
            if (split.length !=2) {
                return 0;
            }
            return PriceParser.parseInt(split[1].trim());
        }
    }

    public static final class ModeTextSettings {
        public String effectArea = "right";
        public String text = "";
        public String location = "down"; //up,down
        public List<String> turnOnCategories = Collections.emptyList();
        public boolean compareModeEnabled = false;

        /**
         * For an object without a customProperties array this returns the defaults: "right",
         * "down", empty text and compare mode off. Unknown property names are ignored.
         */
        public static ModeTextSettings parseCustomProperties(JSONObject json) {
            ModeTextSettings ret = new ModeTextSettings();

            try {
                JSONArray customProperties = json.optJSONArray("customProperties");
                int length = customProperties != null ? customProperties.length() : 0;

                // A non-object element throws JSONException and ends the loop, but settings read
                // before it are kept. A repeated name overwrites the earlier value.
                for (int i = 0; i < length; i++) {
                    JSONObject customProp = customProperties.getJSONObject(i);
                    String name = customProp.optString("name");

                    if (!TextUtils.isEmpty(name)) {
                        switch (name) {
                            case "isEnableCompareMode":
                                // optBoolean gives false when the value is missing or cannot be
                                // read as a boolean.
                                ret.compareModeEnabled = customProp.optBoolean("value");
                                break;
                            case "compareMode_EffectArea":
                                ret.effectArea = customProp.optString("value");
                                // Any value other than "left" or "right", including a missing one,
                                // resets to "right".
                                if (!"left".equals(ret.effectArea) && !"right".equals(ret.effectArea)) {
                                    ret.effectArea = "right";
                                }
                                break;
                            case "compareMode_Location":
                                ret.location = customProp.optString("value");
                                // Only "up" or "down" are kept; anything else becomes "down".
                                if (!"up".equals(ret.location) && !"down".equals(ret.location)) {
                                    ret.location = "down";
                                }
                                break;
                            case "turnOnComparedModeCategory":
                                // Splits on commas without trimming, so "lip, eye" gives "lip" and
                                // " eye". An absent value still yields one empty entry.
                                ret.turnOnCategories = Arrays.asList(customProp.optString("value").split(","));
                                break;
                            case "compareMode_Text":
                                ret.text = customProp.optString("value");
                                if (TextUtils.isEmpty(ret.text)) {
                                    ret.text = "";
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            catch (JSONException e) {
                Log.errorThrowable("ConsultationModeUnit", "parseCustomProperties exception", e);
            }

            return ret;
        }

        public ModeTextSettings() {
        }

        public String getText() {
            return text;
        }

        /**
         * Any location other than "up" counts as down.
         */
        public boolean isLocationUp() {
            return "up".equals(location);
        }
    }

    @Gsonlizable
    public static final class ComponentGroup {

        private final String type;

        private final List<String> guidList;

        public ComponentGroup() {
            this.type = "";
            this.guidList = Collections.emptyList();
        }

        public List<String> getGuidList() {
            // Returns a read-only view, so callers cannot change the group's list through it.
            return Collections.unmodifiableList(guidList);
        }

        public String getType() {
            return type;
        }
    }

    @Gsonlizable
    public static final class ComponentSource {

        private final String captureBtnStyle;

        private final List<LocalizedText> captureBtnText;

        private final List<ComponentGroup> patternList = Collections.emptyList();

        public ComponentSource() {
            this.captureBtnStyle = "";
            this.captureBtnText = Collections.emptyList();
        }

        public String getCaptureButtonText() {
            String language = ConsultationLabels.getLabel();

            if (!CollectionUtils.isEmpty(captureBtnText)) {
                Locale locale = LocaleUtils2.parseLocale(language);
                for (LocalizedText t : captureBtnText) {
                    // Matches on the language only, so a label parsed to "en_US" matches an entry
                    // with lang "en". Entries with empty text are skipped, and the bundled string
                    // is the fallback.
                    if (t != null && TextUtils.equals(locale.getLanguage(), t.lang) && !TextUtils.isEmpty(t.text)) {
                        return t.text;
                    }
                }
            }

            return ResourceUtils.getString(R.string.ai_recommend_see_product_details);
        }

        public List<ComponentGroup> getPatternList() {
            return Collections.unmodifiableList(patternList);
        }

        /**
         * @return true if the capture button should display as a text button
         */
        public boolean isTextCaptureStyle() {
            // Needs captureBtnStyle to be exactly "text" in lower case.
            return "text".equals(captureBtnStyle) && !TextUtils.isEmpty(getCaptureButtonText());
        }
    }

    public static class BrandSetting {
        public final List<LiveCategoryCtrl.LiveCategory> liveCamCategoryItems;

        public final String brandId;
        public final String brandLogo;
        public final boolean hideLiveCamCategory;
        public final boolean aiRecommendEnabled;
        public final boolean isPromo;

        public ShadeFinderSetting shadeFinder = BrandSetting.defaultShadeFinder;
        public boolean countlyDisableAll;
        public boolean countlyCustomEnabled;

        public final String buttonText;

        public boolean accessibilityUi;

        public boolean badLightingToast;

        public List<String> guideItemGuids = Collections.emptyList();

        public enum BrandWallStyle {
            /**
             * The code is the second argument to match. maxItemPerPage is rows times columns, so
             * "2_4" is two rows of four, giving 8 per page.
             */
            ONE_ROW_FOUR_COLUMNS("1", 4, 4),
            TWO_ROWS_THREE_COLUMN("2", 3, 6),
            TWO_ROWS_FOUR_COLUMNS("2_4", 4, 8);

            private final String brandWallStyle;
            private final int numOfColumn;
            private final int maxItemPerPage;

            BrandWallStyle(String style, int columnCount, int itemCount) {
                this.brandWallStyle = style;
                this.numOfColumn = columnCount;
                this.maxItemPerPage = itemCount;
            }

            /**
             * @param expectedStyle The style to match
             * @param defaultStyle  A default value if nothing matches.
             * @return the matching style, or <code>defaultStyle</code>.
             */
            public static BrandWallStyle fromCode(final String expectedStyle, @NonNull final BrandWallStyle defaultStyle) {
                // An empty or unknown code returns defaultStyle, and so does one that differs only
                // in letter case.
                if (!StringUtils2.isEmpty(expectedStyle)) {
                    for (BrandWallStyle style : values()) {
                        if (style.brandWallStyle.equals(expectedStyle)) {
                            return style;
                        }
                    }
                }

                return defaultStyle;
            }

            public final String getCode() {
                return this.brandWallStyle;
            }

            public final int getMaxItemPerPage() {
                return maxItemPerPage;
            }

            public final int getNumOfColumn() {
                return numOfColumn;
            }
        }

        public BrandWallStyle brandWallStyle = BrandWallStyle.TWO_ROWS_THREE_COLUMN;
        public final String lookUrl;

        public boolean needsSync;
        public boolean autoPlay;

        public ExtraInfo extraInfo = new ExtraInfo();
        public boolean enableFacialRecognition = false;
        public String expiredPageUrl = "";

        public final String captureButtonDeepLink;
        public final boolean allowCustomer;

        public final boolean allowShare;

        public List<Long> brandWallCmsIds = Collections.emptyList();

        public final String bannerTitle;

        public boolean isCountlyDisableAll() {
            return countlyDisableAll;
        }

        public List<Long> getBrandWallCmsIds() {
            return Collections.unmodifiableList(brandWallCmsIds);
        }

        public BrandWallStyle getBrandWallStyle() {
            return brandWallStyle;
        }

        public boolean isAllowCustomer() {
            return allowCustomer;
        }

        public List<String> getGuideItemGuids() {
            return guideItemGuids;
        }

        public boolean isAllowShare() {
            return allowShare;
        }

        public boolean isNeedsSync() {
            return needsSync;
        }

        public boolean isAccessibilityUi() {
            return accessibilityUi;
        }

        public boolean isBadLightingToast() {
            return badLightingToast;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getCaptureButtonDeepLink() {
            return captureButtonDeepLink;
        }

        public boolean isCountlyCustomEnabled() {
            return countlyCustomEnabled;
        }
    }

    @Gsonlizable
    public static final class EditSettings {
        /**
         * This shared instance marks "no button configured", and hasText compares against it by
         * identity.
         */
        public static final TextButton EMPTY_TEXT_BUTTON = new TextButton();

        private final TextButton textBtn;

        private EditSettings() {
            this.textBtn = EMPTY_TEXT_BUTTON;
        }

        @Gsonlizable
        public static final class TextItem {
            private final String lang;

            private final String text;

            private TextItem() {
                this.lang = "";
                this.text = "";
            }
        }

        @Gsonlizable
        public static final class TextButton {
            private final String bgColor;

            private final String textColor;

            private final List<TextItem> textList = Collections.emptyList();

            private TextButton() {
                this.bgColor = "";
                this.textColor = "";
            }

            public final String getTextFor(String textLanguage) {
                if (!CollectionUtils.isEmpty(textList)) {
                    Locale locale = LocaleUtils2.parseLocale(textLanguage);
                    for (TextItem t : textList) {
                        // The first entry for the language wins even if its text is empty. Unlike
                        // ComponentSource, empty text is not skipped here.
                        if (t != null && TextUtils.equals(locale.getLanguage(), t.lang)) {
                            return t.text;
                        }
                    }
                }
                return "";
            }
        }

        public final int parseColor(final String color, final int defaultColor) {
            try {
                // Catching Throwable also covers the empty default colour strings, which
                // parseColor rejects, so unset colours become the given default (transparent for
                // both getters).
                return Color.parseColor(color);
            } catch (Throwable e) {
                // Fail gracefully
                return defaultColor;
            }
        }

        public boolean hasText() {
            // This is an identity check against the shared sentinel. A button read from data
            // counts only if it has text for the current label's language.
            return textBtn != EMPTY_TEXT_BUTTON && textBtn != null && !TextUtils.isEmpty(getText());
        }

        public int getBgColorInt() {
            return parseColor(textBtn.bgColor, Color.TRANSPARENT);
        }

        public int getTextColorInt() {
            return parseColor(textBtn.textColor, Color.TRANSPARENT);
        }

        public String getText() {
            String language = ConsultationLabels.getLabel();
            return textBtn.getTextFor(language);
        }
    }

    @Gsonlizable
    public static final class LocalizedText {
        private final String lang;

        private final String text;

        private LocalizedText() {
            this.lang = "";
            this.text = "";
        }
    }

}
