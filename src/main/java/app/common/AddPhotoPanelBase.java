package app.common;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Export settings of the photo animation panel.
 */
public final class AddPhotoPanelBase {

    private static Boolean saveFrames;

    private AddPhotoPanelBase() {
    }

    /**
     * Whether animation frames are read back from the offscreen surface and handed to the encoder
     * as bitmaps. That is needed when no AVC encoder takes a GL surface as its input; with one, the
     * renderer draws straight into the encoder's surface. The answer is looked up once.
     */
    public static synchronized boolean shouldSaveFrames() {
        if (saveFrames == null) {
            saveFrames = !hasSurfaceEncoder();
        }
        return saveFrames;
    }

    private static boolean hasSurfaceEncoder() {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        continue;
                    }
                    for (int format : info.getCapabilitiesForType(type).colorFormats) {
                        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                            return true;
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            // a codec list that can't be read counts as no encoder
        }
        return false;
    }
}
