package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

/**
 * Result of DumpImageCacheTask. It holds the saved cache paths (main first, then the large photo
 * when present) and the first buffer, whose size sets the state's width and height.
 */
public class EditViewActivity$SwitchFaceHandler$1DumpResult {
    public EditViewActivity$SwitchFaceHandler$1DumpResult(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity$SwitchFaceHandler handler, java.util.List list, com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper imageBufferWrapper) {
        this.this$0 = handler;
        this.savedPaths = list;
        this.imageBuffer = imageBufferWrapper;
    }

    public static java.util.List getSavedPaths(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity$SwitchFaceHandler$1DumpResult result) {
        return result.savedPaths;
    }

    public static com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper getImageBuffer(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity$SwitchFaceHandler$1DumpResult result) {
        return result.imageBuffer;
    }

    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity$SwitchFaceHandler this$0;
    public final java.util.List<java.lang.String> savedPaths;
    public final com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper imageBuffer;
}
