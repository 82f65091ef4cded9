/*
 * Receives capture events for an AcneCameraCtrl and completes a shared future through a
 * ResultObserver. When face alignment arrives it analyzes the frame and hands the result to a
 * ResultObserver, whose cleanup sets this future. When an image is ready during a pending capture,
 * it detaches the frame listener and cancels the capture subscription. ResultObserver calls
 * promptTurnLeft to ask the user to turn left.
 */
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
    public final AcneCameraCtrl cameraCtrl;
    public final SettableFuture future;

    public PhotoCallback(AcneCameraCtrl acneCameraCtrl, SettableFuture settableFuture) {
        this.cameraCtrl = acneCameraCtrl;
        this.future = settableFuture;
    }

    @Override
    public void onAlignmentReady(FaceAlignmentInfo fai) {
        FutureCallbacks.addCallback(AcneCameraCtrl.analyzeFrame(this.cameraCtrl, fai), new ResultObserver(this));
    }

    @Override
    public void onImageReady() {
        Log.debug("PICTURE_TAKEN", "[CameraCtrl] - onImageReady");
        // Only a pending capture is torn down; otherwise the listener and subscription stay in
        // place.
        if (AcneCameraCtrl.isCapturePending(this.cameraCtrl)) {
            AcneCameraCtrl.getImageCapture(this.cameraCtrl).getSession().setFrameListener(null);
            AcneCameraCtrl.getCaptureSubscription(this.cameraCtrl).cancel();
        }
    }

    public final void promptTurnLeft() {
        LiveMakeupCtrl.setLiveMakeupEnabled(false);
        AcneCameraCtrl.resetTurnState(this.cameraCtrl);
        AcneCameraCtrl.showHint(this.cameraCtrl, ResourceUtils.getString(R.string.turn_left_and_hold_still));
        AcneCameraCtrl.getHintView(this.cameraCtrl).setText(R.string.turn_left_and_hold_still);
        boolean facingBack = AcneCameraCtrl.isFacingBack(this.cameraCtrl);
        AcneCameraCtrl.setTurnArrowsOf(this.cameraCtrl, facingBack);
    }
}
