/*
 * Builds "YMK_Acne_Cam" events with version "1" from a builder. The builder's map starts with the
 * operation, the current static source name, and the source id when one is set. Source and source
 * id are static and read when the builder is constructed, so setSource must be called before
 * create for the values to apply. send logs synchronously only while the static diagnosticsEnabled
 * flag is true, and setCameraShowing sets that flag.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class YMKAcneCamEvent extends FlurryEvent{
    public YMKAcneCamEvent(final AcneCamBuilder builder){
        super("YMK_Acne_Cam", "1");
        // Builder values are added after the base params, so a shared key takes the builder's
        // value before session params are merged in.
        final Map<String, String> params = newBaseParams();
        params.putAll(AcneCamBuilder.getParams(builder));
        mergeSessionParams(params);
    }

    public static AcneCamBuilder createBuilder(final String op) {
        return new AcneCamBuilder(op);
    }

    /**
     * Alias of createBuilder.
     */
    public static AcneCamBuilder create(final String op) {
        return createBuilder(op);
    }

    /** Events are sent only while the acne camera is showing. */
    public static void setCameraShowing(boolean showing) {
        // Writes the same flag as setDiagnosticsEnabled.
        setDiagnosticsEnabled(showing);
    }

    public enum Source {
        SKINCARE_PREVIEW("skincare_preview"),
        SKIN_DIARY_RING("skin_diary_ring"),
        SKIN_DIARY_BUTTON("skin_diary_button"),
        DEEPLINK("deeplink"),
        ;

        private final String name;

        Source(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Builders already created keep the source they read at construction; only later builders see
     * the new values.
     */
    public static void setSource(Source s, String id) {
        YMKAcneCamEvent.source = s;
        YMKAcneCamEvent.sourceId = id;
    }

    public static Source getSource() {
        return source;
    }

    public static String getSourceId() {
        return sourceId;
    }

    /**
     * Defaults to the skincare preview. A null sourceId means no source_id key is added.
     */
    public static Source source = Source.SKINCARE_PREVIEW;
    public static String sourceId = null;

    public static boolean isDiagnosticsEnabled() {
        return YMKAcneCamEvent.diagnosticsEnabled;
    }

    public static void setDiagnosticsEnabled(boolean enabled) {
        YMKAcneCamEvent.diagnosticsEnabled = enabled;
    }

    /**
     * Java's default of false means send logs nothing until this is set to true.
     */
    public static boolean diagnosticsEnabled;

    public static class AcneCamBuilder {
        public AcneCamBuilder(final String op) {
            params.put("operation", op);
            params.put("source", YMKAcneCamEvent.getSource().getName());
            // A null or empty id both leave source_id out of the map.
            if (!TextUtils.isEmpty(YMKAcneCamEvent.getSourceId())) {
                params.put("source_id", YMKAcneCamEvent.getSourceId());
            }
        }

        // Only logged while the flag is set
        public void send() {
            if (YMKAcneCamEvent.isDiagnosticsEnabled())
                new YMKAcneCamEvent(this).logSync();
        }

        /**
         * Returns the builder's live map as a raw Map, not a copy.
         */
        public static Map getParams(AcneCamBuilder builder) {
            return builder.params;
        }

        public final Map<String, String> params = new HashMap<>();
    }
}
