/*
 * Reports makeup camera performance as event YMK_MakeupCam_FPS, version "4". A Builder collects
 * string params in a synchronized map. It starts with the device manufacturer and model, and its
 * setters add resolution, facing, mode, look and timing values. Float values pass through one
 * shared DecimalFormat before they are stored. send wraps the builder in a new event, whose
 * constructor copies the params into the base params.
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

public final class MakeupCamFpsEvent extends FlurryEvent {
    public MakeupCamFpsEvent(Builder builder) {
        super("YMK_MakeupCam_FPS", "4");
        Map<String, String> params = newBaseParams();
        // putAll copies the builder's entries at construction, so changes made to the builder
        // afterwards do not alter this event.
        params.putAll(Builder.getParams(builder));
        mergeSessionParams(params);
    }

    public static final class Builder {
        /**
         * Every put goes through the synchronized wrapper, so setters called from different
         * threads do not corrupt the map.
         */
        public final Map<String, String> params = Collections.synchronizedMap(new HashMap<String, String>());
        /**
         * Locale.US fixes '.' as the decimal separator, and the pattern "0.0" keeps exactly one
         * decimal.
         */
        public final DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));

        public Builder() {
            params.put("manufacturer", Build.MANUFACTURER);
            params.put("model", Build.MODEL);
            // HALF_UP rounding: 29.96f is formatted as "30.0" and 12.34f as "12.3".
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        }

        public Builder setResolution(int width, int height) {
            params.put("res_width", Integer.toString(width));
            params.put("res_height", Integer.toString(height));
            return this;
        }

        public Builder setLookGuid(String currentLookSkuGuid) {
            params.put("look_guid", currentLookSkuGuid);
            return this;
        }

        /**
         * If set to true, the device is set to use the back camera.
         */
        public Builder setFacing(boolean facingBack) {
            params.put("facing", facingBack ? "back" : "front");
            return this;
        }

        private String formatValue(float value) {
            // DecimalFormat is not thread-safe, so formatting calls are serialized on the shared
            // instance.
            synchronized (decimalFormat) {
                return decimalFormat.format(value);
            }
        }

        public Builder setCpuProcessingTime(float cpuProcessingTime){
            params.put("cpu_processing_time", formatValue(cpuProcessingTime));
            return this;
        }

        public Builder setGpuProcessingTime(float gpuProcessingTime){
            params.put("gpu_processing_time", formatValue(gpuProcessingTime));
            return this;
        }

        public Builder setFps(float fps) {
            params.put("fps", formatValue(fps));
            return this;
        }

        /**
         * Alias of setFps.
         */
        public Builder fps(float fps) {
            return setFps(fps);
        }

        /**
         * Alias of setResolution.
         */
        public Builder previewSize(int width, int height) {
            return setResolution(width, height);
        }

        public Builder setProcessingTime(float sdkProcessingTime){
            params.put("processing_time", formatValue(sdkProcessingTime));
            return this;
        }

        /**
         * Chainable wrapper that stores mode "photo"; setMode itself returns void and cannot be
         * chained.
         */
        public Builder setPhotoMode() {
            setMode("photo");
            return this;
        }

        public final void setMode(String cameraMode) {
            params.put("mode", cameraMode);
        }

        /**
         * Returns the builder's own live map as a raw Map; the event constructor copies from it.
         */
        public static Map getParams(Builder builder){
            return builder.params;
        }

        /**
         * Builds the event from this builder's current params and logs it with logSync.
         */
        public void send() {
            new MakeupCamFpsEvent(this).logSync();
        }
    }
}
