/*
 * Keeps the local database of effect packs in step with the server and answers queries about them.
 * A sync runs through syncEffectPacks, usually reached via getCachedEffectPacks so that concurrent
 * callers share one run. It fetches a display-order string into preferences and, at the same time,
 * fetches the effect tree, works out which packs are new, changed or gone, downloads their
 * templates in batches and rewrites the tree, pack metadata and item metadata tables. The language
 * of the last successful sync is stored so that a language change forces every pack to be fetched
 * again. Read paths query the database on YmkDatabase.queryScheduler and deliver results on the io
 * scheduler; fetchPayloadPreviewInfo and isEffectPackPurchased fall back to network fetches when
 * nothing is stored locally.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.effect.EffectUsageType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.effectPack.EffectPackOrderUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pf.common.android.DeviceUtils;
import com.pf.common.network.DownloadKey;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.Log;

import app.content.MakeupImageLoader;

import io.reactivex.functions.Consumer;

import app.content.dao.CursorUtils;

import app.ids.YmkDatabase;

import app.effect.EffectPackInfo;
import app.effect.EffectPackInfoDao;
import app.effect.EffectPackItemInfo;
import app.effect.EffectPackItemInfoDao;
import app.effect.EffectPackItemMetadata;
import app.effect.EffectPackItemMetadataDao;
import app.effect.EffectPackMetadata;
import app.effect.EffectPackMetadataDao;
import app.effect.EffectPackTree;
import app.effect.EffectPackTreeDao;


import json.GsonHelper;

import app.response.EffectTreeResponse;
import app.response.TemplateListResponse3;
import app.response.ValueListResponse;

import app.util.CollectionUtils;
import app.util.PreferencesWrapper;
import app.util.StringUtils2;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class EffectPackHelper {

    /**
     * Also used as the name of the DatabaseSharedPreferences instance behind preferences, so
     * renaming it would point the class at a different, empty preference store.
     */
    private static final String TAG = "EffectPackHelper";
    private static final String KEY_EFFECTS_PACK_LANG = "EffectsPackLanguage";
    /**
     * Name of the value requested from the server in fetchDisplayOrder; the answer is stored
     * locally under KEY_EFFECTS_PACK_DISPLAY_ORDER_KEY, not under this key.
     */
    private static final String KEY_EFFECTS_PACK_DISPLAY_ORDER = "EffectsPackDisplayOrder";
    private static final String KEY_EFFECTS_PACK_DISPLAY_ORDER_KEY = "EffectsPackDisplayOrderKey";
    private static final String EFFECTS_PACK_TYPE = "EffectsPack";
    /**
     * Largest number of pack guids sent in one Factory.fetchTemplates call during
     * fetchEffectPacks; longer lists are split into chunks of this size.
     */
    private static final int ALLOW_FETCH_TEMPLATE_COUNT_MAX = 30;
    /**
     * Shared store for the last synced language and the display-order string; fetchDisplayOrder
     * writes it while getDisplayOrder and syncEffectPacks read it.
     */
    public static final PreferencesWrapper preferences = new PreferencesWrapper(DatabaseSharedPreferences.getInstance(TAG));
    /**
     * Holds the sync currently in flight, or null when none is running; getCachedEffectPacks
     * publishes into it and clearCachedEffectPacks empties it when that sync terminates.
     */
    public static final AtomicReference<Completable> cachedEffectPacks = new AtomicReference<>();


    /**
     * Builds a store preview payload for a pack. If the database holds no items for packGuid, it
     * starts a JsonUtils download of the pack and re-reads the items only after that task
     * completes. It then loads the pack record on the query scheduler and fails with
     * IllegalArgumentException when the pack is unknown. If the download finishes but still yields
     * no items, the payload is built with an empty item list rather than failing.
     */
    public static Single<IAPStruct.PayloadPreviewInfo> fetchPayloadPreviewInfo(String packGuid, String selectedGuid) {
        return EffectPackHelper.getEffectItems(packGuid)
                .flatMap(new io.reactivex.functions.Function<List<EffectPackItemInfo>, SingleSource<List<EffectPackItemInfo>>>() {
                    @Override
                    public SingleSource<List<EffectPackItemInfo>> apply(List<EffectPackItemInfo> items) throws Exception {
                        if (CollectionUtils.isEmpty(items)) {
                            // The same guid is used both as the download key and as the task's
                            // target, so the task fetches exactly the pack whose items were
                            // missing.
                            final JsonUtils.DownloadTask task = new JsonUtils.TaskBuilder(DownloadKey.StringKey.of(packGuid), packGuid).build();
                            JsonUtils.start(task);
                            // andThen defers the second query until the download completes; if the
                            // download fails, the error propagates and no second query runs.
                            return task.completion()
                                    .andThen(EffectPackHelper.getEffectItems(packGuid)
                                            .flatMap(new io.reactivex.functions.Function<List<EffectPackItemInfo>, SingleSource<List<EffectPackItemInfo>>>() {
                                                @Override
                                                public SingleSource<List<EffectPackItemInfo>> apply(List<EffectPackItemInfo> items) throws Exception {
                                                    return Single.just(items);
                                                }
                                            }));
                        } else {
                            return Single.just(items);
                        }
                    }
                })
                .flatMap(new io.reactivex.functions.Function<List<EffectPackItemInfo>, SingleSource<IAPStruct.PayloadPreviewInfo>>() {
                    @Override
                    public SingleSource<IAPStruct.PayloadPreviewInfo> apply(final List<EffectPackItemInfo> items) throws Exception {
                        // The pack lookup is synchronous and must not run on the main thread, so
                        // it is wrapped in fromCallable and run on the database query scheduler.
                        return Single.fromCallable(new Callable<EffectPackInfo>() {
                            @Override
                            public EffectPackInfo call() throws Exception {
                                return EffectPackHelper.findEffectPack(packGuid);
                            }
                        }).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap(new io.reactivex.functions.Function<EffectPackInfo, SingleSource<IAPStruct.PayloadPreviewInfo>>() {
                                    @Override
                                    public SingleSource<IAPStruct.PayloadPreviewInfo> apply(EffectPackInfo packInfo) throws Exception {
                                        if (packInfo == null) {
                                            return Single.error(new IllegalArgumentException("can't get effectPackInfo"));
                                        } else {
                                            return Single.just(buildPayloadPreviewInfo(items, packInfo, selectedGuid));
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Maps a pack and its items to the web-store preview structure. selectedIndex starts at 0 and
     * becomes the position of the item whose guid equals selectedGuid; with items [a, b, c] and
     * selectedGuid "b" it is 1. With no match, or a null or empty selectedGuid, it stays 0. If two
     * items share the guid, the later position wins.
     */
    public static IAPStruct.PayloadPreviewInfo createPayloadPreviewInfo(List<EffectPackItemInfo> items, EffectPackInfo packInfo, String selectedGuid) {
        IAPStruct.PayloadPreviewInfo payloadPreviewInfo = new IAPStruct.PayloadPreviewInfo();
        payloadPreviewInfo.guid = packInfo.guid;
        payloadPreviewInfo.type = EFFECTS_PACK_TYPE;
        payloadPreviewInfo.selectedIndex = 0;
        List<IAPStruct.PreviewInfoItem> itemList = new ArrayList<>();
        int index = 0;
        for (EffectPackItemInfo item : items) {
            IAPStruct.PreviewInfoItem infoItem = new IAPStruct.PreviewInfoItem();
            infoItem.guid = item.guid;
            infoItem.type = EFFECTS_PACK_TYPE;
            // The thumbnail is sent as a data URI built from the local thumbnail path, so the
            // preview needs no further file access.
            infoItem.thumbnail = IAPWebStoreHelper.loadThumbnailDataUri(item.getThumbnailPath());
            // Every item is marked as downloaded, whatever its actual state on disk.
            infoItem.download = "downloaded";
            itemList.add(infoItem);
            if (!StringUtils2.isEmpty(selectedGuid) && selectedGuid.equals(item.guid)) {
                payloadPreviewInfo.selectedIndex = index;
            }
            if (index == 0) {
                payloadPreviewInfo.contentTitle = item.getNameResolver().getLocalizedName();
            }
            index++;
        }
        // The payload title always ends up as the pack's localized name.
        payloadPreviewInfo.contentTitle = packInfo.getNameResolver().getLocalizedName();
        payloadPreviewInfo.itemList = itemList;
        // itemSize always equals the number of entries in itemList, including 0 when items is
        // empty.
        payloadPreviewInfo.itemSize = itemList.size();
        payloadPreviewInfo.backAction = "back";
        payloadPreviewInfo.sourceType = "store_live_preview_effect";
        return payloadPreviewInfo;
    }

    /**
     * Synchronous lookup that must run off the main thread. Guids listed in
     * EffectPackOrderUnit.orderedGuids are resolved through
     * app.effects.EffectPackHelper.findPackAndEffect, and only the pack half of the returned pair
     * is used. Any other guid is read straight from the pack info table, returning the first match
     * or null when there is none. Throws NullPointerException if no readable database is
     * available.
     */
    @WorkerThread
    public static EffectPackInfo getEffectPackByGuid(String packGuid) {
        if (EffectPackOrderUnit.orderedGuids.contains(packGuid)) {
            return app.effects.EffectPackHelper.findPackAndEffect(packGuid, null).first;
        } else {
            SQLiteDatabase db = YmkDatabase.getReadableDatabase();
            Objects.requireNonNull(db);
            List<EffectPackInfo> packInfoList = EffectPackInfoDao.INSTANCE.getByPackGuids(db, Collections.singleton(packGuid));
            return !CollectionUtils.isEmpty(packInfoList) ? packInfoList.get(0) : null;
        }
    }

    public static EffectPackInfo findEffectPack(String packGuid) {
        return getEffectPackByGuid(packGuid);
    }

    public static Single<List<EffectPackItemInfo>> getEffectItems(String packGuid) {
        return loadEffectItems(packGuid);
    }

    /**
     * Returns the stored items of one pack. A null or empty guid short-circuits to an empty list
     * without touching the database. Otherwise the query runs on YmkDatabase.queryScheduler and
     * the result is delivered on the io scheduler, so downstream operators never run on the
     * database thread.
     */
    public static Single<List<EffectPackItemInfo>> loadEffectItems(@Nullable final String packGuid) {
        if (StringUtils2.isEmpty(packGuid)) {
            return Single.just(Collections.emptyList());
        }
        return Single.fromCallable(new Callable<List<EffectPackItemInfo>>() {
            @Override
            public List<EffectPackItemInfo> call() throws Exception {
                SQLiteDatabase db = YmkDatabase.getReadableDatabase();
                Objects.requireNonNull(db);
                return EffectPackItemInfoDao.INSTANCE.getByPackGuids(db, ImmutableList.of(packGuid));
            }
        }).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Returns the display order saved by fetchDisplayOrder, or a fixed built-in default string
     * when nothing has been saved yet or the saved value is empty.
     */
    public static String getDisplayOrder() {
        String displayOrder = preferences.getString(KEY_EFFECTS_PACK_DISPLAY_ORDER_KEY, "");
        return TextUtils.isEmpty(displayOrder) ? "FPPFFPPFFPPFFFF" : displayOrder;
    }

    public static IAPStruct.PayloadPreviewInfo buildPayloadPreviewInfo(List<EffectPackItemInfo> items, EffectPackInfo packInfo, String selectedGuid) {
        return createPayloadPreviewInfo(items, packInfo, selectedGuid);
    }

    public static void saveEffectPackData(@NonNull EffectTreeResponse effectTreeResponse,
                                          @NonNull List<TemplateListResponse3> templateResponses,
                                          @Nullable Collection<String> unNeedPackGuids) {
        saveEffectPackRecords(effectTreeResponse, templateResponses, unNeedPackGuids);
    }

    /**
     * Replaces the stored effect data with a fresh server snapshot. The tree and metadata lists
     * are converted before the database is opened, so conversion errors leave the tables
     * untouched. If no writable database is available, the method does nothing. The tree table is
     * always fully replaced. For pack and item metadata, a null unNeedPackGuids wipes the tables,
     * while a non-null collection deletes only those packs' rows before the new rows are inserted.
     */
    public static void saveEffectPackRecords(@NonNull final EffectTreeResponse effectTreeResponse,
                                             @NonNull final List<TemplateListResponse3> templateResponses, @Nullable final Collection<String> unNeedPackGuids) {
        Objects.requireNonNull(effectTreeResponse);
        Objects.requireNonNull(templateResponses);
        final List<EffectPackTree> effectPackTrees = EffectPackHelper.convertEffectTree(effectTreeResponse);
        final Pair<List<EffectPackMetadata>, List<EffectPackItemMetadata>> effectPackData = EffectPackHelper.splitEffectPackData(templateResponses);
        SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        if (db != null) {
            // All deletes and inserts go into a single Runnable handed to
            // CursorUtils.runInTransaction. Each delete comes before the insert for the same
            // table, so the new rows are not removed by the cleanup that follows.
            CursorUtils.runInTransaction(db, new Runnable() {
                @Override
                public void run() {
                    EffectPackTreeDao.INSTANCE.deleteAll(db);
                    EffectPackTreeDao.INSTANCE.insertAll(db, effectPackTrees);
                    if (unNeedPackGuids == null) {
                        EffectPackMetadataDao.INSTANCE.deleteAll(db);
                    } else {
                        EffectPackMetadataDao.INSTANCE.deleteByGuids(db, unNeedPackGuids);
                    }
                    EffectPackMetadataDao.INSTANCE.insertAll(db, effectPackData.first);
                    if (unNeedPackGuids == null) {
                        EffectPackItemMetadataDao.INSTANCE.deleteAll(db);
                    } else {
                        EffectPackItemMetadataDao.INSTANCE.deleteByPackGuids(db, unNeedPackGuids);
                    }
                    EffectPackItemMetadataDao.INSTANCE.insertAll(db, effectPackData.second);
                }
            });
        }
    }

    /**
     * Resolves whether a pack's usage type is PURCHASE. Stored metadata is checked first, on the
     * query scheduler. When nothing is stored, a non-empty guid triggers a server fetch of that
     * one template. An empty guid yields false, and an empty server answer fails with
     * IllegalStateException. Only the first metadata row or template is examined.
     */
    public static Single<Boolean> isEffectPackPurchased(final String packGuid) {
        return Single.fromCallable(new Callable<List<EffectPackMetadata>>() {
            @Override
            public List<EffectPackMetadata> call() throws Exception {
                SQLiteDatabase db = YmkDatabase.getReadableDatabase();
                Objects.requireNonNull(db);
                return EffectPackMetadataDao.INSTANCE.getByGuids(db, ImmutableList.of(packGuid));
            }
        }).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new io.reactivex.functions.Function<List<EffectPackMetadata>, SingleSource<Boolean>>() {
                    @Override
                    public SingleSource<Boolean> apply(List<EffectPackMetadata> metadata) throws Exception {
                        if (CollectionUtils.isEmpty(metadata)) {
                            if (TextUtils.isEmpty(packGuid)) {
                                return Single.just(false);
                            }
                            return Factory.fetchTemplates(Collections.singletonList(packGuid))
                                    .map(new io.reactivex.functions.Function<TemplateListResponse3, Boolean>() {
                                        @Override
                                        public Boolean apply(TemplateListResponse3 response) throws Exception {
                                            if (CollectionUtils.isEmpty(response.getTemplates())) {
                                                throw new IllegalStateException("Can't find metadata from server. packGuid=" + packGuid);
                                            }
                                            // The usage text is parsed with the same
                                            // EffectUsageType.fromText used when storing metadata,
                                            // so local and server answers are compared in the same
                                            // terms.
                                            return EffectUsageType.PURCHASE == EffectUsageType.fromText(response.getTemplates().get(0).getUsage_type());
                                        }
                                    });
                        } else {
                            return Single.just(EffectUsageType.PURCHASE == metadata.get(0).usageType);
                        }
                    }
                });
    }

    /**
     * Runs one full sync. The current language is compared with the one saved by the last
     * successful sync; any difference makes fetchEffectPacks refetch every pack. The display-order
     * fetch and the pack fetch run concurrently via mergeArray. The language is saved only after
     * both complete, so a failed sync leaves the old language in place and the next sync still
     * forces a refresh.
     */
    public static CompletableSource syncEffectPacks() throws Exception {
        final String language = Value.getLanguage();
        final boolean langChanged = !TextUtils.equals(language, preferences.getString(KEY_EFFECTS_PACK_LANG, ""));
        return Completable.mergeArray(fetchDisplayOrder(), fetchEffectPacks(langChanged))
                .doOnComplete(() -> saveLanguage(language));
    }

    /**
     * Asks the server for the display-order value and stores the first result under the local
     * preference key read by getDisplayOrder. An empty result leaves the previous value untouched.
     * The response itself is dropped, so callers only see completion or error.
     */
    public static Completable fetchDisplayOrder() {
        return new Factory.DisplayOrderRequest(Collections.singleton(KEY_EFFECTS_PACK_DISPLAY_ORDER))
                .fetch().doOnSuccess(new Consumer<ValueListResponse>() {
                    @Override
                    public void accept(ValueListResponse response) throws Exception {
                        if (!CollectionUtils.isEmpty(response.getResults())) {
                            getPreferences().setString(KEY_EFFECTS_PACK_DISPLAY_ORDER_KEY, response.getResults().get(0).getValue());
                        }
                    }
                }).ignoreElement();
    }

    /**
     * Fetches the effect tree and decides which packs need templates. A pack is fetched when it
     * has no stored metadata, when its stored lastModified is older than the tree's value, or when
     * forceRefresh is set; for example, stored 100 against tree 120 triggers a fetch. Stored guids
     * that do not appear in the tree are collected as redundant and passed on as the packs to
     * delete. The templates are then downloaded in batches and everything is saved in one call.
     */
    @WorkerThread
    public static Completable fetchEffectPacks(final boolean forceRefresh) {
        // These references carry state from the tree callback to the final save callback. They are
        // created on each call, so concurrent fetches do not share them.
        final AtomicReference<EffectTreeResponse> effectTreeResponse = new AtomicReference<>();
        final AtomicReference<List<String>> redundantPackGuids = new AtomicReference<>();
        return MakeupImageLoader.loadMakeupItems()
                .map(new io.reactivex.functions.Function<EffectTreeResponse, List<String>>() {
                    @Override
                    public List<String> apply(EffectTreeResponse response) throws Exception {
                        // A tree counts as usable only if its first entry has at least one effect.
                        // Otherwise an empty guid list is returned, no templates are fetched, and
                        // effectTreeResponse stays null.
                        if (response != null
                                && !CollectionUtils.isEmpty(response.getEffectTree())
                                && !CollectionUtils.isEmpty(response.getEffectTree().get(0).getEffects())) {
                            Log.debug(TAG, "GetEffectTree success");
                            effectTreeResponse.set(response);
                            SQLiteDatabase db = YmkDatabase.getReadableDatabase();
                            Objects.requireNonNull(db);
                            // Indexes the stored metadata by guid; uniqueIndex throws if two rows
                            // share a guid, which fails the whole fetch.
                            Map<String, EffectPackMetadata> metadata = Maps.uniqueIndex(
                                    EffectPackMetadataDao.INSTANCE.getAll(db),
                                    new Function<EffectPackMetadata, String>() {
                                        @Nullable
                                        @Override
                                        public String apply(EffectPackMetadata meta) {
                                            Objects.requireNonNull(meta);
                                            return meta.guid;
                                        }
                                    });
                            List<String> fetchPackGuids = new LinkedList<>();
                            // Starts with every stored guid and has each guid present in the tree
                            // removed. With stored {a, b, c} and tree {b, c, d}, only a remains as
                            // redundant while d is fetched as new.
                            List<String> redundantGuids = Collections.synchronizedList(new LinkedList<String>());
                            redundantGuids.addAll(metadata.keySet());
                            redundantPackGuids.set(redundantGuids);
                            for (EffectTreeResponse.Effect requestInfo : response.getEffectTree().get(0).getEffects()) {
                                String packGuid = requestInfo.getGuid();
                                EffectPackMetadata effectPackMetadata = metadata.get(packGuid);
                                if (effectPackMetadata == null || effectPackMetadata.lastModified < requestInfo.getLastModified() || forceRefresh) {
                                    fetchPackGuids.add(packGuid);
                                }
                                redundantGuids.remove(packGuid);
                            }
                            return fetchPackGuids;
                        } else {
                            return Collections.emptyList();
                        }
                    }
                }).flatMapObservable(new io.reactivex.functions.Function<List<String>, Observable<TemplateListResponse3>>() {
                    @Override
                    public Observable<TemplateListResponse3> apply(List<String> packGuids) throws Exception {
                        // Splits the guids into chunks of ALLOW_FETCH_TEMPLATE_COUNT_MAX. With 65
                        // guids this makes three requests of 30, 30 and 5. flatMapSingle may run
                        // them concurrently, so responses can arrive in any order. An empty list
                        // makes no request, and toList then emits an empty list.
                        return Observable.fromIterable(Lists.partition(packGuids, ALLOW_FETCH_TEMPLATE_COUNT_MAX))
                                .flatMapSingle(new io.reactivex.functions.Function<List<String>, Single<TemplateListResponse3>>() {
                                    @Override
                                    public Single<TemplateListResponse3> apply(List<String> guids) throws Exception {
                                        return Factory.fetchTemplates(guids);
                                    }
                                });
                    }
                }).toList().doOnSuccess(new Consumer<List<TemplateListResponse3>>() {
                    @Override
                    public void accept(List<TemplateListResponse3> templateResponses) throws Exception {
                        Log.debug(TAG, "GetEffectByGuid success");
                        // No usable tree was stored by the first callback, so there is nothing to
                        // save.
                        if (effectTreeResponse.get() == null) {
                            return;
                        }
                        // redundantPackGuids was set in the same branch as effectTreeResponse, so
                        // here it holds the guids of packs that left the tree and the cleanup
                        // removes only those rows.
                        saveEffectPackData(effectTreeResponse.get(), templateResponses, redundantPackGuids.get());
                    }
                }).ignoreElement();
    }

    /**
     * Returns the sync already in progress, or starts sharing a new one. defer keeps the sync from
     * being built until subscription, and cache lets every subscriber share a single run and its
     * result. doFinally clears the shared reference when that run ends, so the next call starts a
     * fresh sync instead of replaying an old result.
     */
    public static Completable getCachedEffectPacks() {
        final Completable completable = Completable.defer(() -> EffectPackHelper.syncEffectPacks())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doFinally(() -> EffectPackHelper.clearCachedEffectPacks())
                .cache();
        Completable cached;
        // Reuse a sync that is already cached; otherwise publish the new one.
        do {
            // When another thread published its sync first, compareAndSet fails and the loop
            // returns that one; the locally built completable is dropped, and since it was never
            // subscribed, it never ran.
            cached = cachedEffectPacks.get();
            if (cached != null) {
                return cached;
            }
        } while (!cachedEffectPacks.compareAndSet(null, completable));
        return completable;
    }

    /**
     * Only called from the doFinally of the cached sync, so the shared slot is emptied exactly
     * when a run finishes or is disposed.
     */
    public static void clearCachedEffectPacks() throws Exception {
        cachedEffectPacks.set(null);
    }

    /**
     * Flattens the template responses into one list of pack metadata and one list of item
     * metadata, keeping response order, by running convertEffectPacks on each response. An empty
     * input gives two empty lists.
     */
    @NonNull
    public static Pair<List<EffectPackMetadata>, List<EffectPackItemMetadata>> splitEffectPackData(@NonNull List<TemplateListResponse3> templateResponses) {
        List<EffectPackMetadata> packMetadata = new LinkedList<>();
        List<EffectPackItemMetadata> packItemMetadata = new LinkedList<>();
        for (TemplateListResponse3 templateResponse : templateResponses) {
            Pair<List<EffectPackMetadata>, List<EffectPackItemMetadata>> result =
                    EffectPackHelper.convertEffectPacks(templateResponse.getTemplates());
            packMetadata.addAll(result.first);
            packItemMetadata.addAll(result.second);
        }
        return new Pair<>(packMetadata, packItemMetadata);
    }

    /**
     * Creates one item metadata row per template item, each tagged with packGuid. This tag is how
     * the item rows are later found and deleted by pack in saveEffectPackRecords.
     */
    @NonNull
    public static Collection<EffectPackItemMetadata> toEffectPackItems(@NonNull String packGuid, @NonNull List<TemplateListResponse3.TemplateItem> items) {
        List<EffectPackItemMetadata> packItems = new LinkedList<>();
        for (TemplateListResponse3.TemplateItem item : items) {
            packItems.add(EffectPackItemMetadata.builder()
                    .setPackGuid(packGuid)
                    .setGuid(item.getItemGUID())
                    .setTitle(item.getTitle())
                    .setDescription(item.getDescription())
                    .setThumbnail(item.getThumbnailURL())
                    .setNote(item.getNote())
                    .build());
        }
        return packItems;
    }

    /**
     * Converts server templates into pack metadata rows plus the rows of all their items. The
     * download fields come from a JSON-encoded HD entry when the device supports download info and
     * that entry is non-empty; otherwise they come from the template's own download fields. The
     * supported types are stored as the bit flags from toSupportedTypeFlags.
     */
    @NonNull
    public static Pair<List<EffectPackMetadata>, List<EffectPackItemMetadata>> convertEffectPacks(@NonNull List<TemplateListResponse3.Template> templates) {
        List<EffectPackMetadata> packMetadata = new LinkedList<>();
        List<EffectPackItemMetadata> packItems = new LinkedList<>();
        for (TemplateListResponse3.Template template : templates) {
            EffectPackMetadata.Builder metadataBuilder = EffectPackMetadata.builder();
            if (DeviceUtils.supportsDownloadInfo() && !TextUtils.isEmpty(template.getInfo().getHdItem())) {
                // The HD entry is a JSON string nested in the template info, so it is parsed with
                // the shared Gson instance before its URL, checksum and size are read.
                TemplateListResponse3.TemplateDownload download = GsonHelper.GSON.fromJson(template.getInfo().getHdItem(), TemplateListResponse3.TemplateDownload.class);
                metadataBuilder.setDownloadUrl(download.getDownloadURL())
                        .setDownloadChecksum(download.getDownloadCheckSum())
                        .setDownloadFileSize(download.getDownloadFileSize());
            } else {
                metadataBuilder.setDownloadUrl(template.getDownloadurl())
                        .setDownloadChecksum(template.getDownloadchecksum())
                        .setDownloadFileSize(template.getDownloadFileSize());
            }
            packMetadata.add(metadataBuilder
                    .setGuid(template.getGuid())
                    .setName(template.getName())
                    .setUsageType(EffectUsageType.fromText(template.getUsage_type()))
                    .setThumbnail(template.getThumbnail())
                    .setExpiredDate(template.getExpireddate())
                    .setLastModified(template.getLastModified())
                    .setPromotionEndDate(template.getPromotionEndDate())
                    .setPublishDate(template.getPublishdate())
                    .setSupportedTypes(EffectPackHelper.toSupportedTypeFlags(template.getSupport_type()))
                    .build());
            // Items are tagged with the same guid as the pack row built just above, keeping pack
            // and item rows linked.
            packItems.addAll(EffectPackHelper.toEffectPackItems(template.getGuid(), template.getItems()));
        }
        return new Pair<>(packMetadata, packItems);
    }

    /**
     * Builds the rows stored in the tree table from the effects of the first tree entry only. It
     * reads element 0 without checking, so callers must pass a tree with at least one entry;
     * fetchEffectPacks ensures this before storing the response.
     */
    @NonNull
    public static List<EffectPackTree> convertEffectTree(@NonNull EffectTreeResponse response) {
        List<EffectTreeResponse.Effect> effects = response.getEffectTree().get(0).getEffects();
        List<EffectPackTree> trees = new LinkedList<>();
        for (EffectTreeResponse.Effect effect : effects) {
            trees.add(EffectPackTree.builder()
                    .setGuid(effect.getGuid())
                    .setLastModified(effect.getLastModified())
                    .setUsageType(EffectUsageType.fromText(effect.getUsageType()))
                    .setSupportedTypes(EffectPackHelper.toSupportedTypeFlags(effect.getSupportTypes()))
                    .build());
        }
        return trees;
    }

    // Support type names as bit flags: live = 1, capture = 2, edit = 4.
    public static int toSupportedTypeFlags(@NonNull List<String> supportedTypes) {
        // Flags are ORed together and names are compared case-insensitively, so ["Live", "EDIT",
        // "foo"] gives 1 | 4 = 5. Unknown names are ignored, repeats change nothing, and an empty
        // list gives 0.
        int flags = 0;
        for (String type : supportedTypes) {
            if ("live".equalsIgnoreCase(type)) {
                flags |= 1;
            } else if ("edit".equalsIgnoreCase(type)) {
                flags |= 4;
            } else if ("capture".equalsIgnoreCase(type)) {
                flags |= 2;
            }
        }
        return flags;
    }

    /**
     * Called only after a whole sync completes, so the stored language always reflects the last
     * fully successful sync.
     */
    public static void saveLanguage(String language) throws Exception {
        preferences.setString(KEY_EFFECTS_PACK_LANG, language);
    }

    /**
     * fetchDisplayOrder writes through this accessor, so it reaches the same store as the
     * preferences field.
     */
    public static PreferencesWrapper getPreferences() {
        return preferences;
    }
}
