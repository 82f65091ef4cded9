// Stand-in for the native skin-care engine (skin analysis report and detail images of a photo).
// The engine is not available here: it reports the live engine stand-in's scores for the face it is
// given and leaves the detail image's pixels as they came (the input image unchanged).
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import android.graphics.Rect;

import com.pf.makeupcam.camera.SkinCare;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;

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

    /**
     * Fills the report for the face in the picture with the scores the live engine stand-in reports
     * (UIVenusJNI.skinReport: plain ones unless a test sets others); false without a face or scores.
     */
    public synchronized boolean getSkinAnalysisReport(int[] rgbaPixels, int width, int height, int stride, Rect faceRect,
                                                      boolean detail, SkinCare.SkinAnalysisReport report, UIFaceAlignmentData faceData) {
        SkinCare.SkinAnalysisReport found = UIVenusJNI.skinReport;
        if (found == null || faceRect == null || faceRect.isEmpty() || report == null) {
            return false;
        }
        report.skin_age = found.skin_age;
        report.total_score = found.total_score;
        report.spot_report = found.spot_report;
        report.wrinkle_report = found.wrinkle_report;
        report.texture_report = found.texture_report;
        report.dark_circle_report = found.dark_circle_report;
        return true;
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
