/*
 * Hosts an AI camera fragment that is added only after the user passes a consent check and grants
 * camera permissions. onCreate starts that chain. Accepted or not-required consent leads to the
 * permission request, whose callback creates and attaches the fragment, while declined consent
 * finishes the activity. Once attached, the fragment receives the activity results and back
 * presses.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.os.Bundle;

import app.share.AiCamFragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;

import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.ConsentCallback;
import com.pf.common.utility.Log;

import consent.BipaConsentManager;

public final class AiCamActivity extends BaseFragmentActivity {

    public PermissionHint permissionHint = new PermissionHint();

    public BipaConsentManager consentManager = new BipaConsentManager();

    public AiCamFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state means no earlier fragments are restored, so the
        // fragment is always rebuilt through the consent and permission chain.
        super.onCreate(null);
        Log.debug("AiCamActivity", "Create");
        setContentView(R.layout.activity_skin_care);

        checkConsent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.debug("AiCamActivity", "NewIntent");
        super.onNewIntent(intent);
        // A new intent re-checks permissions with null callbacks, then replaces the stored intent
        // so later getIntent calls see it; the existing fragment is kept.
        permissionHint.requestPrimaryPermissions(
                AiCamActivity.this,
                PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
                CameraCtrl.getPrimaryPermissions(),
                CameraCtrl.getSecondaryPermissions(),
                null,
                null);
        setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.verbose("AiCamActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Before the fragment exists, only the superclass sees the result.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleBackPress() {
        // Back presses go only to the fragment, so back does nothing here until it has been added.
        if (fragment != null) {
            fragment.goBack();
        }
    }

    public final void checkConsent() {
        consentManager.showConsentIfNeeded(this, new BipaDialogBridge(this, new ConsentCallback() {
            @Override
            public void onNotRequired() {
                requestCameraPermissions();
            }

            @Override
            public void onDeclined() {
                finish();
            }

            @Override
            public void onAccepted() {
                requestCameraPermissions();
            }
        }));
    }

    public final void requestCameraPermissions() {
        // The same runnable fills both callback slots, so whichever of them the helper invokes
        // adds the fragment.
        Runnable successCallback = () -> addCameraFragment();
        permissionHint.requestPrimaryPermissions(
                AiCamActivity.this,
                PermissionHint.Type.CAMERA_FINISH_WHEN_FAILED,
                CameraCtrl.getPrimaryPermissions(),
                CameraCtrl.getSecondaryPermissions(),
                successCallback,
                successCallback);
    }

    private void addCameraFragment() {
        // The field is set before committing so onActivityResult and handleBackPress can reach the
        // fragment. The commit is asynchronous, so the fragment is placed in cameraLayout on a
        // later pass.
        fragment = new AiCamFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.cameraLayout, fragment)
                .commit();
    }
}
