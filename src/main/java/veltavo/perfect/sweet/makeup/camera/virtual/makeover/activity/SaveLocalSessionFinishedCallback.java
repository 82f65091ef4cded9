/*
 * Ends a local save. Success, cancel and release all call finishSave, which releases the current
 * image's session and resolves the future with the state info. Unlike the fine-tune path, no UI is
 * restored.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

public class SaveLocalSessionFinishedCallback implements app.ids.TaskCallback {
    public SaveLocalSessionFinishedCallback(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SaveLocalSessionCallback parent) {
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
        // The boolean argument is ignored; the session is released on every call.
        com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().releaseSession(com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().getImageId());
        sessionCallback.future.set(
                sessionCallback.info
        );
    }

    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SaveLocalSessionCallback sessionCallback;
}
