/*
 * A checkable row that shows a post tag's name and changes its text color with the activated
 * state; create inflates it and wires the click listener, label and view tag in one step.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import app.resources.LayoutRes2;
import app.resources.ViewIds;

public class TagItemView extends CheckableLinearLayout {

    public TagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static TagItemView create(ViewGroup parent, String tagName, View.OnClickListener clickListener) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated against the parent for layout params but not attached, so the caller adds it.
        TagItemView v = (TagItemView) inflater.inflate(LayoutRes2.bc_view_item_post_tag, parent, false);
        v.setOnClickListener(clickListener);
        v.setName(tagName);
        // The name is also kept as the view tag, so a shared click listener can tell rows apart
        // through getTag.
        v.setTag(tagName);
        return v;
    }

    public void setName(String name) {
        TextView tView = (TextView) findViewById(ViewIds.name);
        tView.setText(name);
    }

    @Override
    public void setActivated(boolean isActivated) {
        super.setActivated(isActivated);
        // Looked up on each call; the layout must contain a TextView with this id.
        TextView tView = (TextView) findViewById(ViewIds.name);

        // White when activated, otherwise the tag default color from resources.
        tView.setTextColor(isActivated ?
                // Active color
                Color.WHITE :
                ContextCompat.getColor(getContext(), R.color.bc_tag_default_color));
    }
}
