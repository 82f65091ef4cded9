/*
 * Base for banner loaders: it keeps one stored ad unit response per type, turns its banner items
 * into display or data objects that point at files under a save folder, and loads banner images
 * into views with Glide. Construction prepares the save folder and clears stored settings when
 * user info changed. It then runs loadBanners on a background task, which asks BannerUtils to
 * fetch data and reports back through refreshCallback to the listener. Subclasses supply the
 * stored response through getBannerResponse, and a static cache remembers the last image asked for
 * under each key.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import ad.unit.AdUnitPayload;

import bannerkit.BannerData;
import bannerkit.BannerDisplay;
import bannerkit.BannerTransform;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.AcneDaily;

import com.bumptech.glide.RequestBuilder;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import app.util.CollectionUtils;
import app.util.FileUtils2;
import app.util.ResourceUtils;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

import app.response.ResultResponse;

import io.reactivex.Single;

public abstract class BannerLoader {
    /**
     * Maps a caller-chosen key to the URL and placeholder last passed to loadBanner, so
     * showCachedBanner can repeat that load; it is static and shared by every loader.
     */
    public static Map<String, CachedBanner> bannerCache = new HashMap<>();

    @FunctionalInterface
    public interface Callback {
        /**
         * Called after banner data is fetched
         */
        void onRefresh();
    }

    public final BannerUtils.BannerAdUnitType adUnitType;
    public final String saveFolder;
    public final boolean cleanupPending;
    public Callback listener;
    /**
     * Passed to loadBanners so that a finished fetch reaches whatever listener is set at that
     * moment; notifyListener does nothing while listener is null.
     */
    public final Callback refreshCallback = () -> notifyListener();

    /**
     * Prepares the save folder, clears stored banners when the user info changed,
     * then refreshes the banners in the background
     */
    public BannerLoader(BannerUtils.BannerAdUnitType type) {
        this.adUnitType = type;

        if (BannerUtils.needRefresh) {
            BannerUtils.needRefresh = false; // runs once for all loaders
            // Expired banners are removed only for the type of the loader that finds the flag set.
            BannerUtils.removeExpiredBanners(type.getType());
        }

        saveFolder = BannerUtils.prepareSaveFolder();
        // Kept in a final field because the background task and loadBanners both read it: it
        // forces deletion of the save folder and lets a fetch start even when one is already
        // pending for this type.
        cleanupPending = BannerUtils.hasUserInfoChanged();

        if (cleanupPending) {
            BannerUtils.clearSettings();
        }

        Log.debug("BannerPrototype", "Default banner save folder : " + (saveFolder == null ? "Unknown" : saveFolder));

        // The deletes and the banner request run off the calling thread, and doWork runs them in
        // order, so both deletes finish before loadBanners starts.
        new PromisedTask<Void, Void, Void>() {

            @Override
            public Void doWork(Void input) {
                BannerUtils.deleteOldSaveFolder();
                if (cleanupPending && !TextUtils.isEmpty(saveFolder)) {
                    FileUtils2.delete(new File(saveFolder));
                }

                loadBanners(refreshCallback);

                return null;
            }
        }.execute2(null);
    }

    /**
     * Reloads the banner last shown under the cache key
     */
    public static void showCachedBanner(@NonNull Context context, @NonNull ImageView imageView, @NonNull String cacheKey) {
        CachedBanner cb = bannerCache.get(cacheKey);
        if (cb != null) {
            // is16to9 is passed as true, so a replay always crossfades, whatever flag the first
            // load used.
            loadBanner(context, imageView, cb.url, true, cb.placeholderRes, cacheKey);
        }
    }

    @SuppressLint("CheckResult")
    public static void loadBanner(@NonNull Context context,
                                  @NonNull ImageView imageView,
                                  String url,
                                  boolean is16to9,
                                  @DrawableRes int placeholderRes,
                                  @NonNull String cacheKey) {

        // Recorded before the load starts, so the cache holds the latest request even when that
        // load fails.
        bannerCache.put(cacheKey, new CachedBanner(url, placeholderRes));

        // The Glide request is built on the computation scheduler and attached to the view on the
        // main thread. The 0 emitted here only fills the unused parameter. Errors go to an empty
        // consumer, so a failed build never calls showBitmap and leaves the view as it was.
        Single.just(0)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(s -> buildGlideRequest(context, url, placeholderRes, is16to9, s))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(requestBuilder -> showBitmap(imageView, requestBuilder), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public static RequestBuilder buildGlideRequest(Context context, String url, int placeholderRes, boolean is16to9, Integer ignored) throws Exception {
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .transform(new BannerTransform());

        // A null or empty URL loads the placeholder drawable instead. 16:9 banners fade in over
        // 750 ms and others appear with no transition, and every request skips the memory cache.
        return com.bumptech.glide.Glide.with(context)
                .load(TextUtils.isEmpty(url) ? placeholderRes : url)
                .apply(options)
                .transition(is16to9 ? com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(750) : new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().dontTransition());
    }

    public static void showBitmap(ImageView imageView, RequestBuilder requestBuilder) throws Exception {
        requestBuilder.into(imageView);
    }

    /**
     * Returns the stored banner response of this loader
     */
    public abstract ResultResponse getBannerResponse();

    private void notifyListener() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Creates a display item for the banner
     */
    public BannerDisplay createBannerItem(AdUnitPayload.BannerItem bannerItem) {
        String path = getBannerPath(bannerItem);

        // The tag flag is true for any display limitation except -1.
        boolean bannerTagAdded = -1 != bannerItem.getDisplayLimitation();
        boolean isVideo = bannerItem.isVideoBanner();
        String videoPath;

        videoPath = isVideo ? getBannerVideoPath(bannerItem) : null;
        BannerDisplay display = new BannerDisplay(false, path, Uri.parse(bannerItem.getActionURL()),
                bannerItem.getAdUnitItemID(), bannerItem.getLastModified(), bannerItem.getEndDate(), bannerTagAdded, isVideo, videoPath);

        return display;
    }

    /**
     * Creates a data item for a banner whose 16:9 image is stored locally
     */
    public BannerData createLocalBannerItem(AdUnitPayload.BannerItem bannerItem, int index, int total) {
        // saveFolder and the item ID are joined with no separator, as in getBannerPath. The filter
        // accepts a file named banner_16to9 with any extension.
        String bannerFolder = saveFolder + bannerItem.getAdUnitItemID();
        String[] bannerFiles =  new File(bannerFolder).list((d, f) -> "banner_16to9".equals(FilenameUtils.removeExtension(f)));

        // No matching file gives null; otherwise the first listed match is used, and File.list
        // does not promise an order.
        if (CollectionUtils.isArrayEmpty(bannerFiles)) {
            return null;
        } else {
            String bannerPath = bannerFolder + File.separator + bannerFiles[0];
            return new BannerData(bannerPath, Uri.parse(bannerItem.getActionURL()),
                    bannerItem.getAdUnitItemID(), bannerItem.getLastModified(), index, total, bannerItem.getBannerTitle());
        }
    }

    /**
     * Retrieves a list of valid banner items from the ResultResponse
     *
     * @return null or not empty list
     */
    public List<AdUnitPayload.BannerItem> getBannerItems() {
        List<AdUnitPayload.BannerItem> bannerItems = getFilteredBanners();

        // Turns an empty list into null, so callers need to test only for null.
        return CollectionUtils.isEmpty(bannerItems) ? null : bannerItems;
    }

    public static boolean isFeatureEnabled() {
        return false;
    }

    /**
     * Copies the banners of the first result into a new list, so the removals below leave the
     * stored response untouched; returns null when hasBannerData rejects the response.
     */
    public List<AdUnitPayload.BannerItem> getFilteredBanners() {
        ResultResponse response = getBannerResponse();

        if (!hasBannerData(response)) {
            return null;
        }

        List<AdUnitPayload.BannerItem> bannerItems = new ArrayList<>();
        bannerItems.addAll(response.getResult().get(0).getBanners());

        // When the AcneDaily feature is off, any banner whose action URL has R.string.a_acne as
        // its first path segment is dropped; a URL with no path segments is kept.
        if (!AcneDaily.isFeatureEnabled()) {
            Iterator<AdUnitPayload.BannerItem> bannerItemIterator = bannerItems.iterator();
            for (; bannerItemIterator.hasNext(); ) {
                AdUnitPayload.BannerItem item = bannerItemIterator.next();
                List<String> segs = Uri.parse(item.getActionURL()).getPathSegments();
                if (!segs.isEmpty() && ResourceUtils.getString(R.string.a_acne).equals(segs.get(0))) {
                    // every matching banner is removed
                    bannerItemIterator.remove();
                    // Removing through the iterator keeps it valid for the next step.
                }
            }
        }
        return bannerItems;
    }

    /**
     * Checks if the ResultResponse is valid enough to attempt retrieving data
     */
    public final boolean hasBannerData(ResultResponse response) {
        // An empty saveFolder makes every response count as having no data, since banner paths are
        // built from it.
        return !TextUtils.isEmpty(saveFolder)
                && response != null
                && !CollectionUtils.isEmpty(response.getResult())
                && response.getResult().get(0) != null
                && response.getResult().get(0).getAdUnit() != null;
    }

    /**
     * Requests new banner data when nothing is stored or the last request expired,
     * unless a request for this ad unit type is pending and the user info did not change
     */
    public final void loadBanners(Callback callback) {
        // empty is true both for a missing response and for a list emptied by the filter, and it
        // is also handed to fetchBannerData.
        boolean empty = CollectionUtils.isEmpty(getBannerItems());

        // A fetch goes ahead when nothing is stored or when isRecentRequest returns false.
        if (BannerPrefs.isRecentRequest(adUnitType.getType()) && !empty) {
            return;
        }

        String unitID = Value.generateId();

        // When cleanupPending is set, a pending entry for this type is ignored and a new ID
        // replaces it.
        if (!cleanupPending && BannerUtils.pendingDownloads.containsKey(adUnitType.getType())) {
            return;
        }

        // Storing the ID before the fetch makes later calls for the same type return early while
        // the entry stays, unless they have cleanupPending.
        BannerUtils.pendingDownloads.put(adUnitType.getType(), unitID);
        BannerUtils.fetchBannerData(adUnitType, unitID, callback, empty);
    }

    @NonNull
    public final String getBannerPath(AdUnitPayload.BannerItem bannerItem) {
        if (bannerItem == null) {
            return "";
        }

        // The image file name comes from the screen aspect ratio type and the item's image list; a
        // null item gives an empty string rather than a path.
        return saveFolder
                + bannerItem.getAdUnitItemID()
                + File.separator
                + BannerUtils.getBannerFileName(BannerUtils.getScreenArType(), bannerItem.getBannerImageList());
    }

    public String getBannerVideoPath(AdUnitPayload.BannerItem bannerItem) {
        return saveFolder
                + bannerItem.getAdUnitItemID()
                + File.separator
                + BannerUtils.getVideoFileName(BannerUtils.getScreenArType(), bannerItem.getBannerImageList());
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public static class CachedBanner {
        public String url;
        public int placeholderRes;

        public CachedBanner(String url, int placeholderRes) {
            this.url = url;
            this.placeholderRes = placeholderRes;
        }
    }
}
