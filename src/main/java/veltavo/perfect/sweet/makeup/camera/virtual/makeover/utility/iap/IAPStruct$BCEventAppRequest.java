package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    /**
     * Event envelope: eid names the event, and payload holds any Model subtype.
     */
    public final class IAPStruct$BCEventAppRequest extends Model {
        public Model payload;
        public String eid;
    }
