/*
 * Keeps a list of tag strings in step with a FlowLayout of tag views inside a ScrollView, with one
 * tag at a time selectable. Adding or removing a tag changes the list and the views together, then
 * resizes the ScrollView and tells the change listener. Touching the ScrollView clears the
 * selection, and a tap on a tag toggles its selection before the click listener is told.
 * removeSelected works like backspace: the first call selects the last tag and the second removes
 * it.
 */
package com.torletro.beautycircle.utility;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.torletro.beautycircle.view.widgetpool.common.TagItemView;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Manage FlowLayout with tags.
 * <p/>
 * Add/Remove and select/deselect tags using methods.
 * Provide callbacks for user-interactions.
 */
public class TagInputController {
    public interface OnTagsChangedListener {
        void onTagsChanged();
    }

    public interface OnTagClickListener {
        void onTagClick(View view);
    }

    /**
     * Checked only by addTags, against the list size before the text is split.
     */
    public final int maxTags;
    public final FlowLayout flowLayout;
    /**
     * After construction this is the caller's own list, not a copy, so the controller and the
     * caller change the same list.
     */
    public ArrayList<String> tags = new ArrayList<>();
    public OnTagClickListener tagClickListener;
    public OnTagsChangedListener tagsChangedListener;

    public final ScrollView scrollView;

    public View selectedView;

    public final View.OnClickListener onTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectView(view);
            if (tagClickListener != null) {
                tagClickListener.onTagClick(view);
            }
        }
    };
    /**
     * Zero until updateHeight first measures a tag; after that it is kept and never measured
     * again.
     */
    public int maxHeight;

    public TagInputController(int maxTags, ArrayList<String> intialTags, final FlowLayout flowLayout) {
        this.maxTags = maxTags;
        this.tags = intialTags;
        this.flowLayout = flowLayout;

        // The FlowLayout's parent must be a ScrollView, or this cast throws.
        this.scrollView = (ScrollView)flowLayout.getParent();
        this.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                clearSelection();
                // Returning false leaves the touch unconsumed, so scrolling still works.
                return false;
            }
        });

        for (String tag : intialTags) {
            flowLayout.addView(TagItemView.create(flowLayout, tag, onTagClickListener));
        }
    }

    public void addTags(String text) {

        if (TextUtils.isEmpty(text) || tags.size() >= maxTags) {
            return;
        }

        // Splits on '#' and skips blank pieces; for example, "#red #blue" gives "red " and "blue",
        // which are stored untrimmed.
        for (String tag : text.split("#")) {
            if (tag.trim().length() > 0) {
                tags.add(tag);
                flowLayout.addView(TagItemView.create(flowLayout, tag, onTagClickListener));
                updateHeight();
            }
        }
        // The listener is told even if no piece was added, for example for "##".
        if (tagsChangedListener != null) {
            tagsChangedListener.onTagsChanged();
        }
    }


    public void clearSelection() {
        if (selectedView != null)
            selectedView.setActivated(false);
        selectedView = null;
    }

    public void removeSelected() {
        if (selectedView == null) {
            // With no tags, getChildAt(-1) gives null, and selectView(null) just clears the
            // selection.
            selectView(flowLayout.getChildAt(flowLayout.getChildCount() - 1));
        } else {
            removeTag(selectedView);
            clearSelection();
        }
    }

    public final void removeTag(View view) {
        // Only a view whose tag object equals a list entry is removed; with duplicate strings, the
        // first equal entry goes.
        if (tags.remove(view.getTag())) {
            flowLayout.removeView(view);
            updateHeight();
            if (tagsChangedListener != null) {
                tagsChangedListener.onTagsChanged();
            }
        }
    }

    public final void selectView(View view) {
        // Tapping the selected view again deselects it.
        if (view == selectedView) {
            clearSelection();
        } else {
            if (selectedView != null)
                selectedView.setActivated(false);
            view.setActivated(true);
            selectedView = view;
        }
    }

    public void setListeners(OnTagClickListener tagListener, OnTagsChangedListener changeListener) {
        this.tagClickListener = tagListener;
        this.tagsChangedListener = changeListener;
    }

    /**
     * Limits the ScrollView to four tag rows and scrolls to the end once the tags grow past that.
     */
    public final void updateHeight() {

        //Post so the measurement happens after layout is computed.
        flowLayout.post(new Runnable() {
            @Override
            public void run() {
                if (flowLayout.getChildCount() == 0) {
                    return;
                }
                if (maxHeight == 0) {
                    View tagItemView = flowLayout.getChildAt(0);
                    // For example, a 30 px tag gives a 120 px cap, assuming every row is as tall
                    // as the first tag.
                    maxHeight = tagItemView.getMeasuredHeight() * 4;
                }
                int height = flowLayout.getMeasuredHeight();

                final ViewGroup.LayoutParams params = scrollView.getLayoutParams();

                if (height >= maxHeight) {
                    params.height = maxHeight;
                    scrollView.setLayoutParams(params);
                    scrollView.invalidate();
                    // The scroll is posted so it runs after the new height has been laid out.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });

                } else {
                    //Remove maxHeight when tag view size back to normal range.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // Going back to wrap content lets the view shrink again after removals.
                    scrollView.setLayoutParams(params);
                    scrollView.invalidate();
                }
            }
        });
    }

    public ArrayList<String> getTags() {
        // Returns the live list, so changes made by the caller skip the listener and the views.
        return this.tags;
    }

    public int getTagCount() {
        return this.tags.size();
    }

}
