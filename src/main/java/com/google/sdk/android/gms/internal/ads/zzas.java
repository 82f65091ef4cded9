/*
 * Orders byte arrays by length alone, shortest first, so arrays of the same length compare equal.
 */
package com.google.sdk.android.gms.internal.ads;

import java.util.Comparator;

final class zzas implements Comparator<byte[]> {
    zzas() {
    }

    @Override
    public final int compare(byte[] first, byte[] second) {
        // Both lengths are non-negative, so this subtraction cannot overflow.
        return first.length - second.length;
    }
}
