package peltarel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

/**
 * Hair dye (PeltaRel) pattern ids and the ombre slider conversions. Pattern ids start with
 * "peltarel_pattern" ("..._one_color_full", "..._one_color_ombre", "..._full_color_NN"); palettes and
 * SKU sets have other ids. The panels' sliders run 0..100: blend is the ombre range (0..1, -1 unset),
 * coverage the ombre line offset (-1..1, -2 unset).
 */
public final class PatternIdUtils {
    public static final String PATTERN_PREFIX = "peltarel_pattern";
    public static final String ONE_COLOR_FULL = "peltarel_pattern_one_color_full";
    public static final String ONE_COLOR_OMBRE = "peltarel_pattern_one_color_ombre";
    public static final String FULL_COLOR_PREFIX = "peltarel_pattern_full_color_";

    public static final float UNSET_OMBRE_RANGE = -1F;
    public static final float UNSET_OMBRE_LINE_OFFSET = -2F;
    private static final int DEFAULT_SLIDER = 50;

    private PatternIdUtils() {
    }

    /** The id names a hair dye pattern (not a palette or a SKU set). */
    public static boolean isPatternId(@Nullable String id) {
        return id != null && id.startsWith(PATTERN_PREFIX);
    }

    /** An effect coloured through a hair dye pattern. */
    public static boolean isColorPattern(@Nullable String patternId) {
        return isPatternId(patternId);
    }

    public static boolean isEffectPattern(@Nullable String patternId) {
        return isPatternId(patternId);
    }

    /** The one-colour ombre: a single colour that the full one-colour pattern can stand beside. */
    public static boolean isSingleColorPattern(@Nullable String patternGuid) {
        return ONE_COLOR_OMBRE.equals(patternGuid);
    }

    public static boolean isOmbreGuid(@Nullable String patternGuid) {
        return ONE_COLOR_OMBRE.equals(patternGuid);
    }

    /** The palette's two colours are shown swapped (the user reversed them). */
    public static boolean isReversed(@Nullable String paletteGuid) {
        return LiveSettings.getInstance().isSwapped(paletteGuid);
    }

    public static boolean isOmbrePattern(@Nullable YMKPrimitiveData.PatternData pattern) {
        return pattern != null && pattern.getPeltaRelPatternType() == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE;
    }

    public static boolean isMultiColorPattern(@Nullable YMKPrimitiveData.PatternData pattern) {
        return pattern != null && pattern.getPeltaRelPatternType() == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS;
    }

    public static boolean isTwoColorPalette(@Nullable YMKPrimitiveData.PaletteData palette) {
        return palette != null && palette.getColorCount() == 2;
    }

    /**
     * One colour on the whole hair: the one-colour pattern, or, without a hair dye pattern type, a
     * one-colour palette.
     */
    public static boolean isOneColor(@Nullable YMKPrimitiveData.PaletteData palette, @Nullable YMKPrimitiveData.PatternData pattern) {
        if (pattern != null && pattern.getPeltaRelPatternType() != YMKPrimitiveData.PeltaRelPatternType.NONE) {
            return pattern.getPeltaRelPatternType() == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR;
        }
        return palette != null && palette.getColorCount() == 1;
    }

    /** Blend slider (0..100) to ombre range (0..1); a negative slider leaves the range unset (-1). */
    public static float toOmbreRange(int blend) {
        return blend < 0 ? UNSET_OMBRE_RANGE : Math.min(blend, 100) / 100F;
    }

    /** Coverage slider (0..100) to ombre line offset (-1..1); a negative slider leaves it unset (-2). */
    public static float toOmbreLineOffset(int coverage) {
        return coverage < 0 ? UNSET_OMBRE_LINE_OFFSET : Math.min(coverage, 100) / 50F - 1F;
    }

    /** Ombre line offset back to the coverage slider; an unset offset gives the middle. */
    public static int toCoverage(float ombreLineOffset) {
        return TemplateConsts.NORMALIZED_RANGE.contains(ombreLineOffset)
                ? Math.round((ombreLineOffset + 1F) * 50F) : DEFAULT_SLIDER;
    }

    /** Ombre range back to the blend slider; an unset range gives the middle. */
    public static int toBlend(float ombreRange) {
        return ombreRange >= 0F && ombreRange <= 1F ? Math.round(ombreRange * 100F) : DEFAULT_SLIDER;
    }

    /** A pattern's stored pattern value, kept on the 0..100 scale the engine takes. */
    public static int toPatternValue(int value) {
        return Math.max(0, Math.min(100, value));
    }

    /**
     * The brightness a full-colours pattern gives the template (its default intensity, 0..100),
     * -1 (unset) for other ids or a pattern not in the database.
     */
    public static int resolvePattern(@Nullable String fullColorsPatternId) {
        if (fullColorsPatternId == null || !fullColorsPatternId.startsWith(FULL_COLOR_PREFIX)) {
            return -1;
        }
        YMKPrimitiveData.PatternData pattern = PanelDataCenter.queryPattern(fullColorsPatternId);
        return pattern == null || pattern == YMKPrimitiveData.PatternData.NONE
                ? -1 : toPatternValue(Math.round(pattern.getDefaultIntensity()));
    }

    /** The one-colour ombre pattern, as the ombre tab's default. */
    @NonNull
    public static SkuUnit2.PatternItem defaultOmbrePattern(@NonNull NetworkTaskHelper.NetworkTaskContext context) {
        return new SkuUnit2.PatternItem(SkuManager2.NO_SKU_INFO, ONE_COLOR_OMBRE, context);
    }
}
