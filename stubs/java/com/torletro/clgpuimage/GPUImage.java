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

    public void setFilter(Object filter) {
        this.filter = filter;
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
