/*
 * Backs an eyeshadow palette list whose rows are either a "none" row or a palette row with a color
 * chooser and a favorite button. createItem wraps each SKU in a PaletteItem, taking style,
 * favorite flag and favorite-button visibility from the same SKU in an optional parent adapter.
 * getItemViewType returns the item's ViewType ordinal, and the ViewType factories build the
 * matching holder, which onBindViewHolder binds with whether its row is the first selected one.
 * Cover, favorite and color clicks in palette rows go to the shared StyleManager, and rows can be
 * looked up either by their style's SKU or by their wrapped SKU.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;

import app.colorlist.ColorItemAdapter;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import chooser.ColorChooser;

import io.reactivex.Single;

public final class PerfectStylePaletteAdapter extends HeaderColorAdapter<PerfectStylePaletteAdapter.PaletteItem, PerfectStylePaletteAdapter.ItemViewHolder, ColorItemAdapter.ColorItemData> {

    /**
     * Shared style controller: palette holders take their chooser drawables from it and report
     * row, favorite and color clicks to it.
     */
    public final StyleManager styles;
    /**
     * Adapter whose items hand their state to new items with the same SKU id; null means every
     * item starts from its own SKU.
     */
    @Nullable
    public final PerfectStylePaletteAdapter parent;

    public PerfectStylePaletteAdapter(Activity activity, StyleManager styles,
                                      @Nullable PerfectStylePaletteAdapter parent) {
        // The enum's declaration order is the view-type list, so the ordinals returned by
        // getItemViewType line up with it.
        super(activity, Arrays.asList(ViewType.values()));
        this.styles = styles;
        this.parent = parent;
    }

    @Override
    public PaletteItem createItem(SkuUnit2.PaletteItem sku) {
        // Take over the style state of the same SKU from the parent adapter, if there is one
        PaletteItem parentItem = null;
        if (parent != null) {
            int index = parent.indexOfSku(sku.getSkuId());
            if (index >= 0) {
                parentItem = parent.getItem(index);
            }
        }
        // The NONE sentinel is matched by identity; any other SKU gets a palette row, and a parent
        // index of -1 leaves parentItem null so the item starts fresh.
        return new PaletteItem(sku, sku != SkuUnit2.PaletteItem.NONE ? ViewType.PALETTE : ViewType.NONE, parentItem);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only the first selected position binds as selected; any other selected positions bind as
        // unselected.
        boolean selected = position == getFirstSelectedPosition();
        holder.bind(this, getItem(position), selected);
    }

    /**
     * clearStyle resets each style in place and keeps favorite flags and button visibility, unlike
     * refreshItem, which replaces the style and clears both.
     */
    public void resetAllStyles() {
        for (PaletteItem item : items) {
            item.clearStyle();
        }
        notifyDataSetChanged();
    }

    public void refreshItem(int pos) {
        // Positions outside 0..getItemCount()-1 are ignored without notifying.
        if (pos >= 0 && pos < getItemCount()) {
            final PaletteItem item = getItem(pos);
            item.resetStyle();
            notifyItemChanged(pos);
        }
    }

    @Override
    @NonNull
    public Single<ColorItemAdapter.ColorItemData> fetchItemState(int position) {
        final ColorItemAdapter.ColorItemWrapper item = getItem(position);
        // The position is captured when the request is made, so the emitted data names the row as
        // it was then, even if the list changes before the colors load.
        return ColorItemAdapter.loadColorsObservable(item).map(list -> new ColorItemAdapter.ColorItemData(position, item, list));
    }

    public static abstract class ItemViewHolder extends ColorItemAdapter.ColorViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(PerfectStylePaletteAdapter adapter, PaletteItem item, boolean selected);

        public static final class PaletteViewHolder extends ItemViewHolder {
            public final View coverView;
            public final View favoriteView;
            public PerfectStylePaletteAdapter adapter;
            public PaletteItem item;
            public ColorChooser chooser;

            /**
             * Set by setChosen; color picks from the chooser are acted on only while this is true.
             */
            public boolean chosen;

            public PaletteViewHolder(View itemView) {
                super(itemView);
                coverView = findViewById(R.id.colorChooserCover);
                // The cover is clickable only while the row is not chosen, so this runs once per
                // choice: mark chosen, report the click, move the adapter's selection, then
                // announce the style change.
                coverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition() is negative while the holder is not tied to a row,
                        // e.g. during removal, and the click is then dropped.
                        if (adapter != null && getAdapterPosition() >= 0) {
                            final int position = getAdapterPosition();
                            setChosen(true);
                            notifySelected();
                            adapter.setSelectedPosition(position);
                            adapter.styles.notifyStyleChanged(true, true);
                        }
                    }
                });
                favoriteView = findViewById(R.id.favoriteButton);
                favoriteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is toggled first, so the listener and the item's favorite
                        // flag both see the new state.
                        v.setActivated(!v.isActivated());
                        if (adapter != null) {
                            adapter.styles.notifyItemClick(v, item);
                        }
                        if (item != null) {
                            item.setFavorite(v.isActivated());
                        }
                    }
                });
            }

            public final void bindChooserState() {
                // Needs chooser to exist, which bind ensures by calling createChooser first; a
                // negative style index leaves the chooser with no selection, since setChosen
                // cleared it.
                chooser.setColors(item.style.getColors());
                if (item.getStyleIndex() >= 0) {
                    chooser.select(item.getStyleIndex());
                }
            }

            public final void bindFavorite(boolean selected) {
                // size holds a View visibility constant, GONE unless set or inherited.
                favoriteView.setVisibility(item.size);
                favoriteView.setActivated(item.favorite);
                favoriteView.setEnabled(selected);
            }

            @Override
            public void bind(PerfectStylePaletteAdapter adapter, PaletteItem item, boolean selected) {
                this.adapter = adapter;
                this.item = item;
                itemView.setActivated(false);
                // Must come before setChosen, which calls chooser.clearSelection().
                createChooser();
                setChosen(selected);
                bindChooserState();
                bindFavorite(selected);
            }

            /**
             * The chooser is built once per holder and reused across rebinds, so its drawables
             * come from the adapter set by the first bind.
             */
            public final void createChooser() {
                if (chooser != null) {
                    return;
                }
                ColorChooser.OnColorSelectedListener listener = new ColorChooser.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int index, boolean deselected) {
                        if (chosen && getAdapterPosition() >= 0 && adapter != null && item != null) {
                            // The flag is inverted before use: a report with deselected false
                            // re-selects the index, shows its arrow and passes true on, while a
                            // report with true passes false without selecting.
                            deselected = !deselected;
                            if (deselected) {
                                chooser.select(index);
                                chooser.showArrow(index);
                            }
                            adapter.styles.applyColorSelection(index, deselected);
                        }
                    }
                };
                chooser = new ColorChooser.Builder(itemView)
                        .setListener(listener)
                        .setDefaultDrawable(adapter.styles.plainDrawable)
                        .setSelectedDrawable(adapter.styles.shineDrawable)
                        .setArrowIds(Collections.emptyList())
                        .build();
            }

            /** Tells the styles' item click listener that this row was chosen. */
            private void notifySelected() {
                if (adapter != null && item != null) {
                    adapter.styles.notifyItemClick(itemView, item);
                }
            }

            /**
             * Clears the chooser on every call, so bindChooserState has to re-apply the style
             * index afterwards.
             */
            public final void setChosen(boolean chosen) {
                this.chosen = chosen;
                coverView.setActivated(chosen);
                coverView.setClickable(!chosen);
                chooser.clearSelection();
            }

        }

        public static final class NoneViewHolder extends ItemViewHolder {
            public NoneViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(PerfectStylePaletteAdapter adapter, PaletteItem item, boolean selected) {
                // The none row shows selection only through its activated state.
                itemView.setActivated(selected);
            }
        }
    }

    @Override
    public int findPositionOf(String skuId) {
        // Matches each row's style SKU, which updateSku can change, whereas indexOfSku matches the
        // SKU the item was created with.
        return SkuUnit.indexOfSkuId(
                new AbstractList<SkuUnit2.PaletteItem>() {

                    @Override
                    public SkuUnit2.PaletteItem get(int index) {
                        return getItem(index).style.getSkuItem();
                    }

                    @Override
                    public int size() {
                        return getItemCount();
                    }
                }, skuId);
    }

    /** The row of the palette's style, or -1 (StyleManager's name for findPositionOf). */
    /** Whether the list holds no palette rows (the "none" row does not count). */
    public boolean hasNoPalettes() {
        // True when the list is empty or holds only none rows.
        return getDefaultPosition() < 0;
    }

    /** The first palette row (the one selected when no other is), or -1 when there is none. */
    public int getDefaultPosition() {
        // Linear scan; with rows [none, paletteA, paletteB] it returns 1.
        for (int i = 0; i < getItemCount(); i++) {
            if (!isNoneItem(i)) {
                return i;
            }
        }
        return -1;
    }

    public int findPosition(String paletteId) {
        // Kept as a plain alias of findPositionOf.
        return findPositionOf(paletteId);
    }

    /** Like findPosition, but falls back to the wrapped SKU's row, then to the first row. */
    public int ensurePosition(String paletteId) {
        // The style SKU is tried first, then the wrapped SKU.
        int position = findPositionOf(paletteId);
        if (position < 0) {
            position = indexOfSku(paletteId);
        }
        // When both lookups give -1 the result is 0, including on an empty list, so callers still
        // need a bounds check.
        return Math.max(position, 0);
    }

    /**
     * Held only while attached; onDetachedFromRecyclerView nulls it so focusPosition does nothing
     * afterwards.
     */
    private androidx.recyclerview.widget.RecyclerView attachedView;

    @Override
    public void onAttachedToRecyclerView(@NonNull androidx.recyclerview.widget.RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachedView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull androidx.recyclerview.widget.RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attachedView = null;
    }

    /** Scrolls the list this adapter is attached to so the row shows. */
    public void focusPosition(int position) {
        // Out-of-range positions are ignored instead of being passed to the RecyclerView.
        if (attachedView != null && position >= 0 && position < getItemCount()) {
            attachedView.smoothScrollToPosition(position);
        }
    }

    public int indexOfSku(String skuId) {
        return SkuUnit.indexOfSkuId(
                new AbstractList<SkuUnit2.PaletteItem>() {

                    @Override
                    public SkuUnit2.PaletteItem get(int index) {
                        return getItem(index).getSkuItem();
                    }

                    @Override
                    public int size() {
                        return getItemCount();
                    }
                }, skuId);
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ItemViewHolder> {
        NONE {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Inflates with the parent's context rather than the given inflater, and with
                // attachToRoot false so the RecyclerView adds the view itself.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_none, parent, false);
                return new ItemViewHolder.NoneViewHolder(v);
            }
        },
        PALETTE {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_color_chooser_perfect_style_with_favorite, parent, false);
                return new ItemViewHolder.PaletteViewHolder(v);
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the ViewType list given to the superclass constructor, whose indices equal the
        // ordinals.
        return getItem(position).viewType.ordinal();
    }


    public static final class PaletteItem extends ColorItemAdapter.ColorItemWrapper {

        public final ViewType viewType;
        /** Visibility of the favorite button. */
        public int size = ViewGroup.GONE;
        public boolean favorite;
        /**
         * Replaced by resetStyle, setStyle and updateSku, but changed in place by clearStyle.
         */
        public StyleManager.StyleState style;

        public PaletteItem(SkuUnit2.PaletteItem sku, ViewType viewType, @Nullable PaletteItem parent) {
            super(sku);
            this.viewType = viewType;
            if (parent != null) {
                // A parent's style is taken and then reset, while its favorite flag and button
                // visibility are kept unchanged.
                style = new StyleManager.StyleState(parent.style);
                style.reset();
                size = parent.size;
                favorite = parent.favorite;
            } else {
                resetStyle();
            }
        }

        public void resetStyle() {
            // A fresh style uses the wrapped SKU for both arguments, so its SKU and root start out
            // as the item's own.
            style = new StyleManager.StyleState(getSkuItem(), getSkuItem());
            size = ViewGroup.GONE;
            favorite = false;
        }

        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }

        public void setStyle(StyleManager.StyleState style) {
            // Null maps to the shared DEFAULT state; a non-null style is wrapped in a new
            // StyleState built from it.
            this.style = style != null ? new StyleManager.StyleState(style) : StyleManager.StyleState.DEFAULT;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void updateSku(SkuUnit2.PaletteItem item) {
            // Only the style changes, so findPositionOf finds the item under the new SKU while
            // indexOfSku still finds it under the original.
            style = new StyleManager.StyleState(getSkuItem(), item, style);
        }

        public boolean isCustomizable() {
            // No palette item reports itself as customizable.
            return false;
        }

        /** The SKU item the style started from (the style's root). */
        public SkuUnit2.PaletteItem getRootItem() {
            return style.getRootItem();
        }

        public StyleManager.StyleState copyStyle() {
            return new StyleManager.StyleState(style);
        }


        public int getStyleIndex() {
            return style.getIndex();
        }


        public void clearStyle() {
            // Resets the current StyleState object itself rather than building a new one.
            style.reset();
        }
    }
}
