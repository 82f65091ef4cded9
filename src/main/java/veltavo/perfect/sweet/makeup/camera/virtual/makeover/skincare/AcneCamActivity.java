/*
 * Hosts the acne camera screen: on create it initializes the beautifier, sets the layout, then
 * runs consent and permission checks before adding an AcneCameraFragment to cameraLayout. The
 * fragment field stays null until that flow finishes, so new intents and back presses reach the
 * fragment only once it exists. Cancelling consent returns to the launcher and closes the
 * activity, and each pause sends an enter_background event.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare;

import android.content.Intent;
import android.os.Bundle;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAcneCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;

import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.BipaDialogCallback;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.pf.common.utility.Log;

import intents.ActivityLauncher;
import consent.BipaConsentManager;

public class AcneCamActivity extends BaseFragmentActivity {
    public AcneCameraFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; passing null to super means no saved fragments are restored,
        // so after recreation the fragment comes only from startCameraFlow.
        BeautifierManager.initialize();
        super.onCreate(null);        // Saved state is not restored
        Log.debug("AcneCamActivity", "Create");
        setContentView(R.layout.activity_acne_cam);

        startCameraFlow();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (fragment != null) {
            fragment.onNewIntent(intent);
        }
    }

    @Override
    public void handleBackPress() {
        if (fragment != null) {
            fragment.isCameraReady();
        }
    }

    public final void startCameraFlow() {
        new BipaConsentManager().showConsentIfNeeded(this, new BipaDialogBridge(this, new BipaDialogCallback() {
            @Override
            public void onAgree() {
                checkCameraPermission();
            }

            @Override
            public void onCancel() {
                ActivityLauncher.startLauncher(AcneCamActivity.this);
                AcneCamActivity.this.finish();
            }

            @Override
            public void onSkipped() {
                checkCameraPermission();
            }

            // The same runnable fills both callback slots of requestPrimaryPermissions, so
            // whichever of them runs attaches the fragment.
            public final void checkCameraPermission() {
                final Runnable restart = () -> attachFragment();
                new PermissionHint().requestPrimaryPermissions(AcneCamActivity.this, PermissionHint.Type.CAMERA_FAILURE_TO_LAUNCHER, CameraCtrl.getRequiredPermissions(), CameraCtrl.getOptionalPermissions(), restart, restart);
            }

            private void attachFragment() {
                fragment = new AcneCameraFragment();
                // commitAllowingStateLoss lets the add go through even if the callback fires after
                // the activity's state was saved, where commit would throw.
                AcneCamActivity.this.getSupportFragmentManager().beginTransaction().add(R.id.cameraLayout, fragment).commitAllowingStateLoss();
            }
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        YMKAcneCamEvent.createBuilder("enter_background").send();
    }

}
