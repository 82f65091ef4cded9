// Stand-in for the Play in-app billing sample's Base64 helper (com.android.vending.billing.util):
// standard Base64 text to bytes and back (android.util.Base64, no line breaks).
package com.android.vending.billing.util;

public final class Base64 {
    private Base64() {
    }

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
