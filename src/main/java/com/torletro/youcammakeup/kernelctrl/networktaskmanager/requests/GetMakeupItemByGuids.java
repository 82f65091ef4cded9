/*
 * Builds the makeup-item lookup request for a set of guids, wraps it in a task that builds it only
 * when the task runs, and parses the answer into a MakeupItemListResponse. buildRequest,
 * createTask and responseParser are used together: the provider from createTask sends what
 * buildRequest makes, and responseParser reads the reply.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import app.download.cache.ListJoiner;
import app.net.SneakyThrow;
import app.response.MakeupItemListResponse;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ApiRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.util.Collection;

/**
 * The makeup items (looks, patterns, palettes) of the given guids.
 */
public final class GetMakeupItemByGuids {

    /**
     * Which items come back: the ones asked for, or also the items they are made of.
     */
    public enum Relation {
        SELF("self"),
        WITH_PARTS("withParts");

        /**
         * This is the text sent as "relation". For example, WITH_PARTS sends "withParts", not the
         * constant's own name.
         */
        public final String name;

        Relation(String name) {
            this.name = name;
        }
    }

    private GetMakeupItemByGuids() {
    }

    /**
     * previewId asks for the items' preview versions; includeDeleted also answers items the
     * server has since removed.
     */
    public static ApiRequest buildRequest(Collection<String> guids, boolean previewId, Relation relation,
                                          boolean includeDeleted, NetworkTaskHelper.NetworkTaskContext context) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getMakeupItemUrl());
        // The context parameters come from the caller's context. The same context is also given to
        // the provider in createTask.
        YMKNetworkAPI.addContextParameters(request, context);
        request.addParameter("lang", Value.getLanguage());
        // All guids go into a single parameter joined by ListJoiner.
        request.addParameter("guids", ListJoiner.join(guids));
        // Both boolean flags are sent as the text "true" or "false".
        request.addParameter("previewId", String.valueOf(previewId));
        request.addParameter("relation", relation.name);
        request.addParameter("includeDeleted", String.valueOf(includeDeleted));
        return request;
    }

    public static RequestProvider createTask(@NonNull Collection<String> guids, boolean previewId, @NonNull Relation relation,
                                             boolean includeDeleted, NetworkTaskHelper.NetworkTaskContext context) {
        // The request is built inside the supplier, so language and context values are read when
        // the provider calls it, not when the task is created.
        return new NetworkRequestProvider(() -> buildRequest(guids, previewId, relation, includeDeleted, context), context);
    }

    public static ResponseConverter<MakeupItemListResponse> responseParser() {
        return response -> {
            try {
                // Any Throwable from parsing, checked ones included, is rethrown through
                // SneakyThrow, so it leaves the converter without a throws clause.
                return new MakeupItemListResponse(response);
            } catch (Throwable e) {
                throw SneakyThrow.rethrow(e);
            }
        };
    }
}
