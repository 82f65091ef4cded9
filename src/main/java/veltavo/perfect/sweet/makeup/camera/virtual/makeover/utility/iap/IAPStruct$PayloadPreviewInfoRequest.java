package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    /**
     * Event envelope whose payload is the deep-link preview summary.
     */
    public final class IAPStruct$PayloadPreviewInfoRequest extends Model {
        public String eid;
        public IAPStruct$PayloadDeeplinkPreviewInfo payload;
    }
