/*
 * Helpers for the legacy android.hardware.Camera API: picking a focus mode from a preference list,
 * resetting exposure, and sizing the preview. setCameraDisplay ties these together: it turns the
 * display rotation into a preview orientation, picks a preview size near the view's aspect ratio
 * with chooseBestPreviewSize, resizes the view so the preview covers it, and writes the parameters
 * back to the camera.
 */
package camera.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pf.cameraview.utils.ImageParameters;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import app.util.CollectionUtils;

public class CameraParamsUtils {

    /**
     * Preference runs continuous-picture, then continuous-video, then auto; null when none is
     * supported or the list is null.
     */
    public static String chooseContinuousFocus(List<String> supportedModes)
    {
        return findSupported(supportedModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * The first desired mode found in the list wins, so argument order is priority.
     */
    public static String findSupported(Collection<String> mode, String... desired_modes)
    {
        if (mode != null)
        {
            for (String o : desired_modes)
            {
                if (mode.contains(o))
                    return o;
            }
        }
        return null;
    }

    /**
     * Returns the modified parameters without applying them; the caller must pass them to
     * setParameters for any effect.
     */
    public static Camera.Parameters configureFocus(Camera current){
        Camera.Parameters p = current.getParameters();
        applyFocusMode(p);
        return p;
    }

    /**
     * Like configureFocus, it returns the parameters unapplied; exposure compensation is set to 0
     * only when the device reports a nonzero range, and failures there are swallowed.
     */
    public static Camera.Parameters configureDefaults(Camera current){

        Camera.Parameters params = current.getParameters();
        applyFocusMode(params);
        disableAutoExposureLock(params);
        try {
            if (params.getMaxExposureCompensation() != 0 || params.getMinExposureCompensation() != 0) {
                params.setExposureCompensation(0);
            }
        }catch (Throwable e){

        }
        return params;
    }

    public static void disableAutoExposureLock(Camera.Parameters params) {
        try {
            if (params.isAutoExposureLockSupported())
                params.setAutoExposureLock(false);
        }catch (Throwable ex){
        }
    }

    /**
     * Falls back to macro, then EDOF; if none of the five modes is supported, the current mode is
     * left alone.
     */
    public static void applyFocusMode(Camera.Parameters params) {
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        String val = CameraParamsUtils.chooseContinuousFocus(supportedFocusModes);
        if (val == null) {
            val = CameraParamsUtils.findSupported(supportedFocusModes, Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_EDOF);
        }
        if (val != null)
            params.setFocusMode(val);
    }

    /**
     * Reads the view's current width and height, so the view must already be measured for the
     * sizing to make sense.
     */
    public static void setCameraDisplay(int cameraId, Camera cam, View cameraLayout){
        ImageParameters mImageParams = new ImageParameters();
        int degrees = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager wm = (WindowManager) cameraLayout.getContext().getSystemService(Context.WINDOW_SERVICE);

        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        int displayOrientation;
        // Front cameras are mirrored, so the sum is inverted: sensor orientation 270 at rotation 0
        // gives (270+0)%360 = 270, then (360-270)%360 = 90. A back camera at 90 with rotation 90
        // gives (90-90+360)%360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (info.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        mImageParams.mDisplayOrientation = displayOrientation;
        mImageParams.mLayoutOrientation = degrees;
        cam.setDisplayOrientation(displayOrientation);
        Camera.Parameters parameters = cam.getParameters();

        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();

        Camera.Size previewSize = chooseBestPreviewSize(previewSizes,cameraLayout.getWidth(),cameraLayout.getHeight());

        // Throws NullPointerException when the camera reports no preview sizes.
        Objects.requireNonNull(previewSize);
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        float previewWidth;
        float previewHeight;
        // Swaps the preview dimensions in portrait so the ratio is taken in the view's
        // orientation.
        if (cameraLayout.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
        } else {
            previewWidth = previewSize.height;
            previewHeight = previewSize.width;
        }

        float ratio = previewWidth / previewHeight;
        int w,h;
        float viewRatio = cameraLayout.getWidth() / (float) cameraLayout.getHeight();
        // Scale size to fit view
        if (viewRatio < ratio) {
            // The view is narrower than the preview, so height is kept and width grows: preview
            // 720x1280 (ratio 0.5625) in a 1080x2340 view gives w = round(2340*0.5625) = 1316, h =
            // 2340, and the centered layout extends past the view's sides.
            w = (int) Math.round(cameraLayout.getHeight() * ratio);
            h = cameraLayout.getHeight();
        } else {
            w = cameraLayout.getWidth();
            h = (int) Math.round(cameraLayout.getWidth() / ratio);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w,h);
        lp.gravity = Gravity.CENTER;
        cameraLayout.setLayoutParams(lp);
        // Continuous-picture focus is set only if offered; otherwise the camera's current focus
        // mode is kept.
        List<String> FocusModes = parameters.getSupportedFocusModes();
        if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        cam.setParameters(parameters);
    }

    /**
     * Two passes over ratios taken as short side over long side. The first keeps sizes whose ratio
     * error is no worse than the best so far and whose long side is strictly below the view's long
     * side, preferring the one closest to it; the best error updates even when a size is rejected
     * as too big. For a 1080x1920 view (target 0.5625, limit 1920): 1920x1080 matches the ratio
     * but is not below 1920, 1280x720 is taken, and 640x480 (0.75) is skipped.
     */
    public static Camera.Size chooseBestPreviewSize(List<Camera.Size> mSupportedPreviewSizes, int mViewWidth, int mViewHeight){
        if (CollectionUtils.isEmpty(mSupportedPreviewSizes)) return null;
        double targetRatio = mViewHeight > mViewWidth ? mViewWidth / (double) mViewHeight : mViewHeight / (double) mViewWidth;
        Camera.Size optimalSize = null;
        double minRatioError = Double.MAX_VALUE;
        double minWidthError = Double.MAX_VALUE;
        int targetHeight = mViewHeight > mViewWidth? mViewHeight:mViewWidth;
        for (Camera.Size size : mSupportedPreviewSizes) {
            if (size.width > size.height) {
                double ratio = size.height / (double) (size.width);
                if (Math.abs(ratio - targetRatio) <= minRatioError) {
                    minRatioError = Math.abs(ratio - targetRatio);
                    if (Math.abs(size.width - targetHeight) < minWidthError && size.width < targetHeight) {
                        minWidthError = Math.abs(size.width - targetHeight);
                        optimalSize = size;
                    }
                }
            } else {
                double ratio = size.width / (double) size.height;
                if (Math.abs(ratio - targetRatio) <= minRatioError) {
                    minRatioError = Math.abs(ratio - targetRatio);
                    if (Math.abs(size.height - targetHeight) < minWidthError && size.height < targetHeight) {
                        minWidthError = Math.abs(size.height - targetHeight);
                        optimalSize = size;
                    }
                }
            }
        }
        // If no size is smaller than the view, take the closest ratio regardless of size; ties
        // keep the earliest.
        if (optimalSize == null) {
            minRatioError = Double.MAX_VALUE;
            for (Camera.Size size : mSupportedPreviewSizes) {
                if (size.width > size.height) {
                    double ratio = size.height / (double) size.width;
                    if (Math.abs(ratio - targetRatio) < minRatioError) {
                        optimalSize = size;
                        minRatioError = Math.abs(ratio - targetRatio);
                    }
                } else {
                    double ratio = size.width / (double) size.height;
                    if (Math.abs(ratio - targetRatio) < minRatioError) {
                        optimalSize = size;
                        minRatioError = Math.abs(ratio - targetRatio);
                    }
                }
            }
        }
        return optimalSize;
    }

}
