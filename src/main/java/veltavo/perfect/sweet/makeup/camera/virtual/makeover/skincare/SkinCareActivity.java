/*
 * Hosts the skin care camera screen with the same consent, permission and fragment-attach flow as
 * the acne camera, sharing one PermissionHint between startup and new intents. The fragment field
 * stays null until a SkinCareFragment is attached, so activity results, key events and back
 * presses reach the fragment only once it exists. Unless a new intent carries IGNORE_NEW_INTENT,
 * it re-requests camera permissions and becomes the current intent. Each pause sends an
 * enter_background event.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSkincareLivecam;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;

import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.BipaDialogCallback;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.pf.common.utility.Log;

import intents.ActivityLauncher;
import consent.BipaConsentManager;

public final class SkinCareActivity extends BaseFragmentActivity {
    public SkinCareFragment fragment;
    public PermissionHint permissionHint = new PermissionHint();

    @Override
    public void handleBackPress() {
        if (fragment != null) {
            fragment.isCameraReady();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BeautifierManager.initialize();
        // A null bundle means fragments from a previous instance are not restored; the only
        // fragment comes from startCameraFlow.
        super.onCreate(null);        // Saved state is not restored
        Log.debug("SkinCareActivity", "Create");
        setContentView(R.layout.activity_skin_care);

        startCameraFlow();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.debug("SkinCareActivity", "NewIntent");
        super.onNewIntent(intent);

        // When IGNORE_NEW_INTENT is true the method returns before setIntent, so getIntent keeps
        // returning the earlier intent.
        if (intent.getBooleanExtra("IGNORE_NEW_INTENT", false)) {
            return;
        }

        // Null callbacks mean nothing runs after this request, unlike startCameraFlow, which
        // attaches the fragment from both callback slots.
        permissionHint.requestPrimaryPermissions(this, PermissionHint.Type.CAMERA_FAILURE_TO_LAUNCHER, CameraCtrl.getRequiredPermissions(), CameraCtrl.getOptionalPermissions(), null, null);
        setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.verbose("SkinCareActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (fragment != null) {
            // The fragment answers first; super.onKeyDown runs only when it returns false or no
            // fragment is attached.
            consumed = fragment.isToolActive(keyCode);
        }
        return consumed || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (fragment != null) {
            // Same order as onKeyDown: key-up goes to the fragment's isStepVisible first and to
            // the default handling only if that returns false.
            consumed = fragment.isStepVisible(keyCode);
        }
        return consumed || super.onKeyUp(keyCode, event);
    }

    public final void startCameraFlow() {
        new BipaConsentManager().showConsentIfNeeded(this, new BipaDialogBridge(this, new BipaDialogCallback() {
            @Override
            public void onAgree() {
                checkCameraPermission();
            }

            @Override
            public void onCancel() {
                ActivityLauncher.startLauncher(SkinCareActivity.this);
                SkinCareActivity.this.finish();
            }

            @Override
            public void onSkipped() {
                checkCameraPermission();
            }

            // The same runnable fills both callback slots of requestPrimaryPermissions, so
            // whichever of them runs adds the fragment.
            public final void checkCameraPermission() {
                final Runnable restart = () -> attachFragment();
                permissionHint.requestPrimaryPermissions(SkinCareActivity.this, PermissionHint.Type.CAMERA_FAILURE_TO_LAUNCHER, CameraCtrl.getRequiredPermissions(), CameraCtrl.getOptionalPermissions(), restart, restart);
            }

            private void attachFragment() {
                fragment = new SkinCareFragment();
                SkinCareActivity.this.getSupportFragmentManager().beginTransaction().add(R.id.cameraLayout, fragment).commitAllowingStateLoss();
            }
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        new YMKSkincareLivecam.SkincareLivecamBuilder("enter_background").send();
    }

}
