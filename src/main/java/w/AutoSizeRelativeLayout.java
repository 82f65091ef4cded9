/*
 * Lays out children as a RelativeLayout and scales each inflated child's width, height and margins
 * to the screen relative to a base design size. The constructors copy the display metrics into
 * static fields shared by all instances. They also read the base width, base height and step flag
 * from the AutoResizeLayout attributes. generateLayoutParams(AttributeSet) passes them to
 * RelativeLayoutParams, whose constructor derives a dp-based factor and applies it after the
 * child's rules are parsed. Params converted from other params go through copy constructors and
 * keep their values unscaled.
 */
package w;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public class AutoSizeRelativeLayout extends RelativeLayout {
    /**
     * Each constructor overwrites these, and RelativeLayoutParams reads them through the static
     * getters, so every params instance uses the last stored display.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int screenDensityDpi;
    /**
     * Design width, index 3, default 0; a 0 here leaves children unscaled.
     */
    public int baseWidth;
    /**
     * Design height, index 2; 0 makes the width factor the only one.
     */
    public int baseHeight;
    /**
     * Default for each child's step flag; a child may set its own.
     */
    public boolean ignoreStep;

    public AutoSizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

    /**
     * Same setup as the three-argument constructor; only the super call differs.
     */
    public AutoSizeRelativeLayout(Context context, AttributeSet attrs) {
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
        // Other types go through generateLayoutParams(ViewGroup.LayoutParams), which copies them
        // without scaling.
        return p instanceof RelativeLayoutParams;
    }

    @Override
    public RelativeLayoutParams generateDefaultLayoutParams() {
        return new RelativeLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RelativeLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The rules, sizes and margins of p are carried over as far as its type provides them.
        if (p instanceof RelativeLayout.LayoutParams) {
            // This check comes first because RelativeLayout.LayoutParams is itself a
            // MarginLayoutParams; the other order would drop the rules.
            return new RelativeLayoutParams((RelativeLayout.LayoutParams) p);
        }
        if (p instanceof ViewGroup.MarginLayoutParams) {
            return new RelativeLayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        // Plain params bring only width and height.
        return new RelativeLayoutParams(p);
    }

    @Override
    public RelativeLayoutParams generateLayoutParams(AttributeSet attrs) {
        // The inflater calls this per child, so each child is scaled against this layout's base
        // size.
        return new RelativeLayoutParams(getContext(), attrs, baseWidth, baseHeight, ignoreStep);
    }

    /**
     * Scales size and margins given for a base design width/height to the current screen.
     */
    public static class RelativeLayoutParams extends RelativeLayout.LayoutParams {
        public int baseWidth;
        public int baseHeight;
        /**
         * Ascending order is required: the floor methods keep the last breakpoint they pass.
         */
        public int[] breakpoints = new int[]{320, 360, 480, 600, 800};
        /**
         * Negative markers; scaling -1 by 2.0 would give -2, which is WRAP_CONTENT.
         */
        public int[] sizeCodes = {FILL_PARENT, MATCH_PARENT, WRAP_CONTENT};

        public RelativeLayoutParams(Context context, AttributeSet attrs, int baseWidth, int baseHeight, boolean ignoreStep) {
            // super parses the standard size, margin and rule attributes first, so the code below
            // scales those parsed values.
            super(context, attrs);
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeLayout);
            boolean ignore = ta.getBoolean(4, ignoreStep);
            // The child's index-4 value overrides the parent's flag when present.
            if (ignoreStep != ignore) ignoreStep = ignore;
            ta.recycle();

            this.baseWidth = baseWidth;
            this.baseHeight = baseHeight;

            // No base width: params remain as inflated.
            if (baseWidth == 0) return;

            // Screen size in dp, snapped down to a breakpoint unless stepping is ignored
            int dpWidth = (int) (getScreenWidth() / (getScreenDensityDpi() / 160f));
            // Example: 1440x3200 px at 560 dpi gives 1440 / 3.5 = 411 dp, floored to 360;
            // baseWidth 360 gives 1.0.
            float widthFactor = (float) (ignoreStep ? dpWidth : floorBreakpoint(dpWidth)) / this.baseWidth;
            float heightFactor = widthFactor;
            if (this.baseHeight != 0) {
                int dpHeight = (int) (getScreenHeight() / (getScreenDensityDpi() / 160f));
                // Same screen: 3200 / 3.5 is 914 dp; with a ratio near 2.22 the scaled breakpoints
                // are about 711, 800 and 1066, so it floors to about 800.
                heightFactor = (float) (ignoreStep ? dpHeight : floorScaledBreakpoint(dpHeight)) / this.baseHeight;
            }
            // Taking the smaller factor keeps the child within both axes, e.g. 1.0 against 1.25
            // gives 1.0.
            float scaleFactor = widthFactor < heightFactor ? widthFactor : heightFactor;
            // A factor at or below zero, as from a negative base, leaves everything unscaled.
            if (scaleFactor <= 0) return;

            // Size codes pass through untouched; other sizes are rounded and kept nonzero.
            width = isSizeCode(width) ? width : scaleValue(width, Math.round(width * scaleFactor));
            height = isSizeCode(height) ? height : scaleValue(height, Math.round(height * scaleFactor));
            leftMargin = scaleValue(leftMargin, Math.round(leftMargin * scaleFactor));
            topMargin = scaleValue(topMargin, Math.round(topMargin * scaleFactor));
            rightMargin = scaleValue(rightMargin, Math.round(rightMargin * scaleFactor));
            bottomMargin = scaleValue(bottomMargin, Math.round(bottomMargin * scaleFactor));
        }

        public RelativeLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * RelativeLayout's copy constructor keeps the source's rules as well as its sizes and
         * margins.
         */
        public RelativeLayoutParams(RelativeLayout.LayoutParams source) {
            super(source);
        }

        /**
         * Keeps sizes and margins; there are no rules to copy.
         */
        public RelativeLayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        /**
         * Keeps width and height only.
         */
        public RelativeLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public final int scaleValue(int original, int scaled) {
            // A nonzero value whose scaled result rounds to 0 becomes 1 or -1 by sign: 2 at 0.2
            // gives 1, -1 at 0.3 gives -1.
            if (scaled == 0) {
                if (original != 0) return original > 0 ? 1 : -1;
                return original;
            }
            return scaled;
        }

        public final int floorBreakpoint(int breakpoint) {
            // Result is the largest breakpoint not above the value, else 320: 411 gives 360, 900
            // gives 800.
            int flooredBreakpoint = breakpoints[0];
            for (int i = 0; i < breakpoints.length; i++) {
                if (breakpoint >= breakpoints[i]) flooredBreakpoint = breakpoints[i];
            }
            return flooredBreakpoint;
        }

        public final int floorScaledBreakpoint(int scaledBreakpoint) {
            // Same flooring against breakpoints stretched by the height-to-width ratio, with an
            // unscaled 320 when nothing matches.
            int flooredBreakpoint = breakpoints[0];
            for (int i = 0; i < breakpoints.length; i++) {
                // The height/width ratio is kept fractional: about 2.17 for 2340x1080, and below 1
                // in landscape.
                int testBreakpoint = (int) (breakpoints[i] * ((float) getScreenHeight() / getScreenWidth()));
                if (scaledBreakpoint >= testBreakpoint) flooredBreakpoint = testBreakpoint;
            }
            return flooredBreakpoint;
        }

        public final boolean isSizeCode(int size) {
            // True if size equals any sizeCodes entry.
            boolean isSizeCode = false;
            for (int i = 0; i < sizeCodes.length; i++) {
                if (size == sizeCodes[i]) isSizeCode = true;
            }
            return isSizeCode;
        }
    }
}
