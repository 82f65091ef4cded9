package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

import java.util.ArrayList;

    public final class IAPStruct$PayloadIapRestore extends Model {
        public ArrayList<IAPStruct$IapItem> pids;
        public IAPStruct$PayloadIapState iapState;
        public IAPStruct$PayloadIapRestore() {
        }

        /**
         * Stores the given list reference itself; the empty constructor leaves pids null.
         */
        public IAPStruct$PayloadIapRestore(ArrayList<IAPStruct$IapItem> pids, IAPStruct$PayloadIapState iapState) {
            this.pids = pids;
            this.iapState = iapState;
        }
    }
