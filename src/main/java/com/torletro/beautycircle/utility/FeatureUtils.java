/*
 * Answers feature-availability questions from cached server init responses. The synchronous checks
 * read the current static state as it is. The async variants chain onto FeatureFlags.initTask()
 * and settle a SettableFuture in onResult, or fail it with an "error code:N" RuntimeException in
 * onErrorCode. Credit and live-tab checks read FeatureFlags.response, while brand-banner checks
 * read NetworkManager.initResponse instead.
 */
package com.torletro.beautycircle.utility;

import android.text.TextUtils;

import app.util.CollectionUtils;

import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.Key;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import ycl.daltarex.model.network.NetworkManager;

public class FeatureUtils {
    /**
     * Credit is on only when misc.credit equals exactly 1. A missing level of the response, or any
     * other value, gives false, and the answer depends on whatever response is cached at call
     * time.
     */
    public static boolean hasCredit() {
        if (isRestricted())
            return false;

        Key.Init.Response response = FeatureFlags.response;
        return response != null
                && response.misc != null
                && response.misc.credit != null
                && response.misc.credit == 1;
    }

    /**
     * On a restricted build the future resolves to false at once and initTask is never started.
     * Otherwise it applies the same test as hasCredit, but only after the init task reports a
     * result.
     */
    public static ListenableFuture<Boolean> hasCreditAsync() {
        final SettableFuture<Boolean> result = SettableFuture.create();
        if (isRestricted()) {
            result.set(false);
            return result;
        }

        FeatureFlags.initTask().chainTo(new PromisedTask.ResultTask<FeatureFlags>() {
            @Override
            public void onResult(FeatureFlags result1) {
                // The callback parameter is not used; the value comes from the static
                // FeatureFlags.response.
                Key.Init.Response response = FeatureFlags.response;
                result.set(response != null
                        && response.misc != null
                        && response.misc.credit != null
                        && response.misc.credit == 1);
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                result.setException(new RuntimeException("error code:" + errorCode));
            }
        });
        return result;
    }

    /**
     * True when PackageUtils.isYmk4bPlatform() holds, or when both isYmkPlatform() and
     * isAltStoreBuild() hold; the credit checks consult this before any response.
     */
    public static boolean isRestricted() {
        return PackageUtils.isYmk4bPlatform()
                || (PackageUtils.isYmkPlatform() && PackageUtils.isAltStoreBuild());
    }

    public static ListenableFuture<List<ycl.daltarex.model.network.Key.Init.Response.BrandBanner>> fetchBrandBanners() {
        final SettableFuture<List<ycl.daltarex.model.network.Key.Init.Response.BrandBanner>> result = SettableFuture.create();
        FeatureFlags.initTask().chainTo(new PromisedTask.ResultTask<FeatureFlags>() {
            @Override
            public void onResult(FeatureFlags result1) {
                // This reads NetworkManager.initResponse, not FeatureFlags.response, after the
                // FeatureFlags load completes. A missing or empty brand list fails the future with
                // "common error".
                if (hasBrandBanners()) {
                    result.set(NetworkManager.initResponse.misc.brandList);
                } else {
                    result.setException(new RuntimeException("common error"));
                }
            }

            @Override
            public void onErrorCode(int errorCode) {
                // Callers see both an init error and an empty brand list as a failed future; only
                // the message, "error code:N" or "common error", differs.
                super.onErrorCode(errorCode);
                result.setException(new RuntimeException("error code:" + errorCode));
            }
        });
        return result;
    }

    /**
     * Returns a PromisedTask chained after the init task, not a future, and maps each banner to
     * its id in list order. When no banners are present it yields null rather than an empty list,
     * so callers must handle null.
     */
    public static PromisedTask<?, ?, List<Long>> fetchBrandIds() {
        return FeatureFlags.initTask().setNext(new PromisedTask<FeatureFlags, Void, List<Long>>() {
            @Override
            @Nullable
            public List<Long> doWork(FeatureFlags param) throws TaskError {
                List<Long> result = null;
                if (hasBrandBanners()) {
                    List<ycl.daltarex.model.network.Key.Init.Response.BrandBanner> brandList = NetworkManager.initResponse.misc.brandList;
                    if (brandList == null) {
                        return null;
                    }

                    result = new ArrayList<>();
                    for (ycl.daltarex.model.network.Key.Init.Response.BrandBanner banner : brandList) {
                        result.add(banner.id);
                    }
                }
                return result;
            }
        });
    }

    /**
     * Reads NetworkManager.initResponse directly, with no restriction check and no waiting, so it
     * reflects only the response present at call time.
     */
    public static boolean hasBrandBanners() {
        return NetworkManager.initResponse != null
                && NetworkManager.initResponse.misc != null
                && !CollectionUtils.isEmpty(NetworkManager.initResponse.misc.brandList);
    }

    /**
     * Requires discoverTab to contain "LIVE" and live.domainUrl to be neither null nor empty.
     * Being synchronous, it returns false if FeatureFlags.response is not loaded yet.
     */
    @Deprecated
    public static boolean isLiveTabEnabled() {
        Key.Init.Response response = FeatureFlags.response;
        return response != null
                && response.discoverTab != null
                && !response.discoverTab.isEmpty()
                && FeatureFlags.response.discoverTab.contains("LIVE")
                && FeatureFlags.response.live != null
                && !TextUtils.isEmpty(FeatureFlags.response.live.domainUrl);
    }

    /**
     * Applies the same tests as isLiveTabEnabled once the init task delivers a result; an error
     * code fails the future instead of giving false.
     */
    public static ListenableFuture<Boolean> isLiveTabEnabledAsync() {
        final SettableFuture<Boolean> result = SettableFuture.create();
        FeatureFlags.initTask().chainTo(new PromisedTask.ResultTask<FeatureFlags>() {
            @Override
            public void onResult(FeatureFlags result1) {
                Key.Init.Response response = FeatureFlags.response;
                result.set(response != null
                        && response.discoverTab != null
                        && !response.discoverTab.isEmpty()
                        && FeatureFlags.response.discoverTab.contains("LIVE")
                        && FeatureFlags.response.live != null
                        && !TextUtils.isEmpty(FeatureFlags.response.live.domainUrl));
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                result.setException(new RuntimeException("error code:" + errorCode));
            }
        });
        return result;
    }
}
