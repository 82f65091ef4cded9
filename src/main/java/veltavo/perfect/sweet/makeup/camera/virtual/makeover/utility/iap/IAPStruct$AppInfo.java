package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    /**
     * Flat set of public fields describing the app and device. iap_newbie_time is a boxed Long, so
     * it can be null, while the int fields default to 0.
     */
    public final class IAPStruct$AppInfo extends Model {
        public String sr;
        public String phoneid;
        public String version;
        public String resolution;
        public String vendor;
        public String versiontype;
        public int osversion;
        public String platform;
        public String product;
        public String model;
        public boolean iap;
        public int iap_retain_days;
        public String support_func;
        public String subscribeVer;
        public String templateVer;
        public String adUnitContetVer;
        public String umaId;
        public String buildType;
        public String build_in_color;
        public String appversion;
        public String country;
        public String lang;
        public String hwid;
        public String timezone;
        public Long iap_newbie_time;
    }
