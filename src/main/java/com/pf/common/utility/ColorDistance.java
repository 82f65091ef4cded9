package com.pf.common.utility;

import android.graphics.Color;

import app.appinfo.NativeEngine;

public class ColorDistance {
    static {
        // The native library must be loaded before distance is first called.
        NativeEngine.checkLoaded();
    }

    public static boolean isWithinDistance(String c1, String c2, float maxDistance) {
        float d = distance(hexToRgbBytes(c1), hexToRgbBytes(c2));
        Log.debug("ColorDistance", "color distance = " + d);
        return d <= maxDistance;
    }

    public static float computeDistance(String c1, String c2) {
        return distance(hexToRgbBytes(c1), hexToRgbBytes(c2));
    }

    public static byte[] hexToRgbBytes(String hexColor) {
        try {
            // A missing '#' is added, so "FF8800" and "#FF8800" parse alike. Any alpha byte is
            // dropped.
            int color = Color.parseColor(hexColor.startsWith("#") ? hexColor : "#" + hexColor);
            return new byte[] { (byte) ((color >> 16) & 0xFF), (byte) ((color >> 8) & 0xFF),
                    (byte) ((color) & 0xFF) };
        } catch (Throwable unknow) {
            Log.errorThrowable("hexStringToByteArray", "parse color failed", unknow);
            // Unparseable input yields {0, 0, 0} rather than failing.
            return new byte[3];
        }
    }

    private static native float distance(byte[] rgb1, byte[] rgb2);
}
