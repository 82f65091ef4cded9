package com.torletro.clgpuimage;

/**
 * Stand-in for CLStickerLiveFilter of the CLGPUImage GL renderer library (not served). 
 */
public class CLStickerLiveFilter {

    /**
     * Per-face data the makeup engine fills for this filter; the stand-in draws nothing with it.
     */
    public static class StickerData {
        /** Sticker slots per face (and scene stickers) the engine reports on. */
        public static final int MAX_STICKERS = 16;

        /** Per sticker of the face's layer: rewind its frames; is it shown now. */
        public final boolean[] reset_decoder = new boolean[MAX_STICKERS];
        public final boolean[] is_face_sticker_displayed = new boolean[MAX_STICKERS];
        /** The same for the scene stickers. */
        public final boolean[] reset_scene_decoder = new boolean[MAX_STICKERS];
        public final boolean[] is_scene_displayed = new boolean[MAX_STICKERS];
    }
}
