package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

    /**
     * Holds a single thumbnail and a thumbnails list, which are set independently.
     */
    public final class IAPStruct$PreviewInfoItem extends Model {
        public String download;
        public String guid;
        public String thumbnail;
        public List<String> thumbnails;
        public String type;
    }
