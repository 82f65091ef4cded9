/*
 * Shows a before/after comparison. The after image is the bottom layer of a LayerDrawable
 * background, and the before image sits above it, clipped from the left by a ClipDrawable whose
 * level (0 to 10000) follows splitPosition. A divider bitmap is drawn at that x position. load
 * must run before images are set; until then, and after release, the setters and onDraw do
 * nothing. The public background and touch setters throw, so background and touch handling go only
 * through the super calls made here. While the divider shows, a horizontal drag moves the split.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.common.utility.Bitmaps;

import bitmap.BitmapLoader;

import f00.BlankDrawable;

public final class SkinCareCompareView extends View {
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    public LayerDrawable layers;
    @Nullable
    public Bitmap beforeImage;
    @Nullable
    public Bitmap afterImage;
    @Nullable
    public Bitmap dividerBitmap;
    /**
     * True before load and after release; the setters, divider toggles and onDraw check it.
     */
    public boolean unloaded = true;
    public boolean splitVisible;
    /**
     * Fraction of the view width where the split sits, kept in [0,1] by the drag handler and reset
     * to 0.5 by showDivider.
     */
    @FloatRange
    public float splitPosition = 0.5f;
    public final Paint dividerPaint = BitmapLoader.defaultPaint();
    public final RectF dividerBounds = new RectF();

    public SkinCareCompareView(Context c, @Nullable AttributeSet attrs) {
        super(c, attrs);
    }

    @SuppressWarnings("unused")
    public SkinCareCompareView(Context c, @Nullable AttributeSet attrs, int res) {
        super(c, attrs, res);
    }

    private void setBackgroundDrawableInternal(Drawable d) {
        // super.setBackground may dispatch to this class's setBackgroundDrawable, which throws;
        // the catch then calls the superclass version directly.
        try {
            super.setBackground(d);
        } catch (UnsupportedOperationException e) {
            super.setBackgroundDrawable(d);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        throw new UnsupportedOperationException();
    }

    /**
     * @deprecated use "setBackground" instead
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundResource(int resid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        throw new UnsupportedOperationException();
    }

    private void setBeforeDrawableLevel(@IntRange int level) {
        // Only valid after setDrawables has built layers. Level 10000 shows the whole before image
        // and 5000 shows its left half.
        ClipDrawable clipDrawable = (ClipDrawable) layers.getDrawable(1);
        clipDrawable.setLevel(level);
        clipDrawable.invalidateSelf();
    }

    public final void drawDivider(Canvas canvas) {
        // Worked example: view 1000x600, split 0.5, bitmap 40x200. centerY is 402 and scale 2.01,
        // giving 80.4x402, so left = 500-40.2 = 459.8. The divider spans the top 67% of the
        // height, centred on the split.
        final float centerX = getWidth() * splitPosition;
        final float centerY = getHeight() * 0.67f;
        final float originalWidth = dividerBitmap.getWidth();
        final float originalHeight = dividerBitmap.getHeight();

        final float scale = centerY / originalHeight;
        final float scaledWidth = scale * originalWidth;
        final float scaledHeight = scale * originalHeight;
        final float left = centerX - scaledWidth * 0.5f;

        dividerBounds.set(left, 0, left + scaledWidth, scaledHeight);
        canvas.drawBitmap(dividerBitmap, null, dividerBounds, dividerPaint);
    }

    public void showDivider() {
        splitVisible = true;//divider will be visible for pre/after image.
        // The flag is stored even while unloaded, so that setDrawables after load applies it.
        if (unloaded) return;
        splitPosition = 0.5f;
        // 0.5 * 10000 = 5000 keeps the left half of the before image.
        setBeforeDrawableLevel((int) (splitPosition * 10000));
    }

    public void hideDivider() {
        splitVisible = false;
        if (unloaded) return;
        // Full level shows the before image across the whole width, covering the after image.
        setBeforeDrawableLevel(10000);
    }

    public void load() {// bitmaps and drawables are not created before this call
        // A second call does nothing. A failed decode is swallowed and leaves dividerBitmap null,
        // and onDraw checks it with Bitmaps.isValid before drawing. Blank drawables fill both
        // layers until real images arrive.
        if (!unloaded) return;
        unloaded = false;
        try {
            dividerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_skincare_divider_n);
        } catch (Throwable e) {
        }
        setDrawables(new BlankDrawable(), new BlankDrawable());
        initTouchListener();
    }

    public void release() {
        // After this, the image setters do nothing until load runs again.
        unloaded = true;
        setBackgroundDrawableInternal(null);
        dividerBitmap = beforeImage = afterImage = null;
    }

    public final void setDrawables(Drawable beforeDrawable, Drawable afterDrawable) {
        // With LEFT gravity and HORIZONTAL orientation, the left part of the before drawable is
        // kept, its width proportional to level/10000. Later array entries are drawn on top.
        ClipDrawable beforeClipDrawable = new ClipDrawable(beforeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        layers = new LayerDrawable(new Drawable[]{afterDrawable, beforeClipDrawable});
        setBackgroundDrawableInternal(layers);
        // A new ClipDrawable starts at level 0 and would show nothing, so the level is applied on
        // every rebuild.
        setBeforeDrawableLevel(splitVisible ? (int) (splitPosition * 10000) : 10000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The background layers are drawn by the framework; onDraw only adds the divider on top of
        // them.
        if (unloaded) return;
        super.onDraw(canvas);
        if (splitVisible && Bitmaps.isValid(dividerBitmap)) {
            drawDivider(canvas);
        }
    }

    public void setAfterImage(@Nullable Bitmap bitmap) {
        // Compares by identity, so passing the same Bitmap object again does not rebuild. The
        // other side is rebuilt from its stored bitmap, or from a blank drawable.
        if (unloaded || bitmap == afterImage) return;
        afterImage = bitmap;
        final Drawable beforeDrawable = beforeImage != null ? new BitmapDrawable(
                getResources(), beforeImage) : new BlankDrawable();

        final Drawable afterDrawable = new BitmapDrawable(getResources(), afterImage);

        setDrawables(beforeDrawable, afterDrawable);
    }

    public void setBeforeImage(@Nullable Bitmap bitmap) {
        // Mirrors setAfterImage, with the before and after roles swapped.
        if (unloaded || bitmap == beforeImage) return;
        beforeImage = bitmap;
        final Drawable beforeDrawable = new BitmapDrawable(getResources(), beforeImage);
        final Drawable afterDrawable = afterImage != null ? new BitmapDrawable(
                getResources(), afterImage) : new BlankDrawable();

        setDrawables(beforeDrawable, afterDrawable);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initTouchListener() {
        super.setOnTouchListener(new OnTouchListener() {

            public float startX;
            public float startSplitPosition;

            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                // Every touch is consumed, even when the divider is hidden. DOWN records the start
                // point, and MOVE offsets from it so the split does not jump to the finger.
                // Example: width 1000, start 0.5, drag +200 gives 0.7 and level 7000.
                if (splitVisible) {
                    switch (ev.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN: {
                            startX = ev.getX();
                            startSplitPosition = splitPosition;
                            return true;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            final float delta = ev.getX() - startX;
                            final float width = getWidth();
                            splitPosition = Math.min(1, Math.max(0, startSplitPosition + delta / width));

                            applyBeforeLevel(SkinCareCompareView.this, (int) (splitPosition * 10000));
                            break;
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Static accessors give outside code access to the split state.
     */
    public static boolean isSplitVisible(SkinCareCompareView view) {
        return view.splitVisible;
    }

    public static float getSplitPosition(SkinCareCompareView view) {
        return view.splitPosition;
    }

    /**
     * Only stores and returns the value; the clip level stays the same until applyBeforeLevel is
     * called.
     */
    public static float setSplitPosition(SkinCareCompareView view, float splitPosition) {
        return view.splitPosition = splitPosition;
    }

    public static void applyBeforeLevel(SkinCareCompareView view, int level) {
        view.setBeforeDrawableLevel(level);
    }
}
