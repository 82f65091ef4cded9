package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    /**
     * Bundles app and device info with the init configuration in one payload.
     */
    public final class IAPStruct$PayloadAppInfo extends Model {
        public IAPStruct$AppInfo appInfo;
        public IAPStruct$InitObject initObj;
    }
