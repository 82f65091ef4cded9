package com.torletro.beautycircle.utility;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.torletro.beautycircle.model.network.FeatureFlags;

/** Whether the community server runs the point (coin) system: its init answer has the credit requests. */
public final class PointSystemHelper {
    private PointSystemHelper() {
    }

    /** Completes once the init answer is in: true when it names the credit requests (false when the init fails). */
    public static ListenableFuture<Boolean> hasPointSystem() {
        final SettableFuture<Boolean> future = SettableFuture.create();
        FeatureFlags.initTask().toSingle().subscribe(
                flags -> future.set(FeatureFlags.response != null && FeatureFlags.response.credit != null),
                error -> future.set(false));
        return future;
    }
}
