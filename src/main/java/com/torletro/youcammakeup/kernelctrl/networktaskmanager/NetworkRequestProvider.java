package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.network.RequestProvider;
import com.pf.common.utility.ApiRequest;

import java.util.Objects;

/**
 * A request built only when a task asks for it, by the function given: each get() builds it
 * anew from the values as they are then. The context, when given, is the one the request was
 * built for.
 */
public final class NetworkRequestProvider implements RequestProvider {
    public final RequestProvider builder;
    @Nullable
    public final NetworkTaskHelper.NetworkTaskContext context;

    public NetworkRequestProvider(@NonNull RequestProvider builder) {
        this(builder, null);
    }

    public NetworkRequestProvider(@NonNull RequestProvider builder, @Nullable NetworkTaskHelper.NetworkTaskContext context) {
        this.builder = Objects.requireNonNull(builder, "builder can't be null");
        this.context = context;
    }

    @Nullable
    public NetworkTaskHelper.NetworkTaskContext getContext() {
        return context;
    }

    @Override
    public ApiRequest get() {
        return Objects.requireNonNull(builder.get(), "no request built");
    }
}
