/*
 * Hosts a barcode camera screen that is shown only after a consent step and a camera permission
 * request. onCreate initializes the app, sets the layout and asks BipaConsentManager to show its
 * consent dialog if needed. Agreeing or skipping leads to requestCameraPermission, and cancelling
 * finishes the screen. When the permission helper calls back, showCameraFragment places a new
 * BarcodeCamFragment in the camera container, and back presses are then forwarded to it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.os.Bundle;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.BarcodeCamFragment;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;

import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.BipaDialogCallback;
import com.pf.common.utility.Log;

import consent.BipaConsentManager;

import app.resources.AppInitializer;

public class BarcodeCamActivity extends BaseFragmentActivity {
    public PermissionHint permissionHint = new PermissionHint();
    public BipaConsentManager consentManager = new BipaConsentManager();
    /**
     * Stays null until the permission callback runs, so a back press before then does nothing
     * here.
     */
    public BarcodeCamFragment cameraFragment;

    private void showCameraFragment()
    {
        cameraFragment = new BarcodeCamFragment();
        // commitAllowingStateLoss lets the replace proceed even if the callback fires after the
        // activity state was saved, where commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.cameraLayout, cameraFragment).commitAllowingStateLoss();
    }

    @Override
    public void handleBackPress()
    {
        if (cameraFragment != null)
            cameraFragment.onCancelClicked();
    }

    public final void requestCameraPermission()
    {
        // The same runnable fills both callback slots, so whichever one the helper calls, the
        // camera fragment is shown.
        Runnable callback = this::showCameraFragment;
        permissionHint.requestPrimaryPermissions(this, PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED, CameraCtrl.getCameraPermissions(), CameraCtrl.getOptionalCameraPermissions(), callback, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.verbose("BarcodeCamActivity", "onActivityResult requestCode:" + requestCode +  " resultCode:" + resultCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate, so app setup runs before any base-class creation work.
        AppInitializer.init();
        super.onCreate(savedInstanceState);
        Log.debug("BarcodeCamActivity", "onCreate");

        setContentView(R.layout.activity_barcode);

        setupPermissionCallbacks();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.debug("BarcodeCamActivity", "onNewIntent");
        super.onNewIntent(intent);
        // The null callbacks mean a new intent rechecks permissions without creating another
        // camera fragment; setIntent then makes getIntent return the new intent.
        permissionHint.requestPrimaryPermissions(this, PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED, CameraCtrl.getCameraPermissions(), CameraCtrl.getOptionalCameraPermissions(), null, null);
        setIntent(intent);
    }

    public final void setupPermissionCallbacks() {
        consentManager.showConsentIfNeeded(this, new BipaDialogBridge(this, new BipaDialogCallback() {
            @Override
            public void onAgree() {
                retryCameraPermission(BarcodeCamActivity.this);
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSkipped() {
                retryCameraPermission(BarcodeCamActivity.this);
            }
        }));
    }

    public static void retryCameraPermission(BarcodeCamActivity activity) {
        activity.requestCameraPermission();
    }
}
