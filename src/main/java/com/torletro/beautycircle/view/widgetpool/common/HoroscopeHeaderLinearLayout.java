package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The sign header of a horoscope banner page: the banner's page transformer zooms it as the page
 * moves away from the centre.
 */
public class HoroscopeHeaderLinearLayout extends LinearLayout {
    public HoroscopeHeaderLinearLayout(Context context) {
        super(context);
    }

    public HoroscopeHeaderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scales the header the same way across and down. */
    public void setScaleBoth(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
