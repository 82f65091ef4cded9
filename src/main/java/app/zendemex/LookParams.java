/*
 * Immutable bundle of eight string look settings. It is built either with the full constructor or
 * by copying an existing instance into a LookParamsBuilder, changing fields through the chained
 * setters and calling build(). build() returns a new object and leaves the source untouched.
 * Example: new LookParamsBuilder(p).setPosition("x").build() has p's values in every field but
 * position.
 */
package app.zendemex;

public final class LookParams {
    private final String paletteGuid;
    private final String version;
    private final String position;
    private final String coloringSection;
    private final String foundationIntensityMode;
    private final String dalveTro;
    private final String imagePath;
    private final String packGuid;

    /**
     * Stores the arguments in the order given, with no null handling.
     */
    public LookParams(String paletteGuid, String version, String position, String coloringSection, String foundationIntensityMode, String dalveTro, String imagePath, String packGuid) {
        this.paletteGuid = paletteGuid;
        this.version = version;
        this.position = position;
        this.coloringSection = coloringSection;
        this.foundationIntensityMode = foundationIntensityMode;
        this.dalveTro = dalveTro;
        this.imagePath = imagePath;
        this.packGuid = packGuid;
    }

    /**
     * Reads the builder's public fields as they are at this moment. Later changes to the builder
     * do not affect an object already built, so one builder can produce several variants.
     */
    public LookParams(LookParamsBuilder builder) {
        this.paletteGuid = builder.paletteGuid;
        this.version = builder.version;
        this.position = builder.position;
        this.coloringSection = builder.coloringSection;
        this.foundationIntensityMode = builder.foundationIntensityMode;
        this.dalveTro = builder.dalveTro;
        this.imagePath = builder.imagePath;
        this.packGuid = builder.packGuid;
    }

    public String getPosition() {
        return position;
    }

    public String getPackGuid() {
        return packGuid;
    }

    public String getDalveTro() {
        return dalveTro;
    }

    public String getColoringSection() {
        return coloringSection;
    }

    public String getVersion() {
        return version;
    }

    public String getPaletteGuid() {
        return paletteGuid;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getFoundationIntensityMode() {
        return foundationIntensityMode;
    }

    public static class LookParamsBuilder {
        /**
         * These "" initialisers are always replaced, because the only constructor copies every
         * field from a source LookParams; a null in the source is copied as null.
         */
        public String paletteGuid = "";
        public String version = "";
        public String position = "";
        public String coloringSection = "";
        public String foundationIntensityMode = "";
        public String dalveTro = "";
        public String imagePath = "";
        public String packGuid = "";

        /**
         * Seeds all eight fields from the source through its getters; the source is only read.
         */
        public LookParamsBuilder(LookParams lookParams) {
            this.paletteGuid = lookParams.getPaletteGuid();
            this.version = lookParams.getVersion();
            this.position = lookParams.getPosition();
            this.coloringSection = lookParams.getColoringSection();
            this.foundationIntensityMode = lookParams.getFoundationIntensityMode();
            this.dalveTro = lookParams.getDalveTro();
            this.imagePath = lookParams.getImagePath();
            this.packGuid = lookParams.getPackGuid();
        }

        /**
         * Each call makes a new LookParams from the current field values.
         */
        public LookParams build() {
            return new LookParams(this);
        }

        /**
         * Only position, dalveTro, coloringSection and paletteGuid can be changed. The other four
         * fields are carried over unchanged from the source.
         */
        public LookParamsBuilder setPosition(String pos) {
            // Stores the value as given, null included; none of the setters checks or converts its
            // argument.
            this.position = pos;
            return this;
        }

        public LookParamsBuilder setDalveTro(String dalveTro) {
            this.dalveTro = dalveTro;
            return this;
        }

        public LookParamsBuilder setColoringSection(String coloringSection) {
            this.coloringSection = coloringSection;
            return this;
        }

        public LookParamsBuilder setPaletteGuid(String guid) {
            this.paletteGuid = guid;
            return this;
        }
    }
}
