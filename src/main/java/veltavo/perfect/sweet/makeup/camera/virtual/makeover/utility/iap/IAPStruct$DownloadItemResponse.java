package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    /**
     * All fields are strings with no defaults, so any of them may be null.
     */
    public final class IAPStruct$DownloadItemResponse extends Model {
        public String eid;
        public String category;
        public String itemGUID;
        public String type;
        public String item;
        public String itemType;
    }
