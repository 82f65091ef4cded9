/*
 * Base type for objects that load one foreground or background layer of a background as a Bitmap.
 * It keeps the fields both subclasses share, plus a Gson deserializer that rebuilds the right
 * subclass from its JSON form. Each subclass stores its own canonical class name in className, and
 * the deserializer reads that name back to choose the constructor.
 */
package background;

import android.graphics.Bitmap;

import app.makeup.background.BackgroundConfig;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pf.common.gson.Gsonlizable;

import java.lang.reflect.Type;

/**
 * FrameProvider is used to provide the frame of background or foreground.
 */
@Gsonlizable
public abstract class FrameProvider {
    /**
     * Reads className, backgroundSticker, rootFolder and index from every object; isForeground is
     * read only for LiveFrameProvider. A className matching neither subclass throws
     * IllegalArgumentException.
     */
    public static final JsonDeserializer<FrameProvider> DESERIALIZER = new JsonDeserializer<FrameProvider>() {
        @Override
        public FrameProvider deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            JsonObject object = json.getAsJsonObject();
            final String className = object.get("className").getAsString();

            final BackgroundConfig.BackgroundSticker sticker = context.deserialize(object.get("backgroundSticker"), BackgroundConfig.BackgroundSticker.class);
            final String rootFolder = object.get("rootFolder").getAsString();
            final int index = object.get("index").getAsInt();

            if (LiveFrameProvider.class.getCanonicalName().equals(className)) {
                return new LiveFrameProvider(sticker, rootFolder, object.get("isForeground").getAsBoolean(), index);
            }
            else if (StickerFrameProvider.class.getCanonicalName().equals(className)) {
                // For StickerFrameProvider the stored index is the frame index it was built with,
                // so it is passed straight back.
                return new StickerFrameProvider(sticker, rootFolder, index);
            }

            throw new IllegalArgumentException("Unknown class: " + className );
        }
    };

    public final String className;
    public final BackgroundConfig.BackgroundSticker backgroundSticker;
    public final String rootFolder;
    public final int index;

    public FrameProvider(String className, BackgroundConfig.BackgroundSticker backgroundSticker, String rootFolder, int index) {
        this.className = className;
        this.backgroundSticker = backgroundSticker;
        this.rootFolder = rootFolder;
        this.index = index;
    }

    public abstract Bitmap loadBitmap();
    public abstract boolean isStatic();
}
