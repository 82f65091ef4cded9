/*
 * Builds a GET request to the given URL carrying "os"="Android" plus each caller query, reads the
 * body as a string, and submits it to the shared NetworkExecutor task manager, returning the
 * result as a Single. fetchString chains buildTask, the request supplier and the string parser.
 */
package heartbeat;

import androidx.annotation.NonNull;

import com.pf.common.network.RequestMethod;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import java.util.Map;

import io.reactivex.Single;

public final class HeartBeatRequests {

    public static RequestTask<String> buildTask(@NonNull String domain, @NonNull Map<String, String> queriesMap) {
        return new RequestTask.Builder<>(buildRequestSupplier(domain, queriesMap), newStringParser())
            .setRequestMethod(RequestMethod.GET)
            .build();
    }

    public static RequestProvider buildRequestSupplier(@NonNull String domain,
                                                       @NonNull Map<String, String> queriesMap) {
        // The request is assembled only when the provider is called, not when the supplier is
        // created.
        return () -> buildRequest(domain, queriesMap);
    }

    public static ApiRequest buildRequest(String domain, Map<String, String> queriesMap) {
        ApiRequest r = new ApiRequest(domain);
        // Added before the caller's entries, so a caller "os" key is added after it.
        r.addParameter("os", "Android");

        for (Map.Entry<String, String> entry : queriesMap.entrySet()) {
            r.addParameter(entry.getKey(), entry.getValue());
        }
        return r;
    }

    public static ResponseConverter<String> newStringParser() {
         return new ResponseConverter.StringConverter();
    }

    public static Single<String> fetchString(@NonNull String domain, @NonNull Map<String, String> queriesMap) {
        return NetworkExecutor.getTaskManager().submitObserved(
            buildTask(domain, queriesMap), io.reactivex.schedulers.Schedulers.io()
        );
    }
}
