/*
 * Draws one heart bitmap per entry of COLORS on first use and keeps it in HEARTS, so every
 * particle of the same colour shares a single bitmap. The constructor picks an index at random and
 * hands that cached bitmap to BitmapParticle.
 */
package ycl.daltarex.pages.live.flyingheart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.privetor.BitmapParticle;

/**
 * The heart that floats up the live show when someone likes it: a BitmapParticle (rise, sway,
 * fade) drawing one of a few heart colours, picked at random.
 */
public class CloudFlyingLikeParticle extends BitmapParticle {
    private static final int SIZE = 48;
    private static final int[] COLORS = {0xFFFF4F7B, 0xFFFF8A3D, 0xFFB05CFF, 0xFF3DB8FF};
    private static final Bitmap[] HEARTS = new Bitmap[COLORS.length];

    public CloudFlyingLikeParticle() {
        super(heart(random.nextInt(COLORS.length)));
    }

    /**
     * Synchronized on the class so that two first calls for the same index build and store the
     * heart only once. The outline uses two cubic curves from the bottom point (s/2, 0.9s) up each
     * side to the top notch (s/2, 0.3s); with SIZE 48 these points are (24, 43.2) and (24, 14.4).
     */
    private static synchronized Bitmap heart(int index) {
        if (HEARTS[index] == null) {
            Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            Path path = new Path();
            float s = SIZE;
            path.moveTo(s / 2, s * 0.9f);
            path.cubicTo(s * 0.05f, s * 0.6f, s * 0.05f, s * 0.15f, s / 2, s * 0.3f);
            path.cubicTo(s * 0.95f, s * 0.15f, s * 0.95f, s * 0.6f, s / 2, s * 0.9f);
            path.close();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(COLORS[index]);
            new Canvas(bitmap).drawPath(path, paint);
            // The same paint is switched to a 2px white stroke after the fill, so the outline is
            // drawn over the filled shape.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            paint.setColor(Color.WHITE);
            new Canvas(bitmap).drawPath(path, paint);
            HEARTS[index] = bitmap;
        }
        return HEARTS[index];
    }
}
