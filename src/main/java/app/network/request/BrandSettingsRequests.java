/*
 * Builds the brand settings request for a brand id string and parses the reply into a
 * BrandSettingListResponse. brandSettingsTask defers buildBrandSettingsRequest inside a
 * NetworkRequestProvider, and brandSettingsParser is its converter. The builder uses the basic
 * parameter set, adds the brand ids and the current language, and writes the final URL to the
 * consultation log.
 */
package app.network.request;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import app.net.SneakyThrow;

import app.response.BrandSettingListResponse;

/**
 * Builds the request to server for a specified BrandSettingTask task.
 */
public final class BrandSettingsRequests {
    public static RequestProvider brandSettingsTask(@NonNull final String brandIds) {
        return new NetworkRequestProvider(() -> buildBrandSettingsRequest(brandIds));
    }

    public static ApiRequest buildBrandSettingsRequest(final String brandIds) {
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.getBrandSettingsUrl());

        // Basic parameters are added first. The brandIds string that follows is sent exactly as
        // the caller gives it, with no splitting or joining here.
        YMKNetworkAPI.addBasicParameters(request);

        // Parameters
        request.addParameter("brandIds", brandIds);
        request.addParameter("lang", Value.getLanguage());
        // Logged after every parameter is added, so getUrl is read from the finished request.
        ConsultationModeUnit.log("GetBrandSettings", "get brand setting url=" + request.getUrl());

        return request;
    }

    public static ResponseConverter<BrandSettingListResponse> brandSettingsParser() {
        return new ResponseConverter<BrandSettingListResponse>() {
            @Override
            public BrandSettingListResponse convert(final String inString) {
                try {
                    return new BrandSettingListResponse(inString);
                }
                catch (final Throwable th) {
                    // Any Throwable from the BrandSettingListResponse constructor is passed to
                    // SneakyThrow.rethrow and thrown out of convert, whose signature declares no
                    // checked exception.
                    throw SneakyThrow.rethrow(th);
                }
            }
        };
    }
}
