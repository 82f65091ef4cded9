/*
 * Holds one LookInfo row as an immutable value that only the Builder can create. LookDao.query
 * fills a Builder column by column from a cursor and calls build, and LookDao.toContentValues
 * turns a look back into column values for insert. Flags are plain booleans here and take their
 * column forms only in LookDao: downloaded becomes the text "true" or "false", while selected and
 * hidden become 1 or 0.
 */
package look;

/**
 * A look of the template database (the LookInfo table, Contract.DatabaseTable.LOOK_INFO): GUID,
 * Version, Name and Description (localized JSON), ThumbImage, PreviewImage, Source (a
 * SourceType name), SupportMode (a SupportMode name), IsNew (selected: the look a template
 * download asked to show), ExtraData; the Ext columns hold ExtStr1 downloaded ("true"/"false"),
 * ExtStr2 the SKU the look belongs to, ExtInt1 hidden (0/1) and ExtInt2 the look's place in the
 * user's order (null when never ordered).
 */
public final class LookInfo {
    private final String guid;
    private final float version;
    private final String name;
    private final String description;
    private final String thumbnail;
    private final String previewImage;
    private final String source;
    private final String supportMode;
    /**
     * Written to IsNew as 1 or 0; LookDao.query reads any non-zero value back as true.
     */
    private final boolean selected;
    private final String extraData;
    /**
     * LookDao.query sets this only when ExtStr1 reads exactly "true", so any other text or a NULL
     * column reads as not downloaded.
     */
    private final boolean downloaded;
    private final String skuGuid;
    private final boolean hidden;
    /**
     * Boxed so that null can mean never ordered; toContentValues writes it to ExtInt2 as is, and
     * LookDao's ORDER sorts null rows after the ordered ones, in the order they were stored.
     */
    private final Integer order;

    /**
     * Private, so build is the only way to get a LookInfo; it copies the builder's values as they
     * are at that moment, and later setter calls do not reach a look already built.
     */
    private LookInfo(Builder builder) {
        guid = builder.guid;
        version = builder.version;
        name = builder.name;
        description = builder.description;
        thumbnail = builder.thumbnail;
        previewImage = builder.previewImage;
        source = builder.source;
        supportMode = builder.supportMode;
        selected = builder.selected;
        extraData = builder.extraData;
        downloaded = builder.downloaded;
        skuGuid = builder.skuGuid;
        hidden = builder.hidden;
        order = builder.order;
    }

    public String getGuid() {
        return guid;
    }

    public float getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public String getSource() {
        return source;
    }

    public String getSupportMode() {
        return supportMode;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getExtraData() {
        return extraData;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * The look's place in the user's order; null when it was never ordered.
     */
    public Integer getOrder() {
        return order;
    }

    /**
     * Strings start empty, the version at 0 and every flag false.
     */
    public static final class Builder {
        /**
         * The one required value, fixed when the builder is made; every LookDao lookup and update
         * matches rows on it with "GUID=?".
         */
        private final String guid;
        private float version;
        /**
         * The empty-string defaults last only while a setter is not called; setters store what
         * they are given, so a NULL column passed in by LookDao.query leaves the field null.
         */
        private String name = "";
        private String description = "";
        private String thumbnail = "";
        private String previewImage = "";
        private String source = "";
        private String supportMode = "";
        private boolean selected;
        private String extraData = "";
        private boolean downloaded;
        private String skuGuid = "";
        private boolean hidden;
        /**
         * Stays null unless setOrder is called, which makes the look read as never ordered.
         */
        private Integer order;

        public Builder(String guid) {
            this.guid = guid;
        }

        public Builder setVersion(float version) {
            this.version = version;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public Builder setPreviewImage(String previewImage) {
            this.previewImage = previewImage;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setSupportMode(String supportMode) {
            this.supportMode = supportMode;
            return this;
        }

        public Builder setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public Builder setDownloaded(boolean downloaded) {
            this.downloaded = downloaded;
            return this;
        }

        public Builder setSkuGuid(String skuGuid) {
            this.skuGuid = skuGuid;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public Builder setOrder(Integer order) {
            this.order = order;
            return this;
        }

        /**
         * May be called more than once; each call makes a separate LookInfo from the values set so
         * far.
         */
        public LookInfo build() {
            return new LookInfo(this);
        }
    }
}
