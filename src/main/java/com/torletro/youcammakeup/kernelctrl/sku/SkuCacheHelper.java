package com.torletro.youcammakeup.kernelctrl.sku;

import app.sku2.SkuSelection;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadataDao;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.ids.YmkDatabase;
import app.response.BeautyProfile;
import app.sku.LanguageFilter;
import app.sku.SkuRecord;
import app.util.CollectionUtils;
import zenratro.SkuListResponse;

/**
 * The SKU metadata cache: the SkuMetadata rows of each cached language (SkuMetadataDao), the
 * languages the cache was filled for (kept in preferences, so a language change is seen after a
 * restart), the last status key of the generic and brand SKU lists, and an in-memory copy of the
 * metadata and SKU trees read since the last clear.
 */
public final class SkuCacheHelper {

    private static final String TAG = "SkuCacheHelper";
    private static final String PREFS = "SkuCacheHelper";
    private static final String KEY_LANGUAGES = "languages";
    private static final String KEY_SKU_STATUS = "sku_status";
    private static final String KEY_BRAND_SKU_STATUS = "brand_sku_status";

    private static final SkuCacheHelper INSTANCE = new SkuCacheHelper();

    private static volatile LanguageFilter languageFilter;
    private static final Map<String, Collection<SkuMetadata>> metadataCache = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> treeCache = new ConcurrentHashMap<>();
    private static final Map<String, SkuListResponse> treeResponses = new ConcurrentHashMap<>();

    private SkuCacheHelper() {
    }

    public static SkuCacheHelper getInstance() {
        return INSTANCE;
    }

    /** The languages the cache holds SKUs for. */
    public Collection<String> getLanguages() {
        return getLanguageFilter().getLanguages();
    }

    /** Orders the brands (vendors) of a brand wall by the name they show, ignoring case. */
    public static void sortVendors(List<SkuSelection> vendors) {
        Collections.sort(vendors, (a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
    }

    @NonNull
    public static LanguageFilter getLanguageFilter() {
        LanguageFilter filter = languageFilter;
        if (filter == null) {
            filter = new LanguageFilter(new ArrayList<>(prefs().getStringSet(KEY_LANGUAGES, Collections.<String>emptySet())));
            languageFilter = filter;
        }
        return filter;
    }

    public static void setLanguageFilter(@NonNull LanguageFilter filter) {
        languageFilter = filter;
        prefs().edit().putStringSet(KEY_LANGUAGES, new LinkedHashSet<>(filter.getLanguages())).apply();
    }

    /** True when the cache was filled for other languages than these (an empty cache has none to change). */
    public static boolean isLanguageChanged(@NonNull Collection<String> languages) {
        Collection<String> cached = getLanguageFilter().getLanguages();
        return !CollectionUtils.isEmpty(cached) && !new HashSet<>(cached).equals(new HashSet<>(languages));
    }

    /** A consultation brand whose watermark period has run out: its SKUs must not stay cached. */
    public static boolean isConsultationExpired() {
        return ConsultationModeUnit.isConsultationMode() && ConsultationModeUnit.isBrandExpired();
    }

    /** (type, guid) of every SKU cached for the language. */
    public static Collection<Pair<String, String>> getChangedSkus(String language, NetworkTaskHelper.NetworkTaskContext context) {
        return SkuMetadataDao.getAllIds(YmkDatabase.getReadableDatabaseFor(context), language);
    }

    /** The cached SKUs of the types for the language, read once and then served from memory. */
    public static Collection<SkuMetadata> querySkuMetadata(Collection<String> types, String language, NetworkTaskHelper.NetworkTaskContext context) {
        String key = language + "/" + types;
        Collection<SkuMetadata> cached = metadataCache.get(key);
        if (cached != null) {
            return cached;
        }
        SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(context);
        List<SkuMetadata> result = new ArrayList<>();
        for (String type : types) {
            result.addAll(SkuMetadataDao.getSkuByType(db, type, System.currentTimeMillis(), false, language));
        }
        if (!result.isEmpty()) {
            metadataCache.put(key, result);
        }
        return result;
    }

    /**
     * Writes the SKUs of a metadata response into the cache of the request's language: a cached
     * row is updated, a new one inserted. Generic SKUs keep the request's source type, the others
     * are downloads.
     */
    public static void cacheSkuEntries(Collection<SkuRecord> entries, Collection<String> genericIds, RequestSkuTask.RequestSkuConfig settings) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(settings.cachePolicy);
        for (SkuRecord entry : entries) {
            SkuMetadata metadata = entry.getMetadata();
            String sourceType = genericIds != null && genericIds.contains(metadata.getGuid()) && settings.sourceType != null
                    ? settings.sourceType : "DOWNLOAD";
            if (SkuMetadataDao.getSkuByGuid(db, metadata.getGuid(), settings.label) != null) {
                SkuMetadataDao.updateByGuid(db, metadata, settings.label, entry.getJson(), sourceType);
            } else {
                SkuMetadataDao.insert(db, metadata, settings.label, entry.getJson(), sourceType);
            }
        }
        metadataCache.clear();
    }

    /** Remembers the status key the generic SKU list was fetched with. */
    public static void updateSkuStatus(@NonNull BeautyProfile session) {
        prefs().edit().putString(KEY_SKU_STATUS, session.getStatusKey()).apply();
    }

    /** The status key the generic SKU list was last fetched with; "" before the first fetch. */
    public static String getSkuStatusKey() {
        return prefs().getString(KEY_SKU_STATUS, "");
    }

    /** Remembers the status key the current brand's SKU list was fetched with. */
    public static void updateBrandSkuStatus(@NonNull BeautyProfile session) {
        prefs().edit().putString(KEY_BRAND_SKU_STATUS, session.getStatusKey()).apply();
    }

    /** Drops what was read into memory; the database rows stay. */
    public static void clear() {
        metadataCache.clear();
        treeCache.clear();
        treeResponses.clear();
    }

    /** Deletes every cached SKU row (collection SKUs stay) and forgets the cached languages. */
    public static boolean evictAll(NetworkTaskHelper.NetworkTaskContext context) {
        boolean deleted = SkuMetadataDao.deleteAll(YmkDatabase.getWritableDatabaseFor(context));
        clear();
        setLanguageFilter(new LanguageFilter());
        prefs().edit().remove(KEY_SKU_STATUS).remove(KEY_BRAND_SKU_STATUS).apply();
        return deleted;
    }

    /** The SKU guids of a type's tree saved for a language, or an empty list. */
    public static List<String> getCachedTree(String language, String type) {
        List<String> guids = treeCache.get(language + "/" + type);
        return guids != null ? guids : Collections.<String>emptyList();
    }

    /** The SKU tree response of a type saved for a language, or null when none was saved. */
    @Nullable
    public static SkuListResponse getCachedTreeResponse(String language, String type) {
        return treeResponses.get(language + "/" + type);
    }

    private static SharedPreferences prefs() {
        return Globals.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Saves one type's SKU tree of a request under its language. */
    public static final class SkuCacheWriter {
        private final BeautyProfile session;
        private final String type;
        private final RequestSkuTask.RequestSkuConfig config;

        private SkuCacheWriter(BeautyProfile session, String type, RequestSkuTask.RequestSkuConfig config) {
            this.session = session;
            this.type = type;
            this.config = config;
        }

        public static SkuCacheWriter create(BeautyProfile session, String type, RequestSkuTask.RequestSkuConfig config) {
            return new SkuCacheWriter(session, type, config);
        }

        public void save(SkuListResponse tree) {
            treeCache.put(config.label + "/" + type, new ArrayList<>(tree.getSkuGuids()));
            treeResponses.put(config.label + "/" + type, tree);
            if (session != null && !config.isGeneric) {
                updateBrandSkuStatus(session);
            }
        }
    }
}
