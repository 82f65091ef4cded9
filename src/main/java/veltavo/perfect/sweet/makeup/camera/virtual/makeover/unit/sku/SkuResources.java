/*
 * Maps each beauty feature to a Layout that supplies the RecyclerView item layouts for SKU series
 * rows. Callers resolve a feature with fromMode and read resource ids from the Layout it returns.
 * Layout instances are static singletons shared by every constant that references them, so
 * setVideoMode on one changes every holder of that instance.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.ymk.model.BeautyMode;

/**
 * Split the layout according to its feature.
 */
enum SkuResources {
    /**
     * GENERAL serves two roles: it is the entry for UNDEFINED, and it is the fallback that
     * fromMode returns for any feature not listed.
     */
    GENERAL(BeautyMode.UNDEFINED, Layout.getGeneral()),
    FACE_CONTOUR_PATTERN(BeautyMode.FACE_CONTOUR, Layout.getFaceContour()),
    /**
     * EYE_SHADOW reuses the face contour Layout instance, so it resolves to the same item layout
     * as FACE_CONTOUR_PATTERN.
     */
    EYE_SHADOW(BeautyMode.EYE_SHADOW, Layout.getFaceContour()),
    EYE_CONTACT(BeautyMode.EYE_CONTACT, Layout.getAlmeZa()),
    ;

    public final BeautyMode mFeature;
    public final Layout mLayout;

    SkuResources(@NonNull BeautyMode feature, @NonNull Layout layout) {
        this.mFeature = feature;
        this.mLayout = layout;
    }

    @NonNull
    public static SkuResources fromMode(@NonNull BeautyMode mode) {
        // Linear scan in declaration order: the first constant whose feature is identical to mode
        // wins, and no match falls through to GENERAL.
        for (SkuResources skuRes : values()) {
            if (skuRes.mFeature == mode) {
                return skuRes;
            }
        }

        return GENERAL;
    }

    @NonNull
    public Layout getLayout() {
        return mLayout;
    }

    public static class Layout {
        /**
         * Single shared instances: the mutable videoMode flag lives on the instance, so it is seen
         * by every enum constant that points at the same Layout.
         */
        public static final Layout GENERAL_LAYOUT = new Layout();
        public static final Layout FACE_CONTOUR_LAYOUT = new Layout() {
            // This override returns a fixed layout and ignores videoMode, so setVideoMode has no
            // effect on this instance's getLayoutResId.
            @Override
            public int getLayoutResId() {
                return R.layout.item_sku_series_face_contour;
            }
        };
        public static final Layout EYE_CONTACT_LAYOUT = new Layout() {
            @Override
            public int getLayoutResId() {
                return R.layout.item_sku_series_eye_contact;
            }
        };

        public boolean videoMode;

        public static Layout getGeneral() {
            return GENERAL_LAYOUT;
        }

        public static Layout getFaceContour() {
            return FACE_CONTOUR_LAYOUT;
        }

        public static Layout getAlmeZa() {
            return EYE_CONTACT_LAYOUT;
        }

        public int getBrandSkuLayout(boolean layoutVariation) {
            // layoutVariation picks the accessibility variant of the layout when true, and the
            // plain layout otherwise.
            return layoutVariation ? R.layout.item_live_one_brand_sku_series_accessibility : R.layout.item_live_one_brand_sku_series;
        }

        public int getLiveSkuLayout(boolean layoutVariation) {
            return layoutVariation ? R.layout.item_live_sku_series_accessibility : R.layout.item_live_sku_series;
        }

        public int getPerfectLayout() {
            return R.layout.item_sku_perfect_series;
        }

        public int getLayoutResId() {
            // Only the base Layout consults videoMode; the face contour and eye contact subclasses
            // bypass this check.
            return videoMode ? R.layout.item_sku_series_video : R.layout.item_sku_series;
        }

        public void setVideoMode(boolean videoMode) {
            this.videoMode = videoMode;
        }
    }
}
