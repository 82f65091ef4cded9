package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

    /**
     * No constructor or defaults: limit_times, itemSize and selectedIndex read 0 when unset, and
     * the strings and itemList read null.
     */
    public final class IAPStruct$PayloadPreviewInfo extends Model {
        public int limit_times;
        public String type;
        public String guid;
        public String thumbnail;
        public String contentTitle;
        public String group;
        public int itemSize;
        public int selectedIndex;
        public String sourceType;
        public String backAction;
        public List<IAPStruct$PreviewInfoItem> itemList;
    }
