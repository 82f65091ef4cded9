package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    public final class IAPStruct$IapItem extends Model {
        public String pid;

        /**
         * Leaves pid null; the other constructor stores pid as given.
         */
        public IAPStruct$IapItem () {
        }

        public IAPStruct$IapItem(String pid) { this.pid = pid; }
    }
