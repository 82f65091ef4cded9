package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

    /**
     * Holds both a single item and an itemList; neither is initialized, so both can be null.
     */
    public final class IAPStruct$FreeTryResponse extends Model {
        public String eid;
        public String type;
        public String sourceType;
        public String itemGUID;
        public String mode;
        public IAPWebStoreHelper.ItemMetaData item;
        public List<IAPWebStoreHelper.ItemMetaData> itemList;
    }
