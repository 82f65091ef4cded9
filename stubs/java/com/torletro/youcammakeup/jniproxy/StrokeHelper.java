package com.torletro.youcammakeup.jniproxy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stand-in for the native stroke engine (StrokeHelper over the brush-mask JNI calls). Points and
 * lines are drawn into the mask bitmap with a round brush: white where drawMode is true (the
 * stroke adds to the mask), black where it is false (it erases). The stroke data buffer, the
 * engine's own copy of the mask, is kept as RGBA bytes of the same pixels.
 */
public final class StrokeHelper {
    private StrokeHelper() {
    }

    private static Paint paint(float width, boolean drawMode) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(drawMode ? Color.WHITE : Color.BLACK);
        paint.setStrokeWidth(Math.max(1f, width));
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    public static void drawPoint(Bitmap mask, byte[] strokeData, short radius, float width, short x, short y, boolean drawMode) {
        if (mask == null || mask.isRecycled()) return;
        new Canvas(mask).drawCircle(x, y, Math.max(1f, width) / 2f, paint(width, drawMode));
        copyToData(mask, strokeData);
    }

    public static void drawLine(Bitmap mask, byte[] strokeData, short radius, float width, short x0, short y0, short x1, short y1, boolean drawMode) {
        if (mask == null || mask.isRecycled()) return;
        new Canvas(mask).drawLine(x0, y0, x1, y1, paint(width, drawMode));
        copyToData(mask, strokeData);
    }

    /** The engine's preparation of kept data before it is written back to a mask: nothing to do here. */
    public static void prepareStrokeData(byte[] strokeData) {
    }

    /** The engine's normalisation of a finished stroke's data: the data is already plain RGBA. */
    public static void normalize(byte[] strokeData) {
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
