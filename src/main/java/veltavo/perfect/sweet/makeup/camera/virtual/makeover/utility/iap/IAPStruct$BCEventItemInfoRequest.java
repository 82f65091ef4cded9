package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

    /**
     * Event envelope whose payload is a list of item-info entries, tagged by eid.
     */
    public final class IAPStruct$BCEventItemInfoRequest extends Model {
        public List<IAPStruct$PayloadItemInfo> payload;
        public String eid;
    }
