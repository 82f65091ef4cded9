package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.pf.makeupcam.utility.CameraIdUtils;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import w.ToastPadding;

/**
 * Measures how fast the GPU draws camera-sized frames, the first time a camera screen opens: the
 * score (estimated frames a second) is kept in GpuBenchmarkPrefs, which the camera screens pick
 * their preview size and effects by, and the screen finishes with RESULT_OK. The caller names
 * itself in the "TRIGGER_SOURCE" extra (a Source ordinal).
 */
public class GpuBenchmarkActivity extends BaseFragmentActivity {
    private static final String TAG = "GpuBenchmarkActivity";

    /** The screen that asked for the benchmark. */
    public enum Source {
        CAMERA
    }

    @Nullable
    private LiveMakeupBenchmark benchmark;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GLSurfaceView glView = new GLSurfaceView(this);
        setContentView(glView);
        final int source = getIntent() != null ? getIntent().getIntExtra("TRIGGER_SOURCE", Source.CAMERA.ordinal()) : Source.CAMERA.ordinal();
        Log.debug(TAG, "benchmark for source " + source);
        benchmark = new LiveMakeupBenchmark(glView, this::onScoreReady, null);
        benchmark.startBenchmark();
    }

    /** Called off the main thread when the measurement ends. */
    private void onScoreReady(float score) {
        // Kept as the cameras read it: the score with the 1280x720 input runGpuBenchmark measures
        // at, and each camera's estimate from it. No CPU rate is measured here.
        CameraCtrl.onBenchmarkResult(new BenchmarkResult.Builder().fitSize(new ToastPadding(1280, 720)).gpuFps(score)
                .frontCamera(CameraIdUtils.describe(CameraIdUtils.estimate(1, score, 1280 * 720)))
                .backCamera(CameraIdUtils.describe(CameraIdUtils.estimate(0, score, 1280 * 720))).build());
        Log.debug(TAG, "gpu score " + score);
        runOnUiThread(() -> {
            if (!isFinishing()) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * A benchmark outcome the camera screens hand to CameraCtrl: the preview size chosen, the CPU and
     * GPU frame rates, and the front and back camera configurations.
     */
    public static final class BenchmarkResult {
        @Nullable
        public final Object fitSize;
        public final float cpuFps;
        public final float gpuFps;
        @Nullable
        public final String frontCamera;
        @Nullable
        public final String backCamera;

        BenchmarkResult(Builder builder) {
            fitSize = builder.fitSize;
            cpuFps = builder.cpuFps;
            gpuFps = builder.gpuFps;
            frontCamera = builder.frontCamera;
            backCamera = builder.backCamera;
        }

        @Override
        public String toString() {
            return "BenchmarkResult{size=" + fitSize + ", cpuFps=" + cpuFps + ", gpuFps=" + gpuFps
                    + ", front=" + frontCamera + ", back=" + backCamera + "}";
        }

        public static final class Builder {
            private Object fitSize;
            private float cpuFps;
            private float gpuFps;
            private String frontCamera;
            private String backCamera;

            public Builder fitSize(Object size) {
                fitSize = size;
                return this;
            }

            public Builder cpuFps(float fps) {
                cpuFps = fps;
                return this;
            }

            public Builder gpuFps(float fps) {
                gpuFps = fps;
                return this;
            }

            public Builder frontCamera(String config) {
                frontCamera = config;
                return this;
            }

            public Builder backCamera(String config) {
                backCamera = config;
                return this;
            }

            public BenchmarkResult build() {
                return new BenchmarkResult(this);
            }
        }
    }
}
