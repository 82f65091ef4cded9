/*
 * Reacts to face detection according to how many faces were found. Exactly one face builds effect
 * settings from the current look, applies the look, and then applies the live effect with the same
 * settings. More than one face records a HAIR_DYE panel state of (true, false) and opens the panel
 * directly. No faces records (false, true), resets the live effect and opens the panel.
 * Cancellation and look-apply errors also reset the live effect and open the panel. In every case
 * the detection dialog is dismissed and the detection state cleared before branching.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

public class PeltaRelFaceDetectCallback implements com.torletro.youcammakeup.kernelctrl.VenusHelper.FaceDetectCallback {
    public PeltaRelFaceDetectCallback(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFaceDetected(java.util.List<face.FaceData> list) {
        // The list must be non-null, because size() is read here before any check.
        com.pf.common.utility.Log.debug("EditViewActivity_#141656", "after detectUpdateFaceInfo::faceList size=" + list.size());
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.dismissFaceDetectDialog();
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.clearFaceDetectState();
        // The size check alone decides this branch; the isEmpty test adds nothing when the size is
        // 1.
        if (!list.isEmpty() && list.size() == 1) {
            // The same settings object goes both to applyLook and, on success, to applyPeltaRel.
            com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings buildEffectSettings = app.beauty.settings.BeautyEffectBuilder.buildEffectSettings(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.getCurrentLook(this.activity));
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PeltaRelFaceDetectCallback select = this;
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity fromActivity = select.activity;
            // The subscription is held by the activity's disposables and observed on the main
            // thread. An error takes the fallback path instead of the live-effect apply.
            fromActivity.addDisposable(app.content.LookApplyHelper.applyLook(buildEffectSettings, app.util.HangupListeners.activityAlive(fromActivity), true).observeOn(schedulers.SchedulerProvider.mainThread()).subscribe(
                    z -> select.applyPeltaRel(buildEffectSettings, z),
                    th -> select.onDetectionError(th)
            ));
        } else if (!app.util.CollectionUtils.isEmpty(list) && list.size() > 1) {
            // With several faces the live effect is not reset before the panel opens, unlike the
            // no-face path.
            this.activity.putPanelState(com.pf.ymk.model.BeautyMode.HAIR_DYE, new veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.PanelState(true, false));
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.enterPeltaRelPanel(this.activity);
        } else {
            this.activity.putPanelState(com.pf.ymk.model.BeautyMode.HAIR_DYE, new veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.PanelState(false, true));
            fallbackToPanel();
        }
    }

    /**
     * The live effect is reset before the panel opens, so the panel starts without the live look.
     */
    public final void fallbackToPanel() {
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.resetLiveEffect(this.activity);
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.enterPeltaRelPanel(this.activity);
    }

    @Override
    public void onCancel() {
        fallbackToPanel();
    }

    /**
     * The throwable is not logged; any error only triggers the fallback.
     */
    private void onDetectionError(final Throwable th) throws Exception {
        fallbackToPanel();
    }

    private void applyPeltaRel(com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings liveLookInfo, Boolean bool) throws Exception {
        // ApplyLiveEffectCallback gets the live-effect result only while the activity is still
        // alive.
        app.futures.FutureCallbacks.addCallback(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.applyLiveEffect(this.activity, liveLookInfo), app.util.HangupListeners.filterFutureAction(app.util.HangupListeners.activityAlive(this.activity), new veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ApplyLiveEffectCallback(this)));
    }

    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity activity;

    /**
     * A static entry point that lets other classes run the fallback on a given callback.
     */
    public static void runFallback(
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PeltaRelFaceDetectCallback callback) {
        callback.fallbackToPanel();
    }
}
