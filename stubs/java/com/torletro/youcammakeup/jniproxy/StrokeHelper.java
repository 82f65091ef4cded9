package com.torletro.youcammakeup.jniproxy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stand-in for the native stroke engine (StrokeHelper over the brush-mask JNI calls). Points and
 * lines are drawn into the mask bitmap with a round brush of the given radius (the engine's edge
 * sharpness is not modelled): white where drawMode is true (the
 * stroke adds to the mask), black where it is false (it erases). The stroke data buffer, the
 * engine's own copy of the mask, is kept as RGBA bytes of the same pixels.
 */
public final class StrokeHelper {
    private StrokeHelper() {
    }

    private static Paint paint(short radius, boolean drawMode) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(drawMode ? Color.WHITE : Color.BLACK);
        paint.setStrokeWidth(Math.max(1f, radius * 2f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    public static void drawPoint(Bitmap mask, byte[] strokeData, short radius, float width, short x, short y, boolean drawMode) {
        if (mask == null || mask.isRecycled()) return;
        new Canvas(mask).drawCircle(x, y, Math.max(1f, radius), paint(radius, drawMode));
        copyToData(mask, strokeData);
    }

    public static void drawLine(Bitmap mask, byte[] strokeData, short radius, float width, short x0, short y0, short x1, short y1, boolean drawMode) {
        if (mask == null || mask.isRecycled()) return;
        new Canvas(mask).drawLine(x0, y0, x1, y1, paint(radius, drawMode));
        copyToData(mask, strokeData);
    }

    /** The engine's preparation of kept data before it is written back to a mask: nothing to do here. */
    public static void prepareStrokeData(byte[] strokeData) {
    }

    /** The engine's normalisation of a finished stroke's data: the data is already plain RGBA. */
    public static void normalize(byte[] strokeData) {
    }

    /**
     * Merges another mask into the mask: where other is bright the mask turns white, or black when
     * erase is set. (upload asks the engine to push the result to the GPU; nothing to do here.)
     */
    public static void mergeMask(Bitmap mask, byte[] strokeData, Bitmap other, boolean erase, boolean upload) {
        if (mask == null || mask.isRecycled() || other == null || other.isRecycled()) return;
        final int w = Math.min(mask.getWidth(), other.getWidth());
        final int h = Math.min(mask.getHeight(), other.getHeight());
        final int[] src = new int[w * h];
        final int[] dst = new int[w * h];
        other.getPixels(src, 0, w, 0, 0, w, h);
        mask.getPixels(dst, 0, w, 0, 0, w, h);
        for (int i = 0; i < src.length; i++) {
            if (Color.red(src[i]) > 127 && Color.alpha(src[i]) > 127) {
                dst[i] = erase ? Color.BLACK : Color.WHITE;
            }
        }
        mask.setPixels(dst, 0, w, 0, 0, w, h);
        copyToData(mask, strokeData);
    }

    /** Writes the kept stroke data (RGBA bytes) back into the mask. */
    public static void syncMask(Bitmap mask, byte[] strokeData) {
        if (mask == null || mask.isRecycled() || strokeData == null) return;
        final int count = mask.getWidth() * mask.getHeight();
        if (strokeData.length < count * 4) return;
        final int[] pixels = new int[count];
        for (int i = 0; i < count; i++) {
            pixels[i] = Color.argb(strokeData[i * 4 + 3] & 0xFF, strokeData[i * 4] & 0xFF,
                    strokeData[i * 4 + 1] & 0xFF, strokeData[i * 4 + 2] & 0xFF);
        }
        mask.setPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
    }

    /** Turns marked into unmarked and back (the colours are inverted, alpha kept). */
    public static void invert(Bitmap mask, byte[] strokeData) {
        if (mask == null || mask.isRecycled()) return;
        final int[] pixels = new int[mask.getWidth() * mask.getHeight()];
        mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFF000000) | (~pixels[i] & 0x00FFFFFF);
        }
        mask.setPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        copyToData(mask, strokeData);
    }

    private static void copyToData(Bitmap mask, byte[] strokeData) {
        if (strokeData == null || strokeData.length < mask.getWidth() * mask.getHeight() * 4) return;
        final int[] pixels = new int[mask.getWidth() * mask.getHeight()];
        mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            final int p = pixels[i];
            strokeData[i * 4] = (byte) Color.red(p);
            strokeData[i * 4 + 1] = (byte) Color.green(p);
            strokeData[i * 4 + 2] = (byte) Color.blue(p);
            strokeData[i * 4 + 3] = (byte) Color.alpha(p);
        }
    }
}
