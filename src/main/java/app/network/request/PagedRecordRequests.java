/*
 * Builds two collage-template requests and supplies a response converter for each. One request
 * looks templates up by guids for a brand, and the other asks for one page of templates of a given
 * kind. Each task method wraps its builder in a lambda for NetworkRequestProvider, so the request
 * is built from the captured arguments when that lambda runs. Both builders add storeId only for a
 * non-empty extra, and both add the country region last.
 */
package app.network.request;

import androidx.annotation.NonNull;

import app.collage.key.CollageKey;
import app.content.LocaleHelper;
import app.download.cache.ListJoiner;
import app.net.SneakyThrow;
import app.response.TemplateListResponse;
import app.response.PagedTemplateListResponse;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ApiRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.util.List;

/**
 * Collage templates: the ones a brand's guids name, or one page of a kind of collage (its
 * category, order, collage type and layout), for an event or a brand.
 */
public final class PagedRecordRequests {
    private PagedRecordRequests() {
    }

    public static ApiRequest buildGuidsForBrandRequest(List<String> guids, String brandId, String extra) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getCollageTemplatesUrl());
        YMKNetworkAPI.addCommonParameters(request);
        request.addParameter("lang", Value.getLanguage());
        request.addParameter("guids", ListJoiner.join(guids));
        request.addParameter("brandId", brandId);
        // storeId is left out when extra is null or "". Any other value, even one of only spaces,
        // is sent.
        if (extra != null && !extra.isEmpty()) {
            request.addParameter("storeId", extra);
        }
        LocaleHelper.addRegionTo(request, "country");
        return request;
    }

    public static RequestProvider guidsForBrandTask(@NonNull List<String> guids, @NonNull String brandId, String extra) {
        return new NetworkRequestProvider(() -> buildGuidsForBrandRequest(guids, brandId, extra));
    }

    public static ResponseConverter<TemplateListResponse> guidsForBrandParser() {
        return response -> {
            try {
                return new TemplateListResponse(response);
            } catch (Throwable e) {
                // Any Throwable from parsing is passed to SneakyThrow.rethrow. The throw in front
                // lets the lambda end without returning a value.
                throw SneakyThrow.rethrow(e);
            }
        };
    }

    /**
     * since is the time (ms) of the newest template already kept (0 for all); withLocked also
     * lists templates not yet unlocked.
     */
    public static ApiRequest buildPagedRecordsRequest(CollageKey type, int offset, int limit, long since, boolean withLocked,
                                                      String eventId, String brandId, String extra) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getCollageTemplatesUrl());
        YMKNetworkAPI.addCommonParameters(request);
        request.addParameter("lang", Value.getLanguage());
        request.addParameter("order", String.valueOf(type.getOrder()));
        request.addParameter("category", String.valueOf(type.getCategory()));
        // collageType and layout are optional parts of the key and are sent only when set. order
        // and category are always sent.
        if (type.getCollage() != null) {
            request.addParameter("collageType", String.valueOf(type.getCollage()));
        }
        if (type.getLayout() != null) {
            request.addParameter("layout", String.valueOf(type.getLayout()));
        }
        // offset goes out as sindex and limit as count, both as decimal strings, so offset 40 with
        // limit 20 sends "40" and "20".
        request.addParameter("sindex", String.valueOf(offset));
        request.addParameter("count", String.valueOf(limit));
        request.addParameter("since", String.valueOf(since));
        // since and withLocked are always sent. A since of 0 sends "0", and withLocked sends
        // "true" or "false".
        request.addParameter("withLocked", String.valueOf(withLocked));
        // Unlike storeId, eventId and brandId are added without any check. The task method marks
        // both @NonNull.
        request.addParameter("eventId", eventId);
        request.addParameter("brandId", brandId);
        if (extra != null && !extra.isEmpty()) {
            request.addParameter("storeId", extra);
        }
        LocaleHelper.addRegionTo(request, "country");
        return request;
    }

    public static RequestProvider pagedRecordsTask(@NonNull CollageKey type, int offset, int limit, long since, boolean withLocked,
                                                   @NonNull String eventId, @NonNull String brandId, String extra) {
        // The CollageKey getters are read when the lambda runs, not when pagedRecordsTask is
        // called.
        return new NetworkRequestProvider(() -> buildPagedRecordsRequest(type, offset, limit, since, withLocked, eventId, brandId, extra));
    }

    public static ResponseConverter<PagedTemplateListResponse> pagedRecordsParser() {
        return response -> {
            try {
                return new PagedTemplateListResponse(response);
            } catch (Throwable e) {
                throw SneakyThrow.rethrow(e);
            }
        };
    }
}
