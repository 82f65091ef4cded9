/*
 * Builds a multipart upload that sends an image plus optional look identifiers to the
 * look-transfer endpoint, and parses the reply into a ProductLook. The endpoint is derived from
 * the domain URL in YMKInitDomainHandler's init response, so that response should be available
 * when the provider runs the builder. aiTransferTask defers buildAiTransferRequest inside a
 * NetworkRequestProvider, and aiTransferParser is the converter for the same call.
 */
package app.network.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.pf.common.utility.Log;
import com.pf.common.utility.ApiRequest;

import app.net.SneakyThrow;

import app.response.InitResponse;
import app.response.ProductLook;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
public final class AiTransferRequests {
    public static RequestProvider aiTransferTask(
            final String cId,
            final String rev,
            final String classRev,
            @NonNull final NetworkFile.AttachmentFile file) {
        return new NetworkRequestProvider(() -> buildAiTransferRequest(cId, rev, classRev, file));
    }

    public static ApiRequest buildAiTransferRequest(final String cId, final String rev, final String classRev, final NetworkFile.AttachmentFile file) {
        // Keeps its initial value if the init response or its domain URL is null, or if reading
        // them throws. The error is only logged, and the request is still built.
        String url = "";
        try {
            InitResponse response = YMKInitDomainHandler.getInitResponse();
            if (response != null && response.getDomainUrl() != null) {
                url = YMKInitDomainHandler.getInitResponse().getDomainUrl() + "/api/look-transfer";
            }
        } catch (Throwable th) {
            Log.warnThrowable("AiTransferRequest", "", th);
        }
        final ApiRequest request = new ApiRequest(url);
        request.setContentType("multipart/form-data");
        // Each of c_id, rev and classRev is sent only when it is non-null and non-empty, as judged
        // by TextUtils.isEmpty.
        if (!TextUtils.isEmpty(cId)) {
            request.addParameter("c_id", cId);
        }
        if (!TextUtils.isEmpty(rev)) {
            request.addParameter("rev", rev);
        }
        if (!TextUtils.isEmpty(classRev)) {
            request.addParameter("classRev", classRev);
        }
        // The image part is resolved from the attachment's path through NetworkFile.getFile. It is
        // sent under the field name image, with the attachment's own file name and MIME type.
        request.addFile("image", NetworkFile.getFile(file.path), file.fileName, file.mimeType);
        return request;
    }

    public static ResponseConverter<ProductLook> aiTransferParser() {
        return inString -> parseAiTransferResponse(inString);
    }

    public static ProductLook parseAiTransferResponse(final String inString) {
        try {
            return new ProductLook(inString);
        }
        catch (final Throwable th) {
            // Any Throwable from the ProductLook constructor goes through SneakyThrow.rethrow, so
            // the lambda converter needs no checked exception.
            throw SneakyThrow.rethrow(th);
        }
    }

}
