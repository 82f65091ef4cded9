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
    /**
     * The owning capture callback; the controller and the shared future are reached through it.
     */
    public final /* synthetic */ PhotoCallback this$1;

    private void onWarningOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.this$1.promptTurnLeft();
    }

    private void onCaptureResult(Boolean shown) throws Exception {
        // Both flags are set before shown is checked, so both branches record the result.
        AcneCameraCtrl.setResultReceived(this.this$1.this$0, true);
        AcneCameraCtrl.resetPending(this.this$1.this$0);
        if (shown.booleanValue()) {
            long startTime;
            AcneCameraCtrl ctrl = this.this$1.this$0;
            // With no benchmark, the start time falls back to 0.
            if (AcneCameraCtrl.getBenchmark(ctrl) != null) {
                startTime = AcneCameraCtrl.getBenchmark(this.this$1.this$0).getTime();
            } else {
                startTime = 0;
            }
            AcneCameraCtrl.setStartTime(ctrl, startTime);
            // The create and show events are both sent before diagnostics start.
            YMKAcneDiagnosticEvent.createBuilder("create")
                    .addExtraParams(AcneCameraCtrl.getDiagnosticsParams(this.this$1.this$0)).send();
            YMKAcneDiagnosticEvent.createBuilder("show")
                    .addExtraParams(AcneCameraCtrl.getDiagnosticsParams(this.this$1.this$0)).send();
            AcneCameraCtrl.startDiagnostics(this.this$1.this$0);
            AcneCameraCtrl.beginAutoCapture(this.this$1.this$0);
        } else {
            AcneCameraCtrl.finishDiagnostics(this.this$1.this$0);
        }
    }

    public ResultObserver(PhotoCallback photoCallback) {
        this.this$1 = photoCallback;
    }

    @Override
    @SuppressLint({"CheckResult"})
    public void onSuccess(Void result) {
        // The product list size picks the step. One entry prompts a left turn and two prompt a
        // right turn. Any other count, zero included, stops the turn animations and starts
        // detection.
        if (AcneCameraCtrl.getProductList(this.this$1.this$0).size() == 1) {
            // The sound warning appears only while the preference is unset. When it appears, the
            // left-turn prompt waits for the dialog's OK.
            if (!PreferenceHelper.isSoundWarningShown()) {
                new AlertDialog.StyledBuilder(AcneCameraCtrl.getActivityOf(this.this$1.this$0)).hideTitle().setMessage(R.string.open_sound_warning_message).setPositiveButton(R.string.dialog_Ok, (dialog, which) -> onWarningOk(dialog, which)).show();
                PreferenceHelper.setSoundWarningShown(true);
            } else {
                this.this$1.promptTurnLeft();
            }
        } else if (AcneCameraCtrl.getProductList(this.this$1.this$0).size() == 2) {
            AcneCameraCtrl.resetTurnState(this.this$1.this$0);
            LiveMakeupCtrl.setLiveMakeupEnabled(false);
            AcneCameraCtrl.showHint(this.this$1.this$0, ResourceUtils.getString(R.string.turn_right_and_hold_still));
            AcneCameraCtrl.getHintView(this.this$1.this$0).setText(R.string.turn_right_and_hold_still);
            AcneCameraCtrl ctrl = this.this$1.this$0;
            // The arrows take the inverse of the facing flag, the opposite of what the left-turn
            // prompt passes.
            AcneCameraCtrl.setTurnArrowsOf(ctrl, !AcneCameraCtrl.isFacingBack(ctrl));
        } else {
            AcneCameraCtrl.stopAnimationOf(AcneCameraCtrl.getTurnLeftAnimation(this.this$1.this$0));
            AcneCameraCtrl.stopAnimationOf(AcneCameraCtrl.getTurnRightAnimation(this.this$1.this$0));
            AcneCameraCtrl.schedulePreview(this.this$1.this$0);
            AcneCameraCtrl.bindProductListener(this.this$1.this$0);
            // Detector errors are only logged, and no result flags are set.
            AcneCameraCtrl.getDetector(this.this$1.this$0).subscribe(shown -> onCaptureResult(shown), ErrorConsumers.errorLogger);
        }
        // Runs after every branch.
        AcneCameraCtrl.setCameraUiOf(this.this$1.this$0, true);
    }

    @Override
    public void cleanup() {
        // Completes the shared future with null whichever branch ran.
        this.this$1.val$future.set(null);
    }
}
