/*
 * Future callback with no result value that, in its cleanup step, passes the SaveStateCallback it
 * was built with to SaveStateCallback.runEnterFaceSwitch.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

public class PendingTasksCallback extends app.futures.DefaultFutureCallback<java.lang.Void> {
    public PendingTasksCallback(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SaveStateCallback parent) {
        super();
        this.saveStateCallback = parent;
    }

    @Override
    public void cleanup() {
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SaveStateCallback.runEnterFaceSwitch(saveStateCallback);
    }

    /**
     * Set once by the constructor and read only by cleanup.
     */
    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SaveStateCallback saveStateCallback;
}
