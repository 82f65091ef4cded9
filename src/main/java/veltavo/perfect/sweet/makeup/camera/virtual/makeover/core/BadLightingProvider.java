package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

/**
 * Stores bad-lighting model paths and returns the config that applyBadLighting sends to the
 * engine.
 */
public interface BadLightingProvider {
    void setLightingModel(LightingModels.LightingModelPaths bad);

    LightingModels.LightingModelConfig getLightingConfig();
}
