/*
 * Paints a view's background as a filled rounded rectangle or circle with an optional border. The
 * view creates a RoundedColorHelper, which reads corner radius, circular flag, border width and
 * border color from XML, turns a plain color background into the fill color, and installs a
 * RoundedDrawable as the background. Later setter calls on the view pass through the helper, which
 * stores the new value and reapplies shape and border to the drawable. The drawable caches its
 * fill and border rectangles and rebuilds them only after a bounds or shape change marks them
 * dirty.
 */
package w;

import android.annotation.TargetApi;
import android.os.Build;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public final class RoundedColorView extends View
{
    /**
     * Shape state lives in the helper; the view's setters only forward to it.
     */
    public final RoundedColorHelper drawable;

    public RoundedColorView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundedColorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        drawable = new RoundedColorHelper(this, attrs, defStyle);
    }

    public void setCircular(boolean circular)
    {
        if (drawable != null)
        {
            drawable.setCircular3(circular);
        }
    }

    public void setColor(int color)
    {
        if (drawable != null)
        {
            drawable.setFillColor(color);
        }
    }

    public void setCornerRadius(float cornerRadius)
    {
        if (drawable != null)
        {
            drawable.setCornerRadius3(cornerRadius);
        }
    }

    /**
     * Holds the XML or setter values and mirrors them onto the drawable in refresh; the drawable
     * itself is replaced only in setupBackground.
     */
    public static final class RoundedColorHelper
    {
        public final View view;
        public RoundedDrawable drawable;
        public int borderColor;
        public float borderWidth;
        public float cornerRadius;
        public boolean circular;

        public RoundedColorHelper(View view, AttributeSet attrs, int defStyle)
        {
            this.view = view;

            final TypedArray array = view.getContext()
                    .obtainStyledAttributes(attrs, R.styleable.RoundedColorView);
            // Dimensions are read in pixels and default to 0, which means square corners and no
            // border.
            cornerRadius = array
                    .getDimensionPixelOffset(R.styleable.RoundedColorView_corner_radius,
                            0);
            circular = array.getBoolean(R.styleable.RoundedColorView_circular, false);
            borderWidth = array
                    .getDimensionPixelOffset(R.styleable.RoundedColorView_border_width,
                            0);
            borderColor = array
                    .getColor(R.styleable.RoundedColorView_border_color,
                            0);
            array.recycle();

            setupBackground();
        }

        public final void setupBackground()
        {
            drawable = RoundedDrawable.create();
            Drawable viewBackground = view.getBackground();
            // Only a ColorDrawable carries over, as the fill color. Any other background is
            // replaced, and the fill stays transparent (color 0).
            if (viewBackground instanceof ColorDrawable)
            {
                drawable.setFillColor(((ColorDrawable) viewBackground)
                        .getColor());
            }

            view.setBackground(drawable);
            // Runs after setBackground so the shape is applied to the drawable that is now
            // installed.
            refresh();
        }

        public final void refresh()
        {
            // Circular wins over cornerRadius. The non-circular path also clears the drawable's
            // circular flag, through setCornerRadius2.
            if (circular)
            {
                drawable.setCircular2(true);
            }
            else
            {
                drawable.setCornerRadius2(cornerRadius);
            }

            // A border needs both a positive width and a nonzero color; otherwise the drawable's
            // border settings are left as they were.
            if (borderWidth > 0 && borderColor != 0)
            {
                drawable.setBorderWidth(borderWidth);
                drawable.setBorderColor(borderColor);
            }
        }

        public void setFillColor(int color)
        {
            drawable.setFillColor(color);
        }

        public void setCircular3(boolean circular)
        {
            this.circular = circular;
            refresh();
        }

        public void setCornerRadius3(float cornerRadius)
        {
            this.cornerRadius = cornerRadius;
            refresh();
        }
    }

    /**
     * Draws the fill and then the border as round rects that share one corner radius. fillRect and
     * borderRect are derived from the bounds in updateRects and reused while dirty is false.
     */
    public static class RoundedDrawable extends Drawable
    {
        public final Paint contentPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        public float cornerRadius;
        public final Paint fillPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        public final Paint borderPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        public final Rect drawRect = new Rect();
        public final RectF fillRect = new RectF();
        public final RectF borderRect = new RectF();
        public boolean dirty = true;
        public int gravity = Gravity.FILL;
        public boolean circular;

        public RoundedDrawable()
        {
            fillPaint.setColor(0);
            borderPaint.setColor(0);
        }

        /**
         * Radii up to 0.05 px count as square; for example, 0.04 lets getOpacity treat the corners
         * as sharp.
         */
        public static boolean isRounded(float radius)
        {
            return radius > 0.05f;
        }

        /**
         * Returns the subclass, which supplies the applyGravity used by updateRects and an outline
         * for the view.
         */
        public static RoundedDrawable create()
        {
            return new CircularRoundedDrawable();
        }

        @Override
        public void draw(Canvas canvas)
        {
            updateRects();
            canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, fillPaint);
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }

        /**
         * Rebuilds the rects only when dirty; onBoundsChange, setCircular2, and leaving circular
         * in setCornerRadius2 set that flag.
         */
        public void updateRects()
        {
            if (!dirty)
            {
                return;
            }

            if (circular)
            {
                // The circle takes the shorter side, so bounds of 200x100 give a diameter of 100.
                // With the default Gravity.FILL, Gravity.apply spreads drawRect over the whole
                // 200x100. The margins of 50 and 0 then inset it to the centered square from 50 to
                // 150, and the radius becomes 50.
                int diameter = Math.min(getBounds().width(), getBounds().height());
                applyGravity(gravity, diameter, diameter, getBounds(), drawRect);
                diameter = Math.min(drawRect.width(), drawRect.height());
                int widthMargin = Math.max(0, (drawRect.width() - diameter) / 2); // safely excluding negative case
                int heightMargin = Math.max(0, (drawRect.height() - diameter) / 2);
                drawRect.inset(widthMargin, heightMargin);
                cornerRadius = diameter * 0.5f;
            }
            else
            {
                applyGravity(gravity, getBounds().width(), getBounds().height(), getBounds(), drawRect);
            }
            fillRect.set(drawRect);

            // The stroke is centered on borderRect, so insetting by half its width keeps the
            // border inside drawRect; a 4 px stroke is inset 2 px on each side.
            float inset = borderPaint.getStrokeWidth() / 2;
            borderRect.set(drawRect.left + inset, drawRect.top + inset, drawRect.right
                    - inset, drawRect.bottom - inset);

            dirty = false;
        }

        @Override
        public void onBoundsChange(Rect bounds)
        {
            super.onBoundsChange(bounds);
            // The circular radius follows the new bounds, and the rects are rebuilt on the next
            // draw.
            if (circular)
            {
                computeCircularRadius();
            }
            dirty = true;
        }

        @Override
        public void setAlpha(int alpha)
        {
            // Alpha, color filter and dither are kept on contentPaint and read back by getAlpha,
            // getColorFilter and getOpacity. The fill and border paints keep their own settings.
            if (alpha != contentPaint.getAlpha())
            {
                contentPaint.setAlpha(alpha);
                invalidateSelf();
            }
        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
            contentPaint.setColorFilter(cf);
            invalidateSelf();
        }

        @Override
        public void setDither(boolean dither)
        {
            contentPaint.setDither(dither);
            invalidateSelf();
        }

        public void setFillColor(@ColorInt int color)
        {
            fillPaint.setColor(color);
            invalidateSelf();
        }

        public void setBorderColor(@ColorInt int color)
        {
            borderPaint.setColor(color);
            invalidateSelf();
        }

        public void setBorderWidth(float width)
        {
            // Switching to STROKE makes the border paint draw only the outline of borderRect
            // instead of filling it.
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(width);
            invalidateSelf();
        }

        @Override
        public int getOpacity()
        {
            // OPAQUE is reported only for a drawable that fills its bounds, is not circular, is
            // fully opaque and has square corners. Every other case is TRANSLUCENT.
            return gravity == Gravity.FILL && !circular
                    && contentPaint.getAlpha() >= 255
                    && !isRounded(cornerRadius) ? PixelFormat.OPAQUE
                    : PixelFormat.TRANSLUCENT;
        }

        public void setCircular2(boolean circular)
        {
            this.circular = circular;
            this.dirty = true;
            // Turning circular off falls back to a radius of 0 through setCornerRadius2.
            if (circular)
            {
                computeCircularRadius();
                invalidateSelf();
            }
            else
            {
                setCornerRadius2(0);
            }
        }

        public final void computeCircularRadius()
        {
            // Half the shorter side of the bounds; for example, 200x100 gives 50.
            cornerRadius = Math.min(getBounds().width(), getBounds().height()) / 2.0f;
        }

        public void setCornerRadius2(float radius)
        {
            // An unchanged radius on a non-circular drawable returns before the drawable is
            // invalidated. Leaving circular marks the rects dirty, as they hold the centered square.
            if (cornerRadius == radius && !circular)
                return;
            dirty = dirty || circular;
            circular = false;
            cornerRadius = radius;
            invalidateSelf();
        }

        public void applyGravity(int gravity, int w, int h, Rect container, Rect outRect)
        {
            throw new NullPointerException();
        }

        public float getCornerRadius()
        {
            return cornerRadius;
        }

        @Override
        public int getAlpha()
        {
            return contentPaint.getAlpha();
        }

        @Override
        public ColorFilter getColorFilter()
        {
            return contentPaint.getColorFilter();
        }

        @Override
        public int getIntrinsicWidth()
        {
            return 1;
        }

        @Override
        public int getIntrinsicHeight()
        {
            return 1;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @SuppressWarnings("ClassRefersToSubClass")
        public static class CircularRoundedDrawable extends RoundedDrawable
        {
            @Override
            public void getOutline(@NonNull Outline outline)
            {
                // Refreshes the rects first, so the outline matches the shape that draw produces
                // for the current bounds.
                updateRects();
                outline.setRoundRect(drawRect, getCornerRadius());
            }

            @Override
            public void applyGravity(int gravity, int w, int h, Rect container, Rect outRect)
            {
                // Layout direction 0 is left-to-right, so relative gravity values resolve as in an
                // LTR layout.
                Gravity.apply(gravity, w, h, container, outRect, 0);
            }

        }
    }

}
