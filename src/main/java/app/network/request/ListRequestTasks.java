package app.network.request;

import androidx.annotation.NonNull;

import com.pf.common.network.RequestTask;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.response.CollageTemplatesResponse;
import app.response.GsonBaseResponse;

/**
 * Assembles a RequestTask.Builder for the collage template list. It pairs a provider from
 * ListRequests.createListRequest with a Gson converter for CollageTemplatesResponse.
 */
public class ListRequestTasks {

    public static RequestTask.Builder<CollageTemplatesResponse> createListTask(@NonNull List<String> languages, @NonNull String region) {
        // languages and region are passed by position to buildListRequest, whose parameters are
        // named contentType and ntpURL; only the argument order links them.
        return new RequestTask.Builder<>(buildListRequest(languages, region), listResultParser());
    }

    public static RequestProvider buildListRequest(@NonNull List<String> contentType, @NonNull String ntpURL) {
        return ListRequests.createListRequest(contentType, ntpURL);
    }

    public static ResponseConverter<CollageTemplatesResponse> listResultParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<CollageTemplatesResponse>() { });
    }
}
