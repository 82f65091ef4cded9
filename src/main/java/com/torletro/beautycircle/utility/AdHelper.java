/*
 * Builds the init parameters and view bindings for two native ad slots, one for launcher posts and
 * one for trending posts. Each create...AdParam method looks up an ad unit id by slot number and
 * returns null when none is configured. Otherwise it combines the slot's static post options, its
 * view binder and the account's ad targeting into a parameter set with preload, caching and
 * auto-refresh turned on. The two binders map the same ad asset views, except that the trending
 * one also binds a background view.
 */
package com.torletro.beautycircle.utility;

import androidx.annotation.Nullable;

import app.ads2.AdErrorMapper;
import ads.AdPostOptions;
import app.ads2.NativeAdViewConfig;
import app.resources.LayoutRes2;
import app.resources.ViewIds;

import com.lanroRel.PFADInitParam;

public class AdHelper extends AdErrorMapper {

    public AdHelper(PFADInitParam param) {
        super(param);
    }

    /**
     * Each slot's post options only choose its item layout; they are built once when the class
     * loads and passed to every param the matching factory creates.
     */
    public static final AdPostOptions launcherPostOptions = new AdPostOptions().setLayoutId(LayoutRes2.bc_view_ad_google_item_launcher_post);
    public static final AdPostOptions trendingPostOptions = new AdPostOptions().setLayoutId(LayoutRes2.bc_view_ad_google_item_trending_post);

    @Nullable
    public static PFADInitParam createLauncherAdParam(){
        // Slot 2 selects the launcher ad unit; a null id means no ad is configured, so callers
        // must handle a null return.
        String adUnitId = AdUnitIds.getAdUnitId(2);
        if (adUnitId == null){
            return null;
        }

        return PFADInitParam.create()
                .setAdUnitId(adUnitId)
                .setPostOptions(launcherPostOptions)
                .setPreload(true)
                .setCacheEnabled(true)
                .setViewConfig(createLauncherViewBinder())
                .setTargeting(AccountManager.getAdTargeting())
                .setAutoRefresh(true);
    }

    public static NativeAdViewConfig createLauncherViewBinder() {
        return new NativeAdViewConfig()
                .setIconViewId(ViewIds.post_avatar)
                .setTitleViewId(ViewIds.google_ad_title)
                .setBodyViewId(ViewIds.google_ad_description)
                .setCallToActionViewId(ViewIds.google_ad_call_to_action)
                .setNativeAdViewId(ViewIds.nativeAdView)
                .setMediaViewId(ViewIds.google_ad_cover_image);
    }

    @Nullable
    public static PFADInitParam createTrendingAdParam(){
        // Slot 1 selects the trending ad unit, with the same null-return contract as the launcher
        // slot.
        String adUnitId = AdUnitIds.getAdUnitId(1);
        if (adUnitId == null){
            return null;
        }

        return PFADInitParam.create()
                .setAdUnitId(adUnitId)
                .setPostOptions(trendingPostOptions)
                .setPreload(true)
                .setCacheEnabled(true)
                .setViewConfig(createTrendingViewBinder())
                .setTargeting(AccountManager.getAdTargeting())
                .setAutoRefresh(true);

    }

    public static NativeAdViewConfig createTrendingViewBinder() {
        return new NativeAdViewConfig()
                .setIconViewId(ViewIds.post_avatar)
                .setTitleViewId(ViewIds.google_ad_title)
                .setBodyViewId(ViewIds.google_ad_description)
                .setCallToActionViewId(ViewIds.google_ad_call_to_action)
                .setNativeAdViewId(ViewIds.nativeAdView)
                .setMediaViewId(ViewIds.google_ad_cover_image)
                .setBackgroundViewId(ViewIds.post_cover_background);
    }
}
