/*
 * Builds a device benchmark result event. The builder starts with the device manufacturer and
 * model. Its setters record the CPU and GPU frame rates both as fields and as string parameters.
 * submit() adds the lower of the two rates and calls logSync(). The fields start at -1 so that
 * submit() can tell whether both rates were set.
 */
package analytics2;

import android.os.Build;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Clf Event Ver: 1
 * Event Name: YMK_BENCHMARK_RESULT
 */
public final class BenchmarkResultEvent extends FlurryEvent
{
    public BenchmarkResultEvent(BenchmarkResultBuilder builder)
    {
        super("YMK_BENCHMARK_RESULT");

        Map<String, String> logParams = new HashMap<>();
        logParams.put("ver", "1");
        logParams.putAll(BenchmarkResultBuilder.getParams(builder));
        mergeSessionParams(logParams);
    }

    public static BenchmarkResultBuilder newBuilder()
    {
        return new BenchmarkResultBuilder();
    }

    public static final class BenchmarkResultBuilder
    {
        public final Map<String, String> params;
        /**
         * A value of -1 means "not set", and submit() drops the event while either field is still
         * negative.
         */
        public float gpuFps = -1f;
        public float cpuFps = -1f;

        public BenchmarkResultBuilder()
        {
            params = new HashMap<>();
            params.put("manufacturer", Build.MANUFACTURER);
            params.put("model", Build.MODEL);
        }

        public BenchmarkResultBuilder setCpuFps(float cpuFps)
        {
            this.cpuFps = cpuFps;
            params.put("cpu_fps", Float.toString(cpuFps));
            return this;
        }

        public BenchmarkResultBuilder setGpuFps(float gpuFps)
        {
            this.gpuFps = gpuFps;
            params.put("gpu_fps", Float.toString(gpuFps));
            return this;
        }

        public void submit()
        {
            // Both rates must be set to non-negative values, or nothing is logged and the partly
            // filled map stays on the builder.
            if (gpuFps < 0.0f || cpuFps < 0.0f)
                return;

            // For example, gpuFps 30.0 and cpuFps 24.5 give min_fps "24.5".
            float minFps = Math.min(gpuFps, cpuFps);
            params.put("min_fps", Float.toString(minFps));
            new BenchmarkResultEvent(this).logSync();
        }

        public void send()
        {
            submit();
        }

        public static Map<String, String> getParams(BenchmarkResultBuilder builder)
        {
            return builder.params;
        }
    }
}
