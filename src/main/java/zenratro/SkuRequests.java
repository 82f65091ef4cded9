/*
 * Makes network request providers and reply converters for SKU lookups: by GUID, by GUID through
 * the V2 endpoint, and a SKU tree under a top level. Each provider wraps a lambda that builds an
 * ApiRequest from a RequestSkuConfig and carries the config's cache policy, so the URL is
 * assembled only when the provider runs. Each builder adds the SKU request params, language,
 * makeup version, format version 4.0 and its lookup key, then the country region, and logs the
 * final URL. By-GUID replies are parsed into SkuResponse, and a Gson converter reads
 * SkuListResponse.
 */
package zenratro;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.RequestSkuTask.RequestSkuConfig;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.pf.common.utility.ApiRequest;

import java.util.Collection;

import app.content.LocaleHelper;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import app.net.SneakyThrow;

import app.network.request.ParamJoiner;

import com.google.gson.reflect.TypeToken;

import app.response.GsonBaseResponse;

public final class SkuRequests {

    @NonNull
    public static RequestProvider getSkuByGuidsTask(@NonNull final RequestSkuConfig config) {
        return new NetworkRequestProvider(
                () -> buildSkuGuidParams(config),
                config.cachePolicy
        );
    }

    public static ApiRequest buildSkuGuidParams(final RequestSkuConfig config) {
        // isOfflineAllowed picks the main-body endpoint. It also switches makeupVer to the app's
        // TemplateUtils version and adds mainBody=1. Otherwise config.scale is sent.
        final String baseUrl = config.isOfflineAllowed ?
                YMKNetworkAPI.getMainBodySkuByGuidsUrl(config.isAllowRetry) :
                YMKNetworkAPI.getSkuByGuidsUrl(config.isAllowRetry);

        final ApiRequest params = new ApiRequest(baseUrl);
        // A float always prints with a decimal point, so a scale of 3 is sent as "3.0".
        final float clientScale = config.isOfflineAllowed ? TemplateUtils.makeupVersion : config.scale;
        YMKNetworkAPI.addSkuRequestParams(params, config.cachePolicy);
        params.add("lang", config.label);
        params.add("makeupVer", String.valueOf(clientScale));
        params.add("skuFormatVer", String.valueOf(4.0F));
        // The guids sent here are taken from config.excludeIds.
        params.add("guids", ParamJoiner.joinGuids(config.excludeIds));
        // True when the config skips the cache or SkuManager2 reports a test config.
        params.add("ignoreStatus", config.isSkipCache || SkuManager2.isTestConfigEnabled());

        if (config.isOfflineAllowed)
            params.add("mainBody", String.valueOf(1));

        // brandId is sent only when consultation prefs hold one, and its value comes from
        // ConsultationModeUnit.getSavedCategory, not from the config.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            params.add("brandId", ConsultationModeUnit.getSavedCategory());
        }

        LocaleHelper.addRegionTo(params, "country");
        ConsultationModeUnit.logInfo("GetSkus", "get sku by guid url=" + params.getUrl());
        return params;
    }

    @NonNull
    public static ResponseConverter<SkuResponse> skuResponseParser(@NonNull final RequestSkuConfig config) {
        // The config is captured, so each parse tags the records with config.sourceType.
        return rawData -> parseSkuGuidResponse(config, rawData);
    }

    public static SkuResponse parseSkuGuidResponse(final RequestSkuConfig config, final String rawData) {
        try {
            return new SkuResponse(rawData, config.sourceType);
        } catch (Throwable e) {
            // Any failure from SkuResponse, including its checked IOException or JSONException,
            // passes through SneakyThrow without this method declaring it.
            throw SneakyThrow.rethrow(e);
        }
    }

    @NonNull
    public static RequestProvider getSkuByGuidsV2Task(@NonNull final Collection<String> skuGuids,
                                                      @NonNull final RequestSkuConfig config) {
        // Checked when the provider is made, not when it runs. For example, 31 GUIDs throw at
        // once, while an empty collection passes.
        if (skuGuids.size() > 30) {
            throw new IllegalArgumentException("getSkuByGuidsV2 api only support 30 skus in one query");
        }

        return new NetworkRequestProvider(
                () -> buildSkuGuidsV2Params(config, skuGuids),
                config.cachePolicy
        );
    }

    public static ApiRequest buildSkuGuidsV2Params(final RequestSkuConfig config,
                                                   final Collection skuGuids) {
        final ApiRequest params = new ApiRequest(YMKNetworkAPI.getSkuByGuidsV2Url());
        YMKNetworkAPI.addSkuRequestParams(params, config.cachePolicy);
        params.add("lang", config.label);
        // Always sends config.scale, and has no mainBody, ignoreStatus or brandId parameters,
        // unlike buildSkuGuidParams.
        params.add("makeupVer", String.valueOf(config.scale));
        params.add("skuFormatVer", String.valueOf(4.0F));
        params.add("guids", ParamJoiner.joinGuids(skuGuids));

        LocaleHelper.addRegionTo(params, "country");
        ConsultationModeUnit.logInfo("GetSkus", "get sku by guid v2 url=" + params.getUrl());
        return params;
    }

    @NonNull
    public static RequestProvider getSkuTreeTask(@NonNull final String highestLevel,
                                                 @NonNull final RequestSkuConfig config) {
        return new NetworkRequestProvider(
                () -> buildSkuTreeParams(config, highestLevel),
                config.cachePolicy
        );
    }

    public static ApiRequest buildSkuTreeParams(final RequestSkuConfig config,
                                                final String highestLevel) {
        final ApiRequest params = new ApiRequest(YMKNetworkAPI.getSkuTreeUrl());
        YMKNetworkAPI.addSkuRequestParams(params, config.cachePolicy);
        params.add("lang", config.label);
        params.add("type", highestLevel);
        // The tree request always sends the app's makeup version, whatever config.scale holds.
        params.add("makeupVer", String.valueOf(TemplateUtils.makeupVersion));
        params.add("secretIds", ParamJoiner.joinSecretIds(config.secretIds));
        params.add("skuFormatVer", String.valueOf(4.0F));
        // Sent from the config unconditionally, unlike the prefs check in buildSkuGuidParams.
        params.add("brandId", config.brandId);

        LocaleHelper.addRegionTo(params, "country");

        ConsultationModeUnit.logInfo("GetSkus", "get sku tree url=" + params.getUrl());
        return params;
    }

    @NonNull
    public static ResponseConverter<SkuListResponse> skuListResponseType() {
        // The anonymous TypeToken subclass keeps the full type for Gson.
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<SkuListResponse>() {
        });
    }

}
