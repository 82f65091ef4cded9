/*
 * Keeps a process-wide catalog of shop items and their makeup metadata in static collections, and
 * answers per-item questions (thumbnail, link, button route, visibility) from it. Items come from
 * the cached JSON in CacheConfig.shopTheLook and are reloaded by syncFromPreferences, either
 * through the future-based path (fetchAndLoadMakeupItems) or the Rx paths
 * (getShopTheLookObservable, fetchShopTheLookObservable, fetchShopItemsObservable). Metadata is
 * fetched after the item list, in batches of 30 ids, and most lookups treat an item without cached
 * metadata as unknown, so the item list must be loaded before metadata is requested. Ids in
 * recentItems are left out of visible lists, persisted as JSON in preferences and capped at 20.
 * Most public fetch and list methods return early when isZenvoLiaEnabled is false.
 */
package app.zenvolia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.beautycircle.Intents;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;

import app.preferences.BrandCampaignPreferences;

import app.util.CollectionUtils;
import app.util.HangupListeners;

import app.content.CacheConfig;

import app.beauty2.AppLog;

import app.response.ShopItemListResponse;

import app.futures.ChainedFuture;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.SingleObservers;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenvoLiaUnit {

    /**
     * Copy-on-write, so lookups can iterate while loaders clear and refill it;
     * loadShopItemsFromPreferences replaces its whole contents.
     */
    public static final Collection<ShopItem> shopItems = new CopyOnWriteArrayList<>();
    /**
     * Keyed by metadata guid, which is matched against ShopItem item ids; presence of a key here
     * is what containsShopItem and findShopItem test.
     */
    public static final Map<String, MakeupItemMetadata> metadataCache = new ConcurrentHashMap<>();
    /**
     * Taken only by syncFromPreferences, so both reloads run as one step; the clears in the fetch
     * paths and the metadata writes do not take it.
     */
    public static final Object lock = new Object();
    /**
     * Ids in this list are excluded from getShopItemsForMode results; it is saved through
     * saveRecentToPreferences and trimmed to 20 entries by addRecentItem.
     */
    public static final List<String> recentItems = new CopyOnWriteArrayList<>();
    public static String pageSource = "";
    /**
     * The item whose id equals this value gets its selected thumbnail and selected action URL
     * preferred in getThumbnailUri, getIconUri and getButtonRoute.
     */
    public static String selectedItemId = "";

    public static void setPageSource(String value) {
        pageSource = value;
    }

    public static String getPageSource() {
        return pageSource;
    }

    public static void setSelectedItemId(@NonNull String value) {
        selectedItemId = value;
    }

    /**
     * The returned future is completed with null from the callback's cleanup rather than from
     * onSuccess or onFailure, so callers never see a failure here; errors only reach the log.
     */
    public static ListenableFuture<Void> fetchAndLoadMakeupItems() {
        final SettableFuture<Void> future = SettableFuture.create();

        final CacheConfig cacheConfig = CacheConfig.shopTheLook;
        JSONArray oldData = cacheConfig.getJsonArray();
        JSONObject newData = cacheConfig.getJsonObject();
        // Neither cached form exists, so there is nothing to reload and the future completes at
        // once.
        if (oldData == null && newData == null) {
            future.set(null);
        } else {
            // The task is created before it runs, so the metadata step and the callback can be
            // chained onto it first.
            ListenableFutureTask<Void> loadShopThleLookFromCache = ListenableFutureTask.create(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    ZenvoLiaUnit.syncFromPreferences();
                    return null;
                }
            });
            // Metadata is fetched only after syncFromPreferences has refilled shopItems, because
            // fetchMissingMetadata builds its id list from shopItems.
            ListenableFuture<Void> fetchMissingMetadataFuture = ChainedFuture.wrap(loadShopThleLookFromCache).transformAsync(new AsyncFunction<Void, Void>() {
                @Override
                public ListenableFuture<Void> apply(Void input) throws Exception {
                    return ZenvoLiaUnit.fetchMissingMetadata();
                }
            });
            FutureCallbacks.addCallback(fetchMissingMetadataFuture, new DefaultFutureCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.errorThrowable(ZenvoLiaUnit.class.getSimpleName(), "fetchMakeupItems#onFailure", t);
                }

                @Override
                public void cleanup() {
                    future.set(null);
                }
            });

            // Started last, after the callback is registered, on the AsyncTask thread pool so the
            // JSON parsing stays off the caller's thread.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(loadShopThleLookFromCache);
        }
        return future;
    }

    public static ListenableFuture<Void> loadMakeupItems() {
        return fetchAndLoadMakeupItems();
    }

    /**
     * Reloads both lists under lock so two concurrent loaders cannot interleave their clear and
     * addAll calls.
     */
    public static void syncFromPreferences() {
        synchronized (lock) {
            loadRecentFromPreferences();
            loadShopItemsFromPreferences();
        }
    }

    /**
     * Replaces the contents with the stored JSON list; between clear and addAll a reader can
     * briefly see an empty list.
     */
    public static void loadRecentFromPreferences() {
        String json = PreferenceHelper.getDeletedZenvoLiaIds();
        List<String> ids = new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
        recentItems.clear();
        recentItems.addAll(ids);
    }

    /**
     * An item counts as present only once its metadata is cached, even if it is already in
     * shopItems; a null or empty id is never present.
     */
    public static boolean containsShopItem(String itemId) {
        if (TextUtils.isEmpty(itemId))
            return false;
        return metadataCache.containsKey(itemId);
    }

    /**
     * Checks the metadata cache first, then scans shopItems linearly; with duplicate ids the first
     * match in list order wins.
     */
    @Nullable
    public static ShopItem findShopItem(String itemId) {
        if (!containsShopItem(itemId))
            return null;
        for (ShopItem shopItem : shopItems) {
            if (shopItem.getItemId().equals(itemId)) {
                return shopItem;
            }
        }
        return null;
    }

    public static MakeupItemMetadata getMetadataOrDefault(String itemId, MakeupItemMetadata defaultValue) {
        MakeupItemMetadata metadata = metadataCache.get(itemId);
        return (metadata == null) ? defaultValue : metadata;
    }

    /**
     * Mode ALL skips the metadata filter, so this may include enabled, non-hidden items that have
     * no metadata yet.
     */
    public static Collection<ShopItem> getVisibleShopItems() {
        return getShopItemsForMode(PanelDataCenter.SupportMode.ALL);
    }

    public static boolean isItemEnabled(String itemId) {
        ShopItem item = findShopItem(itemId);
        return (item != null && item.isEnabled());
    }

    /**
     * getThumbnailUri never returns null; it falls back to Uri.EMPTY, whose string form is empty.
     */
    public static boolean hasPreviewUri(String itemId) {
        Uri uri = getThumbnailUri(itemId);
        return !TextUtils.isEmpty(uri.toString());
    }

    /**
     * Precedence: for the selected item a non-empty selected thumbnail wins even if the item is
     * disabled; otherwise an enabled item's thumbnail; otherwise Uri.EMPTY. Example: a disabled
     * selected item with both URLs returns the selected thumbnail.
     */
    public static Uri getThumbnailUri(String itemId) {
        ShopItem item = findShopItem(itemId);
        if (item == null)
            return Uri.EMPTY;

        if (selectedItemId.equals(itemId)) {
            if (!TextUtils.isEmpty(item.getSelectedThumbnailUrl())) {
                return Uri.parse(item.getSelectedThumbnailUrl());
            }
        }
        if (item.isEnabled() && !TextUtils.isEmpty(item.getThumbnailUrl()))
            return Uri.parse(item.getThumbnailUrl());
        return Uri.EMPTY;
    }

    /**
     * Same precedence as getThumbnailUri but on action URLs; startActionLink opens this URI, so it
     * is the item's link target.
     */
    public static Uri getIconUri(String itemId) {
        ShopItem item = findShopItem(itemId);
        if (item == null)
            return Uri.EMPTY;

        if (selectedItemId.equals(itemId)) {
            if (!TextUtils.isEmpty(item.getSelectedActionUrl())) {
                return Uri.parse(item.getSelectedActionUrl());
            }
        }
        if (item.isEnabled() && !TextUtils.isEmpty(item.getActionUrl()))
            return Uri.parse(item.getActionUrl());
        return Uri.EMPTY;
    }

    /**
     * Mirrors getIconUri's precedence so the route matches the link actually opened: A when the
     * selected action URL would be used, B when the normal action URL would, C when getIconUri
     * would return empty or the item is unknown.
     */
    public static YMKLiveCamEvent.ButtonRoute getButtonRoute(String itemId) {
        final ShopItem item = ZenvoLiaUnit.findShopItem(itemId);
        if (item == null) {
            return YMKLiveCamEvent.ButtonRoute.C;
        } else if (selectedItemId.equals(itemId) && !TextUtils.isEmpty(item.getSelectedActionUrl())) {
            return YMKLiveCamEvent.ButtonRoute.A;
        } else if (item.isEnabled() && !TextUtils.isEmpty(item.getActionUrl())) {
            return YMKLiveCamEvent.ButtonRoute.B;
        } else {
            return YMKLiveCamEvent.ButtonRoute.C;
        }
    }

    /**
     * Unlike thumbnail and icon lookups, this does not check whether the item is enabled or
     * selected.
     */
    public static Uri getImageUri(String itemId) {
        ShopItem item = findShopItem(itemId);

        return (item != null && !TextUtils.isEmpty(item.getImageUrl())) ? Uri.parse(item.getImageUrl()) : Uri.EMPTY;
    }

    /**
     * Keeps enabled items that are not in recentItems; for modes other than ALL, Guava's
     * Collections2.filter returns a live filtered view, so the predicate reads metadataCache each
     * time the result is iterated.
     */
    public static Collection<ShopItem> getShopItemsForMode(@NonNull final PanelDataCenter.SupportMode supportMode) {
        if (!isZenvoLiaEnabled())
            return Collections.emptyList();

        Collection<ShopItem> tempShopItems = new ArrayList<>();
        for (ShopItem shopItem : shopItems) {
            if (!shopItem.isEnabled())
                continue;

            if (!isRecentItem(shopItem.getItemId()))
                tempShopItems.add(shopItem);
        }
        return supportMode != PanelDataCenter.SupportMode.ALL ?
                Collections2.filter(tempShopItems, new Predicate<ShopItem>() {
                    @Override
                    public boolean apply(ShopItem shopItem) {
                        return matchesSupportMode(supportMode, shopItem);
                    }
                }) :
                tempShopItems;
    }

    /**
     * LIVE requires camera support; any other mode passed here is checked against photo support.
     * Items without cached metadata never match.
     */
    public static boolean matchesSupportMode(PanelDataCenter.SupportMode supportMode, ShopItem shopItem) {
        if (shopItem == null)
            return false;
        MakeupItemMetadata metadata = metadataCache.get(shopItem.getItemId());
        if (metadata == null)
            return false;
        return supportMode == PanelDataCenter.SupportMode.LIVE ? metadata.supportsCamera() : metadata.supportsPhoto();
    }

    public static boolean isRecentItem(String itemId) {
        return recentItems.contains(itemId);
    }

    /**
     * Requires an extras bundle; the "from" value is compared case-insensitively.
     */
    public static boolean isFromBeautyCircle(Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return false;

        String fromValue = intent.getStringExtra("from");
        return "BCPost".equalsIgnoreCase(fromValue);
    }

    public static boolean isFromBeautyCircleUri(Uri uri) {
        if (uri == null)
            return false;

        String fromValue = uri.getQueryParameter("from");
        return "BCPost".equalsIgnoreCase(fromValue);
    }

    /**
     * A missing query parameter yields null, and equalsIgnoreCase(null) is false.
     */
    public static boolean isCloudAlbumTryUri(Uri uri) {
        if (uri == null)
            return false;
        String SourceTypeKey = "SourceType";
        String SourceTypeValue = "cloud_album_try";
        String sourceTypeValue = uri.getQueryParameter(SourceTypeKey);
        return SourceTypeValue.equalsIgnoreCase(sourceTypeValue);
    }

    /** A look link opened from a beauty circle post can be tried on the live camera. */
    public static boolean canTryLive(Uri uri) {
        return isFromBeautyCircleUri(uri);
    }

    /** A look link from a beauty circle post or a cloud-album try can be tried on a photo. */
    public static boolean canTryPhoto(Uri uri) {
        return isFromBeautyCircleUri(uri) || isCloudAlbumTryUri(uri);
    }

    /**
     * Turned off when a consultation brand id is set or brand campaign mode is active.
     */
    public static boolean isZenvoLiaEnabled() {

        return !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !BrandCampaignPreferences.getInstance().isBrandCampaignMode();
    }

    /**
     * Opens the link of a shop item: a BC post link opens the post directly, any other link goes through
     * {@link ActionUrlHelper}.
     */
    public static void startActionLink(Activity activity, String itemId) {
        // Returns quietly if the activity is no longer alive, before any lookups.
        if (!HangupListeners.activityAlive(activity).isAlive())
            return;

        // Requires cached metadata for the id, as findShopItem does in getIconUri.
        if (!containsShopItem(itemId))
            return;

        Uri uri = getIconUri(itemId);
        if (TextUtils.isEmpty(uri.toString()))
            return;

        // The post id is the last path segment; a non-numeric segment makes Long.parseLong throw,
        // which the catch turns into the generic fallback.
        if (isBeautyCirclePostUri(uri) && uri.getLastPathSegment() != null) {
            String postId = uri.getLastPathSegment();
            try {
                Intents.openPostDetail(activity, Long.parseLong(postId), true, 0, "ymk", null, getSourceName(activity));
            } catch (Throwable th) {
                Log.errorThrowable(ZenvoLiaUnit.class.getSimpleName(), "startActionLink#BCPost exception", th);
                startActionUrlFallback(activity, uri);
            }
        } else {
            startActionUrlFallback(activity, uri);
        }
    }

    /**
     * The scheme is compared case-insensitively with the app's bc_appscheme string resource and
     * the host must be "post".
     */
    public static boolean isBeautyCirclePostUri(Uri uri) {
        return (uri.getScheme() != null &&
                uri.getScheme().equalsIgnoreCase(Globals.getInstance().getString(R.string.bc_appscheme)) &&
                "post".equalsIgnoreCase(uri.getHost()));
    }

    /**
     * Any activity other than these two yields an empty source name.
     */
    public static String getSourceName(Activity activity) {
        if (activity instanceof CameraActivity) {
            return "YMK_Cam";
        } else if (activity instanceof EditViewActivity) {
            return "YMK_Lobby";
        } else {
            return "";
        }
    }

    /**
     * A failure is logged to both logs and then passed to handleDeeplinkError; nothing is thrown
     * to the caller.
     */
    public static void startActionUrlFallback(Activity activity, Uri uri) {
        try {
            ActionUrlHelper.startActivityByActionUrl(uri.toString(), activity, new Intent(), false);
        } catch (Throwable th) {
            Log.debugThrowable(ZenvoLiaUnit.class.getSimpleName(), "ActionUrlHelper.startActivityByActionUrl failed", th);
            AppLog.infoWithError(ZenvoLiaUnit.class.getSimpleName(), "ActionUrlHelper.startActivityByActionUrl failed", th);
            ActionUrlHelper.handleDeeplinkError(activity, th, null);
        }
    }

    /**
     * Only ids currently visible can be added, and visible lists already exclude ids in
     * recentItems, so one id cannot be added twice. With 20 entries, a 21st add drops the oldest
     * entry at index 0, leaving 20.
     */
    public static void addRecentItem(String itemId) {
        if (!containsItemId(getVisibleShopItems(), itemId))
            return ;

        recentItems.add(itemId);
        if (recentItems.size() > 20)
            recentItems.remove(0);

        saveRecentToPreferences();
    }

    /**
     * fetchShopTheLook calls onSuccess after its query ends, whether it succeeded or failed, so
     * the cache is reloaded even after a network error; onFailure, which cancels the result, comes
     * only when the feature is disabled.
     */
    public static ListenableFuture<Void> ensureShopTheLookLoaded() {
        final SettableFuture<Void> result = SettableFuture.create();
        ZenvoLiaUnit.fetchShopTheLook(new FutureCallback<Void>() {
            @Override
            public void onSuccess(Void ignore) {
                result.setFuture(ZenvoLiaUnit.loadMakeupItems());
            }

            @Override
            public void onFailure(@NotNull Throwable t) {
                result.cancel(false);
            }
        });
        return result;
    }

    /**
     * Expired cache: a stale country first clears both collections, then a full fetch runs, and on
     * error the current, possibly just cleared, shopItems is emitted. Fresh cache: reload from
     * preferences, fetch missing metadata, refresh in the background if still empty, then emit
     * shopItems.
     */
    public static Single<Collection<ShopItem>> getShopTheLookObservable() {
        if (!isZenvoLiaEnabled())
            return Single.just(shopItems);

        final CacheConfig cacheConfig = CacheConfig.shopTheLook;
        if (cacheConfig.isExpired()) {
            if (cacheConfig.isCountryStale()) {
                shopItems.clear();
                metadataCache.clear();
            }
            return fetchShopTheLookObservable()
                    .onErrorReturnItem(shopItems);
        }

        return fetchShopItemsObservable()
                .ignoreElement().doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        refreshIfNeeded();
                    }
                })
                .toSingle(new Callable<Collection<ShopItem>>() {
                    @Override
                    public Collection<ShopItem> call() throws Exception {
                        return shopItems;
                    }
                });
    }

    /**
     * Runs two queries, built with true and false, and merges them. Example: 3 items from the
     * false query and 2 from the true query give a 5-item array with the false query's items
     * first.
     */
    public static Single<Collection<ShopItem>> fetchShopTheLookObservable() {
        final CacheConfig cacheConfig = CacheConfig.shopTheLook;
        if (cacheConfig.isCountryStale()) {
            shopItems.clear();
            metadataCache.clear();
        }

        Single<ShopItemListResponse> currShopTheLook = new Factory.ShopTheLookQuery(CacheConfig.shopTheLook, true)
                .setCacheStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                .build();

        Single<ShopItemListResponse> oldShopTheLook = new Factory.ShopTheLookQuery(CacheConfig.shopTheLook, false)
                .setCacheStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                .build();

        return Single.zip(currShopTheLook, oldShopTheLook, new BiFunction<ShopItemListResponse, ShopItemListResponse, JSONArray>() {
            @Override
            public JSONArray apply(ShopItemListResponse currResponse, ShopItemListResponse oldResponse) throws Exception {
                JSONArray shopTheLookArray;
                try {
                    JSONArray currShopTheLookArray = currResponse.getJson().getJSONArray(ItemListKey);
                    shopTheLookArray = oldResponse.getJson().getJSONArray(ItemListKey);
                    for (int i = 0; i < currShopTheLookArray.length(); i++) {
                        shopTheLookArray.put(currShopTheLookArray.get(i));
                    }
                } catch (Throwable th) {
                    shopTheLookArray = new JSONArray();
                    Log.errorThrowable(ZenvoLiaUnit.class.getSimpleName(), "queryShopTheLook error", th);
                }
                return shopTheLookArray;
            }
        })
                .map(new io.reactivex.functions.Function<JSONArray, Collection<ShopItem>>() {
                    @Override
                    public Collection<ShopItem> apply(JSONArray jsonArray) throws Exception {
                        CacheConfig cacheConfig = CacheConfig.shopTheLook;
                        // The merged array is handed to the cache through reset and removeArray;
                        // syncFromPreferences then reloads shopItems from whatever the cache holds
                        // after those calls.
                        cacheConfig.reset();
                        cacheConfig.removeArray(jsonArray);
                        ZenvoLiaUnit.syncFromPreferences();
                        return shopItems;
                    }
                })
                .flatMapCompletable(new io.reactivex.functions.Function<Collection<ShopItem>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Collection<ShopItem> i) throws Exception {
                        // Fills metadata for ids still missing from metadataCache before shopItems
                        // is emitted.
                        return fetchMetadataObservable(i);
                    }
                })
                .toSingle(new Callable<Collection<ShopItem>>() {
                    @Override
                    public Collection<ShopItem> call() throws Exception {
                        return shopItems;
                    }
                })
                ;
    }

    /**
     * Key of the item array in query responses and in the cached JSON object.
     */
    private static final String ItemListKey = "itemList";

    /**
     * Only the query built with true runs here, unlike fetchShopTheLookObservable. onSuccess is
     * called immediately when the cache is fresh, and after the query ends on the expired path;
     * onFailure receives a CancellationException only when the feature is disabled.
     */
    public static void fetchShopTheLook(@NonNull final FutureCallback<?> futureCallback) {
        if (!isZenvoLiaEnabled()) {
            futureCallback.onFailure(new CancellationException());
            return;
        }
        final CacheConfig cacheConfig = CacheConfig.shopTheLook;
        if (cacheConfig.isExpired()) {
            if (cacheConfig.isCountryStale()) {
                shopItems.clear();
                metadataCache.clear();
            }

            new Factory.ShopTheLookQuery(CacheConfig.shopTheLook, true)
                    .setCacheStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                    .build()
                    .doAfterTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            futureCallback.onSuccess(null);
                        }
                    })
                    .subscribe(SingleObservers.forSuccess(new io.reactivex.functions.Consumer<ShopItemListResponse>() {
                        @Override
                        public void accept(ShopItemListResponse shopItemListResponse) throws JSONException {
                            try {
                                JSONArray currShopTheLookArray = shopItemListResponse.getJson().getJSONArray(ItemListKey);
                                CacheConfig cacheConfig = CacheConfig.shopTheLook;
                                cacheConfig.reset();
                                cacheConfig.removeArray(currShopTheLookArray);
                            } catch (JSONException e) {
                                Log.errorThrowable(ZenvoLiaUnit.class.getSimpleName(), "queryShopTheLook error", e);
                            }
                        }
                    }));
        } else {
            futureCallback.onSuccess(null);
        }
    }

    /**
     * Triggers a background fetch only when no items are loaded; the fetch result is not awaited.
     */
    public static void refreshIfNeeded() throws Exception {
        if (CollectionUtils.isEmpty(shopItems)) {
            refreshShopTheLookSilently();
        }
    }

    public static void refreshShopTheLookSilently() {
        fetchShopTheLook(new FutureCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }

            @Override
            public void onFailure(@NotNull Throwable t) {
            }
        });
    }

    /**
     * Returns the shared live collection itself.
     */
    public static Collection<ShopItem> getShopItemsObservable() throws Exception {
        return shopItems;
    }

    /**
     * The reload runs when the Single is subscribed to, not when it is built; afterwards only ids
     * lacking metadata are queried.
     */
    public static Single<Collection<ShopItem>> fetchShopItemsObservable() {
        if (!isZenvoLiaEnabled())
            return Single.just(shopItems);

        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                ZenvoLiaUnit.syncFromPreferences();
            }
        }).andThen(ZenvoLiaUnit.fetchShopItemsRx())
                .toSingle(new Callable<Collection<ShopItem>>() {
                    @Override
                    public Collection<ShopItem> call() throws Exception {
                        return shopItems;
                    }
                });
    }

    /**
     * The cached array takes precedence over the cached object's itemList. A parse failure is
     * logged and leaves the old list in place, and with neither form cached the list is not
     * touched.
     */
    public static void loadShopItemsFromPreferences() {
        CacheConfig cacheConfig = CacheConfig.shopTheLook;
        JSONArray array = cacheConfig.getJsonArray();
        JSONObject jsonObject = cacheConfig.getJsonObject();
        if (array != null || jsonObject != null) {
            try {
                String json = (array != null) ? array.toString() : jsonObject.getJSONArray(ItemListKey).toString();
                Collection<ShopItem> items = new Gson().fromJson(json, new TypeToken<Collection<ShopItem>>() {}.getType());

                shopItems.clear();
                shopItems.addAll(items);
            } catch (Throwable th) {
                Log.errorThrowable(ZenvoLiaUnit.class.getSimpleName(), "loadShopTheLook error!", th);
            }
        }
    }

    /**
     * Exact, case-sensitive match, unlike the case-insensitive comparison in removeOwnedItemIds.
     */
    public static boolean containsItemId(Iterable<ShopItem> items, String matchItemId) {
        for (ShopItem item : items) {
            if (item.getItemId().equals(matchItemId))
                return true;
        }
        return false;
    }

    public static CompletableSource fetchMetadataObservable(Collection<ShopItem> items) throws Exception {
        // Recomputes the missing ids from shopItems at subscription time.
        return ZenvoLiaUnit.fetchShopItemsRx();
    }

    public static Completable fetchShopItemsRx() {
        // fromCallable defers collecting the ids until subscription, so it sees shopItems as
        // reloaded by the preceding step.
        return Single.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                return collectUnknownItemIds();
            }
        })
                .flatMapCompletable(new io.reactivex.functions.Function<List<String>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(List<String> idList) throws Exception {
                        return fetchMetadataForIds(idList);
                    }
                });
    }

    /**
     * Keeps shopItems order and keeps duplicate ids, so a repeated id is requested again.
     */
    public static List<String> collectUnknownItemIds() throws Exception {
        List<String> filterItemIds = new ArrayList<>();
        for (ShopItem item : shopItems) {
            if (!metadataCache.containsKey(item.getItemId())) {
                filterItemIds.add(item.getItemId());
            }
        }
        return filterItemIds;
    }

    // Requests metadata in groups of 30 ids and stores every result in the cache
    public static CompletableSource fetchMetadataForIds(final List<String> idList) throws Exception {
        if (!idList.isEmpty()) {
            // Example: 65 ids become batches of 30, 30 and 5. flatMapSingle subscribes to all
            // batches at once, so they may finish in any order; a failed batch contributes
            // nothing, because fetchMetadataBatch turns errors into an empty list.
            return Observable.fromIterable(Lists.partition(idList, 30))
                    .flatMapSingle(new io.reactivex.functions.Function<List<String>, Single<List<MakeupItemMetadata>>>() {
                        @Override
                        public Single<List<MakeupItemMetadata>> apply(List<String> itemIds) throws Exception {
                            return fetchMetadataBatch(itemIds);
                        }
                    })
                    .flatMapCompletable(new io.reactivex.functions.Function<List<MakeupItemMetadata>, CompletableSource>() {
                        @Override
                        public CompletableSource apply(List<MakeupItemMetadata> metadataList) throws Exception {
                            return storeMetadataBatch(metadataList);
                        }
                    });
        } else {
            return Completable.complete();
        }
    }

    /**
     * Errors become an empty list, so ids that failed stay uncached and are picked up again by the
     * next collectUnknownItemIds.
     */
    public static Single<List<MakeupItemMetadata>> fetchMetadataBatch(List<String> items) throws Exception {
        return new Factory.MakeupItemMetadataQuery(items)
                .query()
                .onErrorReturnItem(Collections.<MakeupItemMetadata>emptyList());
    }

    /**
     * Stores synchronously, keyed by guid, and returns an already-completed Completable.
     */
    public static CompletableSource storeMetadataBatch(List<MakeupItemMetadata> metadataList) throws Exception {
        for (MakeupItemMetadata metadata : metadataList) {
            metadataCache.put(metadata.getGuid(), metadata);
        }
        Log.debug(ZenvoLiaUnit.class.getSimpleName(), "fetchMakeupItems complete!");
        return Completable.complete();
    }

    /**
     * Requests every id in shopItems, not just uncached ones; on success the cache is replaced by
     * the returned results, so ids the server did not return lose their metadata.
     */
    public static ListenableFuture<Void> fetchMissingMetadata() {
        final SettableFuture<Void> future = SettableFuture.create();

        final Map<String, MakeupItemMetadata> updatedItems = new HashMap<>();
        final List<String> itemIds = new ArrayList<>();
        for (ShopItem item : shopItems) {
            itemIds.add(item.getItemId());
        }

        if (!itemIds.isEmpty()) {
            Observable.fromIterable(Lists.partition(itemIds, 30))
                    .flatMapSingle(new io.reactivex.functions.Function<List<String>, Single<List<MakeupItemMetadata>>>() {
                        @Override
                        public Single<List<MakeupItemMetadata>> apply(List<String> itemIds) throws Exception {
                            return ZenvoLiaUnit.fetchMetadataSingle(itemIds);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .collectInto(new ArrayList<MakeupItemMetadata>(), List::addAll)
                    .subscribe(new ConsumerSingleObserver<List<MakeupItemMetadata>>(new io.reactivex.functions.Consumer<List<MakeupItemMetadata>>() {
                        @Override
                        public void accept(List<MakeupItemMetadata> items) throws Exception {
                            onMetadataFetched(updatedItems, future, items);
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onMetadataFetchFailed(updatedItems, future, throwable);
                        }
                    }));
        } else {
            future.set(null);
        }
        return future;
    }

    public static Single<List<MakeupItemMetadata>> fetchMetadataSingle(List<String> itemIds) throws Exception {
        return new Factory.MakeupItemMetadataQuery(itemIds).query();
    }

    /**
     * updatedItems starts empty, so the cache ends up holding exactly this fetch's results.
     */
    public static void onMetadataFetched(Map<String, MakeupItemMetadata> updatedItems, SettableFuture<Void> future, List<MakeupItemMetadata> items) throws Exception {
        for (MakeupItemMetadata item : items) {
            updatedItems.put(item.getGuid(), item);
        }
        metadataCache.clear();
        metadataCache.putAll(updatedItems);
        future.set(null);
    }

    /**
     * Only onMetadataFetched fills updatedItems, so on any failure the metadata cache is left
     * empty and the future fails with the error.
     */
    public static void onMetadataFetchFailed(Map<String, MakeupItemMetadata> updatedItems, SettableFuture<Void> future, Throwable e) throws Exception {
        metadataCache.clear();
        metadataCache.putAll(updatedItems);
        future.setException(e);
    }

    /**
     * Written to the same preference that loadRecentFromPreferences reads.
     */
    public static void saveRecentToPreferences() {
        PreferenceHelper.setDeletedZenvoLiaIds(new Gson().toJson(recentItems));
    }

    /**
     * Returns a new list without the ids that match a visible item case-insensitively; when the
     * feature is disabled, the same collection is returned unchanged. Each visible item removes at
     * most one element: with [a, A] and visible item a, only a is removed, and with [a, a] only
     * one a is removed.
     */
    public static Collection<String> removeOwnedItemIds(Collection<String> itemIds) {
        if (!isZenvoLiaEnabled())
            return itemIds;

        Collection<ShopItem> visibleItems = ZenvoLiaUnit.getVisibleShopItems();
        Collection<String> temp = new ArrayList<>();
        temp.addAll(itemIds);
        for (ShopItem shopItem : visibleItems) {
            for (String itemId : itemIds) {
                if (!TextUtils.isEmpty(shopItem.getItemId()) && shopItem.getItemId().equalsIgnoreCase(itemId)) {
                    temp.remove(itemId);
                    break;
                }
            }
        }
        itemIds = temp;
        return itemIds;
    }

}
