/*
 * Builds two paged list requests, one for the more-view page and one for a single category. It
 * parses their replies into CategoryListResponse2 and BeautyFilmListResponse. Each task method
 * wraps its builder in a NetworkRequestProvider and pairs with the parser that follows it. Both
 * builders add common parameters, the language, a content version, the start index and count, and
 * then the region. The category variant also sends the category key.
 */
package app.network.request;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview.MoreViewContent;

import categoryview.CategoryViewContent;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import app.util.Exceptions;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import app.response.BeautyFilmListResponse;
import app.response.CategoryListResponse2;

import app.content.LocaleHelper;

public final class MoreviewRequests {
    public static RequestProvider moreviewTask(final int startIndex, final int count) {
        return new NetworkRequestProvider(() -> buildMoreviewRequest(startIndex, count));
    }

    public static ApiRequest buildMoreviewRequest(final int startIndex, final int count) {
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.getMoreviewUrl());

        YMKNetworkAPI.addCommonParameters(request);

        // Parameters
        request.addParameter("lang", Value.getLanguage());
        // The content version here comes from MoreViewContent, while the category request below
        // takes it from CategoryViewContent.
        request.addParameter("contentVer", String.valueOf(MoreViewContent.contentVersion));
        // Paging values are sent as decimal text with no bounds check here: startIndex 20 and
        // count 10 send sindex=20 and count=10.
        request.addParameter("sindex", String.valueOf(startIndex));
        request.addParameter("count", String.valueOf(count));
        LocaleHelper.addRegionTo(request, "country");

        return request;
    }

    public static ResponseConverter<CategoryListResponse2> moreviewParser() {
        return new ResponseConverter<CategoryListResponse2>() {
            @Override
            public CategoryListResponse2 convert(final String inString) {
                try {
                    return new CategoryListResponse2(inString);
                }
                catch (final Throwable th) {
                    // Parse errors go through Exceptions.propagate rather than SneakyThrow, and
                    // whatever it returns is thrown.
                    throw Exceptions.propagate(th);
                }
            }
        };
    }

    public static RequestProvider categoryMoreviewTask(final long key, final int startIndex, final int count) {
        return new NetworkRequestProvider(() -> buildCategoryMoreviewRequest(key, startIndex, count));
    }

    public static ApiRequest buildCategoryMoreviewRequest(final long key, final int startIndex, final int count) {
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.getCategoryMoreviewUrl());

        YMKNetworkAPI.addCommonParameters(request);

        // Parameters
        request.addParameter("lang", Value.getLanguage());
        request.addParameter("contentVer", String.valueOf(CategoryViewContent.contentVersion));
        // The long key is sent as the categoryId text, so a key of 42 is sent as 42.
        request.addParameter("categoryId", String.valueOf(key));
        request.addParameter("sindex", String.valueOf(startIndex));
        request.addParameter("count", String.valueOf(count));
        LocaleHelper.addRegionTo(request, "country");

        return request;
    }

    public static ResponseConverter<BeautyFilmListResponse> categoryMoreviewParser() {
        return new ResponseConverter<BeautyFilmListResponse>() {
            @Override
            public BeautyFilmListResponse convert(final String inString) {
                try {
                    return new BeautyFilmListResponse(inString);
                }
                catch (final Throwable th) {
                    // As in the more-view parser, any constructor failure goes through
                    // Exceptions.propagate and is thrown.
                    throw Exceptions.propagate(th);
                }
            }
        };
    }
}
