package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pf.ymk.model.BeautyMode;

import java.io.Serializable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

/**
 * Helpers of the SKU templates: which beauty mode a SKU type names, which id of a setting names the
 * product for a mode, and the "try it" link a product page opens the editor with.
 */
public final class SkuTemplateUtils {
    /** The intent extra that carries a try-it link to the editor. */
    public static final String EXTRA_SKU_TRY_IT_URL = "EXTRA_KEY_SKU_TRY_IT_URL";
    private static final String IMAGE_ASSET_PATH = "file:///android_asset/sku/";

    private static volatile boolean skipSelected;

    private SkuTemplateUtils() {
    }

    /**
     * Readies a panel to take a template (the unit then applies it): a download-and-use template
     * the activity was started with is marked pending until it has been applied. Runs when
     * subscribed; a null template needs nothing.
     */
    public static io.reactivex.Completable prepareTemplate(@Nullable Activity activity, @Nullable Object template, BeautyMode mode) {
        return io.reactivex.Completable.fromAction(() -> {
            if (template != null && veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils.getUseTemplate(activity) != null) {
                veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils.setPending(true);
            }
        });
    }

    /** Hair SKUs are sold by their pattern (the dye), the others by their palette. */
    public static boolean isHairSku(BeautyMode mode) {
        return mode == BeautyMode.HAIR_DYE;
    }

    /**
     * A product to try: its SKU type and guid, and where its template is downloaded from.
     */
    public static class SkuTryItUrl implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String type;
        public final String skuGuid;
        public final String downloadUrl;
        public final String md5;

        /** The look parts the link picks (empty when it names only the SKU). */
        public final String patternGuid;
        public final String paletteGuid;
        public final String dalveTroGuid;
        public final java.util.List<String> subPaletteIndices;
        public final String effectPackGuid;
        public final String effectItemGuid;
        public final String backgroundGuid;

        public SkuTryItUrl(String type, String skuGuid, String downloadUrl, String md5) {
            this(type, skuGuid, downloadUrl, md5, "", "", "", java.util.Collections.<String>emptyList(), "", "", "");
        }

        public SkuTryItUrl(String type, String skuGuid, String downloadUrl, String md5, String patternGuid,
                           String paletteGuid, String dalveTroGuid, java.util.List<String> subPaletteIndices,
                           String effectPackGuid, String effectItemGuid, String backgroundGuid) {
            this.type = type;
            this.skuGuid = skuGuid;
            this.downloadUrl = downloadUrl;
            this.md5 = md5;
            this.patternGuid = patternGuid != null ? patternGuid : "";
            this.paletteGuid = paletteGuid != null ? paletteGuid : "";
            this.dalveTroGuid = dalveTroGuid != null ? dalveTroGuid : "";
            this.subPaletteIndices = subPaletteIndices != null ? new java.util.ArrayList<>(subPaletteIndices)
                    : new java.util.ArrayList<String>();
            this.effectPackGuid = effectPackGuid != null ? effectPackGuid : "";
            this.effectItemGuid = effectItemGuid != null ? effectItemGuid : "";
            this.backgroundGuid = backgroundGuid != null ? backgroundGuid : "";
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public String getDalveTroGuid() {
            return dalveTroGuid;
        }

        public java.util.List<String> getSubPaletteIndices() {
            return subPaletteIndices;
        }
    }

    /**
     * The try-it link the activity was started with, or null.
     */
    @Nullable
    public static SkuTryItUrl parseSkuTryItUrl(Activity activity) {
        final Intent intent = activity == null ? null : activity.getIntent();
        if (intent == null) {
            return null;
        }
        final Serializable extra = intent.getSerializableExtra(EXTRA_SKU_TRY_IT_URL);
        return extra instanceof SkuTryItUrl ? (SkuTryItUrl) extra : null;
    }

    // ---- modes ----

    /** The beauty mode of a SKU type string ("lipstick", "eye_shadow"...); UNDEFINED if none. */
    public static BeautyMode toBeautyMode(@Nullable String skuType) {
        final BeautyMode mode = BeautyMode.valueOfSkuType(skuType);
        return mode != BeautyMode.UNDEFINED ? mode : BeautyMode.valueOfDeepLinkType(skuType);
    }

    public static BeautyMode getBeautyMode(@Nullable String skuType) {
        return toBeautyMode(skuType);
    }

    public static BeautyMode modeOf(@Nullable String label) {
        return toBeautyMode(label);
    }

    /** Modes a SKU names by its pattern (the shape), not by a colour palette. */
    public static boolean usesPatternAsPalette(BeautyMode mode) {
        switch (mode) {
            case EYE_LASHES:
            case EYE_LINES:
            case DOUBLE_EYELID:
            case FACE_ART:
            case MUSTACHE:
            case WIG:
            case EYE_WEAR:
            case HAIR_BAND:
            case NECKLACE:
            case EARRINGS:
            case HAT:
                return true;
            default:
                return false;
        }
    }

    /** The mode's SKU is named by its pattern (template) rather than by the effect's guid. */
    public static boolean usesSkuTemplate(BeautyMode mode) {
        return usesPatternGuid(mode);
    }

    public static boolean usesPatternGuid(BeautyMode mode) {
        return usesPatternAsPalette(mode);
    }

    /** Accessories have a shape and no colour at all. */
    public static boolean usesPatternOnly(BeautyMode mode) {
        switch (mode) {
            case EYE_WEAR:
            case HAIR_BAND:
            case NECKLACE:
            case EARRINGS:
            case HAT:
            case FACE_ART:
            case MUSTACHE:
                return true;
            default:
                return false;
        }
    }

    /** Modes whose setting names the SKU itself rather than one of its items. */
    public static boolean usesSkuGuid(BeautyMode mode) {
        return usesPatternOnly(mode);
    }

    /** Modes a colour can be picked for without choosing a shape first. */
    public static boolean isPatternOptional(BeautyMode mode) {
        switch (mode) {
            case LIP_STICK:
            case HAIR_DYE:
            case SKIN_TONER:
            case EYE_CONTACT:
                return true;
            default:
                return false;
        }
    }

    /** Modes without products to show on a result page. */
    public static boolean isExcludedMode(BeautyMode mode) {
        return mode == BeautyMode.UNDEFINED || mode == BeautyMode.COLOR_EFFECT || mode == BeautyMode.BACKGROUND
                || mode == BeautyMode.ANIMATION;
    }

    /** A SKU's template data: its first sub item, or null when it has none. */
    @Nullable
    public static SkuMetadata.SubItem2 getTemplate(SkuMetadata metadata) {
        return metadata.getSubItems().isEmpty() ? null : metadata.getSubItems().get(0);
    }

    // ---- names ----

    /** The template name of a product: its type and item (and sub item when there is one). */
    public static String toTemplateName(String skuType, String itemGuid, @Nullable String subItemGuid) {
        return skuType + "_" + itemGuid;
    }

    public static String toSubTemplateName(String skuType, String itemGuid, @Nullable String subItemGuid) {
        return TextUtils.isEmpty(subItemGuid) ? toTemplateName(skuType, itemGuid, null) : toTemplateName(skuType, itemGuid, null) + "_" + subItemGuid;
    }

    /** The feature mode of a feature type name and sub type name (UNDEFINED when none matches). */
    public static com.pf.ymk.model.SkuBeautyMode.FeatureMode getFeatureMode(String featureType, String subType) {
        return com.pf.ymk.model.SkuBeautyMode.FeatureMode.findByTypeAndSubType(
                com.pf.ymk.model.SkuBeautyMode.FeatureType.fromString(featureType),
                com.pf.ymk.model.ItemSubType.fromName(null, subType));
    }

    /** The picture of the feature's generic product shown in the product room (the bundled one). */
    public static String getPerfectRoomImage(com.pf.ymk.model.SkuBeautyMode.FeatureMode featureMode) {
        return getTemplateImageUrl(featureMode);
    }

    /** The bundled picture of the feature's generic ("perfect") product; "" for features without one. */
    public static String getTemplateImageUrl(com.pf.ymk.model.SkuBeautyMode.FeatureMode featureMode) {
        final String prefix = featureMode.getPerfectImagePrefix();
        return TextUtils.isEmpty(prefix) ? "" : getImagePath(prefix + ".png");
    }

    /** A picture bundled with the app, as an asset url. */
    public static String getImagePath(String fileName) {
        return IMAGE_ASSET_PATH + fileName;
    }

    /** Whether a panel opened from a template skips preselecting its first item. */
    public static void setSkipSelected(boolean skip) {
        skipSelected = skip;
    }

    public static boolean isSkipSelected() {
        return skipSelected;
    }
}
