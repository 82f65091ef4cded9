/*
 * Central catalog of ad placement settings. Static AdLayoutConfig fields pair each placement with
 * its native, Google-native and banner layouts. The create*Params factories build a new
 * PFADInitParam on each call from a unit id, one of those layout configs, a view-id binder from
 * the create*Binder methods, a country and a banner size. Three static lookups let an int
 * preference replace a caller's default unit id. The only instance state is the atomic loaded
 * flag, and the constructor hands its PFADInitParam to AdErrorMapper.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.beautycircle.utility.AccountManager;
import com.lanroRel.PFADInitParam;

import app.ads2.AdErrorMapper;
import ads.AdLayoutConfig;
import app.ads2.NativeAdViewConfig;

import app.content.LocaleHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import app.util.ResourceUtils;

/**
 * Nearly all members are static and usable without an instance; an instance adds only the loaded
 * flag on top of AdErrorMapper.
 */
public class AdConfig extends AdErrorMapper {

    /**
     * AtomicBoolean, so a value written through setLoaded on one thread is seen by reads on
     * another; it starts false.
     */
    public final AtomicBoolean loaded = new AtomicBoolean(false);

    /** The placements whose missing ad links to the store (AdController names them). */
    public static final String RESULT_PAGE = "ymk_android_result_page_ad8";
    /**
     * The same string is repeated as a literal in createPhotoPickerAdParams, as RESULT_PAGE's is
     * in createResultPageAdParams, so renaming a unit means changing both places.
     */
    public static final String PHOTO_PICKER = "ymk_android_photopicker_ad7";
    /**
     * Matches the literal in createLeaveAppAdParams.
     */
    public static final String BACK_KEY = "ymk_android_leaveapp_ad7";

    /**
     * The unit ids from here down are returned only by the preference override lookups at the end
     * of the class, never by the factories.
     */
    private static final String ADMOB_GMS_UNIT_ID       = "YOUR_ADMOB_AD_UNIT_ID_1";
    private static final String BANNER_UNIT_ID          = "YOUR_ADMOB_AD_UNIT_ID_2";
    /**
     * Two preference values, 11 and 14, both select this id in getBannerUnitId.
     */
    private static final String BANNER_TEST_UNIT_ID     = "YOUR_ADMOB_AD_UNIT_ID_3";
    private static final String BANNER_GMS_UNIT_ID      = "YOUR_ADMOB_AD_UNIT_ID_4";

    private static final String INTERSTITIAL_GMS_UNIT_ID  = "YOUR_ADMOB_AD_UNIT_ID_5";

    /**
     * Mutable statics that the banner factories read at call time, so each must be assigned before
     * its factory runs; reassigning one later does not change a PFADInitParam that was already
     * built.
     */
    public static AdLayoutConfig flatBannerParams;
    public static AdLayoutConfig shareBannerParams;
    public static AdLayoutConfig resultBannerParams;

    /**
     * Has no banner layout, which fits createTileAdParams leaving banner fallback off.
     */
    public static final AdLayoutConfig tileAdParams = new AdLayoutConfig()
            .setNativeLayout(R.layout.view_launcher_native_ad_tile_item)
            .setGoogleNativeLayout(R.layout.view_launcher_native_ad_tile_google_item);

    public static final AdLayoutConfig resultPageAdParams = new AdLayoutConfig()
            .setNativeLayout(R.layout.view_ad_unit_item)
            .setGoogleNativeLayout(R.layout.view_ad_google_item)
            .setBannerLayout(R.layout.view_result_page_banner_item);

    public static final AdLayoutConfig leaveAppAdParams = new AdLayoutConfig()
            .setNativeLayout(R.layout.view_ad_unit_item_leave)
            .setGoogleNativeLayout(R.layout.view_ad_google_item_leave)
            .setBannerLayout(R.layout.view_back_key_banner_ad_item);

    /**
     * Sets no plain native layout, only the Google native and banner ones.
     */
    public static final AdLayoutConfig photoPickerAdParams = new AdLayoutConfig()
            .setGoogleNativeLayout(R.layout.view_picker_native_ad_google_item)
            .setBannerLayout(R.layout.view_picker_banner_ad);

    public static final AdLayoutConfig launcherTopBannerParams = new AdLayoutConfig()
            .setNativeLayout(R.layout.view_launcher_top_banner_ad_item)
            .setGoogleNativeLayout(R.layout.view_launcher_top_banner_ad)
            .setBannerLayout(R.layout.view_launcher_top_banner_ad_banner_item);

    public static final AdLayoutConfig launcherAdCardParams = new AdLayoutConfig()
            .setNativeLayout(R.layout.view_launcher_ad_card_item)
            .setGoogleNativeLayout(R.layout.view_launcher_ad_card);

    /**
     * Forwards the param to AdErrorMapper unchanged.
     */
    public AdConfig(PFADInitParam param) {
        super(param);
    }

    /**
     * Plain data holder with public mutable fields; maxCount starts at 20, while the other ints
     * start at zero and the Strings at null.
     */
    public static class AdSettings {
        public String id;
        public String name;
        public String type;
        public String source;
        public int width;
        public int height;
        public String title;
        public String url;
        public int priority;
        public int maxCount = 20;
        public int adType;
        public String adSource;
        public String admobNativeUnitId;
        public String admobBannerUnitId;
        public String admobInterstitialUnitId;
        public String admobOpenAdUnitId;
        /** How many times a day the ad may show. */
        public int maxShowCount;
        public int showInTimes;
        /** Which turns show the ad, a pattern such as "YNN" repeated over the show count. */
        public String showOrder;
        /** Days to wait between two shows. */
        public int intervalDays;
    }

    /**
     * Has a single method, so a lambda can implement it.
     */
    public interface ServerCallback {
        void onServerCallback();
    }

    /**
     * Country comes from AccountManager here, while the launcher, leave-app and photo-picker
     * factories take it from LocaleHelper.
     */
    public static PFADInitParam createResultBannerParams() {
        return PFADInitParam.create()
                .setUnitId("ymk_android_aging_result_banner_ad1")
                .setLayoutConfig(resultBannerParams)
                .setViewConfig(createBannerMediaBinder())
                .setCountry(AccountManager.getCountryCode())
                .setBannerSize(PFADInitParam.BannerSize.BANNER);
    }

    public static PFADInitParam createShareBannerParams() {
        return PFADInitParam.create()
                .setUnitId("ymk_android_aging_share_banner_ad1")
                .setLayoutConfig(shareBannerParams)
                .setViewConfig(createShareBannerBinder())
                .setCountry(AccountManager.getCountryCode())
                .setBannerSize(PFADInitParam.BannerSize.BANNER);
    }

    /**
     * This factory and the three interstitial ones below set only a unit id, leaving every other
     * option at the PFADInitParam defaults.
     */
    public static PFADInitParam createOpenAdParams() {
        return PFADInitParam.create()
                .setUnitId("ymk_android_open_ad_ad1");
    }

    public static PFADInitParam createLiveCamInterstitialParams() {
        return PFADInitParam.create()
                .setUnitId("ymk_android_live_cam_interstitial_ad3");
    }

    public static PFADInitParam createResultInterstitialParams() {
        return PFADInitParam.create()
                .setUnitId("ymk_android_result_page_interstitial_ad3");
    }

    public static PFADInitParam createPhotoPickerInterstitialParams() {
        return PFADInitParam.create()
                .setUnitId("ymk_android_photopicker_interstitial_ad1");
    }

    /**
     * Native with preload, falling back to a medium-rectangle banner; it reuses
     * createResultBannerBinder, so the launcherTopBannerParams layouts must contain the view ids
     * that binder names.
     */
    public static PFADInitParam createLauncherBannerParams() {
        return PFADInitParam.create()
                .setUnitId("ymk_android_launcher_banner_ad4")
                .setLayoutConfig(launcherTopBannerParams)

                .setNativeEnabled(true)

                .setPreloadEnabled(true)
                .setBannerFallbackEnabled(true)

                .setViewConfig(createResultBannerBinder())
                .setCountry(LocaleHelper.getCountry())
                .setBannerSize(PFADInitParam.BannerSize.MEDIUM_RECTANGLE);
    }

    public static PFADInitParam createFlatBannerParams() {
        return PFADInitParam.create()
                .setUnitId("ymk_Android_launcher_flat_banner_ad_relayout")
                .setLayoutConfig(flatBannerParams)
                .setViewConfig(createFlatBannerBinder())
                .setCountry(AccountManager.getCountryCode())
                .setBannerSize(PFADInitParam.BannerSize.BANNER);
    }

    /**
     * Sets no country, no banner size and no banner fallback, so this placement only serves native
     * ads through tileAdParams.
     */
    public static PFADInitParam createTileAdParams() {
        return PFADInitParam.create()
                .setUnitId("ymk_android_launcher_tile_ad5")
                .setLayoutConfig(tileAdParams)
                .setNativeEnabled(true)
                .setPreloadEnabled(true)
                .setViewConfig(createTileBinder());
    }

    /**
     * Of all the factories, only this one enables video, and its binder is the only one that sets
     * a video view id; no country is set.
     */
    public static PFADInitParam createResultPageAdParams() {
        return PFADInitParam.create()
                .setUnitId("ymk_android_result_page_ad8")
                .setLayoutConfig(resultPageAdParams)
                .setNativeEnabled(true)

                .setVideoEnabled(true)
                .setBannerFallbackEnabled(true)

                .setViewConfig(createResultPageBinder())
                .setBannerSize(PFADInitParam.BannerSize.MEDIUM_RECTANGLE);
    }

    public static PFADInitParam createLeaveAppAdParams() {
        return PFADInitParam.create()
                .setUnitId("ymk_android_leaveapp_ad7")
                .setLayoutConfig(leaveAppAdParams)
                .setNativeEnabled(true)
                .setBannerFallbackEnabled(true)
                .setViewConfig(createLeaveAppBinder())
                .setCountry(LocaleHelper.getCountry())
                .setPreloadEnabled(true)
                .setBannerSize(PFADInitParam.BannerSize.MEDIUM_RECTANGLE);
    }

    /**
     * The width the caller passes goes to setAdaptiveWidth and is only meaningful together with
     * the ADAPTIVE banner size set just before it.
     */
    public static PFADInitParam createPhotoPickerAdParams(int width) {
        return PFADInitParam.create()
                .setUnitId("ymk_android_photopicker_ad7")
                .setLayoutConfig(photoPickerAdParams)
                .setNativeEnabled(true)
                .setPreloadEnabled(true)
                .setViewConfig(createPhotoPickerBinder())
                .setCountry(LocaleHelper.getCountry())
                .setBannerSize(PFADInitParam.BannerSize.ADAPTIVE)
                .setAdaptiveWidth(width);
    }

    /**
     * Binds just the icon, the ad-choices view and the ad view, with no title or body; the corner
     * radius is the t12dp dimension converted to pixels.
     */
    public static NativeAdViewConfig createTileBinder() {
        return new NativeAdViewConfig()
                .setIconId(R.id.native_ad_icon)
                .setAdChoicesId(R.id.adChoices_icon_img)
                .setNativeAdViewId(R.id.nativeAdView)
                .setCornerRadius(ResourceUtils.getDimensionPixelSize(R.dimen.t12dp));
    }

    /**
     * The fullest static binder except for video; it is used by the launcher banner, not by the
     * result page.
     */
    public static NativeAdViewConfig createResultBannerBinder() {
        return new NativeAdViewConfig()
                .setIconId(R.id.native_ad_icon)
                .setTitleId(R.id.native_ad_title)
                .setBodyId(R.id.native_ad_body)
                .setImageId(R.id.native_ad_image)
                .setCallToActionId(R.id.native_ad_call_to_action)
                .setAdChoicesId(R.id.adChoices_icon_img)
                .setNativeAdViewId(R.id.nativeAdView)
                .setMediaContainerId(R.id.native_ad_media_container);
    }

    public static NativeAdViewConfig createResultPageBinder() {
        return new NativeAdViewConfig()
                .setIconId(R.id.native_ad_icon)
                .setTitleId(R.id.native_ad_title)
                .setBodyId(R.id.native_ad_body)
                .setImageId(R.id.native_ad_image)
                .setCallToActionId(R.id.native_ad_call_to_action)
                .setAdChoicesId(R.id.adChoices_icon_img)
                .setNativeAdViewId(R.id.nativeAdView)
                .setVideoId(R.id.native_ad_video)
                .setMediaContainerId(R.id.native_ad_media_container);
    }

    /**
     * Omits the body and image ids, so the leave-app layouts need not contain those views.
     */
    public static NativeAdViewConfig createLeaveAppBinder() {
        return new NativeAdViewConfig()
                .setIconId(R.id.native_ad_icon)
                .setTitleId(R.id.native_ad_title)
                .setCallToActionId(R.id.native_ad_call_to_action)
                .setAdChoicesId(R.id.adChoices_icon_img)
                .setNativeAdViewId(R.id.nativeAdView)
                .setMediaContainerId(R.id.native_ad_media_container);
    }

    public static NativeAdViewConfig createPhotoPickerBinder() {
        return new NativeAdViewConfig()
                .setIconId(R.id.native_ad_icon)
                .setCallToActionId(R.id.native_ad_call_to_action)
                .setBodyId(R.id.native_ad_body)
                .setAdChoicesId(R.id.adChoices_icon_img)
                .setTitleId(R.id.native_ad_title)
                .setNativeAdViewId(R.id.nativeAdView)
                .setMediaContainerId(R.id.native_ad_media_container);
    }

    /**
     * This binder and the next two set only a media container id, since these placements render a
     * banner inside that container.
     */
    public static NativeAdViewConfig createBannerMediaBinder() {
        return new NativeAdViewConfig()
                .setMediaContainerId(R.id.ad_media_container);
    }

    public static NativeAdViewConfig createShareBannerBinder() {
        return new NativeAdViewConfig()
                .setMediaContainerId(R.id.ad_media_container);
    }

    public static NativeAdViewConfig createFlatBannerBinder() {
        return new NativeAdViewConfig().setMediaContainerId(R.id.ad_media_container);
    }

    // Returns the unit id forced by the banner mediation preference, or the given default
    public static String getBannerUnitId(String defaultId) {
        // An unset preference reads as 0, matches no case and returns defaultId; for example, 13
        // returns BANNER_GMS_UNIT_ID and 12 returns defaultId.
        String unitId = defaultId;
        switch (PreferenceHelper.getIntPreference("FORCE_BANNER_MEDIATION_SOURCE", 0)) {
            case 11:
                unitId = BANNER_TEST_UNIT_ID;
                break;
            case 13:
                unitId = BANNER_GMS_UNIT_ID;
                break;
            case 14:
                unitId = BANNER_TEST_UNIT_ID;
                break;
        }
        return unitId;
    }

    // Returns the unit id forced by the AdMob mediation preference, or the given default
    public static String getAdmobUnitId(String defaultId) {
        String unitId = defaultId;
        // Value 2 gives ADMOB_GMS_UNIT_ID and value 5 gives BANNER_UNIT_ID, even though this is
        // the AdMob lookup; any other value keeps defaultId.
        switch (PreferenceHelper.getIntPreference("FORCE_ADMOB_MEDIATION_SOURCE", 0)) {
            case 2:
                unitId = ADMOB_GMS_UNIT_ID;
                break;
            case 5:
                unitId = BANNER_UNIT_ID;
                break;
        }
        return unitId;
    }

    // Returns the unit id forced by the interstitial mediation preference, or the given default
    public static String getInterstitialUnitId(String defaultId) {
        String unitId = defaultId;
        // Only the value 21 overrides the default here.
        switch (PreferenceHelper.getIntPreference("FORCE_INTERSTITIAL_MEDIATION_SOURCE", 0)) {
            case 21:
                unitId = INTERSTITIAL_GMS_UNIT_ID;
                break;
        }
        return unitId;
    }

    /**
     * Writes through the atomic flag and does not replace the field, which is final.
     */
    public void setLoaded(boolean loaded) {
        this.loaded.set(loaded);
    }
}
