/*
 * Reacts to a finished frame analysis by advancing a guided capture, choosing the step from the
 * size of the controller's product list. With one entry it asks the user to turn left, first
 * showing a one-time sound warning; with two entries it asks them to turn right. Otherwise it
 * stops the turn animations, schedules the preview and subscribes to the detector, whose result
 * either starts diagnostics and auto capture or finishes diagnostics. cleanup sets the
 * PhotoCallback's future to null.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAcneDiagnosticEvent;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

import app.futures.DefaultFutureCallback;
import app.util.ResourceUtils;
import rx.ErrorConsumers;

import w.dialogs.AlertDialog;

/* compiled from: AcneCameraCtrl */
public class ResultObserver extends DefaultFutureCallback<Void> {
    public final PhotoCallback photoCallback;

    private void onWarningOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.photoCallback.promptTurnLeft();
    }

    /**
     * Runs for each value the detector emits in the last branch of onSuccess; true starts
     * diagnostics after sending create and show events, false finishes them.
     */
    private void onCaptureResult(Boolean shown) throws Exception {
        AcneCameraCtrl.setResultReceived(this.photoCallback.cameraCtrl, true);
        AcneCameraCtrl.resetPending(this.photoCallback.cameraCtrl);
        if (shown.booleanValue()) {
            long startTime;
            AcneCameraCtrl ctrl = this.photoCallback.cameraCtrl;
            // The start time falls back to 0 when no benchmark exists, otherwise it is the
            // benchmark's getTime value.
            if (AcneCameraCtrl.getBenchmark(ctrl) != null) {
                startTime = AcneCameraCtrl.getBenchmark(this.photoCallback.cameraCtrl).getTime();
            } else {
                startTime = 0;
            }
            AcneCameraCtrl.setStartTime(ctrl, startTime);
            YMKAcneDiagnosticEvent.createBuilder("create")
                    .addExtraParams(AcneCameraCtrl.getDiagnosticsParams(this.photoCallback.cameraCtrl)).send();
            YMKAcneDiagnosticEvent.createBuilder("show")
                    .addExtraParams(AcneCameraCtrl.getDiagnosticsParams(this.photoCallback.cameraCtrl)).send();
            AcneCameraCtrl.startDiagnostics(this.photoCallback.cameraCtrl);
            AcneCameraCtrl.beginAutoCapture(this.photoCallback.cameraCtrl);
        } else {
            AcneCameraCtrl.finishDiagnostics(this.photoCallback.cameraCtrl);
        }
    }

    public ResultObserver(PhotoCallback photoCallback) {
        this.photoCallback = photoCallback;
    }

    @Override
    @SuppressLint({"CheckResult"})
    public void onSuccess(Void result) {
        // Example: a list of size 1 leads to the left-turn prompt and size 2 to the right-turn
        // prompt, while 0 or 3 and more fall to the final branch that subscribes to the detector.
        if (AcneCameraCtrl.getProductList(this.photoCallback.cameraCtrl).size() == 1) {
            if (!PreferenceHelper.isSoundWarningShown()) {
                // The flag is saved right after show returns, not on tap, so the warning is not
                // shown again even if the dialog closes without OK, in which case promptTurnLeft
                // is not reached on this pass.
                new AlertDialog.StyledBuilder(AcneCameraCtrl.getActivityOf(this.photoCallback.cameraCtrl)).hideTitle().setMessage(R.string.open_sound_warning_message).setPositiveButton(R.string.dialog_Ok, (dialog, which) -> onWarningOk(dialog, which)).show();
                PreferenceHelper.setSoundWarningShown(true);
            } else {
                this.photoCallback.promptTurnLeft();
            }
        } else if (AcneCameraCtrl.getProductList(this.photoCallback.cameraCtrl).size() == 2) {
            AcneCameraCtrl.resetTurnState(this.photoCallback.cameraCtrl);
            LiveMakeupCtrl.setLiveMakeupEnabled(false);
            AcneCameraCtrl.showHint(this.photoCallback.cameraCtrl, ResourceUtils.getString(R.string.turn_right_and_hold_still));
            AcneCameraCtrl.getHintView(this.photoCallback.cameraCtrl).setText(R.string.turn_right_and_hold_still);
            AcneCameraCtrl ctrl = this.photoCallback.cameraCtrl;
            // Arrows get the opposite of isFacingBack here, while promptTurnLeft passes
            // isFacingBack unchanged.
            AcneCameraCtrl.setTurnArrowsOf(ctrl, !AcneCameraCtrl.isFacingBack(ctrl));
        } else {
            AcneCameraCtrl.stopAnimationOf(AcneCameraCtrl.getTurnLeftAnimation(this.photoCallback.cameraCtrl));
            AcneCameraCtrl.stopAnimationOf(AcneCameraCtrl.getTurnRightAnimation(this.photoCallback.cameraCtrl));
            AcneCameraCtrl.schedulePreview(this.photoCallback.cameraCtrl);
            AcneCameraCtrl.bindProductListener(this.photoCallback.cameraCtrl);
            AcneCameraCtrl.getDetector(this.photoCallback.cameraCtrl).subscribe(shown -> onCaptureResult(shown), ErrorConsumers.errorLogger);
        }
        // Reached by all three branches; in the dialog case the camera UI is enabled before the
        // user taps OK.
        AcneCameraCtrl.setCameraUiOf(this.photoCallback.cameraCtrl, true);
    }

    @Override
    public void cleanup() {
        this.photoCallback.future.set(null);
    }
}
