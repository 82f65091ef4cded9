/*
 * Draws a semi-transparent white one-dp divider line with an upward triangular notch, used as a
 * pointer. The notch's horizontal position is a fraction of the view width taken from a styled
 * attribute. The path is rebuilt whenever the size changes and drawn shifted to the bottom edge,
 * so the notch rises into the view's height.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;


import app.util.ResourceUtils;

public class CameraMoreOptionDividerView extends View {
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public final Path dividerPath = new Path();

    /**
     * Fraction of the width where the notch begins; stays 0 when no attributes are given, which
     * puts the notch at the left edge.
     */
    public float slantRatio;

    public CameraMoreOptionDividerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CameraMoreOptionDividerView);
            // Index 0 is the first attribute of the CameraMoreOptionDividerView styleable; 0 is
            // the fallback when it is unset.
            slantRatio = attributes.getFloat(0, 0f);
            attributes.recycle();
        }
    }

    public CameraMoreOptionDividerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CameraMoreOptionDividerView);
            slantRatio = attributes.getFloat(0, 0f);
            attributes.recycle();
        }
    }

    /**
     * Example: width 400, height 10, ratio 0.25 gives a line from x 0 to 100, up to the apex (110,
     * -10), down to (120, 0), then on to 400.
     */
    public final void buildDividerPath() {
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(ResourceUtils.getDimension(R.dimen.t1dp));
        // Set after setColor because setting an opaque colour resets alpha, which would undo the
        // 50% transparency.
        linePaint.setAlpha(128);

        final int slantDistance = (int) (getWidth() * slantRatio);
        final int triangleEdgeLength = getHeight();
        final int totalSlantDistance = slantDistance + triangleEdgeLength * 2;
        final int width = getWidth();
        dividerPath.reset();
        // flat line with an upward triangular notch starting at slantDistance
        dividerPath.lineTo(slantDistance, 0);
        dividerPath.lineTo(slantDistance + triangleEdgeLength, -triangleEdgeLength);
        dividerPath.lineTo(totalSlantDistance, 0);
        dividerPath.lineTo(width, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path is never built in edit mode, so drawing is skipped there as well.
        if (isInEditMode()) {
            return;
        }

        // Moves y 0 to the bottom edge, so the notch apex at minus the height lands exactly on the
        // top edge.
        canvas.translate(0, getHeight());
        canvas.drawPath(dividerPath, linePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (isInEditMode()) {
            return;
        }

        // The path depends on width and height, so it must be rebuilt here before the next onDraw.
        buildDividerPath();
    }
}
