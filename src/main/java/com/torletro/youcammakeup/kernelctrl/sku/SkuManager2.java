/*
 * Coordinates SKU metadata queries, downloads, processing into the database and removal, through
 * one process-wide instance reached with getInstance. Downloads run from downloadSkuByGuids
 * through requestMetadataInBatches and queryMetadataByGuids into downloadSkuByMetadata. That
 * method sorts and validates each SKU, then lets chainSkuDownload pick an update, download-only,
 * download-and-process or ready-only chain. Parse and update work is queued as PrioritySkuTask on
 * a one-thread executor whose priority queue is reordered under queueLock. In-flight downloaders
 * and shared per-SKU observables live in downloadRegistry groups keyed by language, so a repeated
 * request for a guid joins the chain already running; removal paths end in removeSkus or direct
 * template and download-folder deletion.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadataDao;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuDao;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuItemDao;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.CacheProviders;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import checks.Preconditions2;

import com.torletro.beautycircle.model.Sku;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetReplacedECLinkResponse;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pf.common.android.PackageUtils;
import com.pf.common.debug.NotAnError;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;

import app.content.dao.CursorUtils;

import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.content.LocaleHelper;

import makeup.pattern.PatternRepository;

import app.util.CollectionUtils;
import app.util.FileUtils2;

import rx.CompletableObservers;

import app.sku.DownloadProgressReporter;
import app.sku.LanguageFilter;
import app.sku.SkuIdList;
import app.sku.NotRemovableSkus;
import app.sku.Result2;
import app.sku.SkuRepository;
import app.sku.SkuTaskBatch;

import app.productdb.SkuUpdateDao;

import app.response.BeautyProfile;
import app.response.StoreSettingResponse;

import app.threading.NamedThreadFactoryBuilder;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadChecks;

import app.tracing.TraceSections;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.ids.YmkDatabase;

/**
 * The state below is shared by every caller of getInstance. The instance monitor guards the link,
 * deeplink and preview maps, languageLock guards languageSetting, and queueLock guards reordering
 * of downloadQueue.
 */
public final class SkuManager2 {

    private static final String TAG = "SkuManager";

    public static final boolean debugBuild = PackageUtils.isDebugBuild();

    /**
     * The two sentinels are compared by reference in isPerfectSku, isNoSku and isRegularSku. A new
     * SkuMetadata("Perfect") is therefore not "perfect" for those checks, while isPerfectId and
     * isPerfectInfo compare the guid string.
     */
    public static final SkuMetadata NO_SKU_METADATA = new SkuMetadata("NO_SKU_ID");
    public static final SkuMetadata PERFECT_SKU_METADATA = new SkuMetadata("Perfect");
    public static final SkuInfo NO_SKU_INFO = new SkuInfo(NO_SKU_METADATA, SkuInfo.SkuData.DEFAULT, SkuInfo.SkuUiInfo.DEFAULT, "");
    public static final SkuInfo PERFECT_SKU_INFO = new SkuInfo(PERFECT_SKU_METADATA, SkuInfo.SkuData.DEFAULT, SkuInfo.SkuUiInfo.DEFAULT, "");
    /** The same as PERFECT_SKU_METADATA / PERFECT_SKU_INFO, under the names the SKU screens use. */
    public static final SkuMetadata perfectSkuMetadata = PERFECT_SKU_METADATA;
    public static final SkuInfo perfectSkuInfo = PERFECT_SKU_INFO;
    public static final SkuMetadata noSkuMetadata = NO_SKU_METADATA;

    /** The test setting that lists SKUs outside their start/end dates (and in any status) is on. */
    public static boolean isTestConfigEnabled() {
        return com.torletro.youcammakeup.kernelctrl.TestConfigHelper.getInstance().isSkuBypassDateCheck();
    }
    public static final SkuInfo noSkuInfo = NO_SKU_INFO;

    /**
     * Matches by guid string. A null metadata gives false.
     */
    public static boolean isOmbrePeltaRel(@Nullable SkuMetadata skuMetadata) {
        return (skuMetadata != null && "OMBRE_HAIR_DYE_SKU_ID".equals(skuMetadata.getGuid()));
    }

    /**
     * Reference comparison with the sentinel: only PERFECT_SKU_METADATA itself passes, and null
     * gives false.
     */
    public static boolean isPerfectSku(@Nullable SkuMetadata skuMetadata) {
        return (PERFECT_SKU_METADATA == skuMetadata);
    }

    /**
     * Non-null and neither sentinel instance. A metadata whose guid merely equals "Perfect" or
     * "NO_SKU_ID", but is a different object, counts as regular here.
     */
    public static boolean isRegularSku(@Nullable SkuMetadata skuMetadata) {
        return skuMetadata != null && !isPerfectSku(skuMetadata) && (NO_SKU_METADATA != skuMetadata);
    }

    /**
     * Reference comparison. Null returns false, so callers that must treat null as empty use
     * isEmptyMetadata.
     */
    public static boolean isNoSku(SkuMetadata skuMetadata) {
        return NO_SKU_METADATA == skuMetadata;
    }

    public static boolean isEmptyMetadata(@Nullable SkuMetadata skuMetadata) {
        return skuMetadata == null || isNoSku(skuMetadata);
    }

    @NonNull
    public SkuInfo getSkuInfo(@NonNull String skuGuid, boolean allowDeleted) {
        return getSkuDao().getSkuInfo(skuGuid, allowDeleted);
    }

    /** The SKU's info when the query is bound to none or the bound guids hold it, else NO_SKU_INFO. */
    @NonNull
    public SkuInfo getSkuInfo(@NonNull String skuGuid, @NonNull Collection<String> boundSkuGuids) {
        // An empty bound collection means no restriction. Example: bound {"a","b"} with skuGuid
        // "c" gives NO_SKU_INFO without touching the database, while bound {} looks "c" up with
        // deleted rows excluded.
        if (!boundSkuGuids.isEmpty() && !boundSkuGuids.contains(skuGuid)) {
            return NO_SKU_INFO;
        }
        return getSkuInfo(skuGuid, false);
    }

    @NonNull
    public SkuInfo findSkuInfo(@NonNull String skuGuid, @NonNull Collection<String> boundSkuGuids) {
        return getSkuInfo(skuGuid, boundSkuGuids);
    }

    /**
     * String comparison, so a null itemId gives false.
     */
    public static boolean isNoSkuId(String itemId) {
        return "NO_SKU_ID".equals(itemId);
    }

    public static boolean isPerfectId(String itemId) {
        return "Perfect".equals(itemId);
    }

    /**
     * Compares the guid string, not the sentinel instance. skuInfo must be non-null because
     * getGuid is called on it directly.
     */
    public static boolean isPerfectInfo(SkuInfo skuInfo) {
        return isPerfectId(skuInfo.getGuid());
    }

    public static boolean isOmbreInfo(@Nullable SkuInfo skuInfo) {
        return (skuInfo != null && isOmbrePeltaRel(skuInfo.getMetadata()));
    }

    /**
     * One background thread backs this scheduler, so work scheduled on it runs one item at a time.
     * queryMetadataInBatches, queryGuidMetadata, chainJustDownload and downloadMetadataSkusWith
     * use it.
     */
    public static final Scheduler scheduler = io.reactivex.schedulers.Schedulers.from(PfThreadPoolExecutor.newSingleThreadExecutor(
            new NamedThreadFactoryBuilder()
                    .name("SkuManagerThread")
                    .priority(Process.THREAD_PRIORITY_BACKGROUND)
                    .build()
    ));

    /**
     * Used as the lookup guids for queryCachedSkus when TaskOptions.excludeCachedSkus is set.
     * Guids found in the cache are then left out of the metadata request.
     */
    public final List<String> pendingSkuIds = new ArrayList<>();

    /**
     * Null until setLanguageSetting runs, or until ensureLanguageSet or isLanguageDefault fill in
     * SkuIdList.EMPTY. It is read and written only while holding languageLock.
     */
    public SkuIdList languageSetting;
    public final Object languageLock = new Object();
    /**
     * Held by chainSkuDownload so that the lookup of an existing downloader or callback and the
     * registration of a new one happen as one step per call.
     */
    public final Object downloadLock = new Object();

    /**
     * Static like the queue it guards. cancelMatching, raisePriority and parseAndInsertSku each
     * drain or enqueue under it, so a task cannot be queued in the middle of a drain and re-offer.
     */
    public static final Object queueLock = new Object();
    /**
     * The work queue of downloadExecutor. Everything drained from it is cast to PrioritySkuTask,
     * so only PrioritySkuTask instances may be submitted to that executor.
     */
    public static final BlockingQueue<Runnable> downloadQueue = new PriorityBlockingQueue<>();
    /**
     * Core and maximum size 1, so queued tasks run one at a time. Which one runs next is decided
     * by the ordering of downloadQueue, which raisePriority and cancelMatching rebuild.
     */
    public static final Executor downloadExecutor = new PfThreadPoolExecutor(
            1, 1, // nThread.
            0L, TimeUnit.MILLISECONDS,
            downloadQueue,
            new NamedThreadFactoryBuilder()
                    .name("SkuManagerUnzipThread")
                    .priority(Process.THREAD_PRIORITY_BACKGROUND)
                    .build()
    );

    /**
     * Guids whose priority was raised before their parse task reached the queue. parseAndInsertSku
     * removes a guid and queues that task with HIGH, and cancelMatching drops cancelled guids.
     */
    public final Collection<String> priorityGuids = new CopyOnWriteArraySet<>();
    /**
     * Holds at most one generic download flow. startGenericSkuDownload installs it with
     * compareAndSet, and its doFinally sets it back to null.
     */
    public final AtomicReference<SkuManager> genericFlow = new AtomicReference<>();
    /**
     * The progress reporter shared by downloadSkuByMetadata runs. It is installed only when empty
     * and cleared in that method's doFinally.
     */
    public final AtomicReference<DownloadProgressReporter> downloadCallback = new AtomicReference<>();

    /**
     * Store settings whose hide-SKU entries drive getSkuItems, hasSkus, isPreviewOnly and
     * containsItem. setSkuData replaces the whole object.
     */
    public StoreSettingResponse skuData = new StoreSettingResponse();
    /**
     * Per-SKU link URIs, read and written only in synchronized methods of this instance.
     */
    public final Map<String, URI> linkUris = new HashMap<>();
    /**
     * Outer key is an EC link id, selected by currentKey. Inner key is the item guid, mapping to
     * the link items in the order setEcLinks added them.
     */
    public final Map<String, Map<String, List<GetReplacedECLinkResponse.ECLinkItem>>> ecLinkMap = new HashMap<>();
    /**
     * Maps an external SKU id to a preview id. It is rebuilt by setProductPreviewIds.
     */
    public final Map<String, Long> productPreviewIds = new HashMap<>();
    /**
     * Chooses which outer ecLinkMap entry getDeeplinkUri reads. While it is null, no deeplink is
     * found.
     */
    public String currentKey;
    /**
     * Checked only by startGenericSkuDownload. skuDownloadBlocked is also checked by
     * downloadSkuByGuids, downloadSkuByMetadata and startGenericSkuDownload.
     */
    public AtomicBoolean genericDownloadBlocked = new AtomicBoolean(false);
    public final AtomicBoolean skuDownloadBlocked = new AtomicBoolean(false);
    /**
     * The CompletableSubject of the running generic flow. It completes when that flow ends, so
     * createCancelChain can wait for it.
     */
    public final AtomicReference<Completable> cancelChain = new AtomicReference<>();
    /**
     * Groups of downloaders and shared per-SKU observables, keyed by language.
     */
    public final SkuDownloadManager downloadRegistry = new SkuDownloadManager();

    /**
     * The holder class is loaded on first access, so the instance is created then and the JVM's
     * class initialization guarantees one instance.
     */
    public static SkuManager2 getInstance() {
        return SkuManagerHolder.getInstance();
    }

    public SkuManager2() {
    }

    public static class SkuManagerHolder {
        public static final SkuManager2 instance = new SkuManager2();

        public static SkuManager2 getInstance() {
            return instance;
        }
    }

    /**
     * Clears SkuCacheHelper's cache without touching the database, download folders or the
     * download registry.
     */
    public static void clearCache() {
        SkuCacheHelper.clear();
    }

    /** All the SKUs are installed (deleted ones count when allowDeleted). */
    @WorkerThread
    public boolean areAvailable(Collection<String> skuGuids, boolean allowDeleted) {
        return getSkuDao().areSkusInstalled(skuGuids, allowDeleted);
    }

    /**
     * The item is hidden for the SKU: the SKU is installed with items and the item is not one of
     * them. Items of an SKU that is not installed are not hidden.
     */
    @WorkerThread
    public boolean isHidden(String skuGuid, String itemGuid) {
        // Example: with sub items i1 and i2, itemGuid i3 returns true and i1 returns false. A null
        // metadata or an empty sub-item list always returns false.
        final SkuMetadata metadata = getSkuDao().getSkuMetadata(skuGuid, false);
        if (metadata == null || metadata.getSubItems().isEmpty()) {
            return false;
        }
        for (SkuMetadata.SubItem2 item : metadata.getSubItems()) {
            if (TextUtils.equals(item.getItemGuid(), itemGuid)) {
                return false;
            }
        }
        return true;
    }

    @WorkerThread
    public static void removeSkusForLanguage(List<String> skuIds, String language) {
        markSkusDeleted(skuIds, language, NetworkTaskHelper.defaultContext());
    }

    /**
     * Each call creates a new repository, passing language as both of its language arguments and
     * taking the status helper from the JSON cache providers. detachedRead is passed through
     * unchanged.
     */
    public static SkuRepository getSkuManagerRepository(@NonNull String language, boolean detachedRead, NetworkTaskContext context) {
        return new app.sku.SkuManager(language, language, CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.get(), detachedRead, context);
    }

    @WorkerThread
    public static void markSkusDeleted(List<String> ids, String language, @NonNull NetworkTaskContext context) {
        ThreadChecks.assertWorkerThread();
        // Null ids are dropped before any database call, so the mark calls and the read-back see
        // only real guids.
        List<String> skuIdsToMark = Lists.newArrayList(Iterables.filter(ids, Predicates.notNull()));
        SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(context);
        // Both mark calls run while the log message is being built, so they run whatever the log
        // level. Their boolean results are only logged and never change the flow.
        ConsultationModeUnit.log(TAG, "SkuCacheDAO.markAsDeleted success=" + SkuMetadataDao.markAsDeleted(db, skuIdsToMark) + ", markSkusSuccess=" + SkuQueryHelper.markDeleted(db, skuIdsToMark) + " marked ids:" + skuIdsToMark);
        // Reads the marked SKUs back with deleted rows allowed, since they are now marked deleted.
        // This list drives the download cancellation.
        List<SkuMetadata> deletedSkus = Lists.newArrayList(getSkuManagerRepository(language, true, context).getSkuMetadatas(skuIdsToMark, true));
        ConsultationModeUnit.log(TAG, "markAsDeleted get mark deleted skus return=" + deletedSkus);
        if (!CollectionUtils.isEmpty(deletedSkus)) {
            getInstance().removeSkus(db, deletedSkus, false, language, context);
        }
        TemplateUtils.refreshTemplateCache();
    }

    /**
     * Reverses markSkusDeleted in both tables, but cancels nothing and restores no files. The
     * unmark calls also run inside the log string.
     */
    public static void unmarkSkusDeleted(@NonNull List<String> ids, @NonNull NetworkTaskContext context) {
        SQLiteDatabase database = YmkDatabase.getWritableDatabaseFor(context);
        ConsultationModeUnit.log(TAG, "SkuCacheDAO.unmarkDeleted success=" + SkuMetadataDao.unmarkDeleted(database, ids) + ", markSkusSuccess=" + SkuQueryHelper.unmarkDeleted(database, ids) + " unmarked ids:" + ids);
        TemplateUtils.refreshTemplateCache();
    }

    /**
     * Uses the stored locale and the default network context. A new repository is returned on each
     * call.
     */
    public static SkuRepository getSkuDao() {
        return getSkuManagerRepository(LocaleHelper.getStoredLocale(), false, NetworkTaskHelper.defaultContext());
    }

    /**
     * Like getSkuDao, but with the caller's context, which is checked for null first.
     */
    public static SkuRepository getSkuDaoFor(@NonNull NetworkTaskContext context) {
        return getSkuManagerRepository(LocaleHelper.getStoredLocale(), false, Preconditions2.checkNotNull(context));
    }

    /**
     * Returns the names of every FeatureType except UNDEFINED, in enum declaration order.
     */
    public static List<String> getFeatureTypeNames() {
        List<String> names = new ArrayList<>();
        for (SkuBeautyMode.FeatureType type : SkuBeautyMode.FeatureType.values()) {
            if (type != SkuBeautyMode.FeatureType.UNDEFINED) {
                names.add(type.toString());
            }
        }
        return names;
    }

    /**
     * Requests metadata only for guids absent from filtered. Example: guids {a,b,c} and filtered
     * {b} request {a,c}. A failed group becomes an error Result2, and a successful one its
     * metadataList.
     */
    private static SingleSource fetchFilteredSkus(Collection<String> guids, RequestSkuTask.RequestSkuConfig.RequestSkuConfigBuilder builder, Scheduler scheduler, Collection<String> filtered) throws Exception {
        // Collections2.filter returns a live view over guids, so the builder receives a view
        // rather than a snapshot.
        Collection<String> collection = Collections2.filter(guids, itemId -> notInCollection(filtered, itemId));
        return new RequestSkuTask(builder.requestGuids(collection).build()).requestSkuMetadataByStatus(scheduler).map(skuMetadataGroup -> {
            if (!skuMetadataGroup.hasValue()) {
                return new Result2<Collection<SkuMetadata>>(skuMetadataGroup.getError());
            }
            else {
                return new Result2<Collection<SkuMetadata>>(((RequestSkuTask.SkuMetadataGroup) skuMetadataGroup.getValue()).metadataList);
            }
        });
    }

    /**
     * Returns the items of the first hide entry whose guid matches, as stored, so a null items
     * list is returned as null. When no entry matches, an empty list is returned.
     */
    public List<String> getSkuItems(CharSequence skuId) {
        for (StoreSettingResponse.HideSku hideSku : skuData.getHideSkus()) {
            if (TextUtils.equals(skuId, hideSku.skuGUID)) {
                return hideSku.items;
            }
        }
        return Collections.emptyList();
    }

    public boolean hasSkus() {
        return !CollectionUtils.isEmpty(skuData.getHideSkus());
    }

    /**
     * Preview-only means a matching hide entry has a null or empty item list. An entry listing
     * items does not count.
     */
    public boolean isPreviewOnly(CharSequence skuId) {
        for (StoreSettingResponse.HideSku hideSku : skuData.getHideSkus()) {
            if (TextUtils.equals(hideSku.skuGUID, skuId) && CollectionUtils.isEmpty(hideSku.items)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any matching hide entry has a non-null items list containing itemId. Several
     * entries for one SKU are all checked.
     */
    public boolean containsItem(CharSequence skuId, String itemId) {
        for (StoreSettingResponse.HideSku hideSku : skuData.getHideSkus()) {
            if (TextUtils.equals(skuId, hideSku.skuGUID) && hideSku.items != null && hideSku.items.contains(itemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty or null guid returns null without a lookup. Otherwise the result is the mapped id,
     * or null when absent.
     */
    public synchronized Long getProductPreviewId(String guid) {
        return TextUtils.isEmpty(guid) ? null : productPreviewIds.get(guid);
    }

    @Nullable
    public synchronized URI getLinkUri(String guid) {
        return linkUris.get(guid);
    }

    @Nullable
    public synchronized Uri getDeeplinkUri(String guid, String itemGuid) {
        String currentKey = this.currentKey;
        if (currentKey == null) {
            return null;
        }
        Map<String, List<GetReplacedECLinkResponse.ECLinkItem>> ecLinkMap = this.ecLinkMap.get(currentKey);
        if (ecLinkMap == null) {
            return null;
        }
        List<GetReplacedECLinkResponse.ECLinkItem> mapSub = ecLinkMap.get(guid);
        if (mapSub == null) {
            return null;
        }
        for(GetReplacedECLinkResponse.ECLinkItem item: mapSub) {
            if(item == null) {
                continue;
            }
            // An item matches when the caller passed no itemGuid, when the item has no or an empty
            // itemGuid (a catch-all), or on equality. Example: items [x, ""] with itemGuid "y"
            // return the link of the second item.
            if(itemGuid == null || item.itemGuid == null || item.itemGuid.isEmpty() || item.itemGuid.equals(itemGuid)) {
                return item.link;
            }
        }
        return null;
    }

    /**
     * True only when neither a deeplink nor a link URI exists and a preview id does. The nested
     * synchronized calls re-enter the same monitor.
     */
    public synchronized boolean hasDeeplinkId(String guid, String deeplinkItemGuid) {
        return getDeeplinkUri(guid, deeplinkItemGuid) == null && getLinkUri(guid) == null && getProductPreviewId(guid) != null;
    }

    /**
     * A null list leaves the current map untouched, unlike setEcLinks. Entries with a null exSkuId
     * are skipped, and a repeated exSkuId keeps the last id.
     */
    public synchronized void setProductPreviewIds(List<Sku.SkuId> SkuIds) {
        if (SkuIds == null) {
            return;
        }
        clearProductPreviewMap();
        for (Sku.SkuId skuId: SkuIds) {
            if (skuId != null && skuId.exSkuId != null) {
                productPreviewIds.put(skuId.exSkuId, skuId.id);
            }
        }
        ConsultationModeUnit.log(TAG, "productPreviewMap.size=" + productPreviewIds.size());
    }

    /**
     * Clears first, so a null list leaves the map empty. Several ECLink entries with one id merge
     * into a single inner map, and items with the same guid are appended in input order, which
     * decides getDeeplinkUri's match order.
     */
    public synchronized void setEcLinks(List<GetReplacedECLinkResponse.ECLink>  list) {
        synchronized (ecLinkMap) {
            ecLinkMap.clear();
            if (list == null) {
                return;
            }
            for(GetReplacedECLinkResponse.ECLink ecLink: list) {
                Map<String, List<GetReplacedECLinkResponse.ECLinkItem>> mapSub;
                if(!ecLinkMap.containsKey(ecLink.id)) {
                    mapSub = new HashMap<>();
                    ecLinkMap.put(ecLink.id, mapSub);
                } else {
                    mapSub = ecLinkMap.get(ecLink.id);
                }
                if(mapSub != null) {
                    for(GetReplacedECLinkResponse.ECLinkItem item: ecLink.items) {
                        List<GetReplacedECLinkResponse.ECLinkItem> listSub;
                        if(!mapSub.containsKey(item.guid)) {
                            listSub = new ArrayList<>();
                            mapSub.put(item.guid, listSub);
                        } else {
                            listSub = mapSub.get(item.guid);
                        }
                        if(listSub != null) {
                            listSub.add(item);
                        }
                    }
                }
            }
        }
    }

    public synchronized void clearProductPreviewMap() {
        productPreviewIds.clear();
    }

    /**
     * An empty guid is ignored and an empty uriString removes the entry. A string URI.create
     * rejects is logged, and any earlier URI for the guid is kept.
     */
    public synchronized void setLinkUri(String guid, String uriString) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        if (TextUtils.isEmpty(uriString)) {
            linkUris.remove(guid);
        } else {
            try {
                linkUris.put(guid, URI.create(uriString));
            } catch (Exception e) {
                ConsultationModeUnit.logError(TAG, "", e);
            }
        }
    }

    public synchronized void setCurrentKey(String key) {
        currentKey = key;
    }

    /**
     * Affects only startGenericSkuDownload. Guid and metadata downloads ignore this flag.
     */
    public void blockGenericDownload() {
        ConsultationModeUnit.log(TAG, "blockDownloadGenericSku");
        genericDownloadBlocked.set(true);
    }

    public void allowGenericDownload() {
        ConsultationModeUnit.log(TAG, "allowDownloadGenericSku");
        genericDownloadBlocked.set(false);
    }

    /**
     * Stops new work in startGenericSkuDownload, downloadSkuByGuids and downloadSkuByMetadata.
     * Chains already running are not cancelled by it.
     */
    public void blockSkuDownload() {
        ConsultationModeUnit.log(TAG, "blockDownloadSku");
        skuDownloadBlocked.set(true);
    }

    public void allowSkuDownload() {
        ConsultationModeUnit.log(TAG, "allowDownloadSku");
        skuDownloadBlocked.set(false);
    }

    public final boolean isDownloadBlocked() {
        return skuDownloadBlocked.get();
    }

    /**
     * Removes one SKU with forceRemove true. The key is passed as the language of the download
     * group, and the default context is used.
     */
    public void removeSku(@NonNull SkuMetadata metadata, String key) {
        NetworkTaskContext context = NetworkTaskHelper.defaultContext();
        SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(context);
        removeSkus(db, Collections.singletonList(metadata), true, key, context);
    }

    /**
     * Cancels downloads for every SKU in the list, then deletes data only when forceRemove is
     * true. The deletion covers templates, then download folders, for the SKUs not listed as not
     * removable.
     */
    public final void removeSkus(final SQLiteDatabase db, @NonNull List<SkuMetadata> metadataList, boolean forceRemove,
                            String language, NetworkTaskContext context) {
        // An empty or null list is logged with a synthetic NullPointerException and nothing is
        // cancelled.
        if (CollectionUtils.isEmpty(metadataList)) {
            Throwable t = new NullPointerException();
            Log.errorThrowable(TAG, "removeSku error", t);
            ConsultationModeUnit.logError(TAG, "removeSku error", t);
            return;
        }
        ConsultationModeUnit.log(TAG, "[removeSku] sku ids: " + Lists.transform(metadataList, SkuMetadata::getGuid));
        SkuDownloadManager.SkuDownloadGroup downloadGroup = downloadRegistry.getOrCreateGroup(language);
        // Cancellation happens before any deletion, so no download keeps writing into a folder
        // about to be removed.
        downloadGroup.cancelForMetadata(metadataList, forceRemove);
        if (forceRemove) {
            NotRemovableSkus table = NotRemovableSkus.loadNotRemovable(db);
            // Filter not removable skus
            List<SkuMetadata> removableSkus = new ArrayList<>();
            for (SkuMetadata metadata : metadataList) {
                if (!table.notRemovableSkuIds.contains(metadata.getGuid())) {
                    removableSkus.add(metadata);
                }
            }
            List<String> removeSkuIds = Lists.transform(removableSkus, SkuMetadata::getGuid);
            // Download folders are deleted only when template deletion reports success, so a
            // failed database step leaves the files for a later attempt. Pattern palettes listed
            // as not removable are spared.
            if (PanelDataCenter.deleteSkuTemplates(db, removeSkuIds, table.notRemovablePatternPaletteIds)) {
                for (SkuMetadata metadata : removableSkus) {
                    deleteDownloadFiles(metadata, context);
                }
            }
            ConsultationModeUnit.log(TAG, "[removeSku] delete data sku ids: " + removeSkuIds);
        }
    }

    /**
     * Deletes the folder of each download type with a null language argument. Because of the &&
     * short-circuit, once one deletion fails the remaining types are not attempted. Example: first
     * type fails, result false, other two folders untouched.
     */
    public static boolean deleteDownloadFiles(SkuMetadata metadata, NetworkTaskContext context) {
        boolean result = true;

        for (SkuDownloader.DownloadType download : SkuDownloader.DownloadType.values()) {
            result = result && FileUtils2.deleteRecursively(new File(SkuDownloader.getTypeFolder(metadata, download, null, context)));
        }
        return result;
    }

    /**
     * Same walk as deleteDownloadFiles, with the language passed to getTypeFolder, and the same
     * short-circuit after the first failure.
     */
    public static boolean deleteDownloadFilesForLanguage(SkuMetadata metadata, String language, NetworkTaskContext context) {
        boolean result = true;

        for (SkuDownloader.DownloadType download : SkuDownloader.DownloadType.values()) {
            result = result && FileUtils2.deleteRecursively(new File(SkuDownloader.getTypeFolder(metadata, download, language, context)));
        }
        return result;
    }

    public void cancelAll() {
        // Subscribing runs the cancel step at once, and the empty observer ignores completion and
        // errors. The current locale's download group is cleared afterwards, not only for the
        // generic flow's SKUs.
        createCancelChain().subscribe(CompletableObservers.empty());
        downloadRegistry.getOrCreateGroup(LocaleHelper.getStoredLocale()).clear();
    }

    /**
     * Logs a NotAnError to record the call site, then drops every language group, including their
     * in-flight downloaders and shared observables.
     */
    public void resetMemoryCache() {
        ConsultationModeUnit.logError(TAG, "reset memory cache in SkuManager", new NotAnError());
        downloadRegistry.clearAll();
    }

    /**
     * Combines the stored cancelChain, or Completable.complete() when none is stored, with a step that cancels
     * the current generic flow and purges its guids.
     */
    public final Completable createCancelChain() {
        Completable currentChain = this.cancelChain.get();
        if (currentChain == null) {
            currentChain = Completable.complete();
        }
        // mergeArray subscribes to both sources at once, so the cancel step runs as soon as the
        // chain is subscribed. Completion waits for the stored subject, which completes in the
        // generic flow's doFinally.
        return Completable.mergeArray(currentChain, Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                SkuManager flow = genericFlow.get();
                // A flow already cancelled is skipped, so a repeated cancel does not close it or
                // purge its guids twice.
                if (flow != null && !flow.isCancelled()) {
                    flow.close();
                    clearMetadataCache(flow.getSkuIds());
                    cancelMatching(flow.getSkuIds());
                }
            }

            // Drains the whole queue under queueLock, cancels tasks whose guid matches and forgets
            // their raised priority, then re-offers every task. Cancelled tasks stay queued and
            // error out when run. A task already running is not in the queue and is unaffected.
            private void cancelMatching(final Collection<String> guids) {
                synchronized (queueLock) {
                    List<Runnable> allQueuedDownloads = new ArrayList<>();
                    downloadQueue.drainTo(allQueuedDownloads);
                    for (Runnable runnable : allQueuedDownloads) {
                        PrioritySkuTask item = (PrioritySkuTask) runnable;
                        SkuMetadata metadata = item.getMetadata();
                        if (guids.contains(metadata.getGuid())) {
                            item.cancel();
                            priorityGuids.remove(metadata.getGuid());
                        }
                    }
                    // Re-offering rebuilds the priority order. The tasks are put back even when
                    // cancelled, so their subjects still receive a CancellationException when run.
                    for (Runnable runnable : allQueuedDownloads) {
                        downloadQueue.offer(runnable);
                    }
                }
            }

            private void clearMetadataCache(Collection<String> guids) {
                downloadRegistry.cancelDownloads(guids);
            }
        }));
    }

    @WorkerThread
    public void clearAll() {
        ThreadChecks.assertWorkerThread();
        ConsultationModeUnit.logError(TAG, "clearAll()", new NotAnError());

        TraceSections.Section traceSection = TraceSections.begin("SkuManager", "cleanSkuAndAllCaches");
        TraceSections.Section traceSectionSub = TraceSections.begin("SkuManager", "YMKDatabase.getWritableDatabase");
        SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(NetworkTaskHelper.defaultContext());
        traceSectionSub.close();

        if (db == null) {
            Log.errorThrowable(TAG, "YMKDatabase.getWritableDatabase returns null!", new NullPointerException());
            return;
        }

        // Loaded once and applied to every language. When its SKU list is empty, every SKU of a
        // language is deleted.
        NotRemovableSkus table = NotRemovableSkus.loadNotRemovable(db);

        traceSectionSub = TraceSections.begin("SkuManager", "SkuCacheDAO.getAllIds");
        for (String language : SkuCacheHelper.getInstance().getLanguages()) {
            final List<String> allSkuIds = SkuQueryHelper.getSkuIdsByLanguage(db, language);
            traceSectionSub.close();
            final List<String> deleteSkuIds = new ArrayList<>();
            if (CollectionUtils.isEmpty(table.notRemovableSkuIds)) {
                deleteSkuIds.addAll(allSkuIds);
                ConsultationModeUnit.log(TAG, "delete all sku data and downloaded files, because notRemovableTable.skuIds is empty");
            } else {
                for (String skuid : allSkuIds) {
                    if (!table.notRemovableSkuIds.contains(skuid)) {
                        deleteSkuIds.add(skuid);
                        ConsultationModeUnit.log(TAG, "delete sku data and download files, id: " + skuid);
                    } else {
                        ConsultationModeUnit.log(TAG, "keep sku data and download files, id: " + skuid);
                    }
                }
            }
            // Template deletion runs inside a database transaction. Download folders below are
            // deleted only after it reports success.
            Boolean deleted = (Boolean) CursorUtils.callInTransaction(db, () -> {
                TraceSections.Section section = TraceSections.begin("SkuManager", "TemplateUtils.deleteSkuTemplates, " + deleteSkuIds.size() + " skus will be deleted...");
                boolean res = PanelDataCenter.deleteSkuTemplates(db, deleteSkuIds, table.notRemovablePatternPaletteIds);
                section.close();
                return res;
            });

            // A failed deletion returns at once, so later languages, cache eviction and the memory
            // reset below do not run.
            if (!deleted) {
                return;
            }

            traceSectionSub = TraceSections.begin("SkuManager", "getSkuInfosByGuids");
            // Read with deleted rows allowed and a detached read, after the templates are already
            // gone, to get folder paths for the deleted SKUs.
            final Collection<SkuInfo> infos = getSkuManagerRepository(language, true, NetworkTaskHelper.defaultContext()).getSkuInfos(deleteSkuIds, true);
            traceSectionSub.close();

            for (SkuInfo info : infos) {
                SkuMetadata metadata = info.getMetadata();
                // The perfect sentinel has no download folders, so it is skipped by reference.
                if (metadata == PERFECT_SKU_METADATA) {
                    continue;
                }

                traceSectionSub = TraceSections.begin("SkuManager", "deleteDownloadFiles");
                deleteDownloadFiles(metadata, NetworkTaskHelper.defaultContext());
                traceSectionSub.close();
            }
        }

        // Runs after all languages, so the caches are evicted only when every language's template
        // deletion succeeded.
        traceSectionSub = TraceSections.begin("SkuManager", "SkuCacheHelper.evictAll");

        final boolean ret = SkuCacheHelper.evictAll(NetworkTaskHelper.defaultContext());
        traceSectionSub.close();
        ConsultationModeUnit.log(TAG, "SkuCacheHelper.evictAll() return " + ret);

        traceSectionSub = TraceSections.begin("SkuManager", "resetData");
        resetMemoryCache();
        traceSectionSub.close();

        traceSectionSub = TraceSections.begin("SkuManager", "SkuRequester.RequestProductPreview.cleanCache");
        app.content.CacheConfig.productPreview.clearCache();
        traceSectionSub.close();

        ConsultationModeUnit.log(TAG, "end of clearAll()");

        traceSection.close();
    }

    @WorkerThread
    public void refreshConsultationSkus(SQLiteDatabase db) {
        ThreadChecks.assertWorkerThread();

        try {
            List<String> consultationSkuIds = QuickLaunchPreferenceHelper.getStringList("PREFERENCE_KEY_VIDEO_CONSULTATION_SKUS");

            // If the list of SKUs which should be downloaded for Video Consultation is locally cached, remove SKUs not in this list.
            if(!CollectionUtils.isEmpty(consultationSkuIds)) {
                // Query user's beauty advice to check whether this user is provided with beauty advice or not.
                long userId = AccountManager.getUserInfo() != null ? AccountManager.getUserInfo().id : -1L;
                // Blocks the worker thread for up to five seconds. A timeout or failure here falls
                // into the catch block, which removes all SKUs.
                DoNetworkBA.Result<DoNetworkBA.IsBAResult> baInfo = (DoNetworkBA.Result) VideoConsultationUtility.checkBaStatus(userId, false).get(5L, TimeUnit.SECONDS);
                // Consultant status is a non-null response with a non-null result. The result's
                // content is not inspected.
                boolean isConsultant = (baInfo != null && baInfo.getResult() != null);

                // Query SKU IDs cached in the local DB.
                Iterable<String> allSkuIds = SkuQueryHelper.getAllSkuIds(db);
                List<String> whiteList = isConsultant ? consultationSkuIds : Collections.emptyList();
                removeUnlistedSkus(db, allSkuIds, whiteList, NetworkTaskHelper.defaultContext());
            } else {
                Iterable<String> allSkuIds = SkuQueryHelper.getAllSkuIds(db);
                removeUnlistedSkus(db, allSkuIds, null, NetworkTaskHelper.defaultContext());
            }
        } catch (Throwable tr) {
            // Any Throwable, including one from the removal above, leads to a second removal pass
            // with no whitelist.
            ConsultationModeUnit.logError(TAG, "", tr);
            Iterable<String> allSkuIds = SkuQueryHelper.getAllSkuIds(db);
            removeUnlistedSkus(db, allSkuIds, null, NetworkTaskHelper.defaultContext());
        }
    }

    /**
     * A null or empty whitelist makes every id unlisted. Example: ids {a,b,c} with whitelist {b}
     * unlist {a,c}. Unlisted SKUs lose their metadata, update and query rows, then go through
     * removeSkus with forceRemove.
     */
    public final void removeUnlistedSkus(SQLiteDatabase db, Iterable<String> skuIds, Collection<String> whitelistedIds, NetworkTaskContext context) {
        Collection<String> unlistedSkuIds = new ArrayList<>();
        for (String skuId : skuIds) {
            if (CollectionUtils.isEmpty(whitelistedIds) || (whitelistedIds != null && !whitelistedIds.contains(skuId))) {
                unlistedSkuIds.add(skuId);
            }
        }
        // Nothing is unlisted, so no language is visited and no download is cancelled.
        if (CollectionUtils.isEmpty(unlistedSkuIds)) {
            return;
        }
        for (String language : SkuCacheHelper.getInstance().getLanguages()) {
            List<SkuMetadata> unlistedSkus = new ArrayList<>();
            for (String skuId : unlistedSkuIds) {
                // The metadata is read before the rows are deleted, so removeSkus still has it for
                // cancelling downloads and locating folders.
                SkuMetadata metadata = getSkuManagerRepository(language, true, context).getSkuMetadataByGuid(db, skuId, true);
                SkuMetadataDao.deleteByGuid(db, skuId);
                SkuUpdateDao.deleteSku(db, skuId, language);
                SkuQueryHelper.delete(db, skuId);
                if (metadata != null) {
                    unlistedSkus.add(metadata);
                }
            }
            removeSkus(db, unlistedSkus, true, language, context);
        }
    }

    /**
     * Runs on the calling thread: cancel downloads without deleting, delete templates for all
     * given SKUs, delete folders of removable ones, then parse each SKU again.
     */
    public void updateSkus(@NonNull List<SkuMetadata> metadataList, String language, NetworkTaskContext context) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(context);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // forceRemove false only cancels downloads. The deletion is done by
                // deleteTemplatesAndFiles with its own rules.
                removeSkus(db, metadataList, false, language, context);
                deleteTemplatesAndFiles();
                parseSkus();
            }

            private void deleteTemplatesAndFiles() {
                NotRemovableSkus table = NotRemovableSkus.loadNotRemovable(db);
                // Templates for every given SKU are deleted, except not-removable pattern
                // palettes. A failure throws SQLiteException, which stops parseSkus and reaches
                // updateSku's or parseAndInsertSku's error path.
                if (!PanelDataCenter.deleteSkuTemplates(db, Lists.transform(metadataList, SkuMetadata::getGuid), table.notRemovablePatternPaletteIds)) {
                    throw new SQLiteException();
                }

                // delete sku files
                for (SkuMetadata metadata : metadataList) {
                    if (!table.notRemovableSkuIds.contains(metadata.getGuid())) {
                        // The sku_update row's metadata is preferred for folder paths when one
                        // exists for the language.
                        SkuMetadata metadataInDb = SkuUpdateDao.findSku(YmkDatabase.getReadableDatabaseFor(context), metadata.getGuid(), language);
                        if (metadataInDb != null) {
                            metadata = metadataInDb;
                        }
                        deleteDownloadFilesForLanguage(metadata, language, context);
                    }
                }
            }

            private void parseSkus() {
                for (SkuMetadata metadata : metadataList) {
                    SkuTaskBatch task = new SkuTaskBatch(metadata, language, context);
                    task.execute();
                    // The update row is dropped after parsing, so isJustDownload and
                    // needsDownloadAndProcess treat the SKU as processed from then on.
                    SkuUpdateDao.deleteSku(YmkDatabase.getWritableDatabaseFor(context), metadata.getGuid(), language);
                }
            }
        };

        // Called directly rather than posted, so the caller's thread, normally the download
        // executor, does all the work.
        runnable.run();
    }

    /**
     * An empty collection matches everything. Otherwise a match needs any subtype whose feature
     * subtypes contain the metadata's subtype.
     */
    public static boolean matchesSubTypes(SkuMetadata metadata, Collection<ItemSubType> itemSubTypes) {
        if (itemSubTypes.isEmpty()) {
            return true;
        }
        for (ItemSubType subType : itemSubTypes) {
            if (subType.getFeatureSubtypes().contains(metadata.getSubType())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNonEmptyGuid(String guid) {
        return !TextUtils.isEmpty(guid);
    }

    /**
     * Replaces the reference. Lookups that are still running keep iterating the object they
     * already read.
     */
    public void setSkuData(@NonNull StoreSettingResponse data) {
        this.skuData = data;
    }

    /**
     * Cancels the SKUs' downloads in every registry group. Database rows and files stay.
     */
    public void evictSkus(@NonNull Iterable<String> guids) {
        downloadRegistry.cancelDownloads(guids);
    }

    /**
     * Query SKU information by providing SKU GUID list
     *
     * @param guids          List of SKU GUID
     * @param skuTaskOptions Additional configuration for task
     * @return A single which emits the result
     */
    public Single<Result2<Collection<SkuMetadata>>> queryMetadataInBatches(Collection<String> guids, TaskOptions skuTaskOptions) {
        // Runs on the class's one-thread scheduler, unlike downloadSkuByGuids, which uses the io
        // scheduler.
        return requestMetadataInBatches(guids, skuTaskOptions, scheduler);
    }

    /**
     * Set current SKU language setting.
     */
    public void setLanguageSetting(@NonNull SkuIdList languageSetting) {
        synchronized (languageLock) {
            // The first call wins and later calls are logged and ignored. Since ensureLanguageSet
            // and isLanguageDefault fill in EMPTY while the setting is null, a set after either of
            // them is also ignored.
            if (this.languageSetting == null) {
                this.languageSetting = Preconditions2.checkNotNull(languageSetting);
            } else {
                ConsultationModeUnit.logError(TAG, "Should not set languageSetting twice", new NotAnError());
            }
        }
    }

    /**
     * Fills in EMPTY when unset, as ensureLanguageSet does. Default means the setting does not
     * hold multiple languages.
     */
    public final boolean isLanguageDefault() {
        synchronized (languageLock) {
            if (languageSetting == null) {
                ConsultationModeUnit.log(TAG, "language is empty, set to default setting before query or download");
                languageSetting = SkuIdList.EMPTY;
            }
            return !languageSetting.hasMultiple();
        }
    }

    /**
     * Sends one status request per guid on the class scheduler, then updates the status caches and
     * language filter once all have finished. Results are keyed by each group's guid.
     */
    public Single<Result2<Map<String, Collection<SkuMetadata>>>> queryGuidMetadata(@NonNull final BeautyProfile beautyProfile, @NonNull final Collection<String> guids) {
        ensureLanguageSet(guids);
        final Collection<SingleSource<Result2<RequestSkuTask.SkuMetadataGroup>>> futures = Lists.newArrayList();
        for (String g : guids) {
            futures.add(RequestSkuTask.create(beautyProfile, g, !isLanguageDefault(), LocaleHelper.getStoredLocale()).requestSkuMetadataByStatus(scheduler));
        }
        // merge emits in completion order, so when several requests fail, the error returned is
        // the first one in that order.
        return Single.merge(futures).toList()
                .map(todo -> {
                    SkuFetcher.updateSkuStatusCaches(beautyProfile);
                    SkuCacheHelper.setLanguageFilter(new LanguageFilter(guids));
                    return todo;
                })
                .map(results -> {
                    Map<String, Collection<SkuMetadata>> result = new HashMap<>();
                    for (Result2<RequestSkuTask.SkuMetadataGroup> info : (List<Result2<RequestSkuTask.SkuMetadataGroup>>) results) {
                        if (!info.hasValue()) {
                            return new Result2<Map<String, Collection<SkuMetadata>>>(info.getError());
                        } else {
                            result.put(info.getValue().guid, info.getValue().metadataList);
                        }
                    }
                    return new Result2<Map<String, Collection<SkuMetadata>>>(result);
                });
    }

    /**
     * High priority with the stored locale. No profile key is set on the config.
     */
    public static Single<Collection<String>> queryCachedGuid(String guid) {
        return queryCachedSkus(new RequestSkuTask.RequestSkuConfig.RequestSkuConfigBuilder()
                .lookupGuids(Collections.singleton(guid))
                .priority(NetworkTaskManager.TaskPriority.HIGH)
                .language(LocaleHelper.getStoredLocale())
                .build());
    }

    /**
     * Starts the generic SKU download flow with the settings in {@code options}.
     *
     * @param beautyProfile the beauty profile used for the request
     * @param options       the task options
     * @return An {@code Observable} object that emits the result of each SKU.
     */
    public Observable<Result2<SkuMetadata>> startGenericSkuDownload(BeautyProfile beautyProfile, @NonNull TaskOptions options) {

        // A null profile returns one error Result2 instead of throwing, so subscribers receive the
        // failure as a value.
        if (beautyProfile == null) {
            final Throwable t = new NullPointerException();
            Log.errorThrowable(TAG, "initGenericSku error", t);
            ConsultationModeUnit.logError(TAG, "initGenericSku error", t);
            return Observable.just(new Result2<SkuMetadata>(t));
        }
        // Any block flag or a locale different from the stored one yields a CancellationException
        // value without starting a flow.
        if (genericDownloadBlocked.get() || isDownloadBlocked() || isLocaleMismatch(options.locale)) {
            ConsultationModeUnit.log(TAG, "ignore sku download, cancel download sku directly.");
            return Observable.just(new Result2<SkuMetadata>(new CancellationException()));
        }

        ensureLanguageSet(Collections.singleton(options.language));

        ConsultationModeUnit.log(TAG, "start download generic sku flow");

        SkuManager currentFlow = genericFlow.get();
        // Installs a new flow only when none is running. Otherwise the caller shares the running
        // flow's source, so concurrent starts join one download.
        if (genericFlow.compareAndSet(null, new SkuManager(this, beautyProfile, options, !isLanguageDefault()))) {
            final CompletableSubject subject = CompletableSubject.create();
            cancelChain.compareAndSet(null, subject);
            // doFinally runs on completion, error or disposal. It completes the subject that
            // createCancelChain waits on and clears both references, letting the next start create
            // a fresh flow.
            return genericFlow.get().metadataSource.doFinally(() -> {
                subject.onComplete();
                genericFlow.set(null);
                cancelChain.set(null);
            });
        } else {
            return currentFlow.metadataSource;
        }
    }

    /**
     * Resets the memory cache only when the setting holds multiple languages and exactly one
     * language is given that SkuCacheHelper reports as changed. Example: a multi-language setting
     * with {"fr"} after "en" resets, while {"fr","en"} does not.
     */
    public final void ensureLanguageSet(@NonNull Collection<String> languages) {
        synchronized (languageLock) {
            if (languageSetting == null) {
                ConsultationModeUnit.log(TAG, "language is empty, set to default setting before query or download");
                languageSetting = SkuIdList.EMPTY;
            }
            if (languageSetting.hasMultiple() && !CollectionUtils.isEmpty(languages)) {
                if (languages.size() == 1 && SkuCacheHelper.isLanguageChanged(languages)) {
                    resetMemoryCache();
                }
            }
        }
    }

    /**
     * @param guids The SKU guids needed to download
     * @param taskOptions Configuration of network tasks
     * @return an observable which emits the metadata got from downloading and process to DB
     */
    public Observable<Result2<SkuMetadata>> downloadSkuByGuids(Collection<String> guids, TaskOptions taskOptions) {
        // Null guids produce one error Result2 instead of an exception.
        if (guids == null) {
            Throwable t = new NullPointerException();
            Log.errorThrowable(TAG, "downloadSkuByGuids error", t);
            ConsultationModeUnit.logError(TAG, "downloadSkuByGuids error", t);
            return Observable.just(new Result2<SkuMetadata>(t));
        }

        // A download block or locale mismatch yields a CancellationException value before any
        // network request.
        if (isDownloadBlocked() || isLocaleMismatch(taskOptions.locale)) {
            ConsultationModeUnit.log(TAG, "ignore sku download, cancel download sku directly.");
            return Observable.just(new Result2<SkuMetadata>(new CancellationException()));
        }
        ConsultationModeUnit.log(TAG, "begin query deeplink sku " + guids);
        final Scheduler scheduler = io.reactivex.schedulers.Schedulers.io();
        // Metadata for all batches is fetched first. A failed fetch is passed on as one error
        // Result2, and on success downloadSkuByMetadata runs as a non-camera download on the io
        // scheduler.
        return requestMetadataInBatches(guids, taskOptions, scheduler)
                .toObservable()
                .compose(upstream -> upstream.flatMap(availableIds -> {
                    if (!availableIds.hasValue()) {
                        return Observable.just(new Result2<SkuMetadata>(availableIds.getError()));
                    }
                    ConsultationModeUnit.log(TAG, "begin download deeplink sku " + guids);
                    return downloadSkuByMetadata((Collection<SkuMetadata>) availableIds.getValue(), taskOptions, false, scheduler);
                }));
    }

    /** Downloads one SKU ahead of the queue (high priority), as the AI try-product page asks for its product. */
    public Observable<Result2<SkuMetadata>> downloadSkuIdsHigh(String guid) {
        return downloadSkuByGuids(Collections.singletonList(guid),
                new TaskOptions.Builder().setPriority(NetworkTaskManager.TaskPriority.HIGH).build());
    }

    public final Single<Result2<Collection<SkuMetadata>>> requestMetadataInBatches(Collection<String> guids, final TaskOptions options, final Scheduler scheduler) {
        // Splits guids into batches of 30. Example: 65 guids make batches of 30, 30 and 5.
        // ImmutableList.copyOf rejects null elements, so a null guid fails here with
        // NullPointerException before queryMetadataByGuids can filter it.
        return Observable
                .fromIterable(Lists.partition(ImmutableList.copyOf(guids), 30))
                .flatMapSingle(batch -> queryMetadataByGuids(batch, options, scheduler))
                .toList()
                .map(listBeforeMerge -> {
                    Collection<SkuMetadata> skuMetadataCollection = new ArrayList<>();
                    for (Result2<Collection<SkuMetadata>> r : (List<Result2<Collection<SkuMetadata>>>) listBeforeMerge) {
                        if (!r.hasValue()) {
                            return new Result2<Collection<SkuMetadata>>(r.getError());
                        }
                        skuMetadataCollection.addAll(r.getValue());
                    }
                    return new Result2<Collection<SkuMetadata>>(skuMetadataCollection);
                });
    }

    /**
     * @param guids The SKU guids needed to query
     * @return a single which emits the metadata of the requested SKUs
     */
    public final Single<Result2<Collection<SkuMetadata>>> queryMetadataByGuids(Collection<String> guids, final TaskOptions taskOptions, final Scheduler scheduler) {
        // A null collection returns an error Result2. An empty one after filtering returns
        // Single.error instead, so callers see both failure styles.
        if (guids == null) {
            Throwable t = new NullPointerException();
            Log.errorThrowable(TAG, "requestSkuMetadataByGuids error", t);
            ConsultationModeUnit.logError(TAG, "requestSkuMetadataByGuids error", t);
            return Single.just(new Result2<Collection<SkuMetadata>>(t));
        }
        // check if guids are valid
        ensureLanguageSet(Collections.singleton(taskOptions.language));
        // Null and empty guids are dropped and the full input is logged, with nulls printed as
        // "null".
        Collection<String> validGuids = Collections2.filter(guids, input -> isNonEmptyGuid(input));
        if (validGuids.size() != guids.size()) {
            Log.errorThrowable(TAG, "guids validate failed!", new Throwable(Joiner.on(",").useForNull("null").join(guids)));
            ConsultationModeUnit.logError(TAG, "guids validate failed!", new Throwable(Joiner.on(",").useForNull("null").join(guids)));
        }
        if (CollectionUtils.isEmpty(validGuids)) {
            return Single.error(new IllegalArgumentException("empty guid collection"));
        }
        Collection<SingleSource<Result2<Collection<SkuMetadata>>>> skuIdFutures = Lists.newArrayList();
        final RequestSkuTask.RequestSkuConfig.RequestSkuConfigBuilder skuConfigBuilder = new RequestSkuTask.RequestSkuConfig.RequestSkuConfigBuilder()
                .guids(validGuids)
                .requestGuids(Collections.<String>emptySet())
                .ignoreExpiry(taskOptions.ignoreExpiry)
                .priority(taskOptions.priority)
                .language(taskOptions.language)
                .locale(taskOptions.locale)
                .context(taskOptions.context);
        // With excludeCachedSkus, cached guids among pendingSkuIds are looked up first. The
        // request then covers the caller's original guids minus those cached ones.
        if (taskOptions.excludeCachedSkus) {
            skuIdFutures.add(queryCachedSkus(new RequestSkuTask.RequestSkuConfig.RequestSkuConfigBuilder()
                    .profileKey(QuickLaunchPreferenceHelper.SkuSettings.getProfileKey())
                    .lookupGuids(pendingSkuIds)
                    .priority(taskOptions.priority)
                    .language(taskOptions.language)
                    .locale(taskOptions.locale)
                    .build()
            ).flatMap(filtered -> fetchFilteredSkus(guids, skuConfigBuilder, scheduler, filtered)));
        } else {
            // The direct path requests metadata for validGuids, with requestGuids empty.
            skuIdFutures.add(new RequestSkuTask(skuConfigBuilder.build()).requestSkuMetadataByStatus(scheduler).map(info -> {
                if (!info.hasValue()) {
                    return new Result2<Collection<SkuMetadata>>(info.getError());
                } else {
                    return new Result2<Collection<SkuMetadata>>(((RequestSkuTask.SkuMetadataGroup) info.getValue()).metadataList);
                }
            }));
        }
        // Each branch adds exactly one source, so the list has one element and get(0) is that
        // source's result.
        return Single.concat(skuIdFutures).toList().map(results -> {
            // if the list is empty, this fails
            return (Result2<Collection<SkuMetadata>>) results.get(0);
        });
    }

    /**
     * Downloads and processes each SKU and emits one Result2 per SKU. Null input, locale mismatch
     * or a block produce a single error value instead.
     */
    public final Observable<Result2<SkuMetadata>> downloadSkuByMetadata(Collection<SkuMetadata> metadataList, @NonNull TaskOptions options, boolean genericSkuFromCamera, Scheduler scheduler) {
        ConsultationModeUnit.log(TAG, "begin download sku by metadata");
        if (metadataList == null) {
            Throwable t = new NullPointerException();
            Log.errorThrowable(TAG, "downloadSkuByMetadata error", t);
            ConsultationModeUnit.logError(TAG, "downloadSkuByMetadata error", t);
            return Observable.just(new Result2<SkuMetadata>(t));
        }

        if (isLocaleMismatch(options.locale) || isDownloadBlocked()) {
            return Observable.just(new Result2<SkuMetadata>(new CancellationException()));
        }
        final String currentLanguage = options.language;
        // A reporter installed by an earlier run that has not finished is reused. The reporter is
        // told about this run's SKUs either way.
        downloadCallback.compareAndSet(null, DownloadProgressReporter.create(currentLanguage, this));
        DownloadProgressReporter currentReporter = downloadCallback.get();
        if (currentReporter != null) {
            currentReporter.onSkusUpdated(metadataList);
        }
        // The group and language filter are set before any chain runs, so chainSkuDownload finds
        // the group for this language.
        downloadRegistry.createGroups(Collections.singleton(currentLanguage));
        SkuCacheHelper.setLanguageFilter(new LanguageFilter(Collections.singleton(currentLanguage)));
        // Lipstick SKUs are sorted first. flatMap subscribes to every per-SKU chain at once, so
        // results arrive in completion order rather than sorted order.
        return sortedSkus(metadataList, SkuBeautyMode.FeatureType.LIPSTICK, genericSkuFromCamera, currentLanguage, !genericSkuFromCamera).subscribeOn(scheduler)
                .map(metadataValidator(genericSkuFromCamera, options.ignoreExpiry))
                .flatMap(skuMetadataResult -> chainSkuDownload(skuMetadataResult, options, genericSkuFromCamera, currentLanguage, scheduler))
                .doOnNext(result -> {
                    DownloadProgressReporter reporter = downloadCallback.get();
                    if (reporter != null && result.hasValue()) {
                        reporter.onSkuDownloaded(((SkuMetadata) result.getValue()).getGuid());
                    }
                })
                .doFinally(() -> {
                    // Clears the shared reporter when this run ends, whatever other runs are still
                    // doing.
                    ConsultationModeUnit.log(TAG, "finish download sku by metadata");
                    downloadCallback.set(null);
                });
    }

    /**
     * Turns one validated metadata into its download chain, or returns the chain already
     * registered for the guid. Errors and cancellations come back as Result2 values, not stream
     * errors.
     */
    private ObservableSource<Result2<SkuMetadata>> chainSkuDownload(Result2<SkuMetadata> result, TaskOptions options, boolean genericSkuFromCamera,
                                                       final String currentLanguage, Scheduler scheduler) {
        if (!result.hasValue()) {
            return Observable.just(new Result2<SkuMetadata>(result.getError()));
        }
        if (isLocaleMismatch(options.locale)) {
            return Observable.just(new Result2<SkuMetadata>(new CancellationException()));
        }
        final SkuMetadata metadata = (SkuMetadata) result.getValue();
        if (genericSkuFromCamera) {
            SkuManager flow = genericFlow.get();
            if (flow != null && flow.isCancelled()) {
                ConsultationModeUnit.log(TAG, "generic sku been canceled, cancel downlaod sku " + metadata.getGuid());
                return Observable.just(new Result2<SkuMetadata>(new CancellationException()));
            }
        }
        // Holding downloadLock across the lookups and putCallback keeps two calls for one guid
        // from both starting a chain.
        synchronized (downloadLock) {
            ConsultationModeUnit.log(TAG, "begin check if sku " + metadata.getGuid() + " is ready");
            final SkuDownloadManager.SkuDownloadGroup downloads = downloadRegistry.getOrCreateGroup(currentLanguage);
            SkuDownloader downloader = downloads.getDownloader(metadata.getGuid());
            if (downloader != null) {
                ConsultationModeUnit.log(TAG, metadata.getGuid() + " is downloading");
                // A HIGH request cancels the downloader currently running for the guid before a
                // chain is chosen.
                if (options.priority == NetworkTaskManager.TaskPriority.HIGH) {
                    downloader.cancelAll();
                }
            }
            // An in-flight chain is reused. A HIGH request also moves the guid's queued task, or
            // its future one, to HIGH through raisePriority.
            Observable<Result2<SkuMetadata>> processing = downloads.getCallback(metadata.getGuid());
            if (processing != null) {
                ConsultationModeUnit.log(TAG, metadata.getGuid() + " is processing");
                if (options.priority == NetworkTaskManager.TaskPriority.HIGH) {
                    raisePriority(metadata.getGuid());
                }
                return processing;
            }
            Observable ret;
            // The branches are tried in order: update-only, download-only, download-and-process,
            // then report-ready. needsDownloadAndProcess is only reached when both earlier checks
            // fail.
            if (isJustUpdate(metadata, currentLanguage, options.context)) {
                ConsultationModeUnit.log(TAG, "isJustUpdate id: " + metadata.getGuid());
                ret = chainUpdate(metadata, options.priority, genericSkuFromCamera, options, scheduler);
            } else if (isJustDownload(metadata, currentLanguage, options.context)) {
                ConsultationModeUnit.log(TAG, "isJustDownload id: " + metadata.getGuid());
                SkuDownloader newDownloader = new SkuDownloader(metadata, currentLanguage, options);
                downloads.putDownloader(metadata.getGuid(), newDownloader);
                ret = chainJustDownload(metadata, newDownloader.download(), options);
            } else if (needsDownloadAndProcess(metadata, currentLanguage, options.context)) {
                ConsultationModeUnit.log(TAG, "isNeedDownloadAndProcess id: " + metadata.getGuid());
                SkuDownloader newDownloader = new SkuDownloader(metadata, currentLanguage, options);
                downloads.putDownloader(metadata.getGuid(), newDownloader);
                ret = chainDownloadAndProcess(metadata, newDownloader.download(), options.priority, genericSkuFromCamera, options, scheduler);
            } else {
                ConsultationModeUnit.log(TAG, "chainReportReady id: " + metadata.getGuid());
                ret = chainReportReady(metadata, options);
            }
            // cache() replays the results to every subscriber and subscribes upstream only once.
            // doFinally removes the callback when the chain ends, so a later request starts fresh.
            Observable shared = ret.doFinally(() -> downloads.removeCallback(metadata.getGuid())).cache();
            downloads.putCallback(metadata.getGuid(), shared);
            return shared;
        }
    }

    public static boolean isJustUpdate(SkuMetadata metadata, String language, NetworkTaskContext context) {
        return SkuDownloader.isUpdateOnly(metadata, language, context);
    }

    /**
     * True when the sku_update table holds the SKU for this language, its files for that row are
     * not ready, and developer mode is off. Example: update row present, files missing, developer
     * mode off gives true.
     */
    public static boolean isJustDownload(SkuMetadata metadata, final String language, final NetworkTaskContext context) {
        Log.debug(TAG, "check sku " + metadata.getGuid() + " just need download");
        //check sku_update table
        SkuMetadata updateInfo = SkuUpdateDao.findSku(YmkDatabase.getReadableDatabaseFor(context), metadata.getGuid(), language);
        return updateInfo != null && !SkuDownloader.isReady(updateInfo, language, context) && !QuickLaunchPreferenceHelper.SkuSettings.isDeveloperMode();
    }

    /**
     * Reports the stored update row as ready at once, then downloads the files. The emitted result
     * carries the metadata from the download chain, and errors become error Result2 values.
     */
    public final Observable<Result2<SkuMetadata>> chainJustDownload(SkuMetadata metadata, Single<SkuMetadata> download, final TaskOptions options) {
        SkuMetadata updateInfo = SkuUpdateDao.findSku(YmkDatabase.getReadableDatabaseFor(options.context), metadata.getGuid(), options.language);
        if (updateInfo != null) {
            // The stored update row takes the incoming SKU version (lastModified; the SKU's items
            // carry no version of their own) before it is reported as ready.
            updateInfo.setLastModified(metadata.getLastModified());
        }
        // The download runs on the class scheduler field, because no scheduler parameter exists
        // here.
        return chainReportReady(updateInfo, options)
                .flatMap(ready -> chainDownload(metadata, download, options.language, scheduler))
                .map(result -> new Result2<SkuMetadata>((SkuMetadata) result.getValue()))
                .onErrorReturn(err -> {
                    ConsultationModeUnit.logError(TAG, "chainJustDownload", err);
                    return (new Result2<SkuMetadata>(err));
                });
    }

    /**
     * The locale is checked when the chain is subscribed, not when it is built. A mismatch becomes
     * an error Result2 holding CancellationException.
     */
    public final Observable<Result2<SkuMetadata>> chainReportReady(SkuMetadata metadata, final TaskOptions options) {
        return Single.just(metadata).map(readyMetadata -> {
            if (isLocaleMismatch(options.locale)) {
                throw new CancellationException();
            } else {
                return new Result2<SkuMetadata>(readyMetadata);
            }
        }).onErrorReturn(err -> {
            ConsultationModeUnit.logError(TAG, "chainReportReady", err);
            return (new Result2<SkuMetadata>(err));
        }).toObservable();
    }

    /**
     * Cases: an update row exists gives true; no row but files ready gives true; no row, files
     * missing and panels present gives false; no row, files missing, no panels and no patterns
     * gives true.
     */
    public static boolean needsDownloadAndProcess(SkuMetadata metadata, String currentLanguage, NetworkTaskContext context) {
        boolean inUpdateTable = SkuUpdateDao.existsSku(YmkDatabase.getReadableDatabaseFor(context), metadata.getGuid(), currentLanguage);
        // Not in the update table and not downloaded: only when no panel or pattern data exists.
        if (!inUpdateTable && !SkuDownloader.isReady(metadata, currentLanguage, context)) {
            if (PanelDataCenter.queryPanels(metadata, Collections.emptyList(), context).size() != 0) {
                return false;
            }
            return PatternRepository.queryBySku(YmkDatabase.getReadableDatabaseFor(context), metadata.getGuid()).size() == 0;
        }
        return true;
    }

    /**
     * The downloader is removed from the group on success, error or disposal. The result carries
     * the original metadata, not the value the download emits.
     */
    public final ObservableSource<Result2<SkuMetadata>> chainDownload(final SkuMetadata metadata, Single<SkuMetadata> download, final String language, Scheduler scheduler) {
        return download.observeOn(scheduler)
                .doFinally(() -> finishChainDownload(language, metadata))
                .map(downloaded -> new Result2<SkuMetadata>(metadata))
                .doOnSuccess(result -> ConsultationModeUnit.log(TAG, "download sku success " + metadata.getGuid()))
                .doOnError(err -> ConsultationModeUnit.log(TAG, "download sku failed " + metadata.getGuid()))
                .toObservable();
    }

    /**
     * Processing starts only after the download succeeds. An error from either step becomes an
     * error Result2.
     */
    public final Observable<Result2<SkuMetadata>> chainDownloadAndProcess(SkuMetadata metadata, Single<SkuMetadata> download,
            NetworkTaskManager.TaskPriority priority, final boolean genericSkuFromCamera, final TaskOptions taskOptions, Scheduler scheduler) {
        return Single.fromObservable(chainDownload(metadata, download, taskOptions.language, scheduler))
                .flatMap(result -> onMetadataReady(priority, genericSkuFromCamera, taskOptions, result))
                .observeOn(scheduler)
                .doOnSuccess(result -> Log.debug(TAG, "sku " + metadata.getGuid() + " chainDownloadAndProcess success"))
                .onErrorReturn(err -> {
                    ConsultationModeUnit.logError(TAG, "chainDownloadAndProcess", err);
                    return new Result2<SkuMetadata>(err);
                })
                .toObservable();
    }

    /**
     * Wrapping in Single.just defers updateSku until subscription, so its cancellation and locale
     * checks run when the shared chain is first subscribed.
     */
    public final Observable<Result2<SkuMetadata>> chainUpdate(SkuMetadata metadata, NetworkTaskManager.TaskPriority priority, boolean genericSkuFromCamera, TaskOptions options, Scheduler scheduler) {
        return Single.just(metadata).flatMap(ignored -> updateSku(metadata, priority, genericSkuFromCamera, options)).observeOn(scheduler).onErrorReturn(err -> {
            ConsultationModeUnit.logError(TAG, "chainUpdate", err);
            return new Result2<SkuMetadata>(err);
        }).toObservable();
    }

    /**
     * fromCallable defers the list until subscription. fromCallable rejects a null value, so
     * metadataList must be non-null. With a null mode, order is unchanged.
     */
    public final Observable<SkuMetadata> sortedSkus(@NonNull Collection<SkuMetadata> metadataList,
                                               @Nullable SkuBeautyMode.FeatureType mode, boolean fromCamera,
                                               @NonNull String language, boolean genericSkuFromServer) {
        Observable skus = Observable.fromCallable(() -> metadataList)
                .flatMap(collection -> Observable.fromIterable(metadataList));
        // Items whose feature type equals mode, case-insensitively, score 1 and sort first.
        // RxJava's sorted uses Collections.sort, so ties keep input order. Example: [eye, lip1,
        // blush, lip2] become [lip1, lip2, eye, blush].
        return mode != null ? skus.sorted((Comparator<SkuMetadata>) (m1, m2) -> {
            int i1 = mode.toString().equalsIgnoreCase(m1.getFeatureType()) ? 1 : 0;
            int i2 = mode.toString().equalsIgnoreCase(m2.getFeatureType()) ? 1 : 0;
            return i2 - i1;
        }) : skus;
    }

    /**
     * Update the given SKU and save its info to DB.
     */
    public final Single<Result2<SkuMetadata>> updateSku(final SkuMetadata metadata, final NetworkTaskManager.TaskPriority priority, final boolean genericSkuFromCamera, final TaskOptions options) {
        if (genericSkuFromCamera) {
            SkuManager flow = genericFlow.get();
            if (flow != null && flow.isCancelled()) {
                return Single.error(new CancellationException());
            }
        }
        if (isLocaleMismatch(options.locale)) {
            return Single.error(new CancellationException());
        }

        // A serialized ReplaySubject keeps the result for a subscriber that arrives after the task
        // has already finished.
        final io.reactivex.subjects.Subject subject = ReplaySubject.create().toSerialized();

        downloadExecutor.execute(new PrioritySkuTask(new PrioritySkuTask.PrioritySkuTaskBody() {
            @Override
            public void run() {
                if (!isCanceled() && !isLocaleMismatch(options.locale)) {
                    try {
                        updateSkus(Collections.singletonList(metadata), options.language, options.context);
                        saveSkuInfo(buildSkuInfo(metadata, options.language, options.context), options.context);
                        ConsultationModeUnit.log(TAG, "update sku success " + metadata.getGuid());
                        subject.onNext(new Result2<SkuMetadata>(metadata));
                        subject.onComplete();
                    } catch (Throwable err) {
                        subject.onError(err);
                    }
                    return;
                }
                subject.onError(new CancellationException());
            }
        }, metadata, priority));
        return subject.firstOrError();
    }

    /**
     * Parses the downloaded SKU into the database on the download executor, then saves its info,
     * emitting firstResult on success. The same cancellation and locale checks as updateSku apply
     * before queueing and when the task runs.
     */
    public final Single<Result2<SkuMetadata>> parseAndInsertSku(final Result2<SkuMetadata> firstResult, final SkuMetadata metadata, final NetworkTaskManager.TaskPriority priority, boolean genericSkuFromCamera, final TaskOptions options) {
        if (genericSkuFromCamera) {
            SkuManager flow = genericFlow.get();
            if (flow != null && flow.isCancelled()) {
                return Single.error(new CancellationException());
            }
        }
        if (isLocaleMismatch(options.locale)) {
            return Single.error(new CancellationException());
        }

        final io.reactivex.subjects.Subject subject = ReplaySubject.create().toSerialized();

        // Holding queueLock across removing the guid from priorityGuids and queueing the task
        // means raisePriority sees either the guid recorded or the task queued, never neither.
        synchronized (queueLock) {
            // Example: raisePriority ran for guid g before its task existed, so g is in
            // priorityGuids and this task is queued HIGH even when priority is LOW.
            final NetworkTaskManager.TaskPriority actualPriority = priorityGuids.remove(metadata.getGuid()) ? NetworkTaskManager.TaskPriority.HIGH : priority;

            Runnable runnable = new PrioritySkuTask(new PrioritySkuTask.PrioritySkuTaskBody() {
                @Override
                public void run() {

                    try {
                        if (isCanceled() || isLocaleMismatch(options.locale)) {
                            subject.onError(new CancellationException());
                        } else {
                            ConsultationModeUnit.log(TAG, "begin parse sku and insert db " + metadata.getGuid() + " with priority " + String.valueOf(actualPriority));
                            // Thread priority follows the caller's priority argument only. A
                            // priority taken from priorityGuids changes queue order but not thread
                            // priority.
                            if (priority == NetworkTaskManager.TaskPriority.HIGH) {
                                ConsultationModeUnit.log(TAG, "change thread priority, old:" + Process.getThreadPriority(Process.myTid()) + ", new:" + Process.THREAD_PRIORITY_DEFAULT);
                                Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                            }
                            // Ready files with no update row are parsed straight from the
                            // downloaded zip. Otherwise the full updateSkus path runs, including
                            // template and file deletion.
                            if (SkuDownloader.isReady(metadata, options.language, options.context) && !SkuUpdateDao.existsSku(YmkDatabase.getReadableDatabaseFor(options.context), metadata.getGuid(), options.language)) {
                                // download zip already exists
                                ConsultationModeUnit.log(TAG, "sku " + metadata.getGuid() + " begin parse sku");
                                SkuTaskBatch task = new SkuTaskBatch(metadata, options.language, options.context);
                                task.execute();
                            } else {
                                ConsultationModeUnit.log(TAG, "sku " + metadata.getGuid() + " begin update sku");
                                updateSkus(Collections.singletonList(metadata), options.language, options.context);
                            }
                            ConsultationModeUnit.log(TAG, "finish parse sku and insert db" + metadata.getGuid());
                            saveSkuInfo(buildSkuInfo(metadata, options.language, options.context), options.context);
                            ConsultationModeUnit.log(TAG, "load sku success " + metadata.getGuid());
                            subject.onNext(firstResult);
                            subject.onComplete();
                        }
                    } catch (Throwable err) {
                        subject.onError(err);
                    } finally {
                        // The executor thread is reused, so its background priority is restored
                        // after every task, whether the task succeeded or failed.
                        if (Process.getThreadPriority(Process.myTid()) != Process.THREAD_PRIORITY_BACKGROUND) {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        }
                    }
                }
            }, metadata, actualPriority);
            downloadExecutor.execute(runnable);
        }
        return subject.firstOrError();
    }

    /**
     * Writes through a writable database obtained for the given context.
     */
    public static void saveSkuInfo(@NonNull SkuInfo skuInfoToSave, @NonNull NetworkTaskContext context) {
        writeSkuInfo(YmkDatabase.getWritableDatabaseFor(context), skuInfoToSave);
    }

    /**
     * The image zip folder is always used. The DFP folder is used only when the DFP URL has a
     * non-empty path, and otherwise SkuInfoFactory.EMPTY_FILE is used.
     */
    public static SkuInfo buildSkuInfo(SkuMetadata srcQueryInfo, String language, NetworkTaskContext context) {
        File vFile = new File(SkuDownloader.getTypeFolder(srcQueryInfo, SkuDownloader.DownloadType.IMAGE_ZIP, language, context));
        File dFile = SkuInfoFactory.EMPTY_FILE;
        if (srcQueryInfo.getDfpUrl() != null && !TextUtils.isEmpty(srcQueryInfo.getDfpUrl().getPath())) {
            dFile = new File(SkuDownloader.getTypeFolder(srcQueryInfo, SkuDownloader.DownloadType.DFP_ZIP, language, context));
        }
        return SkuInfoFactory.createSkuInfo(srcQueryInfo, vFile, dFile, language);
    }

    /**
     * The SKU row is written before its items. Both use insert-or-replace, so saving the same SKU
     * again overwrites rather than duplicates.
     */
    public static void writeSkuInfo(SQLiteDatabase db, @NonNull SkuInfo skuInfo) {
        SkuDao.insertOrReplace(db, SkuInfoFactory.wrapSkuInfo(skuInfo));
        SkuItemDao.insertOrReplaceAll(db, SkuInfoFactory.toMetadataList(skuInfo));
    }

    /**
     * Download SKUs from server and process to SKU table.
     *
     * @param skuIds SKU ID list
     *
     * @return An {@code Observable} object that emits the result of each requested SKU.
     */
    public Observable<Result2<SkuMetadata>> downloadSkus(TaskOptions options, @NonNull String... skuIds) {
        return downloadSkuByGuids(Lists.newArrayList(skuIds), options);
    }

    /**
     * Only the priority is set, and the builder supplies the other options.
     */
    public Observable<Result2<SkuMetadata>> downloadSkuCollectionHigh(@NonNull Collection<String> skuIds) {
        return downloadSkuByGuids(skuIds, new TaskOptions.Builder()
                .setPriority(NetworkTaskManager.TaskPriority.HIGH).build());
    }

    /**
     * Download SKUs from server and process to SKU table.
     *
     * @param skuIds SKU ID list
     *
     * @return A {@code Observable} object that emits the result of each requested SKU.
     */
    public Observable<Result2<SkuMetadata>> downloadSkusHigh(@NonNull String... skuIds) {
        return downloadSkuByGuids(Lists.newArrayList(skuIds), new TaskOptions.Builder()
                .setPriority(NetworkTaskManager.TaskPriority.HIGH).build());
    }

    /**
     * Download item files from server, Confirm item files and save to SKU table.
     *
     * @param metadataList the collection of SKU metadata need to download and process DB.
     * @param options Configuration of task
     *
     * @return A {@code Observable} object that emits the result of each SKU.
     */
    public Observable<Result2<SkuMetadata>> downloadMetadataSkus(@NonNull Collection<SkuMetadata> metadataList,  @NonNull TaskOptions options) {
        return downloadMetadataSkusWith(metadataList, options, false);
    }

    /**
     * Uses the class's one-thread scheduler for sorting and validation.
     */
    public Observable<Result2<SkuMetadata>> downloadMetadataSkusWith(@NonNull Collection<SkuMetadata> metadataList, @NonNull TaskOptions options, boolean genericSkuFromCamera) {
        return downloadSkuByMetadata(metadataList, options, genericSkuFromCamera, scheduler);
    }

    /**
     * Compares with the stored locale. A null language matches only a null stored locale, and any
     * other difference counts as a mismatch, which cancels work.
     */
    public static boolean isLocaleMismatch(CharSequence language) {
        return !TextUtils.equals(LocaleHelper.getStoredLocale(), language);
    }

    public static boolean isSkuExpiryIgnored() {
        boolean developerMode = QuickLaunchPreferenceHelper.SkuSettings.isDeveloperMode();
        // With the test config enabled and developer mode off, the test helper's developer mode
        // decides. Otherwise the preference's developer mode decides. Example: test on, preference
        // off, test developer mode on gives true.
        return TestConfigHelper.getInstance().isTestConfigEnabled() && !developerMode ? TestConfigHelper.getInstance().isDeveloperMode() : developerMode;
    }

    public static boolean isOutOfDate(@NonNull SkuMetadata metadata, boolean ignoreExpiry) {
        long currentTimeMillis = System.currentTimeMillis();
        long startDate = metadata.getStartDate();
        long endDate = metadata.getEndDate();
        // Outside the start to end window, unless either ignore flag is set. Example: start 1000,
        // end 2000, now 2500 means out of date; ignoreExpiry true means not.
        return !ignoreExpiry && !isSkuExpiryIgnored() && (startDate > currentTimeMillis || endDate < currentTimeMillis);
    }

    /**
     * Moves the guid's queued tasks to HIGH. When none is queued, the guid is recorded so
     * parseAndInsertSku queues it HIGH later. A task already running is not affected.
     */
    public final void raisePriority(String guid) {
        synchronized (queueLock) {
            boolean modified = false;
            List<Runnable> allQueuedDownloads = new ArrayList<>();
            // Draining and re-offering under queueLock lets the PriorityBlockingQueue order the
            // replaced tasks anew.
            downloadQueue.drainTo(allQueuedDownloads);
            for (Runnable r : allQueuedDownloads) {
                PrioritySkuTask item = (PrioritySkuTask) r;
                if (TextUtils.equals(item.getMetadata().getGuid(), guid)) {
                    item = PrioritySkuTask.withPriority(item, NetworkTaskManager.TaskPriority.HIGH);
                    downloadQueue.offer(item);
                    modified = true;
                } else {
                    downloadQueue.offer(item);
                }
            }
            // Also reached when the guid's task is running or finished, leaving a guid in
            // priorityGuids until a later parseAndInsertSku or cancelMatching removes it.
            if (!modified) {
                priorityGuids.add(guid);
            }
        }
    }

    /**
     * Removing the downloader makes later chainSkuDownload calls stop treating the SKU as
     * downloading.
     */
    private void finishChainDownload(String language, SkuMetadata metadata) throws Exception {
        SkuDownloadManager.SkuDownloadGroup downloads = downloadRegistry.getOrCreateGroup(language);
        ConsultationModeUnit.log(TAG, "chainDownload#doFinally");
        downloads.removeDownloader(metadata.getGuid());
    }

    /**
     * firstResult must hold a value. A fresh Result2 wrapping that metadata is what
     * parseAndInsertSku emits.
     */
    private SingleSource<Result2<SkuMetadata>> onMetadataReady(NetworkTaskManager.TaskPriority priority, boolean genericSkuFromCamera, TaskOptions options, Result2<SkuMetadata> firstResult) throws Exception {
        SkuMetadata metadata = (SkuMetadata) firstResult.getValue();
        return parseAndInsertSku(new Result2<SkuMetadata>(metadata), metadata, priority, genericSkuFromCamera, options);
    }

    /**
     * Returns a Result2 instead of throwing, so one expired or cancelled SKU does not end the
     * whole stream. chainSkuDownload passes such errors on.
     */
    private Result2<SkuMetadata> checkMetadataValid(boolean ignoreExpiry, boolean genericSkuFromCamera, SkuMetadata metadata) throws Exception {
        if (isOutOfDate(metadata, ignoreExpiry)) {
            ConsultationModeUnit.log(TAG, "sku " + metadata.getGuid() + " out od date");
            return new Result2<>(new YMKNetworkAPI.TemplateOutOfDateException());
        }
        if (genericFlow != null && genericSkuFromCamera) {
            SkuManager flow = genericFlow.get();
            if (flow != null && flow.isCancelled()) {
                ConsultationModeUnit.log(TAG, "sku  download canceled");
                return new Result2<>(new CancellationException());
            }
        }
        return new Result2<>(metadata);
    }

    /**
     * Binds the two flags into a mapper for use in downloadSkuByMetadata's map step.
     */
    public final io.reactivex.functions.Function<SkuMetadata, Result2<SkuMetadata>> metadataValidator(final boolean genericSkuFromCamera, final boolean ignoreExpiry) {
        return metadata -> SkuManager2.this.checkMetadataValid(ignoreExpiry, genericSkuFromCamera, metadata);
    }

    /**
     * Nothing runs until subscription, and each subscription runs the cancel step again on the io
     * scheduler.
     */
    public Completable getSkuCancelChain() {
        return createCancelChain().subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Loads the beauty profile for the config's profile key, then queries cached guids.
     * getQueryResult receives the profile but queries with the config alone.
     */
    public static Single<Collection<String>> queryCachedSkus(@NonNull final RequestSkuTask.RequestSkuConfig requestConfig) {
        return new Factory.Builder().key(requestConfig.profileKey).get().flatMap(beautyProfile -> getQueryResult(requestConfig, (BeautyProfile) beautyProfile));
    }

    private static SingleSource getQueryResult(final RequestSkuTask.RequestSkuConfig requestConfig, BeautyProfile beautyProfile) throws Exception {
         return SkuFetcher.queryCachedGuids(requestConfig);
    }

    /**
     * Two static guid lists shared process-wide. clearLists empties them in place, so the lists
     * handed to the setters must be mutable, and the caller's own list objects are emptied too.
     */
    public static class SkuIdLists {
       public static List<String> firstSkuIds;
       public static List<String> secondSkuIds;


        /**
         * Null or empty lists are left alone. Cleared lists keep their references, so getters
         * return empty lists afterwards, not null.
         */
        public static void clearLists() {
           if (!CollectionUtils.isEmpty(firstSkuIds)) {
               firstSkuIds.clear();
           }

           if (!CollectionUtils.isEmpty(secondSkuIds)) {
               secondSkuIds.clear();
           }
        }

        public static List<String> getFirstList() {
            return firstSkuIds;
        }

        public static List<String> getSecondList() {
            return secondSkuIds;
        }

        public static void setFirstList(List<String> firstList) {
            firstSkuIds = firstList;
        }

        public static void setSecondList(List<String> secondList) {
            secondSkuIds = secondList;
        }
   }

    private static boolean notInCollection(Collection<String> collection, String s) {
        return !collection.contains(s);
    }
}
