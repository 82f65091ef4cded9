package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    /**
     * Only a status-taking constructor is declared, so there is no no-argument constructor.
     */
    public final class IAPStruct$EventSendCountly extends Model {
        public String status;

        public IAPStruct$EventSendCountly(String status) {
            this.status = status;
        }
    }
