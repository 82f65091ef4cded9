/*
 * Defers the face switch until the beautifier task is done with: the constructor captures the
 * handler, the face index and two lists, the success and failure hooks ignore the task, and
 * cleanup hands the captured values to SwitchFaceHandler.runSwitchFace, so the switch depends only
 * on what was captured here.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

/**
 * Success and failure do nothing. Cleanup calls runSwitchFace with the stored index and lists, so
 * the switch proceeds without reading the task result.
 */
public class BeautifierTaskCallback extends app.futures.DefaultFutureCallback<com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo> {
    public BeautifierTaskCallback(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SwitchFaceHandler handler, int i, java.util.List list, java.util.List list2) {
        super();
        this.owner = handler;
        this.index = i;
        this.faceList = list;
        this.cachedList = list2;
    }

    @Override
    public void onSuccess(com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo beautifierTaskInfo) {
    }

    @Override
    public void onFailure(Throwable th) {
    }

    @Override
    public void cleanup() {
        // The arguments go in the constructor's order (handler, index, faceList, cachedList);
        // swapping the two lists would give runSwitchFace the wrong one.
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SwitchFaceHandler.runSwitchFace(owner,
                this.index,
                this.faceList,
                this.cachedList);
    }

    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SwitchFaceHandler owner;
    public final int index;
    public final java.util.List faceList;
    public final java.util.List cachedList;
}
