// Stand-in for the PF ads module's ad request parameters (com.lanroRel; module not in this build):
// which ad unit a placement asks for and how it is laid out. Layout, view, post-option and
// targeting values are the app's own objects, kept as they are given.
package com.lanroRel;

public class PFADInitParam {
    public enum BannerSize {
        BANNER, MEDIUM_RECTANGLE, ADAPTIVE
    }

    public String adId = "";
    public String adPlaceId = "";
    /** The module's short name of the placement id. */
    public String o = "";
    public String adUnitId = "";
    public String pfAdUnitId = "";
    public String placement = "";
    public String country = "";
    public String admobNativeUnitId = "";
    public String admobBannerUnitId = "";
    public String admobInterstitialUnitId = "";
    public String admobOpenAdUnitId = "";
    public BannerSize bannerSize = BannerSize.BANNER;
    public int adaptiveWidth;
    public boolean autoRefresh;
    public boolean bannerFallbackEnabled;
    public boolean cacheEnabled;
    public boolean cacheUnimpressedOnly;
    public boolean nativeEnabled;
    public boolean preload;
    public boolean videoEnabled;
    public Object layoutConfig;
    public Object viewConfig;
    public Object postOptions;
    public Object targeting;

    public static PFADInitParam create() {
        return new PFADInitParam();
    }

    /** The app's name of the placement: its ad id, unit and placement all follow it. */
    public PFADInitParam setUnitId(String unitId) {
        adId = unitId;
        adPlaceId = unitId;
        o = unitId;
        pfAdUnitId = unitId;
        placement = unitId;
        return this;
    }

    public PFADInitParam setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public PFADInitParam setAdaptiveWidth(int width) {
        adaptiveWidth = width;
        return this;
    }

    public PFADInitParam setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        return this;
    }

    public PFADInitParam setBannerFallbackEnabled(boolean enabled) {
        bannerFallbackEnabled = enabled;
        return this;
    }

    public PFADInitParam setBannerSize(BannerSize size) {
        bannerSize = size;
        return this;
    }

    public PFADInitParam setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        return this;
    }

    public PFADInitParam setCountry(String country) {
        this.country = country;
        return this;
    }

    public PFADInitParam setLayoutConfig(Object config) {
        layoutConfig = config;
        return this;
    }

    public PFADInitParam setNativeEnabled(boolean enabled) {
        nativeEnabled = enabled;
        return this;
    }

    public PFADInitParam setPostOptions(Object options) {
        postOptions = options;
        return this;
    }

    public PFADInitParam setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public PFADInitParam setPreloadEnabled(boolean preload) {
        return setPreload(preload);
    }

    public PFADInitParam setTargeting(Object targeting) {
        this.targeting = targeting;
        return this;
    }

    public PFADInitParam setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
        return this;
    }

    public PFADInitParam setViewConfig(Object config) {
        viewConfig = config;
        return this;
    }
}
