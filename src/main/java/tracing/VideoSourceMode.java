package tracing;

import app.camera.source.VideoSourceCamera;

/**
 * The camera test mode: the camera screens take their frames from a recorded video
 * (VideoSourceCamera) instead of the device camera. It is on while that video is in place.
 */
public enum VideoSourceMode {
    INSTANCE;

    public boolean isEnabled() {
        return VideoSourceCamera.hasVideo();
    }
}
