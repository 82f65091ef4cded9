/*
 * Shows a long toast saying the cloud album backup storage is full, as a side effect of
 * construction, only when backup is enabled and storage is reported full.
 */
package app.content;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.service.CloudAlbumService;

import app.appinfo.PfCommons;

public class CloudAlbumStorageFullNotifier {

    public CloudAlbumStorageFullNotifier() {
        if (CloudAlbumService.isBackupEnabled() && CloudAlbumService.isStorageFull()) {

            ToastUtils.createBuilder()
                    .setLongDuration()
                    .setText(PfCommons.getAppContext().getResources().getText(R.string.cloud_album_back_up_storage_full))
                    .show();
        }
    }
}
