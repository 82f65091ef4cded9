/*
 * Holds one DalveTroSupportedPattern row, which pairs a dalveTroId with a patternGuid, and writes
 * it back as ContentValues. The metadata JSON has a COLOR_REFERENCES entry that is itself JSON
 * text, so getColorReferences runs a second parse into PaletteColor objects. The builder can start
 * from an id or be copied from an existing pattern, so some fields can be changed and a new
 * pattern built.
 */
package app.dalvetro;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import app.response.GsonBaseResponse;

/**
 * One row of the DalveTroSupportedPattern table. The metadata JSON is parsed into PatternDetails
 * once, at construction.
 */
public class DalveTroSupportedPattern {
    public final String dalveTroId;
    public final String patternGuid;
    public final String metadata;
    public final PatternDetails details;

    public DalveTroSupportedPattern(DalveTroSupportedPatternBuilder builder) {
        this.dalveTroId = DalveTroSupportedPatternBuilder.getDalveTroId(builder);
        this.patternGuid = DalveTroSupportedPatternBuilder.getPatternGuid(builder);
        this.metadata = DalveTroSupportedPatternBuilder.getMetadata(builder);
        // Gson gives null details for null metadata, and malformed JSON throws here, as in DalveTro.
        this.details = GsonBaseResponse.gson.fromJson(DalveTroSupportedPatternBuilder.getMetadata(builder), PatternDetails.class);
    }

    /**
     * colorReferences holds JSON text, for example
     * [{"palette_guid":"g","palette_color_index":2,"color_intensity":50,"shine_intensity":10}],
     * which this parses into one PaletteColor with index 2, color intensity 50 and shine intensity
     * 10. Each call parses again and returns a new list, so changes made to a returned list are
     * not kept.
     */
    public List<PaletteColor> getColorReferences() {
        return GsonBaseResponse.gson.fromJson(getDetails().colorReferences, new TypeToken<ArrayList<PaletteColor>>() {}.getType());
    }

    public PatternDetails getDetails() {
        return details;
    }

    public final String getMetadata() {
        return metadata;
    }

    public String getPatternGuid() {
        return patternGuid;
    }

    public String getDalveTroId() {
        return dalveTroId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Only the raw fields are written, and details is rebuilt from Metadata when
        // DalveTroSupportedPatternDao.fromCursor builds the object again.
        values.put("DalveTroId", dalveTroId);
        values.put("PatternGuid", patternGuid);
        values.put("Metadata", metadata);
        return values;
    }

    public static class DalveTroSupportedPatternBuilder {
        public final String dalveTroId;
        public String patternGuid;
        public String metadata;

        public DalveTroSupportedPatternBuilder(String dalveTroId) {
            this.dalveTroId = dalveTroId;
        }

        public static String getDalveTroId(DalveTroSupportedPatternBuilder builder) {
            return builder.dalveTroId;
        }

        public static String getPatternGuid(DalveTroSupportedPatternBuilder builder) {
            return builder.patternGuid;
        }

        public static String getMetadata(DalveTroSupportedPatternBuilder builder) {
            return builder.metadata;
        }

        public DalveTroSupportedPattern build() {
            return new DalveTroSupportedPattern(this);
        }

        /**
         * Copies the id, pattern guid and raw metadata but not the parsed details, so build parses
         * the metadata again for the new object.
         */
        public DalveTroSupportedPatternBuilder(DalveTroSupportedPattern dalveTroSupportedPattern) {
            this.dalveTroId = dalveTroSupportedPattern.getDalveTroId();
            this.patternGuid = dalveTroSupportedPattern.getPatternGuid();
            this.metadata = metadataOf(dalveTroSupportedPattern);
        }

        public DalveTroSupportedPatternBuilder setMetadata(String metadata) {
            this.metadata = metadata;
            return this;
        }

        public DalveTroSupportedPatternBuilder setPatternGuid(String patternGuid) {
            this.patternGuid = patternGuid;
            return this;
        }
    }

    /**
     * Returns the raw metadata string that the copy constructor uses.
     */
    public static String metadataOf(DalveTroSupportedPattern dalveTroSupportedPattern) {
        return dalveTroSupportedPattern.getMetadata();
    }

    /**
     * Gson target for one entry of the COLOR_REFERENCES list. Gson fills the final fields by
     * reflection after the private no-arg constructor has run, so keys missing from an entry keep
     * that constructor's values.
     */
    @Gsonlizable
    public final static class PaletteColor {
        @SerializedName("palette_guid")
        public final String paletteGuid;
        @SerializedName("palette_color_index")
        public final int paletteColorIndex;
        @SerializedName("color_intensity")
        public final int colorIntensity;
        @SerializedName("shine_intensity")
        public final int shineIntensity;

        private PaletteColor() {
            this.paletteGuid = "";
            this.paletteColorIndex = 0;
            this.colorIntensity = 0;
            this.shineIntensity = 0;
        }

        public PaletteColor(String paletteGuid, int paletteColorIndex, int colorIntensity, int shineIntensity) {
            this.paletteGuid = paletteGuid;
            this.paletteColorIndex = paletteColorIndex;
            this.colorIntensity = colorIntensity;
            this.shineIntensity = shineIntensity;
        }
    }

    @Gsonlizable
    public final static class PatternDetails {
        @SerializedName("THUMBNAIL")
        public final String thumbnail;
        @SerializedName("COLOR_REFERENCES")
        public final String colorReferences;

        @SerializedName("OMBRE_RANGE")
        public final float ombreRange;

        @SerializedName("OMBRE_LINE_OFFSET")
        public final float ombreLineOffset;

        /**
         * Gson calls this before it reads the JSON, so a key missing from Metadata keeps the value
         * set here. An absent OMBRE_RANGE gives an ombreRange of 0.4, and an absent
         * OMBRE_LINE_OFFSET gives 0.0.
         */
        private PatternDetails() {
            this.thumbnail = "";
            this.colorReferences = "";
            this.ombreRange = 0.4f;
            this.ombreLineOffset = 0.0f;
        }

        public PatternDetails(String thumbnail, String colorReferences, float ombreRange, float ombreLineOffset) {
            this.thumbnail = thumbnail;
            this.colorReferences = colorReferences;
            this.ombreRange = ombreRange;
            this.ombreLineOffset = ombreLineOffset;
        }
    }
}
