package w;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.ColorInt;

/**
 * A label drawn outlined (stroke colour) and filled (fill colour), its text sized as a share of
 * the view's height once that ratio is set.
 */
public class StrokeTextView extends OutlineTextView {
    public float textHeightRatio;

    public StrokeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextStrokeColor(@ColorInt final int color) {
        setOutlineColor(color);
    }

    public void setTextFillColor(@ColorInt final int color) {
        setOutLineTextColor(color);
        invalidate();
    }

    public void setTextHeightRatio(final float ratio) {
        textHeightRatio = ratio;
        if (getHeight() > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getHeight() * ratio);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (textHeightRatio > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, h * textHeightRatio);
        }
    }
}
