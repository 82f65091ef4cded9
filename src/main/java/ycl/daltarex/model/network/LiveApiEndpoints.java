/*
 * Holds process-wide static settings for the live service: base URL, domain, language, country and
 * version strings. It uses them to call two GET endpoints by GUID, one for conditional info and
 * one for SKU lookup. The setters must run before the fetch methods, because the URLs and several
 * parameters are read from these fields when each request is built. Each fetch waits for the
 * network manager and checks that the init response has a live-info entry. It then builds the
 * request, sends it with getWithRetry, runs the shared response checker, parses the JSON and
 * completes a SettableFuture, which is what the caller receives.
 */
package ycl.daltarex.model.network;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ApiRequest;

import java.util.Collection;
import java.util.Iterator;

import app.util.CollectionUtils;

import ycl.daltarex.model.Live;
import ycl.daltarex.pages.live.LiveConditionInfo;
import ycl.daltarex.pages.live.LiveSkuInfo;

@FieldsAreNullableByDefault
public class LiveApiEndpoints {

    /**
     * These static fields are unsynchronized and shared by every caller. The URL getters
     * concatenate baseUrl directly, so an unset baseUrl yields a URL that starts with the text
     * "null".
     */
    public static String baseUrl;
    public static String appVersion;
    public static String productVersion;
    public static String heDomain;
    public static String makeupVer;
    public static String skuFormatVer;
    public static String lang;
    public static String country;

    public static String getLang() {
        return lang;
    }

    public static String getCountry() {
        return country;
    }

    public static String getMakeupVer() {
        return makeupVer;
    }

    public static String getSkuFormatVer() {
        return skuFormatVer;
    }

    /**
     * The path is appended with no separator added, so a baseUrl that ends in a slash produces a
     * doubled slash before "service".
     */
    public static String getConditionInfoUrl() {
        return baseUrl + "/service/V2/get-conditional-info";
    }

    public static String getHeDomain() {
        return heDomain;
    }

    public static String getSkuUrl() {
        return baseUrl + "/service/V2/getSkuByGuids";
    }

    public static void setCountry(String country) {
        LiveApiEndpoints.country = country;
    }

    public static void setHeDomain(String heDomain) {
        LiveApiEndpoints.heDomain = heDomain;
    }

    public static void setLang(String lang) {
        LiveApiEndpoints.lang = lang;
    }

    public static void setMakeupVer(String makeupVer) {
        LiveApiEndpoints.makeupVer = makeupVer;
    }

    public static void setAppVersion(String appVersion) {
        LiveApiEndpoints.appVersion = appVersion;
    }

    public static void setSkuFormatVer(String skuFormatVer) {
        LiveApiEndpoints.skuFormatVer = skuFormatVer;
    }

    public static void setBaseUrl(String baseUrl) {
        LiveApiEndpoints.baseUrl = baseUrl;
    }

    public static void setProductVersion(String productVersion) {
        LiveApiEndpoints.productVersion = productVersion;
    }

    /**
     * Replaces every "${DOMAIN}" in url with heDomain and parses the result. Any Throwable,
     * including the NullPointerException from a null url or an unset heDomain, is logged and
     * mapped to Uri.EMPTY, so the caller always gets a non-null Uri.
     */
    public static Uri toHeDomainUri(String url) {
        try {
            return Uri.parse(url.replace("${DOMAIN}", LiveApiEndpoints.getHeDomain()));
        } catch (Throwable e) {
            Log.errorThrowable("NetworkYMKLive", "getHeDomainUri", e);
            return Uri.EMPTY;
        }

    }


    /**
     * guids are joined with commas and sent as "guids", and conditionId goes out as the "type"
     * parameter. The target-product fields are read inside the request task, so targetProducts
     * must be non-null when that task runs.
     */
    public static ListenableFuture<LiveConditionInfo.GetConditionResponse> fetchConditionInfo(
            @NonNull final Collection<String> guids,
            final Live.GetStaticLiveInfoResponse.TargetProducts targetProducts,
            final String conditionId
    ) {

        // The future is returned at once and completed later, either by the parsing task or by
        // onError. The PromisedTask chain itself is not returned to the caller.
        final SettableFuture<LiveConditionInfo.GetConditionResponse> future = SettableFuture.create();

        NetworkManager.whenReady(NetworkManager.readyTimeout)
                .setNext(new PromisedTask<NetworkManager, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(@NonNull final NetworkManager networkManager) {
                        // The gate checks the init response's live-info entry, but the URL itself
                        // comes from baseUrl. This fetch therefore needs both a finished init and
                        // a prior setBaseUrl call.
                        if (NetworkManager.initResponse.live.getLiveInfo == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }

                        final ApiRequest request = new ApiRequest(LiveApiEndpoints.getConditionInfoUrl());
                        request.addParam("platform", targetProducts.platform);
                        request.addParam("product", targetProducts.product);
                        request.addParam("version", targetProducts.version);
                        request.addParam("versiontype", targetProducts.versionType);
                        // joinGuids throws IllegalArgumentException here when guids is empty.
                        request.addParam("guids", LiveApiEndpoints.joinGuids(guids));
                        request.addParam("type", conditionId);
                        Log.debug("NetworkYMKLive", "[getConditionInfoByGuids] - httpRequest url: " + request.getUrl());
                        return request;
                    }
                })
                .setNext(NetTask.getWithRetry())
                .setNext(NetworkManager.responseChecker())
                .setNext(new PromisedTask<String, Void, LiveConditionInfo.GetConditionResponse>() {
                    @Override
                    public LiveConditionInfo.GetConditionResponse doWork(String s) {
                        // The parsed response is handed to the future and the task returns null.
                        // Callers must read the result from the returned future, not from the
                        // chain.
                        LiveConditionInfo.GetConditionResponse getConditionResponse = Model.parseFromJSON(LiveConditionInfo.GetConditionResponse.class, s);
                        future.set(getConditionResponse);
                        return null;
                    }

                    @Override
                    public void onError(TaskError e) {
                        super.onError(e);
                        future.setException(e);

                    }
                });
        return future;
    }

    @NonNull
    public static String joinGuids(@NonNull final Collection<String> goodsIds) {
        if (CollectionUtils.isEmpty(goodsIds)) {
            throw new IllegalArgumentException("collection is empty!");
        }
        final Iterator<String> t = goodsIds.iterator();
        final StringBuilder sb = new StringBuilder();
        // The body is empty: the first element is appended in the initializer, and each later one
        // is appended with its leading comma in the update clause.
        for (sb.append(t.next()); t.hasNext(); sb.append(",").append(t.next())) { }
        return sb.toString();
    }


    /**
     * Follows the same flow as fetchConditionInfo but calls the SKU URL. It also sends lang,
     * country, makeupVer and skuFormatVer from the static fields; any of these not yet set is
     * passed to addParam as null.
     */
    public static ListenableFuture<LiveSkuInfo.GetSkuResponse> fetchSkuInfo(
            @NonNull final Collection<String> guids,
            final Live.GetStaticLiveInfoResponse.TargetProducts targetProducts
    ) {

        final SettableFuture<LiveSkuInfo.GetSkuResponse> future = SettableFuture.create();

        NetworkManager.whenReady(NetworkManager.readyTimeout)
                .setNext(new PromisedTask<NetworkManager, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(@NonNull final NetworkManager networkManager) {
                        if (NetworkManager.initResponse.live.getLiveInfo == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }

                        final ApiRequest request = new ApiRequest(LiveApiEndpoints.getSkuUrl());
                        request.addParam("platform", targetProducts.platform);
                        request.addParam("product", targetProducts.product);
                        request.addParam("version", targetProducts.version);
                        request.addParam("versiontype", targetProducts.versionType);
                        request.addParam("lang", LiveApiEndpoints.getLang());
                        request.addParam("country", LiveApiEndpoints.getCountry());
                        request.addParam("makeupVer", LiveApiEndpoints.getMakeupVer());
                        request.addParam("skuFormatVer", LiveApiEndpoints.getSkuFormatVer());
                        request.addParam("guids", LiveApiEndpoints.joinGuids(guids));
                        Log.debug("NetworkYMKLive", "[getSkuByGuids] - httpRequest url: " + request.getUrl());
                        return request;
                    }
                })
                .setNext(NetTask.getWithRetry())
                .setNext(NetworkManager.responseChecker())
                .setNext(new PromisedTask<String, Void, LiveSkuInfo.GetSkuResponse>() {
                    @Override
                    public LiveSkuInfo.GetSkuResponse doWork(String s) {
                        // The whole JSON body is logged at debug level before parsing.
                        Log.debug("NetworkYMKLive", "[getSkuByGuids] - httpRequest json: " + s);

                        LiveSkuInfo.GetSkuResponse getSkuResponse = Model.parseFromJSON(LiveSkuInfo.GetSkuResponse.class, s);

                        future.set(getSkuResponse);
                        return null;
                    }

                    @Override
                    public void onError(TaskError e) {
                        super.onError(e);
                        future.setException(e);

                    }
                });
        return future;
    }
}
