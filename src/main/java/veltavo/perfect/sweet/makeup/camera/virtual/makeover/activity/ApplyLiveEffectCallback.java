/*
 * Handles the result of applying the live effect in a face-detect flow. On success, the PeltaRel
 * setting of the last makeup state goes to the editor's looks toolbar. On failure, the error is
 * logged. Cleanup hands control to the owning PeltaRelFaceDetectCallback's fallback.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

public class ApplyLiveEffectCallback extends app.futures.DefaultFutureCallback<java.lang.Void> {
    public ApplyLiveEffectCallback(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PeltaRelFaceDetectCallback parent) {
        super();
        this.detectCallback = parent;
    }

    @Override
    public void onSuccess(java.lang.Void voidR) {
        com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings lookSettings = makeup.state.BeautifierStateHelper.getLastMakeupState();
        // getCurrentPanel returns null unless the bottom toolbar holds a visible looks toolbar, so
        // nothing updates while another panel is open.
        if (veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.getCurrentPanel(detectCallback.activity) != null) {
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.getCurrentPanel(detectCallback.activity).updateLiveEffect(lookSettings.getPeltaRelSetting());
        }
    }

    @Override
    public void onFailure(Throwable th) {
        com.pf.common.utility.Log.errorThrowable("EditViewActivity", "detectFaceApplyPeltaRelAndEnterPanel, applyLiveEffect failed", th);
    }

    @Override
    public void cleanup() {
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PeltaRelFaceDetectCallback.runFallback(detectCallback);
    }

    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PeltaRelFaceDetectCallback detectCallback;
}
