package camera.preview;

import java.io.IOException;

/**
 * An opened camera: its preview can be started and stopped, one frame taken, and the camera
 * closed. CameraFinder opens one and hands it over through CameraCallback.onCameraReady.
 */
public interface CameraController {
    /** True from a successful open until close. */
    boolean isReady();

    void startPreview() throws IOException;

    void stopPreview();

    /** Hands the next preview frame to the listener. */
    void takePicture(FrameListener listener);

    /** Stops the preview and releases the camera; a closed controller is not ready. */
    void close();
}
