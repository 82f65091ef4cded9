package com.pf.makeupcam.utility;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.view.View;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;
import com.pf.pfcamera.PfCamera;

import java.util.ArrayList;
import java.util.List;

import app.util.CollectionUtils;

/**
 * This class is to help to choose the format and store a set of CONSTANTs
 */
public class LiveMakeupBenchmark {
    /**
     * Keeps the enum's declaration order, largest area first. selectFrameRate tries profiles in
     * this order and LOWEST_PROFILE is the last entry, so the order is relied on.
     */
    public static final List<EncodingProfile> ENCODING_PROFILES = ImmutableList.<EncodingProfile>builder()
            .add(EncodingProfile.values())
            .build();

    /**
     * The lowest profile, used as the fallback when no size matches a profile.
     */
    public static final EncodingProfile LOWEST_PROFILE = ENCODING_PROFILES.get(ENCODING_PROFILES.size() - 1);

    /**
     * Listed from largest to smallest area. Inserting a profile out of order changes which
     * resolution selectFrameRate prefers and which profile is the fallback.
     */
    public enum EncodingProfile {
        PREVIEW_1920_1080(1920, 1080, 4000000),
        PREVIEW_1440_1080(1440, 1080, 4000000),
        PREVIEW_1280_960(1280, 960, 4000000),
        PREVIEW_1280_720(1280, 720, 3200000),
        PREVIEW_1024_768(1024, 768, 2800000),
        PREVIEW_1024_576(1024, 576, 2800000),
        PREVIEW_960_720(960, 720, 2400000),
        PREVIEW_800_600(800, 600, 2000000),
        PREVIEW_800_450(800, 450, 2000000),
        PREVIEW_640_480(640, 480, 1200000);

        public final int width;
        public final int height;
        public final int videoBitRate;

        EncodingProfile(final int width, final int height, final int videoBitRate) {
            this.width = width;
            this.height = height;
            this.videoBitRate = videoBitRate;
        }
    }

    /**
     * Holds the chosen preview size, frame rate and bit rate.
     */
    public static final class PreviewConfig {
        public final PfCamera.CameraSize size;
        public final float frameRate;
        public final int bitRate;

        public PreviewConfig(PreviewConfigBuilder previewSizeBuilder) {
            this.size = previewSizeBuilder.size;
            this.frameRate = previewSizeBuilder.frameRate;
            this.bitRate = previewSizeBuilder.bitRate;
        }

        /**
         * For creating the {@link PreviewConfig}.
         */
        public static final class PreviewConfigBuilder {
            private PfCamera.CameraSize size;
            /**
             * -1 marks the frame rate as unset. Only selectMatchingSize sets it, so configs from
             * selectClosestPreview and from the selectFrameRate fallback carry -1.
             */
            private float frameRate = -1;
            /**
             * Kept unless setBitRate is called. Every config this class returns overrides it with
             * a profile bit rate.
             */
            private int bitRate = 3000000; // a default 3.0Mb/s

            public PreviewConfigBuilder() {}

            public PreviewConfigBuilder(PreviewConfig previewSize) {
                this.size = previewSize.size;
                this.frameRate = previewSize.frameRate;
                this.bitRate = previewSize.bitRate;
            }

            public PreviewConfig build() {
                return new PreviewConfig(this);
            }

            public PreviewConfigBuilder setFrameRate(float frameRate) {
                this.frameRate = frameRate;
                return this;
            }

            public PreviewConfigBuilder setSize(PfCamera.CameraSize size) {
                this.size = size;
                return this;
            }

            public PreviewConfigBuilder setBitRate(int bitRate) {
                this.bitRate = bitRate;
                return this;
            }
        }
    }

    /**
     * Runs the GPU benchmark in the background while the surface view is shown.
     */
    public class BenchmarkTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            // AsyncTask runs onPreExecute and onPostExecute on the main thread, so the view is
            // shown here and hidden again after doInBackground returns.
            glView.setVisibility(View.VISIBLE);
            benchmarkFinished = false;
        }

        @Override
        public Void doInBackground(Void... params) {
            // check GPU performance
            final float result = runGpuBenchmark();
            // Set on the worker thread before the listener is called, so onScoreReady also runs
            // off the main thread.
            LiveMakeupBenchmark.this.benchmarkFinished = true;
            if (listener != null) {
                listener.onScoreReady(result);
            }
            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            glView.setVisibility(View.GONE);
        }
    }

    public final GLSurfaceView glView;
    public final PreviewRenderer renderer;

    public final ScoreCallback listener;

    public volatile boolean benchmarkFinished;

    public LiveMakeupBenchmark(final GLSurfaceView glView, final ScoreCallback listener, final PreviewRenderer.Listener callback) {
        this.glView = glView;
        this.listener = listener;
        // GLSurfaceView requires the client version to be set before setRenderer; swapping these
        // two calls throws.
        glView.setEGLContextClientVersion(2);
        renderer = new PreviewRenderer(callback);
        glView.setRenderer(renderer);
        renderer.attachTo(glView);
    }

    public static PreviewConfig selectPreviewByRatioFromSizes(AspectRatio ratio, List<Camera.Size> sizes, int targetWidth, int targetHeight, boolean mustBeSmaller) {
        return selectPreviewByRatio(ratio, toCameraSizes(sizes), targetWidth, targetHeight, mustBeSmaller);
    }

    /**
     * Search for and pick the preview size of lowest difference and meet the ratio.
     */
    public static PreviewConfig selectPreviewByRatio(AspectRatio ratio, final List<PfCamera.CameraSize> sizes, int targetWidth, int targetHeight, boolean mustBeSmaller) {
        // Try to find a size that matches the ratio first
        final List<PfCamera.CameraSize> filteredSizes = new ArrayList<>(sizes);
        final List<PfCamera.CameraSize> matchingRatioSizes = CameraIdUtils.filterByRatio(sizes, ratio.value());
        PreviewConfig previewConfig = selectClosestPreview(matchingRatioSizes, targetWidth, targetHeight, mustBeSmaller);

        // if not found, try the remaining sizes
        if (previewConfig == null) {
            // Second pass only looks at sizes that failed the ratio filter, so no size is
            // evaluated twice.
            filteredSizes.removeAll(matchingRatioSizes);
            previewConfig = selectClosestPreview(filteredSizes, targetWidth, targetHeight, mustBeSmaller);
        }

        return previewConfig;
    }

    public static PreviewConfig selectClosestPreviewFromSizes(final List<Camera.Size> sizes, int targetWidth, int targetHeight, boolean mustBeSmaller) {
        return selectClosestPreview(toCameraSizes(sizes), targetWidth, targetHeight, mustBeSmaller);
    }

    /**
     * Returns the size closest in area to the passed width and height, with the bit rate of
     * the entry of {@link #ENCODING_PROFILES} closest in area to that size.
     */
    public static PreviewConfig selectClosestPreview(final List<PfCamera.CameraSize> sizes, int targetWidth, int targetHeight, boolean mustBeSmaller) {
        final int targetArea = targetWidth * targetHeight;
        int lowestAreaDiff = Integer.MAX_VALUE;
        PfCamera.CameraSize closestSize = null;
        for (PfCamera.CameraSize size : sizes) {
            final int area = size.width * size.height;
            // With mustBeSmaller, a size of equal area to the target still qualifies; only
            // strictly larger ones are skipped.
            if (mustBeSmaller && area > targetArea) {
                continue;
            }
            final int diff = Math.abs(targetArea - area);
            // Strict comparison keeps the earlier size when two sizes have the same area
            // difference.
            if (diff < lowestAreaDiff) {
                closestSize = size;
                lowestAreaDiff = diff;
            }
        }

        // Reached only when mustBeSmaller rejected every size. Falls back to the list's last
        // element, whatever its area. An empty list leaves closestSize null and the method returns
        // null.
        if (closestSize == null && !CollectionUtils.isEmpty(sizes)) {
            closestSize = sizes.get(sizes.size() - 1);
        }

        PreviewConfig config = null;
        lowestAreaDiff = Integer.MAX_VALUE;
        if (closestSize != null) {
            for (EncodingProfile profile : ENCODING_PROFILES) {
                // Example: 1366x768 (area 1049088) is closest to PREVIEW_1280_720 (diff 127488)
                // rather than PREVIEW_1280_960 (diff 179712), giving 3200000 b/s. Ties keep the
                // larger, earlier profile.
                final int diff = Math.abs(closestSize.width * closestSize.height - profile.width * profile.height);
                if (diff < lowestAreaDiff) {
                    config = new PreviewConfig.PreviewConfigBuilder()
                            .setSize(closestSize)
                            .setBitRate(profile.videoBitRate).
                            build();

                    lowestAreaDiff = diff;
                }
            }
        }
        return config;
    }

    public static PreviewConfig selectFrameRateByRatioFromSizes(AspectRatio ratio, final List<Camera.Size> sizes, float deviceGpuScore, float videoFrameRate, float margin) {
        return selectFrameRateByRatio(ratio, toCameraSizes(sizes), deviceGpuScore , videoFrameRate, margin);
    }

    /**
     * Search for and pick the preview size of lowest area difference and meet the ratio.
     */
    public static PreviewConfig selectFrameRateByRatio(AspectRatio ratio, final List<PfCamera.CameraSize> sizes, float deviceGpuScore, float videoFrameRate, float margin) {
        // Try to find a size that matches the ratio first
        final List<PfCamera.CameraSize> filteredSizes = new ArrayList<>(sizes);
        final List<PfCamera.CameraSize> matchingRatioSizes = CameraIdUtils.filterByRatio(filteredSizes, ratio.value());
        PreviewConfig previewFrameRate = selectFrameRate(matchingRatioSizes, deviceGpuScore, videoFrameRate, margin);

        // if not found, try the remaining sizes
        if (previewFrameRate == null) {
            filteredSizes.removeAll(matchingRatioSizes);
            previewFrameRate = selectFrameRate(filteredSizes, deviceGpuScore, videoFrameRate, margin);
        }

        return previewFrameRate;
    }

    public static List<PfCamera.CameraSize> toCameraSizes(List<Camera.Size> sizes) {
        List<PfCamera.CameraSize> cameraSizes = new ArrayList<>();
        for (Camera.Size size : sizes) {
            cameraSizes.add(new PfCamera.CameraSize(size.width, size.height));
        }
        return cameraSizes;
    }

    public static PreviewConfig selectFrameRateFromSizes(final List<Camera.Size> sizes, float deviceGpuScore, float videoFrameRate, float margin) {
        return selectFrameRate(toCameraSizes(sizes), deviceGpuScore, videoFrameRate, margin);
    }

    /**
     * Run the check with the following two tests in the following order:
     * 1. Find the highest resolution for the specified frame rate by giving the score of a given benchmark.
     * 2. If failed, then fallback to the size closest to the lowest profile.
     * Returns null if sizes is empty.
     */
    public static PreviewConfig selectFrameRate(final List<PfCamera.CameraSize> sizes, float deviceGpuScore, float videoFrameRate, float margin) {
        // Largest profile first, so the first size that meets the margin is the highest resolution
        // the score allows.
        for (EncodingProfile profile : ENCODING_PROFILES) {
            PreviewConfig config = selectMatchingSize(sizes, profile.width, profile.height, deviceGpuScore, videoFrameRate, margin);
            if (config != null) {
                // Copies size and estimated frame rate, replacing the builder's default bit rate
                // with this profile's.
                return new PreviewConfig.PreviewConfigBuilder(config).setBitRate(profile.videoBitRate).build();
            }
        }

        // fallback
        PreviewConfig lowestSize = null;
        int lowestAreaDiff = Integer.MAX_VALUE;
        final int size = sizes.size();

        for (int i = 0; i < size; i++) {
            PfCamera.CameraSize cameraSize = sizes.get(i);
            final int area = cameraSize.width * cameraSize.height;
            // Fallback measures distance to 640x480 (area 307200) and keeps LOWEST_PROFILE's bit
            // rate. The frame rate stays -1, and an empty list returns null.
            final int diff = Math.abs(area - LOWEST_PROFILE.width * LOWEST_PROFILE.height);
            if (diff < lowestAreaDiff) {
                lowestAreaDiff = diff;
                lowestSize = new PreviewConfig.PreviewConfigBuilder().setSize(cameraSize)
                        .setBitRate(LOWEST_PROFILE.videoBitRate).build();
            }
        }
        return lowestSize;
    }

    /**
     * Find a size of exactly the specified width and height whose estimated frame rate
     * reaches the margin.
     * Returns null otherwise.
     */
    public static PreviewConfig selectMatchingSize(
            final List<PfCamera.CameraSize> sizes,
            int width,
            int height,
            float deviceGpuScore,
            float videoFrameRate,
            float margin) {

        final int size = sizes.size();
        PfCamera.CameraSize cameraSize;
        for (int i = 0; i < size; i++) {
            cameraSize = sizes.get(i);
            // Both dimensions must match exactly, so a size with width and height swapped does not
            // match a profile.
            if (cameraSize.width == width && cameraSize.height == height) {
                // Estimate the frame rate the GPU score allows at this size.
                final float preFrameRate = deviceGpuScore * videoFrameRate / (width * height);
                if (preFrameRate >= margin) {
                    return new PreviewConfig.PreviewConfigBuilder()
                            .setSize(cameraSize)
                            .setFrameRate(preFrameRate)
                            .build();
                }
            }
        }
        return null;
    }

    public interface ScoreCallback {
        void onScoreReady(final float score);
    }

    /**
     * @return the estimated score.
     */
    public final float runGpuBenchmark() {
        final float score;
        // The score is always measured at this fixed 1280x720 input, regardless of the preview
        // size later chosen.
        final int width = 1280;
        final int height = 720;

        // assume a fixed input 1280x720
        renderer.setPreviewSize(width, height);
        renderer.startMeasuring();

        final float seconds = 2.5f;

        try {
            // Blocks the calling thread for 2.5 s, so this must not run on the main thread;
            // BenchmarkTask calls it from doInBackground.
            Thread.sleep((long) (1000 * seconds));
        } catch (InterruptedException e) {
            // On interruption the wait ends early and the average is read from whatever was
            // measured so far.
            Log.errorThrowable("LiveMakeupBenchmark", "CheckGPUPerformance", e);
        }

        final float fps = renderer.getAverageFps();
        // Example: an average of 30 fps gives 30 / 2.5 * 0.35 = 4.2.
        score = fps / seconds * 0.35f;
        return score;
    }

    public void startBenchmark() {
        benchmarkFinished = false;
        // THREAD_POOL_EXECUTOR keeps the benchmark from queuing behind other AsyncTasks on the
        // default serial executor.
        new BenchmarkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isBenchmarkFinished() {
        return benchmarkFinished;
    }
}
