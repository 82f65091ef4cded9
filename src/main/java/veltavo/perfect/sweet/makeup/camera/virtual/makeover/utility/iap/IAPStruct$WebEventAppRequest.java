package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    /**
     * Here payload is a plain boolean, defaulting to false.
     */
    public final class IAPStruct$WebEventAppRequest extends Model {
        public boolean payload;
        public String eid;
    }
