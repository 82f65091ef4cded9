// Stand-in for the native skin-care engine (skin analysis report and detail images of a photo).
// The engine is not available here: it finds nothing to report (getSkinAnalysisReport answers
// false) and leaves the detail image's pixels as they came (the input image unchanged).
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import android.graphics.Rect;

import com.pf.makeupcam.camera.SkinCare;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;

public final class SkinCareEngine {
    private static final SkinCareEngine INSTANCE = new SkinCareEngine();

    private boolean skinCareMode;

    private SkinCareEngine() {
    }

    public static SkinCareEngine getInstance() {
        return INSTANCE;
    }

    public synchronized void setSkinCareMode(boolean enabled) {
        skinCareMode = enabled;
    }

    /** Whether the device has the memory (MB) the analysis needs; the stand-in needs none. */
    public boolean isCapacityAvailable(int megabytes) {
        return true;
    }

    /** Fills the report for the face in the picture; the stand-in finds nothing (false). */
    public synchronized boolean getSkinAnalysisReport(int[] rgbaPixels, int width, int height, int stride, Rect faceRect,
                                                      boolean detail, SkinCare.SkinAnalysisReport report, UIFaceAlignmentData faceData) {
        return false;
    }

    /** Draws the detail image into the pixels; the stand-in leaves them as they are. */
    public synchronized boolean getSkinCareDetailImage(int[] rgbaPixels, int width, int height, int stride,
                                                       SkinCare.SkinAnalysisParameters parameters) {
        return skinCareMode;
    }

    public synchronized void releaseSkinCare() {
        skinCareMode = false;
    }
}
