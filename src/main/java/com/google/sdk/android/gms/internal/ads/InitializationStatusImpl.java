/*
 * Presents a map from string keys to AdapterStatus as an InitializationStatus; the getter returns
 * the same map object it was given, so later changes to that map show through.
 */
package com.google.sdk.android.gms.internal.ads;

import com.google.sdk.android.gms.ads.initialization.AdapterStatus;
import com.google.sdk.android.gms.ads.initialization.InitializationStatus;

import java.util.Map;

public final class InitializationStatusImpl implements InitializationStatus {
    private final Map<String, AdapterStatus> statusMap;

    public InitializationStatusImpl(Map<String, AdapterStatus> statusMap) {
        this.statusMap = statusMap;
    }

    @Override
    public final Map<String, AdapterStatus> getAdapterStatusMap() {
        return this.statusMap;
    }
}
