/*
 * Told when an opened camera is ready or has failed.
 */
package camera.preview;

import camera.preview.CameraController;

public interface CameraCallback {
    void onCameraReady(CameraController cameraController);
    void onCameraError(Throwable error, int errorState);

}
