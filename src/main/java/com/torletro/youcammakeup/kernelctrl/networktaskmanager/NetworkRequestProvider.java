package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.network.RequestProvider;
import com.pf.common.utility.ApiRequest;

import app.util.Exceptions;

import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * A request built only when a task asks for it, by the function given: each get() builds it
 * anew from the values as they are then (a failure to build is rethrown unchecked). The context,
 * when given, is the one the request was built for.
 */
public final class NetworkRequestProvider implements RequestProvider {
    public final Callable<ApiRequest> builder;
    @Nullable
    public final NetworkTaskHelper.NetworkTaskContext context;

    public NetworkRequestProvider(@NonNull Callable<ApiRequest> builder) {
        this(builder, null);
    }

    public NetworkRequestProvider(@NonNull Callable<ApiRequest> builder, @Nullable NetworkTaskHelper.NetworkTaskContext context) {
        this.builder = Objects.requireNonNull(builder, "builder can't be null");
        this.context = context;
    }

    @Nullable
    public NetworkTaskHelper.NetworkTaskContext getContext() {
        return context;
    }

    @Override
    public ApiRequest get() {
        try {
            return Objects.requireNonNull(builder.call(), "no request built");
        } catch (Exception e) {
            throw Exceptions.propagate(e);
        }
    }
}
