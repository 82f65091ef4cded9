package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    /**
     * Carries the item, an optional subItem and a guid; none is defaulted, so each may be null.
     */
    public final class IAPStruct$UseItemResponse extends Model {
        public String eid;
        public String category;
        public IAPWebStoreHelper.ItemMetaData item;
        public String type;
        public String mode;
        public String guid;
        public IAPWebStoreHelper.SubItemInfo subItem;
    }
