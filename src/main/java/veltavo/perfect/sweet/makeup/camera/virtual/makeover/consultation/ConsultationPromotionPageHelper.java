/*
 * Resolves, downloads and tracks the promotion page that the current brand setting points to. Page
 * metadata comes from a network cache request as a PageMap. A page with a zip URL is unpacked into
 * download folder/consultation_promotion_page/<pageId>, while a link-only page is used by its URL.
 * After a successful download or link, the page's JSON is saved in promotionPagePrefs, and
 * isPageChanged compares fresh metadata with that saved copy to decide whether an update is
 * needed. Local pages are handed out as file URLs built by buildPageUrl.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.utility.CacheStrategies;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import app.response.PageMapResponse;

import app.util.PreferencesWrapper;

import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Manages download and caching of promotion pages
 */
public final class ConsultationPromotionPageHelper {

    /**
     * Keyed by page id; each value is the page's JSON as written by storePageInfo and parsed by
     * getStoredPageInfo.
     */
    public static final PreferencesWrapper promotionPagePrefs = new PreferencesWrapper("ConsultationPromotionPageUnit");


    /**
     * Builds a clearCache Completable for each id and merges them, so every clear is attempted and
     * errors are reported only after all finish. An empty list completes at once.
     */
    public static io.reactivex.CompletableSource downloadCachedPages(List<String> pageIds) throws Exception {
        List<io.reactivex.Completable> list = Lists.newArrayList();
        for (String id : pageIds) {
            list.add(createPageFileStore(id).clearCache());
        }
        return io.reactivex.Completable.mergeDelayError(list).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public static List<String> getCachedPageFiles() throws Exception {
        // Must match the directory createPageFileStore uses, because each entry name found here is
        // treated as a page id.
        File pcpDir = new File(DownloadFolderHelper.getDownloadFolder() + "/consultation_promotion_page");
        if (pcpDir.exists()) {
            String[] files = pcpDir.list();
            if (files != null && files.length > 0) {
                return Lists.newArrayList(files);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Sync promotion page whose file still be cached
     */
    public static io.reactivex.Completable syncCachedPages() {
        // The directory is listed at subscription, not when this method is called.
        return Single.fromCallable(() -> getCachedPageFiles())
                .flatMapCompletable(pageIds -> downloadCachedPages(pageIds));
    }

    public static io.reactivex.Completable downloadPageFile(@NonNull String pageId, @NonNull String pageUrl, @NonNull ConsultationModeUnit.CompletionCallback cb) {
        // The downloader's result is dropped; only success matters, and it yields one onProgress.
        return new ConsultationWebPages.PageDownloader(pageId, pageUrl, createPageFileStore(pageId))
                .download()
                .ignoreElement()
                .doOnComplete(() -> cb.onProgress());

    }

    public static Single<PageMapResponse.PageMap> fetchPageCache(@NonNull String pageId, @NonNull CacheStrategies.Strategy strategy) {
        // Downstream steps are moved to the IO scheduler, where callers go on to read page files
        // and preferences.
        return new Factory.PageRequest(ImmutableList.of(pageId))
                .withStrategy(strategy)
                .build()
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public static String readPageContentByKey(String key) throws Exception {
        // Unlike readPageHtml, this does not check that the directory exists.
        File pageDir = getPageFile(key);
        return buildPageUrl(pageDir);
    }

    public static String buildPageUrl(@NonNull File pageDir) {
        return "file://" + pageDir.getAbsolutePath() +
                "?locale=" + Value.getLocale() +
                "&android=1";
    }

    public static String readPageHtml(String pageId) throws Exception {
        File pageFile = getPageFile(pageId);
        // Throwing here, instead of returning a URL to a missing page, is what sends
        // getPromotionPageUrl to its network fallback. The result is a file URL, not HTML.
        if (pageFile == null || !pageFile.exists()) {
            throw new FileNotFoundException();
        }
        return buildPageUrl(pageFile);
    }

    @Nullable
    public static PageMapResponse.Page getStoredPageInfo(String pageId) {
        // A missing or unparsable entry yields null, which isPageChanged treats as a page that
        // must be renewed.
        try {
            String st = promotionPagePrefs.getString(pageId, "");
            JSONObject jsonObject = new JSONObject(st);
            PageMapResponse.Page page = new PageMapResponse.Page(jsonObject);
            return page;
        } catch (Throwable e) {
            return null;
        }
    }

    public static void storePageInfo(String pageId, PageMapResponse.Page pageInfo) {
        try {
            // Any failure, including a null page or JSON, is swallowed, so a later isPageChanged
            // still sees the old entry.
            promotionPagePrefs.setString(pageId, pageInfo.json.toString());
        } catch (Throwable e) {
            // Ignored
        }
    }

    /**
     * Download a page from pageInfo
     */
    public static io.reactivex.Completable downloadFromPageInfo(@NonNull PageMapResponse.Page page) {
        // Uses the no-op callback, so this download reports no progress.
        return downloadPageFile(page.id, page.zipUrl, ConsultationModeUnit.CompletionCallback.noOp);
    }

    public static io.reactivex.Completable downloadPromotionPage(@NonNull String pageId, @NonNull ConsultationModeUnit.CompletionCallback listener) {
        return fetchPageCache(pageId, CacheStrategies.Strategy.ALWAYS_NETWORK)
                .flatMapCompletable(idPageMap -> downloadPageItem(pageId, listener, idPageMap));
    }

    public static SingleSource<String> loadPromotionPage(String id, PageMapResponse.PageMap idPageMap) throws Exception {
        PageMapResponse.Page page = idPageMap.getPage(id);
        // A zip URL takes precedence over a page URL. The page info is saved only after the
        // download and the local URL both succeed, so a failed download leaves the previous entry
        // in place.
        if (!TextUtils.isEmpty(page.zipUrl)) {
            return downloadFromPageInfo(page)
                    .andThen(Single.fromCallable(() -> readPageContentByKey(id)))
                    .doOnSuccess(html -> storePageAfterRefresh(id, page, html));
        } else if (!TextUtils.isEmpty(page.pageUrl.toString())) {
            // Link-only pages are returned as their remote URL, and nothing is downloaded.
            return Single.just(page.pageUrl.toString())
                    .doOnSuccess(url -> storePageAfterUrl(id, page, url));
        } else {
            // Thrown inside a flatMap, so it reaches subscribers as an error signal.
            throw new IllegalArgumentException("Promotion page item didn't contain any url!!");
        }
    }


    /**
     * Shaped as a doOnSuccess consumer: the emitted URL is ignored and only the page info is
     * saved.
     */
    public static void storePageAfterUrl(String pageId, PageMapResponse.Page currentPage, @NonNull String s) throws Exception {
        storePageInfo(pageId, currentPage);
    }

    public static void storePageAfterRefresh(String pageId, PageMapResponse.Page currentPage, @NonNull String s) throws Exception {
        storePageInfo(pageId, currentPage);
    }

    public static File getPageFile(@NonNull String pageId) {
        return createPageFileStore(pageId).getExistingDirectory();
    }

    public static io.reactivex.CompletableSource downloadPageItem(String id, ConsultationModeUnit.CompletionCallback listener, PageMapResponse.PageMap pageItems) throws Exception {
        PageMapResponse.Page currentPage = pageItems.getPage(id);
        // Same branching as loadPromotionPage, but progress goes to the caller's listener and
        // nothing is read back. A link-only page only saves its info, at subscription.
        if (!TextUtils.isEmpty(currentPage.zipUrl)) {
            return downloadPageFile(id, currentPage.zipUrl, listener)
                    .doOnComplete(() -> storeDownloadedPage(id, currentPage));
        } else if (!TextUtils.isEmpty(currentPage.pageUrl.toString())) {
            return io.reactivex.Completable.fromRunnable(() -> storeLinkedPage(id, currentPage));
        } else {
            throw new IllegalArgumentException("Promotion page item didn't contain any url!!");
        }
    }

    public static void storeDownloadedPage(String pageId, PageMapResponse.Page currentPage) throws Exception {
        storePageInfo(pageId, currentPage);
    }

    public static void storeLinkedPage(String pageId, PageMapResponse.Page currentPage) {
        storePageInfo(pageId, currentPage);
    }

    /**
     * @return single emitting 1 when the current promotion url is a promotion page, else 0
     */
    public static Single<Integer> countPromotionPageDownloads() {
        ConsultationModeUnit.logInfo("Test_Log", "start create promotion page download count single");
        // The brand setting is read at subscription. The result is the number of promotion
        // downloads to expect: one for a promotion page URL, zero otherwise.
        return Single.fromCallable(() -> getPromotionPageDownloadCount());
    }

    public static Integer getPromotionPageDownloadCount() throws Exception {
        ConsultationModeUnit.logInfo("Test_Log", "promotion page download count single begin");
        if (ActionUrlHelper.isPromotionPageUrl(ConsultationModeUnit.getCurrentBrandSetting().getPromotionUrl())) {
            ConsultationModeUnit.logInfo("Test_Log", "promotion page download count single return 1");
            return 1;
        } else {
            ConsultationModeUnit.logInfo("Test_Log", "promotion page download count single return 0");
            return 0;
        }
    }

    public static Single<Boolean> isPromotionPageUpdated() {
        // The brand URL is read when this method is called. Any failure of the network check maps
        // to false, so an unreachable server reads as not updated.
        String currentPromotionUrl = ConsultationModeUnit.getCurrentBrandSetting().getPromotionUrl();
        if (ActionUrlHelper.isPromotionPageUrl(currentPromotionUrl)) {
            String pageId = ActionUrlHelper.getPromotionId(currentPromotionUrl);
            return fetchPageCache(pageId, CacheStrategies.Strategy.ALWAYS_NETWORK)
                    .map(pageMap -> isPageChanged(pageId, pageMap))
                    .onErrorReturn(e -> onPageCheckFailed(e));
        }
        return Single.just(Boolean.FALSE);
    }

    public static Boolean onPageCheckFailed(Throwable t) throws Exception {
        return Boolean.FALSE;
    }

    public static io.reactivex.Completable downloadCurrentPromotionPage(@NonNull ConsultationModeUnit.CompletionCallback listener) {
        String currentPromotionUrl = ConsultationModeUnit.getCurrentBrandSetting().getPromotionUrl();
        // A brand URL that is not a promotion page completes at once without touching the
        // listener.
        if (ActionUrlHelper.isPromotionPageUrl(currentPromotionUrl)) {
            ConsultationModeUnit.logInfo("Test_Log", "start download promotion page");
            return downloadPromotionPage(ActionUrlHelper.getPromotionId(currentPromotionUrl), listener)
                    .doOnError(e -> onPromotionDownloadFailed(e))
                    .doFinally(() -> onPromotionDownloadFinished());
        }
        ConsultationModeUnit.logInfo("Test_Log", "download promotion page complete with empty result");
        return io.reactivex.Completable.complete();
    }

    public static void onPromotionDownloadFailed(Throwable t) throws Exception {
        ConsultationModeUnit.logWarning("Test_Log", "download promotion page failed", t);
    }


    public static void onPromotionDownloadFinished() throws Exception {
        ConsultationModeUnit.logInfo("Test_Log", "download promotion page finish");
    }

    public static ConsultationWebPages.WebPageDownloader createPageFileStore(@NonNull final String pageId) {
        // A new store is built on each call. Its state lives in the page directory and in the
        // per-page URL preference, so two stores for one id share it.
        return new ConsultationWebPages.CachedPageDownloader(
                new File(DownloadFolderHelper.getDownloadFolder()
                        + "/consultation_promotion_page/"
                        + pageId),
                new ConsultationWebPages.PagePreference() {
                    @Override
                    public void clearUrl() {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.clearPromotionPage(pageId);
                    }

                    @NonNull
                    @Override
                    public String getUrl() {
                        return QuickLaunchPreferenceHelper.ConsultationPrefs.getPromotionPage(pageId);
                    }

                    @Override
                    public void setUrl(@NonNull String url) {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setPromotionPage(pageId, url);
                    }
                });
    }

    public static Single<String> getPromotionPageUrl(@NonNull String pageId) {
        // Tries the local copy first. Any error, including the missing-file case, falls back to
        // fetching metadata with REFRESH_WHEN_EXPIRED and loading the page. The fallback Single is
        // built when this method is called but is only subscribed on error.
        return Single.fromCallable(() -> readPageHtml(pageId))
                .onErrorResumeNext(fetchPageCache(pageId, CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                        .flatMap(idPageMap -> loadPromotionPage(pageId, idPageMap)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public static Boolean isPageChanged(String id, PageMapResponse.PageMap idPageMap) throws Exception {
        PageMapResponse.Page page = idPageMap.getPage(id);
        PageMapResponse.Page storedPage = getStoredPageInfo(id);
        if (storedPage == null) {   /* never saved cached bundle, renew */
            return true;
        }
        // Precedence makes this (pageUrl changed) or (zipUrl changed), each counted only when the
        // fresh value is non-null. A stored zip a with a fresh zip b gives true, while a fresh
        // null zip URL is never a change.
        return page.pageUrl != null && !page.pageUrl.equals(storedPage.pageUrl)
                || page.zipUrl != null && !TextUtils.equals(page.zipUrl, storedPage.zipUrl);
    }
}
