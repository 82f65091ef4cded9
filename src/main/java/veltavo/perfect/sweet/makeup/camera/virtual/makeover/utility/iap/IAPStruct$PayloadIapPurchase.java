package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    public final class IAPStruct$PayloadIapPurchase extends Model {
        public IAPStruct$PayloadIapState iapState;
        public IAPStruct$IapPurchase purchase;
        public IAPStruct$PidList restore;

        public IAPStruct$PayloadIapPurchase() {
        }

        /**
         * Argument order is purchase, restore, iapState, and each is stored as given, even null.
         * The empty constructor leaves all three null.
         */
        public IAPStruct$PayloadIapPurchase (IAPStruct$IapPurchase purchase, IAPStruct$PidList restore, IAPStruct$PayloadIapState iapState) {
            this.iapState = iapState;
            this.restore = restore;
            this.purchase = purchase;
        }
    }
