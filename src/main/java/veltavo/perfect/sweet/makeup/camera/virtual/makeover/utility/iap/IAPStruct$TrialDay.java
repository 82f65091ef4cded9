package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    public final class IAPStruct$TrialDay extends Model {
        public Integer trialDay;

        /**
         * Returns 0 when trialDay is missing, so callers never unbox null.
         */
        public Integer getTrialDay() {
            return trialDay == null ? 0 : trialDay;
        }
    }
