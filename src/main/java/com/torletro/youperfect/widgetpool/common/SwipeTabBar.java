/*
 * Builds one TextView per label inside a horizontal LinearLayout, the scroll view's only child,
 * and keeps them in a list indexed by position. Taps and flings both go through selectTab, which
 * recolours every tab, scrolls to centre the chosen one and may notify the listener. The gesture
 * detector sees touches from both interception and touch handling.
 */
package com.torletro.youperfect.widgetpool.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-row strip of text tabs (the blend modes of the photo layers). A tap selects a tab; a
 * sideways swipe over the strip selects the next or the previous one. The tabs come from
 * android:entries in the layout or from setTabs.
 */
public class SwipeTabBar extends HorizontalScrollView {

    /** Told when the selected tab changes. */
    public interface OnTabChangeListener {
        void onTabChanged(View tabTag, int currentPosition, Object tabData, boolean isTransitionAnimated);
    }

    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int NORMAL_COLOR = Color.argb(0x99, 0xFF, 0xFF, 0xFF);

    private final LinearLayout strip;
    private final List<TextView> tabs = new ArrayList<>();
    private final GestureDetector swipeDetector;
    @Nullable
    private OnTabChangeListener listener;
    /**
     * -1 means no tab is selected, as before the first setTabs or after an empty one.
     */
    private int selected = -1;

    public SwipeTabBar(Context context) {
        this(context, null);
    }

    public SwipeTabBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        strip.setGravity(Gravity.CENTER_VERTICAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        swipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings that are more horizontal than vertical count; a leftward fling
                // (negative velocityX) moves to the next tab and a rightward one to the previous,
                // so selected 2 with velocityX -800 gives 3.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                int next = selected + (velocityX < 0 ? 1 : -1);
                // At either end the fling is left unconsumed, so the selection never wraps around.
                if (next < 0 || next >= tabs.size()) return false;
                selectTab(next, true, true, null);
                return true;
            }
        });
        if (attrs != null) {
            // Reads android:entries from the layout; the typed array is recycled before the tabs
            // are built.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            CharSequence[] entries = a.getTextArray(0);
            a.recycle();
            if (entries != null) setTabs(entries);
        }
    }

    /** Replaces the tabs; the first one is selected (without telling the listener). */
    public void setTabs(CharSequence... labels) {
        strip.removeAllViews();
        tabs.clear();
        // 14 dp of side padding converted to pixels for the display density, e.g. 42 px at density
        // 3.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        for (int i = 0; i < labels.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(labels[i]);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setTag(labels[i]);
            tab.setOnClickListener(v -> selectTab(position, true, true, null));
            strip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            tabs.add(tab);
        }
        // Reset so the old index cannot point past a shorter new list; with no labels it stays -1.
        selected = -1;
        if (!tabs.isEmpty()) selectTab(0, false, false, null);
    }

    public void setOnTabChangeListener(@Nullable OnTabChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selected;
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * Selects the tab at position (ignored when out of range), scrolls it into view and, when notify
     * is set, tells the listener with tabData.
     */
    public void selectTab(int position, boolean animated, boolean notify, @Nullable Object tabData) {
        if (position < 0 || position >= tabs.size()) return;
        selected = position;
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        final TextView tab = tabs.get(position);
        // Posted because a tab that was just added may not have its left and width until the next
        // layout pass; x centres it, so tab left 300, tab width 100 and bar width 400 give x 150.
        post(() -> {
            int x = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
            if (animated) smoothScrollTo(x, 0); else scrollTo(x, 0);
        });
        // Fires even when the position was already selected; setTabs passes notify false so its
        // first selection stays silent.
        if (notify && listener != null) listener.onTabChanged(tab, position, tabData, animated);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Fed here as well so that a fling starting on a tab, which then receives the events
        // itself, is still seen; the result is ignored so the scroll view keeps its own
        // interception rules.
        swipeDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean swiped = swipeDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev) || swiped;
    }
}
