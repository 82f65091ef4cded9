package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

import app.futures.FutureCallbacks;
import app.makeup.background.FaceAlignmentInfo;
import background.CaptureCallback;
import app.util.ResourceUtils;

/* compiled from: AcneCameraCtrl */
public class PhotoCallback implements CaptureCallback {
    public final /* synthetic */ AcneCameraCtrl this$0;
    public final /* synthetic */ SettableFuture val$future;

    public PhotoCallback(AcneCameraCtrl acneCameraCtrl, SettableFuture settableFuture) {
        this.this$0 = acneCameraCtrl;
        this.val$future = settableFuture;
    }

    @Override
    public void onAlignmentReady(FaceAlignmentInfo fai) {
        // Each alignment is analyzed, and ResultObserver handles the outcome.
        FutureCallbacks.addCallback(AcneCameraCtrl.analyzeFrame(this.this$0, fai), new ResultObserver(this));
    }

    @Override
    public void onImageReady() {
        Log.debug("PICTURE_TAKEN", "[CameraCtrl] - onImageReady");
        // Only a pending capture detaches the frame listener and cancels its subscription, so no
        // further frames reach it.
        if (AcneCameraCtrl.isCapturePending(this.this$0)) {
            AcneCameraCtrl.getImageCapture(this.this$0).getSession().setFrameListener(null);
            AcneCameraCtrl.getCaptureSubscription(this.this$0).cancel();
        }
    }

    public final void promptTurnLeft() {
        LiveMakeupCtrl.setLiveMakeupEnabled(false);
        AcneCameraCtrl.resetTurnState(this.this$0);
        AcneCameraCtrl.showHint(this.this$0, ResourceUtils.getString(R.string.turn_left_and_hold_still));
        AcneCameraCtrl.getHintView(this.this$0).setText(R.string.turn_left_and_hold_still);
        AcneCameraCtrl ctrl = this.this$0;
        // The arrows follow the camera facing. The right-turn prompt in ResultObserver passes the
        // inverse.
        boolean facingBack = AcneCameraCtrl.isFacingBack(this.this$0);
        AcneCameraCtrl.setTurnArrowsOf(ctrl, facingBack);
    }
}
