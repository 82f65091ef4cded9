/*
 * Writes one or two image buffers to the cache in the background, then builds a SWITCH_FACE image
 * state for the chosen face on the main thread and saves it through StatusManager. doInBackground
 * returns the saved paths in a fixed order: the session cache path first and the large-photo path
 * second. onPostExecute reads them back by position. The save's outcome goes to a
 * SaveStateCallback only while the activity is alive, and that callback reads this task's
 * panZoomView and owner. faceIndex must be a valid index into faceList, because the chosen face's
 * alignment and rect are read from it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;

public class DumpImageCacheTask extends android.os.AsyncTask<com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper, java.lang.Void, veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DumpResult> {
    public DumpImageCacheTask(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SwitchFaceHandler handler, boolean z, java.util.List list, java.util.List list2, int i, com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView gLPanZoomView, java.util.List list3) {
        super();
        this.owner = handler;
        this.flag = z;
        this.faceList = list;
        this.cachedList = list2;
        this.faceIndex = i;
        this.panZoomView = gLPanZoomView;
        this.pendingTasks = list3;
    }

    // The second buffer, when given, is the large photo and is cached in its own folder.
    @Override
    public veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DumpResult doInBackground(com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper... imageBufferWrapperArr) {
        // At least one buffer is required; an empty argument array throws
        // ArrayIndexOutOfBoundsException here.
        com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper imageBufferWrapper = imageBufferWrapperArr[0];
        // Only an array of exactly two buffers carries a large photo; with one buffer, or three or
        // more, no second path is saved.
        com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper imageBufferWrapper2 = imageBufferWrapperArr.length == 2 ? imageBufferWrapperArr[1] : null;
        // The list order is relied on later: index 0 is always the session cache path, and index 1
        // appears only for the large photo.
        java.util.ArrayList arrayList = new java.util.ArrayList(2);
        String saveToCache = app.imagecache.ImageBufferUtils.saveToCache(imageBufferWrapper, com.torletro.youcammakeup.kernelctrl.status.StatusManager.getGlobalSessionPath());
        arrayList.add(saveToCache);
        if (imageBufferWrapper2 != null) {
            java.io.File file = new java.io.File(com.torletro.youcammakeup.kernelctrl.status.StatusManager.getLargePhotoPath());
            // mkdir creates only the last element of the path and its return value is not checked.
            if (!file.exists()) {
                file.mkdir();
            }
            arrayList.add(app.imagecache.ImageBufferUtils.saveToCache(imageBufferWrapper2, com.torletro.youcammakeup.kernelctrl.status.StatusManager.getLargePhotoPath()));
        }
        // The first buffer rides along because its width and height define the saved state.
        return new veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DumpResult(this.owner, arrayList, imageBufferWrapper);
    }

    @Override
    public void onPostExecute(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DumpResult result) {
        String source = (String) veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DumpResult.getSavedPaths(result).get(0);
        String path;
        // A list of size 2 means the large photo was cached. Otherwise the state gets an empty
        // large-photo path.
        if (veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DumpResult.getSavedPaths(result).size() == 2) {
            path = (String) veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DumpResult.getSavedPaths(result).get(1);
        } else {
            path = "";
        }
        com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo imageStateOf = com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().getImageStateOf(this.owner.imageId);
        // The existing state supplies the orientation. Without it the task logs and returns, so
        // nothing is saved and SaveStateCallback never runs.
        if (imageStateOf == null) {
            com.pf.common.utility.Log.error("EditViewActivity", "#DumpImageCache, curState is null!");
            return;
        }
        com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper wrapper = veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DumpResult.getImageBuffer(result);
        effect.SessionOptions options = new effect.SessionOptions();
        // The constructor's boolean only sets whether the session options are enabled.
        options.setEnabled(this.flag);

        // Width and height come from the first buffer, and orientation from the existing state.
        // Alignment and rect come from faceList at faceIndex, which fills both the selected and
        // the face index. For example, with three faces and faceIndex 2, the third face's
        // alignment and rect are stored. cachedList becomes the original faces.
        com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo imageStateInfo = ImageStateInfo.builder()
                .imageId(owner.imageId).width(wrapper.getWidth()).height(wrapper.getHeight()).orientation(imageStateOf.orientation).faceList(faceList)
                .originalFaces(cachedList)
                .alignment(((face.FaceData) faceList.get(faceIndex)).getFaceInfo().getAlignment())
                .rect(((face.FaceData) faceList.get(faceIndex)).getFaceInfo().getRect()).selectedFaceIndex(faceIndex).faceIndex(faceIndex).cachePath(source)
                .options(options).largePhotoPath(path).type(ImageStateInfo.Type.SWITCH_FACE)
                // The face switched to starts without makeup; the face left keeps its makeup in the pixels.
                .lookSettings(new com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings())
                .build();

        // The save runs on the activity's executor together with pendingTasks. The activity-alive
        // filter drops the callback once the activity is gone.
        app.futures.FutureCallbacks.addCallback(com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().saveImageStateWithExecutor(imageStateInfo, wrapper,
                this.owner.activity.executor, this.pendingTasks), app.util.HangupListeners.filterFutureCallback(app.util.HangupListeners.activityAlive(this.owner.activity),
                new veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SaveStateCallback(this)));
    }

    /**
     * These fields are read again by SaveStateCallback through its dumpTask reference.
     */
    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SwitchFaceHandler owner;
    public final boolean flag;
    public final java.util.List faceList;
    public final java.util.List cachedList;
    public final int faceIndex;
    public final com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView panZoomView;
    public final java.util.List pendingTasks;
}
