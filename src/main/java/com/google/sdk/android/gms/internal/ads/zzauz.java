/*
 * Adapts query-generation results to a QueryInfoGenerationCallback. On success it wraps the query,
 * with an optional Bundle, in a QueryInfo, records the value for it in the store returned by
 * zzzy.zzf(), and reports success. On failure it only forwards the message.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.Bundle;

import com.google.sdk.android.gms.ads.query.QueryInfo;
import com.google.sdk.android.gms.ads.query.QueryInfoGenerationCallback;

final class zzauz extends zzbac {
    final QueryInfoGenerationCallback zza;

    zzauz(zzava parent, QueryInfoGenerationCallback callback) {
        this.zza = callback;
    }

    @Override
    public final void zzb(String query, String value) {
        QueryInfo queryInfo = new QueryInfo(new zzadb(query, null));
        // The value is stored before onSuccess, so it is already present when the callback runs.
        zzzy.zzf().put(queryInfo, value);
        this.zza.onSuccess(queryInfo);
    }

    @Override
    public final void zzc(String errorMessage) {
        this.zza.onFailure(errorMessage);
    }

    @Override
    public final void zzd(String query, String value, Bundle bundle) {
        // Same as zzb, except the given bundle is kept instead of null.
        QueryInfo queryInfo = new QueryInfo(new zzadb(query, bundle));
        zzzy.zzf().put(queryInfo, value);
        this.zza.onSuccess(queryInfo);
    }
}
