package com.torletro.beautycircle.model.network;

import androidx.annotation.Nullable;

import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.Credit;
import com.torletro.beautycircle.model.CreditEx;

/**
 * The beauty-circle server's coin (credit) requests: the user's balance and credit types, the coin
 * groups (earn, feature promotions), redeem logs and coupons. Each starts from FeatureFlags.initTask()
 * and takes its endpoint from the init answer's credit group; a missing endpoint fails the task with
 * notInitialized.
 */
public class NetworkCredit {

    private interface EndpointOf {
        @Nullable
        String of(Key.Init.Response.Credit credit);
    }

    private interface Params {
        void addTo(ApiRequest request);
    }

    private static <T> PromisedTask<?, ?, T> call(final EndpointOf endpoint, final boolean post, final Params params,
                                                  final Class<T> resultClass) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags featureFlags) {
                        final String url = FeatureFlags.response != null && FeatureFlags.response.credit != null
                                ? endpoint.of(FeatureFlags.response.credit) : null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }
                        final ApiRequest request = new ApiRequest(url);
                        params.addTo(request);
                        return request;
                    }
                })
                .setNext(post ? NetTask.postNoRetry() : NetTask.getNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, T>() {
                    @Override
                    public T doWork(String body) throws TaskError {
                        if (resultClass == String.class) {
                            return resultClass.cast(body);
                        }
                        final T result = Model.parseFromJSON(resultClass, body);
                        if (result == null) {
                            throw new PromisedTask.TaskError().withCode(NetTask.ErrorCode.emptyResponse.getCode());
                        }
                        return result;
                    }
                });
    }

    /** The credit of a user (its balance and the credit types it has), of the given type ("Info"). */
    public static PromisedTask<?, ?, Credit.CreditResponse> queryCredit(final String type, @Nullable final Long userId,
                                                                        @Nullable final String accountId) {
        return queryCredit(type, accountId, userId != null ? String.valueOf(userId) : null);
    }

    /** The credit of a user in an app, in a state ("Completed" coins). */
    public static PromisedTask<?, ?, Credit.CreditResponse> queryCredit(final String type, @Nullable final String appId,
                                                                        @Nullable final String userId) {
        return call(credit -> credit.types, false, request -> {
            request.addParam("type", type);
            if (appId != null) {
                request.addParam("appId", appId);
            }
            if (userId != null) {
                request.addParam("userId", userId);
            }
        }, Credit.CreditResponse.class);
    }

    /** The credit list of a type ("PayType": the coin packs to buy). */
    public static PromisedTask<?, ?, Credit.CreditResponse> fetchCreditList(final String type, @Nullable final String appId,
                                                                            @Nullable final String userId) {
        return queryCredit(type, appId, userId);
    }

    /** The coin groups of a type ("Feature", "Earn") for an app or a user's token; offset/limit page the list. */
    public static PromisedTask<?, ?, CreditEx.ListCoinGroupResponse> listCoinGroup(final String type, @Nullable final String appIdOrToken,
                                                                                   @Nullable final Integer offset,
                                                                                   @Nullable final Integer limit) {
        return call(credit -> credit.listCoinGroup, false, request -> {
            request.addParam("type", type);
            if (appIdOrToken != null) {
                request.addParam("Earn".equals(type) ? "token" : "appId", appIdOrToken);
            }
            if (offset != null) {
                request.addParam("offset", offset);
            }
            if (limit != null) {
                request.addParam("limit", limit);
            }
        }, CreditEx.ListCoinGroupResponse.class);
    }

    public static PromisedTask<?, ?, CreditEx.ListCoinGroupResponse> listCoinGroups(final String type, @Nullable final String token,
                                                                                    @Nullable final Integer offset,
                                                                                    @Nullable final Integer limit) {
        return listCoinGroup(type, token, offset, limit);
    }

    /** The user's redeem logs; the timestamp query signs the request with the server's time. */
    public static PromisedTask<?, ?, Credit.RedeemLogResponse> listRedeemLogs(final String token, final long serverTime,
                                                                              final String timestampQuery) {
        return call(credit -> credit.listRedLog, false, request -> {
            request.addParam("token", token);
            request.addParam("timestamp", serverTime);
            request.addParam("query", timestampQuery);
        }, Credit.RedeemLogResponse.class);
    }

    /** Claims a redeem log's offer; the log comes back with its redeem info (the coupon code). */
    public static PromisedTask<?, ?, Credit.RedeemLog> claimRedeemLog(final String token, final long logId, final long serverTime,
                                                                      final Long userId) {
        return call(credit -> credit.claimRedLog, true, request -> {
            request.addParam("token", token);
            request.addParam("logId", logId);
            request.addParam("timestamp", serverTime);
            request.addParam("userId", userId);
        }, Credit.RedeemLog.class);
    }

    /** Exchanges coins for a coupon of a coupon group; the answer body comes back as it is. */
    public static PromisedTask<?, ?, String> redeemCoupon(final String token, final Long couponId, final Long couponGroupId,
                                                          final Long timestamp, final String sign) {
        return call(credit -> credit.useRed, true, request -> {
            request.addParam("token", token);
            request.addParam("couponId", couponId);
            request.addParam("couponGroupId", couponGroupId);
            request.addParam("timestamp", timestamp);
            request.addParam("sign", sign);
        }, String.class);
    }

    /** The coupons of a coupon group that coins buy; offset/limit page the list. */
    public static PromisedTask<?, ?, CreditEx.ListCouponDetailResponse> listCouponDetail(@Nullable final String token, final long couponGroupId,
                                                                                        final int offset, final int limit) {
        return call(credit -> credit.listCouponDetail, false, request -> {
            if (token != null) {
                request.addParam("token", token);
            }
            request.addParam("couponGroupId", couponGroupId);
            request.addParam("offset", offset);
            request.addParam("limit", limit);
        }, CreditEx.ListCouponDetailResponse.class);
    }

    /** The user's coin history of a kind ("earn", "use"; null for all); offset/limit page it. */
    public static PromisedTask<?, ?, CreditEx.ListActLogResponse> listActivityLogs(final String token, @Nullable final String type,
                                                                                 final int offset, final int limit) {
        return call(credit -> credit.listActLog, false, request -> {
            request.addParam("token", token);
            if (type != null) {
                request.addParam("type", type);
            }
            request.addParam("offset", offset);
            request.addParam("limit", limit);
        }, CreditEx.ListActLogResponse.class);
    }
}
