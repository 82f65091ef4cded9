/*
 * Defines the app's cached network responses and the single registry that owns where they are
 * stored. JSONCacheProviders.INSTANCE builds each storage source once, exposes it as a field and
 * keeps it in a list so that clearAll can wipe them all together. The cache classes implement
 * ResponseCache: callers store a network response with saveAndParse and read it back with get.
 * Some of them wrap a source from the registry, and others build their own provider. Data is kept
 * either as raw JSON in a JsonCacheSource or FileCacheSource, or as Gson strings in a
 * PreferenceCacheSource or PreferenceKeySource. Each provider picks a preferences file name, a key
 * from one of the PrimaryKey enums, and expiry rules such as a one-day max age or the country and
 * last-modified rules defined here.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Cacheable;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.FileCacheSource;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.JsonCacheSource;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.NetworkCacheSource;
import app.cache.PreferenceCache;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.PreferenceCacheSource;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.PreferenceKeySource;
import app.makeup.MakeupCategoryStore;
import app.ids.YmkDatabase;
import makeupitem.MakeupItemApi;
import network.NetworkManager2;
import app.util.PreferencesWrapper;
import app.response.ApiResponse;
import app.response.ContentCategoryResponse;
import app.response.AdStatusResponse;
import app.response.MessageGuidsResponse;
import app.response.VendorListResponse;
import app.response.CustomerIconResponse;
import app.response.ResultResponse;
import app.response.SkuListResponse;
import app.skincare.BrandResponse;
import app.response.BeautyProfile;
import app.response.ColorResponse;
import app.response.ContentListResponse;
import app.response.EffectTreeResponse;
import app.response.GetTreeResponse;
import app.response.GsonBaseResponse;
import app.response.HotCategoryResponse;
import app.response.ItemListResponse2;
import app.response.MakeupItemListResponse;
import app.response.NoticeListResponse;
import app.response.PurchaseListResponse;
import app.response.PurchaseResponse;
import app.response.DalveTroListResponse;
import app.response.TreeResponse;
import app.response.ValueListResponse;
import app.skincare.SkinCareListInfo;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetLauncherFeedResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.DatabaseSharedPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Namespace for the registry, the cache and provider types, and the static helpers that clear
 * them; every member shown is static or a nested type.
 */
public final class CacheProviders {

    /**
     * Enum singleton whose constructor runs once, the first time INSTANCE is touched. Any cache
     * below that reads one of its fields triggers this, so every source is created together and in
     * the fixed order of the constructor.
     */
    public enum JSONCacheProviders {
        INSTANCE;

        /**
         * Java runs the field initializers for all and statusHelper before this body even though
         * they are declared below it, so both are usable here. Each source is created, stored in
         * its public field and appended to all. Helper caches are built through their factory and
         * add their underlying source through getCache(). A source that is declared but not
         * appended here is skipped by clearAll.
         */
        JSONCacheProviders() {
            all.add(statusHelper.getCache());
            all.add(fullTree = new FullTreeProvider());
            all.add(editTree = new EditTreeProvider());
            all.add(liveTree = new LiveTreeProvider());
            all.add(downloadItemCache = new DownloadItemCacheProvider());
            all.add(noticeCache = new NoticeCacheProvider());
            all.add(getMakeupItemListCache = new MakeupItemListCacheProvider());
            all.add(promotionPageCache = new PromotionPageCacheProvider());
            all.add(getBuiltInColorCache = new BuiltInColorProvider());
            all.add(getLauncherFeedCache = new LauncherFeedProvider());
            all.add(getCustomerInfoCache = new CustomerInfoProvider());
            // The status helper is built before the data-list helper. The data-list staleness rule
            // reads it through INSTANCE only when that rule is checked, not during this
            // constructor.
            skincareStatusCacheHelper = SkincareStatusCache.create();
            all.add(skincareStatusCacheHelper.getCache());
            skincareDataListCacheHelper = SkincareDataListCache.create();
            all.add(skincareDataListCacheHelper.getCache());
            all.add(skincareBrandCache = new SkincareBrandCacheProvider());
            all.add(skincareProductCache = new SkincareProductCacheProvider());
            productsForPerfectColorCacheHelper = ProductsForPerfectColorCache.create();
            all.add(productsForPerfectColorCacheHelper.getCache());
            skuBrandOrderCacheHelper = SkuBrandOrderCache.create();
            all.add(skuBrandOrderCacheHelper.getCache());
            bannerCacheHelper = BannerCache.create();
            all.add(bannerCacheHelper.getCache());
            racingModeHelper = RacingModeCache.create();
            all.add(racingModeHelper.getCache());
            all.add(filterCacheProvider = new FilterCacheProvider());
            all.add(effectPackCacheProvider = new EffectPackCacheProvider());
            all.add(makeupCollectionProvider = new MakeupCollectionProvider());
            dalveTroIDListHelper = DalveTroIdListCache.create();
            all.add(dalveTroIDListHelper.getCache());
            topNMakeupCollectionHelper = TopNMakeupCollectionCache.create();
            all.add(topNMakeupCollectionHelper.getCache());
            getTaggingCacheHelper = TaggingCache.create();
            all.add(getTaggingCacheHelper.getCache());
            subscriptionIdsByCountryHelper = SubscriptionIdsCache.create();
            all.add(subscriptionIdsByCountryHelper.getCache());
            getLookTreeHelper = LookTreeCache.create();
            all.add(getLookTreeHelper.getCache());
            // create2 is used so the NFT cache gets NftLookTreeProvider. The inherited static
            // create would return a plain LookTreeCache backed by LookTreeProvider instead.
            getNftLookTreeHelper = NftLookTreeCache.create2();
            all.add(getNftLookTreeHelper.getCache());
            getGenericSettingByChannelsHelper = GenericSettingCache.create();
            all.add(getGenericSettingByChannelsHelper.getCache());
            getEffectPackGenericSettingByChannelsHelper = EffectPackGenericSettingCache.create();
            all.add(getEffectPackGenericSettingByChannelsHelper.getCache());
            getContentCategoryHelper = ContentCategoryCache.create();
            all.add(getContentCategoryHelper.getCache());
            getAnimationHotCategoryHelper = AnimationHotCategoryCache.create();
            all.add(getAnimationHotCategoryHelper.getCache());
            getEffectTreeHelper = EffectTreeCache.create();
            all.add(getEffectTreeHelper.getCache());

            // Builds one PromoteItemCache per Type value, each stored under the preference key
            // GET_PROMOTE_ITEM_ plus type.key. If two types shared a key, the map would keep only
            // the later cache, while all would still hold both sources.
            getPromoteItemHelperMap = new HashMap<>();
            for (Factory.GetPromoteItemsTaskBuilder.Type type : Factory.GetPromoteItemsTaskBuilder.Type.values()) {
                PromoteItemCache promoteItemCache = PromoteItemCache.create(type.key);
                getPromoteItemHelperMap.put(type.key, promoteItemCache);
                all.add(promoteItemCache.getCache());
            }
        }

        /**
         * Every registered source, in registration order. It is private, so only this constructor
         * can add to it, and clearAll walks it front to back.
         */
        private final List<Cacheable> all = new ArrayList<>();
        /**
         * Initialized before the constructor body runs, which is why the constructor can register
         * its source first. MakeupTreeCache.saveAndParse reads the cached status through this
         * helper.
         */
        public final StatusCache statusHelper = new StatusCache(new StatusProvider());
        public final JsonCacheSource fullTree;
        public final JsonCacheSource editTree;
        public final JsonCacheSource liveTree;
        public final FileCacheSource downloadItemCache;
        public final FileCacheSource noticeCache;
        public final FileCacheSource getMakeupItemListCache;
        public final FileCacheSource promotionPageCache;
        public final JsonCacheSource getBuiltInColorCache;
        public final JsonCacheSource getLauncherFeedCache;
        /**
         * Declared as NetworkCacheSource but handed to CustomerInfoCache, whose base constructor
         * takes a FileCacheSource. That compiles only because NetworkCacheSource is assignable to
         * FileCacheSource.
         */
        public final NetworkCacheSource getCustomerInfoCache;
        public final SkincareStatusCache skincareStatusCacheHelper;
        public final SkincareDataListCache skincareDataListCacheHelper;
        public final PreferenceCacheSource skincareBrandCache;
        public final PreferenceCacheSource skincareProductCache;
        public final ProductsForPerfectColorCache productsForPerfectColorCacheHelper;
        public final SkuBrandOrderCache skuBrandOrderCacheHelper;
        public final BannerCache bannerCacheHelper;
        public final RacingModeCache racingModeHelper;
        public final FileCacheSource filterCacheProvider;
        public final FileCacheSource effectPackCacheProvider;
        public final PreferenceCacheSource makeupCollectionProvider;
        public final DalveTroIdListCache dalveTroIDListHelper;
        public final TopNMakeupCollectionCache topNMakeupCollectionHelper;
        public final TaggingCache getTaggingCacheHelper;
        public final SubscriptionIdsCache subscriptionIdsByCountryHelper;
        public final LookTreeCache getLookTreeHelper;
        public final NftLookTreeCache getNftLookTreeHelper;
        public final GenericSettingCache getGenericSettingByChannelsHelper;
        public final EffectPackGenericSettingCache getEffectPackGenericSettingByChannelsHelper;
        public final ContentCategoryCache getContentCategoryHelper;
        public final AnimationHotCategoryCache getAnimationHotCategoryHelper;
        public final EffectTreeCache getEffectTreeHelper;
        /**
         * Maps each promote-item type key to its cache. It is filled once in the constructor.
         */
        public final Map<String, PromoteItemCache> getPromoteItemHelperMap;

        /**
         * Clears each registered source in registration order. If one throws, the loop stops,
         * later sources keep their data and the exception reaches the caller.
         */
        public void clearAll() {
            for (Cacheable provider : all) {
                provider.clearAll();
            }
        }
    }

    /**
     * Contract shared by every cache here: saveAndParse persists a network response and returns
     * the value the caller should use, and get rebuilds the latest stored value. The JSON-based
     * implementations return null from get when the stored JSON is missing or unreadable, because
     * their parseJson catches every Throwable.
     */
    public interface ResponseCache<Result, NetworkResponse> {
        Result saveAndParse(NetworkResponse response);

        /**
         * Get latest cached data
         *
         * @return Network response data model object
         */
        Result get();
    }

    /**
     * Clears the status source together with the full, edit and live tree sources, leaving every
     * other registered source intact. Status goes with the trees because MakeupTreeCache passes
     * the cached status into the tree rebuild.
     */
    public static void clearTreeCaches() {
        JSONCacheProviders caches = JSONCacheProviders.INSTANCE;
        caches.statusHelper.getCache().clearAll();
        caches.fullTree.clearAll();
        caches.editTree.clearAll();
        caches.liveTree.clearAll();
    }


    /**
     * Alias for clearAllCachesAsync. It returns at once while the clearing runs in the background.
     */
    public static ListenableFuture<Boolean> clearAll() {
        return clearAllCachesAsync();
    }

    /**
     * Wraps clearAllCachesSync in a ListenableFutureTask and runs it on AsyncTask's shared thread
     * pool. The returned future completes with true on success, or fails with whatever exception
     * clearing threw. Callers that need the caches empty before going on must wait on it or attach
     * a listener.
     */
    public static ListenableFuture<Boolean> clearAllCachesAsync() {
        ListenableFutureTask<Boolean> task = ListenableFutureTask.create(CacheProviders::clearAllCachesSync);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        return task;
    }

    /**
     * Runs on the calling thread. It only ever returns true, because any failure from clearAll is
     * thrown instead of reported through the return value.
     */
    public static Boolean clearAllCachesSync() throws Exception {
        JSONCacheProviders.INSTANCE.clearAll();

        return true;
    }

    /**
     * Launcher-feed JSON source with a one-day max age plus CountryAwareValidator, so the cached
     * feed also goes stale when the account country changes.
     */
    public static final class LauncherFeedProvider extends YMKJSONPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            // Like the other JSON sources, it builds its wrapper from a file name string rather
            // than through DatabaseSharedPreferences.
            return new PreferenceCache.Builder(
                    new PreferencesWrapper("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetLauncherFeedCacheProvider"),
                    PrimaryKey.GET_LAUNCHER_FEED.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .addRule(new PreferenceCache.RuleFactory() {
                        // The builder passes this factory its own preferences and key, so the
                        // country rule is stored in the same preferences file as the feed.
                        @Override
                        public @NonNull PreferenceCache.CacheRule create(@NonNull PreferencesWrapper preferences, @NonNull String key) {
                            return new CountryAwareValidator(preferences, key);
                        }
                    })
                    .build();
        }
    }

    /**
     * Cache rule that ties an entry to the account country code. It keeps the country under the
     * cache key plus the suffix _COUNTRY, so it never overwrites the cached payload itself.
     */
    public static final class CountryAwareValidator extends PreferenceCache.CacheRule {
        public CountryAwareValidator(PreferencesWrapper preferences, String key) {
            // The suffixed key becomes the rule's key field, which isStale and markUpdated below
            // both use.
            super(preferences, key + "_COUNTRY");
        }

        // Stale when the account's country differs from the one stored with the cache
        @Override
        public boolean isStale() {
            // Example: markUpdated stored TW, and AccountManager now reports US. The values
            // differ, so the entry is stale until the next save stores US. TextUtils.equals
            // accepts null arguments, so a null country code does not throw here.
            return !TextUtils.equals(preferences.getString(key, ""), AccountManager.getCountryCode());
        }

        @Override
        public void markUpdated() {
            // Records the country in effect when the data was saved; isStale later compares it
            // with the live code.
            preferences.setString(key, AccountManager.getCountryCode());
        }
    }

    /**
     * Built-in colour response stored as raw JSON in the registry's getBuiltInColorCache source.
     * Constructing one triggers JSONCacheProviders initialization if it has not happened yet.
     */
    public static class BuiltInColorCache extends JsonCache<ColorResponse, ColorResponse> {
        public BuiltInColorCache() {
            super(JSONCacheProviders.INSTANCE.getBuiltInColorCache);
        }

        @Override
        public ColorResponse saveAndParse(ColorResponse networkResponse) {
            // Stores the response's own JSON and returns the same object rather than reparsing it,
            // so the caller gets exactly what the network layer built.
            cache.setValue(networkResponse.getJson());

            return networkResponse;
        }

        @Override
        public ColorResponse parseJson(JSONObject json) {
            // A null stored value makes json.toString() throw a NullPointerException. That is
            // caught here along with any parse error, so get() yields null for an empty or
            // unreadable cache.
            try {
                return new ColorResponse(json.toString());
            } catch (Throwable e) {
                return null;
            }
        }
    }

    /**
     * Same store-and-return pattern as BuiltInColorCache, but for the launcher feed, whose source
     * also applies the country rule.
     */
    public static final class LauncherFeedCache extends JsonCache<GetLauncherFeedResponse, GetLauncherFeedResponse> {
        public LauncherFeedCache() {
            super(JSONCacheProviders.INSTANCE.getLauncherFeedCache);
        }

        @Override
        public GetLauncherFeedResponse parseJson(JSONObject json) {
            // Any failure, including a null stored value, becomes null.
            try {
                return new GetLauncherFeedResponse(json.toString());
            } catch (Throwable e) {
                return null;
            }
        }

        @Override
        public GetLauncherFeedResponse saveAndParse(GetLauncherFeedResponse networkResponse) {
            // Persists the raw JSON and hands back the original response object unchanged.
            cache.setValue(networkResponse.getJson());

            return networkResponse;
        }
    }

    /**
     * Makeup tree cache whose storage source comes from the display type, so each
     * DisplayMakeupType reads its own source. Saving a tree rebuilds the local makeup database.
     */
    public static class MakeupTreeCache extends JsonCache<GetTreeResponse, GetTreeResponse> {
        public final MakeupItemTreeManager.DisplayMakeupType displayType;

        public MakeupTreeCache(MakeupItemTreeManager.DisplayMakeupType type) {
            // The display type's getCache() supplies the JsonCacheSource that get() reads.
            // displayType is kept for the updateType call in saveAndParse.
            super(type.getCache());
            displayType = type;
        }


        @Override
        public GetTreeResponse parseJson(JSONObject json) {
            // Expects the stored object to have a tree member. A missing member (JSONException), a
            // non-object value (ClassCastException) or a null json all land in the catch and give
            // null.
            try {
                GetTreeResponse.MakeupTree tree = new GetTreeResponse.MakeupTree((JSONObject) json.get("tree"));
                return new GetTreeResponse(tree);
            } catch (Throwable e) {
                return null;
            }
        }


        @Override
        public GetTreeResponse saveAndParse(GetTreeResponse networkResponse) {
            // Order matters here. The cached status is read first because updateType needs it, and
            // both makeup tables are cleared before updateType refills them. The version
            // preference and new-badge state are written only after the update returns without
            // throwing.
            try {
                final MakeupItemTreeManager treeManager = MakeupItemTreeManager.INSTANCE;
                // The last cached status, which is null when none is stored or it failed to parse.
                // Either way, the value goes straight into updateType.
                final BeautyProfile statusV2 = JSONCacheProviders.INSTANCE.statusHelper.get();

                // Both tables are cleared before the update, so a failure later in this block
                // leaves them empty.
                MakeupItemApi.clear(YmkDatabase.getWritableDatabase());
                MakeupCategoryStore.clear(YmkDatabase.getWritableDatabase());

                treeManager.updateType(displayType, statusV2, networkResponse.getTree());
                // Records the template version that the stored tree was built for.
                PreferenceHelper.putFloatPreference("MAKEUP_TREE_VERSION", TemplateUtils.TEMPLATE_VERSION);
                // The maximum id per category, taken from the rebuilt tree, feeds the new-badge
                // state of the MakeupCategory group.
                Map<Long, Long> categoryMaxIds = treeManager.getCategoryMaxIds();
                NetworkManager2.getInstance().getNewBadgeState().updateNewBadge("MakeupCategory", categoryMaxIds);
            } catch (Throwable e) {
                // A failed tree update is passed on to the caller
                throw new IllegalStateException("Makeup tree update failed", e);
            }
            // Returns the response as given. This method itself writes no JSON into cache.
            return networkResponse;
        }
    }

    /**
     * Status cache. The source is a constructor argument so that the registry can wrap a
     * StatusProvider during its own field initialization.
     */
    public static class StatusCache extends JsonCache<BeautyProfile, BeautyProfile> {
        public StatusCache(JsonCacheSource source) {
            super(source);
        }

        @Override
        public BeautyProfile saveAndParse(BeautyProfile networkResponse) {
            // Stores the status JSON in its source, which StatusProvider limits to a one-hour max
            // age.
            cache.setValue(networkResponse.getJson());

            return networkResponse;
        }

        @Override
        public BeautyProfile parseJson(JSONObject json) {
            try {
                // Null or malformed JSON gives null.
                return new BeautyProfile(json.toString());
            } catch (Throwable e) {
                return null;
            }
        }
    }

    /**
     * Base for caches that keep one JSON object in a single JsonCacheSource. Subclasses supply
     * parseJson and saveAndParse.
     */
    public abstract static class JsonCache<Result extends ApiResponse, NetworkResponse extends ApiResponse>
            implements ResponseCache<Result, NetworkResponse> {
        public final JsonCacheSource cache;

        public JsonCache(JsonCacheSource cache) {
            this.cache = cache;
        }

        /**
         * Turns the stored JSON back into a Result. The implementations here return null instead
         * of throwing, including when json is null.
         */
        public abstract Result parseJson(JSONObject json);

        @Override
        public Result get() {
            // Reads and parses the source on every call; no parsed value is held in memory here.
            return parseJson(cache.getValue());
        }

        public JsonCacheSource getCache() {
            return cache;
        }
    }

    /**
     * Notice lists cached per key inside the registry's shared noticeCache source, so NoticeCache
     * instances with different keys coexist in one source.
     */
    public static class NoticeCache extends KeyedFileCache<NoticeListResponse, NoticeListResponse> {
        public NoticeCache(String key) {
            super(key, JSONCacheProviders.INSTANCE.noticeCache);
        }

        @Override
        public NoticeListResponse parseJson(JSONObject json) {
            try {
                // An empty list is passed as the second constructor argument. Any failure,
                // including a null stored value, returns null.
                return new NoticeListResponse(json.toString(), new ArrayList<>());
            } catch (Throwable e) {
                return null;
            }
        }
    }

    /**
     * Makeup item lists cached per key in the registry's getMakeupItemListCache source.
     */
    public static class MakeupItemListCache extends KeyedFileCache<MakeupItemListResponse, MakeupItemListResponse> {
        public MakeupItemListCache(String key) {
            super(key, JSONCacheProviders.INSTANCE.getMakeupItemListCache);
        }

        @Override
        public MakeupItemListResponse parseJson(JSONObject json) {
            try {
                    // Null or malformed JSON gives null.
                    return new MakeupItemListResponse(json.toString());
            } catch (Throwable e) {
                return null;
            }
        }
    }

    /**
     * Customer info cached per key in the registry's periodic network source, whose expiry
     * CustomerInfoProvider sets to one day.
     */
    public static class CustomerInfoCache extends KeyedFileCache<CustomerIconResponse, CustomerIconResponse> {
        public CustomerInfoCache(String key) {
            super(key, JSONCacheProviders.INSTANCE.getCustomerInfoCache);
        }

        @Override
        public CustomerIconResponse parseJson(JSONObject json) {
            try {
                // Null or malformed JSON gives null.
                return new CustomerIconResponse(json.toString());
            } catch (Throwable e) {
                return null;
            }
        }
    }


    /**
     * Base for caches that store many JSON objects in one FileCacheSource, one per key. Every
     * instance built with the same source and key reads and writes the same entry.
     */
    public abstract static class KeyedFileCache<Result extends ApiResponse, NetworkResponse extends ApiResponse> implements ResponseCache<Result, NetworkResponse> {
        public FileCacheSource getFileCache() {
            return cache;
        }

        public final FileCacheSource cache;
        public final String key;

        public KeyedFileCache(String key, FileCacheSource source) {
            this.cache = source;
            this.key = key;
        }

        @Override
        public Result saveAndParse(NetworkResponse networkResponse) {
            // Stores the JSON first and then parses that same JSON. Unlike the JsonCache
            // subclasses, the caller gets a freshly parsed Result, or null if parsing fails even
            // though the data was stored.
            cache.setValue(key, networkResponse.getJson());

            return parseJson(networkResponse.getJson());
        }

        @Override
        public Result get() {
            // Reads only this instance's key, on every call.
            return parseJson(cache.getValue(key));
        }

        abstract public Result parseJson(JSONObject json);
    }

    /**
     * Gson-based cache that stores one serialized object per key in a shared
     * PreferenceCacheSource; each subclass decides what saveAndParse stores.
     */
    public abstract static class KeyedPreferenceCache<Result, NetworkResponse> implements ResponseCache<Result, NetworkResponse> {
        public final com.google.gson.Gson gson;
        public final PreferenceCacheSource cache;
        public final Type responseType;
        public final String key;

        /**
         * The anonymous TypeToken subclass passed in captures the full generic type, which get
         * later uses to deserialize.
         */
        public KeyedPreferenceCache(@NonNull String key, @NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<NetworkResponse> type, @NonNull PreferenceCacheSource cache) {
            this.gson = gson;
            this.cache = cache;
            this.responseType = type.getType();
            this.key = key;
        }

        public PreferenceCacheSource getCache() {
            return cache;
        }

        /**
         * Returns the same source as getCache.
         */
        public PreferenceCacheSource getPreferences() {
            return cache;
        }

        public void save(Result data) {
            // Serializes with the shared Gson instance under this cache's key. Gson writes a null
            // data argument as the string null.
            cache.setValue(key, gson.toJson(data));
        }

        @Override
        public Result get() {
            // Deserializes into the type captured for NetworkResponse and returns it as Result.
            // Gson returns null for a null stored string, while malformed JSON makes fromJson
            // throw.
            return gson.fromJson(cache.getValue(key), responseType);
        }
    }

    /**
     * Base for sources that keep a JSON object in preferences. Its PrimaryKey enum holds the keys
     * that its subclasses pass to PreferenceCache.Builder.
     */
    public abstract static class YMKJSONPreferenceCacheProvider extends JsonCacheSource {

        /**
         * Each provider passes the key string, not the constant name, to the builder.
         */
        public enum PrimaryKey {
            STATUS("STATUS"),
            FULL_TREE("FULL_TREE"),
            EDIT_TREE("EDIT_TREE"),
            LIVE_TREE("LIVE_TREE"),
            BUILT_IN_COLOR("BUILT_IN_COLOR"),
            GET_LAUNCHER_FEED("GET_LAUNCHER_FEED"),
            GET_BANNER("GET_BANNER"),
            ;

            public final String key;

            PrimaryKey(String key) {
                this.key = key;
            }
        }
    }

    /**
     * Base for single-value string sources behind the Gson-backed caches. Its PrimaryKey enum
     * holds their preference keys.
     */
    public abstract static class YMKStringPreferenceCacheProvider extends PreferenceKeySource {

        /**
         * Some strings differ from their constant names; for example, GET_CONTENT_CATEGORY maps to
         * GetContentCategory. The string is what the providers pass on.
         */
        public enum PrimaryKey {
            SKINCARE_STATUS("SKINCARE_STATUS"),
            SKINCARE_DATA_LIST("SKINCARE_DATA_LIST"),
            GET_PRODUCTS_FOR_PERFECT_COLOR("GET_PRODUCTS_FOR_PERFECT_COLOR"),
            GET_SKU_BRAND_ORDER("GET_SKU_BRAND_ORDER"),
            GET_BANNER("GET_BANNER"),
            GET_RACING_MODE("GET_RACING_MODE"),
            GET_SKU_SET_ID_LIST("GET_SKU_SET_ID_LIST"),
            TOP_N_COLLECTION("TOP_N_COLLECTION"),
            GET_TAGGING("GET_TAGGING"),
            GET_SUBSCRIPTION_IDS_BY_COUNTRY("GET_SUBSCRIPTION_IDS_BY_COUNTRY"),
            GET_LOOK_TREE("GET_LOOK_TREE"),
            GET_NFT_LOOK_TREE("GET_NFT_LOOK_TREE"),
            GET_GENERIC_SETTING_BY_CHANNELS("GetGenericSettingByChannels"),
            GET_EFFECT_PACK_GENERIC_SETTING_BY_CHANNELS("GetEffectPackGenericSettingByChannels"),
            GET_CONTENT_CATEGORY("GetContentCategory"),
            GET_ANIMATION_HOT_CATEGORY("GetAnimationHotCategory"),
            GET_EFFECT_TREE("GET_EFFECT_TREE"),
            /**
             * Only a prefix. PromoteItemProvider appends an underscore and the type key, giving
             * one entry per promote-item type.
             */
            GET_PROMOTE_ITEM("GET_PROMOTE_ITEM"),
            ;

            public final String key;

            PrimaryKey(String key) {
                this.key = key;
            }
        }
    }

    /**
     * Base for NetworkCacheSource providers. CustomerInfoProvider uses its single key to register
     * a one-day expiry.
     */
    public abstract static class YMKPeriodicNetworkCacheProvider extends NetworkCacheSource {

        public enum PrimaryKey {
            GET_CUSTOMER_INFO("GET_CUSTOMER_INFO");

            public final String key;

            PrimaryKey(String key) {
                this.key = key;
            }
        }

    }

    /**
     * Tagging response cache. It stores the Gson form of the whole response through
     * TaggingProvider and returns the response unchanged.
     */
    public static class TaggingCache extends ProviderBackedCache<SkuListResponse, SkuListResponse> {
        /**
         * Factory called by the registry; it reuses the shared GsonBaseResponse.gson instance.
         */
        public static TaggingCache create() {
            return new TaggingCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<SkuListResponse>() {
                    },
                    new TaggingProvider());
        }

        public TaggingCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<SkuListResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public SkuListResponse saveAndParse(SkuListResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class TaggingProvider extends YMKStringPreferenceCacheProvider {
        /**
         * Unlike LookTreeProvider and most of its other siblings, this builder makes no withMaxAge
         * call, so no age limit is configured here.
         */
        @Override
        public PreferenceCache buildCache() {
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetTaggingCacheProvider")),
                    PrimaryKey.GET_TAGGING.key)
                    .build();
        }
    }

    /**
     * Subscription id cache, stored as Gson through SubscriptionIdsProvider under its own key.
     */
    public static class SubscriptionIdsCache extends ProviderBackedCache<PurchaseResponse, PurchaseResponse> {
        public static SubscriptionIdsCache create() {
            return new SubscriptionIdsCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<PurchaseResponse>() {
                    },
                    new SubscriptionIdsProvider());
        }

        public SubscriptionIdsCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<PurchaseResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public PurchaseResponse saveAndParse(PurchaseResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class SubscriptionIdsProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            // RacingModeProvider and DalveTroIdListProvider use this same preferences file name.
            // Each keeps its own primary key, and those keys must stay distinct or the entries
            // would overwrite each other.
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetRacingModeProvider")),
                    PrimaryKey.GET_SUBSCRIPTION_IDS_BY_COUNTRY.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Per-key Gson cache in the registry's shared makeupCollectionProvider source; each key holds
     * its own PurchaseListResponse.
     */
    public static class MakeupCollectionCache extends KeyedPreferenceCache<PurchaseListResponse, PurchaseListResponse> {
        public MakeupCollectionCache(@NonNull String key) {
            super(key, GsonBaseResponse.gson, new com.google.gson.reflect.TypeToken<PurchaseListResponse>() { }, JSONCacheProviders.INSTANCE.makeupCollectionProvider);
        }

        @Override
        public PurchaseListResponse saveAndParse(PurchaseListResponse networkResponse) {
            // Stores the response as given and returns it without reparsing.
            save(networkResponse);

            return networkResponse;
        }
    }

    /**
     * Plain preference source with no builder rules here. MakeupCollectionCache decides the
     * per-entry keys.
     */
    public static class MakeupCollectionProvider extends PreferenceCacheSource {
        @Override
        public PreferencesWrapper createPreferences() {
            return new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupCollectionCacheProvider"));
        }
    }

    /**
     * Look tree cache. LookTreeProvider gives it a one-day max age and also calls withLanguage.
     */
    public static class LookTreeCache extends ProviderBackedCache<TreeResponse, TreeResponse> {
        public static LookTreeCache create() {
            return new LookTreeCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<TreeResponse>() {
                    },
                    new LookTreeProvider());
        }

        public LookTreeCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<TreeResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public TreeResponse saveAndParse(TreeResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class LookTreeProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetLookTreeCacheProvider")),
                    PrimaryKey.GET_LOOK_TREE.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .withLanguage()
                    .build();
        }
    }

    /**
     * Same storage shape as LookTreeCache, but built over NftLookTreeProvider, so it uses its own
     * preferences file and key.
     */
    public static class NftLookTreeCache extends LookTreeCache {
        /**
         * Named create2, so it does not hide LookTreeCache.create. Calling
         * NftLookTreeCache.create() still resolves to the parent factory and yields a
         * LookTreeCache over LookTreeProvider.
         */
        public static NftLookTreeCache create2() {
            return new NftLookTreeCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<TreeResponse>() {
                    },
                    new NftLookTreeProvider());
        }

        public NftLookTreeCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<TreeResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public TreeResponse saveAndParse(TreeResponse networkResponse) {
            // Behaves the same as the inherited override: stores the Gson form and returns the
            // input.
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class NftLookTreeProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetNftLookTreeCacheProvider")),
                    PrimaryKey.GET_NFT_LOOK_TREE.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .withLanguage()
                    .build();
        }
    }

    /**
     * Generic settings by channel, stored as Gson with a one-day max age.
     */
    public static class GenericSettingCache extends ProviderBackedCache<ValueListResponse, ValueListResponse> {
        public static GenericSettingCache create() {
            return new GenericSettingCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<ValueListResponse>() {
                    },
                    new GenericSettingProvider());
        }

        public GenericSettingCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<ValueListResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public ValueListResponse saveAndParse(ValueListResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class GenericSettingProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetGenericSettingByChannelsCacheProvider")),
                    PrimaryKey.GET_GENERIC_SETTING_BY_CHANNELS.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Separate from GenericSettingCache: it has the same response type but its own provider, file
     * and key, so the two settings never overwrite each other.
     */
    public static class EffectPackGenericSettingCache extends ProviderBackedCache<ValueListResponse, ValueListResponse> {
        public static EffectPackGenericSettingCache create() {
            return new EffectPackGenericSettingCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<ValueListResponse>() {
                    },
                    new EffectPackGenericSettingProvider());
        }

        public EffectPackGenericSettingCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<ValueListResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public ValueListResponse saveAndParse(ValueListResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class EffectPackGenericSettingProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetEffectPackGenericSettingByChannelsCacheProvider")),
                    PrimaryKey.GET_EFFECT_PACK_GENERIC_SETTING_BY_CHANNELS.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Hot-category response cache with a one-day max age.
     */
    public static class AnimationHotCategoryCache extends ProviderBackedCache<HotCategoryResponse, HotCategoryResponse> {
        public static AnimationHotCategoryCache create() {
            return new AnimationHotCategoryCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<HotCategoryResponse>() {
                    },
                    new AnimationHotCategoryProvider());
        }

        public AnimationHotCategoryCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<HotCategoryResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public HotCategoryResponse saveAndParse(HotCategoryResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class AnimationHotCategoryProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetAnimationHotCategoryCacheProvider")),
                    PrimaryKey.GET_ANIMATION_HOT_CATEGORY.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Content category response cache with a one-day max age.
     */
    public static class ContentCategoryCache extends ProviderBackedCache<ContentCategoryResponse, ContentCategoryResponse> {
        public static ContentCategoryCache create() {
            return new ContentCategoryCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<ContentCategoryResponse>() {
                    },
                    new ContentCategoryProvider());
        }

        public ContentCategoryCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<ContentCategoryResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public ContentCategoryResponse saveAndParse(ContentCategoryResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class ContentCategoryProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            // Reuses the GetAnimationHotCategoryCacheProvider file name. The distinct key
            // GetContentCategory keeps this entry apart from the animation hot-category entry in
            // the same file.
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetAnimationHotCategoryCacheProvider")),
                    PrimaryKey.GET_CONTENT_CATEGORY.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Effect tree cache; its provider sets a one-day max age and calls withLanguage.
     */
    public static class EffectTreeCache extends ProviderBackedCache<EffectTreeResponse, EffectTreeResponse> {
        public static EffectTreeCache create() {
            return new EffectTreeCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<EffectTreeResponse>() {
                    },
                    new EffectTreeProvider());
        }

        public EffectTreeCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<EffectTreeResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public EffectTreeResponse saveAndParse(EffectTreeResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class EffectTreeProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetEffectTreeCacheProvider")),
                    PrimaryKey.GET_EFFECT_TREE.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .withLanguage()
                    .build();
        }
    }

    /**
     * One instance per promote-item type, created by the registry. The key passed to create
     * selects the provider's preference key.
     */
    public static class PromoteItemCache extends ProviderBackedCache<ContentListResponse, ContentListResponse> {
        public static PromoteItemCache create(String key) {
            return new PromoteItemCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<ContentListResponse>() {
                    },
                    new PromoteItemProvider(key));
        }

        public PromoteItemCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<ContentListResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public ContentListResponse saveAndParse(ContentListResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    /**
     * Parameterized provider whose key is the promote-item type key; buildCache joins it to the
     * GET_PROMOTE_ITEM prefix.
     */
    public static class PromoteItemProvider extends YMKStringPreferenceCacheProvider {
        public final String key;

        public PromoteItemProvider(String key) {
            this.key = key;
        }

        @Override
        public PreferenceCache buildCache() {
            // Writes into the same file as EffectTreeProvider. The composed key, which turns type
            // key X into GET_PROMOTE_ITEM_X, keeps each entry apart from GET_EFFECT_TREE and from
            // the other types.
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetEffectTreeCacheProvider")),
                    PrimaryKey.GET_PROMOTE_ITEM.key + "_" + key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .withLanguage()
                    .build();
        }
    }

    /**
     * Caches an AdStatusResponse under GET_RACING_MODE with a one-day max age.
     */
    public static class RacingModeCache extends ProviderBackedCache<AdStatusResponse, AdStatusResponse> {
        public static RacingModeCache create() {
            return new RacingModeCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<AdStatusResponse>() {
                    },
                    new RacingModeProvider());
        }

        public RacingModeCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<AdStatusResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public AdStatusResponse saveAndParse(AdStatusResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class RacingModeProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            // Shares the GetRacingModeProvider file with SubscriptionIdsProvider and
            // DalveTroIdListProvider; the GET_RACING_MODE key keeps its entry separate.
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetRacingModeProvider")),
                    PrimaryKey.GET_RACING_MODE.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Top-N collection list stored as Gson, one-day max age.
     */
    public static class TopNMakeupCollectionCache extends ProviderBackedCache<ItemListResponse2, ItemListResponse2> {
        public static TopNMakeupCollectionCache create() {
            return new TopNMakeupCollectionCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<ItemListResponse2>() {
                    },
                    new TopNMakeupCollectionProvider());
        }

        public TopNMakeupCollectionCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<ItemListResponse2> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public ItemListResponse2 saveAndParse(ItemListResponse2 networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class TopNMakeupCollectionProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            return new PreferenceCache.Builder(new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.TopNMakeupCollectionCacheProvider")), PrimaryKey.TOP_N_COLLECTION.key).withMaxAge(1L, TimeUnit.DAYS).build();
        }
    }

    /**
     * Caches a DalveTroListResponse under GET_SKU_SET_ID_LIST.
     */
    public static class DalveTroIdListCache extends ProviderBackedCache<DalveTroListResponse, DalveTroListResponse> {
        public static DalveTroIdListCache create() {
            return new DalveTroIdListCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<DalveTroListResponse>() {
                    },
                    new DalveTroIdListProvider());
        }

        public DalveTroIdListCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<DalveTroListResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public DalveTroListResponse saveAndParse(DalveTroListResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class DalveTroIdListProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            // Also writes to the GetRacingModeProvider file, so GET_SKU_SET_ID_LIST must stay
            // distinct from the racing-mode and subscription keys there.
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetRacingModeProvider")),
                    PrimaryKey.GET_SKU_SET_ID_LIST.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Banner response cache. The key string GET_BANNER also exists in
     * YMKJSONPreferenceCacheProvider.PrimaryKey, but this provider writes to its own
     * GetBannerCacheProvider file.
     */
    public static class BannerCache extends ProviderBackedCache<ResultResponse, ResultResponse> {
        public static BannerCache create() {
            return new BannerCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<ResultResponse>() {
                    },
                    new BannerProvider());
        }

        public BannerCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<ResultResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public ResultResponse saveAndParse(ResultResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class BannerProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetBannerCacheProvider")),
                    PrimaryKey.GET_BANNER.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .build();
        }
    }


    /**
     * Caches a VendorListResponse under GET_SKU_BRAND_ORDER with a one-day max age.
     */
    public static class SkuBrandOrderCache extends ProviderBackedCache<VendorListResponse, VendorListResponse> {
        public static SkuBrandOrderCache create() {
            return new SkuBrandOrderCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<VendorListResponse>() {
                    },
                    new SkuBrandOrderProvider());
        }

        public SkuBrandOrderCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<VendorListResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public VendorListResponse saveAndParse(VendorListResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class SkuBrandOrderProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetSkuBrandOrderCacheProvider")),
                    PrimaryKey.GET_SKU_BRAND_ORDER.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    /**
     * Caches a MessageGuidsResponse under GET_PRODUCTS_FOR_PERFECT_COLOR with a one-day max age.
     */
    public static class ProductsForPerfectColorCache extends ProviderBackedCache<MessageGuidsResponse, MessageGuidsResponse> {
        public static ProductsForPerfectColorCache create() {
            return new ProductsForPerfectColorCache(GsonBaseResponse.gson,
                    new com.google.gson.reflect.TypeToken<MessageGuidsResponse>() {
                    },
                    new ProductsForPerfectColorProvider());
        }

        public ProductsForPerfectColorCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<MessageGuidsResponse> typeToken, @NonNull PreferenceKeySource cache) {
            super(gson, typeToken, cache);
        }

        @Override
        public MessageGuidsResponse saveAndParse(MessageGuidsResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class ProductsForPerfectColorProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetProductsForPerfectColorCacheProvider")),
                    PrimaryKey.GET_PRODUCTS_FOR_PERFECT_COLOR.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class CustomerInfoProvider extends YMKPeriodicNetworkCacheProvider {
        @Override
        public PreferencesWrapper createPreferences() {
            // setExpiry runs before the preferences are returned, so the one-day expiry for
            // GET_CUSTOMER_INFO is registered each time createPreferences is called.
            setExpiry(PrimaryKey.GET_CUSTOMER_INFO.key, 1L, TimeUnit.DAYS);
            return new PreferencesWrapper("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetCustomerInfoCacheProvider");
        }
    }

    /**
     * Base for Gson caches that hold exactly one value in a PreferenceKeySource. The provider
     * fixes the preference file and key, so save and get take no key.
     */
    public abstract static class ProviderBackedCache<Result, NetworkResponse> implements ResponseCache<Result, NetworkResponse> {
        public final com.google.gson.Gson gson;
        public final PreferenceKeySource preferences;
        public final Type responseType;

        public ProviderBackedCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<NetworkResponse> type, @NonNull PreferenceKeySource cache) {
            this.gson = gson;
            this.preferences = cache;
            this.responseType = type.getType();
        }

        public PreferenceKeySource getCache() {
            return preferences;
        }

        public PreferenceKeySource getPreferences() {
            return preferences;
        }

        public void save(Result data) {
            // Overwrites the single stored value. Gson writes null data as the string null.
            preferences.setValue(gson.toJson(data));
        }

        @Override
        public Result get() {
            // Deserializes with the type captured by the TypeToken. A null stored string yields
            // null, and malformed JSON makes Gson throw.
            return gson.fromJson(preferences.getValue(), responseType);
        }
    }

    /**
     * Skincare status cache. Its stored last-modified time also decides when SkincareDataListCache
     * goes stale.
     */
    public static class SkincareStatusCache extends ProviderBackedCache<SkinCareListInfo, SkinCareListInfo> {
        public static SkincareStatusCache create() {
            return new SkincareStatusCache(GsonBaseResponse.gson, new com.google.gson.reflect.TypeToken<SkinCareListInfo>() {
            }, new SkincareStatusProvider());
        }

        public SkincareStatusCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<SkinCareListInfo> responseType, @NonNull PreferenceKeySource cache) {
            super(gson, responseType, cache);
        }

        @Override
        public SkinCareListInfo saveAndParse(SkinCareListInfo networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    /**
     * Skincare data list cache. It has no age limit; it goes stale when the skincare status
     * reports a newer modification time.
     */
    public static class SkincareDataListCache extends ProviderBackedCache<BrandResponse, BrandResponse> {
        public static SkincareDataListCache create() {
            return new SkincareDataListCache(GsonBaseResponse.gson, new com.google.gson.reflect.TypeToken<BrandResponse>() {
            }, new SkincareDataListProvider());
        }

        public SkincareDataListCache(@NonNull com.google.gson.Gson gson, @NonNull com.google.gson.reflect.TypeToken<BrandResponse> responseType, @NonNull PreferenceKeySource cache) {
            super(gson, responseType, cache);
        }

        @Override
        public BrandResponse saveAndParse(BrandResponse networkResponse) {
            save(networkResponse);

            return networkResponse;
        }
    }

    public static class SkincareStatusProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.SkincareStatusCacheProvider")),
                    PrimaryKey.SKINCARE_STATUS.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class SkincareDataListProvider extends YMKStringPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            // Shares the SkincareStatusCacheProvider file with SkincareStatusProvider under a
            // different key, and adds only the last-modified rule with no max age.
            return new PreferenceCache.Builder(
                    new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.SkincareStatusCacheProvider")),
                    PrimaryKey.SKINCARE_DATA_LIST.key)
                    .addRule((preferences, key) -> createLastModifiedCache(preferences, key))
                    .build();
        }

        // Stale when the cached skincare status reports a newer modification time than the stored one
        private PreferenceCache.CacheRule createLastModifiedCache(PreferencesWrapper preferences, String key) {
            // The rule keeps its timestamp under the cache key plus _last_modified, beside the
            // cached data list.
            return new PreferenceCache.CacheRule(preferences, key + "_last_modified") {
                @Override
                public boolean isStale() {
                    // Example: stored value 1000 while the status reports 1200 means stale. After
                    // markUpdated stores 1200, the check 1200 < 1200 is false, so the list stays
                    // fresh until the status reports a later time. Never having been updated reads
                    // as -1, which is stale against any timestamp of zero or more.
                    return preferences.getLong(key, -1L) < currentTimestamp();
                }

                @Override
                public void markUpdated() {
                    // Stores the status timestamp in effect at save time, not the wall clock, so
                    // freshness follows the status data.
                    preferences.setLong(key, currentTimestamp());
                }

                public final long currentTimestamp() {
                    try {
                        // Reads the skincare status through the singleton on each call. A null
                        // status or any other Throwable gives 0. With 0, the rule is stale only
                        // when nothing has been stored yet, since -1 < 0 is true but 0 < 0 is
                        // false.
                        return JSONCacheProviders.INSTANCE.skincareStatusCacheHelper.get().getSkincareListLastModified();
                    } catch (Throwable t) {
                        return 0L;
                    }
                }
            };
        }
    }


    /**
     * File source identified only by its file name; callers supply per-entry keys and no expiry is
     * configured here.
     */
    public static class PromotionPageCacheProvider extends FileCacheSource {
        @Override
        public PreferencesWrapper createPreferences() {
            return new PreferencesWrapper("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.PromotionPageCacheProvider");
        }
    }

    public static class BuiltInColorProvider extends YMKJSONPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            // Built-in colour JSON with a one-day max age.
            return new PreferenceCache.Builder(
                    new PreferencesWrapper("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetBuiltInColorCacheProvider"),
                    PrimaryKey.BUILT_IN_COLOR.key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .build();
        }
    }

    public static class StatusProvider extends YMKJSONPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            // Status JSON with a one-hour max age, shorter than the one-day limit on the tree
            // sources.
            return new PreferenceCache.Builder(
                    new PreferencesWrapper("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.StatusCacheProvider"),
                    PrimaryKey.STATUS.key)
                    .withMaxAge(1L, TimeUnit.HOURS)
                    .build();

        }
    }

    public static class FullTreeProvider extends YMKJSONPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            // Uses the same StatusCacheProvider file name as StatusProvider; the FULL_TREE key
            // keeps the tree apart from the STATUS entry.
            return new PreferenceCache.Builder(
                    new PreferencesWrapper("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.StatusCacheProvider"),
                    PrimaryKey.FULL_TREE.key)
                    .withMaxAge(1L, TimeUnit.DAYS).build();

        }
    }

    public static class EditTreeProvider extends YMKJSONPreferenceCacheProvider {

        @Override
        public PreferenceCache buildCache() {
            // Edit tree JSON in its own file with a one-day max age.
            return new PreferenceCache.Builder(
                    new PreferencesWrapper("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.EditTreeCacheProvider"),
                    PrimaryKey.EDIT_TREE.key).withMaxAge(1L, TimeUnit.DAYS).build();

        }
    }

    public static class LiveTreeProvider extends YMKJSONPreferenceCacheProvider {
        @Override
        public PreferenceCache buildCache() {
            // Live tree JSON in its own file with a one-day max age.
            return new PreferenceCache.Builder(
                    new PreferencesWrapper("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.LiveTreeCacheProvider"),
                    PrimaryKey.LIVE_TREE.key).withMaxAge(1L, TimeUnit.DAYS).build();

        }
    }


    /**
     * File source for download items, built from a file name string; callers choose the per-entry
     * keys.
     */
    public static class DownloadItemCacheProvider extends FileCacheSource {
        @Override
        public PreferencesWrapper createPreferences() {
            return new PreferencesWrapper("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DownloadItemCacheProvider");
        }
    }

    public static class MakeupItemListCacheProvider extends FileCacheSource {
        @Override
        public PreferencesWrapper createPreferences() {
            return new PreferencesWrapper("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.GetMakeupItemListCacheProvider");
        }
    }

    public static class NoticeCacheProvider extends FileCacheSource {
        @Override
        public PreferencesWrapper createPreferences() {
            return new PreferencesWrapper("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.NoticeCacheProvider");
        }
    }

    /**
     * Preference source built over DatabaseSharedPreferences, like the Gson-backed providers,
     * rather than over the string-name wrapper used by the file sources.
     */
    public static class SkincareBrandCacheProvider extends PreferenceCacheSource {
        @Override
        public PreferencesWrapper createPreferences() {
            return new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.SkincareBrandCacheProvider"));
        }
    }

    /**
     * Same construction as SkincareBrandCacheProvider, but in its own file, so the two never share
     * entries.
     */
    public static class SkincareProductCacheProvider extends PreferenceCacheSource {
        @Override
        public PreferencesWrapper createPreferences() {
            return new PreferencesWrapper(DatabaseSharedPreferences.getInstance("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.SkincareProductCacheProvider"));
        }
    }

    /**
     * File source for effect packs, built from a file name string with no expiry configured here.
     */
    public static class EffectPackCacheProvider extends FileCacheSource {
        @Override
        public PreferencesWrapper createPreferences() {
            return new PreferencesWrapper("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.EffectPackCacheProvider");
        }
    }

    /**
     * File source for filters, built the same way as the effect pack source but in a separate
     * file.
     */
    public static class FilterCacheProvider extends FileCacheSource {
        @Override
        public PreferencesWrapper createPreferences() {
            return new PreferencesWrapper("veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.FilterCacheProvider");
        }
    }
}
