/*
 * Makes sure the FaceMe model files are in a folder under the download storage root, and fetches
 * them when they are not. ensureModel keeps the folder only if the named file exists and the
 * stored model version matches the constant. Otherwise it deletes the folder, and downloadModel
 * asks the file-list service for that version, takes the first entry and hands its URL to a
 * ModelDownloadTask. The task downloads the archive, unzips it into the folder, deletes the
 * archive and records the version in preferences. The version check therefore passes on a later
 * call only after a full unzip.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.faceme;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.TypedPair;
import network.NetworkTaskProvider;
import network.RetryConfig;
import app.response.FileListResponse;
import app.util.CollectionUtils;
import app.util.FileUtils2;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;

public enum FaceMeInitHelper {
    Instance;

    private boolean isInitSharedObjects = false;

    // Model version recorded after a successful download
    private static final String modelVersion = "FACEME_ANDROID_MODEL_3_7_0";
    /**
     * Ends with a slash, so ensureModel can append a bare file name to it.
     */
    public static final String modelDir = DownloadFolderHelper.getStorageRoot() + "/faceme_model/";

    public static SingleSource<File> createModelTask(FileListResponse.FileEntry entry) throws Exception {
        return new ModelDownloadTask(entry.url, new File(modelDir)).start();
    }

    /**
     * Throws when the response has no files; when there are several, only the first is used.
     */
    public static FileListResponse.FileEntry firstDownloadItem(FileListResponse response) throws Exception {
        if (CollectionUtils.isEmpty(response.getFiles())) {
            throw new IllegalArgumentException("download item is empty");
        }
        return response.getFiles().get(0);
    }

    /**
     * Each step runs only when the returned Single is subscribed. An empty file list fails it with
     * the IllegalArgumentException from firstDownloadItem.
     */
    public static Single<File> downloadModel(@NonNull String modelVersion) {
        return new Factory.FileListRequest(Collections.singletonList(modelVersion))
                .buildObservable()
                .map(Factory.FileListRequest.responseParser())
                .map(FaceMeInitHelper::firstDownloadItem)
                .flatMap(FaceMeInitHelper::createModelTask);
    }

    public final Single<File> ensureModel(String file) {
        final File modelDir = new File(FaceMeInitHelper.modelDir);
        // A file that is present with a different stored version leads to a fresh download, and so
        // does a matching version whose file is gone.
        if ((new File(FaceMeInitHelper.modelDir + file)).exists() && FaceMeInitHelper.modelVersion.equals(QuickLaunchPreferenceHelper.ConsultationPrefs.getFaceMeModelVersion())) {
            return Single.just(modelDir);
        }
        // Clearing the folder first means the unzip target holds only the newly fetched files.
        FileUtils2.deleteQuietly(modelDir);
        return downloadModel(FaceMeInitHelper.modelVersion);
    }

    public Single<File> getSignature() {
        return ensureModel("signature.txt");
    }

    public static final class ModelDownloadTask {
        public final URI uri;
        public final File targetDir;

        public ModelDownloadTask(URI u, File destinationDir) {
            this.uri = u;
            this.targetDir = destinationDir;
        }

        public Single<File> start() {
            // defer builds a new download for each subscription, so retry(3) resubscribes a fresh
            // request up to three more times after a failure, four attempts in all.
            return Single.defer(this::downloadUri).retry(3L);
        }

        // throw IOException for retry
        public final Single<File> download(URI uri) throws IOException {

            final File destFile = DownloadFolderHelper.createDownloadFile(uri);
            return new DownloadUnits.DownloadUnitBuilder()
                    .setUri(uri)
                    .setFile(destFile)
                    .setMaxParallel(RetryConfig.getRetryCount())
                    .build(NetworkTaskProvider.getTaskManager())
                    .observeDefault()
                    .map(this::unzipAndRecord);
        }

        // throw IOException for retry
        private SingleSource<File> downloadUri() throws Exception {
            return download(uri);
        }

        /**
         * The version is written only after the unzip succeeds; if the unzip throws, the error
         * fails the Single and the retry starts over.
         */
        private File unzipAndRecord(TypedPair.FilePair pair) throws Exception {
            UnzipHelper.unzipFile(pair.getFile(), targetDir);
            // remove temporal file after unzip
            FileUtils2.deleteQuietly(pair.getFile());
            QuickLaunchPreferenceHelper.ConsultationPrefs.setFaceMeModelVersion(FaceMeInitHelper.modelVersion);
            return targetDir;
        }

    }

}
