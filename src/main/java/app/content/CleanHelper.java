/*
 * Resets the app's local state at several depths: SKU and makeup data with their caches, stored
 * preferences and purchase records, the download folder and database, the shared_prefs directory,
 * and the app's cache, temp, download and work folders. The heaviest path, cleanSkuAndAllCaches,
 * first runs cleanSkuData and then clears the periodic caches, per-category preferences and film
 * rows, category metadata and makeup collection tables. Both methods hold the monitor of the
 * SkuManager2 singleton, so either one blocks the other. cleanAll waits for the network task
 * provider to report idle before the file deletions in createCleanTask run. Most steps are wrapped
 * in named trace sections.
 */
package app.content;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.VellezoAIHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.CacheProviders;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.lookspanel.MakeupStoreShoppingHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.TutorialHelper;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CollageTemplateRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.pf.common.utility.Log;

import cache.CacheCleaner;
import app.ids.YmkDatabase;
import app.futures.FutureCallbacks;
import makeup.collection.MakeupCollectionDao;
import makeup.collection.MakeupCollectionSubItemDao;
import makeupitem.MakeupItemApi;
import app.metadata.BeautyFilmMetadataDao;
import app.metadata.Category;
import app.metadata.CategoryMetadataDao;
import network.NetworkTaskProvider;
import app.download.cache.NetworkCache;
import app.tracing.TraceSections;
import app.util.FileUtils2;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;

import java.io.File;
import java.util.Collection;
import java.util.Objects;

/**
 * Holds only static routines and no fields; the only coordination between them is the SkuManager2
 * monitor and the order in which the calls are made.
 */
public final class CleanHelper {

    /**
     * Empties the SKU manager's in-memory cache before deleting the download folder and clearing
     * the database, so memory is cleared before the files and rows behind it are removed.
     */
    public static void resetDownloadsAndDatabase() {
        SkuManager2.getInstance();
        SkuManager2.getInstance().resetMemoryCache();
        deleteDownloadFolder();
        YmkDatabase.clearData();
    }

    /**
     * Clears preferences first, then downloads and the database, then the in-memory and network
     * caches, and the IAP records last. The results of CacheCleaner.clearAll and
     * CacheProviders.clearAll are handed to FutureCallbacks.ignore and not awaited here.
     */
    public static void cleanPreferencesAndCaches() {
        PreferenceHelper.getPreferences().clearAndCommit();
        QuickLaunchPreferenceHelper.clear();

        VellezoAIHelper.clearPreference();

        resetDownloadsAndDatabase();

        BannerUtils.resetBannerCache();

        FutureCallbacks.ignore(CacheCleaner.clearAll());
        FutureCallbacks.ignore(CacheProviders.clearAll());
        LookCategoryUnit.clearAllCaches();
        CloudSettingUtils.INSTANCE.clearCache();
        // The stored IAP query time is set to zero along with the IAP cache and the purchase,
        // subscription and promotion records cleared below.
        IAPPrefHelper.setLastQueryTime(0L);

        CacheConfig.iapCache.clearCache();

        IAPPrefHelper.clearPurchaseInfo();
        IAPPrefHelper.clearSubscriptionInfo();
        IAPPrefHelper.clearPromotionInfo();
    }

    /**
     * The whole run holds the SkuManager2 singleton's monitor. The nested call to cleanSkuData
     * takes the same monitor again, which works because Java monitors are reentrant. The outer
     * trace section covers every step, and each step opens its own section and closes it right
     * after the call.
     */
    public static void cleanSkuAndAllCaches() {
        synchronized (SkuManager2.getInstance()) {
            TraceSections.TraceSection traceSection = TraceSections.begin("CleanHelper", "cleanSkuAndAllCaches");

            // Runs first, so queued network tasks and SKU downloads are cancelled and makeup item
            // rows are deleted before any other cache is cleared.
            cleanSkuData();

            TraceSections.TraceSection traceSection2;
            traceSection2 = TraceSections.begin("CleanHelper", "MakeupItemTreeManager.INSTANCE.cleanCache");
            MakeupItemTreeManager.INSTANCE.cleanCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "PeriodicCacheUtils.AD_UNIT_LIST.clearCache");
            CacheConfig.adUnitList.clearCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "PeriodicCacheUtils.AD_UNIT_CONTENT.clearCache");
            CacheConfig.adUnitContent.clearCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "PeriodicCacheUtils.NATIVE_AD.clearCache");
            CacheConfig.nativeAd.clearCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "PeriodicCacheUtils.YCS_TILE.clearCache");
            CacheConfig.ycsTile.clearCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "PeriodicCacheUtils.YMK_LAUNCHER_LIVE_BANNER");
            CacheConfig.liveBanner.clearCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "PeriodicCacheUtils.SHOP_THE_LOOK");
            CacheConfig.shopTheLook.clearCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "PeriodicCacheUtils.INPLACE_MAKEUP_COLLECTION_NETWORK_CACHE");
            CacheConfig.inplaceMakeupCollectionNetworkCache.clearCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "PeriodicCacheUtils.INPLACE_MAKEUP_COLLECTION");
            CacheConfig.inplaceMakeupCollection.clearCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "PeriodicCacheUtils.INPLACE_MAKEUP_COLLECTION_METADATA");
            CacheConfig.inplaceMakeupCollectionMetadata.clearCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "PeriodicCacheUtils.TOP_N_MAKEUP_COLLECTION");
            CacheConfig.topNMakeupCollection.clearCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "PeriodicCacheUtils.TOP_N_MAKEUP_COLLECTION_METADATA");
            CacheConfig.topNMakeupCollectionMetadata.clearCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "CollageTemplateRequest.deleteDownloadContent");
            CollageTemplateRequest.deleteDownloadContent();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "PeriodicCacheUtils.BC_POST.clearCache");
            CacheConfig.bcPost.clearCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "TutorialHelper.clearMap");
            TutorialHelper.reset();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "MakeupStoreShoppingHelper.clearMap");
            MakeupStoreShoppingHelper.clearCache();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "CategoryMetadataDAO.getAll");
            // Categories are read before their table is deleted, because the per-category
            // preference keys and beauty film rows below are keyed by these ids.
            Collection<Category> categories = CategoryMetadataDao.getAll(YmkDatabase.getReadableDatabase());

            traceSection2.close();

            for (Category category : categories) {
                // This section is opened and closed with nothing in between. It only records which
                // category is being processed in the trace.
                traceSection2 = TraceSections.begin("CleanHelper", (new StringBuilder()).append("CategoryMetadata=").append(category.getName()).toString());
                traceSection2.close();

                traceSection2 = TraceSections.begin("CleanHelper", "PreferenceHelper.removeBeautyCategoryLastModified");
                // The last-modified key takes the id as a string, while the film total count takes
                // the id value directly.
                PreferenceHelper.removeBeautyCategoryLastModified((new StringBuilder()).append(category.getId()).toString());
                traceSection2.close();

                traceSection2 = TraceSections.begin("CleanHelper", "PreferenceHelper.removeBeautyFilmTotalCount");
                PreferenceHelper.removeBeautyFilmTotalCount(category.getId());
                traceSection2.close();

                traceSection2 = TraceSections.begin("CleanHelper", "BeautyFilmMetadataDAO.deleteAll");
                BeautyFilmMetadataDao.deleteAll(YmkDatabase.getWritableDatabase(), category.getId());
                traceSection2.close();
            }

            traceSection2 = TraceSections.begin("CleanHelper", "PreferenceHelper.removeBeautyCategoryLastModified");
            // This aggregate last-modified entry belongs to no single category, so it is removed
            // after the loop.
            PreferenceHelper.removeBeautyCategoryLastModified("KEY_BEAUTY_CATEGORY_ALL");
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "CategoryMetadataDAO.deleteAll");
            // The category table is cleared only after the loop has used every id read from it.
            CategoryMetadataDao.deleteAll(YmkDatabase.getWritableDatabase());
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "MakeupCollectionInfoDao.deleteAll");
            MakeupCollectionDao.deleteAll(YmkDatabase.getWritableDatabase());
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "MakeupCollectionSubItemInfoDao.deleteAll");
            MakeupCollectionSubItemDao.deleteAll(YmkDatabase.getWritableDatabase());
            traceSection2.close();

            CacheProviders.clearAll();

            traceSection2 = TraceSections.begin("CleanHelper", "PreferenceHelper.removeIbonHtmlPackUrl");
            PreferenceHelper.removeIbonHtmlPackUrl();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "LookCategoryUnit.clearCache");
            // Look tables and category tables are reset before clearAllCaches runs, all inside one
            // trace section.
            LookCategoryUnit.resetLookTables();
            LookCategoryUnit.resetCategoryTables();
            LookCategoryUnit.clearAllCaches();
            traceSection2.close();

            traceSection2 = TraceSections.begin("CleanHelper", "VellezoAIHelper.clearPreference");
            VellezoAIHelper.clearPreference();
            traceSection2.close();

            traceSection.close();
        }
    }

    /** Aborts the network tasks still queued. */
    public static void cancelAllNetworkTasks() {
        NetworkTaskProvider.getInstance().cancelAllTask();
    }

    /**
     * Cancels queued network tasks before deleting makeup item rows, and cancels SKU downloads
     * before clearing the SKU manager. Pending work is stopped before the data it would touch is
     * removed. It takes the same monitor as cleanSkuAndAllCaches, so it can run alone or nested
     * inside that method.
     */
    public static void cleanSkuData() {
        synchronized (SkuManager2.getInstance()) {
            TraceSections.TraceSection traceSection = null;
            traceSection = TraceSections.begin("CleanHelper", "NetworkManager.getInstance().cancelAllTask");
            NetworkTaskProvider.getInstance().cancelAllTask();
            traceSection.close();

            traceSection = TraceSections.begin("CleanHelper", "MakeupItemDAO.deleteAll");
            MakeupItemApi.deleteAll(YmkDatabase.getWritableDatabase());
            traceSection.close();

            traceSection = TraceSections.begin("CleanHelper", "SkuManager.getInstance().cancelAllDownloads");
            SkuManager2.getInstance().cancelAll();
            traceSection.close();

            traceSection = TraceSections.begin("CleanHelper", "SkuManager.getInstance().clearAll");
            SkuManager2.getInstance().clearAll();
            traceSection.close();

            traceSection = TraceSections.begin("CleanHelper", "clearVideoConsultationProducts");
            VideoConsultationUtility.resetPreloadInstance();
            traceSection.close();

            traceSection = TraceSections.begin("CleanHelper", "NetworkCache.clearAll");
            NetworkCache.clearAll();
            traceSection.close();
        }
    }

    /**
     * Does nothing when the directory cannot be resolved (null) or does not exist. Otherwise it
     * deletes the whole directory tree on disk.
     */
    public static void deleteSharedPrefs() {
        File file = getSharedPrefsDir(Globals.getInstance());
        if (file == null || !file.exists()) {
            return;
        }

        FileUtils2.deleteRecursively(file);
    }

    /**
     * requireNonNull throws NullPointerException if the activity service is unavailable. Otherwise
     * the platform erases the app's own data and ends its process, so code after this call should
     * not be relied on.
     */
    public static void clearApplicationUserData() {
        Object object = Globals.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        Objects.requireNonNull(object);
        ((ActivityManager) object).clearApplicationUserData();
    }

    /**
     * Returns without deleting when the path is missing or is a regular file rather than a
     * directory.
     */
    public static void deleteDownloadFolder() {
        File file = new File(DownloadFolderHelper.getDownloadFolder());
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        FileUtils2.deleteRecursively(file);
    }

    /**
     * Completable.fromRunnable defers all the work until subscription, and each subscription
     * repeats every deletion. The order is shared prefs, database, download folder, the Glide disk
     * cache, then four folders.
     */
    public static CompletableSource createCleanTask() {
        return Completable.fromRunnable(new Runnable() {

            @Override
            public void run() {
                deleteSharedPrefs();

                YmkDatabase.clearData();

                deleteDownloadFolder();

                // Glide requires clearDiskCache to be called off the main thread, so the returned
                // task must be subscribed on a background scheduler.
                com.bumptech.glide.Glide.get(Globals.getInstance()).clearDiskCache();

                // These paths come from Globals, while deleteDownloadFolder above takes its path
                // from DownloadFolderHelper.
                FileUtils2.deleteRecursively(new File(Globals.getCacheFolderPath()));
                FileUtils2.deleteRecursively(new File(Globals.getTempFolderPath()));
                FileUtils2.deleteRecursively(new File(Globals.getDownloadFolderPath()));
                FileUtils2.deleteRecursively(new File(Globals.getWorkFolderPath()));
            }
        });
    }

    /**
     * Builds the path as the application dataDir plus "/shared_prefs" without checking that it
     * exists. Returns null after logging when the package lookup fails.
     */
    @Nullable
    public static File getSharedPrefsDir(Context context) {
        String dataDir = null;
        PackageManager m = context.getPackageManager();
        try {
            PackageInfo p = m.getPackageInfo(context.getPackageName(), 0);
            dataDir = p.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            // if we can't find it in the package manager, it doesn't exist
            Log.errorArgs(e);
            return null;
        }

        return new File(dataDir + "/shared_prefs");
    }

    @WorkerThread
    public static Completable cleanAll() {
        // Nothing runs until the result is subscribed. Then whenIdle must complete before the
        // clean task starts, and an error from whenIdle skips the clean task.
        return NetworkTaskProvider.getInstance().whenIdle().andThen(createCleanTask());
    }
}
