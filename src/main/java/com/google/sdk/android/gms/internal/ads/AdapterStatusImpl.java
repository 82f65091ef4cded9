/*
 * Immutable value holder for one adapter's initialization state, a free-text description and a
 * latency figure, returned unchanged through the AdapterStatus getters.
 */
package com.google.sdk.android.gms.internal.ads;

import com.google.sdk.android.gms.ads.initialization.AdapterStatus;

public final class AdapterStatusImpl implements AdapterStatus {
    private final State state;
    private final String description;
    /**
     * Stored without checks; this class fixes no unit or range for it.
     */
    private final int latency;

    public AdapterStatusImpl(State state, String description, int latency) {
        this.state = state;
        this.description = description;
        this.latency = latency;
    }

    @Override
    public final String getDescription() {
        return this.description;
    }

    @Override
    public final State getInitializationState() {
        return this.state;
    }

    @Override
    public final int getLatency() {
        return this.latency;
    }
}
