/*
 * Drives a selectable brand strip whose brand rows sit between a blank top spacer and a blank
 * bottom spacer. The constructor derives both spacer heights from the layout metrics and the
 * screen height and stores them in static fields, which the PADDING_TOP and PADDING_BOTTOM
 * factories read each time they create a spacer view. setBrands rebuilds the items as top spacer,
 * one BRAND item per brand, then bottom spacer, with every brand item sharing the given score.
 * Each brand row draws a border chosen by that score and shows an indicator when it is the first
 * selected position.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit;

import android.app.Activity;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter;
import app.util.ResourceUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import skincare.Brand;

public final class SkinDiaryBrandListingAdapter extends ItemListAdapter<SkinDiaryBrandListingAdapter.BrandItem, SkinDiaryBrandListingAdapter.BaseViewHolder> {

    /**
     * Heights, in the same pixel units as the screen height, read only by the constructor to size
     * the spacers.
     */
    public static class LayoutMetrics {
        public int headerHeight;
        public int tabHeight;
        public int footerHeight;

        public LayoutMetrics(int headerHeight,
                             int tabHeight,
                             int footerHeight) {
            this.headerHeight = headerHeight;
            this.tabHeight = tabHeight;
            this.footerHeight = footerHeight;
        }

    }

    public static class BrandItem implements ItemListAdapter.ListItem {
        /**
         * Shared spacer items with a null score; their holders ignore bind, so the null never
         * reaches applyBorder.
         */
        public static final BrandItem TOP_PADDING = new BrandItem(ViewType.PADDING_TOP, Brand.NULL_BRAND, null);
        public static final BrandItem BOTTOM_PADDING = new BrandItem(ViewType.PADDING_BOTTOM, Brand.NULL_BRAND, null);

        public static ViewType typeOf(BrandItem brandItem) {
            return brandItem.type;
        }

        public static BrandItem topPadding() {
            return TOP_PADDING;
        }

        public static BrandItem bottomPadding() {
            return BOTTOM_PADDING;
        }

        public final ViewType type;
        public final Brand brand;

        /**
         * Concern that picks the border drawable for a brand row.
         */
        public final SkinCareDaily.Score score;

        public BrandItem(ViewType type, Brand brand, SkinCareDaily.Score score) {
            this.type = type;
            this.brand = brand;
            this.score = score;
        }

        public Brand getBrand() {
            return this.brand;
        }

        public String getBrandName() {
            return this.brand.getEnglishName();
        }

        public SkinCareDaily.Score getScore() {
            return this.score;
        }

        public ViewType getType() {
            return this.type;
        }
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<BaseViewHolder> {
        PADDING_TOP {
            @Override
            public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                View itemView = new View(parentView.getContext());
                // The height is read only when the spacer view is created, so a spacer made before
                // a newer adapter changed the static value keeps the old height.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTopPadding()));
                return new PaddingViewHolder(itemView);
            }
        },
        BRAND {
            @Override
            public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_skin_care_brand_image, parentView, false);
                return new BrandViewHolder(itemView);
            }
        },
        PADDING_BOTTOM {
            @Override
            public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                View itemView = new View(parentView.getContext());
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getBottomPadding()));
                return new PaddingViewHolder(itemView);
            }
        }
    }

    public static class BaseViewHolder extends SelectableAdapter.SelectableViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing by default, which is all the spacer rows need.
         */
        public void bind(@NonNull Activity activity, BrandItem item, boolean isSelected) {

        }
    }

    public static class PaddingViewHolder extends BaseViewHolder {

        public PaddingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class BrandViewHolder extends BaseViewHolder {
        public final ImageView brandIcon;
        public final View brandIndicator;
        public final View brandBorder;

        public BrandViewHolder(View itemView) {
            super(itemView);

            brandIcon = (ImageView) findViewById(R.id.brandIcon);
            brandIndicator = findViewById(R.id.brandIndicator);
            brandBorder = findViewById(R.id.brandBorder);
        }

        @Override
        public void bind(@NonNull Activity activity, BrandItem item, boolean isSelected) {
            Glide.with(activity).load(Uri.parse(item.getBrandName()))
                    .into(brandIcon);

            brandIndicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);

            applyBorder(item);
        }

        /**
         * Picks the border drawable for the score; a score without a case, such as ACNE, leaves
         * the view's current background in place.
         */
        public final void applyBorder(BrandItem item) {
            switch (item.getScore()) {
                case ALL:
                    brandBorder.setBackgroundResource(R.drawable.unit_skincare_light_green_border);
                    break;
                case SPOT:
                    brandBorder.setBackgroundResource(R.drawable.unit_skincare_brand_border);
                    break;
                case TEXTURE:
                    brandBorder.setBackgroundResource(R.drawable.unit_skincare_texture_border);
                    break;
                case WRINKLE:
                    brandBorder.setBackgroundResource(R.drawable.unit_skincare_wrinkles_border);
                    break;
                case DARK_CIRCLE:
                    brandBorder.setBackgroundResource(R.drawable.unit_skincare_darkcircle_border);
                    break;
            }
        }
    }

    /**
     * Static, so every adapter instance and every spacer factory shares them, and the most recent
     * constructor call sets both.
     */
    public static int topPadding;
    public static int bottomPadding;

    public static int getTopPadding() {
        return topPadding;
    }

    public static int getBottomPadding() {
        return bottomPadding;
    }

    public SkinDiaryBrandListingAdapter(
            @NonNull Activity activity,
            @NonNull Iterable<Brand> brands,
            @NonNull LayoutMetrics layoutMetrics,
            @NonNull SkinCareDaily.Score score) {

        super(activity, Arrays.asList(ViewType.values()));

        // The top spacer spans the header less the tab strip, for example 600 - 150 = 450 px.
        topPadding = layoutMetrics.headerHeight - layoutMetrics.tabHeight;
        DisplayMetrics dm = Globals.getContext().getResources().getDisplayMetrics();
        float top70Dp = ResourceUtils.getDimension(R.dimen.t70dp);
        // Bottom padding fills the screen height left below the header, the 70dp area and the footer.
        float brandIndicatorHeight = dm.heightPixels - layoutMetrics.headerHeight - top70Dp;
        // Example: screen 2000, header 600, 70dp area 210 and footer 300 give 2000 - 600 - 210 -
        // 300 = 890 px after rounding.
        bottomPadding = Math.round(brandIndicatorHeight - layoutMetrics.footerHeight);

        setBrands(brands, score);
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Passes whether this position is the first selected one, so at most one brand row shows
        // its indicator.
        holder.bind(getActivity(), getItem(position), (getFirstSelectedPosition() == position));
    }

    /**
     * Replaces the list with new brands under a new score, exactly as setBrands does.
     */
    public void updateBrands(
            @NonNull Iterable<Brand> brands,
            @NonNull SkinCareDaily.Score score) {
        setBrands(brands, score);
    }

    /**
     * Rebuilds the list from scratch; with no brands it still holds the two spacers, so the list
     * is never empty.
     */
    public final void setBrands(@NonNull Iterable<Brand> brands, @NonNull SkinCareDaily.Score score) {
        List<BrandItem> items = new ArrayList<>();

        items.add(BrandItem.topPadding());

        for (Brand brand : brands)
            items.add(new BrandItem(ViewType.BRAND, brand, score));

        items.add(BrandItem.bottomPadding());

        setItems(items);
    }

    /**
     * Returns each item's stored ViewType ordinal, which is also that type's index in the factory
     * list given to the base adapter.
     */
    @Override
    public int getItemViewType(int position) {
        return BrandItem.typeOf(getItem(position)).ordinal();
    }
}
