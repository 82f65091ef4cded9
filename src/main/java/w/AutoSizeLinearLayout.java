/*
 * Lays out children as a LinearLayout, scaling each inflated child's width, height and margins by
 * how the screen, in dp, compares with a base design size. The constructor saves the display
 * metrics into static fields shared by every instance and reads the base size and step flag from
 * the AutoResizeLayout attributes; the two-argument constructor delegates to it.
 * generateLayoutParams(AttributeSet) hands these to LinearLayoutParams, which computes one factor
 * and applies it. A child can keep its width or height unscaled through its own flags. Weight and
 * gravity are not scaled.
 */
package w;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public class AutoSizeLinearLayout extends LinearLayout {
    /**
     * Rewritten by each constructor and read by LinearLayoutParams, so all params use the display
     * values stored last.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int screenDensityDpi;

    /**
     * Design width, index 3; 0 by default, which disables child scaling.
     */
    public int baseWidth;
    /**
     * Design height, index 2; when 0, only the width factor is used.
     */
    public int baseHeight;
    public boolean ignoreStep;

    public AutoSizeLinearLayout(Context context, AttributeSet attrs) {
        // defStyle 0 means no default style attribute is applied.
        this(context, attrs, 0);
    }

    public AutoSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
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
        // Params of other types are converted by generateLayoutParams(ViewGroup.LayoutParams) and
        // so are not scaled.
        return p instanceof LinearLayoutParams;
    }

    @Override
    public LinearLayoutParams generateDefaultLayoutParams() {
        return new LinearLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LinearLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The sizes, margins, weight and gravity of p are kept.
        LinearLayoutParams lp = new LinearLayoutParams(p.width, p.height);
        if (p instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) p;
            lp.setMargins(mp.leftMargin, mp.topMargin, mp.rightMargin, mp.bottomMargin);
        }
        if (p instanceof LinearLayout.LayoutParams) {
            lp.weight = ((LinearLayout.LayoutParams) p).weight;
            lp.gravity = ((LinearLayout.LayoutParams) p).gravity;
        }
        return lp;
    }

    @Override
    public LinearLayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used by the inflater for each child, passing this layout's base size and step flag.
        return new LinearLayoutParams(getContext(), attrs, baseWidth, baseHeight, ignoreStep);
    }

    public static class LinearLayoutParams extends LinearLayout.LayoutParams {
        public int baseWidth;
        public int baseHeight;
        /**
         * Must stay ascending for the floor methods to return the largest match.
         */
        public int[] breakpoints = new int[]{320, 360, 480, 600, 800};
        /**
         * Negative marker sizes that are left as they are instead of scaled.
         */
        public int[] sizeCodes = {FILL_PARENT, MATCH_PARENT, WRAP_CONTENT};

        public LinearLayoutParams(Context context, AttributeSet attrs, int baseWidth, int baseHeight, boolean ignoreStep) {
            super(context, attrs);
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeLayout);
            // A child's own index-4 attribute overrides the flag from the parent.
            boolean ignore = ta.getBoolean(4, ignoreStep);
            if (ignoreStep != ignore) ignoreStep = ignore;
            // Flags at index 1 and index 0 keep the width or height as inflated; margins are still
            // scaled.
            boolean ignoreWidth = ta.getBoolean(1, false);
            boolean ignoreHeight = ta.getBoolean(0, false);
            ta.recycle();

            this.baseWidth = baseWidth;
            this.baseHeight = baseHeight;

            // Without a base width nothing is scaled.
            if (baseWidth == 0) return;

            // Screen size in dp, snapped down to a breakpoint unless stepping is ignored
            int dpWidth = (int) (getScreenWidth() / (getScreenDensityDpi() / 160f));
            // Example: 720x1280 px at 320 dpi is 360 dp, already a breakpoint; with baseWidth 375
            // the factor is 0.96, so a width of 100 becomes 96.
            float widthFactor = (float) (ignoreStep ? dpWidth : floorBreakpoint(dpWidth)) / this.baseWidth;
            // Starts equal to widthFactor so that, with no base height, the minimum below is just
            // the width factor.
            float heightFactor = widthFactor;
            if (this.baseHeight != 0) {
                int dpHeight = (int) (getScreenHeight() / (getScreenDensityDpi() / 160f));
                heightFactor = (float) (ignoreStep ? dpHeight : floorScaledBreakpoint(dpHeight)) / this.baseHeight;
            }
            // The smaller factor keeps content inside both axes: 0.96 and 1.2 give 0.96.
            float scaleFactor = widthFactor < heightFactor ? widthFactor : heightFactor;
            // A factor at or below zero, as from a negative base, leaves the values as inflated.
            if (scaleFactor <= 0) return;

            width = isSizeCode(width) || ignoreWidth ? width : scaleValue(width, Math.round(width * scaleFactor));
            height = isSizeCode(height) || ignoreHeight ? height : scaleValue(height, Math.round(height * scaleFactor));
            // Margins are scaled even when the width or height is a size code or flagged to be
            // kept.
            leftMargin = scaleValue(leftMargin, Math.round(leftMargin * scaleFactor));
            topMargin = scaleValue(topMargin, Math.round(topMargin * scaleFactor));
            rightMargin = scaleValue(rightMargin, Math.round(rightMargin * scaleFactor));
            bottomMargin = scaleValue(bottomMargin, Math.round(bottomMargin * scaleFactor));
        }

        public LinearLayoutParams(int width, int height) {
            super(width, height);
        }

        public final int scaleValue(int original, int scaled) {
            // A result that rounds to 0 is turned into 1 or -1 by sign, so a nonzero size never
            // disappears; a true 0 stays 0.
            if (scaled == 0) {
                if (original != 0) return original > 0 ? 1 : -1;
                return original;
            }
            return scaled;
        }

        public final int floorBreakpoint(int breakpoint) {
            // Keeps the last breakpoint not above the value, falling back to 320: 400 gives 360,
            // 200 gives 320.
            int flooredBreakpoint = breakpoints[0];
            for (int i = 0; i < breakpoints.length; i++) {
                if (breakpoint >= breakpoints[i]) flooredBreakpoint = breakpoints[i];
            }
            return flooredBreakpoint;
        }

        public final int floorScaledBreakpoint(int scaledBreakpoint) {
            // Returns 320 unscaled when the value is below every scaled breakpoint.
            int flooredBreakpoint = breakpoints[0];
            for (int i = 0; i < breakpoints.length; i++) {
                // Each breakpoint is scaled by the screen's height-to-width ratio.
                int testBreakpoint = (int) (breakpoints[i] * ((float) getScreenHeight() / getScreenWidth()));
                if (scaledBreakpoint >= testBreakpoint) flooredBreakpoint = testBreakpoint;
            }
            return flooredBreakpoint;
        }

        public final boolean isSizeCode(int size) {
            // Matches when size equals any of the three codes.
            boolean isSizeCode = false;
            for (int i = 0; i < sizeCodes.length; i++) {
                if (size == sizeCodes[i]) isSizeCode = true;
            }
            return isSizeCode;
        }
    }
}
