/*
 * Supplies a source handle, an encoder and format control for streaming video, and releases them
 * on dispose.
 */
package com.torletro.clrtc;

import org.webrtc.MediaCodecPfVideoEncoder;

public interface VideoEncoderSource {
    long getSourceHandle();
    MediaCodecPfVideoEncoder getEncoder();
    void resetFormat(int width, int height, int fps);
    void dispose();
}
