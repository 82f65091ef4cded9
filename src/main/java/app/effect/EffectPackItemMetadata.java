/*
 * Immutable record of one item's title, description, note and thumbnail, keyed by its own guid and
 * its pack's guid. It is built through a mutable Builder whose setters return the builder for
 * chaining. build() hands the builder to the constructor, which copies each field once, so later
 * changes to the builder do not affect an item already built.
 */
package app.effect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import checks.Preconditions2;

public final class EffectPackItemMetadata {
    @NonNull
    public final String guid;
    @NonNull
    public final String packGuid;
    @Nullable
    public final String title;
    @Nullable
    public final String description;
    @Nullable
    public final String note;
    @Nullable
    public final String thumbnail;

    public static Builder builder() {
        return new Builder();
    }

    public EffectPackItemMetadata(@NonNull final Builder builder) {
        // guid and packGuid are the only fields passed through Preconditions2.checkNotNull. The other
        // four are taken as given.
        guid = Preconditions2.checkNotNull(builder.guid);
        packGuid = Preconditions2.checkNotNull(builder.packGuid);
        title = builder.title;
        description = builder.description;
        note = builder.note;
        thumbnail = builder.thumbnail;
    }

    /**
     * The fields are public and nullable, so they can be set directly or through the setters.
     * Nothing is validated until build().
     */
    public static final class Builder {
        @Nullable
        public String guid;
        @Nullable
        public String packGuid;
        @Nullable
        public String title;
        @Nullable
        public String description;
        @Nullable
        public String note;
        @Nullable
        public String thumbnail;

        public Builder setGuid(@Nullable final String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setPackGuid(@Nullable final String packGuid) {
            this.packGuid = packGuid;
            return this;
        }

        public Builder setTitle(@Nullable final String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(@Nullable final String description) {
            this.description = description;
            return this;
        }

        public Builder setNote(@Nullable final String note) {
            this.note = note;
            return this;
        }

        public Builder setThumbnail(@Nullable final String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        /**
         * Each call creates a new item from the current field values, so one builder can produce
         * several items.
         */
        public EffectPackItemMetadata build() {
            return new EffectPackItemMetadata(this);
        }
    }
}
