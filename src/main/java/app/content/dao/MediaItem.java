package app.content.dao;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;

/** A photo of the library as the editor loads it. */
public class MediaItem {

    /** The long side a loaded photo is limited to: that of the photo quality in the settings. */
    public static int getSizeLimit() {
        return PhotoQuality.getMaxSize();
    }
}
