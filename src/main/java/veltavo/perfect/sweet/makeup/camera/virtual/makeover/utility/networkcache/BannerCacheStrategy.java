/*
 * Caches banner responses for one ad unit and placement. convert runs on each network result.
 * Unless BannerUtils says a refresh is needed, it may write the JSON into BannerPrefs and records
 * the request time. Landing-brand results are also pushed into the shared bannerCacheHelper.
 * getCached and getState both read that shared helper, so they see whatever the last saveAndParse
 * stored, whatever this instance's ad unit is.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CachePolicy;
import app.network.request.BannerRequests;
import app.response.ResultResponse;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerPrefs;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

public class BannerCacheStrategy extends CacheStrategies.AbstractCacheHandler<ResultResponse, ResultResponse> {

    public final String adUnitName;
    public final String placement;
    /**
     * When true, the response is written to BannerPrefs even if BannerUtils reports no change in
     * the data.
     */
    public final boolean alwaysCache;
    public final CacheProviders.BannerCache bannerProvider =
            CacheProviders.JSONCacheProviders.INSTANCE.bannerCacheHelper;

    public BannerCacheStrategy(@NonNull String adUnitName, @NonNull String placement,
                               boolean alwaysCache) {
        this.adUnitName = adUnitName;
        this.placement = placement;
        this.alwaysCache = alwaysCache;
    }

    @Override
    public ResultResponse convert(ResultResponse result) {

        if (!BannerUtils.needsRefresh(adUnitName, placement, result)) {
            // JSON is built only when a write will happen. alwaysCache forces the write; otherwise
            // only changed data is stored.
            if (alwaysCache || BannerUtils.isBannerDataChanged(adUnitName, result)) {
                String jsonData = BannerRequests.gson.toJson(result, ResultResponse.class);

                // Promote-subscription stores the same JSON under two separate preference entries.
                // Every other unit is saved through saveResult, keyed by adUnitName.
                if (BannerUtils.BannerAdUnitType.PROMOTE_SUBSCRIPTION.getType().equals(adUnitName)) {
                    BannerPrefs.setPromoteSubscribeServerResponse(jsonData);
                    BannerPrefs.setPromoteSubscribeResult(jsonData);
                } else {
                    BannerPrefs.saveResult(adUnitName, jsonData);
                }
            }
            // The timestamp is set only on the no-refresh path. A result that needs a refresh
            // leaves the previous request time unchanged.
            BannerPrefs.setLastRequestTime(adUnitName, System.currentTimeMillis());
        }

        // save landing brand banner data to CacheProviders
        if (BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND.getType().equals(adUnitName)) {
            // Runs whatever the refresh check above decided.
            bannerProvider.saveAndParse(result);
        }
        return result;
    }

    @Override
    public ListenableFuture<ResultResponse> getCached() {
        // Returns an already-completed future holding the helper's current value, cast to
        // ResultResponse.
        return Futures.immediateFuture((ResultResponse) bannerProvider.get());
    }

    @Override
    public CachePolicy getState() {
        return bannerProvider.getPreferences().getCachePolicy();
    }
}
