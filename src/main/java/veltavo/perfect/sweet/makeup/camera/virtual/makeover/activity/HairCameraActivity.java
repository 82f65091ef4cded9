/*
 * Hair camera variant of the camera screen that additionally reports a named view pause to Globals
 * whenever paused.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

public class HairCameraActivity extends CameraActivity {
    @Override
    public void onPause() {
        super.onPause();
        Globals.getInstance().onViewPause("peltaRelCameraView");
    }
}
