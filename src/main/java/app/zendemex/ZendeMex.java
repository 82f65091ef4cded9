/*
 * Immutable content model built through ZendeMexBuilder, with two nested settings types that
 * convert to and from JSON. ColorSettings parses a JSON string into a ColorSettingsBuilder, which
 * starts most fields at a sentinel such as -1 or "", then builds the immutable result; its toJson
 * writes all fields back. BrowSettings does the same with -1 and -1000 sentinels and leaves
 * sentinel-valued brow fields out of its JSON. Parse and write failures are handed to
 * Exceptions.propagate and the result is thrown.
 */
package app.zendemex;

import com.pf.ymk.template.TemplateConsts;

import app.util.Exceptions;

import org.json.JSONObject;

/**
 * Every field is final and comes from a ZendeMexBuilder. There are no setters, so changing a value
 * means building a new object.
 */
public final class ZendeMex {

    private final String key;
    private final String title;
    private final String kind;
    private final String label;
    private final String subtitle;
    private final String imageUrl;
    private final String thumbnailUrl;
    private final String description;
    private final String iconPath;
    private final String flags;
    private final String category;

    public ZendeMex(ZendeMexBuilder zendeMex) {
        this.key = zendeMex.key;
        this.title = zendeMex.title;
        this.kind = zendeMex.category;
        this.label = zendeMex.kind;
        this.subtitle = zendeMex.label;
        this.imageUrl = zendeMex.subtitle;
        this.thumbnailUrl = zendeMex.thumbnailUrl;
        this.description = zendeMex.description;
        this.iconPath = zendeMex.iconPath;
        this.flags = zendeMex.flags;
        this.category = zendeMex.imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getCategory() {
        return category;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getKey() {
        return key;
    }

    /**
     * thumbnailUrl, description and iconPath pass straight from the builder's setters, so each is
     * null unless its setter ran.
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns "" when the builder's flags were never set, since the builder starts flags at ""; it
     * is null only if setFlags(null) was called.
     */
    public String getFlags() {
        return flags;
    }


    /**
     * Colour parameters for one look, read from and written to a flat JSON object whose keys are
     * snake_case forms of the field names, except dalveTro, which uses "sku_set". Instances come
     * only from ColorSettingsBuilder, either directly or through fromJson.
     */
    public static final class ColorSettings {
        private final String paletteGuid;
        /**
         * The builder starts this at TemplateConsts.getCurrentValue(), and fromJson replaces it
         * with the parsed "version" string.
         */
        private final float version;
        private final int globalIntensity;
        private final int coloredMaskIndex;
        private final String position;
        private final String foundationIntensityMode;
        private final int patternMaskIndex;
        private final int paletteColorIndex;
        private final String dalveTro;
        /**
         * Sentinel -1 when unset; -1 is both the builder default and fromJson's fallback for a
         * missing key.
         */
        private final float ombreRange;
        /**
         * Sentinel -2 when unset, or when fromJson's value is rejected by NORMALIZED_RANGE.
         */
        private final float ombreLineOffset;
        private final String coloringSection;
        private final int brightness;
        private final String packGuid;
        private final String itemGuid;
        private final int intensity;
        private final String imagePath;

        /**
         * Copies the builder's current values; the builder may be changed and built again without
         * affecting this object.
         */
        public ColorSettings(ColorSettingsBuilder colorJson) {
            this.paletteGuid = colorJson.paletteGuid;
            this.version = colorJson.version;
            this.globalIntensity = colorJson.globalIntensity;
            this.coloredMaskIndex = colorJson.coloredMaskIndex;
            this.position = colorJson.position;
            this.foundationIntensityMode = colorJson.foundationIntensityMode;
            this.patternMaskIndex = colorJson.patternMaskIndex;
            this.paletteColorIndex = colorJson.paletteColorIndex;
            this.dalveTro = colorJson.dalveTro;
            this.ombreRange = colorJson.ombreRange;
            this.ombreLineOffset = colorJson.ombreLineOffset;
            this.coloringSection = colorJson.coloringSection;
            this.brightness = colorJson.brightness;
            this.packGuid = colorJson.packGuid;
            this.itemGuid = colorJson.itemGuid;
            this.intensity = colorJson.intensity;
            this.imagePath = colorJson.imagePath;
        }

        /**
         * Returns a new ColorSettings or throws; nothing is returned on failure. Missing keys read
         * through optString become "", so the null-converting setters never receive null from
         * here.
         */
        public static ColorSettings fromJson(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                // Keys read with plain optInt (global_intensity, colored_mask_index, brightness,
                // intensity) fall back to 0 when missing or not numeric, replacing the builder's
                // -1 defaults; coloredMaskIndex already starts at 0. pattern_mask_index and
                // palette_color_index name -1 as their fallback and keep it. Example:
                // {"intensity":50} gives intensity 50, brightness 0 and patternMaskIndex -1.
                ColorSettingsBuilder builder = new ColorSettingsBuilder()
                        .setPaletteGuid(jsonObject.optString("palette_guid"))
                        .setVersion(TemplateConsts.parseFloatOrMinusOne(jsonObject.optString("version")))
                        .setGlobalIntensity(jsonObject.optInt("global_intensity"))
                        .setColoredMaskIndex(jsonObject.optInt("colored_mask_index"))
                        .setPosition(jsonObject.optString("position"))
                        .setFoundationIntensityMode(jsonObject.optString("foundation_intensity_mode"))
                        .setPatternMaskIndex(jsonObject.optInt("pattern_mask_index", -1))
                        .setPaletteColorIndex(jsonObject.optInt("palette_color_index", -1))
                        .setDalveTro(jsonObject.optString("sku_set"))
                        .setOmbreRange((float) jsonObject.optDouble("ombre_range", -1.0d))
                        .setColoringSection(jsonObject.optString("coloring_section"))
                        .setBrightness(jsonObject.optInt("brightness"))
                        .setPackGuid(jsonObject.optString("pack_guid"))
                        .setItemGuid(jsonObject.optString("item_guid"))
                        .setIntensity(jsonObject.optInt("intensity"))
                        .setImagePath(jsonObject.optString("image_path"));

                // Read with a -2 fallback, the builder's own default, so a missing key and a value
                // NORMALIZED_RANGE rejects both leave ombreLineOffset at -2. ombre_range above is
                // stored without any such check.
                float offset = (float) jsonObject.optDouble("ombre_line_offset", -2.0d);
                if (TemplateConsts.NORMALIZED_RANGE.contains(offset)) {
                    builder.setOmbreLineOffset(offset);
                }

                return builder.build();
            } catch (Throwable throwable) {
                // Any failure, including a malformed JSON string, is handed to
                // Exceptions.propagate and what it returns is thrown, so callers get an exception
                // rather than a partly filled object.
                throw Exceptions.propagate(throwable);
            }
        }

        /**
         * Puts all 17 fields on every call, sentinels such as -1 and -2 included, unlike
         * BrowSettings.toJson; only null strings go missing. Returns the new object or throws
         * through propagate.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json's put removes the key when the value is null. A null position,
                // dalveTro, coloringSection or foundationIntensityMode (setters that keep null) is
                // therefore absent from the output, and so is paletteGuid if the builder's
                // setPaletteGuid never ran.
                jsonObject.put("palette_guid", this.paletteGuid);
                // A float goes through put(String, double), which widens it: 0.1f is written as
                // 0.10000000149011612. A NaN or infinite value makes put throw JSONException,
                // which reaches propagate.
                jsonObject.put("version", this.version);
                jsonObject.put("global_intensity", this.globalIntensity);
                jsonObject.put("colored_mask_index", this.coloredMaskIndex);
                jsonObject.put("position", this.position);
                jsonObject.put("foundation_intensity_mode", this.foundationIntensityMode);
                jsonObject.put("pattern_mask_index", this.patternMaskIndex);
                jsonObject.put("palette_color_index", this.paletteColorIndex);
                jsonObject.put("sku_set", this.dalveTro);
                jsonObject.put("ombre_range", this.ombreRange);
                jsonObject.put("ombre_line_offset", this.ombreLineOffset);
                jsonObject.put("coloring_section", this.coloringSection);
                jsonObject.put("brightness", this.brightness);
                jsonObject.put("pack_guid", this.packGuid);
                jsonObject.put("item_guid", this.itemGuid);
                jsonObject.put("intensity", this.intensity);
                jsonObject.put("image_path", this.imagePath);
                return jsonObject;
            } catch (Throwable throwable) {
                throw Exceptions.propagate(throwable);
            }
        }

        public int getBrightness() {
            return brightness;
        }

        public int getColoredMaskIndex() {
            return coloredMaskIndex;
        }

        public String getColoringSection() {
            return coloringSection;
        }

        public String getFoundationIntensityMode() {
            return foundationIntensityMode;
        }

        public int getGlobalIntensity() {
            return globalIntensity;
        }

        public String getImagePath() {
            return imagePath;
        }

        public int getIntensity() {
            return intensity;
        }

        public String getItemGuid() {
            return itemGuid;
        }

        public float getOmbreLineOffset() {
            return ombreLineOffset;
        }

        public float getOmbreRange() {
            return ombreRange;
        }

        public String getPackGuid() {
            return packGuid;
        }

        public int getPaletteColorIndex() {
            return paletteColorIndex;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public int getPatternMaskIndex() {
            return patternMaskIndex;
        }

        public String getPosition() {
            return position;
        }

        public String getDalveTro() {
            return dalveTro;
        }

        public float getVersion() {
            return version;
        }

        /**
         * Mutable accumulator for ColorSettings. Each setter returns this for chaining, and
         * build() may be called repeatedly, each time making a new immutable snapshot.
         */
        public static final class ColorSettingsBuilder {
            private String paletteGuid;
            private float version;
            private int globalIntensity;
            private int coloredMaskIndex;
            private String position;
            private String foundationIntensityMode;
            private int patternMaskIndex;
            private int paletteColorIndex;
            private String dalveTro;
            private float ombreRange;
            private float ombreLineOffset;
            private int brightness;
            private String coloringSection;
            private String packGuid;
            private String itemGuid;
            private int intensity;
            private String imagePath;

            /**
             * Sentinel defaults: -1 for intensity, globalIntensity, patternMaskIndex,
             * paletteColorIndex, brightness and ombreRange, -2 for ombreLineOffset, and "" for
             * most strings. paletteGuid is not set here and stays null, and coloredMaskIndex stays
             * 0, until their setters run.
             */
            public ColorSettingsBuilder() {
                dalveTro = "";
                ombreRange = -1.0f;
                ombreLineOffset = -2.0f;
                coloringSection = "";
                packGuid = "";
                intensity = -1;
                globalIntensity = -1;
                patternMaskIndex = -1;
                paletteColorIndex = -1;
                brightness = -1;
                itemGuid = "";
                position = "";
                foundationIntensityMode = "";
                // Takes whatever TemplateConsts.getCurrentValue() returns when the builder is
                // created; fromJson overwrites it.
                version = TemplateConsts.getCurrentValue();
                imagePath = "";
            }


            public ColorSettings build() {
                return new ColorSettings(this);
            }

            public ColorSettingsBuilder setBrightness(int brightness) {
                this.brightness = brightness;
                return this;
            }

            public ColorSettingsBuilder setColoredMaskIndex(int colorIndex) {
                this.coloredMaskIndex = colorIndex;
                return this;
            }

            public ColorSettingsBuilder setColoringSection(String coloringSection) {
                this.coloringSection = coloringSection;
                return this;
            }

            public ColorSettingsBuilder setFoundationIntensityMode(String foundationIntensityMode) {
                this.foundationIntensityMode = foundationIntensityMode;
                return this;
            }

            public ColorSettingsBuilder setGlobalIntensity(int intensity) {
                this.globalIntensity = intensity;
                return this;
            }

            public ColorSettingsBuilder setImagePath(String imagePath) {
                // Null becomes "" here and in setItemGuid, setPackGuid and setPaletteGuid.
                // setPosition, setDalveTro, setColoringSection and setFoundationIntensityMode store
                // null as given.
                this.imagePath = imagePath == null ? "" : imagePath;
                return this;
            }

            public ColorSettingsBuilder setIntensity(int intensity) {
                this.intensity = intensity;
                return this;
            }

            public ColorSettingsBuilder setItemGuid(String itemGuid) {
                this.itemGuid = itemGuid == null ? "" : itemGuid;
                return this;
            }

            /**
             * No range check here; only fromJson filters the offset through NORMALIZED_RANGE, so a
             * value set directly is kept as it is.
             */
            public ColorSettingsBuilder setOmbreLineOffset(float offset) {
                this.ombreLineOffset = offset;
                return this;
            }

            public ColorSettingsBuilder setOmbreRange(float range) {
                this.ombreRange = range;
                return this;
            }

            public ColorSettingsBuilder setPackGuid(String packGuid) {
                this.packGuid = packGuid == null ? "" : packGuid;
                return this;
            }

            public ColorSettingsBuilder setPaletteColorIndex(int index) {
                this.paletteColorIndex = index;
                return this;
            }

            /**
             * Maps null to "", and calling this is the only way paletteGuid stops being null in
             * the builder.
             */
            public ColorSettingsBuilder setPaletteGuid(String guid) {
                this.paletteGuid = guid == null ? "" : guid;
                return this;
            }

            public ColorSettingsBuilder setPatternMaskIndex(int index) {
                this.patternMaskIndex = index;
                return this;
            }

            /**
             * Keeps null, and toJson then leaves the "position" key out.
             */
            public ColorSettingsBuilder setPosition(String pos) {
                this.position = pos;
                return this;
            }

            /**
             * Written to JSON under "sku_set", the same key fromJson reads it from.
             */
            public ColorSettingsBuilder setDalveTro(String dalveTro) {
                this.dalveTro = dalveTro;
                return this;
            }

            /**
             * Any float is stored; a NaN set here later makes toJson throw.
             */
            public ColorSettingsBuilder setVersion(float version) {
                this.version = version;
                return this;
            }
        }
    }


    /**
     * Brow shape settings, all ints. intensity, hiddenIntensity and radius use -1 as "unset";
     * browDefinition uses -1 and the six other brow fields use -1000. The same sentinels are the
     * builder's defaults and the fallbacks fromJson hands to the parse helpers. For the seven brow
     * fields, they are also the values toJson leaves out.
     */
    public static final class BrowSettings {
        private final int intensity;
        private final int hiddenIntensity;
        private final int radius;
        private final int browDefinition;
        private final int browCurvature;
        private final int browThickness;
        private final int browPositionX;
        private final int browPositionY;
        private final int browHeadLocation;
        private final int browTailLocation;

        /**
         * Stores the ten values as given, with no range or sentinel checks.
         */
        public BrowSettings(int intensity, int hiddenIntensity, int radius, int browDefinition, int browCurvature, int browThickness, int browPositionX, int browPositionY, int browHeadLocation, int browTailLocation) {
            this.intensity = intensity;
            this.hiddenIntensity = hiddenIntensity;
            this.radius = radius;
            this.browDefinition = browDefinition;
            this.browCurvature = browCurvature;
            this.browThickness = browThickness;
            this.browPositionX = browPositionX;
            this.browPositionY = browPositionY;
            this.browHeadLocation = browHeadLocation;
            this.browTailLocation = browTailLocation;
        }

        /**
         * Each value is read with optString, so a missing key reaches the parse helper as "" and a
         * number such as 30 arrives as the string "30". Returns a built object or throws; it never
         * returns null.
         */
        public static BrowSettings fromJson(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return new BrowSettingsBuilder()
                        .setIntensity(TemplateConsts.parseIntOrMinusOne(jsonObject.optString("intensity")))
                        .setHiddenIntensity(TemplateConsts.parseIntOrMinusOne(jsonObject.optString("hidden_intensity")))
                        .setRadius(TemplateConsts.parseIntOrMinusOne(jsonObject.optString("radius")))
                        .setBrowValues(
                                TemplateConsts.parseIntOrDefault(jsonObject.optString("browdefinition"), -1),
                                TemplateConsts.parseIntOrDefault(jsonObject.optString("browcurvature"), -1000),
                                TemplateConsts.parseIntOrDefault(jsonObject.optString("browthickness"), -1000),
                                TemplateConsts.parseIntOrDefault(jsonObject.optString("browpositionx"), -1000),
                                TemplateConsts.parseIntOrDefault(jsonObject.optString("browpositiony"), -1000),
                                TemplateConsts.parseIntOrDefault(jsonObject.optString("browheadlocation"), -1000),
                                TemplateConsts.parseIntOrDefault(jsonObject.optString("browtaillocation"), -1000))
                        .build();
            } catch (Throwable th) {
                // As in ColorSettings.fromJson, every failure goes to Exceptions.propagate and its
                // result is thrown.
                throw Exceptions.propagate(th);
            }
        }

        /**
         * Always writes intensity, hidden_intensity and radius, even at -1. Each brow field is
         * written only when it differs from its own sentinel. Example: browCurvature -1000 gives
         * no "browcurvature" key, while browDefinition -1000 is written, because its sentinel is
         * -1.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("intensity", this.intensity);
                json.put("hidden_intensity", this.hiddenIntensity);
                json.put("radius", this.radius);

                if (this.browDefinition != -1) {
                    json.put("browdefinition", this.browDefinition);
                }
                if (this.browCurvature != -1000) {
                    json.put("browcurvature", this.browCurvature);
                }
                if (this.browThickness != -1000) {
                    json.put("browthickness", this.browThickness);
                }
                if (this.browPositionX != -1000) {
                    json.put("browpositionx", this.browPositionX);
                }
                if (this.browPositionY != -1000) {
                    json.put("browpositiony", this.browPositionY);
                }
                if (this.browHeadLocation != -1000) {
                    json.put("browheadlocation", this.browHeadLocation);
                }
                if (this.browTailLocation != -1000) {
                    json.put("browtaillocation", this.browTailLocation);
                }

                return json;
            } catch (Throwable th) {
                throw Exceptions.propagate(th);
            }
        }

        public int getBrowCurvature() {
            return browCurvature;
        }

        public int getBrowDefinition() {
            return browDefinition;
        }

        public int getBrowHeadLocation() {
            return browHeadLocation;
        }

        public int getHiddenIntensity() {
            return hiddenIntensity;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getBrowPositionX() {
            return browPositionX;
        }

        public int getBrowPositionY() {
            return browPositionY;
        }

        public int getRadius() {
            return radius;
        }

        public int getBrowTailLocation() {
            return browTailLocation;
        }

        public int getBrowThickness() {
            return browThickness;
        }


        /**
         * Starts every field at its sentinel, so a field that no setter touches builds as "unset".
         */
        public static class BrowSettingsBuilder {
            private int intensity = -1;
            private int hiddenIntensity = -1;
            private int radius = -1;
            private int browDefinition = -1;
            private int browCurvature = -1000;
            private int browThickness = -1000;
            private int browPositionX = -1000;
            private int browPositionY = -1000;
            private int browHeadLocation = -1000;
            private int browTailLocation = -1000;

            /**
             * Sets all seven brow fields at once. There are no single-field setters, so changing
             * one means passing the other six again.
             */
            public BrowSettingsBuilder setBrowValues(int def, int curve, int thick, int posX, int posY, int head, int tail) {
                this.browDefinition = def;
                this.browCurvature = curve;
                this.browThickness = thick;
                this.browPositionX = posX;
                this.browPositionY = posY;
                this.browHeadLocation = head;
                this.browTailLocation = tail;
                return this; // Returns builder instance for chaining
            }

            /**
             * Passes the fields in the constructor's positional order; since all are ints,
             * reordering either list would swap values without a compile error.
             */
            public BrowSettings build() {
                return new BrowSettings(intensity, hiddenIntensity, radius, browDefinition, browCurvature, browThickness, browPositionX, browPositionY, browHeadLocation, browTailLocation);
            }

            public BrowSettingsBuilder setHiddenIntensity(int intensity) {
                this.hiddenIntensity = intensity;
                return this;
            }

            public BrowSettingsBuilder setIntensity(int intensity) {
                this.intensity = intensity;
                return this;
            }

            public BrowSettingsBuilder setRadius(int r) {
                this.radius = r;
                return this;
            }

        }

    }

    /**
     * key, title, category and kind are fixed by the builder constructor. The other fields stay
     * null unless a setter is called, but flags, which starts as "".
     */
    public static class ZendeMexBuilder {
        private final String title;
        private final String category;
        private final String kind;
        private final String key;
        private String label;
        private String subtitle;
        private String imageUrl;
        private String thumbnailUrl;
        private String description;
        private String iconPath;
        private String flags;

        public ZendeMexBuilder(String key, String title, String category, String kind) {
            this.flags = "";
            this.key = key;
            this.title = title;
            this.category = category;
            this.kind = kind;
        }

        /**
         * Takes subtitle first and label second. Both are plain assignments, so null is accepted
         * and a later call replaces both.
         */
        public ZendeMexBuilder setSubtitleAndLabel(String subtitle, String label) {
            this.subtitle = subtitle;
            this.label = label;
            return this;
        }

        /**
         * Every call builds a new ZendeMex from the builder's current values; the builder can keep
         * being changed afterwards.
         */
        public ZendeMex build() {
            return new ZendeMex(this);
        }

        public ZendeMexBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Null is allowed, and setters can be called in any order or repeated, the last call
         * winning.
         */
        public ZendeMexBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ZendeMexBuilder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public ZendeMexBuilder setIconPath(String iconPath) {
            this.iconPath = iconPath;
            return this;
        }

        /**
         * Accepts null, which replaces the "" default, so getFlags() can then return null.
         */
        public ZendeMexBuilder setFlags(String flags) {
            this.flags = flags;
            return this;
        }

    }
}
