/*
 * Both touch hooks return false while swipeEnabled is false, so the pager neither takes drags from
 * its children nor acts on touches that reach it directly.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager the user can swipe only while swiping is enabled; otherwise its pages change only from code. */
public class NonSwipableViewPager extends ViewPager {
    /**
     * Starts false, so a new pager cannot be swiped until setSwipeEnabled(true) is called.
     */
    private boolean swipeEnabled;

    public NonSwipableViewPager(Context context) {
        super(context);
    }

    public NonSwipableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuit: with swiping off, the super call is skipped and touches pass through to
        // the pages.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
