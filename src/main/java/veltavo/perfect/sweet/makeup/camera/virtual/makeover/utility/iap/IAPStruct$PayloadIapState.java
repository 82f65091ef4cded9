package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

import java.util.List;

    public final class IAPStruct$PayloadIapState extends Model {
        public boolean subscribed;
        public boolean pro;
        public List<IAPStruct$IapStateItem> items;

        /**
         * items is kept as given; the restore failure path passes an immutable empty list.
         */
        public IAPStruct$PayloadIapState(boolean subscribed, boolean pro, List<IAPStruct$IapStateItem> items) {
            this.subscribed = subscribed;
            this.pro = pro;
            this.items = items;
        }
    }
