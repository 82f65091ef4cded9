/*
 * Ends a fine-tune save. Success, cancel and release all call finishSave(true), so each outcome
 * releases the current image's session, may restore the UI, and resolves the future with the state
 * info. The future never gets an exception from this class.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

public class SaveFineTuneSessionFinishedCallback implements app.ids.TaskCallback {
    public SaveFineTuneSessionFinishedCallback(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SaveFineTuneSessionCallback parent) {
        this.sessionCallback = parent;
    }

    @Override
    public void onSucceed() {
        finishSave(true);
    }

    @Override
    public void cancel() {
        finishSave(true);
    }

    @Override
    public void release() {
        finishSave(true);
    }

    public final void finishSave(boolean z) {
        // Every caller shown passes true, so the session is always released.
        if (z) {
            com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().releaseSession(com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().getImageId());
        }
        // The UI is re-enabled and the busy indicator hidden only when the activity reports that a
        // restore is pending.
        if (veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.isUiRestorePending(sessionCallback.activity)) {
            sessionCallback.activity.setUiEnabled(true);
            sessionCallback.activity.showBusyIndicator(false);
        }
        // Even a cancel resolves the future with the info rather than an error.
        sessionCallback.future.set(
                sessionCallback.info
        );
    }

    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SaveFineTuneSessionCallback sessionCallback;
}
