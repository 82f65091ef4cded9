package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import android.text.TextUtils;

import com.renvivel.model.Model;

    public final class IAPStruct$PayloadDownload extends Model {
        public String guid;
        public String status;

        public IAPStruct$PayloadDownload(String guid, String status) {
            // A null or empty guid or status becomes an empty string, never null.
            this.guid = TextUtils.isEmpty(guid) ? "" : guid;
            this.status = TextUtils.isEmpty(status) ? "" : status;
        }
    }
