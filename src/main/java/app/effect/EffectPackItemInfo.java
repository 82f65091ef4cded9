/*
 * Describes one item inside an effect pack: its own guid, its pack's guid, its folder, and two raw
 * JSON strings, one for UI and one for engine settings. The UI JSON is parsed eagerly at
 * construction, unless the builder already supplies a parsed copy. The engine JSON is parsed
 * lazily by the synchronized getEngineData, or it can be supplied once through
 * setParsedEngineData. Both paths share the parsedEngineData field under the instance lock, so
 * whichever path fills it first wins, and setting it again afterwards fails. Thumbnail and name
 * lookups read only the parsed UI data.
 */
package app.effect;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import checks.Preconditions2;
import app.effects.EffectPackHelper;
import json.GsonHelper;

import com.google.common.base.Preconditions;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@Gsonlizable
public final class EffectPackItemInfo {
    public final String guid;
    public final String packGuid;
    public final String rootFolder;
    public final String uiData;
    public final String engineData;
    public final int templateFormat;

    /**
     * Fixed at construction, either taken from the builder or parsed from uiData.
     */
    private final EffectPackItemUiData parsedUiData;

    /**
     * Parses engineData on the first call and caches the result. If Gson returns null (for example
     * when engineData is null), nothing is cached and the next call parses again. Parse exceptions
     * are not caught here.
     */
    public synchronized  EffectPackEngineData getEngineData() {
        if (parsedEngineData == null) {
            parsedEngineData = GsonHelper.GSON.fromJson(engineData, EffectPackEngineData.class);
        }
        return parsedEngineData;
    }

    /**
     * Guarded by this object's lock; written by getEngineData or setParsedEngineData.
     */
    private EffectPackEngineData parsedEngineData;

    @NonNull
    public String getThumbnailPath() {
        if (TextUtils.isEmpty(rootFolder)) {
            return "";
        }
        if (!TextUtils.isEmpty(parsedUiData.thumbnailAsia) && EffectPackHelper.isEastAsianRegion()) {
            return IO.ensureTrailingSeparator(rootFolder) + parsedUiData.thumbnailAsia;
        }
        if (!TextUtils.isEmpty(parsedUiData.thumbnail)) {
            return IO.ensureTrailingSeparator(rootFolder) + parsedUiData.thumbnail;
        }
        return "";
    }

    /**
     * Any Throwable raised while parsing or checking is logged and replaced by a default with
     * empty thumbnails and no names, so malformed uiData does not break construction.
     */
    public final EffectPackItemUiData parseUiData() {
        try {
            return Preconditions2.checkNotNull(GsonHelper.GSON.fromJson(uiData, EffectPackItemUiData.class));
        } catch (Throwable e) {
            Log.errorThrowable("EffectPackItemInfo", "[parseUiData] failed", e);
            return new EffectPackItemUiData();
        }
    }

    @Gsonlizable
    public static final class EffectPackItemUiData {

        /**
         * No-arg constructor used by Gson; its empty values remain for any key absent from the
         * JSON.
         */
        public EffectPackItemUiData() {
            thumbnail = "";
            thumbnailAsia = "";
            name = Collections.emptyMap();
        }

        public EffectPackItemUiData(String thumbnail, String thumbnailAsia, Map<String, String> name) {
            this.thumbnail = thumbnail;
            this.name = name;
            this.thumbnailAsia = thumbnailAsia;
        }
        public final String thumbnail;
        public final Map<String, String> name;
        public final String thumbnailAsia;
    }


    public static EffectPackItemInfoBuilder builder() {return new EffectPackItemInfoBuilder();}

    @Gsonlizable
    public static  final class EffectPackEngineData {

        @Gsonlizable
        public static final class Layer {    // Used by preOutOfFaceBlend, outOfFaceBlend, postOutOfFaceBlend
            public final String image = null;
            public final String mode = null;
        }

        @Gsonlizable
        public static final class Frame {
            public final String image = null;
            public final Rect2 stretch = null;

            @Gsonlizable
            public static final class Rect2{
                public final float left;
                public final float top;
                public final float right;
                public final float bottom;

                /**
                 * All edges default to 0 when the JSON has no stretch values.
                 */
                public Rect2() {
                    left = 0.0F;
                    top = 0.0F;
                    right = 0.0F;
                    bottom = 0.0F;
                }
            }

        }



        public final String effectMode;
        public final String colorTable = null;
        public final List<Layer> preOutOfFaceBlend = null;
        public final Double outOfFaceBlur = null;
        public final List<Layer> outOfFaceBlend = null;
        public final List<Layer> postOutOfFaceBlend = null;
        public final Frame frame = null;

        public EffectPackEngineData() {
            this.effectMode = null;
        }

        public  EffectPackEngineData(String effectModeValue) {
            this.effectMode = effectModeValue;
        }

    }

    /**
     * Besides the raw strings, the builder can carry already parsed UI and engine objects, which
     * the constructor uses instead of parsing again.
     */
    public static final class EffectPackItemInfoBuilder {
        public String guid;
        public String packGuid;
        public String rootFolder;
        public String uiData;
        public String engineData;
        public int templateFormat;
        public EffectPackItemUiData parsedUiData;
        public EffectPackEngineData parsedEngineData;


        public EffectPackItemInfoBuilder() {
        }

        public EffectPackItemInfoBuilder setEngineData(String engineData) {
            this.engineData = engineData;
            return this;
        }
        public EffectPackItemInfoBuilder setParsedEngineData(EffectPackEngineData parsedEngineData) {
            this.parsedEngineData = parsedEngineData;
            return this;
        }

        public EffectPackItemInfoBuilder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public EffectPackItemInfoBuilder setPackGuid(String packGuid) {
            this.packGuid = packGuid;
            return this;
        }

        public EffectPackItemInfoBuilder setRootFolder(String rootFolder) {
            this.rootFolder = rootFolder;
            return this;
        }

        public EffectPackItemInfoBuilder setTemplateFormat(int templateFormat) {
            this.templateFormat = templateFormat;
            return this;
        }

        public EffectPackItemInfoBuilder setUiData(String uiData) {
            this.uiData = uiData;
            return this;
        }

        public EffectPackItemInfoBuilder setParsedUiData(EffectPackItemUiData parsedUiData) {
            this.parsedUiData = parsedUiData;
            return this;
        }

        public EffectPackItemInfo build() {
            return new EffectPackItemInfo(this);
        }
    }

     public EffectPackItemInfo(EffectPackItemInfoBuilder builder) {
        // guid, packGuid and rootFolder must be set on the builder; uiData and engineData may be
        // absent.
        this.guid = Preconditions2.checkNotNull(builder.guid);
        this.packGuid = Preconditions2.checkNotNull(builder.packGuid);
        this.rootFolder = Preconditions2.checkNotNull(builder.rootFolder);
        this.uiData = builder.uiData;
        this.engineData = builder.engineData;
        this.templateFormat = builder.templateFormat;
        this.parsedUiData = builder.parsedUiData != null
                ? builder.parsedUiData : parseUiData();

        // A preset engine object is stored through setParsedEngineData. Here the field is still
        // null, so its state check passes.
        if (builder.parsedEngineData != null) {
            setParsedEngineData(builder.parsedEngineData);
        }
    }

    @NonNull
    public LocaleNameResolver getNameResolver() {
        return new LocaleNameResolver(parsedUiData.name);
    }

    /**
     * Can only be invoked while no engine data has been parsed yet.
     * @param parsedEngineData The EffectPackEngineData Object.
     */
    public final synchronized void setParsedEngineData(@NonNull EffectPackEngineData parsedEngineData) {
        // Guava's checkState throws IllegalStateException, so this fails if getEngineData has
        // already cached a parsed result.
        Preconditions.checkState(this.parsedEngineData == null, "already have a parsed EngineData");
        this.parsedEngineData = Preconditions2.checkNotNull(parsedEngineData);
    }
}
