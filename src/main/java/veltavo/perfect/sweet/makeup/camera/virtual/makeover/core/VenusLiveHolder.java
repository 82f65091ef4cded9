/*
 * Keeps one BaseVenusLive for the process, created on first request with double-checked locking
 * over a volatile field. Creation tries a factory method by reflection and falls back to a
 * BaseVenusLive built on the photo singleton. The lighting model is read and attached before the
 * instance is published.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import com.pf.common.utility.Log;

public final class VenusLiveHolder {

    public static final Object lock = new Object();

    public static volatile BaseVenusLive instance;

    public static BaseVenusLive getInstance() {
        BaseVenusLive instance = VenusLiveHolder.instance;

        if (instance == null) {
            synchronized (lock) {
                instance = VenusLiveHolder.instance;

                if (instance == null) {
                    instance = createInstance();
                    // Done before publication below, so no thread gets an instance without its
                    // lighting model.
                    LightingModels.LightingModelPaths modelPaths = LightingModels.readLightingModel(instance);
                    attachListener(instance, modelPaths);
                    VenusLiveHolder.instance = instance;
                }
            }
        }

        return instance;
    }

    public static void attachListener(BaseVenusLive instance, LightingModels.LightingModelPaths modelPaths) {
        if(instance instanceof BadLightingProvider)
            ((BadLightingProvider) instance).setLightingModel(modelPaths);
    }

    public static BaseVenusLive createInstance() {
        BaseVenusLive live;

        try {
            // A static method found by reflection. Any failure, including a missing method or a
            // throwing factory, falls back to the direct construction below.
            live = (BaseVenusLive) VenusFactory.class.getDeclaredMethod("newLiveInstance").invoke(null);
        } catch (Throwable e) {
            Log.warnThrowable("VenusLiveHolder", "newInstance", e);
            live = new BaseVenusLive(VenusPhotoHolder.getInstance());
        }

        return live;
    }

    public static void releaseInstance(BaseVenusLive instance) {
        synchronized (lock) {
            // A stale instance leaves the current one in place, but its internal model is released
            // either way, under the same lock as creation.
            if (VenusLiveHolder.instance == instance) {
                VenusLiveHolder.instance = null;
            }
            Log.debug("VenusLiveHolder", "venus ReleaseInternalModel start");
            instance.releaseInternalModel();
            Log.debug("VenusLiveHolder", "venus ReleaseInternalModel end");
        }
    }
}
