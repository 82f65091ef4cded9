/*
 * Builds the result-pages request for a set of act codes and turns the server reply into a
 * GetResultPagesResponse. The endpoint URL is not fixed. buildActCodeRequest first blocks until
 * feature flags are initialised, reads the post-list URL from their response, and then adds one
 * actCode parameter per code. actCodeTask wraps that builder in a NetworkRequestProvider, and
 * resultPagesParser supplies the converter for the same call.
 */
package app.network.request;

import androidx.annotation.NonNull;

import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetResultPagesResponse;
import com.pf.common.utility.Log;
import com.pf.common.utility.ApiRequest;

import java.util.concurrent.ExecutionException;

import app.net.SneakyThrow;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
/**
 * Builds the request to server for the result pages of the given act codes.
 */
public class ActCodeRequests {
    public static RequestProvider actCodeTask(@NonNull final Iterable<String> actCodes) {
        return new NetworkRequestProvider(() -> buildActCodeRequest(actCodes));
    }

    public static ApiRequest buildActCodeRequest(final Iterable<String> actCodes) {
        String listPostByLookAct = "";
        try {
            // Blocks until feature flags are ready. If the wait fails with a task error, or any
            // step here throws NullPointerException, the warning is logged and the URL keeps its
            // initial value; the request is still built.
            FeatureFlags.getInstance().waitForInit();
            Key.Init.Response featureFlagsResponse = FeatureFlags.response;
            if (featureFlagsResponse != null && featureFlagsResponse.post != null) {
                listPostByLookAct = featureFlagsResponse.post.listPostByLookAct;
            }
        } catch (com.pf.common.utility.PromisedTask.TaskError | NullPointerException e) {
            Log.warnThrowable("GetResultPages", "", e);
        }
        ApiRequest apiRequest = new ApiRequest(listPostByLookAct);
        // Each code becomes its own repeated actCode parameter, so codes [a, b] give two actCode
        // entries. An empty iterable adds none.
        for (final String code : actCodes) {
            apiRequest.addParameter("actCode", code);
        }
        return apiRequest;
    }

    public static ResponseConverter<GetResultPagesResponse> resultPagesParser() {
        return inString -> parseResultPages(inString);
    }

    public static GetResultPagesResponse parseResultPages(final String inString) {
        try {
            return new GetResultPagesResponse(inString);
        }
        catch (final Throwable th) {
            // Any Throwable from the response constructor, checked or not, is handed to
            // SneakyThrow.rethrow. The throw keyword lets the compiler treat this path as never
            // returning.
            throw SneakyThrow.rethrow(th);
        }
    }
}
