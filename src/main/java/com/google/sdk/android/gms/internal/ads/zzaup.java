/*
 * Holds two settings parsed from JSON: a prewarming flag in zza and a prefetch URL in zzb.
 */
package com.google.sdk.android.gms.internal.ads;

import org.json.JSONObject;

public final class zzaup {
    public final boolean zza;
    public final String zzb;

    public static zzaup zza(JSONObject json) {
        // Missing keys fall back to defaults, so {"enable_prewarming": true} gives zza true and
        // zzb the empty default.
        return new zzaup(json.optBoolean("enable_prewarming", false), json.optString("prefetch_url", ""));
    }

    public zzaup(boolean enablePrewarming, String prefetchUrl) {
        this.zza = enablePrewarming;
        this.zzb = prefetchUrl;
    }
}
