package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

    public final class IAPStruct$IapStateItem extends Model {
        /**
         * The Java name is packageName because package is a reserved word; the annotation maps it
         * back.
         */
        @ReservedWord(replaceName = "package")
        public String packageName;
        public boolean highlight;
        public List<IAPStruct$PurchaseId> purchaseIds;
    }
