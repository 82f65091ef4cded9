/*
 * Receives the outcome of saving the switch-face state. Success passes the current session's face
 * list and index to the pan-zoom view, and failure is logged. cleanup closes the face panel,
 * refreshes Venus asynchronously, and waits for the activity's pending tasks before handing over
 * to PendingTasksCallback. enterFaceSwitch, also reachable through the static runEnterFaceSwitch,
 * applies the face change to the activity's views. The view and activity are reached through the
 * DumpImageCacheTask that created this callback.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

public class SaveStateCallback
        extends app.futures.DefaultFutureCallback<com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo> {
    public SaveStateCallback(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DumpImageCacheTask parent) {
        super();
        this.dumpTask = parent;
    }

    @Override
    public void onSuccess(com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo imageStateInfo) {
        // The face list and index come from the current session, not from the returned info.
        dumpTask.panZoomView.setFaceListAndIndex(makeup.state.BeautifierStateHelper.statusManager.getCurrentSession().getFaceListAndIndex());
    }

    @Override
    public void onFailure(Throwable th) {
        // A failed save is only logged; the pan-zoom view keeps its previous faces.
        com.pf.common.utility.Log.errorThrowable("EditViewActivity", "[switchFaceBtnClick] saveImageState", th);
    }

    @Override
    public void cleanup() {
        // The face panel is closed and the progress view bound to a new session before the Venus
        // refresh starts.
        closeFacePanel();
        com.torletro.youcammakeup.kernelctrl.BeautifierManager.getInstance().refreshVenusAsync();
        // PendingTasksCallback is given this callback and runs after the activity's pending tasks
        // finish.
        app.futures.FutureCallbacks.addCallback(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.awaitPendingTasks(dumpTask.owner.activity),
                new veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PendingTasksCallback(this));
    }

    /**
     * A static entry point so another class can run enterFaceSwitch on a given callback.
     */
    public static void runEnterFaceSwitch(
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SaveStateCallback callback) {
        callback.enterFaceSwitch();
    }

    /**
     * Drops the local edits of the face left, then reports the face change. With a panel open, the
     * panel is refreshed; otherwise the switch view updates at
     * once.
     */
    public final void enterFaceSwitch() {
        // Local edits are released only when a session is returned for the current image id.
        if (com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().getOrCreateSession(com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().getImageId()) != null) {
            com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().releaseLocal();
        }
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.getFaceChangeController(dumpTask.owner.activity).onFaceChanged(com.torletro.youcammakeup.kernelctrl.FaceChangeController.Source.SWITCH_FACE_BUTTON);
        // With a panel open, the switch view is updated only after the panel's selection refresh
        // succeeds.
        if (veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.getCurrentPanel(dumpTask.owner.activity) != null) {
            final app.editflow.Session session = dumpTask.owner.activity.openSession();
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity activity = dumpTask.owner.activity;
            // The session is closed once the panel refresh ends, whatever its outcome.
            activity.addDisposable(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.getCurrentPanel(activity).refreshSelection(true, true, false).doFinally(
                    session::close
            ).subscribe(
                    () -> restoreFaceView()
                    , rx.ErrorConsumers.errorLogger
            ));
            return;
        }
        // Without a panel, the switch view updates at once with the same arguments that
        // restoreFaceView uses.
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.updateFaceSwitchView(dumpTask.owner.activity, false, true);
    }

    /**
     * Runs only when the panel refresh completes; a refresh error is logged and the view is left
     * as it was.
     */
    private void restoreFaceView() throws Exception {
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.updateFaceSwitchView(dumpTask.owner.activity, false, true);
    }

    public final void closeFacePanel() {
        // The new session is bound to the face-switch progress view and is not closed in this
        // method.
        final app.editflow.Session session = dumpTask.owner.activity.openSession();
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.getFaceSwitchViews(dumpTask.owner.activity).progressView.bindSession(
                session
        );
        // The panel is closed only when it is showing.
        if (dumpTask.owner.activity.getPanelViews().facePanel.isShowing()) {
            dumpTask.owner.activity.getPanelViews().facePanel.close();
        }
    }

    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DumpImageCacheTask dumpTask;
}
