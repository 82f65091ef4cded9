package com.torletro.beautycircle.model.network;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;

/**
 * The beauty-circle server's miscellaneous requests: its clock and the editor's picks. Each starts
 * from FeatureFlags.initTask() and takes its endpoint from the init answer's misc group; a missing
 * endpoint fails the task with notInitialized.
 */
public class NetworkMisc {

    /** A pick's cell: its picture and the post it opens. */
    public static class EditorPicksItem extends Model {
        public String image;
        public String targetId;
    }

    /** What a pick list shows (its result's metadata, kept as JSON text by the server). */
    public static class EditorPicksMetadata extends Model {
        public String title;
        public ArrayList<EditorPicksItem> items;
    }

    public static class EditorPicksResult extends Model {
        public String type;
        public String metadata;
    }

    public static class EditorPicksResponse extends Model {
        public ArrayList<EditorPicksResult> results;
    }

    public static class ServerTimeResult extends Model {
        public Long serverTime;
    }

    private interface EndpointOf {
        @Nullable
        String of(Key.Init.Response.Misc misc);
    }

    private interface Params {
        void addTo(ApiRequest request);
    }

    /** GET of the init answer's misc endpoint with the params, answering the body. */
    private static PromisedTask<?, ?, String> get(final EndpointOf endpoint, final Params params) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags featureFlags) {
                        final String url = FeatureFlags.response != null && FeatureFlags.response.misc != null
                                ? endpoint.of(FeatureFlags.response.misc) : null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }
                        final ApiRequest request = new ApiRequest(url);
                        params.addTo(request);
                        return request;
                    }
                })
                .setNext(NetTask.getNoRetry())
                .setNext(FeatureFlags.extractBody());
    }

    /** The server's clock, in milliseconds, as a decimal string. */
    public static PromisedTask<?, ?, String> getServerTime() {
        return get(misc -> misc.getServerTime, request -> {
        }).setNext(new PromisedTask<String, Void, String>() {
            @Override
            public String doWork(String body) throws TaskError {
                ServerTimeResult result = Model.parseFromJSON(ServerTimeResult.class, body);
                if (result == null || result.serverTime == null) {
                    throw new PromisedTask.TaskError().withCode(NetTask.ErrorCode.emptyResponse.getCode());
                }
                return String.valueOf(result.serverTime);
            }
        });
    }

    /** The picks of that kind (such as "ED_PICK_POSTS") as of the given time. */
    public static PromisedTask<?, ?, EditorPicksResponse> getEditorPicks(final String type, final long timestamp) {
        return get(misc -> misc.listEditorPicks, request -> {
            request.addParam("type", type);
            request.addParam("timestamp", timestamp);
        }).setNext(new PromisedTask<String, Void, EditorPicksResponse>() {
            @Override
            public EditorPicksResponse doWork(String body) throws TaskError {
                EditorPicksResponse response = Model.parseFromJSON(EditorPicksResponse.class, body);
                if (response == null) {
                    throw new PromisedTask.TaskError().withCode(NetTask.ErrorCode.emptyResponse.getCode());
                }
                return response;
            }
        });
    }
}
