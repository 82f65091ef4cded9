/*
 * Creates the live and photo engine objects. The Keep annotations stop ProGuard from stripping or
 * renaming the factory and its two creator methods.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.VenusModelHelper;

import proguard.annotation.Keep;

@Keep
final class VenusFactory {

    private VenusFactory() {}

    @Keep
    public static BaseVenusLive newLiveInstance() {
        // Built on the shared photo instance from VenusPhotoHolder, so both engines use its lock.
        return new LiveInstance(VenusPhotoHolder.getInstance());
    }

    @Keep
    public static BaseVenusPhoto newPhotoInstance() {
        return new BaseVenusPhoto();
    }

    public static final class LiveInstance extends BaseVenusLive implements BadLightingProvider {

        /**
         * Stays null until setLightingModel runs, so getLightingConfig needs that call first.
         */
        public volatile VenusModelHelper modelHelper;

        public LiveInstance(BaseVenusPhoto photo) {
            super(photo);
        }

        @Override
        public void setLightingModel(LightingModels.LightingModelPaths bad) {
            modelHelper = new VenusModelHelper(bad);
        }

        @Override
        public LightingModels.LightingModelConfig getLightingConfig() {
            return modelHelper.getModelPaths();
        }
    }
}
