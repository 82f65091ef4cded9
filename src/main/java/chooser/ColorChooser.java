/*
 * Drives a row of color swatches inside a parent view. A Builder collects the parent, the swatch
 * and arrow view ids, label styling, texture drawables and an optional click listener, and build
 * passes them to the constructor. The constructor looks up each swatch and arrow by id, wraps each
 * swatch in a ColorItem and hides every arrow. applyColors fills swatches from a color list.
 * Selection lives only in each swatch view's activated state, which select, clearSelection,
 * getSelectedIndex and the click handler read or write.
 */
package chooser;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.google.common.collect.ImmutableList;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import w.RoundedColorView;
import w.StrokeTextView;

import model.ColorInfo;

public final class ColorChooser
{
    /**
     * Default swatch ids used when setColorIds is not called; position in this list fixes each
     * swatch's index and label number.
     */
    public static final List<Integer> colorViewIds = ImmutableList.of(
            R.id.colorChooser1,
            R.id.colorChooser2,
            R.id.colorChooser3,
            R.id.colorChooser4,
            R.id.colorChooser5
    );

    /**
     * Default arrow ids; showArrow indexes the arrows found from these, so arrow i pairs with
     * swatch i only by list order.
     */
    public static final List<Integer> colorArrowIds = ImmutableList.of(
            R.id.colorArrow1,
            R.id.colorArrow2,
            R.id.colorArrow3,
            R.id.colorArrow4,
            R.id.colorArrow5
    );

    public final View view;
    public final int normalColor;
    public final int strokeColor;
    public final List<ColorItem> items;
    public final List<View> arrows;
    public final Drawable defaultDrawable;
    public final Drawable selectedDrawable;
    public final ColorInfo colorInfo;

    /**
     * view is assigned before the lookups that search under it, and hideArrows runs last because
     * it iterates the arrows list set just above.
     */
    public ColorChooser(final Builder builder)
    {
        this.view = builder.view;
        this.normalColor = builder.normalColor;
        this.strokeColor = builder.strokeColor;
        this.defaultDrawable = builder.defaultDrawable;
        this.selectedDrawable = builder.selectedDrawable;
        this.colorInfo = builder.colorInfo;

        // createItem reads this.normalColor and this.strokeColor, so those fields must be assigned
        // before this call.
        this.items = createItems(builder);
        this.arrows = findViews(builder.arrowIds);

        this.hideArrows();
    }

    /**
     * Index i is the position of the id in builder.colorIds. Each id must name a view under view,
     * since ColorItem calls methods on what findViewById returns.
     */
    @NonNull
    public final List<ColorItem> createItems(final Builder builder)
    {
        final List<ColorItem> items = new ArrayList<>();
        for (int i = 0; i < builder.colorIds.size(); ++i)
        {
            items.add(this.createItem(
                    view.findViewById(builder.colorIds.get(i)),
                    i,
                    builder
            ));
        }
        return Collections.unmodifiableList(items);
    }

    public final ColorItem createItem(
            final View view,
            final int index,
            final Builder builder
    )
    {
        // The click listener is wired only when the builder has one; without it, this class
        // attaches nothing to the swatch.
        final ColorItem item = new ColorItem(
                view,
                builder.listener != null
                        ?
                        this.createClickListener(index, builder.listener)
                        : null
        );

        if (builder.labelsEnabled)
        {
            item.setLabelFillColor(this.normalColor);
            item.setLabelStrokeColor(this.strokeColor);
            // Labels are 1-based: the swatch at index 0 shows "1" and index 4 shows "5".
            item.setLabel(String.valueOf(index + 1));
            item.setLabelHeightRatio(builder.heightRatio);
        }

        // Every item receives the same ColorInfo instance from the builder.
        if (builder.colorInfo != null)
        {
            item.setColorInfo(builder.colorInfo);
        }

        return item;
    }

    public void reset()
    {
        this.clearSelection();
        this.hideArrows();
    }

    public void setColors(final List<YMKPrimitiveData.ColorData> colors)
    {
        this.applyColors(colors, false);
    }

    /**
     * A null or empty list returns early and leaves every swatch as it was. Example: with five
     * items and three colors, items 0–2 are shown and colored and items 3 and 4 become GONE.
     * Colors beyond the item count are ignored.
     */
    public void applyColors(
            final List<YMKPrimitiveData.ColorData> colors,
            final boolean hasActiveProduct
    )
    {
        if (colors == null || colors.isEmpty())
        {
            return;
        }

        // Items beyond the number of given colors are hidden
        for (int i = 0; i < this.items.size(); ++i)
        {
            final ColorItem item = this.items.get(i);
            if (i < colors.size())
            {
                final YMKPrimitiveData.ColorData c = colors.get(i);
                // When hasActiveProduct is true, textures are suppressed: each shown swatch gets
                // defaultDrawable even if its color has a texture.
                final boolean hasTexture = !hasActiveProduct && c.hasTexture();
                item.show();
                item.setColor(c.getColor());
                item.setTexture(this.drawableFor(hasTexture));
            }
            else
            {
                item.hide();
            }
        }
    }

    /**
     * index must be between 0 and items.size() - 1, or get throws IndexOutOfBoundsException.
     * Clearing first leaves this swatch as the only activated one.
     */
    public void select(final int index)
    {
        this.clearSelection();
        this.items.get(index).setSelected(true);
    }

    public void clearSelection()
    {
        for (final ColorItem item : this.items)
        {
            item.setSelected(false);
        }
    }

    /**
     * Returns the first activated swatch, or -1 when none is activated.
     */
    public int getSelectedIndex()
    {
        for (int i = 0; i < this.items.size(); ++i)
        {
            if (this.items.get(i).isSelected())
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * With no arrows this is a no-op; otherwise index must be a valid arrow position. Afterwards
     * at most one arrow is visible.
     */
    public void showArrow(final int index)
    {
        this.hideArrows();
        if (this.arrows.isEmpty())
        {
            return;
        }
        this.arrows.get(index).setVisibility(View.VISIBLE);
    }

    public final void hideArrows()
    {
        for (final View arrow : this.arrows)
        {
            // INVISIBLE keeps each arrow's layout space, unlike the GONE used for hidden swatches.
            arrow.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    public final List<View> findViews(final Iterable<Integer> ids)
    {
        final List<View> views = new ArrayList<>();
        for (final int id : ids)
        {
            views.add(this.view.findViewById(id));
        }
        return Collections.unmodifiableList(views);
    }

    public View getView()
    {
        return this.view;
    }

    /**
     * Either drawable may be null if its Builder setter was never called, and setTexture passes
     * that null straight to the image view.
     */
    public final Drawable drawableFor(final boolean hasTexture)
    {
        return hasTexture ? this.selectedDrawable : this.defaultDrawable;
    }

    public final View.OnClickListener createClickListener(
            final int index,
            final OnColorSelectedListener listener
    )
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view)
            {
                // Read before clearSelection, which would reset the activated flag to false.
                final boolean isAlreadySelected = view.isActivated();
                ColorChooser.this.clearSelection();
                ColorChooser.this.hideArrows();
                // The clicked swatch is left unselected here, so the listener must call select to
                // mark it again.
                listener.onColorSelected(index, isAlreadySelected);
            }
        };
    }

    public interface OnColorSelectedListener
    {
        void onColorSelected(int index, boolean isAlreadySelected);
    }

    public static final class Builder
    {
        public final View view;
        public OnColorSelectedListener listener = null;
        /**
         * Label fill and stroke defaults, applied only when labelsEnabled is true.
         */
        public int normalColor = Color.parseColor("#FF3A3A3A");
        public int strokeColor = Color.parseColor("#99FFFFFF");
        public List<Integer> colorIds = colorViewIds;
        public List<Integer> arrowIds = colorArrowIds;
        public boolean labelsEnabled = false;
        public Drawable defaultDrawable;
        public Drawable selectedDrawable;
        public ColorInfo colorInfo;
        public float heightRatio = 0.4f;

        public Builder(@NonNull final View view)
        {
            this.view = view;
        }

        public Builder setListener(final OnColorSelectedListener listener)
        {
            this.listener = listener;
            return this;
        }

        /**
         * Copying into an ImmutableList means later changes to the caller's collection do not
         * reach the builder; Guava rejects null elements.
         */
        public Builder setColorIds(@NonNull final Collection<Integer> colorIds)
        {
            this.colorIds = ImmutableList.copyOf(colorIds);
            return this;
        }

        public Builder setArrowIds(@NonNull final Collection<Integer> arrowIds)
        {
            this.arrowIds = ImmutableList.copyOf(arrowIds);
            return this;
        }

        /**
         * Labels are off by default, and the builder has no way to turn them back off.
         */
        public Builder enableLabels()
        {
            this.labelsEnabled = true;
            return this;
        }

        public Builder setDefaultDrawable(final Drawable defaultDrawable)
        {
            this.defaultDrawable = defaultDrawable;
            return this;
        }

        public Builder setSelectedDrawable(final Drawable selectedDrawable)
        {
            this.selectedDrawable = selectedDrawable;
            return this;
        }

        public Builder setHeightRatio(final float heightRatio)
        {
            this.heightRatio = heightRatio;
            return this;
        }

        /**
         * Each call builds a new chooser that sets click listeners on the same swatch views,
         * replacing those set by an earlier build.
         */
        public ColorChooser build()
        {
            return new ColorChooser(this);
        }
    }

    /**
     * Wraps one swatch view. colorView is used without a null check, while the label and texture
     * views are optional.
     */
    public static final class ColorItem
    {
        public final View view;
        public final RoundedColorView colorView;
        public final StrokeTextView labelView;
        public final RoundedImageView textureView;
        public ColorInfo colorInfo;

        public ColorItem(final View view, final View.OnClickListener listener)
        {
            this.view = view;
            if (listener != null)
            {
                this.view.setOnClickListener(listener);
            }

            // setColor calls this view unguarded, so every swatch layout must contain
            // R.id.colorView; textureImageView and strokeText may be absent.
            this.colorView = (RoundedColorView) this.view.findViewById(R.id.colorView);
            this.textureView = (RoundedImageView) this.view.findViewById(R.id.textureImageView);
            this.labelView = (StrokeTextView) this.view.findViewById(R.id.strokeText);
        }

        public void setColor(final int color)
        {
            this.colorView.setColor(color);
        }

        public void setLabel(final String label)
        {
            if (this.labelView != null)
            {
                this.labelView.setText(label);
            }
        }

        public void setLabelStrokeColor(final int strokeColor)
        {
            if (this.labelView != null)
            {
                this.labelView.setTextStrokeColor(strokeColor);
            }
        }

        public void setLabelFillColor(final int fillColor)
        {
            if (this.labelView != null)
            {
                this.labelView.setTextFillColor(fillColor);
            }
        }

        public void setLabelHeightRatio(final float ratio)
        {
            if (this.labelView != null)
            {
                this.labelView.setTextHeightRatio(ratio);
            }
        }

        public void show()
        {
            this.view.setVisibility(View.VISIBLE);
        }

        public void hide()
        {
            this.view.setVisibility(View.GONE);
        }

        /**
         * Selection is kept in the view's activated flag rather than a field, so the view is its
         * only record.
         */
        public boolean isSelected()
        {
            return this.view.isActivated();
        }

        public void setSelected(final boolean selected)
        {
            this.view.setActivated(selected);
        }

        public void setTexture(final Drawable drawable)
        {
            if (this.textureView != null)
            {
                this.textureView.setImageDrawable(drawable);
            }
        }

        public void setColorInfo(final ColorInfo colorInfo)
        {
            this.colorInfo = colorInfo;
        }
    }
}
