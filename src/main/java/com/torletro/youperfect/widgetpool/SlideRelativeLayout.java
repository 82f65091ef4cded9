package com.torletro.youperfect.widgetpool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root view of the single-layer panels (layout panel_single_layer, bound by
 * PanelLayoutBindingImpl as slideRoot): a RelativeLayout the panel's enter and exit animators move.
 */
public class SlideRelativeLayout extends RelativeLayout {
    public SlideRelativeLayout(Context context) {
        super(context);
    }

    public SlideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
