package com.pf.common.network;

import com.pf.common.utility.ApiRequest;

import java.util.concurrent.Callable;

/**
 * Builds the request a task sends. Tasks ask for it when they run, not when they are created.
 */
public interface RequestProvider extends Callable<ApiRequest> {
    ApiRequest get();

    @Override
    default ApiRequest call() {
        return get();
    }
}
