/*
 * Describes one background choice: a setting with an id, a directory, a label, a revision and two
 * ordered sticker lists, where each sticker names a file, an alignment mode and a type. Instances
 * come from Gson or from the builder. validate rejects a config that has no setting.
 * isSameBackground decides, by id alone, whether a new config replaces the current one.
 */
package app.makeup.background;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import java.util.List;

@Gsonlizable
public final class BackgroundConfig implements Validatable {
    private final BackgroundSetting backgroundSetting;

    @Override
    public void validate() {
        if (this.backgroundSetting == null) {
            throw new NullPointerException("background setting are null");
        }
    }

    public BackgroundSetting getBackgroundSetting() { return backgroundSetting; }

    @Gsonlizable
    public static final class BackgroundSticker {
        /**
         * The SerializedName keys map the snake_case JSON fields onto these members.
         */
        @SerializedName("file_name")
        public final String fileName;
        @SerializedName("align_mode")
        public final String alignMode;
        @SerializedName("sticker_type")
        public final String stickerType;

        /**
         * The no-arg constructor gives Gson an instance whose final fields it then fills by
         * reflection. A sticker built this way and never filled has all three fields null.
         */
        public BackgroundSticker() {
            this.fileName = null;
            this.alignMode = null;
            this.stickerType = null;
        }

        public BackgroundSticker(String fileName, String alignMode, String stickerType) {
            this.fileName = fileName;
            this.alignMode = alignMode;
            this.stickerType = stickerType;
        }
    }

    public static class BackgroundSetting {
        public final String id;
        public final String directory;
        public final String label;
        public final int revision;
        /**
         * Either list may be null. BackgroundRenderer iterates both without null checks.
         */
        public final List<BackgroundSticker> secondaryStickers;
        public final List<BackgroundSticker> primaryStickers;

        public BackgroundSetting(String id, String directory, String label, int revision, List<BackgroundSticker> secondaryStickers, List<BackgroundSticker> primaryStickers) {
            this.id = id;
            this.directory = directory;
            this.label = label;
            this.revision = revision;
            this.secondaryStickers = secondaryStickers;
            this.primaryStickers = primaryStickers;
        }
    }

    public BackgroundConfig(BackgroundSetting setting) {
        this.backgroundSetting = setting;
    }

    public static class BackgroundConfigBuilder {
        public BackgroundSetting backgroundSetting;

        public BackgroundConfigBuilder setBackgroundSetting(BackgroundSetting setting) {
            this.backgroundSetting = setting;
            return this;
        }

        public BackgroundConfig build() {
            return new BackgroundConfig(backgroundSetting);
        }
    }

    /**
     * Compares ids only, null-safely through TextUtils.equals, so two configs with different
     * stickers but the same id count as the same. Throws NullPointerException if either side has
     * no setting.
     */
    public boolean isSameBackground(BackgroundConfig config) {
        return TextUtils.equals(backgroundSetting.id, config.backgroundSetting.id);
    }

}
