package com.pf.makeupcam.camera;

/**
 * What the live makeup controller needs from the screen hosting the camera: the preview view it
 * draws into.
 */
public interface CameraHost {
    GPUImageCameraView getCameraView();
}
