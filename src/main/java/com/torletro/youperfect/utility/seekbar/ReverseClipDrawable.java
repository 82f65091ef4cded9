/*
 * Wraps another drawable and clips it by this drawable's level. Bounds and level are passed on to
 * the wrapped drawable, and draw moves the clip's left or top edge inward in proportion to the
 * level. Registering itself as the wrapped drawable's callback routes that drawable's invalidate
 * and schedule requests through this wrapper, so its redraws and timed frames reach whoever hosts
 * the wrapper.
 */
package com.torletro.youperfect.utility.seekbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * The reverse of a ClipDrawable: level 0 shows all of the wrapped drawable and level 10000 none of it;
 * what stays shown is the right (horizontal) or bottom (vertical) part.
 */
public class ReverseClipDrawable extends Drawable implements Drawable.Callback {

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    private static final int MAX_LEVEL = 10000;

    private final Drawable drawable;
    private final Orientation orientation;
    private final Rect clip = new Rect();

    public ReverseClipDrawable(@NonNull Drawable drawable, @NonNull Orientation orientation) {
        this.drawable = drawable;
        this.orientation = orientation;
        drawable.setCallback(this);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        drawable.setLevel(level);
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        int level = getLevel();
        // At or above the maximum level nothing is shown, so drawing is skipped rather than
        // clipping to an empty rect.
        if (level >= MAX_LEVEL) {
            return;
        }
        clip.set(b);
        if (orientation == Orientation.HORIZONTAL) {
            // Widened to long so width times level cannot overflow an int; a width of 200 at level
            // 2500 moves left by 50, which leaves the right 150 pixels drawn.
            clip.left = b.left + (int) ((long) b.width() * level / MAX_LEVEL);
        } else {
            clip.top = b.top + (int) ((long) b.height() * level / MAX_LEVEL);
        }
        // Save and restore keep the clip from reaching whatever is drawn on the canvas next.
        canvas.save();
        canvas.clipRect(clip);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because part of the bounds can be left clear.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        unscheduleSelf(what);
    }
}
