/*
 * Logs the "YMK_watermark" event. A WatermarkBuilder holds one operation, remove or reappear, and
 * send() builds an event whose data is buildVersionMap with version "2" and the operation's name.
 * That map is merged as session params before logSync.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import java.util.Map;

public class YMKWatermarkEvent extends FlurryEvent {

    public enum Operation {
        REMOVE ("remove"),
        REAPPEAR ("reappear"),
        ;

        private final String name;

        Operation(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Carries only the operation; unlike the other builders in this package it has no free params
     * map.
     */
    public final static class WatermarkBuilder {
        public final Operation operation;

        public WatermarkBuilder(final Operation operation) {
            this.operation = operation;
        }

        public void send() {
            new YMKWatermarkEvent(this).logSync();
        }
    }

    public YMKWatermarkEvent(@NonNull final WatermarkBuilder builder) {
        super("YMK_watermark");

        final Map<String, String> map = buildVersionMap("2", builder.operation.getName());

        mergeSessionParams(map);
    }
}
