/*
 * Builds the barcode lookup request and parses its response with Gson into a BarcodeResponse.
 * createBarcodeTask defers building to the provider's supplier, and barcodeResponseParser supplies
 * the matching converter.
 */
package app.network.request;

import androidx.annotation.NonNull;

import app.response.BarcodeResponse;
import app.response.GsonBaseResponse;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import app.download.cache.ListJoiner;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;

public final class BarcodeRequest {
    public static ApiRequest buildBarcodeRequest(Collection<String> barcodeList, String customerId) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getBarcodeUrl());
        YMKNetworkAPI.addCommonParameters(request);
        // All barcodes go into one barcodes value joined by ListJoiner, not one parameter per
        // code.
        request.addParameter("barcodes", ListJoiner.join(barcodeList));
        request.addParameter("lang", Value.getLanguage());
        request.addParameter("platform", "all");
        request.addParameter("product", "Barcode");
        request.addParameter("version", "1.0");
        request.addParameter("versiontype", "all");
        // customerId carries no @NonNull on createBarcodeTask. It is passed to addParameter as
        // given.
        request.addParameter("customerid", customerId);
        return request;
    }

    public static RequestProvider createBarcodeTask(@NonNull Collection<String> barcodeList, String customerId) {
        // barcodeList is captured by reference, so it is read when the supplier runs.
        return new NetworkRequestProvider(() -> buildBarcodeRequest(barcodeList, customerId));
    }

    public static ResponseConverter<BarcodeResponse> barcodeResponseParser() {
        // The anonymous TypeToken subclass keeps BarcodeResponse as the target type at runtime.
        // Parsing uses the shared GsonBaseResponse.gson instance.
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<BarcodeResponse>() {});
    }
}
