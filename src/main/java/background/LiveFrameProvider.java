/*
 * Loads a layer from a frame file written for the live camera into the background buffer folder,
 * rather than from the sticker file.
 */
package background;

import android.graphics.Bitmap;

import app.makeup.background.BackgroundConfig;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

import java.io.File;

@Gsonlizable
public class LiveFrameProvider extends FrameProvider {
    /**
     * Chooses the file prefix, and FrameProvider.DESERIALIZER reads it back under the key
     * isForeground.
     */
    private final boolean isForeground;

    public LiveFrameProvider(BackgroundConfig.BackgroundSticker sticker, String rootFolder, boolean isForeground, int index) {
        super(LiveFrameProvider.class.getCanonicalName(), sticker, rootFolder, index);
        this.isForeground = isForeground;
    }

    @Override
    public Bitmap loadBitmap() {
        // Example: a background sticker at index 2 reads the file background_2 in the buffer
        // folder. A missing file logs an error and returns null.
        String fileNamePrefix = isForeground? "foreground_" + index : "background_" + index;
        File frameFile = new File(DownloadFolderHelper.getBackgroundBufferFolder() + "/" + fileNamePrefix);
        if (frameFile.exists()){
            return Bitmaps.BitmapCodec.RAW_DEFAULT.decodeFile(frameFile, null);
        }
        Log.error("LiveFrameProvider","can't get frame from live");
        return null;
    }

    @Override
    public boolean isStatic() {
        // Always false for live frames.
        return false;
    }

}
