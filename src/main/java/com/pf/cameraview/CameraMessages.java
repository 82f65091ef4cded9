package com.pf.cameraview;

/**
 * Message codes of the frame-processing thread: a frame to process, its result, and the request
 * to stop the thread's looper.
 */
public final class CameraMessages {
    public static final int camview_core_msg_livedataprocess_request = 0x4301;
    public static final int camview_core_msg_livedataprocess_ok = 0x4302;
    public static final int camview_core_msg_livedataprocess_quit = 0x4303;

    private CameraMessages() {
    }
}
