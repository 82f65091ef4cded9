/*
 * Runs each contest call through the same chain: initTask loads the init answer, request() picks
 * one endpoint of its contest group through an EndpointOf lambda, the caller's step adds
 * parameters, NetTask sends it without retry, extractBody keeps a 200 reply's body and parse()
 * turns it into the result model. getContestInfo reads with a GET; vote posts with the user's
 * token.
 */
package com.torletro.beautycircle.model.network;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;
import com.torletro.beautycircle.model.Contest;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

/**
 * The contest requests of the beauty-circle server: a contest's info, and voting for a post.
 * Each takes its endpoint from the init answer's contest group; a missing endpoint fails the task
 * with notInitialized.
 */
public class NetworkContest {

    /** The answer to a vote. */
    public static class ContestResult extends Model {
        public Contest.ContestResponse result;
    }

    /**
     * Lets request() serve every contest endpoint by picking one URL from the group; it may return
     * null when the server names no such endpoint.
     */
    private interface EndpointOf {
        @Nullable
        String of(Key.Init.Response.Contest contest);
    }

    /**
     * Ends with a bare ApiRequest for the chosen endpoint, so each caller adds its own parameters
     * in the following step.
     */
    private static PromisedTask<?, ?, ApiRequest> request(final EndpointOf endpoint) {
        return FeatureFlags.initTask().setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
            @Override
            public ApiRequest doWork(FeatureFlags featureFlags) {
                // Null when the init answer or its contest group is missing, or when the chosen
                // endpoint is unset.
                final String url = FeatureFlags.response != null && FeatureFlags.response.contest != null
                        ? endpoint.of(FeatureFlags.response.contest) : null;
                if (url == null) {
                    fail(NetTask.ErrorCode.notInitialized.getCode());
                    return null;
                }
                return new ApiRequest(url);
            }
        });
    }

    private static <T> PromisedTask<String, Void, T> parse(final Class<T> modelClass) {
        return new PromisedTask<String, Void, T>() {
            @Override
            public T doWork(String body) throws TaskError {
                // A body that does not parse into modelClass makes parseFromJSON return null,
                // which fails the chain with emptyResponse, so callers never receive a null
                // result.
                final T result = Model.parseFromJSON(modelClass, body);
                if (result == null) {
                    throw new TaskError().withCode(NetTask.ErrorCode.emptyResponse.getCode());
                }
                return result;
            }
        };
    }

    /** The contest's info (its texts and periods). */
    public static PromisedTask<?, ?, Contest.ContestInfoResult> getContestInfo(final long contestId) {
        return request(contest -> contest.contestInfo)
                .setNext(new PromisedTask<ApiRequest, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(ApiRequest request) {
                        request.addParam("contestId", contestId);
                        return request;
                    }
                })
                .setNext(NetTask.getNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(parse(Contest.ContestInfoResult.class));
    }

    /** Votes for a contest post as the signed-in user. */
    public static PromisedTask<?, ?, ContestResult> vote(final long postId) {
        return request(contest -> contest.votePost)
                .setNext(new PromisedTask<ApiRequest, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(ApiRequest request) {
                        request.addParam("postId", postId);
                        // The token is read when this step runs, not when vote() is called, so it
                        // is the account signed in at send time.
                        request.addParam("token", AccountManager.getAccountToken());
                        return request;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(parse(ContestResult.class));
    }
}
