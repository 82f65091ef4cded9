/*
 * Parcelable pair of a string tag and a Bundle, written in the safe-parcel format with the tag as
 * field 1 and the bundle as field 2.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.sdk.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.sdk.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class BundledStringParcel extends AbstractSafeParcelable {
    /**
     * Reading is handled by AssetsParcelCreator, which has to use the same field ids as
     * writeToParcel.
     */
    public static final Parcelable.Creator<BundledStringParcel> CREATOR = new AssetsParcelCreator();
    public final Bundle extras;
    public final String tag;

    public BundledStringParcel(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The header reserves room for the object size, and finishObjectHeader fills it in from
        // dataStart, so the two calls must enclose all field writes.
        int dataStart = SafeParcelWriter.beginObjectHeader(dest);
        // With the last argument false, a null tag or bundle is left out instead of being written
        // as null.
        SafeParcelWriter.writeString(dest, 1, this.tag, false);
        SafeParcelWriter.writeBundle(dest, 2, this.extras, false);
        SafeParcelWriter.finishObjectHeader(dest, dataStart);
    }
}
