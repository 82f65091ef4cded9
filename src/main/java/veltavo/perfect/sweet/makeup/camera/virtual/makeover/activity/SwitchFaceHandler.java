package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

/**
 * Moves the editor's makeup to another face of a photo with several faces (the face switcher's
 * choice). The style tasks still rendering the face being left finish first (BeautifierTaskCallback,
 * whatever their outcome); the photo as rendered, with that face's makeup in its pixels, is then
 * cached and kept as a SWITCH_FACE state with the chosen face selected (DumpImageCacheTask). A photo
 * edited above the default size is also rendered at its size (LargePhotoHandler).
 */
public class SwitchFaceHandler {
    public SwitchFaceHandler(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity activity) {
        this.activity = activity;
        this.imageId = com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().getImageId();
        this.largePhotoHandler = new veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LargePhotoHandler(this);
    }

    /** Switches to the face at index of the photo's current state; the selected face does nothing. */
    public final void switchFace(int index) {
        com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo state = com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().getImageStateOf(this.imageId);
        if (state == null || index < 0 || index >= state.faceList.size() || index == state.faceIndex) {
            return;
        }
        app.futures.FutureCallbacks.addCallback(
                com.google.common.util.concurrent.Futures.transform(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.awaitPendingTasks(this.activity),
                        done -> (com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo) null, com.google.common.util.concurrent.MoreExecutors.directExecutor()),
                new veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.BeautifierTaskCallback(this, index, state.faceList, state.originalFaces));
    }

    /** The photo as rendered now is cached and kept with the face at index selected. */
    public static void runSwitchFace(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SwitchFaceHandler handler, int index, java.util.List faceList, java.util.List cachedList) {
        final com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView panZoomView = handler.activity.findViewById(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.id.glPanZoomViewer);
        final boolean keepEdits = handler.activity.hasEdits();
        final java.util.List<String> pendingTasks = java.util.Collections.emptyList();
        app.futures.FutureCallbacks.addCallback(handler.activity.createBuffer(null, true), new app.futures.DefaultFutureCallback<com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper>() {
            @Override
            public void onSuccess(com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper rendered) {
                if (rendered == null) {
                    com.pf.common.utility.Log.error("EditViewActivity", "[switchFaceBtnClick] no rendered photo");
                    return;
                }
                if (handler.activity.isHighQualityMode()) {
                    handler.activity.addDisposable(handler.largePhotoHandler.applyLargePhoto(pendingTasks, panZoomView, index, cachedList, faceList, keepEdits, rendered)
                            .subscribe(() -> { }, rx.ErrorConsumers.errorLogger));
                    return;
                }
                new veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DumpImageCacheTask(handler, keepEdits, faceList, cachedList, index, panZoomView, pendingTasks)
                        .executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, rendered);
            }
        });
    }

    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity activity;
    public final long imageId;
    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LargePhotoHandler largePhotoHandler;
}
