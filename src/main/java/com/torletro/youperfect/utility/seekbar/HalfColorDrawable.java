/*
 * Paints a solid, anti-aliased colour over the left or right half of its bounds, the side being
 * fixed at construction. Alpha and colour filter both go onto the one paint and each triggers a
 * redraw.
 */
package com.torletro.youperfect.utility.seekbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/** Fills one half (left or right of the center) of its bounds with a colour. */
public class HalfColorDrawable extends Drawable {

    public enum Align {
        LEFT,
        RIGHT
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Align align;

    public HalfColorDrawable(@ColorInt int color, @NonNull Align align) {
        paint.setColor(color);
        this.align = align;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        // Integer halving rounds down, so odd widths give the right half the extra pixel: left 0
        // and width 5 give center 2, so LEFT fills 0..2 and RIGHT fills 2..5.
        int center = b.left + b.width() / 2;
        if (align == Align.LEFT) {
            canvas.drawRect(b.left, b.top, center, b.bottom, paint);
        } else {
            canvas.drawRect(center, b.top, b.right, b.bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported translucent whatever the colour, since half the bounds are never drawn.
        return PixelFormat.TRANSLUCENT;
    }
}
