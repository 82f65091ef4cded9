/*
 * Declares operations built around a Context and a WebView. zza and zzc take a Context and return
 * a boolean or a String. zzd, zze, zzf and zzg take strings and a WebView and return an
 * IObjectWrapper, and zzf and zzg also take a zzauh and a zzaug. zzh, zzi, zzj and zzk take such a
 * wrapper back, and zzj and zzk also take a View.
 */
package com.google.sdk.android.gms.internal.ads;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public interface zzauf {
    boolean zza(Context context);

    IObjectWrapper zzd(String first, WebView webView, String second, String third, String fourth);

    IObjectWrapper zze(String first, WebView webView, String second, String third, String fourth, String fifth);

    IObjectWrapper zzf(String first, WebView webView, String second, String third, String fourth, zzauh options, zzaug displayType, String fifth);

    IObjectWrapper zzg(String first, WebView webView, String second, String third, String fourth, String fifth, zzauh options, zzaug displayType, String sixth);

    String zzc(Context context);

    void zzh(IObjectWrapper wrapper);

    void zzi(IObjectWrapper wrapper);

    void zzj(IObjectWrapper wrapper, View view);

    void zzk(IObjectWrapper wrapper, View view);
}
