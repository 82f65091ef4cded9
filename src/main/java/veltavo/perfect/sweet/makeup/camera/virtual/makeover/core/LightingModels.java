/*
 * Holds the three bad-lighting model values in two plain value types. readLightingModel asks a
 * live engine for the bad-lighting model versions and returns them as LightingModelPaths.
 * LightingModelConfig carries the same three fields and is what BaseVenusLive.applyBadLighting
 * reads when it sets the engine's bad-lighting model paths.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;

public final class LightingModels {

    public static LightingModelPaths readLightingModel(BaseVenusLive live) {
        final UIFaceModelCacheVector info = new UIFaceModelCacheVector();
        // A false result throws. On success the vector is read by position, 0 backlight, 1
        // exposure and 2 uneven light, so it needs at least three entries.
        if (!live.getBadLightingModelVersion(info)) {
            throw new RuntimeException("GetBadLightingModelVersion failed.");
        }
        final String backLight = info.get(0);
        final String exposure = info.get(1);
        final String unevenLight = info.get(2);
        return new LightingModelPaths(backLight, exposure, unevenLight);
    }

    /**
     * Immutable; its getters are what applyBadLighting passes to setBadLightingModelPath.
     */
    public static final class LightingModelConfig {
        public final String backLight;
        public final String exposure;
        public final String unevenLight;

        public LightingModelConfig(String backLight, String exposure, String unevenLight) {
            this.backLight = backLight;
            this.exposure = exposure;
            this.unevenLight = unevenLight;
        }

        public String getBackLight() {
            return backLight;
        }

        public String getExposure() {
            return exposure;
        }

        public String getUnevenLight() {
            return unevenLight;
        }

        /**
         * Prints the three values with labels, for logging.
         */
        @Override
        public String toString() {
            return "backLight: " + backLight +
                    ", exposure: " + exposure +
                    ", unevenLight: " + unevenLight;
        }
    }

    /**
     * Immutable triple returned by readLightingModel and accepted by
     * BadLightingProvider.setLightingModel.
     */
    public static final class LightingModelPaths {
        public final String backLight;
        public final String exposure;
        public final String unevenLight;

        public LightingModelPaths(String backLight, String exposure, String unevenLight) {
            this.backLight = backLight;
            this.exposure = exposure;
            this.unevenLight = unevenLight;
        }

        public String getBackLight() {
            return backLight;
        }

        public String getExposure() {
            return exposure;
        }

        public String getUnevenLight() {
            return unevenLight;
        }
    }
}
