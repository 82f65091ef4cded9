/*
 * Builds the request for makeup templates by item id and parses the reply into a
 * MakeupItemListResponse. templateTask wraps buildTemplateRequest in a NetworkRequestProvider. On
 * top of the basic parameters, the builder joins all ids into one mkIds value and adds the
 * language, TemplateUtils.contentVersion and the region.
 */
package app.network.request;

import app.download.cache.ListJoiner;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import java.util.Collection;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import app.net.SneakyThrow;

import app.response.MakeupItemListResponse;

import app.content.LocaleHelper;

public final class TemplateRequests {
    public static RequestProvider templateTask(@NonNull final Collection<Long> itemIds) {
        return new NetworkRequestProvider(() -> buildTemplateRequest(itemIds));
    }

    public static ApiRequest buildTemplateRequest(final Collection itemIds) {
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.getTemplateUrl());

        YMKNetworkAPI.addBasicParameters(request);

        // Parameters
        request.addParameter("mkIds", ListJoiner.join(itemIds));
        request.addParameter("lang", Value.getLanguage());
        // Uses the same TemplateUtils.contentVersion as the makeup item list request, read when
        // the builder runs.
        request.addParameter("contentVer", String.valueOf(TemplateUtils.contentVersion));
        LocaleHelper.addRegionTo(request, "country");

        return request;
    }

    public static ResponseConverter<MakeupItemListResponse> templateParser() {
        return new ResponseConverter<MakeupItemListResponse>() {
            @Override
            public MakeupItemListResponse convert(final String inString) {
                try {
                    return new MakeupItemListResponse(inString);
                }
                catch (final Throwable th) {
                    // Any Throwable from the MakeupItemListResponse constructor is passed to
                    // SneakyThrow.rethrow and thrown out of convert.
                    throw SneakyThrow.rethrow(th);
                }
            }
        };
    }
}
