package com.pf.makeupcam.utility;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.pf.pfcamera.PfCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.appinfo.PfCommons;

/**
 * Camera (android.hardware.Camera) helpers the camera screens share: which camera id has a
 * facing, how the preview is rotated on the display, which focus modes a camera has, NV21 crops,
 * the preview size a GPU benchmark allows, and whether the device may use a camera at all.
 * Facings are Camera.CameraInfo's: 0 back, 1 front.
 */
public final class CameraIdUtils {

    private static final String TAG = "CameraIdUtils";

    /** Frame rate a preview size must reach by the benchmark's estimate to be chosen. */
    public static final float MIN_FRAME_RATE = 15f;

    /** The device had at least one camera when this class loaded (the checks below ask again). */
    public static final boolean supported = Camera.getNumberOfCameras() > 0;

    /** Largest picture size first. */
    public static final Comparator<Camera.Size> PICTURE_SIZE_DESC = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size a, Camera.Size b) {
            return Long.compare((long) b.width * b.height, (long) a.width * a.height);
        }
    };

    private CameraIdUtils() {
    }

    /** The first camera with that facing; without one, camera 0 (-1 when there is no camera). */
    public static int getCameraId(int facing) {
        final int count = Camera.getNumberOfCameras();
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return count > 0 ? 0 : -1;
    }

    @NonNull
    public static Camera.CameraInfo getCameraInfo(int cameraId) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    /** The camera's facing, -1 for an id no camera has. */
    public static int getFacing(int cameraId) {
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            return -1;
        }
        return getCameraInfo(cameraId).facing;
    }

    /** The info of the first camera with that facing, null when the device has none. */
    @Nullable
    public static Camera.CameraInfo findCameraInfo(int facing) {
        final int count = Camera.getNumberOfCameras();
        for (int id = 0; id < count; id++) {
            final Camera.CameraInfo info = getCameraInfo(id);
            if (info.facing == facing) {
                return info;
            }
        }
        return null;
    }

    /**
     * The rotation (0, 90, 180, 270) the preview of the camera needs on a display turned by
     * displayRotation (a Surface.ROTATION_ value); the front camera's preview is mirrored.
     */
    public static int getDisplayOrientation(int displayRotation, int cameraId) {
        final int degrees;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        final Camera.CameraInfo info = getCameraInfo(cameraId);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public static boolean supportsContinuousPicture(@Nullable Camera.Parameters parameters) {
        return hasFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public static boolean isContinuousPictureSupported(@Nullable Camera.Parameters parameters) {
        return supportsContinuousPicture(parameters);
    }

    public static boolean supportsContinuousFocus(@Nullable Camera.Parameters parameters) {
        return supportsContinuousPicture(parameters);
    }

    public static boolean supportsAutoFocus(@Nullable Camera.Parameters parameters) {
        return hasFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public static boolean isAutoFocusSupported(@Nullable Camera.Parameters parameters) {
        return supportsAutoFocus(parameters);
    }

    private static boolean hasFocusMode(@Nullable Camera.Parameters parameters, String mode) {
        final List<String> modes = parameters != null ? parameters.getSupportedFocusModes() : null;
        return modes != null && modes.contains(mode);
    }

    /**
     * Crops an NV21 frame to rect in place: the rect's Y rows, then its interleaved VU rows, go to
     * the start of data (the caller reads rect.width() x rect.height() from there). The rect's
     * edges are taken down to even values, as NV21 shares one VU pair between 2x2 pixels.
     */
    public static void cropNV21(@NonNull byte[] data, int width, int height, @NonNull Rect rect) {
        final int left = rect.left & ~1;
        final int top = rect.top & ~1;
        final int cropWidth = rect.width() & ~1;
        final int cropHeight = rect.height() & ~1;
        int out = 0;
        for (int row = 0; row < cropHeight; row++) {
            System.arraycopy(data, (top + row) * width + left, data, out, cropWidth);
            out += cropWidth;
        }
        final int uvStart = width * height;
        for (int row = 0; row < cropHeight / 2; row++) {
            System.arraycopy(data, uvStart + (top / 2 + row) * width + left, data, out, cropWidth);
            out += cropWidth;
        }
    }

    public static void cropNv21(@NonNull byte[] data, int width, int height, @NonNull Rect rect) {
        cropNV21(data, width, height, rect);
    }

    public static void cropYuv(@NonNull byte[] data, int width, int height, @NonNull Rect rect) {
        cropNV21(data, width, height, rect);
    }

    public static void crop(@NonNull byte[] data, int width, int height, @NonNull Rect rect) {
        cropNV21(data, width, height, rect);
    }

    /** The sizes whose width / height is ratio (to two decimals). */
    @NonNull
    public static List<PfCamera.CameraSize> filterByRatio(@NonNull List<PfCamera.CameraSize> sizes, float ratio) {
        final List<PfCamera.CameraSize> result = new ArrayList<>();
        for (PfCamera.CameraSize size : sizes) {
            if (size.height > 0 && Math.abs((float) size.width / size.height - ratio) < 0.01f) {
                result.add(size);
            }
        }
        return result;
    }

    /**
     * The preview the camera of that facing can run at MIN_FRAME_RATE by a GPU benchmark that drew
     * fps frames a second at area pixels; null when the device has no such camera or it can't be
     * opened.
     */
    @Nullable
    public static LiveMakeupBenchmark.PreviewConfig estimatePreviewConfig(int facing, float fps, float area) {
        final Camera.CameraInfo info = findCameraInfo(facing);
        if (info == null) {
            return null;
        }
        Camera camera = null;
        try {
            camera = Camera.open(getCameraId(facing));
            final List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            return LiveMakeupBenchmark.selectFrameRateFromSizes(sizes != null ? sizes : Collections.<Camera.Size>emptyList(),
                    fps, area, MIN_FRAME_RATE);
        } catch (Throwable t) {
            Log.warnThrowable(TAG, "estimatePreviewConfig facing=" + facing, t);
            return null;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    @Nullable
    public static LiveMakeupBenchmark.PreviewConfig estimate(int facing, float fps, float area) {
        return estimatePreviewConfig(facing, fps, area);
    }

    @Nullable
    public static LiveMakeupBenchmark.PreviewConfig estimateBenchmark(int facing, float fps, float area) {
        return estimatePreviewConfig(facing, fps, area);
    }

    /** "1280x720@27.5" for a chosen preview; "" for none. */
    @NonNull
    public static String describe(@Nullable LiveMakeupBenchmark.PreviewConfig config) {
        if (config == null || config.size == null) {
            return "";
        }
        return String.format(Locale.US, "%dx%d@%.1f", config.size.width, config.size.height, config.frameRate);
    }

    @NonNull
    public static String toBenchmarkString(@Nullable LiveMakeupBenchmark.PreviewConfig config) {
        return describe(config);
    }

    @NonNull
    public static String toScore(@Nullable LiveMakeupBenchmark.PreviewConfig config) {
        return describe(config);
    }

    /** Keeps the screen on while a camera (or video) screen shows. */
    public static void init(@NonNull Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void initForActivity(@NonNull Activity activity) {
        init(activity);
    }

    public static void initScreen(@NonNull Activity activity) {
        init(activity);
    }

    public static void prepare(@NonNull Activity activity) {
        init(activity);
    }

    public static void setupActivity(@NonNull Activity activity) {
        init(activity);
    }

    public static void setupWindow(@NonNull Activity activity) {
        init(activity);
    }

    /** "m:ss" (or "h:mm:ss") of a time in milliseconds. */
    @NonNull
    public static String formatTime(long millis) {
        final long seconds = Math.max(0, millis) / 1000;
        final long hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** A device policy has turned the cameras off. */
    public static boolean isRestricted() {
        final DevicePolicyManager dpm = (DevicePolicyManager) PfCommons.getAppContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.getCameraDisabled(null);
    }

    /** No camera can be used: the device has none. */
    public static boolean isBlocked() {
        return Camera.getNumberOfCameras() == 0;
    }

    /** The camera screens can run: the device has a camera and no policy turns it off. */
    public static boolean isCameraSupported() {
        return Camera.getNumberOfCameras() > 0 && !isRestricted();
    }

    public static boolean isDeviceSupported() {
        return isCameraSupported();
    }
}
