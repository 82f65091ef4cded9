package com.torletro.clgpuimage;

/**
 * Stand-in for the GPUImage of the CLGPUImage GL renderer library (not served). It holds the scale
 * type and the filter; queued draw tasks run on the next drawFrame of the stand-in renderer, since
 * there is no GL thread.
 */
public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE_CAMERA_YUV_BUFFER, CENTER_CROP_CAMERA_YUV_BUFFER, FIT_XY_CAMERA_YUV_BUFFER, MANUALLY
    }

    public final GPUImageRenderer renderer = new GPUImageRenderer();
    public ScaleType scaleType = ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER;
    public Object filter;

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /** As the library's renderer does, a new filter learns the size it draws to (once there is one). */
    public void setFilter(Object filter) {
        this.filter = filter;
        if (filter instanceof EffectFilter && renderer.getOutputWidth() > 0 && renderer.getOutputHeight() > 0) {
            ((EffectFilter) filter).onOutputSizeChanged(renderer.getOutputWidth(), renderer.getOutputHeight());
        }
    }

    public Object getFilter() {
        return filter;
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    public void runOnDraw(Runnable runnable) {
        renderer.runOnDraw(runnable);
    }
}
