package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import com.pf.makeupcam.camera.MakeupCameraController;

/**
 * A camera screen that runs the live preview without the makeup camera's tabs and panels (the acne
 * camera): its camera controller, the flash switch, whether face detection is paused (while a shot
 * is analysed), and whether it needs the exact preview size it asked for.
 */
public interface LiveCameraPreviewHost {
    void setFlashEnabled(boolean enabled);

    boolean isDetectionPaused();

    boolean prefersExactPreviewSize();

    MakeupCameraController getLiveCamCtrl();
}
