/*
 * Serves frames from an MP4 file in the app's external files directory as if they came from a
 * front camera, so camera screens can run without a real camera. open checks that the file is
 * there, and the constructor builds a FrameGenerator whose listener passes each decoded frame to
 * the current preview callback, paced to the video's frame duration. startPreview starts the
 * stream on the IO scheduler, and end of stream calls startPreview again, so the video loops until
 * release stops it. Parameters report the video's width, height and fps, and fixed values for
 * everything else. Most setters and focus calls do nothing.
 */
package app.camera.source;

import android.graphics.Point;
import android.graphics.Rect;

import com.pf.common.utility.Log;
import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;

import app.appinfo.PfCommons;
import app.util.Exceptions;
import videoframe.FrameGenerator;
import schedulers.IoScheduler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class VideoSourceCamera implements PfCamera {
    private static final String TAG = "PfVideoSourceCamera";

    public static PfCamera.CameraInfo getFrontCameraInfo(String cameraId) throws IOException {
        // The facing is fixed to front and the rotation comes from the video's metadata, so the
        // orientation the app computes matches how the clip was recorded.
        FrameGenerator.VideoMetadata videoMetadata = new FrameGenerator.VideoMetadata(videoFile);
        try {
            return new CameraInfo(PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT, videoMetadata.rotation);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    public static VideoSourceCamera open(PfCameraFactory.CameraFacing cameraFacing) throws IOException{
        Log.debug(TAG, "openCamera");
        // A missing file fails here with a RuntimeException naming the full path, before any
        // decoding starts.
        if (!videoFile.exists()) {
            throw new RuntimeException("File " + videoFile.getAbsolutePath() + " does not exist!");
        }
        return new VideoSourceCamera();
    }

    /**
     * Resolved once when the class is initialized, so the app context must already be available
     * the first time any static member of this class is touched.
     */
    private static final File testWatcherDir = new File(PfCommons.getAppContext().getExternalFilesDir(null), "CameraTestWatcher");

    private static final File videoFile = new File(testWatcherDir, "ymk_camera_video.mp4");

    /** Whether the test video is in place, so the camera screens can read their frames from it. */
    public static boolean hasVideo() {
        return videoFile.exists();
    }

    /**
     * Guards previewCallback and is held for the whole delivery of a frame, including the pacing
     * sleep, so setPreviewCallback waits until the frame in flight is done.
     */
    private final Object lock = new Object();
    private final AtomicInteger frameCounter = new AtomicInteger(0);

    private final FrameGenerator stream;
    private PreviewFrameCallback previewCallback;
    /**
     * Stays zero until the first frame is delivered, which lets that first frame skip the pacing
     * wait.
     */
    private volatile long lastFrameTime;

    public VideoSourceCamera() throws IOException {
        stream = new FrameGenerator.Builder()
                .setFile(videoFile)
                .setListener(new FrameGenerator.FrameListener() {
                    @Override
                    public void onFrame(byte[] frame, int n) {
                        synchronized (lock) {
                            if (previewCallback != null) {
                                // Throttle delivery so frames arrive no faster than the video's frame duration
                                if (lastFrameTime != 0) {
                                    long timeDelta = System.nanoTime() - lastFrameTime;
                                    // Sleeps only for what is left of one frame duration: if
                                    // frameDurationNanos is 33,333,333 and 10,000,000 ns have
                                    // passed since the last frame, it sleeps 23,333,333 ns. If the
                                    // gap is already long enough, it does not sleep.
                                    if (timeDelta < stream.getMetadata().frameDurationNanos) {
                                        // An interrupt ends the wait early, and the frame is still
                                        // delivered.
                                        try {
                                            Log.debug(TAG, "sleep:" + (stream.getMetadata().frameDurationNanos - timeDelta));
                                            TimeUnit.NANOSECONDS.sleep(stream.getMetadata().frameDurationNanos - timeDelta);
                                        } catch (InterruptedException ignore) {
                                        }
                                    }
                                }
                                // Records the listener's second argument and takes the timestamp
                                // just before handing the frame on, so the next frame is paced
                                // from this delivery.
                                frameCounter.set(n);
                                lastFrameTime = System.nanoTime();
                                // Passes this camera instance so the callback can ask it for
                                // parameters such as the preview size.
                                previewCallback.onPreviewFrame(frame, VideoSourceCamera.this);
                            }
                        }
                    }

                    @Override
                    public void onShutdown() {
                    }

                    @Override
                    public void onEos() {
                        // Restart playback so the video loops
                        VideoSourceCamera.this.startPreview();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }).build();
    }

    @Override
    public void setParameters(Parameters parameters) {
    }

    @Override
    public void setSurfaceTextureProvider(SurfaceTextureProvider surfaceTextureProvider) {
    }

    @Override
    public void setDisplayOrientation(int orientation) {
    }

    /**
     * Passing null stops frame delivery, because onFrame drops frames while no callback is set,
     * even though the stream keeps decoding.
     */
    @Override
    public void setPreviewCallback(PreviewFrameCallback callback) {
        Log.debug(TAG, "setPreviewCallback");
        synchronized (lock) {
            previewCallback = callback;
        }
    }

    @Override
    public void setAutoFocusCallback(AutoFocusCallback autoFocusCallback) {
    }

    @Override
    public void setPictureCallback(PictureCallback pictureCallback) {
    }

    @Override
    public void autoFocus(boolean zoom, Rect focusArea, Point displaySize, int orientation, FocusResultListener focusResultListener) {
    }

    @Override
    public void cancelAutoFocus() {
    }

    /**
     * Does nothing, so the stream keeps running; setPreviewCallback(null) or release is what stops
     * frames from reaching the app.
     */
    @Override
    public void stopPreview() {
    }

    @Override
    public void startPreview() {
        Log.debug(TAG, "startPreview");

        // Decoding runs on the IO scheduler, so onFrame and the callback it calls run off the
        // calling thread.
        stream.start().subscribeOn(IoScheduler.get()).subscribe();
    }

    @Override
    public Parameters getParameters() {
        // Builds a new wrapper on every call; it keeps no copied values and reads the stream's
        // metadata each time a getter is called.
        synchronized (lock) {
            try {
                return new VideoSourceParameters(this);
            } catch (Throwable e) {
                // Any failure is passed to Exceptions.propagate and the result is thrown, so
                // callers do not see a checked exception.
                throw Exceptions.propagate(e);
            }
        }
    }

    @Override
    public void release2() {
    }

    @Override
    public PfCameraFactory.CameraLibrary getLibrary() {
        return PfCameraFactory.CameraLibrary.CAMERA_VIDEO_SOURCE;
    }

    @Override
    public void release() {
        // Stops the FrameGenerator that startPreview and the loop on end of stream started.
        stream.stop();
    }

    /**
     * Presents the video as a camera with exactly one size and one fps range taken from the stream
     * metadata; its setters do nothing.
     */
    private static final class VideoSourceParameters implements Parameters {
        private final VideoSourceCamera videoSource;

        public VideoSourceParameters(VideoSourceCamera videoSource) {
            this.videoSource = videoSource;
        }

        @Override
        public String getFocusMode() {
            return "n/a";
        }

        @Override
        public void setFocusMode(String focusMode) {
        }

        @Override
        public List<String> getSupportedFocusModes() {
            return Arrays.asList("n/a");
        }

        @Override
        public List<String> getSupportedFlashModes() {
            return Arrays.asList("n/a");
        }

        @Override
        public int getPreviewFormat() {
            return 1;
        }

        @Override
        public void setPreviewFormat(int previewFormat) {

        }

        @Override
        public float getFocalLength() {
            return 1.0F;
        }

        @Override
        public CameraSize getPictureSize() {
            // Picture and preview sizes both equal the video's frame size, for example 1280 by 720
            // for a 720p clip.
            return new CameraSize(videoSource.stream.getMetadata().width, videoSource.stream.getMetadata().height);
        }

        @Override
        public List<CameraSize> getSupportedPictureSizes() {
            return Arrays.asList(new CameraSize(videoSource.stream.getMetadata().width, videoSource.stream.getMetadata().height));
        }

        @Override
        public void setPictureSize(int width, int height) {
        }

        @Override
        public List<CameraSize> getSupportedPreviewSizes() {
            return Arrays.asList(new CameraSize(videoSource.stream.getMetadata().width, videoSource.stream.getMetadata().height));
        }

        @Override
        public CameraSize getPreviewSize() {
            return new CameraSize(videoSource.stream.getMetadata().width, videoSource.stream.getMetadata().height);
        }

        @Override
        public void setPreviewSize(int width, int height) {
        }

        @Override
        public void setFocusAreas(List<FocusArea> meteringAreas) {
        }

        @Override
        public List<FocusArea> getFocusAreas() {
            return null;
        }

        @Override
        public int getMaxNumFocusAreas() {
            return 1;
        }

        @Override
        public int getMaxNumMeteringAreas() {
            return 0;
        }

        @Override
        public int getZoom() {
            return 1;
        }

        @Override
        public void setZoom(int value) {
        }

        @Override
        public int getMaxZoom() {
            return 1;
        }

        @Override
        public boolean isSmoothZoomSupported() {
            return false;
        }

        @Override
        public int getExposureCompensation() {
            return 1;
        }

        @Override
        public void setExposureCompensation(int value) {
        }

        @Override
        public int getMaxExposureCompensation() {
            return 0;
        }

        @Override
        public int getMinExposureCompensation() {
            return 1;
        }

        @Override
        public List<int[]> getSupportedPreviewFpsRanges() {
            // A single range whose minimum and maximum are both the video's fps, for example [30,
            // 30] for a 30 fps clip.
            return Arrays.asList(new int[]{videoSource.stream.getMetadata().fps, videoSource.stream.getMetadata().fps});
        }

        @Override
        public List<Integer> getSupportedPreviewFrameRates() {
            return Arrays.asList(1);
        }

        @Override
        public void setPreviewFpsRange(int min, int max) {
        }

        @Override
        public void setFlashMode(String flashMode) {
        }

        @Override
        public String getFlashMode() {
            return "n/a";
        }
    }
}
