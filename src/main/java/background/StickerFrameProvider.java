/*
 * Loads a layer from the sticker file in the background's root folder. Animated stickers are
 * decoded to the frame given by index; others are loaded as a plain image.
 */
package background;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.appinfo.PfCommons;
import app.makeup.background.BackgroundConfig;

import bitmap.BitmapLoader;

import com.pf.common.gson.Gsonlizable;

@Gsonlizable
public class StickerFrameProvider extends FrameProvider {

    @Override
    public Bitmap loadBitmap() {
        if (TextUtils.equals(backgroundSticker.stickerType, "animated") ) {
            // index is the best frame index, used as the decode target. The result is null if
            // decoding could not start or failed.
            return new BackgroundDecodeInfo(rootFolder + "/" + backgroundSticker.fileName, index).toBitmap();
        }
        return BitmapLoader.load(PfCommons.getAppContext(), rootFolder + "/" + backgroundSticker.fileName, BitmapLoader.DEFAULT_OPTIONS);
    }

    public StickerFrameProvider(BackgroundConfig.BackgroundSticker sticker, String rootFolder, int index) {
        super(StickerFrameProvider.class.getCanonicalName(), sticker, rootFolder, index);
    }

    @Override
    public boolean isStatic() {
        // Mirrors loadBitmap: only animated stickers go through the frame decoder.
        return !TextUtils.equals(backgroundSticker.stickerType, "animated");
    }

}
