/*
 * Builds the request for a makeup item list filtered by brand, category and display type, and
 * parses the reply into a GetTreeResponse. makeupItemTask wraps buildMakeupItemRequest in a
 * NetworkRequestProvider. The builder adds common parameters, the language, two content versions,
 * the category and brand ids, the mode flags and the region.
 */
package app.network.request;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import app.net.SneakyThrow;

import app.response.GetTreeResponse;

import app.content.LocaleHelper;

public final class MakeupItemRequests {
    /**
     * Creates a MakeupItemTask for retrieve makeup item list from server
     * @param brandId the brand to be used
     * @param categoryId the category id to request
     * @param type the item list is for edit mode or live mode
     * @return the MakeupItemTask created
     */
    public static RequestProvider makeupItemTask(@NonNull final String brandId, final long categoryId, @NonNull final MakeupItemTreeManager.DisplayMakeupType type) {
        // The builder takes categoryId before brandId, which is the reverse of this method's
        // parameter order.
        return new NetworkRequestProvider(() -> buildMakeupItemRequest(categoryId, brandId, type));
    }

    public static ApiRequest buildMakeupItemRequest(final long categoryId, final String brandId, final MakeupItemTreeManager.DisplayMakeupType type) {
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.getMakeupItemUrl());

        YMKNetworkAPI.addCommonParameters(request);

        // Parameters
        request.addParameter("lang", Value.getLanguage());
        // Sends TemplateUtils.contentVersion as read when the builder runs. The categoryContentVer
        // on the next line is the fixed text 5.0 from String.valueOf(5.0f).
        request.addParameter("contentVer", String.valueOf(TemplateUtils.contentVersion));
        request.addParameter("categoryContentVer", String.valueOf(5.0f));
        // The long category id is sent as decimal text, so 12 becomes the string 12.
        request.addParameter("categoryId", String.valueOf(categoryId));
        request.addParameter("brandId", brandId);
        // Mode flags are sent only for Edit or Live, and exactly one of them is true. Edit gives
        // editMode=true and liveMode=false, and Live gives the reverse. Any other display type
        // sends neither flag.
        if (type == MakeupItemTreeManager.DisplayMakeupType.Edit || type == MakeupItemTreeManager.DisplayMakeupType.Live) {
            request.addParameter("editMode", String.valueOf(type == MakeupItemTreeManager.DisplayMakeupType.Edit));
            request.addParameter("liveMode", String.valueOf(type == MakeupItemTreeManager.DisplayMakeupType.Live));
        }

        LocaleHelper.addRegionTo(request, "country");

        return request;
    }

    public static ResponseConverter<GetTreeResponse> makeupItemParser() {
        return new ResponseConverter<GetTreeResponse>() {
            @Override
            public GetTreeResponse convert(final String inString) {
                try {
                    return new GetTreeResponse(inString);
                }
                catch (final Throwable th) {
                    // Any Throwable from the GetTreeResponse constructor passes through
                    // SneakyThrow.rethrow, so convert declares no checked exception.
                    throw SneakyThrow.rethrow(th);
                }
            }
        };
    }
}
