package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

import java.util.ArrayList;

    public final class IAPStruct$PidList extends Model {
        public ArrayList<IAPStruct$IapItem> pids;

        /**
         * The empty constructor gives an empty, non-null list; the other stores whatever list is
         * passed, even null.
         */
        public IAPStruct$PidList() {
            pids = new ArrayList<>();
        }

        public IAPStruct$PidList(ArrayList<IAPStruct$IapItem> pids) {
            this.pids = pids;
        }
    }
