/*
 * Declares what a camera back end must offer: frame and picture delivery, preview start and stop,
 * auto focus, reading and writing settings, display orientation, release, and which library it
 * comes from. Settings are read through the nested Parameters type from getParameters and handed
 * back with setParameters. Results arrive through small nested callback interfaces, and each one
 * is passed the camera that raised the event. CameraInfo, FocusArea and CameraSize are mutable
 * holders with public fields, and the last two compare by their field values.
 */
package com.pf.pfcamera;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Camera abstraction shared by the libraries listed in {@link PfCameraFactory.CameraLibrary}.
 */
public interface PfCamera {

    void setPreviewCallback(final PreviewFrameCallback callback);

    void setPictureCallback(final PictureCallback callback);

    void startPreview();

    void stopPreview();

    void autoFocus(boolean useFocusAreas, final Rect focusArea, final Point previewSize, int angle, FocusResultListener listener);

    void setSurfaceTextureProvider(SurfaceTextureProvider surfaceTextureProvider);

    void cancelAutoFocus();

    void setAutoFocusCallback(AutoFocusCallback callback);

    Parameters getParameters();

    void release2();

    void setParameters(Parameters setting);

    void release();

    void setDisplayOrientation(int degrees);

    PfCameraFactory.CameraLibrary getLibrary();

    interface Parameters {

        /**
         * Source retention keeps this annotation out of class files, so it only marks String
         * values for tools and has no effect at run time; it lists no allowed values itself.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface FlashMode {}

        @Retention(RetentionPolicy.SOURCE)
        @interface FocusMode {}

        void setPreviewSize(int widthInPx, int heightInPx);

        int getMaxExposureCompensation();

        int getMinExposureCompensation();

        void setPictureSize(int widthInPx, int heightInPx);

        void setPreviewFormat(int format);

        boolean isSmoothZoomSupported();

        int getZoom();

        void setZoom(int zoom);

        int getMaxZoom();

        List<CameraSize> getSupportedPreviewSizes();

        List<CameraSize> getSupportedPictureSizes();

        /**
         * Get supported preview fps (frame-per-second) ranges.
         *
         * @return List of int array. Each array represents a supported range.
         */
        List<int[]> getSupportedPreviewFpsRanges();

        int getExposureCompensation();

        void setExposureCompensation(int value);

        void setFlashMode(@FlashMode String flashMode);

        int getPreviewFormat();

        @FlashMode String getFlashMode();

        List<String> getSupportedFlashModes();

        /**
         * @return the maximum number of metering areas.
         */
        int getMaxNumMeteringAreas();

        void setPreviewFpsRange(int minFps, int maxFps);

        float getFocalLength();

        void setFocusMode(@FocusMode String mode);

        String getFocusMode();

        List<String> getSupportedFocusModes();

        void setFocusAreas(List<PfCamera.FocusArea> focusAreas);

        List<PfCamera.FocusArea> getFocusAreas();

        int getMaxNumFocusAreas();

        CameraSize getPictureSize();

        CameraSize getPreviewSize();

        List<Integer> getSupportedPreviewFrameRates();
    }

    interface PreviewFrameCallback {
        void onPreviewFrame(byte[] data, PfCamera camera);
    }

    interface PictureCallback {
        void onPictureTaken(byte[] data, PfCamera camera);

        void onPictureFailed();
    }

    interface AutoFocusCallback {
        void onAutoFocus(boolean success, PfCamera camera);
    }

    interface SurfaceTextureProvider {
        SurfaceTexture getTexture();
    }

    interface FocusResultListener {
        void onFocusResult(boolean result, PfCamera camera);
    }

    /**
     * Has no equals or hashCode, so two instances holding the same facing and id are still
     * different objects to collections.
     */
    final class CameraInfo {
        public PfCameraFactory.CameraFacing facing;
        public int cameraId;

        /**
         * Leaves facing null and cameraId at 0 until the public fields are assigned.
         */
        public CameraInfo() {}

        public CameraInfo(PfCameraFactory.CameraFacing facing, int cameraId) {
            this.facing = facing;
            this.cameraId = cameraId;
        }

        public PfCameraFactory.CameraFacing getFacing() {
            return facing;
        }

        public int getCameraId() {
            return cameraId;
        }
    }

    /**
     * The class is not final, so the instanceof check in equals also accepts subclasses.
     */
    class FocusArea {
        public Rect area;
        public int weight;

        public FocusArea(Rect area, int weight) {
            this.area = area;
            this.weight = weight;
        }

        @Override public boolean equals(Object obj) {
            if (!(obj instanceof FocusArea)) {
                return false;
            }

            final FocusArea size = (FocusArea) obj;

            // A null area matches only another null area; a non-null area goes to Rect.equals,
            // which is false when the other area is null.
            if (area == null && size.area != null) {
                return false;
            } else if (area != null && !area.equals(size.area)) {
                return false;
            }
            return weight == size.weight;
        }

        @Override public int hashCode() {
            // A null area counts as 0, so FocusArea(null, 5) hashes to 5; equal instances share
            // area and weight, so their hashes agree.
            return (area == null ? 0 : area.hashCode()) * 31 + weight;
        }

    }

    /**
     * Width and height are public and mutable and also feed hashCode, so changing one while the
     * object is inside a hash-based set or map leaves it stored under its old hash.
     */
    final class CameraSize {
        public int width;
        public int height;

        public CameraSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override public boolean equals(Object obj) {
            if (!(obj instanceof CameraSize)) {
                return false;
            }

            final CameraSize size = (CameraSize) obj;
            return width == size.width && height == size.height;
        }

        @Override public int hashCode() {
            // For example, 1920x1080 gives 1920 * 32713 + 1080 = 62810040. Different sizes can
            // still collide, such as 0x32713 and 1x0.
            return width * 32713 + height;
        }
    }
}
