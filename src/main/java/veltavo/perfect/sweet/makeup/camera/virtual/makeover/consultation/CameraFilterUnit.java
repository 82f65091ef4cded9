/*
 * Fetches the current brand's store setting, picks one list of live-frame filter guids from it,
 * resolves the guids to templates, and downloads the first template's file into a folder under the
 * download directory. The file's path is remembered in a preference. getLiveFrameCount and
 * downloadLiveFrames both read the brand id and saved brand name, and stop early when either is
 * empty. FilterCache ties the folder to a FilterPreferenceStore, and FilterUrlDownloader consults
 * it to skip a download while the remembered file still exists.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CollageTemplateRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuCacheHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.pf.common.android.DeviceUtils;
import com.pf.common.network.TypedPair;
import com.pf.common.network.DownloadUnits;
import com.pf.common.utility.CacheStrategies;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import app.util.CollectionUtils;
import app.util.FileUtils2;

import org.apache.commons.io.FilenameUtils;

import network.NetworkTaskProvider;

import io.reactivex.schedulers.Schedulers;

import app.response.StoreSettingResponse;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.eventtemplate.Template;

/**
 * 下載 store setting 中 live frame guid 對應的濾鏡並儲存到 consultation_filter
 * [v]下載濾鏡
 * [v]移除濾鏡
 * [v]取得濾鏡路徑
 */
public final class CameraFilterUnit {
    /**
     * Emits 1 when the store setting lists any filter guids and 0 otherwise, so it tells whether a
     * live frame is waiting rather than how many guids there are. The request runs on the io
     * scheduler.
     */
    @NonNull
    public static Single<Integer> getLiveFrameCount() {
        final String brandId = ConsultationModeUnit.getCurrentBrandSetting().getBrandId();
        final String brandName = ConsultationModeUnit.getSavedBrandName();
        // Without both keys no store setting can be requested, so an empty brand counts as zero
        // frames instead of an error.
        if (TextUtils.isEmpty(brandId) || TextUtils.isEmpty(brandName)) {
            return Single.just(0);
        }

        return RequestBuilderHelper.fetchByPair(brandId, brandName)
                .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io())
                .map(new Function<StoreSettingResponse, Integer>() {
                    @Override
                    public Integer apply(StoreSettingResponse setting) throws Exception {
                        if (CollectionUtils.isEmpty(setting.getFilterGuids())) {
                            return 0;
                        }
                        return 1;
                    }
                });
    }

    /**
     * Chains a network-only store setting fetch, the template lookup in requestLiveFrame and the
     * file download, and logs a failure at each stage. completionCallback.onProgress runs once
     * when the chain ends, whether it succeeded, failed or was disposed.
     */
    @NonNull
    public static Completable downloadLiveFrames(@NonNull final ConsultationModeUnit.CompletionCallback completionCallback) {
        final String brandId = ConsultationModeUnit.getCurrentBrandSetting().getBrandId();
        final String brandName = ConsultationModeUnit.getSavedBrandName();
        if (TextUtils.isEmpty(brandId) || TextUtils.isEmpty(brandName)) {
            // Unlike getLiveFrameCount, a missing brand id or name is an error here, so callers
            // chaining downloads see it.
            return Completable.error(new RuntimeException("brand and store id should not be empty"));
        }

        return new Factory.StoreSettingBuilder(brandId, brandName)
                .setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)      // 強制都需要重新下載
                .build()
                .doOnError(throwable -> logBrandStoreError(throwable))
                .flatMap(new Function<StoreSettingResponse, SingleSource<Collection<Template>>>() {
                    @Override
                    public SingleSource<Collection<Template>> apply(StoreSettingResponse setting) throws Exception {
                        return requestLiveFrame(brandId, brandName, setting);
                    }
                })
                .flatMapCompletable(new Function<Collection<Template>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Collection<Template> templates) throws Exception {
                        // Only the first template is used. An empty result, or a download URI that
                        // is null or has no path, completes without downloading.
                        if (CollectionUtils.isEmpty(templates) || isEmptyUri(templates.iterator().next().getDownloadUri())) {
                            return Completable.complete();
                        }

                        final Template template = templates.iterator().next();
                        final String downloadUrl = template.getDownloadUri().toString();
                        ConsultationModeUnit.logInfo("Test_Log",
                                "begin download live frame with type= " + template.getType() + ", download url=" + downloadUrl);

                        // The downloader may skip the network when the cache already names an
                        // existing file, so forcing the store setting from network does not force
                        // the file to be fetched again.
                        return new FilterUrlDownloader(downloadUrl, getFilterCache())
                                .downloadFilterFile()
                                .toCompletable();
                    }

                    private boolean isEmptyUri(URI uri) {
                        return uri == null || TextUtils.isEmpty(uri.getPath());
                    }
                })
                .doOnError(throwable -> logFilterDownloadError(throwable))
                .doFinally(completionCallback::onProgress);
    }

    /**
     * Stores the setting in SkuManager2 first, then sends a by-guids template request for the
     * brand. On a tablet the high-resolution guids win when present: a tablet with no
     * high-resolution guids and filter guids [g1] requests [g1]. When both lists are empty, the
     * Single fails with IllegalArgumentException and no request is sent.
     */
    public static SingleSource<Collection<Template>> requestLiveFrame(String brand, String store, final StoreSettingResponse osr) throws Exception {
        SkuManager2.getInstance().setSkuData(osr);

        List<String> selectedGuids;

        final boolean isTablet = DeviceUtils.isTablet();
        if (isTablet) {
            selectedGuids = pickNonEmptyList(osr.getFilterHighResolutionGuids(), osr.getFilterGuids());      // prefer tablet guids on tablet
        } else {
            selectedGuids = pickNonEmptyList(osr.getFilterGuids(), osr.getFilterHighResolutionGuids());
        }

        if (CollectionUtils.isEmpty(selectedGuids)) {
            return Single.error(new IllegalArgumentException("no filter guids"));
        }

        ConsultationModeUnit.logInfo("Test_Log", "get live frame is tablet: " + isTablet + " with guids " + selectedGuids);

        return new CollageTemplateRequest.ByGuidsRequest(selectedGuids, brand).send();
    }

    /**
     * Returns a unless CollectionUtils reports it empty, otherwise b as is, even if b is empty
     * too. The argument order sets the preference.
     */
    public static List<String> pickNonEmptyList(List<String> a, List<String> b) {
        return CollectionUtils.isEmpty(a) ? b : a;
    }

    /**
     * Removes the remembered path and the filter folder on the io scheduler, only once subscribed.
     */
    @NonNull
    public static Completable clearFilterCacheAsync() {
        return createFilterCache().clearAsync().subscribeOn(Schedulers.io());
    }

    /**
     * Gives an empty string instead of null when no remembered file exists.
     */
    @NonNull
    public static String getFilterCachePath() {
        File filterFile = getFilterCacheFile();
        return filterFile != null ? filterFile.getAbsolutePath() : "";
    }

    public static void logBrandStoreError(Throwable throwable) throws Exception {
        ConsultationModeUnit.logWarning("Test_Log", "getBrandStoreSetting error", throwable);
    }

    public static void logFilterDownloadError(Throwable throwable) throws Exception {
        ConsultationModeUnit.logWarning("Test_Log", "downloadFilter failed", throwable);
    }

    public static FilterCache getFilterCache() {
        return createFilterCache();
    }

    public static File getFilterCacheFile() {
        return createFilterCache().getExistingFile();
    }

    public interface FilterPreferenceStore {
        @NonNull String getPath();
        void setPath(@NonNull String filterPath);
        void clear();
    }

    /**
     * Downloads one filter url into a FilterCache's folder unless the cache already names an
     * existing file. Both fields are checked non-null when constructed.
     */
    public static final class FilterUrlDownloader {
        public final String url;
        public final FilterCache cache;

        public FilterUrlDownloader(@NonNull String url, @NonNull FilterCache cache) {
            this.url = Objects.requireNonNull(url);
            this.cache = Objects.requireNonNull(cache);
        }

        /**
         * The folder is read when this method is called, and the remembered file when the Single
         * is subscribed. If either is missing, the url is downloaded and the new path is stored
         * before it is emitted. Otherwise the existing path is emitted and nothing is written.
         */
        public Single<String> downloadFilterFile() {
            return Single.just(cache.getDirectoryPath())
                    .flatMap(new Function<File, SingleSource<String>>() {
                        @Override
                        public SingleSource<String> apply(final File directory) throws Exception {
                            final File existingFile = cache.getExistingFile();
                            if (!directory.exists() || existingFile == null || !existingFile.exists()) {
                                return downloadFile(directory)
                                        .map(new Function<String, String>() {
                                            @Override
                                            public String apply(String directoryPath) throws Exception {
                                                // Appends a slash and the url's base name to the
                                                // path the download reports. FilenameUtils drops
                                                // folders and extension, so a url ending in
                                                // /frame.zip gives frame. This string is what
                                                // getExistingFile checks later.
                                                final String path = directoryPath + "/" + getFileName();
                                                cache.setFilterPath(path);
                                                return path;
                                            }

                                            private String getFileName() {
                                                return FilenameUtils.getBaseName(url);
                                            }
                                        });
                            } else {
                                return Single.just(existingFile.getPath());
                            }
                        }

                        // DownloadFolderHelper builds the target file from the uri, while the
                        // cache folder serves only as the temporary directory.
                        private Single<String> downloadFile(@NonNull File tempDir) throws IOException {
                            final URI uri = URI.create(url);
                            return new DownloadUnits.DownloadUnitBuilder()
                                    .setUri(uri)
                                    .setFile(DownloadFolderHelper.createDownloadFile(uri))
                                    .setTempDir(tempDir)
                                    .build(NetworkTaskProvider.getTaskManager())
                                    .observeDefault()
                                    .map(new Function<TypedPair.FilePair, String>() {
                                        @Override
                                        public String apply(TypedPair.FilePair pair) throws Exception {
                                            return toPath(pair);
                                        }
                                    });
                        }

                        private String toPath(TypedPair.FilePair pair) throws Exception {
                            return pair.getFile().getPath();
                        }
                    });
        }
    }

    /**
     * Binds the consultation_filter/CAMERA_FILTER folder to the consultation filter-folder
     * preference. Each call returns a new instance, but all instances share that state.
     */
    public static FilterCache createFilterCache() {
        return new FilterCache(
                new File(DownloadFolderHelper.getDownloadFolder() + "/consultation_filter/CAMERA_FILTER"),
                new FilterPreferenceStore() {
                    @NonNull
                    @Override
                    public String getPath() {
                        return QuickLaunchPreferenceHelper.ConsultationPrefs.getFilterFolder();
                    }

                    @Override
                    public void setPath(@NonNull String filterPath) {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setFilterFolder(filterPath);
                    }

                    @Override
                    public void clear() {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.clearFilterFolder();
                    }
                }
        );
    }

    public static final class FilterCache {
        @NonNull
        public final File directory;
        @NonNull
        public final FilterPreferenceStore storage;

        public FilterCache(@NonNull File directory, @NonNull FilterPreferenceStore storage) {
            this.directory = Objects.requireNonNull(directory);
            this.storage = Objects.requireNonNull(storage);
        }

        /**
         * Existence is checked on every call, so a file removed elsewhere makes this null and
         * triggers a fresh download.
         */
        @Nullable
        public File getExistingFile() {
            File file = new File(storage.getPath());
            if (file.exists()) {
                return file;
            }
            return null;
        }

        /**
         * Clears the stored path before deleting the folder, so afterwards no stored path names a
         * file in it. The work runs only when subscribed, on the subscriber's scheduler.
         */
        @NonNull
        public Completable clearAsync() {
            return Completable.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    storage.clear();
                    FileUtils2.deleteDirectory(directory);
                }
            });
        }

        @NonNull
        public File getDirectoryPath() {
            return directory;
        }

        public void setFilterPath(@NonNull String path) {
            storage.setPath(path);
        }
    }

}
