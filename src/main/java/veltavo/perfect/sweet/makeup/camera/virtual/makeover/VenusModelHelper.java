/*
 * Finds and downloads lighting model files for three kinds of correction, each kept under its own
 * subfolder of venus_model_2 in the download folder. A model counts as present when the path
 * subfolder/itemId exists there. Otherwise loadModel clears the old files, asks the file-list
 * service for the item and takes its first entry. It then downloads that zip with retries and
 * unzips it into the subfolder. An instance turns one set of item ids into the three full model
 * paths and fetches each kind through getModel.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.LightingModels;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.TypedPair;
import com.pf.common.utility.Log;

import io.reactivex.functions.Function;

import app.response.FileListResponse;

import app.util.CollectionUtils;
import app.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;

import network.NetworkTaskProvider;
import network.RetryConfig;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class VenusModelHelper {
    public static final String MODEL_DIR = DownloadFolderHelper.getDownloadFolder() + "/venus_model/";
    public static final String MODEL_DIR_2 = DownloadFolderHelper.getDownloadFolder() + "/venus_model_2/";


    public final LightingModels.LightingModelPaths config;

    public final LightingModels.LightingModelConfig modelPaths;

    public VenusModelHelper(final LightingModels.LightingModelPaths config) {
        this.config = config;
        // Paths are built even for models not yet downloaded. For example, an exposure id of abc
        // gives <download folder>/venus_model_2/exposure/abc.
        final String backLight = buildModelPath(Type.BACK_LIGHT.getSubfolder(), config.getBackLight());
        final String exposure = buildModelPath(Type.EXPOSURE.getSubfolder(), config.getExposure());
        final String unevenLight = buildModelPath(Type.UNEVEN_LIGHT.getSubfolder(), config.getUnevenLight());

        modelPaths = new LightingModels.LightingModelConfig(backLight, exposure, unevenLight);
    }

    public static void deleteFiles(File... fileArray) {
        for (final File file : fileArray) {
            Log.debug("VenusModelHelper", "deleteFile=" + file.getAbsolutePath());
            // File.delete fails on a directory that still holds files. The warning is logged only
            // if the file still exists afterwards, so a file already gone is not reported.
            if (!file.delete() && file.exists()) {
                Log.warn("VenusModelHelper", "Delete file failed. file=" + file.getAbsolutePath());
            }
        }
    }

    public static void deleteModelFiles(@NonNull final String subfolder) {
        // Removes the whole older venus_model folder, but only the top-level entries of this
        // type's subfolder, leaving other types' models in place.
        FileUtils2.delete(new File(MODEL_DIR));
        final File[] files = new File(MODEL_DIR_2 + subfolder).listFiles();
        if (files != null) {
            deleteFiles(files);
        }
    }

    public static Completable loadModel(@NonNull final String subfolder,
                                        @NonNull final String itemId) {
        // This check runs when loadModel is called, not when the result is subscribed; the
        // deletion and the download wait until subscription.
        final boolean isDownloaded = isModelDownloaded(subfolder, itemId);

        if (isDownloaded) {
            return Completable.complete();
        }

        return Completable.fromAction(() -> {
            deleteModelFiles(subfolder);
        }).andThen(buildModelObservable(subfolder, itemId));
    }

    public static FileListResponse.FileEntry getFirstItem(final FileListResponse response) throws Exception {
        // An empty file list fails the whole chain with this exception instead of producing a
        // download.
        if (CollectionUtils.isEmpty(response.getFiles())) {
            throw new IllegalArgumentException("download item is empty");
        }
        return response.getFiles().get(0);
    }

    public static Completable buildModelObservable(@NonNull final String subfolder,
                                                   @NonNull final String itemId) {
        // Only the one item id is queried, and only the first entry returned is downloaded.
        return new Factory.FileListRequest(Collections.singletonList(itemId))
                .query()
                .map(Factory.FileListRequest.responseParser())
                .map(VenusModelHelper::getFirstItem)
                .flatMapCompletable(s -> downloadModel(subfolder, s));
    }

    public static CompletableSource downloadModel(String subfolder, FileListResponse.FileEntry entry) throws Exception {
        return createDownloader(subfolder, entry).ignoreElement();
    }

    public static Single<File> createDownloader(@NonNull final String subfolder, FileListResponse.FileEntry item) {
        // The target is the subfolder directory itself. The zip's contents must create an entry
        // named itemId there, or isModelDownloaded will not see the model.
        return new ModelDownloader(item.url, new File(MODEL_DIR_2 + subfolder)).download();
    }

    public static final class ModelDownloader {
        public final URI uri;
        public final int retryCount = 3;
        public final File targetFile;

        public ModelDownloader(URI uri, File targetFile) {
            this.uri = uri;
            this.targetFile = targetFile;
        }

        // Downloads and unzips the model, retrying up to three times
        public Single<File> download() {
            // defer rebuilds the download unit on each resubscription, so every retry gets a fresh
            // request and download file. retry(3L) allows four attempts in total.
            return Single.defer(() -> downloadAndUnzip(uri))
                    .retry(3L);
        }

        public final SingleSource<File> downloadAndUnzip(URI url) throws IOException {
            return new DownloadUnits.DownloadUnitBuilder()
                    .setUri(url)
                    .setFile(DownloadFolderHelper.createDownloadFile(url))
                    .build(NetworkTaskProvider.getTaskManager())
                    .observeDefault()
                    .map(new Function<TypedPair.FilePair, File>() {
                        @Override
                        public File apply(@io.reactivex.annotations.NonNull TypedPair.FilePair filePair) throws Exception {
                            // The zip is deleted only after unzipping succeeds. If unzipping
                            // throws, the zip stays and the failure counts toward the retries.
                            UnzipHelper.unzipFile(filePair.getFile(), targetFile);
                            FileUtils2.delete(filePair.getFile());
                            return targetFile;
                        }
                    });
        }
    }

    public static boolean isModelDownloaded(@NonNull final String subfolder,
                                            @NonNull final String itemId) {
        return new File(buildModelPath(subfolder, itemId)).exists();
    }

    public static String buildModelPath(@NonNull final String subfolder,
                                        @NonNull final String itemId) {
        return MODEL_DIR_2 + subfolder + "/" + itemId;
    }

    public LightingModels.LightingModelConfig getModelPaths() {
        return modelPaths;
    }

    public Completable getModel(@NonNull final Type type) {
        // Every enum constant has a case, so itemId always takes the id from config for the given
        // type.
        String itemId = "";
        switch (type) {
            case BACK_LIGHT:
                itemId = config.getBackLight();
                break;
            case EXPOSURE:
                itemId = config.getExposure();
                break;
            case UNEVEN_LIGHT:
                itemId = config.getUnevenLight();
                break;
        }

        return loadModel(type.getSubfolder(), itemId);
    }

    public enum Type {
        BACK_LIGHT("backlight"),
        EXPOSURE("exposure"),
        UNEVEN_LIGHT("unevenlight");

        private final String subfolder;

        Type(final String subfolder) {
            this.subfolder = subfolder;
        }

        public String getSubfolder() {
            return subfolder;
        }
    }
}
