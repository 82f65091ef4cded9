/*
 * Builds a processing-time event with the device manufacturer and model, through a chained
 * builder. Each timing and fps setter formats its float with one shared one-decimal formatter.
 * Facing, look guid, resolution and mode are stored directly. submit() passes the builder to the
 * event constructor, which copies its synchronized map over newBaseParams() and merges session
 * parameters, then calls logSync(). Setters can run in any order, and a repeated call replaces the
 * earlier value.
 */
package analytics2;

import android.os.Build;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Event Name: YMK_Processing_Time
 */
public final class ProcessingTimeEvent extends FlurryEvent
{
    public ProcessingTimeEvent(ProcessingTimeBuilder builder)
    {
        super("YMK_Processing_Time", "1");

        Map<String, String> logParams = newBaseParams();
        logParams.putAll(ProcessingTimeBuilder.getParams(builder));
        mergeSessionParams(logParams);
    }

    public static final class ProcessingTimeBuilder
    {
        public final Map<String, String> params;
        public final DecimalFormat formatter;

        public ProcessingTimeBuilder()
        {
            params = Collections.synchronizedMap(new HashMap<String, String>());
            params.put("manufacturer", Build.MANUFACTURER);
            params.put("model", Build.MODEL);

            // Locale.US symbols keep the decimal separator a dot under any device locale, and
            // HALF_UP rounds ties away from zero. For example, 16.66 gives "16.7", 3 gives "3.0"
            // and 0.04 gives "0.0".
            formatter = new DecimalFormat(
                    "0.0",
                    DecimalFormatSymbols.getInstance(Locale.US)
            );
            formatter.setRoundingMode(RoundingMode.HALF_UP);
        }

        public static Map<String, String> getParams(ProcessingTimeBuilder builder)
        {
            return builder.params;
        }

        public ProcessingTimeBuilder setCpuProcessingTime(float time)
        {
            String value = formatter.format(time);
            params.put("cpu_processing_time", value);
            return this;
        }

        public ProcessingTimeBuilder setFacing(boolean isBackFacing)
        {
            // true is logged as "back" and false as "front".
            String value = isBackFacing ? "back" : "front";
            params.put("facing", value);
            return this;
        }

        public ProcessingTimeBuilder setFps(float fps)
        {
            String value = formatter.format(fps);
            params.put("fps", value);
            return this;
        }

        public ProcessingTimeBuilder setGpuProcessingTime(float time)
        {
            String value = formatter.format(time);
            params.put("gpu_processing_time", value);
            return this;
        }

        public ProcessingTimeBuilder setLookGuid(String guid)
        {
            params.put("look_guid", guid);
            return this;
        }

        public ProcessingTimeBuilder setPhotoMode()
        {
            // This equals setMode("photo"), but it returns the builder for chaining, whereas
            // setMode returns nothing.
            setMode("photo");
            return this;
        }

        public ProcessingTimeBuilder setProcessingTime(float time)
        {
            String value = formatter.format(time);
            params.put("processing_time", value);
            return this;
        }

        public ProcessingTimeBuilder setResolution(int width, int height)
        {
            // Width and height become plain decimal strings, such as "1920" and "1080".
            params.put("res_width", Integer.toString(width));
            params.put("res_height", Integer.toString(height));
            return this;
        }

        public void submit()
        {
            new ProcessingTimeEvent(this).logSync();
        }

        public final void setMode(String mode)
        {
            params.put("mode", mode);
        }
    }
}
