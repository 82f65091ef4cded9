package com.pf.common.network;

import com.pf.common.utility.ApiRequest;

/**
 * Builds the request a task sends. Tasks ask for it when they run, not when they are created.
 */
public interface RequestProvider {
    ApiRequest get();
}
