package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

import java.util.ArrayList;

    /**
     * Wraps product ids under the field name pro; the list may be null.
     */
    public final class IAPStruct$ProList extends Model {
        public ArrayList<IAPStruct$IapItem> pro;
    }
