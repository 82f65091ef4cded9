/*
 * Keeps one BaseVenusPhoto for the process, created lazily with double-checked locking on a
 * volatile field. Creation tries a factory method by reflection and falls back to a plain
 * BaseVenusPhoto.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import com.pf.common.utility.Log;

public final class VenusPhotoHolder {

    public static final Object lock = new Object();

    public static volatile BaseVenusPhoto instance;

    public static BaseVenusPhoto getInstance() {
        // Reading the volatile field once into a local keeps the common path to a single read
        // without locking.
        BaseVenusPhoto instance = VenusPhotoHolder.instance;

        if (instance == null) {
            synchronized (lock) {
                instance = VenusPhotoHolder.instance;

                if (instance == null) {
                    instance = createInstance();
                    VenusPhotoHolder.instance = instance;
                }
            }
        }

        return instance;
    }

    public static BaseVenusPhoto createInstance() {
        BaseVenusPhoto photo;

        try {
            photo = (BaseVenusPhoto) VenusFactory.class.getDeclaredMethod("newPhotoInstance").invoke(null);
        } catch (Throwable e) {
            Log.warnThrowable("VenusPhotoHolder", "newInstance", e);
            photo = new BaseVenusPhoto();
        }

        return photo;
    }

}
