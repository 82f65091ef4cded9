/*
 * Provides the single grid cell used by the color adapters: a FrameLayout inflated from a layout
 * that holds a color layer, a texture layer and a delete icon. Callers switch each layer on or off
 * and set the color from a string; BORDER items draw it as an outline drawable and FILL items as a
 * flat background. The child lookups are skipped in the layout editor, so every setter tolerates
 * missing child views. The checked state is mapped onto the view's selected state.
 */
package com.torletro.youperfect.widgetpool.textbubble.submenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import drawable.BorderColorDrawable;

public class ColorItem extends FrameLayout implements Checkable {

    public View colorView;
    public View textureView;
    public View deleteIcon;
    /**
     * Read on each setColor call, not at inflation, so a change affects only later color updates.
     */
    public ItemType itemType = ItemType.FILL;

    public enum ItemType {
        FILL, BORDER
    }

    /**
     * Pairs a color string, in a form Color.parseColor accepts, with whether the cell may show a
     * delete icon; setDeletable returns this so it can be chained onto the constructor.
     */
    public static class ColorOption {
        public String color;
        public boolean deletable;

        public ColorOption(String color) {
            this.color = color;
        }

        public ColorOption setDeletable(boolean deletable) {
            this.deletable = deletable;
            return this;
        }
    }

    public ColorItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ColorItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorItem(Context context, ItemType itemType) {
        super(context);
        initView(context);
        // Assigned after initView; the order is harmless because inflation never reads the type.
        this.itemType = itemType;
    }

    public final void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout to this FrameLayout and returns this
        // view, so the lookups below search its own children.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.text_bubble_color_item, this);
        // In the layout editor the lookups are skipped, which leaves all three child fields null.
        if (isInEditMode()) {
            return;
        }
        colorView = layout.findViewById(R.id.colorItemColor);
        textureView = layout.findViewById(R.id.colorItemTexture);
        deleteIcon = layout.findViewById(R.id.delete_ico);
    }

    public void setColorVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the layer's space, so toggling layers does not resize
        // the cell.
        int finalVisibility = visible ? VISIBLE : INVISIBLE;
        if (colorView != null) {
            colorView.setVisibility(finalVisibility);
        }
    }

    @Nullable
    public View setDeleteVisible(boolean visible) {
        int finalVisibility = visible ? VISIBLE : INVISIBLE;
        if (deleteIcon == null) {
            return null;
        }
        deleteIcon.setVisibility(finalVisibility);
        return deleteIcon;
    }

    public void setTextureVisible(boolean visible) {
        int finalVisibility = visible ? VISIBLE : INVISIBLE;
        if (textureView != null) {
            textureView.setVisibility(finalVisibility);
        }
    }

    public void setColor(String colorString) {
        // A null string leaves the previous background in place; Color.parseColor throws
        // IllegalArgumentException for a string it cannot read.
        if (colorView != null && colorString != null) {
            if (itemType.equals(ItemType.BORDER)) {
                colorView.setBackground(new BorderColorDrawable(Color.parseColor(colorString), 8.0F));
            } else {
                colorView.setBackgroundColor(Color.parseColor(colorString));
            }
        }
    }

    public void setTextureBackgroundResource(int resId) {
        if (textureView != null) {
            textureView.setBackgroundResource(resId);
        }
    }

    // region Checkable adapter
    @Override
    public boolean isChecked() {
        return false;
    }

    /**
     * The checked flag is mirrored into the selected state so the grid's check calls restyle the
     * cell, while isChecked still reports false and toggle does nothing.
     */
    @Override
    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    @Override
    public void toggle() {
    }
    // endregion

}
