package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    /**
     * Pairs an event id with one preview item; item may be null.
     */
    public final class IAPStruct$DownloadPreviewItem extends Model {
        public String eid;
        public IAPStruct$PreviewInfoItem item;
    }
