package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.collect.ImmutableList;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadUnits;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import network.NetworkTaskProvider;

import app.util.FileUtils2;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class ConsultationWebPages {

    /**
     * Reads, writes and clears one stored path; CachedPageDownloader keeps the path of a page's
     * index.html in it.
     */
    public interface PagePreference {
        void clearUrl();

        @NonNull
        String getUrl();

        void setUrl(@NonNull String str);
    }

    /**
     * Storage for one page kind. getDirectory is where the page is placed and getExistingDirectory
     * is the stored path if it is still on disk. saveUrl records a new path and clearCache removes
     * both.
     */
    public interface WebPageDownloader {
        @NonNull
        io.reactivex.Completable clearCache();

        @NonNull
        File getDirectory();

        @Nullable
        File getExistingDirectory();

        void saveUrl(@NonNull String str);
    }

    /**
     * Applies the same four emptiness checks as createPageDownloaders. The count therefore equals
     * the number of pages downloadWebPages tries and the number of onProgress calls when all
     * succeed.
     */
    public static Single<Integer> countWebPagesToDownload() {
        ConsultationModeUnit.logInfo("Test_Log", "Start create web page download count single");
        ConsultationModeUnit.BrandSetting uiSetting = ConsultationModeUnit.getCurrentBrandSetting();
        // Counts the eyebrow makeup, web page zip, expired page and virtual try-on filter URLs that
        // are set. Example: first two set, the others empty, gives 2.
        int count = 0 + (TextUtils.isEmpty(uiSetting.uiModeForEyebrowMakeupCam) ? 0 : 1) + (TextUtils.isEmpty(uiSetting.getUiWebPageZipUrl()) ? 0 : 1);
        if (!TextUtils.isEmpty(uiSetting.getExpiredPageUrl())) {
            count++;
        }
        if (!TextUtils.isEmpty(uiSetting.getVirtualTryonFilterUrl())) {
            count++;
        }
        ConsultationModeUnit.logInfo("Test_Log", "Finish create web page download count single");
        return Single.just(count);
    }

    public static io.reactivex.Completable downloadWebPages(final ConsultationModeUnit.CompletionCallback callback) {
        ConsultationModeUnit.logInfo("Test_Log", "start download web page");
        // Turns the current brand setting into page downloaders and subscribes to all of them at
        // once. delayErrors true lets every page finish before an error is reported, and
        // callback.onProgress fires once per page that succeeds.
        return Observable.just(ConsultationModeUnit.getCurrentBrandSetting())
                .flatMapIterable(ConsultationWebPages::createDownloadersFromSetting)
                .flatMapCompletable(downloader -> downloadAndApplyPage(callback, downloader), true)
                .doOnError(ConsultationWebPages::logWebPageDownloadError)
                .doFinally(ConsultationWebPages::logWebPageDownloadEnd);
    }

    public static io.reactivex.Completable downloadAllPages() {
        // Clears rather than downloads. For the QR code, share, IBON and expired brand pages it
        // clears the stored path and deletes the folder. mergeDelayError runs all four even if one
        // fails, and the work runs on Schedulers.io().
        return io.reactivex.Completable.mergeDelayError(
                ImmutableList.of(
                        getQrCodePageDownloader().clearCache(),
                        getSharePageDownloader().clearCache(),
                        getIbonPageDownloader().clearCache(),
                        getExpiredBrandPageDownloader().clearCache()
                )
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * The QR code page URL comes from uiModeForEyebrowMakeupCam. Each page is added only when its
     * URL is non-empty, in the fixed order QR code, share, expired brand, virtual try-on filter.
     * Example: only the expired URL set gives one EXPIRED_BRAND_PAGE downloader.
     */
    public static Iterable<PageDownloader> createPageDownloaders(@NonNull ConsultationModeUnit.BrandSetting uiSetting) {
        Collection<PageDownloader> downloaderList = new ArrayList<>();
        String pageUrl = uiSetting.uiModeForEyebrowMakeupCam;
        if (!TextUtils.isEmpty(pageUrl)) {
            downloaderList.add(new PageDownloader("QR_CODE_PAGE", pageUrl, getQrCodePageDownloader()));
        }
        String pageUrl2 = uiSetting.getUiWebPageZipUrl();
        if (!TextUtils.isEmpty(pageUrl2)) {
            downloaderList.add(new PageDownloader("SHARE_PAGE", pageUrl2, getSharePageDownloader()));
        }
        String pageUrl3 = uiSetting.getExpiredPageUrl();
        if (!TextUtils.isEmpty(pageUrl3)) {
            downloaderList.add(new PageDownloader("EXPIRED_BRAND_PAGE", pageUrl3, getExpiredBrandPageDownloader()));
        }
        String pageUrl4 = uiSetting.getVirtualTryonFilterUrl();
        if (!TextUtils.isEmpty(pageUrl4)) {
            downloaderList.add(new PageDownloader("VIRTUAL_TRYON_FILTER_PAGE", pageUrl4, getVirtualTryonFilterPageDownloader()));
        }
        return downloaderList;
    }

    public static final class PageDownloader {
        public final WebPageDownloader downloader;
        public final String pageType;
        public final String pageUrl;

        public PageDownloader(@NonNull String pageType, @NonNull String pageUrl, @NonNull WebPageDownloader downloader) {
            // requireNonNull makes a null argument fail here with NullPointerException, before any
            // download starts.
            this.pageType = (String) Objects.requireNonNull(pageType);
            this.pageUrl = (String) Objects.requireNonNull(pageUrl);
            this.downloader = (WebPageDownloader) Objects.requireNonNull(downloader);
        }

        // Reuses the saved page when both its folder and index file still exist, else downloads it again.
        public Single<String> download() {
            return Single.just(downloaderOf(this).getDirectory())
                    .flatMap(directory -> {
                        File pageDirectory = downloaderOf(PageDownloader.this).getExistingDirectory();
                        if (directory.exists() && pageDirectory != null && pageDirectory.exists()) {
                            return Single.just(directory.getPath());
                        }
                        return downloadPageFile(directory);
                    })
                    .map(directoryPath -> {
                        // The path searched is the page folder on reuse or the downloaded file's
                        // path otherwise. Finding no index.html fails the Single with
                        // FileNotFoundException and leaves the stored path unchanged.
                        File indexFile = findIndexHtml(new File(directoryPath), "index.html");
                        if (indexFile == null) {
                            throw new FileNotFoundException("index html is missing");
                        }
                        downloaderOf(PageDownloader.this).saveUrl(indexFile.getAbsolutePath());
                        // Emits the page type, which downloadAndApplyPage discards and
                        // downloadIbonPage returns.
                        return pageTypeOf(PageDownloader.this);
                    });
        }

        private SingleSource<String> downloadPageFile(File directory) throws IOException {
            // URI.create throws IllegalArgumentException for a malformed page URL; since this runs
            // inside flatMap, that becomes an error of the download Single.
            URI pageUri = URI.create(pageUrlOf(PageDownloader.this));
            // The target file comes from DownloadFolderHelper.createDownloadFile for the URI, with
            // the page folder as temp dir. The value emitted is the path of the file in the result
            // pair.
            DownloadTask downloadUnit = new DownloadUnits.DownloadUnitBuilder()
                    .setUri(pageUri)
                    .setFile(DownloadFolderHelper.createDownloadFile(pageUri))
                    .setTempDir(directory)
                    .build(NetworkTaskProvider.getTaskManager());
            return downloadUnit.observeDefault().map(filePair -> filePair.getFile().getPath());
        }

        // Searches the folder tree for the file, looking first at entries bearing its name.
        @Nullable
        private File findIndexHtml(@NonNull File f, @NonNull String fileName) {
            // A plain file matches only on an exact, case-sensitive name.
            if (!f.isDirectory()) {
                if (TextUtils.equals(f.getName(), fileName)) {
                    return f;
                }
                return null;
            }
            // Children whose name matches ignoring case are tried first; if there are none, every
            // child is searched depth-first and the first hit wins. Example: root/web/index.html
            // has no match in root, so web is searched and its index.html is returned.
            File[] folders = f.listFiles((dir, name) -> name.equalsIgnoreCase(fileName));
            if (folders == null || folders.length <= 0) {
                folders = f.listFiles();
            }
            for (File folder : folders) {
                File indexHtml = findIndexHtml(folder, fileName);
                if (indexHtml != null) {
                    return indexHtml;
                }
            }
            return null;
        }

        public static WebPageDownloader downloaderOf(PageDownloader instance) {
            return instance.downloader;
        }

        public static String pageTypeOf(PageDownloader instance) {
            return instance.pageType;
        }

        public static String pageUrlOf(PageDownloader instance) {
            return instance.pageUrl;
        }
    }

    public static final class CachedPageDownloader implements WebPageDownloader {
        public final File directory;
        public final PagePreference preference;

        public CachedPageDownloader(@NonNull File directory, @NonNull PagePreference pref) {
            this.directory = (File) Objects.requireNonNull(directory);
            this.preference = (PagePreference) Objects.requireNonNull(pref);
        }

        @Override // WebPageDownloader
        @Nullable
        public File getExistingDirectory() {
            // The stored value is the index.html path written by saveUrl, so this returns that
            // file while it exists and null once it is gone.
            File existingDir = new File(preferenceOf(this).getUrl());
            if (existingDir.exists()) {
                return existingDir;
            }
            return null;
        }

        @Override // WebPageDownloader
        @NonNull
        public File getDirectory() {
            return directory;
        }

        @Override // WebPageDownloader
        public void saveUrl(@NonNull String pageUrl) {
            preferenceOf(this).setUrl(pageUrl);
        }

        @Override // WebPageDownloader
        @NonNull
        public io.reactivex.Completable clearCache() {
            // Runs only when subscribed: clears the stored path, then deletes the page folder.
            return io.reactivex.Completable.fromRunnable(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    preferenceOf(CachedPageDownloader.this).clearUrl();
                    FileUtils2.delete(directoryOf(CachedPageDownloader.this));
                }
            });
        }

        public static PagePreference preferenceOf(CachedPageDownloader instance) {
            return instance.preference;
        }

        public static File directoryOf(CachedPageDownloader instance) {
            return instance.directory;
        }
    }

    public static WebPageDownloader getQrCodePageDownloader() {
        // QR code page storage under the download folder. Each call makes a new instance over the
        // same folder and preference.
        return new CachedPageDownloader(
                new File(DownloadFolderHelper.getDownloadFolder() + "/consultation_web_page/QR_CODE_PAGE"),
                new PagePreference() {
                    @Override
                    public void clearUrl() {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.clearQrCodePage();
                    }
                    @Override
                    @NonNull
                    public String getUrl() {
                        return QuickLaunchPreferenceHelper.ConsultationPrefs.getQrCodePage();
                    }
                    @Override
                    public void setUrl(@NonNull String pageUrl) {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setQrCodePage(pageUrl);
                    }
                });
    }

    public static boolean hasQrCodePage() {
        // True only while the stored QR code page path exists on disk.
        return getQrCodePageFile() != null;
    }

    @Nullable
    public static File getQrCodePageFile() {
        return getQrCodePageDownloader().getExistingDirectory();
    }

    public static String getQrCodePagePath() {
        File dir = getQrCodePageDownloader().getExistingDirectory();
        // Absolute path of the stored page, or an empty string when none exists.
        return dir != null ? dir.getAbsolutePath() : "";
    }

    public static WebPageDownloader getSharePageDownloader() {
        return new CachedPageDownloader(
                new File(DownloadFolderHelper.getDownloadFolder() + "/consultation_web_page/SHARE_PAGE"),
                new PagePreference() {
                    @Override
                    public void clearUrl() {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.clearSharePage();
                    }
                    @Override
                    @NonNull
                    public String getUrl() {
                        return QuickLaunchPreferenceHelper.ConsultationPrefs.getSharePage();
                    }
                    @Override
                    public void setUrl(@NonNull String pageUrl) {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setSharePage(pageUrl);
                    }
                });
    }

    public static String getSharePageUrl() {
        File pageFile = getSharePageFile();
        if (pageFile != null) {
            return "file://" + pageFile + "?locale=" + QuickLaunchPreferenceHelper.ConsultationPrefs.getLanguage() + "&android=1";
        }
        return "";
    }

    @Nullable
    public static File getSharePageFile() {
        return getSharePageDownloader().getExistingDirectory();
    }

    public static WebPageDownloader getIbonPageDownloader() {
        return new CachedPageDownloader(
                new File(DownloadFolderHelper.getHtmlFolder() + "/consultation_web_page/IBON_PAGE"),
                new PagePreference() {
                    @Override
                    public void clearUrl() {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.clearIbonPage();
                    }
                    @Override
                    @NonNull
                    public String getUrl() {
                        return QuickLaunchPreferenceHelper.ConsultationPrefs.getIbonPage();
                    }
                    @Override
                    public void setUrl(@NonNull String pageUrl) {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setIbonPage(pageUrl);
                    }
                });
    }

    public static Single<String> downloadIbonPage(String iBonUrl) {
        // A null URL throws in the PageDownloader constructor before any Single is returned.
        // Otherwise it emits IBON_PAGE once the index path is stored.
        return (new PageDownloader("IBON_PAGE", iBonUrl, getIbonPageDownloader())).download();
    }

    public static String getIbonPageUrl() {
        File pageFile = getIbonPageFile();
        if (pageFile != null) {
            // The locale comes from Value.getLocale() instead of the consultation language, and no
            // android flag is added.
            return "file://" + pageFile + "?locale=" + Value.getLocale();
        }
        return "";
    }

    public static File getIbonPageFile() {
        return getIbonPageDownloader().getExistingDirectory();
    }

    public static WebPageDownloader getExpiredBrandPageDownloader() {
        return new CachedPageDownloader(
                new File(DownloadFolderHelper.getDownloadFolder() + "/consultation_web_page/EXPIRED_BRAND_PAGE"),
                new PagePreference() {
                    @Override
                    public void clearUrl() {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.clearExpiredBrandPage();
                    }
                    @Override
                    @NonNull
                    public String getUrl() {
                        return QuickLaunchPreferenceHelper.ConsultationPrefs.getExpiredBrandPage();
                    }
                    @Override
                    public void setUrl(@NonNull String pageUrl) {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setExpiredBrandPage(pageUrl);
                    }
                });
    }

    public static File getExpiredBrandPageFile() {
        return getExpiredBrandPageDownloader().getExistingDirectory();
    }

    public static String getExpiredBrandPageUrl() {
        File pageFile = getExpiredBrandPageFile();
        if (pageFile != null) {
            // Adds only the consultation language as locale.
            return "file://" + pageFile + "?locale=" + QuickLaunchPreferenceHelper.ConsultationPrefs.getLanguage();
        }
        return "";
    }

    public static WebPageDownloader getVirtualTryonFilterPageDownloader() {
        return new CachedPageDownloader(
                new File(
                        DownloadFolderHelper.getDownloadFolder() + "/consultation_web_page/VIRTUAL_TRYON_FILTER_PAGE"),
                new PagePreference() {
                    @Override
                    public void clearUrl() {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.clearVirtualTryonFilterPage();
                    }
                    @Override
                    @NonNull
                    public String getUrl() {
                        return QuickLaunchPreferenceHelper.ConsultationPrefs.getVirtualTryonFilterPage();
                    }
                    @Override
                    public void setUrl(@NonNull String pageUrl) {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setVirtualTryonFilterPage(pageUrl);
                    }
                });
    }

    public static File getVirtualTryonFilterPageFile() {
        return getVirtualTryonFilterPageDownloader().getExistingDirectory();
    }

    public static String getVirtualTryonFilterPageUrl() {
        File pageFile = getVirtualTryonFilterPageFile();
        if (pageFile != null) {
            // No query string is added for this page.
            return "file://" + pageFile;
        }
        return "";
    }

    /**
     * Serves as the flatMapIterable mapper in downloadWebPages.
     */
    public static Iterable<PageDownloader> createDownloadersFromSetting(ConsultationModeUnit.BrandSetting brandSetting) throws Exception {
        ConsultationModeUnit.logInfo("Test_Log", "start create web page downloader from setting");
        return createPageDownloaders(brandSetting);
    }

    public static io.reactivex.CompletableSource downloadAndApplyPage(
            final ConsultationModeUnit.CompletionCallback callback,
            PageDownloader downloader) throws Exception {
        // Drops the emitted page type. onProgress runs only after the page's index path is saved,
        // so a failed page reports no progress.
        return downloader.download().ignoreElement().doOnComplete(callback::onProgress);
    }

    /**
     * Runs through doFinally, so it logs after success, error or disposal alike.
     */
    public static void logWebPageDownloadEnd() throws Exception {
        ConsultationModeUnit.logInfo("Test_Log", "download web page finish");
    }

    public static void logWebPageDownloadError(Throwable e) throws Exception {
        ConsultationModeUnit.logWarning("Test_Log", "download web page failed", e);
    }
}
