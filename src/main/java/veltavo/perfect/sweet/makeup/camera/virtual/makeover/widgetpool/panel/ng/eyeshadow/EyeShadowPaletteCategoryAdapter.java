/*
 * Lists eye-shadow palette categories as rows of one layout: an optional FAVORITE row first, then
 * COLOR_5 down to COLOR_1. The constructor fixes the list, and onBindViewHolder hands each row's
 * category to its holder. indexOfCategory and isFavoriteAt map between positions and categories,
 * and those positions shift by one when FAVORITE is present.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter;

import app.imagecache.ActivityImageLoader;

public final class EyeShadowPaletteCategoryAdapter
        extends ItemListAdapter<EyeShadowPaletteCategoryAdapter.CategoryItem, EyeShadowPaletteCategoryAdapter.CategoryViewHolder> {

    /**
     * The only row type; its factory is the single one passed to the base adapter.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<CategoryViewHolder> {
        CATEGORY {
            @Override
            public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sku_perfect_series, parent, false);
                return new CategoryViewHolder(itemView);
            }
        }
    }

    public static class CategoryItem implements ItemListAdapter.ListItem {
        public final EyeShadowPanel.PaletteCategory category;

        public CategoryItem(EyeShadowPanel.PaletteCategory category) {
            this.category = category;
        }
    }

    /**
     * Holds the series image, thumbnail and text views of one category row.
     */
    public static class CategoryViewHolder extends SelectableAdapter.SelectableViewHolder {
        public final ImageView seriesImage;
        public final ImageView seriesThumbnail;
        public final TextView seriesText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.seriesImage = (ImageView) findViewById(R.id.sku_series_image);
            this.seriesThumbnail = (ImageView) findViewById(R.id.sku_series_thumbnail_image);
            this.seriesText = (TextView) findViewById(R.id.sku_series_text);
        }

        /**
         * Loads the category image into seriesImage and sets the text from a resource. The
         * thumbnail is always INVISIBLE, so it keeps its space without showing.
         */
        public void bind(CategoryItem item) {
            ActivityImageLoader.loadImageFor(this.seriesImage, item.category.imagePath);
            this.seriesText.setText(item.category.textRes);
            this.seriesThumbnail.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * withFavorite decides whether FAVORITE sits at position 0. With it, the colour categories
     * fill positions 1 to 5; without it, they fill 0 to 4.
     */
    public EyeShadowPaletteCategoryAdapter(Activity activity, boolean withFavorite) {
        super(activity, Collections.singletonList(ViewType.CATEGORY));
        List<CategoryItem> items = new ArrayList<>();
        if (withFavorite) {
            items.add(new CategoryItem(EyeShadowPanel.PaletteCategory.FAVORITE));
        }
        items.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_5));
        items.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_4));
        items.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_3));
        items.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_2));
        items.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_1));
        setItems(items);
    }

    /**
     * Scans the rows comparing enum identity. It returns -1 for a category that is not listed,
     * such as FAVORITE when the adapter was built without it.
     */
    public int indexOfCategory(EyeShadowPanel.PaletteCategory category) {
        for (int i = 0; i < getItemCount(); ++i) {
            CategoryItem item = getItem(i);
            if (item.category == category) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final void onBindViewHolder(CategoryViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final CategoryItem item = getItem(position);
        holder.bind(item);
    }

    /**
     * position must be within the list, since getItem is called on it directly.
     */
    public boolean isFavoriteAt(int position) {
        return getItem(position).category == EyeShadowPanel.PaletteCategory.FAVORITE;
    }
}
