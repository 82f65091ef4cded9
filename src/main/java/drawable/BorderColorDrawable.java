/*
 * Draws a stroked, anti-aliased oval into the drawable's bounds; alpha and colour filter both go
 * to its one paint, and each change requests a redraw.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A border colour swatch: a ring of the colour, the given width thick, inside the bounds. */
public final class BorderColorDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public BorderColorDrawable(int color, float strokeWidth) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // A stroke is centred on its path, so the oval is pulled in by half the width to keep the
        // ring inside the bounds; with width 8 in 100x100 bounds the path runs from 4 to 96.
        float inset = paint.getStrokeWidth() / 2f;
        oval.set(getBounds());
        oval.inset(inset, inset);
        canvas.drawOval(oval, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
