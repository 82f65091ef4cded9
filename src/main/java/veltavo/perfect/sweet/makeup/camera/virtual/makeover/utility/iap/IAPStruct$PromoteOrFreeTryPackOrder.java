package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

import java.util.ArrayList;

    /**
     * Wraps one string list, which keeps element order and allows duplicates.
     */
    public final class IAPStruct$PromoteOrFreeTryPackOrder extends Model {
        public ArrayList<String> list;
    }
