/*
 * Shows SKU items as list tiles. Each tile shows either a tinted color swatch or a loaded image,
 * plus an optional label and a checkmark on the first selected position. The constructor gives the
 * base adapter a single view-holder factory that inflates the given layout. Binding runs the base
 * class first, then SkuSeriesViewHolder.bind, then the checkmark. The static layoutMode is read
 * from the brand setting when the class loads, and each holder reads it once, in its constructor,
 * to rotate and shrink the tile or to give it side margins. Position lookups scan the items in
 * order and return -1 when nothing matches.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter;
import app.imagecache.ActivityImageLoader;
import app.util.ResourceUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ColorDistanceUnit;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.util.Collections;
import java.util.List;

import w.TintableImageView;

public class BlushConfig extends ItemListAdapter<SkuPanel.SkuItem, BlushConfig.SkuSeriesViewHolder> {

    /**
     * Resolved once at class load and used as the left and right margin of tiles in the unrotated
     * layout.
     */
    public static final int SIDE_MARGIN = ResourceUtils.getDimensionPixelSize(R.dimen.t4dp);
    // Screen rotation: 1 and 3 rotate the items by 90 and 270 degrees.
    public static int layoutMode = ConsultationModeUnit.getCurrentBrandSetting().getRotation();
    /**
     * Passed to every bind call. It matters only while a consultation brand id is set, where it
     * picks two lines of smaller text over one line of larger text.
     */
    public final boolean multiLine;

    public BlushConfig(Activity activity, List<SkuPanel.SkuItem> items, int layoutResId, boolean multiLine) {
        // The factory list has one entry, built for layoutResId, so every tile is inflated from
        // that same layout. multiLine is assigned before setItems so it already holds its value if
        // binding follows.
        super(activity, Collections.singletonList(createViewHolderFactory(layoutResId)));
        this.multiLine = multiLine;
        setItems(items);
    }

    /**
     * Compares each item's SKU key with the metadata's guid using equals and returns the first
     * match. Returns -1 when nothing matches or the list is empty.
     */
    public int findPositionOfSku(SkuMetadata skuMetadata) {
        for (int i = 0; i < getItemCount(); i++) {
            SkuPanel.SkuItem item = getItem(i);
            if (item.sku.getSkuKey().equals(skuMetadata.getSkuGuid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches by reference, not equals, so only the very same ColorGroup instance is found.
     */
    public int findPositionOfColor(ColorDistanceUnit.ColorGroup colorGroup) {
        for (int i = 0; i < getItemCount(); i++) {
            SkuPanel.SkuItem item = getItem(i);
            if (item.colorGroup == colorGroup) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final void onBindViewHolder(final SkuSeriesViewHolder holder, int position) {
        // The checkmark is set after bind, so bind never overrides it. Only the first selected
        // position shows a checkmark; any other selected positions show none.
        super.onBindViewHolder(holder, position);
        holder.bind(this, getItem(position), multiLine);
        holder.setSelectedState(position == getFirstSelectedPosition());
    }

    public static int getSideMargin() {
        return SIDE_MARGIN;
    }

    public static SelectableAdapter.ViewHolderFactory<SkuSeriesViewHolder> createViewHolderFactory(final int layoutResId) {
        return new SelectableAdapter.ViewHolderFactory<SkuSeriesViewHolder>() {
            @Override
            public SkuSeriesViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                // Inflates with the parent's context and attachToRoot false, so the view gets
                // layout params from the parent but is not added to it here.
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                View itemView = inflater.inflate(layoutResId, viewGroup, false);
                // The layout id is kept on the holder so bind can choose text sizes for the
                // one-brand layouts.
                return new SkuSeriesViewHolder(itemView, layoutResId);
            }
        };
    }

    public static int getLayoutMode() {
        return layoutMode;
    }

    /**
     * This instance method writes the static field, so the mode changes for every adapter. Holders
     * that already exist keep their rotation, because rotation is applied only in the holder
     * constructor.
     */
    public void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    /**
     * Caches the tile's child views and the layout's default backgrounds. Tile geometry is fixed
     * once at construction from the layout mode.
     */
    public static class SkuSeriesViewHolder extends SelectableAdapter.SelectableViewHolder {
        @NonNull
        public final ImageView seriesImage;
        @NonNull
        public final ImageView thumbnailImage;
        @NonNull
        public final TextView seriesText;
        @NonNull
        public final View backgroundView;
        /**
         * May be missing from the inflated layout. setSelectedState then does nothing.
         */
        @Nullable
        public final View checkmarkIcon;
        @Nullable
        public final TintableImageView colorImage;
        public final int layoutResId;
        @Nullable
        private final Drawable defaultTextBackground;
        @Nullable
        private final Drawable defaultBackground;

        public SkuSeriesViewHolder(@NonNull View itemView, int layoutResId) {
            super(itemView);

        	// The item's layout params must be MarginLayoutParams, which inflating against a
        	// ViewGroup parent normally provides.
        	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();

            // Modes 1 and 3 remove the margins, scale the tile to 90% and rotate it 90 or 270
            // degrees. Any other value, including 0, sets the side margins and explicitly resets
            // scale to 1 and rotation to 0.
            if (1 == getLayoutMode()) {
                params.setMargins(0, 0, 0, 0);
                itemView.setLayoutParams(params);
            	itemView.setScaleX(0.9f);
            	itemView.setScaleY(0.9f);
            	itemView.setRotation(90f);
            } else if (3 == getLayoutMode()) {
                params.setMargins(0, 0, 0, 0);
                itemView.setLayoutParams(params);
                itemView.setScaleX(0.9f);
                itemView.setScaleY(0.9f);
                itemView.setRotation(270f);
			} else {
                params.setMargins(getSideMargin(), 0, getSideMargin(), 0);
                itemView.setLayoutParams(params);
                itemView.setScaleX(1f);
                itemView.setScaleY(1f);
                itemView.setRotation(0f);
            }
            
        	
            seriesImage = (ImageView) findViewById(R.id.sku_series_image);
            thumbnailImage = (ImageView) findViewById(R.id.sku_series_thumbnail_image);
            seriesText = (TextView) findViewById(R.id.sku_series_text);
            backgroundView = findViewById(R.id.sku_series_background);
            checkmarkIcon = findViewById(R.id.checkmarkIcon);
    		this.layoutResId = layoutResId;
            colorImage = (TintableImageView) findViewById(R.id.color_series_image);
            // Read after the lookups above. seriesText and backgroundView are annotated non-null,
            // so getBackground is called on them directly.
            defaultTextBackground = seriesText.getBackground();
            defaultBackground = backgroundView.getBackground();
        }

        public void bind(BlushConfig adapter, SkuPanel.SkuItem item, boolean multiLine) {
            if(item.colorGroup != null && colorImage != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                // Both image views are made INVISIBLE rather than GONE, so the tile keeps its
                // size.
                colorImage.setColorFilter(ColorStateList.valueOf(Color.parseColor(item.colorGroup.getColorString())));
                colorImage.setVisibility(View.VISIBLE);
                seriesImage.setVisibility(View.INVISIBLE);
                thumbnailImage.setVisibility(View.INVISIBLE);
            } else {
                // Only one image view is loaded, the one useThumbnail picks. The other view is
                // hidden.
                ActivityImageLoader.loadImageFor(item.useThumbnail ? thumbnailImage : seriesImage, item.imagePath);
                seriesImage.setVisibility(item.useThumbnail ? View.INVISIBLE : View.VISIBLE);
                thumbnailImage.setVisibility(item.useThumbnail ? View.VISIBLE : View.INVISIBLE);
                if(colorImage != null) {
                    colorImage.setVisibility(View.INVISIBLE);
                }
            }

            if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
                if (multiLine) {
                    // Example: with multiLine and the one-brand layout or its accessibility
                    // variant the size is t6dp, and other layouts get t7dp. A single line uses
                    // t9dp or t10dp and also clears the text padding.
                    seriesText.setTextSize(COMPLEX_UNIT_PX, (this.layoutResId == R.layout.item_live_one_brand_sku_series
                            || this.layoutResId == R.layout.item_live_one_brand_sku_series_accessibility)
                            ? ResourceUtils.getDimensionPixelSize(R.dimen.t6dp) : ResourceUtils.getDimensionPixelSize(R.dimen.t7dp));
                    seriesText.setLines(2);
                } else {
                    seriesText.setTextSize(COMPLEX_UNIT_PX, (this.layoutResId == R.layout.item_live_one_brand_sku_series
                            || this.layoutResId == R.layout.item_live_one_brand_sku_series_accessibility)
                            ? ResourceUtils.getDimensionPixelSize(R.dimen.t9dp) : ResourceUtils.getDimensionPixelSize(R.dimen.t10dp));
                    seriesText.setLines(1);
                    seriesText.setPadding(0, 0, 0, 0);
                }
            }

            String text = item.label;
            // A null or empty label hides the text with INVISIBLE, keeping its space. Otherwise
            // the content description is the label followed by the accessibility button string.
            if (!TextUtils.isEmpty(text)) {
                seriesText.setText(text);
                seriesText.setVisibility(View.VISIBLE);
                String contentDescription = text + Globals.getAppContext().getString(R.string.accessibility_button);
                seriesText.setContentDescription(contentDescription);
            } else {
                seriesText.setVisibility(View.INVISIBLE);
            }

            // Only luxury SKUs change these backgrounds. Other items get the layout's own
            // backgrounds back.
            if (SkuUnit2.isLuxurySku(item.sku.getMetadata())) {
                seriesText.setBackgroundResource(R.drawable.bg_item_luxury_template_text);
                backgroundView.setBackgroundResource(R.drawable.image_selector_item_sku_series_luxury_selected);
            } else {
                seriesText.setBackground(defaultTextBackground);
                backgroundView.setBackground(defaultBackground);
            }
        }

        public void setSelectedState(boolean selected) {
            if (checkmarkIcon != null) {
                // Uses GONE rather than INVISIBLE, so an unselected tile gives up the checkmark's
                // space.
                checkmarkIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }
    }
}
