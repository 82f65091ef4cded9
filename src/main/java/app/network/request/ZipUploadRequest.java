/*
 * Uploads a zip file as multipart form data together with a secret id, a name and a guid, and
 * parses the reply into an ApiResponse. The whole file is read into memory when the request is
 * built. That build happens when the provider's supplier runs, so the file must still exist and be
 * readable at that point.
 */
package app.network.request;

import androidx.annotation.NonNull;

import app.response.ApiResponse;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import java.io.File;

import app.net.SneakyThrow;

import org.apache.commons.io.FileUtils;

public final class ZipUploadRequest {
    public static ApiRequest buildUploadRequest(String secretId,
                                                 File zipFile,
                                                 String name,
                                                 String guid) {
        // Only the URL is set outside the try. Every later step, including the file read, falls
        // under the catch.
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getZipUploadUrl());
        try {
            // The content type is set to multipart before any parameter or file part is added.
            request.setContentType("multipart/form-data");
            YMKNetworkAPI.addCommonParameters(request);
            request.addParameter("secretId", secretId);
            // FileUtils.readFileToByteArray loads the entire file, so memory use grows with the
            // file size. The part is labelled application/octet-stream and named after the file's
            // own name.
            request.addFilePart("zip", FileUtils.readFileToByteArray(zipFile), "application/octet-stream", zipFile.getName());
            request.addParameter("name", name);
            request.addParameter("guid", guid);
            return request;
        } catch (Throwable e) {
            // An IOException from reading the file is rethrown here through SneakyThrow.propagate.
            throw SneakyThrow.propagate(e);
        }
    }

    public static ApiResponse parseUploadResponse(String response) {
        try {
            return new ApiResponse(response);
        } catch (Throwable e) {
            throw SneakyThrow.propagate(e);
        }
    }

    public static RequestProvider createUploadTask(@NonNull String secretId,
                                                      @NonNull File zipFile,
                                                      @NonNull String name,
                                                      @NonNull String guid) {
        // The file is captured by reference and read only when the supplier calls
        // buildUploadRequest.
        return new NetworkRequestProvider(() -> buildUploadRequest(secretId, zipFile, name, guid));
    }

    public static ResponseConverter<ApiResponse> uploadResponseParser() {
        return ZipUploadRequest::parseUploadResponse;
    }
}
