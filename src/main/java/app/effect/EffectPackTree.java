/*
 * Immutable summary of an effect pack holding only its guid, usage type, supported-type bit flags
 * and last-modified time. These are the four columns EffectPackTreeDao reads and writes. Instances
 * are made through the chained Builder, whose build() passes itself to the constructor.
 */
package app.effect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import checks.Preconditions2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.effect.EffectUsageType;

public final class EffectPackTree {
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
     * the last modification time
     */
    public final long lastModified;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only guid is passed through checkNotNull. usageType is copied unchecked even though the
     * field is marked non-null.
     */
    public EffectPackTree(@NonNull final Builder builder) {
        guid = Preconditions2.checkNotNull(builder.guid);
        usageType = builder.usageType;
        supportedTypes = builder.supportedTypes;
        lastModified = builder.lastModified;
    }

    public static final class Builder {
        @Nullable
        public String guid;
        @Nullable
        public EffectUsageType usageType;
        /**
         * Left at 0 when never set, and a supportedTypes of 0 matches nothing in
         * EffectPackTreeDao.getBySupportedTypes.
         */
        public int supportedTypes;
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

        public Builder setLastModified(final long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public EffectPackTree build() {
            return new EffectPackTree(this);
        }
    }
}
