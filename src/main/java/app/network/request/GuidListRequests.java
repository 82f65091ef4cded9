/*
 * Builds a request for items named by a collection of GUIDs and a type, and parses the reply into
 * a PurchaseListResponse with GsonBaseResponse.gson. createGuidListTask creates a
 * NetworkTaskContext and shares it between the NetworkRequestProvider and the builder, which takes
 * its base parameters from that context. ListJoiner merges the GUIDs into one guids value. A
 * consultation brand id is added only when one is stored in preferences.
 */
package app.network.request;

import app.download.cache.ListJoiner;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import java.util.Collection;

import com.google.gson.reflect.TypeToken;

import app.content.LocaleHelper;

import app.response.GsonBaseResponse;
import app.response.PurchaseListResponse;

public final class GuidListRequests {
    public static RequestProvider createGuidListTask(@NonNull final Collection<String> guidList, @NonNull final String type) {
        final NetworkTaskHelper.NetworkTaskContext networkTaskContext = NetworkTaskHelper.newContext();

        // The builder takes its arguments as context, type and then list, while this method takes
        // the list before the type.
        return new NetworkRequestProvider(() -> buildGuidListRequest(networkTaskContext, type, guidList), networkTaskContext);
    }

    public static ApiRequest buildGuidListRequest(final NetworkTaskHelper.NetworkTaskContext networkTaskContext, final String type, final Collection guidList) {
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.getGuidListUrl());

        YMKNetworkAPI.addContextParameters(request, networkTaskContext);

        // Parameters
        request.addParameter("lang", Value.getLanguage());
        // brandId is left out entirely when ConsultationPrefs reports no stored brand id.
        // Otherwise ConsultationModeUnit supplies the value.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            request.addParameter("brandId", ConsultationModeUnit.getBrandId());
        }
        request.addParameter("contentver", Value.ContentVersion.value);
        request.addParameter("type", type);
        // All GUIDs go into a single guids parameter, joined by ListJoiner, rather than one
        // parameter per GUID.
        request.addParameter("guids", ListJoiner.join(guidList));
        LocaleHelper.addRegionTo(request, "country");

        return request;
    }

    public static ResponseConverter<PurchaseListResponse> guidListParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<PurchaseListResponse>(){});
    }
}
