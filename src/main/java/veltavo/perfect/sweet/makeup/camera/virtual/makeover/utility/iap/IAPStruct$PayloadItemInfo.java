package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import android.text.TextUtils;

import com.renvivel.model.Model;

    public final class IAPStruct$PayloadItemInfo extends Model {
        public String guid;
        public String download;
        public boolean purchase;

        public IAPStruct$PayloadItemInfo(String guid, String download, boolean purchase) {
            // A null or empty guid or download becomes an empty string; purchase is stored
            // unchanged.
            this.guid = TextUtils.isEmpty(guid) ? "" : guid;
            this.download = TextUtils.isEmpty(download) ? "" : download;
            this.purchase = purchase;
        }
    }
