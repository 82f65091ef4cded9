package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

/**
 * Renders the current makeup on the photo at its full size for a face switch; the render and the
 * view's buffer are then cached together (ApplyLargePhotoCallback).
 */
public class LargePhotoHandler {
    public LargePhotoHandler(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SwitchFaceHandler owner) {
        this.owner = owner;
    }

    /** Completes once the large render is handed to the cache dump; errors when it failed. */
    public final io.reactivex.Completable applyLargePhoto(java.util.List pendingTasks, com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView panZoomView, int faceIndex,
            java.util.List cachedList, java.util.List faceList, boolean flag, com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper viewBuffer) {
        final io.reactivex.subjects.CompletableSubject subject = io.reactivex.subjects.CompletableSubject.create();
        app.futures.FutureCallbacks.addCallback(com.torletro.youcammakeup.kernelctrl.BeautifierManager.getInstance().applySettingAndWait(
                        com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter.getInstance().getBeautifierSetting()),
                new veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ApplyLargePhotoCallback(
                        this, pendingTasks, panZoomView, faceIndex, cachedList, faceList, flag, viewBuffer, subject));
        return subject;
    }

    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SwitchFaceHandler owner;
}
