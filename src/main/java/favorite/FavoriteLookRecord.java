package favorite;

import androidx.annotation.Nullable;

/**
 * A stored look as the look lists read it (FavoriteLookDao): its name (the LookInfo GUID), title
 * and subtitle (localized JSON), source type, the palette and pattern it applies at an intensity,
 * whether it is a default look, and its premium flag text ("true" or "false").
 */
public final class FavoriteLookRecord {

    private final String name;
    private final String title;
    private final String subtitle;
    private final String sourceTypeName;
    private final String paletteGuid;
    private final String patternGuid;
    private final float intensity;
    private final Boolean defaultFlag;
    private final String premiumFlag;

    private FavoriteLookRecord(Builder builder) {
        this.name = builder.name;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.sourceTypeName = builder.sourceTypeName;
        this.paletteGuid = builder.paletteGuid;
        this.patternGuid = builder.patternGuid;
        this.intensity = builder.intensity;
        this.defaultFlag = builder.defaultFlag;
        this.premiumFlag = builder.premiumFlag;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSourceTypeName() {
        return sourceTypeName;
    }

    public String getPaletteGuid() {
        return paletteGuid;
    }

    public String getPatternGuid() {
        return patternGuid;
    }

    public float getIntensity() {
        return intensity;
    }

    public Boolean getDefaultFlag() {
        return defaultFlag;
    }

    public String getPremiumFlag() {
        return premiumFlag;
    }

    public static final class Builder {
        private String name = "";
        private String title = "";
        private String subtitle = "";
        private String sourceTypeName = "DEFAULT";
        private String paletteGuid = "";
        private String patternGuid = "";
        private float intensity = 1.0f;
        private Boolean defaultFlag = Boolean.FALSE;
        private String premiumFlag = "false";

        public Builder(String name) {
            this.name = name;
        }

        /** A builder holding every field of the record. */
        public Builder(FavoriteLookRecord record) {
            this.name = record.name;
            this.title = record.title;
            this.subtitle = record.subtitle;
            this.sourceTypeName = record.sourceTypeName;
            this.paletteGuid = record.paletteGuid;
            this.patternGuid = record.patternGuid;
            this.intensity = record.intensity;
            this.defaultFlag = record.defaultFlag;
            this.premiumFlag = record.premiumFlag;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setTitle(@Nullable String title) {
            this.title = title != null ? title : "";
            return this;
        }

        public Builder setSubtitle(@Nullable String subtitle) {
            this.subtitle = subtitle != null ? subtitle : "";
            return this;
        }

        public Builder setSourceTypeName(String sourceTypeName) {
            this.sourceTypeName = sourceTypeName;
            return this;
        }

        public Builder setPaletteGuid(@Nullable String paletteGuid) {
            this.paletteGuid = paletteGuid != null ? paletteGuid : "";
            return this;
        }

        public Builder setPatternGuid(@Nullable String patternGuid) {
            this.patternGuid = patternGuid != null ? patternGuid : "";
            return this;
        }

        public Builder setIntensity(float intensity) {
            this.intensity = intensity;
            return this;
        }

        public Builder setDefaultFlag(Boolean defaultFlag) {
            this.defaultFlag = defaultFlag;
            return this;
        }

        public Builder setPremiumFlag(String premiumFlag) {
            this.premiumFlag = premiumFlag;
            return this;
        }

        public FavoriteLookRecord build() {
            return new FavoriteLookRecord(this);
        }
    }
}
