/*
 * Builds "YMK_Acne_Diagnostic" events with version "1" from a builder seeded with the operation,
 * the static source name and any non-empty source id. Its Source enum and static source settings
 * are separate from YMKAcneCamEvent's, so setting one does not affect the other. Fluent setters
 * add product id, routine id, analysis time and extra params. Unlike the acne camera builder, send
 * is not gated by a flag.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class YMKAcneDiagnosticEvent extends FlurryEvent{
    public YMKAcneDiagnosticEvent(final AcneDiagnosticBuilder builder){
        super("YMK_Acne_Diagnostic", "1");
        // Builder entries override base params with the same key, then session params are merged.
        final Map<String, String> params = newBaseParams();
        params.putAll(AcneDiagnosticBuilder.getParams(builder));
        mergeSessionParams(params);
    }

    /**
     * Alias of createBuilder.
     */
    public static AcneDiagnosticBuilder create(final String op) {
        return createBuilder(op);
    }

    public static AcneDiagnosticBuilder createBuilder(final String op) {
        return new AcneDiagnosticBuilder(op);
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
     * Read only when a builder is constructed, so call this before create.
     */
    public static void setSource(Source s, String id) {
        YMKAcneDiagnosticEvent.source = s;
        YMKAcneDiagnosticEvent.sourceId = id;
    }

    public static Source getSource() {
        return source;
    }

    public static String getSourceId() {
        return sourceId;
    }

    /**
     * Defaults to the skincare preview with no source id.
     */
    public static Source source = Source.SKINCARE_PREVIEW;
    public static String sourceId = null;

    public static class AcneDiagnosticBuilder {
        public AcneDiagnosticBuilder(final String op) {
            params.put("operation", op);
            params.put("source", YMKAcneDiagnosticEvent.getSource().getName());
            // Null and empty ids both omit source_id.
            if (!TextUtils.isEmpty(YMKAcneDiagnosticEvent.getSourceId())) {
                params.put("source_id", YMKAcneDiagnosticEvent.getSourceId());
            }
        }

        public static Map getParams(AcneDiagnosticBuilder builder) {
            return builder.params;
        }

        /**
         * Each call builds and logs a new event synchronously, so calling twice logs two events
         * with the same params.
         */
        public void send() {
            new YMKAcneDiagnosticEvent(this).logSync();
        }

        public AcneDiagnosticBuilder setProductId(final String productId) {
            params.put("product_id", productId);
            return this;
        }

        /**
         * Short alias; the three methods below delegate the same way.
         */
        public AcneDiagnosticBuilder productId(final String productId) {
            return setProductId(productId);
        }

        public AcneDiagnosticBuilder routine(final String routineId) {
            return setRoutineId(routineId);
        }

        public AcneDiagnosticBuilder duration(final long time) {
            return setAcneAnalyzeTime(time);
        }

        public AcneDiagnosticBuilder setRoutineId(final String routineId) {
            params.put("routine_id", routineId);
            return this;
        }

        public AcneDiagnosticBuilder setAcneAnalyzeTime(final long time) {
            // Stored as a decimal string, e.g. 1500 becomes "1500"; no unit is applied here.
            params.put("acne_analyze_time", String.valueOf(time));
            return this;
        }

        /**
         * Adds every entry of the map; a key already set is replaced.
         */
        public AcneDiagnosticBuilder addExtraParams(final Map<String, String> extra) {
            // Can also overwrite operation, source or source_id. A null map throws
            // NullPointerException from HashMap.putAll.
            params.putAll(extra);
            return this;
        }

        /**
         * Public and mutable, and getParams returns this same map, so outside writes change what
         * send logs.
         */
        public final Map<String, String> params = new HashMap<>();
    }
}
