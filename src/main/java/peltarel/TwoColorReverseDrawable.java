package peltarel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import f00.BlankDrawable;

/**
 * The two-colour swatch of a reversed hair-dye pattern: callers hand the masks in swapped order, and
 * it draws them as {@link TwoColorDrawable} does (first mask over the upper part, the second faded in
 * below), so the reversed pattern shows its colours the other way round.
 */
public final class TwoColorReverseDrawable extends BlankDrawable {
    private final TwoColorDrawable drawable;

    public TwoColorReverseDrawable(final Bitmap upper, final Bitmap lower) {
        drawable = new TwoColorDrawable(upper, lower);
    }

    public Bitmap toBitmap() {
        return drawable.toBitmap();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        drawable.draw(canvas);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        drawable.setBounds(bounds);
    }
}
