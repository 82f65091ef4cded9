/*
 * Holds the settings of one makeup pattern as immutable fields plus a JSON object of extra
 * parameters, and turns them into a ContentValues row keyed by column names such as PatternGUID
 * and extra. A PatternData is made either through its chained constructors or through
 * PatternDataBuilder, whose string fields start empty and whose params start as DEFAULT_PARAMS.
 * PatternParams wraps the JSON config and reads each named setting from it with GsonHelper,
 * passing a fixed fallback each time; several PatternData getters simply forward to those params.
 * paramsFromJson is the reading side for a JSON string such as the one toContentValues writes to
 * the extra column.
 */
package makeup.pattern;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import com.pf.ymk.model.YMKPrimitiveData;

import checks.Preconditions2;

import json.GsonHelper;

public class PatternData {
    /**
     * Shared by every builder that is not given params and by paramsFromJson on empty input; it
     * wraps a single empty JsonObject without copying, so all of these holders see the same config
     * object.
     */
    public static final PatternParams DEFAULT_PARAMS = new PatternParams(new JsonObject(), false);
    public final int colorCount;
    public final String colorIntensities;
    public final PatternParams extraParams;
    public final String hiddenIntensity;
    public final String paletteColorIndex;
    public final String paletteGuid;
    public final String patternGuid;
    public final String radius;
    public final String source;
    public final float version;

    /**
     * Empty or null input, as judged by TextUtils.isEmpty, yields DEFAULT_PARAMS without parsing;
     * otherwise the freshly parsed object is wrapped without a copy, since nothing else holds it.
     */
    public static PatternParams paramsFromJson(String jsonStr) {
        return TextUtils.isEmpty(jsonStr) ? DEFAULT_PARAMS : new PatternParams(GsonHelper.parser.parseJson(jsonStr, JsonObject.class), false);
    }

    /**
     * Every other constructor ends up here; values are stored as given with no checks, so null
     * strings or null params are kept as null.
     */
    public PatternData(String patternGuid, String paletteGuid, String paletteColorIndex, String source, int colorCount, String colorIntensities, String radius, String hiddenIntensity, PatternParams patternParams, float version) {
        this.patternGuid = patternGuid;
        this.paletteGuid = paletteGuid;
        this.paletteColorIndex = paletteColorIndex;
        this.source = source;
        this.colorCount = colorCount;
        this.colorIntensities = colorIntensities;
        this.radius = radius;
        this.hiddenIntensity = hiddenIntensity;
        this.extraParams = patternParams;
        this.version = version;
    }

    /**
     * Version falls back to 0.0f when the caller does not give one.
     */
    public PatternData(String patternGuid, String paletteGuid, String paletteColorIndex, String source, int colorCount, String colorIntensities, String radius, String hiddenIntensity, PatternParams patternParams) {
        this(patternGuid, paletteGuid, paletteColorIndex, source, colorCount, colorIntensities, radius, hiddenIntensity, patternParams, 0.0f);
    }

    /**
     * Palette color index falls back to an empty string in this form.
     */
    public PatternData(String patternGuid, String paletteGuid, String source, int colorCount, String colorIntensities, String radius, String hiddenIntensity, PatternParams patternParams, float version) {
        this(patternGuid, paletteGuid, "", source, colorCount, colorIntensities, radius, hiddenIntensity, patternParams, version);
    }

    /**
     * Neither palette color index nor version is given, so through the constructor above they
     * become "" and 0.0f.
     */
    public PatternData(String patternGuid, String paletteGuid, String source, int colorCount, String colorIntensities, String radius, String hiddenIntensity, PatternParams patternParams) {
        this(patternGuid, paletteGuid, source, colorCount, colorIntensities, radius, hiddenIntensity, patternParams, 0.0f);
    }

    /**
     * Read from extraParams, so this and the other forwarding getters throw NullPointerException
     * when the params passed in were null.
     */
    public String getBrightness() {
        return this.extraParams.getBrightness();
    }

    public int getColorCount() {
        return this.colorCount;
    }

    public String getColorIntensities() {
        return this.colorIntensities;
    }

    public String getPatternId() {
        return this.extraParams.getId();
    }

    public String getColoringSection() {
        return this.extraParams.getColoringSection();
    }

    public String getHiddenIntensity() {
        return this.hiddenIntensity;
    }

    public String getOmbreLineOffset() {
        return this.extraParams.getOmbreLineOffset();
    }

    public String getOmbreRange() {
        return this.extraParams.getOmbreRange();
    }

    public String getPaletteColorIndex() {
        return this.paletteColorIndex;
    }

    public String getPaletteGuid() {
        return this.paletteGuid;
    }

    public String getPatternGuid() {
        return this.patternGuid;
    }

    public String getShineIntensities() {
        return this.extraParams.getShineIntensities();
    }

    public String getSource() {
        return this.source;
    }

    public float getVersion() {
        return this.version;
    }

    /**
     * Maps each field to a column for a database insert or update; ColorCount and Version are
     * boxed because ContentValues.put takes Integer and Float objects.
     */
    public android.content.ContentValues toContentValues() {
        android.content.ContentValues contentValues = new android.content.ContentValues();
        contentValues.put("PatternGUID", this.patternGuid);
        contentValues.put("PaletteGUID", this.paletteGuid);
        contentValues.put("PaletteColorIndex", this.paletteColorIndex);
        contentValues.put("Source", this.source);
        contentValues.put("ColorCount", Integer.valueOf(this.colorCount));
        contentValues.put("ColorIntensities", this.colorIntensities);
        contentValues.put("Radius", this.radius);
        contentValues.put("HiddenIntensity", this.hiddenIntensity);
        PatternParams patternParams = this.extraParams;
        // extra holds the params as a JSON string built from a deep copy of the config, or null
        // when there are no params.
        contentValues.put("extra", patternParams != null ? GsonHelper.serializer.toJson(patternParams.getConfig(), JsonObject.class) : null);
        contentValues.put("Version", Float.valueOf(this.version));
        return contentValues;
    }

    /**
     * Wraps a JsonObject of optional pattern settings; each getter reads one key and hands
     * GsonHelper a fallback: an empty string for text, -1 for gloss and the shimmer numbers, -1000
     * for the brow numbers.
     */
    public static final class PatternParams {
        public final JsonObject config;

        /**
         * With copy true the config is a deep copy, so later edits to the caller's object do not
         * reach it; with copy false the object is shared with the caller.
         */
        public PatternParams(@NonNull JsonObject mapper, boolean copy) {
            Preconditions2.checkNotNull(mapper);
            this.config = copy ? mapper.deepCopy() : mapper;
        }

        /**
         * Adds a leading # before Color.parseColor, so "FF0000" becomes #FF0000, an opaque red.
         * Any failure, including the bare "#" that an empty shimmer_color produces, falls back to
         * YMKPrimitiveData.DEFAULT_COLOR.
         */
        public int getShimmerColorInt() {
            try {
                return Color.parseColor("#" + getShimmerColor());
            } catch (Throwable unused) {
                return YMKPrimitiveData.DEFAULT_COLOR;
            }
        }

        public String getBrightness() {
            return GsonHelper.getString(this.config, "brightness", "");
        }

        public String getId() {
            return GsonHelper.getString(this.config, "id", "");
        }

        public String getColoringSection() {
            return GsonHelper.getString(this.config, "coloring_section", "");
        }

        /**
         * The -1000 fallback marks a brow value the config lacks; the panel-named getters below
         * pass it on unchanged, except for definition.
         */
        public int getBrowCurvature() {
            return GsonHelper.getInt(this.config, "browcurvature", -1000);
        }

        public int getBrowDefinition() {
            return GsonHelper.getInt(this.config, "browdefinition", -1000);
        }

        public int getBrowHeadLocation() {
            return GsonHelper.getInt(this.config, "browheadlocation", -1000);
        }

        public int getBrowPositionX() {
            return GsonHelper.getInt(this.config, "browpositionx", -1000);
        }

        public int getBrowPositionY() {
            return GsonHelper.getInt(this.config, "browpositiony", -1000);
        }

        public int getBrowTailLocation() {
            return GsonHelper.getInt(this.config, "browtaillocation", -1000);
        }

        public int getBrowThickness() {
            return GsonHelper.getInt(this.config, "browthickness", -1000);
        }

        // The eyebrow panels' names: the same values, definition -1 when unset (the others -1000).
        public int getDefinition() {
            final int definition = getBrowDefinition();
            return definition == -1000 ? -1 : definition;
        }

        public int getCurvature() {
            return getBrowCurvature();
        }

        public int getThickness() {
            return getBrowThickness();
        }

        public int getPositionX() {
            return getBrowPositionX();
        }

        public int getPositionY() {
            return getBrowPositionY();
        }

        public int getHeadLocation() {
            return getBrowHeadLocation();
        }

        public int getTailLocation() {
            return getBrowTailLocation();
        }

        public String getFeatherStrength() {
            return GsonHelper.getString(this.config, "feather_strength", "");
        }

        /**
         * Gloss and the shimmer numbers use -1 as their fallback, not the -1000 of the brow
         * values.
         */
        public int getGloss() {
            return GsonHelper.getInt(this.config, "gloss", -1);
        }

        public String getInnerRatio() {
            return GsonHelper.getString(this.config, "inner_ratio", "");
        }

        public String getLipstickPattern() {
            return GsonHelper.getString(this.config, "lipstick_pattern", "");
        }

        public String getLipstickStyle() {
            return GsonHelper.getString(this.config, "lipstick_style", "");
        }

        public String getOmbreLineOffset() {
            return GsonHelper.getString(this.config, "ombre_line_offset", "");
        }

        public String getOmbreRange() {
            return GsonHelper.getString(this.config, "ombre_range", "");
        }

        public String getShimmerColor() {
            return GsonHelper.getString(this.config, "shimmer_color", "");
        }

        public int getShimmerDensity() {
            return GsonHelper.getInt(this.config, "shimmer_density", -1);
        }

        public int getShimmerGranularity() {
            return GsonHelper.getInt(this.config, "shimmer_granularity", -1);
        }

        public int getShimmerIntensity() {
            return GsonHelper.getInt(this.config, "shimmer_intensity", -1);
        }

        public String getShineIntensities() {
            return GsonHelper.getString(this.config, "shine_intensities", "");
        }

        public int getShimmerGlow() {
            return GsonHelper.getInt(this.config, "shimmer_glow", -1);
        }

        /**
         * The lipstick type the lipstick style names (NONE for no style).
         */
        public YMKPrimitiveData.LipstickType getLipstickType() {
            return YMKPrimitiveData.LipstickType.of(getLipstickStyle());
        }

        /**
         * Returns a deep copy, so callers, toContentValues among them, can change the result
         * without altering this config.
         */
        public JsonObject getConfig() {
            return this.config.deepCopy();
        }
    }

    /**
     * Mutable collector for PatternData; each setter returns the builder for chaining, and every
     * build call makes a new PatternData from the fields as they stand at that moment.
     */
    public static class PatternDataBuilder {
        /**
         * colorCount and version start at 0, the Java default for these types.
         */
        public int colorCount;
        public float version;
        public String patternGuid = "";
        public String paletteGuid = "";
        public String paletteColorIndex = "";
        public String source = "";
        public String colorIntensities = "";
        public String radius = "";
        public String hiddenIntensity = "";
        /**
         * Starts as the shared DEFAULT_PARAMS, so a built PatternData has params unless
         * setExtraParams was given null.
         */
        public PatternParams extraParams = PatternData.DEFAULT_PARAMS;

        public PatternDataBuilder() {
        }

        public PatternData build() {
            return new PatternData(this.patternGuid, this.paletteGuid, this.paletteColorIndex, this.source, this.colorCount, this.colorIntensities, this.radius, this.hiddenIntensity, this.extraParams, this.version);
        }

        public PatternDataBuilder setColorCount(int colorCount) {
            this.colorCount = colorCount;
            return this;
        }

        public PatternDataBuilder setColorIntensities(String colorIntensities) {
            this.colorIntensities = colorIntensities;
            return this;
        }

        /**
         * Stores the reference as is; a null here is accepted and later makes toContentValues
         * write a null extra.
         */
        public PatternDataBuilder setExtraParams(PatternParams params) {
            this.extraParams = params;
            return this;
        }

        public PatternDataBuilder setHiddenIntensity(String hiddenIntensity) {
            this.hiddenIntensity = hiddenIntensity;
            return this;
        }

        public PatternDataBuilder setPaletteColorIndex(String paletteColorIndex) {
            this.paletteColorIndex = paletteColorIndex;
            return this;
        }

        public PatternDataBuilder setPaletteGuid(String paletteGuid) {
            this.paletteGuid = paletteGuid;
            return this;
        }

        public PatternDataBuilder setPatternGuid(String patternGuid) {
            this.patternGuid = patternGuid;
            return this;
        }

        public PatternDataBuilder setSource(String source) {
            this.source = source;
            return this;
        }
    }
}
