/*
 * Immutable description of one effect pack, covering its usage type, supported-type flags, display
 * data, download details, date strings and last-modified time. Instances come from the chained
 * Builder, whose build() passes the builder to the constructor, which copies every field. Dates
 * are held as strings and never parsed here.
 */
package app.effect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import checks.Preconditions2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.effect.EffectUsageType;

public final class EffectPackMetadata {
    /**
     * GUID (cannot be null)
     */
    @NonNull
    public final String guid;

    /**
     * the usage type
     */
    @NonNull
    public final EffectUsageType usageType;

    /**
     * the flag indicating which types are supported by this pack.
     */
    public final int supportedTypes;

    /**
     * the effect name (can be null)
     */
    @Nullable
    public final String name;

    /**
     * this pack's thumbnail (can be null)
     */
    @Nullable
    public final String thumbnail;

    /**
     * the size of the file to be downloaded
     */
    public final long downloadFileSize;

    /**
     * the url of the file to be downloaded
     */
    @Nullable
    public final String downloadUrl;

    /**
     * the checksum of the file to be downloaded
     */
    @Nullable
    public final String downloadChecksum;

    /**
     * Available since this date.
     */
    @Nullable
    public final String publishDate;

    /**
     * Limited time promotion end date. (can be null)
     */
    @Nullable
    public final String promotionEndDate;

    /**
     * Obsolete since this date. (can be null)
     */
    @Nullable
    public final String expiredDate;

    /**
     * the last modification time
     */
    public final long lastModified;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * guid is the only field passed through Preconditions2.checkNotNull. usageType and the rest
     * are copied as the builder holds them.
     */
    public EffectPackMetadata(@NonNull final Builder builder) {
        guid = Preconditions2.checkNotNull(builder.guid);
        // Copied without a check. EffectPackMetadataDao.toContentValues reads usageType.text, so
        // an item must carry a usageType before it can be written.
        usageType = builder.usageType;
        supportedTypes = builder.supportedTypes;
        name = builder.name;
        thumbnail = builder.thumbnail;
        downloadFileSize = builder.downloadFileSize;
        downloadUrl = builder.downloadUrl;
        downloadChecksum = builder.downloadChecksum;
        publishDate = builder.publishDate;
        promotionEndDate = builder.promotionEndDate;
        expiredDate = builder.expiredDate;
        lastModified = builder.lastModified;
    }

    /**
     * Fields are public, so callers may assign them directly instead of using the setters.
     */
    public static final class Builder {
        @Nullable
        public String guid;
        @Nullable
        public EffectUsageType usageType;
        /**
         * Numeric fields that are never set keep Java's default of 0. A pack built without
         * setSupportedTypes therefore has no type bits set, and its file size and lastModified
         * read as 0.
         */
        public int supportedTypes;
        @Nullable
        public String name;
        @Nullable
        public String thumbnail;
        public long downloadFileSize;
        @Nullable
        public String downloadUrl;
        @Nullable
        public String downloadChecksum;
        @Nullable
        public String publishDate;
        @Nullable
        public String promotionEndDate;
        @Nullable
        public String expiredDate;
        public long lastModified;

        public Builder setGuid(@Nullable final String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setUsageType(@Nullable EffectUsageType usageType) {
            this.usageType = usageType;
            return this;
        }

        public Builder setSupportedTypes(int supportedTypes) {
            this.supportedTypes = supportedTypes;
            return this;
        }

        public Builder setName(@Nullable String name) {
            this.name = name;
            return this;
        }

        public Builder setThumbnail(@Nullable String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public Builder setDownloadFileSize(long downloadFileSize) {
            this.downloadFileSize = downloadFileSize;
            return this;
        }

        public Builder setDownloadUrl(@Nullable String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setDownloadChecksum(@Nullable String downloadChecksum) {
            this.downloadChecksum = downloadChecksum;
            return this;
        }

        public Builder setPublishDate(@Nullable String publishDate) {
            this.publishDate = publishDate;
            return this;
        }

        public Builder setPromotionEndDate(@Nullable String promotionEndDate) {
            this.promotionEndDate = promotionEndDate;
            return this;
        }

        public Builder setExpiredDate(@Nullable String expiredDate) {
            this.expiredDate = expiredDate;
            return this;
        }

        public Builder setLastModified(final long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        /**
         * Each call creates a new EffectPackMetadata from the current field values, so reusing the
         * builder yields independent items.
         */
        public EffectPackMetadata build() {
            return new EffectPackMetadata(this);
        }
    }
}
