package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

import java.util.ArrayList;

    /**
     * Wraps product ids under the field name subscribe; the list may be null.
     */
    public final class IAPStruct$SubscribedList extends Model {
        public ArrayList<IAPStruct$IapItem> subscribe;
    }
