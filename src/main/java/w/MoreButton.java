package w;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The "more" button at the start of a live camera item list: opens the store for more items and
 * carries a red dot while the store has something new.
 */
public class MoreButton extends FrameLayout {
    public final ImageView icon;
    public final ImageView redDot;
    /** The camera the button belongs to. */
    public final Object host;

    public MoreButton(Context context, Object host) {
        super(context);
        this.host = host;
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        int dot = (int) (8 * getResources().getDisplayMetrics().density);
        icon = new ImageView(context);
        icon.setImageResource(R.drawable.btn_ymk_more_dots_dark);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(icon, new LayoutParams(size, size, Gravity.CENTER));
        redDot = new ImageView(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.RED);
        redDot.setImageDrawable(shape);
        redDot.setVisibility(GONE);
        addView(redDot, new LayoutParams(dot, dot, Gravity.TOP | Gravity.END));
    }

    public void setRedDotVisible(boolean visible) {
        redDot.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isRedDotVisible() {
        return redDot.getVisibility() == VISIBLE;
    }
}
