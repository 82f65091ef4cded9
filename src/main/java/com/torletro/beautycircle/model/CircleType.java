package com.torletro.beautycircle.model;

import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.Key;

import app.network.response.BaseResponse;

/**
 * A type of beauty circle (how-to, looks, ...): the community server lists them at the init
 * answer's circle.listCircleType; a type's default type names which of its circles open first.
 */
public class CircleType extends Model {
    public Long id;
    public String circleTypeName;
    public String defaultType;
    public String iconUrl;

    /** All circle types; fails with notInitialized when the init answer names no list URL. */
    public static PromisedTask<?, ?, BaseResponse<CircleType>> fetchAll() {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags flags) {
                        Key.Init.Response response = FeatureFlags.response;
                        if (response != null && response.circle != null && response.circle.listCircleType != null) {
                            ApiRequest request = new ApiRequest(response.circle.listCircleType);
                            request.setCallback(new FeatureFlags.ResponseHandler());
                            return request;
                        }
                        fail(NetTask.ErrorCode.notInitialized.getCode());
                        return null;
                    }
                })
                .setNext(NetTask.getNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, BaseResponse<CircleType>>() {
                    @Override
                    public BaseResponse<CircleType> doWork(String body) {
                        return new BaseResponse<>(CircleType.class, body);
                    }
                });
    }
}
