/*
 * Once the image buffer has been fetched, passes it with the stored state info to StatusManager's
 * local apply. SaveLocalSessionFinishedCallback completes the shared future with that info. If the
 * fetch fails, the future takes the exception and no save or session release takes place.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

public class SaveLocalSessionCallback extends app.futures.DefaultFutureCallback<com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper> {
    public SaveLocalSessionCallback(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity activity, com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo imageStateInfo, com.google.common.util.concurrent.SettableFuture settableFuture) {
        super();
        this.activity = activity;
        this.info = imageStateInfo;
        this.future = settableFuture;
    }

    @Override
    public void onSuccess(com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper imageBufferWrapper) {
        com.pf.common.utility.Log.verbose("EditViewActivity", "Finish get image and save to local session");
        // The future is not set here. SaveLocalSessionFinishedCallback sets it when the save reports any
        // outcome.
        com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().applyLocalWithCallback(this.info, imageBufferWrapper, new veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SaveLocalSessionFinishedCallback(this));
    }

    @Override
    public void onFailure(Throwable th) {
        // Failure goes straight into the future; the finished callback is never created.
        this.future.setException(th);
    }

    public final com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo info;
    public final com.google.common.util.concurrent.SettableFuture future;
    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity activity;
}
