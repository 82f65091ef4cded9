/*
 * Shows a before/after comparison as four stacked drawables: the after image, its text, and the
 * before image and its text, each clipped from the left. loadBitmaps must be called first, because
 * isRecycled starts true and until then the image setters, the show/hide level updates and drawing
 * are skipped; release sets it back. In compare mode, horizontal drags move splitPosition between
 * 0 and 1 and set both before clips to that fraction times 10000, and onDraw adds a divider and a
 * dot at the split. Outside compare mode the clip levels are 10000, so the before layers cover the
 * full width.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit;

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
import androidx.appcompat.widget.AppCompatImageView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import skincare.TextWatermarkDrawable;

import com.pf.common.utility.Bitmaps;

import android.graphics.drawable.ColorDrawable;

import app.util.BitmapUtils;

public class AcneCompareView extends AppCompatImageView {

    public boolean compareActive = false;
    public final Drawable afterDrawable = new TextWatermarkDrawable(
            Globals.getInstance().getString(R.string.intro_after),
            Globals.getInstance().getString(R.string.acne_compare_after_description),
            true);
    public final Drawable beforeDrawable = new TextWatermarkDrawable(
            Globals.getInstance().getString(R.string.intro_before),
            Globals.getInstance().getString(R.string.acne_compare_before_description),
            false);
    public @Nullable Bitmap afterBitmap, beforeBitmap;
    /**
     * Fraction of the view width, from 0 to 1, where the before layers end while comparing.
     */
    @FloatRange public float splitPosition = 0.5f;
    public Bitmap dividerBitmap, dotBitmap;

    /**
     * Starts true, so nothing is drawn or layered until loadBitmaps.
     */
    public boolean isRecycled = true;

    public final Paint dividerPaint = BitmapUtils.defaultPaint();
    public final RectF imageRect = new RectF();
    public final RectF dotRect = new RectF();
    public LayerDrawable layerDrawable;

    /**
     * The divider is scaled to 67% of the view height and centred on the split; the dot keeps its
     * own size, centred on the split, with its top at 60% of the height. Example: a 1080×1000
     * view, a 20×200 divider and split 0.5 give scale 3.35, a 67×670 divider whose left edge is at
     * 506.5, and a dot whose top is at 600.
     */
    public final void drawComparison(Canvas canvas) {
        final float width = getWidth();
        final float height = getHeight();
        final float maxDWH = 0.67f, dy =0.6f;
        final float scale = height * maxDWH / dividerBitmap.getHeight();

        final float drawWidth = dividerBitmap.getWidth() * scale;
        final float drawHeight = dividerBitmap.getHeight() * scale;
        final float drawLeft = width * splitPosition - drawWidth * 0.5f;
        final float drawLeft2 = width * splitPosition - dotBitmap.getWidth() * 0.5f;
        final float drawTop2 = height * dy;

        imageRect.set(drawLeft, 0, drawLeft + drawWidth, drawHeight);
        dotRect.set(drawLeft2, drawTop2, drawLeft2 + dotBitmap.getWidth(), drawTop2 + dotBitmap.getHeight());

        canvas.drawBitmap(dividerBitmap, null, imageRect, dividerPaint);
        canvas.drawBitmap(dotBitmap, null, dotRect, dividerPaint);
    }

    public AcneCompareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AcneCompareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * All three background setters throw, so the layered drawable stays the only thing the view
     * paints.
     */
    @Override
    public void setBackgroundResource(int resId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackground(Drawable background) {
        throw new UnsupportedOperationException();
    }

    /**
     * Index 2 is the before image and index 3 the before text, following the array order in
     * setLayers. Both need layerDrawable, which exists only after loadBitmaps.
     */
    private void setBeforeDrawableLevel(@IntRange int level) {
        ClipDrawable clipDrawable = (ClipDrawable) layerDrawable.getDrawable(2);
        clipDrawable.setLevel(level);
        clipDrawable.invalidateSelf();
    }

    private void setBeforeTextDrawableLevel(@IntRange int level) {
        ClipDrawable clipDrawable = (ClipDrawable) layerDrawable.getDrawable(3);
        clipDrawable.setLevel(level);
        clipDrawable.invalidateSelf();
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // block user's usage
        throw new UnsupportedOperationException();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void installTouchListener() {
        // Calls super because this class's own setOnTouchListener always throws.
        super.setOnTouchListener(new OnTouchListener() {
            float x, position;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are consumed even outside compare mode; they just move nothing.
                if (compareActive) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            x = event.getX();
                            position = splitPosition;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Drag distance becomes a fraction of the width relative to where the
                            // touch went down. Example: width 1000, start 0.5, a 250 px drag right
                            // gives 0.75 and level 7500; start 0.9 with a 300 px drag gives 1.2,
                            // which is clamped to 1.
                            float deltaX = event.getX() - x;
                            deltaX /= getWidth();
                            splitPosition = position + deltaX;
                            splitPosition = Math.min(1, Math.max(0, splitPosition));
                            setBeforeDrawableLevel((int) (splitPosition * 10000));
                            setBeforeTextDrawableLevel((int) (splitPosition * 10000));
                            break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * compareActive is set even while recycled, so a later setLayers applies the comparison. Each
     * show restarts at the centre, level 5000.
     */
    public void showComparison() {
        compareActive = true;
        if (isRecycled) {
            return;
        }
        splitPosition = 0.5f;
        setBeforeDrawableLevel((int) (splitPosition * 10000));
        setBeforeTextDrawableLevel((int) (splitPosition * 10000));
    }

    /**
     * Level 10000 shows the before layers across the full width.
     */
    public void hideComparison() {
        compareActive = false;
        if (isRecycled) {
            return;
        }
        setBeforeDrawableLevel(10000);
        setBeforeTextDrawableLevel(10000);
    }

    /**
     * The guard makes repeated calls no-ops until release. Decode failures are swallowed, and
     * onDraw draws the divider and dot only when dividerBitmap is valid. The initial layers are
     * empty ColorDrawables.
     */
    public void loadBitmaps() {
        if (!isRecycled) {
            return;
        }
        isRecycled = false;

        try {
            dividerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_skincare_divider_n);
            dotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_skincare_acne_comparedot);
        } catch (Throwable ex) {}

        setLayers(new ColorDrawable(), new ColorDrawable(), beforeDrawable, afterDrawable);
        installTouchListener();
    }

    /**
     * Setting isRecycled first makes later setters, level updates and drawing return early.
     */
    public void release() {
        isRecycled = true;
        setImageDrawable(null);
        dividerBitmap = null;
        beforeBitmap = null;
        afterBitmap = null;
    }

    /**
     * Rebuilds the whole layer list each time, then restores the clip levels from compareActive
     * and splitPosition, so swapping an image keeps the slider where it was.
     */
    public final void setLayers(Drawable before, Drawable after, Drawable beforeText, Drawable afterText) {
        before = new ClipDrawable(before, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        beforeText = new ClipDrawable(beforeText, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        layerDrawable = new LayerDrawable(new Drawable[]{after, afterText, before, beforeText});
        setImageDrawable(layerDrawable);
        setBeforeDrawableLevel(compareActive ? (int) (splitPosition * 10000) : 10000);
        setBeforeTextDrawableLevel(compareActive ? (int) (splitPosition * 10000) : 10000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isRecycled) {
            return;
        }
        super.onDraw(canvas);
        if (compareActive && Bitmaps.isValid(dividerBitmap)) {
            drawComparison(canvas);
        }
    }

    public void setAfterImage(@Nullable Bitmap after) {
        // The identity check skips a rebuild when the same bitmap is passed again; a missing
        // before image is replaced by an empty ColorDrawable.
        if (isRecycled || after == afterBitmap) {
            return;
        }
        afterBitmap = after;
        setLayers(beforeBitmap != null ? new BitmapDrawable(getResources(), beforeBitmap) : new ColorDrawable(),
                new BitmapDrawable(getResources(), afterBitmap), beforeDrawable, afterDrawable);
    }

    public void setBeforeImage(@Nullable Bitmap before) {
        // Same rule as setAfterImage; a missing after image becomes an empty ColorDrawable.
        if (isRecycled || before == beforeBitmap) {
            return;
        }
        beforeBitmap = before;
        setLayers(new BitmapDrawable(getResources(), beforeBitmap),
                afterBitmap != null ? new BitmapDrawable(getResources(), afterBitmap) : new ColorDrawable(), beforeDrawable, afterDrawable);
    }
}
