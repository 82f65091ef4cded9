/*
 * Immutable record of a background's catalog and download details, built only through
 * BackgroundMetadataBuilder and stored by BackgroundMetadataDao. The builder collects values in
 * any order. build() copies them into final fields and checks only guid, so every other field may
 * be null or 0. The class has no behavior beyond this copy.
 */
package background;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.background.BackgroundUsageType;

import checks.Preconditions2;

public final class BackgroundMetadata {
    /**
     * Setters return the builder for chaining. Fields left unset stay null, or 0 for
     * downloadFileSize and lastModified, when build() copies them.
     */
    public static final class BackgroundMetadataBuilder {
        private String guid;
        private BackgroundUsageType usageType;
        private String name;
        private String thumbnail;
        private long downloadFileSize;
        private String downloadUrl;
        private String downloadChecksum;
        private String publishDate;
        private String expiredDate;
        private long lastModified;

        public BackgroundMetadataBuilder() {
        }

        /**
         * Can be called more than once; each call makes a new BackgroundMetadata from the
         * builder's current values.
         */
        public BackgroundMetadata build() {
            return new BackgroundMetadata(this);
        }

        public BackgroundMetadataBuilder setDownloadChecksum(String downloadChecksum) {
            this.downloadChecksum = downloadChecksum;
            return this;
        }

        public BackgroundMetadataBuilder setDownloadFileSize(long downloadFileSize) {
            this.downloadFileSize = downloadFileSize;
            return this;
        }

        public BackgroundMetadataBuilder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public BackgroundMetadataBuilder setExpiredDate(String expiredDate) {
            this.expiredDate = expiredDate;
            return this;
        }

        public BackgroundMetadataBuilder setGuid(String backgruondGuid) {
            this.guid = backgruondGuid;
            return this;
        }

        public BackgroundMetadataBuilder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public BackgroundMetadataBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public BackgroundMetadataBuilder setPublishDate(String publishDate) {
            this.publishDate = publishDate;
            return this;
        }

        public BackgroundMetadataBuilder setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public BackgroundMetadataBuilder setUsageType(BackgroundUsageType usageType) {
            this.usageType = usageType;
            return this;
        }
    }

    public final String guid;
    public final BackgroundUsageType usageType;
    public final String name;
    public final String thumbnail;
    /**
     * Long values that stay 0 when the builder never set them.
     */
    public final long downloadFileSize;
    public final String downloadUrl;
    public final String downloadChecksum;
    public final String publishDate;
    public final String expiredDate;
    public final long lastModified;

    /**
     * guid is the only field passed to Preconditions2.requireNonNull. usageType may be null, which
     * BackgroundMetadataDao writes as a null column.
     */
    private BackgroundMetadata(BackgroundMetadataBuilder builder) {
        this.guid = Preconditions2.requireNonNull(builder.guid);
        this.usageType = builder.usageType;
        this.name = builder.name;
        this.thumbnail = builder.thumbnail;
        this.downloadFileSize = builder.downloadFileSize;
        this.downloadUrl = builder.downloadUrl;
        this.downloadChecksum = builder.downloadChecksum;
        this.publishDate = builder.publishDate;
        this.expiredDate = builder.expiredDate;
        this.lastModified = builder.lastModified;
    }

    /**
     * Entry point for creating instances, since the constructor is private.
     */
    public static BackgroundMetadataBuilder builder() {
        return new BackgroundMetadataBuilder();
    }
}
