package w;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The horizontally scrolling tile strip of the home screen. Touches are handled by the
 * PagerSnapTouchListener set on it, so it adds nothing to the platform view.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {
    public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
