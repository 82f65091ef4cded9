package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

import androidx.annotation.Nullable;

/**
 * The extras store's category list. Its CallbackBuilder carries the screen's download callback
 * to the DownloadItemUtility of a category.
 */
public class ExtrasCategoryExpandableListAdapter {

    public static class CallbackBuilder {
        @Nullable
        public DownloadItemUtility.DownloadCallback callback;

        public CallbackBuilder setCallback(@Nullable DownloadItemUtility.DownloadCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
