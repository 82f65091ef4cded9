/*
 * Builds the request for one page of a category's makeup items in a chosen order, wraps it in a
 * provider that builds it on demand, and parses the reply into a MakeupItemListResponse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import app.content.LocaleHelper;
import app.net.SneakyThrow;
import app.response.MakeupItemListResponse;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ApiRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

/**
 * One page of a makeup category's items, newest or most used first.
 */
public final class GetMakeupItemList {

    public enum Order {
        NEW("new"),
        TOP("top");

        /**
         * The value the server takes as "order".
         */
        public final String name;

        Order(String name) {
            this.name = name;
        }
    }

    private GetMakeupItemList() {
    }

    /**
     * offset is sent as "sindex" and limit as "count". For example, offset 20 and limit 10 send
     * sindex=20 and count=10 together with the order's name.
     */
    public static ApiRequest buildRequest(long categoryId, int offset, int limit, Order order) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getMakeupItemListUrl());
        YMKNetworkAPI.addCommonParameters(request);
        request.addParameter("lang", Value.getLanguage());
        request.addParameter("categoryId", String.valueOf(categoryId));
        request.addParameter("sindex", String.valueOf(offset));
        request.addParameter("count", String.valueOf(limit));
        request.addParameter("order", order.name);
        // The region is added under the parameter name "country".
        LocaleHelper.addRegionTo(request, "country");
        return request;
    }

    public static RequestProvider createTask(long categoryId, int offset, int limit, @NonNull Order order) {
        // Building is deferred to the supplier, so the language and region are read when the
        // request is made.
        return new NetworkRequestProvider(() -> buildRequest(categoryId, offset, limit, order));
    }

    public static ResponseConverter<MakeupItemListResponse> responseParser() {
        return response -> {
            try {
                // Parse failures of any kind are rethrown unchecked through SneakyThrow.
                return new MakeupItemListResponse(response);
            } catch (Throwable e) {
                throw SneakyThrow.rethrow(e);
            }
        };
    }
}
