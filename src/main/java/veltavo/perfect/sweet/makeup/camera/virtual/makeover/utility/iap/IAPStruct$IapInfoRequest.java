package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

    /**
     * Event envelope carrying a list of price entries, one per product id.
     */
    public final class IAPStruct$IapInfoRequest extends Model {
        public List<IAPStruct$PayloadIapInfo> payload;
        public String eid;
    }
