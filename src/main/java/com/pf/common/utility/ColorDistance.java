/*
 * Compares two hex colour strings by their CIELAB difference. Each string is parsed to RGB bytes
 * and mapped through linear sRGB and XYZ to Lab, and the Euclidean distance between the two Lab
 * points is either returned or tested against a threshold.
 */
package com.pf.common.utility;

import android.graphics.Color;

public class ColorDistance {
    /**
     * The limit is inclusive: a distance equal to maxDistance returns true.
     */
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
            // A missing leading # is added, so "ff0000" and "#ff0000" parse alike; if the string
            // has an alpha byte, the shifts below drop it.
            int color = Color.parseColor(hexColor.startsWith("#") ? hexColor : "#" + hexColor);
            return new byte[] { (byte) ((color >> 16) & 0xFF), (byte) ((color >> 8) & 0xFF),
                    (byte) ((color) & 0xFF) };
        } catch (Throwable unknow) {
            Log.errorThrowable("hexStringToByteArray", "parse color failed", unknow);
            // Any parse failure, including a null string, yields three zero channels, so the
            // comparison goes on instead of throwing.
            return new byte[3];
        }
    }

    /**
     * The CIE76 colour difference (Delta E, Euclidean distance in CIELAB under D65) of two sRGB
     * colours: 0 for the same colour, about 2.3 for a just noticeable difference, 100 from black to
     * white.
     */
    private static float distance(byte[] rgb1, byte[] rgb2) {
        double[] lab1 = toLab(rgb1);
        double[] lab2 = toLab(rgb2);
        double dl = lab1[0] - lab2[0];
        double da = lab1[1] - lab2[1];
        double db = lab1[2] - lab2[2];
        return (float) Math.sqrt(dl * dl + da * da + db * db);
    }

    private static double[] toLab(byte[] rgb) {
        // Masking with 0xFF undoes Java's signed bytes, so a channel of 200 stored as -56 is read
        // back as 200.
        double r = linear(rgb[0] & 0xFF);
        double g = linear(rgb[1] & 0xFF);
        double b = linear(rgb[2] & 0xFF);
        // X and Z are divided by the D65 white point, so white (linear 1, 1, 1) gives x, y and z
        // close to 1 and a Lab value close to (100, 0, 0).
        double x = labF((0.4124 * r + 0.3576 * g + 0.1805 * b) / 0.95047);
        double y = labF(0.2126 * r + 0.7152 * g + 0.0722 * b);
        double z = labF((0.0193 * r + 0.1192 * g + 0.9505 * b) / 1.08883);
        return new double[] { 116 * y - 16, 500 * (x - y), 200 * (y - z) };
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static double labF(double t) {
        return t > 216.0 / 24389 ? Math.cbrt(t) : (24389.0 / 27 * t + 16) / 116;
    }
}
