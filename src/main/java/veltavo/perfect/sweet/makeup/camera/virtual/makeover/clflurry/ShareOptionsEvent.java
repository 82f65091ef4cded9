/*
 * Logs the share options panel: each call chain sets an operation, a source and an option on a
 * ShareOptionsBuilder, then log builds the event and sends it synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

/**
 * Tracks the share options panel: when it is shown and which option is clicked.
 */
public final class ShareOptionsEvent extends FlurryEvent {
    public ShareOptionsEvent(Builder<?> builder) {
        super(builder);
    }

    public static ShareOptionsBuilder newShareOptions() {
        // Each call returns a new builder with its own map, already holding version "1".
        return new ShareOptionsBuilder("YMK_Share_Options_panel", "1");
    }

    public final static class ShareOptionsBuilder extends Builder<ShareOptionsBuilder> {
        public ShareOptionsBuilder(@NonNull String name, @NonNull String version) {
            super(name, version);
        }

        public ShareOptionsBuilder showOperation() {
            return operation("show");
        }

        public ShareOptionsBuilder clickOperation() {
            return operation("click");
        }

        public ShareOptionsBuilder sourceEditPhoto() {
            return source("edit_photo");
        }

        public ShareOptionsBuilder sourceLiveCam() {
            return source("livecam");
        }

        public ShareOptionsBuilder optionPfIcon() {
            // Both option methods write the same key, so the last one called wins.
            return put("option", "pf_icon");
        }

        public ShareOptionsBuilder optionOthers() {
            return put("option", "others");
        }

        /**
         * The event takes over this builder's map, so puts made after log can still change that
         * map.
         */
        public void log() {
            new ShareOptionsEvent(this).logSync();
        }
    }
}
