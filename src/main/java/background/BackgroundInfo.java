/*
 * Describes one installed background: its identity and storage fields, the sticker layout it
 * renders, and the frame providers that load those stickers as bitmaps. Instances come only from
 * BackgroundInfoBuilder. The constructor resolves the layout either by parsing the stored JSON
 * data or, when data is empty, by checking which fixed image files exist under rootFolder, and
 * then fills the foreground and background provider lists. Parse failures never propagate: both
 * parsers fall back to an empty UiData, which yields no providers. The markFromLiveToEdit flag
 * decides whether providers read live-captured frames or the sticker files.
 */
package background;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.makeup.background.BackgroundConfig;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.background.BackgroundUsageType;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import checks.Preconditions2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import json.GsonHelper;

@Gsonlizable
public final class BackgroundInfo {
    /**
     * Mutable collector for BackgroundInfo fields. Unset fields keep Java defaults (null, 0,
     * false) until build(), which passes guid and rootFolder to Preconditions2.requireNonNull.
     */
    public static final class BackgroundInfoBuilder {
        private String guid;
        private BackgroundUsageType usageType;
        private int version;
        private String expiredDate;
        private String rootFolder;
        private String data;
        private boolean isDeleted;
        private boolean isFromLiveToEdit;

        public BackgroundInfoBuilder() {
        }

        public BackgroundInfo build() {
            return new BackgroundInfo(this);
        }

        public BackgroundInfoBuilder setData(String data) {
            this.data = data;
            return this;
        }

        public BackgroundInfoBuilder setExpiredDate(String expiredDate) {
            this.expiredDate = expiredDate;
            return this;
        }

        public BackgroundInfoBuilder setGuid(String backgruondGuid) {
            this.guid = backgruondGuid;
            return this;
        }

        public BackgroundInfoBuilder setDeleted(boolean deleted) {
            isDeleted = deleted;
            return this;
        }

        /**
         * Has no counterpart that clears it. Once set, the built BackgroundInfo uses
         * LiveFrameProvider for every sticker.
         */
        public BackgroundInfoBuilder markFromLiveToEdit() {
            isFromLiveToEdit = true;
            return this;
        }

        public BackgroundInfoBuilder setRootFolder(String rootFolder) {
            this.rootFolder = rootFolder;
            return this;
        }

        public BackgroundInfoBuilder setUsageType(BackgroundUsageType usageType) {
            this.usageType = usageType;
            return this;
        }

        public BackgroundInfoBuilder setVersion(int version) {
            this.version = version;
            return this;
        }


    }

    /**
     * Sticker layout of a background. It is either read from the data JSON, where the sticker
     * lists and frame index use the snake_case keys below, or built by parseUiData.
     */
    @Gsonlizable
    public static final class UiData {
        public final int version;
        public final String guid;
        public final String thumbnail;
        @SerializedName("foreground_sticker")
        public final List<BackgroundConfig.BackgroundSticker> foregroundStickers;
        @SerializedName("background_sticker")
        public final List<BackgroundConfig.BackgroundSticker> backgroundStickers;
        /**
         * Both constructors set 0, so a best_frame_index value in the JSON is the only source of
         * another index. StickerFrameProvider uses it as the frame to decode.
         */
        @SerializedName("best_frame_index")
        public final int bestFrameIndex;

        public UiData(int version, String guid, String thumbnail, List<BackgroundConfig.BackgroundSticker> foregroundStickers, List<BackgroundConfig.BackgroundSticker> backgroundStickers) {
            this.version = version;
            this.guid = guid;
            this.thumbnail = thumbnail;
            this.foregroundStickers = foregroundStickers;
            this.backgroundStickers = backgroundStickers;
            this.bestFrameIndex = 0;
        }

        /**
         * Fallback returned by both parsers on failure: version 0 and empty immutable lists, so no
         * frame providers are created.
         */
        public UiData() {
            this.version = 0;
            this.guid = "";
            this.thumbnail = "";
            this.foregroundStickers = Collections.emptyList();
            this.backgroundStickers = Collections.emptyList();
            this.bestFrameIndex = 0;
        }
    }


    public final String guid;
    public final BackgroundUsageType usageType;
    public final int version;
    public final String expiredDate;
    public final String rootFolder;
    public final String data;
    public final boolean isDeleted;

    private final UiData parseData;
    private final boolean isFromeLiveToEdit;
    private final List<FrameProvider> foregroundFrameProviders = new ArrayList<>();
    private final List<FrameProvider> backgroundFrameProviders = new ArrayList<>();

    /**
     * Builds a version-1 layout from file presence: foreground.jpg and background.jpg each add one
     * centered static sticker only if they exist in rootFolder. With neither file the error is
     * only logged, and a UiData with two empty lists is still returned instead of the default.
     */
    public static UiData parseUiData(String guid, String rootFolder) {
        try {
            final String FOREGROUND_IMAGE_FILE_NAME = "foreground.jpg";
            final String BACKGROUND_IMAGE_FILE_NAME = "background.jpg";
            final String THUMBNAIL_FILE_NAME = "thumbnail.jpg";

            List<BackgroundConfig.BackgroundSticker> foregroundStickers = new ArrayList<>();
            if (new File(rootFolder, FOREGROUND_IMAGE_FILE_NAME).exists()) {
                foregroundStickers.add(new BackgroundConfig.BackgroundSticker(FOREGROUND_IMAGE_FILE_NAME, "align_center", "static"));
            }
            List<BackgroundConfig.BackgroundSticker> backgruondStickers = new ArrayList<>();
            if (new File(rootFolder, BACKGROUND_IMAGE_FILE_NAME).exists()) {
                backgruondStickers.add(new BackgroundConfig.BackgroundSticker(BACKGROUND_IMAGE_FILE_NAME, "align_center", "static"));
            }
            if (CollectionUtils.isEmpty(backgruondStickers) && CollectionUtils.isEmpty(foregroundStickers)) {
                Log.error("BackgroundInfo", "Background " + guid + " has empty foreground and background, please check path: " + rootFolder);
            }
            return new UiData(1, guid, THUMBNAIL_FILE_NAME, foregroundStickers, backgruondStickers);
        } catch (Throwable t) {
            Log.errorThrowable("BackgroundInfo", "[parseUiData] failed", t);
        }
        return new UiData();
    }

    /**
     * Used when the stored data string is non-empty. Gson yields null for input such as the JSON
     * literal null. Wrapping the result in Preconditions2.requireNonNull sends that case to the
     * same fallback as malformed JSON.
     */
    public static UiData parseJson(String data) {
        try {
            return Preconditions2.requireNonNull(GsonHelper.JsonCodec.fromJson(data, UiData.class));
        } catch (Throwable t) {
            Log.errorThrowable("BackgroundInfo", "[parseUiData] failed", t);
        }
        return new UiData();
    }

    @NonNull
    public String getThumbnailPath() {
        if (TextUtils.isEmpty(rootFolder)) {
            return "";
        }
        if (version == 2) {
            return IO.withTrailingSeparator(rootFolder) + parseData.thumbnail;
        } else if (version == 1) {
            return IO.withTrailingSeparator(rootFolder) + "thumbnail.jpg";
        }
        return "";
    }

    /**
     * Called once by the constructor. The lists are never cleared, so another call appends a
     * second set of providers. Live providers get the sticker's position in its list as index,
     * matching the foreground_N/background_N buffer files; sticker providers all get
     * bestFrameIndex instead.
     */
    public final void initFrameProviders() {
        if (isFromeLiveToEdit) {
            for (int i = 0 ; i < parseData.foregroundStickers.size() ; ++i) {
                foregroundFrameProviders.add(new LiveFrameProvider(parseData.foregroundStickers.get(i), rootFolder, true, i));
            }
            for (int i = 0 ; i < parseData.backgroundStickers.size() ; ++i) {
                backgroundFrameProviders.add(new LiveFrameProvider(parseData.backgroundStickers.get(i), rootFolder, false, i));
            }
        } else {
            for (BackgroundConfig.BackgroundSticker sticker : parseData.foregroundStickers) {
                foregroundFrameProviders.add(new StickerFrameProvider(sticker, rootFolder, parseData.bestFrameIndex));
            }
            for (BackgroundConfig.BackgroundSticker sticker : parseData.backgroundStickers) {
                backgroundFrameProviders.add(new StickerFrameProvider(sticker, rootFolder, parseData.bestFrameIndex));
            }
        }
    }

    /**
     * Order matters: guid and rootFolder must be assigned before parseUiData reads them, and
     * parseData and the live flag must be set before initFrameProviders runs.
     */
    private BackgroundInfo(BackgroundInfoBuilder builder) {
        this.guid = Preconditions2.requireNonNull(builder.guid);
        this.usageType = builder.usageType;
        this.version = builder.version;
        this.expiredDate = builder.expiredDate;
        this.rootFolder = Preconditions2.requireNonNull(builder.rootFolder);
        this.data = builder.data;
        this.isDeleted = builder.isDeleted;
        // A null or empty data string means there is no stored JSON, so the layout is rebuilt from
        // the files in rootFolder.
        this.parseData = TextUtils.isEmpty(builder.data) ? BackgroundInfo.parseUiData(guid, rootFolder) : BackgroundInfo.parseJson(builder.data);
        this.isFromeLiveToEdit = builder.isFromLiveToEdit;
        initFrameProviders();
    }

    public static BackgroundInfoBuilder builder() {
        return new BackgroundInfoBuilder();
    }

    /**
     * Returns the internal list itself, not a copy, so changes made by a caller are seen by this
     * object.
     */
    public List<FrameProvider> getBackgroundFrameProviders() {
        return backgroundFrameProviders;
    }

    /**
     * May be an immutable empty list when parsing fell back to the default UiData.
     */
    public List<BackgroundConfig.BackgroundSticker> getBackgroundStickers() {
        return parseData.backgroundStickers;
    }

    public List<FrameProvider> getForegroundFrameProviders() {
        return foregroundFrameProviders;
    }

    public List<BackgroundConfig.BackgroundSticker> getForegroundStickers() {
        return parseData.foregroundStickers;
    }
}
