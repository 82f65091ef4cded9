/*
 * Bundles what a SwitchFaceHandler produced: the handler, a list of saved paths and an image
 * buffer, all set once in the constructor. The static getters read the paths and the buffer from a
 * given instance.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

public class DumpResult {
    public DumpResult(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SwitchFaceHandler handler, java.util.List list, com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper imageBufferWrapper) {
        this.owner = handler;
        this.savedPaths = list;
        this.imageBuffer = imageBufferWrapper;
    }

    public static java.util.List getSavedPaths(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DumpResult result) {
        return result.savedPaths;
    }

    public static com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper getImageBuffer(veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DumpResult result) {
        return result.imageBuffer;
    }

    public final veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SwitchFaceHandler owner;
    /**
     * The constructor takes a raw List, so nothing checks that the stored elements are Strings.
     */
    public final java.util.List<java.lang.String> savedPaths;
    public final com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper imageBuffer;
}
