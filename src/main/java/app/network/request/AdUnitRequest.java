/*
 * Builds the ad unit list request, wraps it in a provider, and supplies a converter that turns the
 * response text into an ItemListResponse. Callers pair createAdUnitTask with adUnitResponseParser.
 * The request is built only when the provider's supplier is called, not when the task is created.
 */
package app.network.request;

import androidx.annotation.NonNull;

import app.content.LocaleHelper;
import app.response.ItemListResponse;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import app.net.SneakyThrow;

public final class AdUnitRequest {
    public static ApiRequest buildAdUnitRequest(Iterable<String> adUnitIds, boolean inHouse) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getAdUnitUrl());
        YMKNetworkAPI.addBasicParameters(request);
        // addParameter is called once per id under the same adUnitIDs key. An empty iterable adds
        // no id at all.
        for (String id : adUnitIds) {
            request.addParameter("adUnitIDs", id);
        }
        request.addParameter("contentVer", 9d);
        request.addParameter("order", "Order");
        request.addParameter("appversion", Value.getAppVersion());
        // The country region is added only for in-house requests. Other requests carry no country
        // parameter.
        if (inHouse) {
            LocaleHelper.addRegionTo(request, "country");
        }
        return request;
    }

    /**
     * The lambda captures adUnitIds by reference. Changes made to the iterable before the supplier
     * runs show up in the request.
     */
    public static RequestProvider createAdUnitTask(@NonNull Iterable<String> adUnitIds, boolean inHouse) {
        return new NetworkRequestProvider(() -> buildAdUnitRequest(adUnitIds, inHouse));
    }

    public static ResponseConverter<ItemListResponse> adUnitResponseParser() {
        return new ResponseConverter<ItemListResponse>() {
            @Override
            public ItemListResponse convert(String response) {
                try {
                    return new ItemListResponse(response);
                } catch (Throwable e) {
                    throw SneakyThrow.propagate(e);
                }
            }
        };
    }
}
