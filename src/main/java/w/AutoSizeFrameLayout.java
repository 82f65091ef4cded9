/*
 * Lays out children as a FrameLayout while scaling each inflated child's width, height and margins
 * from a base design size to the current screen. The constructors store the display size and
 * density in static fields shared by all instances. They also read a base width, base height and
 * step flag from the AutoResizeLayout attributes. While inflating,
 * generateLayoutParams(AttributeSet) passes those values into FrameLayoutParams, whose constructor
 * turns the screen size into dp, snaps it down to a breakpoint unless told not to, and multiplies
 * sizes and margins by the smaller axis factor. Params converted from other params are copied, not
 * scaled.
 */
package w;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public class AutoSizeFrameLayout extends FrameLayout {
    /**
     * Design width compared with the screen width in dp; read from index 3 and left at 0 when
     * absent, which turns child scaling off.
     */
    public int baseWidth;
    /**
     * Design height, from index 2; 0 means the width factor alone decides the scale.
     */
    public int baseHeight;
    /**
     * When true, the raw dp size is divided by the base instead of a snapped breakpoint; each
     * child may override it.
     */
    public boolean ignoreStep;

    /**
     * Every constructor rewrites these statics and FrameLayoutParams reads them, so params see the
     * display values of the most recently built layout of this class.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int screenDensityDpi;

    public AutoSizeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenDensityDpi = dm.densityDpi;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeLayout);
        baseWidth = ta.getInteger(3, 0);
        baseHeight = ta.getInteger(2, 0);
        ignoreStep = ta.getBoolean(4, false);
        ta.recycle();
    }

    public AutoSizeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenDensityDpi = dm.densityDpi;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeLayout);
        baseWidth = ta.getInteger(3, 0);
        baseHeight = ta.getInteger(2, 0);
        ignoreStep = ta.getBoolean(4, false);
        ta.recycle();
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenDensityDpi() {
        return screenDensityDpi;
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params type makes the ViewGroup convert it through
        // generateLayoutParams(ViewGroup.LayoutParams), which copies without scaling.
        return p instanceof FrameLayoutParams;
    }

    @Override
    public FrameLayoutParams generateDefaultLayoutParams() {
        return new FrameLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public FrameLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only sizes are copied for plain params; margins and gravity follow when p carries them,
        // and no scale is applied.
        FrameLayoutParams lp = new FrameLayoutParams(p.width, p.height);
        if (p instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) p;
            lp.leftMargin = mp.leftMargin;
            lp.topMargin = mp.topMargin;
            lp.rightMargin = mp.rightMargin;
            lp.bottomMargin = mp.bottomMargin;
        }
        if (p instanceof FrameLayout.LayoutParams) lp.gravity = ((FrameLayout.LayoutParams) p).gravity;
        return lp;
    }

    @Override
    public FrameLayoutParams generateLayoutParams(AttributeSet attrs) {
        // The inflater calls this for each child, so every child's params use this layout's base
        // size and step flag.
        return new FrameLayoutParams(getContext(), attrs, baseWidth, baseHeight, ignoreStep);
    }

    public static class FrameLayoutParams extends FrameLayout.LayoutParams {
        public int baseWidth;
        public int baseHeight;
        /**
         * Kept in ascending order, since the floor methods keep the last breakpoint at or below
         * the value.
         */
        public int[] breakpoints = new int[]{320, 360, 480, 600, 800};
        /**
         * Negative marker sizes that must pass through unscaled; -1 times 2.0 would give -2, which
         * reads as WRAP_CONTENT.
         */
        public int[] sizeCodes = {LayoutParams.MATCH_PARENT, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT};

        public FrameLayoutParams(Context context, AttributeSet attrs, int baseWidth, int baseHeight, boolean ignoreStep) {
            super(context, attrs);
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeLayout);
            // The child's own index-4 value wins; the parent's flag is only its default.
            boolean ignore = ta.getBoolean(4, ignoreStep);
            if (ignoreStep != ignore) ignoreStep = ignore;
            ta.recycle();

            this.baseWidth = baseWidth;
            this.baseHeight = baseHeight;

            // No base width means the params stay exactly as inflated.
            if (baseWidth == 0) return;

            // Screen size in dp, snapped down to a breakpoint unless stepping is ignored
            int dpWidth = (int) (getScreenWidth() / (getScreenDensityDpi() / 160f));
            // Example: 1080x2340 px at 440 dpi is 1080 / 2.75 = 392 dp, floored to 360, so
            // baseWidth 360 gives a factor of 1.0.
            float widthFactor = (float) (ignoreStep ? dpWidth : floorBreakpoint(dpWidth)) / this.baseWidth;
            float scaleFactor = widthFactor;
            if (this.baseHeight != 0) {
                int dpHeight = (int) (getScreenHeight() / (getScreenDensityDpi() / 160f));
                // Same screen: 2340 / 2.75 is 850 dp, floored to the scaled breakpoint near 780;
                // baseHeight 640 gives about 1.22, and the smaller factor, 1.0, is kept so content
                // fits both axes.
                float heightFactor = (float) (ignoreStep ? dpHeight : floorScaledBreakpoint(dpHeight)) / this.baseHeight;
                scaleFactor = widthFactor < heightFactor ? widthFactor : heightFactor;
            }
            // A negative base yields a factor at or below zero, and then nothing is scaled.
            if (scaleFactor <= 0) return;

            // Width and height use the same factor, so the child's aspect ratio is kept apart from
            // rounding.
            width = isSizeCode(width) ? width : scaleValue(width, Math.round(width * scaleFactor));
            height = isSizeCode(height) ? height : scaleValue(height, Math.round(height * scaleFactor));
            leftMargin = scaleValue(leftMargin, Math.round(leftMargin * scaleFactor));
            topMargin = scaleValue(topMargin, Math.round(topMargin * scaleFactor));
            rightMargin = scaleValue(rightMargin, Math.round(rightMargin * scaleFactor));
            bottomMargin = scaleValue(bottomMargin, Math.round(bottomMargin * scaleFactor));
        }

        public FrameLayoutParams(int width, int height) {
            super(width, height);
        }

        public final int scaleValue(int original, int scaled) {
            // Stops nonzero values from vanishing: margin 1 at factor 0.4 rounds to 0 and comes
            // back as 1, and -1 stays -1.
            if (scaled == 0) {
                if (original != 0) return original > 0 ? 1 : -1;
                return original;
            }
            return scaled;
        }

        public final int floorBreakpoint(int breakpoint) {
            // Returns the largest breakpoint at or below the value, or 320 when the value is below
            // all of them: 392 gives 360, 300 gives 320.
            int flooredBreakpoint = breakpoints[0];
            for (int i = 0; i < breakpoints.length; i++) {
                if (breakpoint >= breakpoints[i]) flooredBreakpoint = breakpoints[i];
            }
            return flooredBreakpoint;
        }

        public final int floorScaledBreakpoint(int scaledBreakpoint) {
            // Starts from the unscaled first breakpoint, which is returned when the value is below
            // every scaled one.
            int flooredBreakpoint = breakpoints[0];
            for (int i = 0; i < breakpoints.length; i++) {
                // The multiplier is the screen's height-to-width ratio. 2340x1080 gives about
                // 2.17, while a landscape screen gives a ratio below 1.
                int testBreakpoint = (int) (breakpoints[i] * ((float) getScreenHeight() / getScreenWidth()));
                if (scaledBreakpoint >= testBreakpoint) flooredBreakpoint = testBreakpoint;
            }
            return flooredBreakpoint;
        }

        public final boolean isSizeCode(int size) {
            // True when size equals any entry of sizeCodes.
            boolean isSizeCode = false;
            for (int i = 0; i < sizeCodes.length; i++) {
                if (size == sizeCodes[i]) isSizeCode = true;
            }
            return isSizeCode;
        }
    }
}
