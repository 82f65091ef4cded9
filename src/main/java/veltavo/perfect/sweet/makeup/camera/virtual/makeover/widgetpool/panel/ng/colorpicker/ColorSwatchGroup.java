/*
 * Wraps a set of swatch views inside a container as an indexed, selectable color row. A builder
 * collects the container, the child view ids (five picker ids by default) and an optional click
 * callback. Construction turns each id into a ColorSwatch whose click reports its position.
 * Selection is held only in each root view's activated flag, so clearSelection, selectItem and
 * getSelectedIndex all read or write that flag. The setColors methods map list data onto swatches
 * by position, showing as many as there is data and hiding the rest.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.google.common.collect.ImmutableList;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.util.CollectionUtils;

public final class ColorSwatchGroup {
    @NonNull
    public static final List<Integer> pickerIds;
    /**
     * Returned by getSelectedIndex when no swatch is activated.
     */
    public static int noSelection;
    @NonNull
    public final View container;
    @Nullable
    public final Drawable startDrawable;
    @Nullable
    public final Drawable endDrawable;
    /**
     * One swatch per builder id, in builder order. The list is unmodifiable, and its positions are
     * the indexes every other method uses.
     */
    @NonNull
    public final List<ColorSwatch> items;

    public final void clearSelection() {
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            ColorSwatch swatch = (ColorSwatch) iterator.next();
            swatch.setSelected(false);
        }

    }

    public static void clearAll(ColorSwatchGroup colorSwatchGroup){
        colorSwatchGroup.clearSelection();
    }

    /**
     * Scans from the start and returns the first activated position, so if several are activated
     * the lowest wins. With none activated it returns noSelection.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < this.items.size(); ++i) {
            if (this.items.get(i).isSelected()) {
                return i;
            }
        }

        return noSelection;
    }

    /**
     * The int passed in is the swatch's position from createItems, not a view id, and it is what
     * the click listener reports. Without a builder listener the view gets no click handler.
     */
    public final ColorSwatch createItem(View view, int id, ColorSwatchGroupBuilder builder) {
        return new ColorSwatch(view, builder.listener != null ? createClickListener(id, builder.listener) : null);
    }

    @NonNull
    public final List<ColorSwatch> createItems(ColorSwatchGroupBuilder builder) {
        List result = new ArrayList();

        for (int i = 0; i < builder.colorIds.size(); ++i) {
            int id = builder.colorIds.get(i);
            // Every id must resolve to a view under container, because ColorSwatch calls
            // findViewById on the result.
            result.add(this.createItem(this.container.findViewById(id), i, builder));
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Out-of-range indexes are ignored. Otherwise this runs the swatch's click handler as a real
     * tap would, which clears the selection and notifies the listener.
     */
    public void clickItem(int idx) {
        if (idx >= 0 && idx < this.items.size()) {
            this.items.get(idx).root.callOnClick();
        }

    }

    /**
     * idx must be in range, since List.get throws otherwise. Clearing first keeps at most one
     * swatch activated.
     */
    public void selectItem(int idx) {
        this.clearSelection();
        this.items.get(idx).setSelected(true);
    }

    /**
     * Positions below data.size() are shown and colored and the rest are hidden. For example, with
     * five swatches and three colors, swatches 0 to 2 show and 3 to 4 are hidden. A list that
     * CollectionUtils.isEmpty reports as empty changes nothing.
     */
    public void setColors(List<Integer> data) {
        if (!CollectionUtils.isEmpty(data)) {
            for (int i = 0; i < this.items.size(); ++i) {
                ColorSwatch colorSwatch = this.items.get(i);
                if (i < data.size()) {
                    colorSwatch.show();
                    colorSwatch.setColor(data.get(i));
                } else {
                    colorSwatch.hide();
                }
            }
        }

    }

    public void setColorsFromData(List<YMKPrimitiveData.ColorData> data) {
        if (data != null && !data.isEmpty()) {
            for (int i = 0; i < this.items.size(); ++i) {
                ColorSwatch colorSwatch = this.items.get(i);
                if (i < data.size()) {
                    YMKPrimitiveData.ColorData colorData = data.get(i);
                    colorSwatch.show();
                    colorSwatch.setColor(colorData.getColor());
                } else {
                    colorSwatch.hide();
                }
            }
        }

    }

    /**
     * Applies only the show and hide split of setColorsFromData and leaves each swatch's current
     * color. Null or empty data changes nothing.
     */
    public void setItemVisibility(List<YMKPrimitiveData.ColorData> data) {
        if (data != null && !data.isEmpty()) {
            for (int i = 0; i < this.items.size(); ++i) {
                ColorSwatch colorSwatch = this.items.get(i);
                if (i < data.size()) {
                    colorSwatch.show();
                } else {
                    colorSwatch.hide();
                }
            }
        }

    }

    public ColorSwatchGroup(ColorSwatchGroupBuilder builder) {
        this.container = builder.container;
        this.startDrawable = builder.startDrawable;
        this.endDrawable = builder.endDrawable;
        this.items = this.createItems(builder);
    }

    // Reports the clicked index and whether it was active before the selection was cleared.
    @NonNull
    public final View.OnClickListener createClickListener(final int idx, @NonNull final ColorSwatchGroup.OnSwatchClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isSelected = view.isActivated();
                // After this call no swatch is activated, so a swatch stays selected only if the
                // listener selects it again.
                ColorSwatchGroup.clearAll(ColorSwatchGroup.this);
                listener.onColorSelected(idx, isSelected);
            }
        };
    }

    static {
        pickerIds = ImmutableList.of(R.id.colorPicker1, R.id.colorPicker2, R.id.colorPicker3, R.id.colorPicker4, R.id.colorPicker5);
        noSelection = -1;
    }

    public static final class ColorSwatchGroupBuilder {
        @NonNull
        public final View container;
        @Nullable
        public Drawable startDrawable;
        @Nullable
        public Drawable endDrawable;
        @NonNull
        public List<Integer> colorIds;
        @Nullable
        public ColorSwatchGroup.OnSwatchClickListener listener;

        public ColorSwatchGroupBuilder(@NonNull View container) {
            // Defaults to the five shared picker ids until setColorIds replaces them.
            this.colorIds = ColorSwatchGroup.pickerIds;
            this.container = container;
        }

        public ColorSwatchGroup build() {
            return new ColorSwatchGroup(this);
        }

        @NonNull
        public ColorSwatchGroup.ColorSwatchGroupBuilder setColorIds(@NonNull Collection<Integer> ids) {
            // Takes an immutable copy, so later changes to the passed collection do not affect the
            // group. ImmutableList.copyOf rejects null elements.
            this.colorIds = ImmutableList.copyOf(ids);
            return this;
        }

        public ColorSwatchGroup.ColorSwatchGroupBuilder setListener(OnSwatchClickListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public interface OnSwatchClickListener {
        void onColorSelected(int index, boolean wasActivated);
    }

    public static final class ColorSwatch {
        public final View root;
        public final View colorView;

        public ColorSwatch(View root, View.OnClickListener listener) {
            this.root = root;
            if (listener != null) {
                root.setOnClickListener(listener);
            }

            // Each swatch root must contain a child with the colorView id, which setColor paints.
            this.colorView = root.findViewById(R.id.colorView);
        }

        public void hide() {
            this.root.setVisibility(View.GONE);
        }

        public boolean isSelected() {
            return this.root.isActivated();
        }

        public void setSelected(boolean val) {
            this.root.setActivated(val);
        }

        public void setColor(@ColorInt int color) {
            this.colorView.setBackgroundColor(color);
        }

        public void show() {
            this.root.setVisibility(View.VISIBLE);
        }
    }
}
