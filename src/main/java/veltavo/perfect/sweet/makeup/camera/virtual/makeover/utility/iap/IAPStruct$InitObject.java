package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    /**
     * The int fields are primitives, so an unset pollMins, adHours or notify hour reads as 0, not
     * null.
     */
    public final class IAPStruct$InitObject extends Model {
        public String status;
        public int pollMins;
        public String adDomain;
        public String adTestbedDomain;
        public String appVersion;
        public int adHours;
        public String perfectcorpdomain;
        public String perfectcorptestbeddomain;
        public String testbeddomain;
        public String productiondomain;
        public String countryCode;
        public String feedbackdomain;
        public int allowNotifyStartHour;
        public int allowNotifyEndHour;
        public String feedbacktestbeddomain;
        public String sendFeedback;
        public String heServerDomain;
        public String amazonCDNDomain;
    }
