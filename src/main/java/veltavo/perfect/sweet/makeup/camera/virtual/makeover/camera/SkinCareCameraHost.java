package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import com.pf.makeupcam.camera.MakeupCameraController;

/**
 * What the skin care camera screen offers the parts of the live camera it reuses: its camera
 * controller, whether a shot countdown runs, whether it shows a sponsor's page, and the preview
 * state changes.
 */
public interface SkinCareCameraHost {

    void onPreviewStateChanged(boolean state);

    boolean isCountdownRunning();

    boolean isSponsored();

    MakeupCameraController getLiveCamCtrl();
}
