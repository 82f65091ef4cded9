/*
 * initAttributes reads the oval's size, optional offsets, border width and colours. onSizeChanged
 * then sets up both paints, computes ovalRect and adds a clip path inset by half the border.
 * onDraw clips that path out, fills what remains with maskPaint, restores the canvas and strokes
 * the border along ovalRect, so drawing depends on onSizeChanged having run to set up the paints
 * and path.
 */
package w;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Covers the view with a mask colour, leaving an oval hole, and draws a border around the oval.
 * Size and offsets of the oval are set from XML attributes.
 */
public final class OvalOverlayView extends View {

    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF ovalRect;
    public int overlayWidth;
    public int overlayHeight;
    public int offsetX;
    public int offsetY;

    public int borderWidth;
    public int borderColor;
    public int maskColor;
    public float halfBorder;
    public final Path clipPath = new Path();

    public OvalOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    public OvalOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    /**
     * An offset of -1 centres the oval on that axis: a width of 300, an overlayWidth of 200 and no
     * offsetX give left 50 and right 250.
     */
    public final RectF computeOvalRect(int width, int height) {
        final float left = (offsetX != -1) ? offsetX : (width - overlayWidth) / 2F;
        final float top = (offsetY != -1) ? offsetY : (height - overlayHeight) / 2F;
        return new RectF(left, top, left + overlayWidth, top + overlayHeight);
    }

    public final void initAttributes(Context context, @Nullable AttributeSet attrs) {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OvalOverlayView);
        // Attributes are read by index into the styleable array. The offsets default to -1
        // (centred), the border colour to opaque white, and the mask to transparent.
        overlayWidth = a.getDimensionPixelSize(6, 0);
        overlayHeight = a.getDimensionPixelSize(1, 0);
        offsetY = a.getDimensionPixelSize(5, -1);
        offsetX = a.getDimensionPixelSize(2, -1);
        borderWidth = a.getDimensionPixelSize(4, 0);
        borderColor = a.getColor(3, 0xffffffff);
        maskColor = a.getColor(0, 0x0);
        a.recycle();

        // With a borderWidth of 8, the hole is inset 4px, which matches the inner edge of a stroke
        // centred on ovalRect.
        halfBorder = ((float) borderWidth) / 2f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Mask everything outside the oval.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            canvas.clipPath(this.clipPath, Region.Op.DIFFERENCE);
        } else {
            canvas.clipOutPath(this.clipPath);
        }

        int width = this.getWidth();
        int height = this.getHeight();
        canvas.drawRect(0, 0, width, height, maskPaint);
        // The canvas is restored before the border is drawn, so the border's inner half is not
        // clipped away.
        canvas.restore();

        // Computes the oval here if onSizeChanged has not run yet.
        if (ovalRect == null) {
            ovalRect = computeOvalRect(width, height);
        }
        canvas.drawOval(ovalRect, borderPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        maskPaint.setColor(maskColor);
        // Clears the previous oval, so a resize does not add a second hole.
        this.clipPath.rewind();

        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        // The clip path is the oval inset by half the border width
        RectF rectF = computeOvalRect(w, h);
        ovalRect = rectF;
        this.clipPath.addOval(rectF.left + halfBorder, rectF.top + halfBorder,
                rectF.right - halfBorder, rectF.bottom - halfBorder, Path.Direction.CCW);
    }
}
