/*
 * Shows a before image over an after image and lets a vertical divider reveal the left part of the
 * before image with the after image to its right. setImages scales both bitmaps to fit the view
 * and pads them onto canvases of one shared size. setLayers then stacks the after drawable under a
 * left-gravity ClipDrawable of the before drawable, and the clip level (0 to 10000) follows
 * splitPosition. initialize must run first, since setImages, showCompare, hideCompare and onDraw
 * do nothing while isEmpty is true, and initialize also installs the drag listener. onDraw paints
 * the divider, handle and optional labels over the layers, and the divider rect it stores is the
 * one the touch hit test reads.
 */
package w;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.pf.common.utility.Bitmaps;

import f00.BlankDrawable;
import app.util.BitmapUtils;
import app.util.ResourceUtils;

/**
 * CENTER_INSIDE compare view
 * <p>
 * 1. All the images will be scaled based on compare view size. <br>
 * 2. Images are centered to fit the size (be careful if the image has much transparent margins). <br>
 * 3. The divider will be scaled to the height of the displayed bitmap. The divider
 * can move among the center of bitmap (not the view). <br>
 * 4. The divider can move at left 3% ~ right 3%<br>
 */
public class CenterInsideCompareView extends AppCompatImageView {

    /**
     * One-dp-wide white strip as tall as beforeBitmap, built in setImages; onDraw skips the
     * compare overlay while Bitmaps.isValid rejects it.
     */
    public Bitmap dividerBitmap;
    /**
     * Holds the scaled (and, with an after image, padded) copy rather than the caller's bitmap;
     * getDisplaySize reads its size, so drawing and dragging need setImages to have run.
     */
    public Bitmap beforeBitmap;
    public Bitmap afterBitmap;
    public Bitmap handleBitmap;
    /**
     * Text bitmaps from setLabels; drawCompare draws them only when both are non-null.
     */
    public Bitmap beforeLabel;
    public Bitmap afterLabel;
    /**
     * Index 0 is the after layer and index 1 the ClipDrawable that setBeforeDrawableLevel casts.
     */
    public LayerDrawable layerDrawable;
    public boolean compareActive;
    /**
     * Fraction of the displayed image width, from its left edge, where the divider sits; times
     * 10000 it becomes the clip level.
     */
    @FloatRange
    public float splitPosition = 0.5F;
    /**
     * True until initialize and again after release.
     */
    public boolean isEmpty = true;

    public final Paint paint = BitmapUtils.defaultPaint();
    /**
     * Divider bounds from the last drawCompare; isInImageBounds tests touches against it, so
     * before the first compare draw it is still the all-zero rect.
     */
    public final RectF imageRect = new RectF();
    public final RectF barRect = new RectF();
    public final RectF beforeLabelRect = new RectF();
    public final RectF afterLabelRect = new RectF();

    public CenterInsideCompareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterInsideCompareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouchListener() {
        // Goes through super because this class's own setOnTouchListener throws.
        super.setOnTouchListener(new OnTouchListener() {
            // Touch x and split captured at ACTION_DOWN, so each move sets the split from the
            // total drag distance rather than adding up per-event deltas.
            public float downX;
            public float downLevel;
            public boolean dragging;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (compareActive) {
                    ViewParent parent = v.getParent();
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // A drag starts only when the finger lands near the divider's last
                            // drawn rect; any other down is still consumed.
                            dragging = isViewInImageBounds(CenterInsideCompareView.this, event.getX());
                            if (dragging) {
                                downX = event.getX();
                                downLevel = splitPosition;
                                break;
                            }
                            return true; // consume click
                        case MotionEvent.ACTION_MOVE:
                            if (dragging) {
                                // Keeps an enclosing scrolling parent from taking over the
                                // horizontal drag.
                                parent.requestDisallowInterceptTouchEvent(true);
                                float moveX = event.getX() - downX;
                                float displayWidth = (Float) getDisplaySizeOf(CenterInsideCompareView.this).first;
                                // Example: displayed width 500, split 0.5 at down, finger moved
                                // 100 px right gives 0.5 + 100 / 500 = 0.7, clip level 7000.
                                splitPosition = downLevel + moveX / displayWidth;
                                splitPosition = Math.min(1F, Math.max(0F, splitPosition));
                                if (splitPosition > 1F || splitPosition < 0F) {
                                    return true;
                                }
                                // Holds the divider 3% in from either edge; a drag to 0.99 stops
                                // at 0.97, level 9700.
                                if (splitPosition > 0.97) {
                                    splitPosition = 0.97F;
                                } else if (splitPosition < 0.03) {
                                    splitPosition = 0.03F;
                                }
                                setBeforeDrawableLevel((int) (splitPosition * 10000));
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Only ACTION_UP hands interception back to the parent; other actions
                            // fall to the default branch.
                            parent.requestDisallowInterceptTouchEvent(false);
                            break;
                        default : break;
                    }
                }

                // Each path returns true, so the view keeps receiving the whole gesture even while
                // compare is inactive.
                return true;
            }
        });
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Leaves the listener from setupTouchListener as the only one.
        throw new UnsupportedOperationException();
    }

    public final boolean isInImageBounds(float x) {
        // Allows 50 px of slack on both sides so the thin divider is easy to grab; a rect from 300
        // to 303 accepts x strictly between 250 and 353.
        return x > imageRect.left - 50 && x < imageRect.right + 50;
    }

    public static boolean isViewInImageBounds(CenterInsideCompareView view, float x) {
        return view.isInImageBounds(x);
    }

    private Pair<Float, Float> getDisplaySize() {
        Matrix imageMatrix = getImageMatrix();
        float[] matrix = new float[9];
        imageMatrix.getValues(matrix);
        // View size times the image matrix scale, capped at the bitmap size; with scale 1, a 1080
        // px wide view and a 1000 px bitmap give 1000.
        float displayWidth = Math.min(getWidth() * matrix[Matrix.MSCALE_X], beforeBitmap.getWidth());
        float displayHeight = Math.min(getHeight() * matrix[Matrix.MSCALE_Y], beforeBitmap.getHeight());
        return new Pair<>(displayWidth, displayHeight);
    }

    // get the display size of view
    public static Pair getDisplaySizeOf(CenterInsideCompareView view) {
        return view.getDisplaySize();
    }

    /**
     * Create bitmap from input text string and size
     * @param text text to be drawn
     * @param size text size
     * @return a bitmap contains the text
     */
    public static Bitmap createTextBitmap(String text, int size) {
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(size);
        textPaint.setTextScaleX(1);
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
        // The bitmap is as wide as the measured text (truncated to int) and a fixed 25dp tall,
        // with the baseline at 15dp; an empty string measures 0 wide, and createBitmap rejects a
        // zero width.
        float textWidth = textPaint.measureText(text);
        float textHeight = ResourceUtils.getDimensionPixelSize(rr.DimenResources.t25dp);
        Bitmap bitmap = Bitmap.createBitmap((int) textWidth, (int) textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, ResourceUtils.getDimensionPixelSize(rr.DimenResources.t15dp), textPaint);
        return bitmap;
    }

    /**
     * Draw the bitmap centered on a black bitmap of the given width and height, will not rescale it.
     * @param input input bitmap
     * @return a bitmap with input width and height
     */
    public static Bitmap createCenteredBitmap(Bitmap input, float width, float height) {
        Bitmap newBitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(newBitmap);
        // With SRC_IN over the opaque black fill, pixels inside the input's bounds take the
        // input's own colour and alpha, while the margin outside it stays black.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawColor(Color.parseColor("#000000"));
        // Centres without scaling: an 800x600 input on a 1000x600 canvas is drawn at (100, 0).
        canvas.drawBitmap(input, (width - input.getWidth()) / 2, (height - input.getHeight()) / 2, paint);

        return newBitmap;
    }

    public static Bitmap createDividerBitmap(int height) {
        // One dp converted to pixels; the strip is filled opaque white and stretched to the
        // displayed height later in drawCompare.
        int width = ResourceUtils.getDimensionPixelSize(rr.DimenResources.t1dp);
        Bitmap dividerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dividerBitmap);
        canvas.drawColor(Color.parseColor("#FFFFFF"));
        return dividerBitmap;
    }

    /**
     * Recentres the split on each call; while empty only the flag is set, and setLayers applies
     * the split once layers exist.
     */
    public void showCompare() {
        compareActive = true;
        if (isEmpty) {
            return;
        }
        splitPosition = 0.5F;
        setBeforeDrawableLevel((int) (splitPosition * 10000));
    }

    public void hideCompare() {
        compareActive = false;
        if (isEmpty) {
            return;
        }
        // Level 0 clips the before layer away entirely, so only the after layer shows, whereas
        // setLayers uses 10000 (before fully shown) when compare is off.
        setBeforeDrawableLevel(0);
    }

    public void initialize() {
        // Runs once per empty period; later calls return until release sets isEmpty again.
        if (!isEmpty) {
            return;
        }
        isEmpty = false;
        // A failed decode is swallowed and leaves handleBitmap unchanged.
        try {
            handleBitmap = BitmapFactory.decodeResource(getResources(), rr.OverscrollDrawables.img_challenge_beforeafter_bar_wht);
        } catch (Throwable ignored) {
        }
        setScaleType(ScaleType.CENTER_INSIDE);
        // Blank layers make sure layerDrawable holds a ClipDrawable at index 1 before any image
        // arrives, so setBeforeDrawableLevel has something to cast.
        setLayers(new BlankDrawable(), new BlankDrawable());
        setupTouchListener();
    }

    public void release() {
        // Leaves compareActive, splitPosition, the labels and handleBitmap as they are.
        isEmpty = true;
	    setImageDrawable(null);
        beforeBitmap = null;
        afterBitmap = null;
        dividerBitmap = null;
    }

    public final Bitmap scaleToView(Bitmap input) {
        // Scales uniformly to fit inside the view, up or down: a 1080x1920 view and a 2000x1000
        // input give min(0.54, 1.92) = 0.54, so 1080x540.
        float fitViewScale = Math.min((float)getWidth() / (float)input.getWidth(), (float)getHeight() / (float) input.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(fitViewScale, fitViewScale);
        return Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
    }

    public void setImages(@NonNull Bitmap before, @Nullable Bitmap after) {
        if (isEmpty) {
            return;
        }

        if (before == beforeBitmap) {
            return;
        }

        if (null != after) {
            Bitmap scaledBefore = scaleToView(before);
            Bitmap scaledAfter = scaleToView(after);
            // Pads both images to the larger width and height so the two layers line up; scaled
            // sizes 1080x540 and 1000x600 both become 1080x600.
            float maxWidth = scaledBefore.getWidth() > scaledAfter.getWidth() ? scaledBefore.getWidth() : scaledAfter.getWidth();
            float maxHeight = scaledBefore.getHeight() > scaledAfter.getHeight() ? scaledBefore.getHeight() : scaledAfter.getHeight();
            beforeBitmap = createCenteredBitmap(scaledBefore, maxWidth, maxHeight);
            afterBitmap = createCenteredBitmap(scaledAfter, maxWidth, maxHeight);
        } else {
            beforeBitmap = scaleToView(before);
            afterBitmap = null;
        }
        // Built at the before bitmap's height; drawCompare rescales it to the displayed height.
        dividerBitmap = createDividerBitmap(beforeBitmap.getHeight());

        final BitmapDrawable beforeDrawable = new BitmapDrawable(getResources(), beforeBitmap);
        // Without an after image a BlankDrawable fills the bottom layer.
        final Drawable afterDrawable = afterBitmap != null ? new BitmapDrawable(getResources(), afterBitmap) : new BlankDrawable();
        setLayers(beforeDrawable, afterDrawable);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Returns before super.onDraw, so not even the layers are drawn while empty.
        if (isEmpty) {
            return;
        }
        super.onDraw(canvas);
        if (compareActive && Bitmaps.isValid(dividerBitmap)) {
            drawCompare(canvas);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // This and the two background setters below throw, so the view takes no background.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundResource(int resid) {
        throw new UnsupportedOperationException();
    }

    public void setLabels(String before, String after) {
        // Labels are drawn at 12dp text size into the fixed 25dp-tall bitmaps from
        // createTextBitmap.
        final int textSize = (int) ResourceUtils.getDimensionPixelSize(rr.DimenResources.t12dp);
        beforeLabel = createTextBitmap(before, textSize);
        afterLabel = createTextBitmap(after, textSize);
    }

    public final void setLayers(Drawable beforeDrawable, Drawable afterDrawable) {
        // The ClipDrawable shows the left level/10000 share of the before image; the after layer
        // at index 0 is drawn first, so at level 3000 the left 30% shows before and the right 70%
        // shows after.
        ClipDrawable clipDrawable = new ClipDrawable(beforeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        layerDrawable = new LayerDrawable(new Drawable[]{ afterDrawable, clipDrawable });
        setImageDrawable(layerDrawable);
        // New layers start at the current split while comparing, otherwise with the before image
        // fully shown.
        setBeforeDrawableLevel(compareActive ? (int) (splitPosition * 10000) : 10000);
    }

    public void setBeforeDrawableLevel(@IntRange int level) {
        // Needs setLayers to have run, or layerDrawable is still null.
        ClipDrawable clipDrawable = ((ClipDrawable)layerDrawable.getDrawable(1));
        clipDrawable.setLevel(level);
        clipDrawable.invalidateSelf();
    }

    public final void drawCompare(Canvas canvas) {
        float thisWidth = getWidth();
        float thisHeight = getHeight();
        Pair<Float, Float> displaySize = getDisplaySize();
        float displayWidth = displaySize.first;
        float displayHeight = displaySize.second;
        // The split is measured across the displayed image width, not the view width.
        float dividerCenter = splitPosition * displayWidth;
        // One factor scales the divider in both directions so its height matches the displayed
        // height; a 540 px tall divider shown 540 px tall keeps scale 1.
        float scale = displayHeight * 1.0F / dividerBitmap.getHeight();

        float width = dividerBitmap.getWidth() * scale;
        float height = dividerBitmap.getHeight() * scale;
        // Offsets centre the displayed image in the view: a 1080x1920 view showing 1080x540 gives
        // offsetX 0 and offsetY 690.
        float offsetX = thisWidth > displayWidth ? (thisWidth - displayWidth) * 0.5F : 0;
        float offsetY = thisHeight > displayHeight ? (thisHeight - displayHeight) * 0.5F : 0;

        // Centres the divider on the split: with split 0.5, display width 1080 and divider width
        // 3, leftX = 540 − 1.5 + 0 = 538.5.
        float leftX = dividerCenter - width * 0.5F + offsetX;
        imageRect.set(leftX, offsetY, leftX + width, height + offsetY);
        // The handle is 6dp wide and 30dp tall, starts at the divider's right edge and is centred
        // on the view's height rather than the image's.
        barRect.set(imageRect.right, thisHeight * 0.5F - ResourceUtils.getDimensionPixelSize(rr.DimenResources.t15dp), imageRect.right + ResourceUtils
                .getDimensionPixelSize(rr.DimenResources.t6dp), thisHeight * 0.5F + ResourceUtils.getDimensionPixelSize(rr.DimenResources.t15dp));

        canvas.drawBitmap(dividerBitmap, null, imageRect, paint);
        canvas.drawBitmap(handleBitmap, null, barRect, paint);
        if (beforeLabel != null && afterLabel != null) {
            final float margin = ResourceUtils.getDimensionPixelSize(rr.DimenResources.t6dp);
            // Labels sit on the divider's bottom edge, 6dp out from it, before on the left and
            // after on the right.
            beforeLabelRect.set(imageRect.left - beforeLabel.getWidth() - margin, imageRect.bottom - beforeLabel.getHeight(), imageRect.left - margin,
                    imageRect.bottom);
            afterLabelRect.set(imageRect.right + margin, imageRect.bottom - afterLabel.getHeight(), imageRect.right + afterLabel.getWidth() +
                    margin,
                    imageRect.bottom);

            canvas.drawBitmap(beforeLabel, null, beforeLabelRect, paint);
            canvas.drawBitmap(afterLabel, null, afterLabelRect, paint);
        }
    }

}
