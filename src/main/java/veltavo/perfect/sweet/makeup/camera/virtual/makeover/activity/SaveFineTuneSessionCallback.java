/*
 * Once the image buffer has been fetched, passes it with the stored state info to StatusManager's
 * fine-tune apply, using tab type NONE. SaveFineTuneSessionFinishedCallback then completes the
 * shared future with that info. A failed fetch completes the future with its exception instead.
 * The activity, info and future are kept as fields so the finished callback can reach them.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

public class SaveFineTuneSessionCallback extends app.futures.DefaultFutureCallback<com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper> {
    public SaveFineTuneSessionCallback(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity activity, com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo imageStateInfo, com.google.common.util.concurrent.SettableFuture settableFuture) {
        super();
        this.activity = activity;
        this.info = imageStateInfo;
        this.future = settableFuture;
    }

    @Override
    public void onSuccess(com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper imageBufferWrapper) {
        com.pf.common.utility.Log.verbose("EditViewActivity", "Finish get image and save to finetune session");
        // The save reports through SaveFineTuneSessionFinishedCallback, which holds this object to
        // reach its fields.
        com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().applyFineTuneWithCallback(this.info, imageBufferWrapper, veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.FineTuneToolBar.FineTuneTabType.NONE, new veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SaveFineTuneSessionFinishedCallback(this));
    }

    @Override
    public void onFailure(Throwable th) {
        // On a fetch failure the save never starts. The session is not released and the UI restore
        // in SaveFineTuneSessionFinishedCallback does not run.
        this.future.setException(th);
    }

    /**
     * The finished callback reads all three fields, so they must stay set for the life of the
     * save.
     */
    public final com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo info;
    public final com.google.common.util.concurrent.SettableFuture future;
    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity activity;
}
