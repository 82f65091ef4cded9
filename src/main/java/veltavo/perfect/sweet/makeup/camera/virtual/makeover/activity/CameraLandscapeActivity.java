package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

/**
 * The makeup camera for the landscape demo stand (LiveDemoConfigHelper's landscape mode): the same
 * screen as CameraActivity, held in landscape by its manifest entry.
 */
public class CameraLandscapeActivity extends CameraActivity {
}
