/*
 * Handles the result of a beautifier task on the large photo. A non-null result starts a
 * DumpImageCacheTask on the shared thread pool with the first buffer and the result buffer, then
 * completes the subject. A null result or a failure ends the subject with an error instead. Every
 * constructor argument except the subject is passed unchanged to the dump task, which uses it to
 * build and save the switch-face state.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.AsyncTask;

import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

public class ApplyLargePhotoCallback extends app.futures.DefaultFutureCallback<com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo> {
    public ApplyLargePhotoCallback(
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LargePhotoHandler handler,
            java.util.List list,
            com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView pz,
            int i,
            java.util.List list2,
            java.util.List list3,
            boolean z, com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper imageBufferWrapper,
            io.reactivex.subjects.CompletableSubject completableSubject) {
        super();
        this.largePhotoHandler = handler;
        this.pendingTasks = list;
        this.panZoomView = pz;
        this.faceIndex = i;
        this.cachedList = list2;
        this.faceList = list3;
        this.flag = z;
        this.firstWrapper = imageBufferWrapper;
        this.subject = completableSubject;
    }

    @Override
    public void onSuccess(@androidx.annotation.Nullable com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo beautifierTaskInfo) {
        if (beautifierTaskInfo != null) {
            com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper largeWrapper = beautifierTaskInfo.getResultBuffer();
            // The subject completes as soon as the dump task is queued, not when caching finishes.
            // The result buffer goes in as the second array element, so the task saves it to the
            // large-photo folder.
            new DumpImageCacheTask(largePhotoHandler.owner, flag, faceList, cachedList, faceIndex, panZoomView, pendingTasks)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ImageBufferWrapper[]{firstWrapper, largeWrapper});

            this.subject.onComplete();
            return;
        }
        // A null result counts as an error, so subscribers never see a completion without a
        // buffer.
        this.subject.onError(new java.lang.IllegalStateException("applyLargePhoto return null result"));
    }

    @Override
    public void onFailure(Throwable th) {
        // Failures pass through unchanged; no dump task is started.
        this.subject.onError(th);
    }

    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LargePhotoHandler largePhotoHandler;
    public final java.util.List pendingTasks;

    public final com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView panZoomView;

    public final int faceIndex;

    public final java.util.List cachedList;

    public final java.util.List faceList;

    public final boolean flag;

    public final com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper firstWrapper;

    public final io.reactivex.subjects.CompletableSubject subject;
}
