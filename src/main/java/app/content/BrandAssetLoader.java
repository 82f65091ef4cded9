/*
 * Both getters call download with their asset kind as a subfolder name under consultation_assets
 * in the download folder. That subfolder is the download's temp directory, the shared task manager
 * runs the download, and the Single emits the finished file's path.
 */
package app.content;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.pf.common.network.DownloadUnits;

import java.io.File;
import java.net.URI;

import io.reactivex.Single;
import network.NetworkTaskProvider;

/**
 * Downloads the images a consultation brand shows (its co-branding logo, its watermark) into the
 * consultation folder and answers the local file path.
 */
public final class BrandAssetLoader {

    private BrandAssetLoader() {
    }

    public static Single<String> getBrandLogo(@NonNull String url) {
        return download(url, "logo");
    }

    public static Single<String> getBrandWatermark(@NonNull String url) {
        return download(url, "watermark");
    }

    public static Single<String> download(@NonNull String url, @NonNull String folder) {
        // Deferring makes the URI parsing and directory creation run at each subscription. A
        // malformed url, which URI.create rejects, then becomes the Single's error instead of a
        // throw from download.
        return Single.defer(() -> {
            URI uri = URI.create(url);
            File directory = new File(DownloadFolderHelper.getDownloadFolder() + "/consultation_assets/" + folder);
            directory.mkdirs();
            return new DownloadUnits.DownloadUnitBuilder()
                    .setUri(uri)
                    .setFile(DownloadFolderHelper.createDownloadFile(uri))
                    .setTempDir(directory)
                    .build(NetworkTaskProvider.getTaskManager())
                    .observeDefault()
                    .map(filePair -> filePair.getFile().getPath());
        });
    }
}
