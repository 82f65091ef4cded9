package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

/**
 * Like the local-session variant, but it also re-enables the UI and hides the busy indicator when
 * the activity has a UI restore pending.
 */
public class EditViewActivity$SaveFineTuneSessionCallback$SaveFinishedCallback implements app.ids.TaskCallback {
    public EditViewActivity$SaveFineTuneSessionCallback$SaveFinishedCallback(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity$SaveFineTuneSessionCallback parent) {
        this.outer = parent;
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

    /**
     * Every caller here passes true, so the session is always released. The UI is restored before
     * the future completes.
     */
    public final void finishSave(boolean z) {
        if (z) {
            com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().releaseSession(com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().getImageId());
        }
        if (veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.isUiRestorePending(outer.activity)) {
            outer.activity.setUiEnabled(true);
            outer.activity.showBusyIndicator(false);
        }
        outer.future.set(
                outer.info
        );
    }

    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity$SaveFineTuneSessionCallback outer;
}
