package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    /**
     * Pairs a product id with a status string; the no-argument constructor leaves both null.
     */
    public final class IAPStruct$IapPurchase extends Model {
        public String pid;
        public String status;

        public IAPStruct$IapPurchase () {
        }

        public IAPStruct$IapPurchase (String pid, String status) {
            this.pid = pid;
            this.status = status;
        }
    }
