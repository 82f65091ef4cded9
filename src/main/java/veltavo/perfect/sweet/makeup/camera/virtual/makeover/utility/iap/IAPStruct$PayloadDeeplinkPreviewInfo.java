package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import android.text.TextUtils;

import com.renvivel.model.Model;

    public final class IAPStruct$PayloadDeeplinkPreviewInfo extends Model {
        public String contentTitle;
        public int itemSize;
        public int selectedIndex;

        public IAPStruct$PayloadDeeplinkPreviewInfo(String contentTitle, int itemSize, int selectedIndex) {
            // A null or empty title is stored as an empty string, so contentTitle is never null.
            this.contentTitle = TextUtils.isEmpty(contentTitle) ? "" : contentTitle;
            this.itemSize = itemSize;
            this.selectedIndex = selectedIndex;
        }
    }
