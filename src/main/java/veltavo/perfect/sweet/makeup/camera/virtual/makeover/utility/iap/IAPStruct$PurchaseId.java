package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    /**
     * expiredHours and freeTrialday are strings, so callers must parse them to use them as
     * numbers.
     */
    public final class IAPStruct$PurchaseId extends Model {
        public String id;
        public boolean main;
        public boolean canTrial;
        public String expiredHours;
        public String freeTrialday;
    }
