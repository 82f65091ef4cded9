package w;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

/**
 * A row of page dots under a pager: one dot per page, the current one drawn with the selected
 * drawable (and, when sizes are given, its own width).
 */
public class IndicatorView extends LinearLayout {
    private int count;
    private int index;
    @DrawableRes
    private int normalRes;
    @DrawableRes
    private int selectedRes;
    /** Dot sizes in dp; 0 keeps the drawable's own size. */
    private float normalWidth;
    private float normalHeight;
    private float selectedWidth;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public static void setup(IndicatorView view, int count, @DrawableRes int normalRes, @DrawableRes int selectedRes) {
        setup(view, count, normalRes, selectedRes, 0, 0, 0);
    }

    /**
     * Sets the drawables and dot sizes (dp), then builds count dots with the first one selected.
     */
    public static void setup(IndicatorView view, int count, @DrawableRes int normalRes, @DrawableRes int selectedRes,
                             float normalWidth, float normalHeight, float selectedWidth) {
        view.normalRes = normalRes;
        view.selectedRes = selectedRes;
        view.normalWidth = normalWidth;
        view.normalHeight = normalHeight;
        view.selectedWidth = selectedWidth;
        view.index = 0;
        view.setCount(count);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        removeAllViews();
        for (int i = 0; i < this.count; i++) {
            addView(new ImageView(getContext()));
        }
        if (index >= this.count) {
            index = 0;
        }
        refresh();
    }

    public int getIndex() {
        return index;
    }

    /** Selects the dot of the given page; an index out of range is taken modulo the count. */
    public void setIndex(int index) {
        if (count == 0) {
            return;
        }
        this.index = ((index % count) + count) % count;
        refresh();
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private void refresh() {
        int margin = dp(3);
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = (ImageView) getChildAt(i);
            boolean selected = i == index;
            int res = selected ? selectedRes : normalRes;
            if (res != 0) {
                dot.setImageResource(res);
            }
            float width = selected ? selectedWidth : normalWidth;
            LayoutParams params = width > 0 && normalHeight > 0
                    ? new LayoutParams(dp(width), dp(normalHeight))
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            dot.setSelected(selected);
        }
    }
}
