/*
 * Enumerates three display kinds, each with a fixed string that toString returns instead of the
 * constant name, so VIDEO prints as "video".
 */
package com.google.sdk.android.gms.internal.ads;

public enum zzaug {
    HTML_DISPLAY("htmlDisplay"),
    NATIVE_DISPLAY("nativeDisplay"),
    VIDEO("video");
    
    private final String zzd;

    private zzaug(String value) {
        this.zzd = value;
    }

    @Override
    public final String toString() {
        return this.zzd;
    }
}
