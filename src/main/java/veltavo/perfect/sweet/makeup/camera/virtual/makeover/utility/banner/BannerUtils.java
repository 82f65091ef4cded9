/*
 * Keeps banner ads cached on the device. It checks cloud banner responses against what is stored,
 * downloads each banner's image and optional video into a folder per item, and saves the merged
 * banner list through BannerPrefs. A fetch starts in fetchBannerData, which hands the response to
 * handleBannerResponse. That method calls clearStaleEntry, then syncBannerFiles, then clearFolder,
 * in that order. syncBannerFiles picks URLs by screen aspect ratio and calls downloadFile for
 * files not yet on disk. The static pendingDownloads map is shared state: downloadFile uses it to
 * drop duplicate downloads of the same item and file, and clearStaleEntry and
 * isDifferentFromCached look it up by ad unit type.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.pf.common.utility.Bitmaps;
import ad.unit.AdUnitPayload;
import ad.unit.AdUnitPayload.BannerItem;
import ad.unit.AdUnitPayload.BannerItem.BannerImageSet;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.google.common.collect.ImmutableList;
import com.pf.common.android.PackageUtils;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadTask2;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.TypedPair;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.ymk.model.BeautyMode;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.util.CollectionUtils;
import app.util.FileUtils2;
import app.util.StringUtils2;

import org.apache.commons.io.FilenameUtils;

import app.content.LocaleHelper;

import network.NetworkTaskProvider;

import io.reactivex.schedulers.Schedulers;

import app.response.ResultResponse;

/**
 * All members are static, so the download map, the refresh flag and the cached screen ratio are
 * shared by every caller on every thread. pendingDownloads maps each key to itself and works only
 * as a set of keys in progress.
 */
public class BannerUtils {

    // 任務管理
    public static final HashMap<String, String> pendingDownloads = new HashMap<>();
    public static boolean needRefresh = true;
    /**
     * serializeNulls makes toJson write null fields as explicit JSON nulls instead of dropping
     * them, so the history strings saved by syncBannerFiles keep every BannerItem field. The same
     * instance backs all three parse helpers.
     */
    public static final Gson gson = new GsonBuilder().serializeNulls().create();
    
    /**
     * The feature check runs first, so shouldUseCloudSettings is never consulted while the feature
     * is unavailable, for example when offline.
     */
    public static boolean isBannerEnabled() {
        return isBannerFeatureAvailable() && CloudSettingUtils.INSTANCE.shouldUseCloudSettings();
    }
    /**
     * Only PROMOTE_SUBSCRIPTION is really compared; any other type always reports a change. Any
     * missing or empty stored or server result also counts as changed, so a first run with nothing
     * stored always refreshes.
     */
    public static boolean isBannerDataChanged(@NonNull String adUnitType, @NonNull ResultResponse serverResponse) {
        if(!BannerAdUnitType.PROMOTE_SUBSCRIPTION.getType().equals(adUnitType)){
            return true;
        }

        ResultResponse localData = BannerPrefs.getPromoteSubscribeServerResponse();
        if (localData == null || CollectionUtils.isEmpty(localData.getResult()) || CollectionUtils.isEmpty(serverResponse.getResult()))
            return true;

        // Only the first AdUnitPayload on each side is compared; any later payloads in either
        // result are ignored.
        List<AdUnitPayload.BannerItem> localBanners = localData.getResult().get(0).getBanners();
        List<AdUnitPayload.BannerItem> cloudBanners = serverResponse.getResult().get(0).getBanners();

        // A size mismatch returns at once. With equal sizes, the loop below only has to check each
        // cloud item against the stored list.
        if (CollectionUtils.isEmpty(localBanners) || CollectionUtils.isEmpty(cloudBanners) ||
                localBanners.size() != cloudBanners.size())
            return true;

        for (AdUnitPayload.BannerItem cloudItem : cloudBanners) {
            // Cloud items with an empty ID are skipped. If every cloud ID is empty and the sizes
            // match, the method reports no change.
            if (StringUtils2.isEmpty(cloudItem.getAdUnitItemID()))
                continue;

            // isChanged starts true, so a cloud ID with no stored match counts as a change. IDs
            // match case-insensitively and the first match decides. Example: cloud "A" with
            // lastModified 20 against stored "a" with 10 gives true.
            boolean isChanged = true;
            for (AdUnitPayload.BannerItem localItem : localBanners) {
                if (cloudItem.getAdUnitItemID().equalsIgnoreCase(localItem.getAdUnitItemID())) {
                    isChanged = cloudItem.getLastModified() != localItem.getLastModified();
                    break;
                }
            }
            if (isChanged)
                return true;
        }

        // Reached only when every non-empty cloud ID has a stored match with an equal
        // lastModified.
        return false;
    }
    /**
     * An empty or null current value never counts as a change, so failing to read the locale does
     * not force a refresh. A null cached value with a non-empty current one does count.
     * clearSettings stores the current values, so right after it this returns false.
     */
    public static boolean hasUserInfoChanged() {
        String cachedLang = BannerPrefs.getCurrentLanguage();
        String newLang = Value.getLanguage();
        String cachedCountry = BannerPrefs.getCurrentCountry();
        String newCountry = LocaleHelper.getCountry();
        
        boolean languageChanged = !TextUtils.isEmpty(newLang) && !newLang.equals(cachedLang);
        boolean countryChanged = !TextUtils.isEmpty(newCountry) && !newCountry.equals(cachedCountry);
        
        return languageChanged || countryChanged;
    }
    /**
     * Sends the request with ALWAYS_NETWORK and HIGH priority and returns at once. The
     * subscription result is discarded, so nothing here can cancel the request. Subscription
     * happens on the computation scheduler and both handlers run on io, so the file work runs off
     * the caller's thread. An error passes placementId in the adUnitItemID position of
     * onDownloadError.
     */
    @SuppressLint("CheckResult")
    public static void fetchBannerData(@NonNull BannerAdUnitType adUnitType,
                                       @NonNull String placementId,
                                       BannerLoader.Callback onUpdateCallback,
                                       boolean forceNetwork) {
        new Factory.BannerRequestBuilder(adUnitType, placementId, forceNetwork)
                .setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                .build()
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.computation())
                .subscribe(
                        data -> handleBannerResponse(adUnitType, placementId, onUpdateCallback, data),
                        error -> onDownloadError(adUnitType, placementId, error)
                );
    }
    /**
     * clearFolder runs after syncBannerFiles has saved the merged list, so it reads that new list.
     * For DEDEFP with zero server banners, syncBannerFiles saves the stored list unchanged, and
     * clearFolder then deletes the folders of those stored items.
     */
    public static void handleBannerResponse(@NonNull BannerAdUnitType adUnitType,
                                            @NonNull String placementId,
                                            BannerLoader.Callback onUpdateCallback,
                                            ResultResponse data) throws Exception {
        clearStaleEntry(adUnitType.getType(), placementId);
        syncBannerFiles(adUnitType.getType(), data, onUpdateCallback);
        clearFolder(adUnitType.getType(), data);
    }
    /**
     * Moves the downloaded temp file to targetDir/fileName and returns File.renameTo's result,
     * which is false when the move fails.
     */
    public static Boolean renameDownloadedFile(String targetDir, String fileName, TypedPair.FilePair filePair)
            throws Exception {
        File dest = new File(targetDir + File.separator + fileName);
        return filePair.getFile().renameTo(dest);
    }
    /**
     * The error itself is neither logged nor inspected; only the pending entry keyed by type is
     * cleared, as for a success.
     */
    public static void onDownloadError(@NonNull BannerAdUnitType adUnitType,
                                       @NonNull String adUnitItemID,
                                       Throwable error) throws Exception {
        clearStaleEntry(adUnitType.getType(), adUnitItemID);
    }
    @SuppressLint("CheckResult")
    public static void downloadFile(String adUnitItemID,
                                    String fileUrl,
                                    String targetDir,
                                    String fileName, BannerLoader.Callback onUpdateCallback) {
        // prepareSaveFolder creates the root banner folder. When it returns null, or the ID or URL
        // is empty, nothing is queued. targetDir itself is created later by createCacheFile.
        String prepareSaveFolder = prepareSaveFolder();
        if (TextUtils.isEmpty(adUnitItemID) || TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(prepareSaveFolder)) {
            return;
        }
        
        // Example key: "item42/banner.jpg". A second call with the same item and file while the
        // first is pending returns here. An item's image and its video have different keys, so
        // they download in parallel.
        final String downloadTaskKey = adUnitItemID + "/" + fileName;
        synchronized (pendingDownloads) {
            if (pendingDownloads.containsKey(downloadTaskKey)) {
                return;
            }
            pendingDownloads.put(downloadTaskKey,downloadTaskKey);
        }
        
        // The temp name is the current time down to milliseconds plus the final file's extension.
        // Because it differs from the final name, a partly written file never shows under the name
        // that syncBannerFiles tests with exists().
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault()).format(
                System.currentTimeMillis());
        String extension = FilenameUtils.getExtension(fileName);
        String tempFileName = timeStamp + "." + extension;

        // Image and video of one item share the key "banner_" plus the item ID. The thread count
        // passed is 0. The rename runs only after the download emits its file pair, and
        // ignoreElement discards the Boolean.
        createDownloadTask(fileUrl, tempFileName, targetDir, createDownloadKey("banner_" + adUnitItemID), 0)
                .observeDefault()
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .map(filePair -> renameDownloadedFile(targetDir, fileName, filePair))
                .ignoreElement()
                .subscribe(() -> {
                            // The callback runs while the lock is held. A callback that calls
                            // downloadFile again on the same thread re-enters the monitor without
                            // blocking, because Java monitors are reentrant.
                            synchronized (pendingDownloads){
                                pendingDownloads.remove(downloadTaskKey);
                                if (onUpdateCallback != null) {
                                    onUpdateCallback.onRefresh();
                                }
                            }

                        },
                        error -> {
                            // A failure only frees the key and skips the callback. The final file
                            // still does not exist, so a later sync will queue the download again.
                            synchronized (pendingDownloads){
                                pendingDownloads.remove(downloadTaskKey);
                            }

                        });
    }
    /**
     * Language and country are stored first, so hasUserInfoChanged returns false afterwards. Then
     * the general history and both promote-subscription stores are reset, the latter to empty
     * strings.
     */
    public static void clearSettings() {
        BannerPrefs.setCurrentLanguage(Value.getLanguage());
        BannerPrefs.setCurrentCountry(LocaleHelper.getCountry());
        BannerPrefs.clearHistory();
        BannerPrefs.setPromoteSubscribeResult("");
        BannerPrefs.setPromoteSubscribeHistory("");
    }
    /**
     * Routes writes the same way getBannerList routes reads: PROMOTE_SUBSCRIPTION has its own
     * slot, and every other type is stored under its type string.
     */
    public static void saveBannerData(String adUnitType, String bannerHistoryData) {
        if(BannerAdUnitType.PROMOTE_SUBSCRIPTION.getType().equals(adUnitType))
            BannerPrefs.setPromoteSubscribeHistory(bannerHistoryData);
        else
            BannerPrefs.saveHistory(adUnitType, bannerHistoryData);
    }
    /**
     * The entry is removed only when there is none for the type or it equals placementId. Example:
     * with "GENERIC_LAUNCHER_BANNER" mapped to "p1", a call with "p2" keeps it and a call with
     * "p1" removes it. Removing a missing key does nothing.
     */
    public static void clearStaleEntry(@NonNull String adUnitType, @NonNull String placementId) {
        if (isDifferentFromCached(adUnitType, placementId)) {
            return;
        }
        pendingDownloads.remove(adUnitType);
    }
    /**
     * Prefs are always cleared. The banner_control folder is deleted only when prepareSaveFolder
     * can resolve it, and that call recreates it if it is missing just before the deletion.
     */
    public static void resetBannerCache() {
        clearSettings();
        String path = prepareSaveFolder();
        if (TextUtils.isEmpty(path)) return;
        FileUtils2.deleteFolder(new File(path));
    }
    /**
     * Returns null for null or empty input, "" when nothing has expired, and otherwise the
     * ArrayList.toString of the remaining items. It iterates over params and removes from the
     * separate copy, so the loop never hits a ConcurrentModificationException.
     */
    public static String filterExpired(ArrayList<BannerItem> params) {
        if (CollectionUtils.isEmpty(params)) return null;

        ArrayList<BannerItem> list = new ArrayList<>(params);
        long now = System.currentTimeMillis();
        for (BannerItem param : params) {
            // endDate is compared with epoch milliseconds. An item ending exactly now is kept.
            // Example: three items, one ended yesterday, give a two-item string.
            if (now > param.getEndDate()) {
                list.remove(param);
            }
        }
        if(params.size() != list.size())
            return list.toString();
        else
            return "";
    }
    /**
     * Reads the history store but writes the result store, and only when filterExpired dropped
     * something; null and "" both leave the result untouched.
     */
    public static void removeExpiredBanners(String adUnitType) {
        String result = filterExpired(BannerPrefs.getHistory(adUnitType));
        if (!TextUtils.isEmpty(result))
            BannerPrefs.saveResult(adUnitType, result);
    }

    /**
     * Each constant pairs the type string used as a pref key with the ad unit IDs requested for
     * it. The type strings match the constant names.
     */
    public enum BannerAdUnitType {
        GENERIC_LAUNCHER_BANNER("GENERIC_LAUNCHER_BANNER", ImmutableList.of(
                "PF_YMK_LAUNCHER_BANNER_ROTATE")),
        YMK_CHINA_LAUNCHER_BANNER("YMK_CHINA_LAUNCHER_BANNER", ImmutableList.of(
                "YMKCN_Build_Launcher_Banner")),
        CONSULTATION_LAUNCHER_BANNER("CONSULTATION_LAUNCHER_BANNER", ImmutableList.of(
                "PF_YMK_CONSULTATION_BANNER")),
        LAUNCHER_BANNER_BOTTOM("LAUNCHER_BANNER_BOTTOM", ImmutableList.of(
                "live_show_card_android")),
        DEDEFP("DEDEFP", ImmutableList.of(
                "YMK-Launcher-DeDEFP-Tile")),
        ONE_ON_ONE("ONE_ON_ONE", ImmutableList.of(
                "BA_1-1_launcher_tile_android")),
        /**
         * Built from every DefaultLandingBrand constant in declaration order. Unlike the other
         * constants, this list is a mutable ArrayList.
         */
        DEFAULT_LANDING_BRAND("DEFAULT_LANDING_BRAND", DefaultLandingBrand.getAllAdUnitIds()),
        PROMOTE_SUBSCRIPTION( "PROMOTE_SUBSCRIPTION", ImmutableList.of(
                "YMK_fullscreen_android"));
        
        private final String type;
        private final List<String> adUnitIds;

        BannerAdUnitType(String type, List<String> adUnitIds) {
            this.type = type;
            this.adUnitIds = adUnitIds;
        }
        
        /**
         * Returns the stored list itself, not a copy. For DEFAULT_LANDING_BRAND that list can be
         * changed by a caller, and the change persists.
         */
        public List<String> getAdUnitIds() {
            return adUnitIds;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Parses the cloud response; returns null when it can't be parsed.
     */
    public static ResultResponse parseBannerData(String data) {
        // Any exception, including malformed JSON, yields null. Gson also returns null for null or
        // empty input, so callers must handle null either way.
        try {
            return gson.fromJson(data, ResultResponse.class);
        } catch (Exception ignored) {
            return null;
        }
    }
    /**
     * Malformed JSON yields Collections.emptyMap(), which throws on modification. Null or empty
     * input makes Gson return null without an exception, so that case returns null.
     */
    public static Map<String, List<BannerItem>> parseBannerMap(String data) {
        try {
            return gson.fromJson(data, new TypeToken<Map<String, List<BannerItem>>>() {}.getType());
        } catch (Exception ignored) {
            return Collections.emptyMap();
        }
    }
    /**
     * Null, malformed or empty input all end as a new mutable empty list, so callers never see
     * null. Gson builds an ArrayList for a List type by default, which keeps the assignment to
     * ArrayList valid.
     */
    public static ArrayList<BannerItem> parseBannerList(String data) {
        ArrayList<BannerItem> result = null;
        try {
            result = gson.fromJson(data, new TypeToken<List<BannerItem>>() {}.getType());
        } catch (Exception ignored) {}
        return CollectionUtils.isEmpty(result) ? new ArrayList<>() : result;
    }

    /**
     * True when this placement differs from the pending entry for the type, or the response lacks
     * the parts a banner needs.
     */
    public static boolean needsRefresh(@NonNull String adUnitType, @NonNull String placementId, ResultResponse data) {
        return isDifferentFromCached(adUnitType, placementId) ||
                isInvalidBannerData(adUnitType, data);
    }

    /**
     * With no entry for the type this is false. Example: an entry "p1" with placementId "p2" gives
     * true, and "p1" gives false.
     */
    public static boolean isDifferentFromCached(@NonNull String adUnitType, @NonNull String placementId) {
        String oldId = pendingDownloads.get(adUnitType);
        return !TextUtils.isEmpty(oldId) && !placementId.equals(oldId);
    }

    /**
     * The type is matched case-insensitively here. A PROMOTE_SUBSCRIPTION response counts as valid
     * with an empty banner list, as long as the first payload has an ad unit. Every other type
     * also needs at least one banner.
     */
    public static boolean isInvalidBannerData(@NonNull String adUnitType, ResultResponse data) {
        boolean isPSType = BannerAdUnitType.PROMOTE_SUBSCRIPTION.getType().equalsIgnoreCase(adUnitType);
        if(isPSType){
            return !(data != null &&
                    data.getResult() != null &&
                    !CollectionUtils.isEmpty(data.getResult()) &&
                    data.getResult().get(0).getAdUnit() != null) ;
        }
        
        return !(data != null &&
                data.getResult() != null &&
                !CollectionUtils.isEmpty(data.getResult()) &&
                !CollectionUtils.isEmpty(data.getResult().get(0).getBanners()) &&
                data.getResult().get(0).getAdUnit() != null);
    }
    
    /**
     * Expired when updateTime is unset (<= 0), is now or later (as after a clock change), or is at
     * least timeLimit old. Example: with a limit of ONE_DAY_MILLIS, a stamp exactly one day old is
     * expired, and one 1000 ms old is not.
     */
    public static boolean isExpired(long updateTime, long timeLimit) {
        long now = System.currentTimeMillis();
        return updateTime <= 0 || now <= updateTime || now - updateTime >= timeLimit;
    }
    /**
     * All four checks must hold, so being offline, the China store, or being unable to start a
     * trial each turns banners off.
     */
    public static boolean isBannerFeatureAvailable() {
        return PackageUtils.isYmkPlatform() && 
               NetworkUtils.isNetworkAvailable() && 
               !StoreProvider.CURRENT.isChina() &&
               IAPInfo.getInstance().canStartTrial();
    }
    
    /**
     * The target file is created empty before the task is built. threadCount is passed through
     * unchanged, and downloadFile passes 0.
     */
    public static DownloadTask createDownloadTask(
            @NonNull String srcUrl,
            @NonNull String saveFileName,
            @NonNull String targetDir,
            @NonNull DownloadTask2.DownloadTaskKey downloadKey,
            int threadCount) {
        return new DownloadUnits.DownloadUnitBuilder()
                .setUri(URI.create(srcUrl))
                .setFile(createCacheFile(saveFileName, targetDir))
                .setKey(downloadKey)
                .register()
                .setThreads(threadCount)
                .build(NetworkTaskProvider.getTaskManager());
    }

    /**
     * Creates the parent folders, then the empty file. An IOException is only logged and the File
     * is returned anyway. createNewFile leaves an existing file as it is.
     */
    public static File createCacheFile(@NonNull String fileName, @NonNull String targetDir) {
        File cacheFile = new File(targetDir, fileName);
        cacheFile.getParentFile().mkdirs();
        try {
            cacheFile.createNewFile();
            Log.debugArgs("Cache file created: " + cacheFile.getAbsolutePath());
        } catch (IOException e) {
            Log.debugArgs("Failed to create cache file: " + cacheFile.getAbsolutePath());
        }
        return cacheFile;
    }
    public static DownloadTask2.DownloadTaskKey createDownloadKey(@NonNull String identifier) {
        return DownloadKey.StringKey.of(identifier);
    }

    /**
     * The returned path ends with a separator, so callers append an item ID directly, as in
     * saveFolder + id. A folder that can't be created, or any exception, gives null.
     */
    public static String prepareSaveFolder() {
        try {
            Context context = Globals.getInstance().getApplicationContext();
            String targetDir = String.valueOf(context.getExternalFilesDir(null)) +
                    File.separator +
                    "banner_control" +
                    File.separator;
            
            File dir = new File(targetDir);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            return targetDir;
        } catch (Exception e) {
            Log.errorThrowable("BannerUtils", "prepareSaveFolder exception", e);
            return null;
        }
    }
    /**
     * Deletes the older banner_image folder with everything inside it. Failures are logged only.
     */
    public static void deleteOldSaveFolder() {
        try {
            // 釋放舊的 banner 存檔位置
            Context context = Globals.getInstance().getApplicationContext();
            String targetDir = String.valueOf(context.getExternalFilesDir(null)) +
                    File.separator +
                    "banner_image" +
                    File.separator;

            File previousPath = new File(targetDir);
            FileUtils2.deleteRecursively(previousPath);
        } catch (Exception e) {
            Log.errorThrowable("BannerUtils", "deleteOldSaveFolder exception", e);
        }
    }
    /**
     * Merges the server's first payload into the stored list. Unchanged items whose files are on
     * disk are kept, changed or new items are added and their missing files are queued, and stored
     * items absent from the server list stay.
     */
    public static void syncBannerFiles(@NonNull String adUnitType, @NonNull ResultResponse data, BannerLoader.Callback onUpdateCallback) {
        if(CollectionUtils.isEmpty(data.getResult())) {
            Log.debug("BannerUtils", "Data size is 0");
            return;
        }
        
        // Only the first payload's banners are merged.
        AdUnitPayload payload = data.getResult().get(0);
        ArrayList<BannerItem> localData = getBannerList(adUnitType);
        
        List<BannerItem> syncData = new ArrayList<>(localData);
        for (BannerItem bannerItem : payload.getBanners()) {
            boolean empty = CollectionUtils.isEmpty(localData);
            
            // The folder is resolved again for each item. path joins the folder and the ID with no
            // separator, since the folder already ends with one.
            String saveFolder = prepareSaveFolder();
            String path = saveFolder + bannerItem.getAdUnitItemID();
            // Skips IDs such as "../x" whose canonical path leaves the banner folder.
            if (saveFolder != null && !isWithinFolder(saveFolder, path)) {
                Log.debug("BannerUtils", "Skip banner item with invalid id: " + bannerItem.getAdUnitItemID());
                continue;
            }
            
            String bannerFileUrl = selectBannerUrl(getScreenArType(), bannerItem.getBannerImageList());
            String bannerFileName = FilenameUtils.getName(bannerFileUrl);
            File bannerFile = new File(path + File.separator + bannerFileName);
            
            String videoFileUrl = selectVideoUrl(getScreenArType(), bannerItem.getBannerImageList());
            String videoFileName = FilenameUtils.getName(videoFileUrl);
            File videoFile = new File(path + File.separator + videoFileName);

            boolean isAnySuccess = false;
            // Reuse needs a non-empty stored list, the image on disk, and the video too when the
            // item is a video banner. A stored entry with the same ID, compared case-sensitively,
            // and the same lastModified is reused; an entry with the same ID and another
            // lastModified is dropped from syncData.
            if (!empty && bannerFile.exists() && (!bannerItem.isVideoBanner() || videoFile.exists())) {
                for (BannerItem localItem : localData) {
                    if (localItem.getAdUnitItemID().equals(bannerItem.getAdUnitItemID())) {
                        if(localItem.getLastModified() == bannerItem.getLastModified()) {
                            isAnySuccess = true;
                            break;
                        }else
                        {
                            syncData.remove(localItem);
                        }
                    }
                }
            }

            // Example: stored "A" has lastModified 10 and the server sends 12. The old entry was
            // removed above and the new one is added, but files with unchanged names already
            // exist, so nothing is downloaded again.
            if(!isAnySuccess) {
                syncData.add(bannerItem);

                if(!bannerFile.exists()){
                    downloadFile(bannerItem.getAdUnitItemID(), bannerFileUrl, path, bannerFileName, onUpdateCallback);
                }
                if (bannerItem.isVideoBanner() && !videoFile.exists()) {
                    downloadFile(bannerItem.getAdUnitItemID(), videoFileUrl, path, videoFileName, onUpdateCallback);
                }
            }
        }
        
        // The list is saved as soon as downloads are queued, so it can name files that are still
        // downloading.
        String result = gson.toJson(syncData);
        saveBannerData(adUnitType, result);
    }
    /**
     * Acts only for DEDEFP when the first payload has no banners. Every other case returns at
     * once.
     */
    public static void clearFolder(@NonNull String adUnitType, @NonNull ResultResponse data) {
        AdUnitPayload payload = data.getResult().get(0);
        if (payload.getBanners().size() != 0 ||
                !BannerAdUnitType.DEDEFP.getType().equals(adUnitType)) {
            return;
        }

        String path = prepareSaveFolder();
        if (StringUtils2.isEmpty(path)) return;
        
        // When called from handleBannerResponse, this is the list syncBannerFiles has just saved.
        ArrayList<BannerItem> localData = getBannerList(adUnitType);
        for (BannerItem item: localData) {
            String itemPath = path + item.getAdUnitItemID() + File.separator;
            Log.debug("BannerUtils", "clearFolder path: " + itemPath);
            // The old banner_image folder is deleted on every pass and not at all when the stored
            // list is empty; it does not depend on the item.
            deleteOldSaveFolder();
            if (!isWithinFolder(path, itemPath)) {
                continue;
            }
            FileUtils2.deleteFolder(new File(itemPath));
        }
    }

    /**
     * getCanonicalPath resolves ".." and symbolic links before comparing. Appending the separator
     * stops a sibling such as "banner_control2" from matching by prefix. The folder itself counts
     * as inside, and an IOException counts as outside.
     */
    private static boolean isWithinFolder(String baseDir, String targetPath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(targetPath).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Scales the source to targetWidth, keeping its aspect ratio, then cuts a targetWidth x
     * targetHeight region. Example: 1000x500 to 500x200 at (0,25) scales by 0.5 to 500x250 and
     * keeps rows 25 to 224. targetX must be 0 and targetY + targetHeight at most the scaled
     * height, or createBitmap throws IllegalArgumentException.
     */
    public static Bitmap cropBitmap(Bitmap source, int targetX, int targetY, int targetWidth, int targetHeight) {
        if (!Bitmaps.isValid(source) || source.getWidth() == 0 || source.getHeight() == 0
                || targetWidth == 0 || targetHeight == 0) {
            return source;
        }

        // 根據縮放原圖(targetWidth 為基準)
        final float scaleXY = (float) targetWidth / source.getWidth();
        // The cast truncates, so the scaled height can be one pixel short of the exact value.
        int resizeHeight = (int) (source.getHeight() * scaleXY);

        // Bitmap 縮放矩陣
        RectF srcRect = new RectF(0, 0, source.getWidth(), source.getHeight());
        RectF dstRect = new RectF(0, 0, targetWidth, resizeHeight);
        Matrix matrix = new Matrix();
        // FILL maps the whole source onto the whole destination. Because the destination keeps the
        // source ratio, up to rounding, this is a uniform scale.
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);

        // 產生縮放後的 Bitmap, 再裁切出目標範圍
        Bitmap dstBitmap = Bitmap.createBitmap(targetWidth, resizeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        canvas.drawBitmap(source, matrix, null);
        Bitmap result = Bitmap.createBitmap(dstBitmap, targetX, targetY, targetWidth, targetHeight);
        // createBitmap can return its input when the crop covers it entirely, so the scaled bitmap
        // is recycled only when it is not the result. The source is never recycled; the caller
        // still owns it.
        if (result != dstBitmap) {
            dstBitmap.recycle();
        }
        return result;
    }
    /**
     * Counterpart of saveBannerData: PROMOTE_SUBSCRIPTION reads its own store and other types read
     * history by type string.
     */
    public static ArrayList<BannerItem> getBannerList(String adUnitType) {
        if(BannerAdUnitType.PROMOTE_SUBSCRIPTION.getType().equals(adUnitType))
            return BannerPrefs.getPromoteSubscribeHistory();
        
        return BannerPrefs.getHistory(adUnitType);
    }
    /**
     * ERROR is returned without being cached, so a later call tries again. Any other result is
     * fixed by the first call, including its orientation, because getRealSize reports the current
     * rotation.
     */
    public static BannerARTypes getScreenArType() {
        // 依螢幕長寬比選擇 banner 比例, 結果會被快取
        if (cachedArType != null) return cachedArType;
        
        WindowManager wm = (WindowManager) Globals.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return BannerARTypes.ERROR;
        }
        
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);

        // Integer cross-multiplication compares height/width with 16/9 and then 4/3, with no
        // floating point. Example: 1080x2400 gives 21600 > 17280, so 20to9. 1080x1920 ties at 16/9
        // and passes 5760 > 4320, so 16to9. A landscape 2400x1080 falls to 4to3.
        if (size.y * 9 > size.x * 16) {
            cachedArType = BannerARTypes.banner_20to9;
        } else if (size.y * 3 > size.x * 4) {
            cachedArType = BannerARTypes.banner_16to9;
        } else {
            cachedArType = BannerARTypes.banner_4to3;
        }
        return cachedArType;
    }
    /**
     * params must be a Collection, or the cast throws ClassCastException. Each set contributes
     * only its first non-null field in the order 4to3, 16to9, 20to9, and later sets overwrite
     * earlier ones. A 20to9 screen falls back to 16to9; 16to9 and 4to3 screens take only their own
     * ratio, and ERROR gives "". Example: sets {4to3: a} and {16to9: b} on a 20to9 screen give b.
     */
    public static String selectBannerUrl(BannerARTypes artype, Iterable<BannerImageSet> params) {
        if (CollectionUtils.isEmpty((Collection<?>) params)) return "";
        Map<BannerARTypes, String> map = new HashMap<>();
        for (BannerImageSet param: params) {
            if(param.banner_4to3 != null) {
                map.put(BannerARTypes.banner_4to3, param.banner_4to3);
            } else if (param.banner_16to9 != null) {
                map.put(BannerARTypes.banner_16to9, param.banner_16to9);
            } else if (param.banner_20to9 != null) {
                map.put(BannerARTypes.banner_20to9, param.banner_20to9);
            }
        }
        if (!TextUtils.isEmpty(map.get(BannerARTypes.banner_20to9)) && BannerARTypes.banner_20to9 == artype) {
            return map.get(BannerARTypes.banner_20to9);
        } else if (!TextUtils.isEmpty(map.get(BannerARTypes.banner_16to9)) &&
                (BannerARTypes.banner_16to9 == artype || BannerARTypes.banner_20to9 == artype)) {
            return map.get(BannerARTypes.banner_16to9);
        } else if (!TextUtils.isEmpty(map.get(BannerARTypes.banner_4to3)) && BannerARTypes.banner_4to3 == artype) {
            return map.get(BannerARTypes.banner_4to3);
        }
        return "";
    }

    /**
     * The fallback name comes from the current screen type, not from artype, for example
     * "banner_16to9.jpg".
     */
    public static String getBannerFileName(BannerARTypes artype, Iterable<BannerImageSet> params) {
        String filename = FilenameUtils.getName(selectBannerUrl(artype, params));
        if (TextUtils.isEmpty(filename)) {
            filename = BannerUtils.getScreenArType() + ".jpg";
        }
        return filename;
    }

    /**
     * Gives "" when no video URL fits the ratio.
     */
    public static String getVideoFileName(BannerARTypes artype, Iterable<BannerImageSet> params) {
        return FilenameUtils.getName(selectVideoUrl(artype, params));
    }

    /**
     * Within a set the field order is reversed compared with the image picker: 20to9 comes first.
     * A set with both video_20to9 and video_4to3 contributes only the 20to9 URL, so a 4to3 screen
     * then gets "".
     */
    public static String selectVideoUrl(BannerARTypes artype, Iterable<BannerImageSet> params) {
        if (CollectionUtils.isEmpty((Collection<?>) params)) return "";
        Map<BannerARTypes, String> map = new HashMap<>();
        for (BannerImageSet param: params) {
            if(param.video_20to9 != null) {
                map.put(BannerARTypes.banner_20to9, param.video_20to9);
            } else if (param.video_16to9 != null) {
                map.put(BannerARTypes.banner_16to9, param.video_16to9);
            } else if (param.video_4to3 != null) {
                map.put(BannerARTypes.banner_4to3, param.video_4to3);
            }
        }
        if (!TextUtils.isEmpty(map.get(BannerARTypes.banner_20to9)) && BannerARTypes.banner_20to9 == artype) {
            return map.get(BannerARTypes.banner_20to9);
        } else if (!TextUtils.isEmpty(map.get(BannerARTypes.banner_16to9)) &&
                (BannerARTypes.banner_16to9 == artype || BannerARTypes.banner_20to9 == artype)) {
            return map.get(BannerARTypes.banner_16to9);
        } else if (!TextUtils.isEmpty(map.get(BannerARTypes.banner_4to3)) && BannerARTypes.banner_4to3 == artype) {
            return map.get(BannerARTypes.banner_4to3);
        }
        return "";
    }

    /**
     * Reads the stored result, not the history. Periods below 5000 ms become 5000, so 3000 gives
     * 5000 and 8000 stays 8000. Any exception, such as a null result or an index out of range,
     * also gives 5000.
     */
    public static long getRotationPeriod(String adUnitType, int index) {
        ResultResponse result = BannerPrefs.getResult(adUnitType);
        try {
            long time = ((AdUnitPayload) result.getResult().get(0)).getBanners().get(index).getRotationMS();
            return time > 5000 ? time : 5000;
        } catch (Exception e) {
            Log.debugArgs("Failed to get rotation period: " + e);
            return 5000;
        }
    }
    /**
     * Follows the image picker's order, with the static_ fields in place of the banner_ fields.
     */
    public static String selectStaticUrl(BannerARTypes artype, Iterable<BannerImageSet> params) {
        if (CollectionUtils.isEmpty((Collection<?>) params)) return "";
        Map<BannerARTypes, String> map = new HashMap<>();
        for (BannerImageSet param: params) {
            if(param.static_4to3 != null) {
                map.put(BannerARTypes.banner_4to3, param.static_4to3);
            } else if (param.static_16to9 != null) {
                map.put(BannerARTypes.banner_16to9, param.static_16to9);
            } else if (param.static_20to9 != null) {
                map.put(BannerARTypes.banner_20to9, param.static_20to9);
            }
        }
        if (!TextUtils.isEmpty(map.get(BannerARTypes.banner_20to9)) && BannerARTypes.banner_20to9 == artype) {
            return map.get(BannerARTypes.banner_20to9);
        } else if (!TextUtils.isEmpty(map.get(BannerARTypes.banner_16to9)) &&
                (BannerARTypes.banner_16to9 == artype || BannerARTypes.banner_20to9 == artype)) {
            return map.get(BannerARTypes.banner_16to9);
        } else if (!TextUtils.isEmpty(map.get(BannerARTypes.banner_4to3)) && BannerARTypes.banner_4to3 == artype) {
            return map.get(BannerARTypes.banner_4to3);
        }
        return "";
    }

    /**
     * Each brand pairs a type string and an ad unit ID with a BeautyMode. Live-cam and photo-edit
     * entries of the same kind share a mode, for example both foundation entries use SKIN_TONER.
     */
    public enum DefaultLandingBrand {
        LIVE_CAM_FOUNDATION("LIVE_CAM_FOUNDATION", "YMK-Live-Cam-Foundation", BeautyMode.SKIN_TONER),
        LIVE_CAM_BLUSH("LIVE_CAM_BLUSH", "YMK-Live-Cam-Blush", BeautyMode.BLUSH),
        LIVE_CAM_LIPSTICK("LIVE_CAM_LIPSTICK", "YMK-Live-Cam-Lip-Color", BeautyMode.LIP_STICK),
        LIVE_CAM_EYE_LINER("LIVE_CAM_EYE_LINER", "YMK-Live-Cam-Eye-Liner", BeautyMode.EYE_LINES),
        LIVE_CAM_EYELASHES("LIVE_CAM_EYELASHES", "YMK-Live-Cam-Eyelashes", BeautyMode.EYE_LASHES),
        LIVE_CAM_EYE_SHADOW("LIVE_CAM_EYE_SHADOW", "YMK-Live-Cam-Eye-Shadow", BeautyMode.EYE_SHADOW),
        LIVE_CAM_EYE_BROW("LIVE_CAM_EYE_BROW","YMK-Live-Cam-EyeBrow",BeautyMode.EYE_BROW),
        LIVE_CAM_EYE_COLOR("LIVE_CAM_EYE_COLOR","YMK-Live-Cam-Eye-Color", BeautyMode.EYE_CONTACT),
        PHOTO_EDIT_FOUNDATION("PHOTO_EDIT_FOUNDATION", "YMK-Photo-Edit-Foundation", BeautyMode.SKIN_TONER),
        PHOTO_EDIT_BLUSH("PHOTO_EDIT_BLUSH", "YMK-Photo-Edit-Blush", BeautyMode.BLUSH),
        PHOTO_EDIT_LIPSTICK("PHOTO_EDIT_LIPSTICK", "YMK-Photo-Edit-Lip-Color", BeautyMode.LIP_STICK),
        PHOTO_EDIT_CONTOUR("PHOTO_EDIT_CONTOUR", "YMK-Photo-Edit-Contour", BeautyMode.FACE_CONTOUR),
        PHOTO_EDIT_EYE_LINER("PHOTO_EDIT_EYE_LINER", "YMK-Photo-Edit-Eye-Liner", BeautyMode.EYE_LINES),
        PHOTO_EDIT_EYELASHES("PHOTO_EDIT_EYELASHES", "YMK-Photo-Edit-Eyelashes", BeautyMode.EYE_LASHES),
        PHOTO_EDIT_EYE_SHADOW("PHOTO_EDIT_EYE_SHADOW", "YMK-Photo-Edit-Eye-Shadow", BeautyMode.EYE_SHADOW),
        PHOTO_EDIT_EYE_BROWS("PHOTO_EDIT_EYE_BROWS", "YMK-Photo-Edit-Eyebrows", BeautyMode.EYE_BROW),
        PHOTO_EDIT_EYE_COLOR("PHOTO_EDIT_EYE_COLOR","YMK-Photo-Edit-Eye-Color",BeautyMode.EYE_CONTACT),
        PHOTO_EDIT_HAIR_COLOR("PHOTO_EDIT_HAIR_COLOR", "YMK-Photo-Edit-Hair-Color", BeautyMode.HAIR_DYE),
        PHOTO_EDIT_HAIR_STYLE("PHOTO_EDIT_HAIR_STYLE", "YMK-Photo-Edit-Hair-Style", BeautyMode.WIG),
        PHOTO_EDIT_EYE_WEAR("PHOTO_EDIT_EYE_WEAR", "YMK-Photo-Edit-Eyewear", BeautyMode.EYE_WEAR),
        PHOTO_EDIT_HEADBAND("PHOTO_EDIT_HEADBAND", "YMK-Photo-Edit-Headband", BeautyMode.HAIR_BAND),
        PHOTO_EDIT_NECKLACE("PHOTO_EDIT_NECKLACE", "YMK-Photo-Edit-Necklace", BeautyMode.NECKLACE),
        PHOTO_EDIT_EARRING("PHOTO_EDIT_EARRING", "YMK-Photo-Edit-Earrings", BeautyMode.EARRINGS),
        PHOTO_EDIT_HAT("PHOTO_EDIT_HAT", "YMK-Photo-Edit-Hat", BeautyMode.HAT);

        private final String type;
        private final String adUnitId;
        private final BeautyMode beautyMode;

        DefaultLandingBrand(String type, String adUnitId, BeautyMode beautyMode) {
            this.type = type;
            this.adUnitId = adUnitId;
            this.beautyMode = beautyMode;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        /**
         * Builds a new list on each call, in declaration order.
         */
        public static List<String> getAllAdUnitIds() {
            List<String> adUnitIdList = new ArrayList<>();
            for (DefaultLandingBrand brand : DefaultLandingBrand.values()) {
                adUnitIdList.add(brand.getAdUnitId());
            }
            return adUnitIdList;
        }
    }

    /**
     * ERROR comes only from getScreenArType when no WindowManager is available. The three URL
     * pickers return "" for it.
     */
    public enum BannerARTypes {
        banner_20to9, banner_16to9, banner_4to3, ERROR
    }

    /**
     * Equals 86,400,000 ms.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.HOURS.toMillis(24);
    /**
     * Stays null until getScreenArType first succeeds. Setting it back to null makes the next call
     * measure the display again.
     */
    public static BannerARTypes cachedArType = null;
}
