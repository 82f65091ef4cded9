package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

/**
 * Runs after the activity's pending tasks settle. Only cleanup is overridden, so the result is not
 * inspected before face switch is entered.
 */
public class EditViewActivity$SwitchFaceHandler$1DumpImageCacheTask$SaveStateCallback$PendingTasksCallback extends app.futures.DefaultFutureCallback<java.lang.Void> {
    public EditViewActivity$SwitchFaceHandler$1DumpImageCacheTask$SaveStateCallback$PendingTasksCallback(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity$SwitchFaceHandler$1DumpImageCacheTask$SaveStateCallback parent) {
        super();
        this.outer = parent;
    }

    @Override
    public void cleanup() {
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity$SwitchFaceHandler$1DumpImageCacheTask$SaveStateCallback.runEnterFaceSwitch(outer);
    }

    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity$SwitchFaceHandler$1DumpImageCacheTask$SaveStateCallback outer;
}
