package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.Nullable;

import app.response.BeautyProfile;

import zenratro.SkuListResponse;

/** Reads the SKU trees the SKU requests saved (SkuCacheHelper), by type and cache key. */
public final class SkuTreeHelper {

    private SkuTreeHelper() {
    }

    /**
     * The SKU tree of one type (its SKUs in the server's order) saved under the cache key (the
     * request's language), or null when none was saved. The profile and locale name the request
     * the tree came from; the saved tree is keyed by the cache key alone.
     */
    @Nullable
    public static SkuListResponse getSkuList(@Nullable BeautyProfile profile, String type, String locale, String cacheKey) {
        return SkuCacheHelper.getCachedTreeResponse(cacheKey, type);
    }
}
