/*
 * Fetches the SKU tree of each feature type from the server, then the metadata of every listed
 * SKU, with the requests chained as RxJava streams. querySkuTreeWithMetadata drives the whole
 * path. queryAllSkuTrees asks for each type's tree in turn, and prepareMetadataBlocks flattens the
 * trees into blocks while recording each type's guids in a shared map. queryMetadataForBlocks then
 * queries the blocks one after another, and finishMetadataUpdate compares the results with the
 * local cache to find changed ids. A failed type or block falls back to an empty result, but a
 * CancellationException, thrown once the token reports cancellation, is passed on and ends the
 * flow.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.util.Pair;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import checks.Preconditions2;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

import com.pf.common.network.NetworkResponse;
import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import app.response.BeautyProfile;

import zenratro.SkuListResponse;

import skucommon.CancellationToken;

import app.util.ChunkIterator;
import app.util.Exceptions;

/**
 * Queries SKU trees and SKU metadata from the server.
 */
public final class SkuFetcher {

    private static final String TAG = "SkuManager";

    /**
     * Token whose isCancelled is constantly false, used by queryAllSkuIds, which has nothing that
     * could cancel it.
     */
    public static final CancellationToken NOT_CANCELLED = new CancellationToken() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    /**
     * The map is created per call and shared by two steps: prepareMetadataBlocks fills it with
     * each type's guids and finishMetadataUpdate reads it. It is a concurrent map because the two
     * lambdas can run on different threads.
     */
    public static io.reactivex.Single<SkuUpdateResult> querySkuTreeWithMetadata(@NonNull final RequestSkuTask.RequestSkuConfig config, @NonNull final CancellationToken token) {
        final Map<String, Collection<String>> skuIdsByType = new ConcurrentHashMap<>();
        // The single list of trees becomes a one-item Observable and is mapped to a collection of
        // blocks. Each block's metadata Single is concatenated in order, and concatMapIterable
        // with identity flattens every block's collection into single metadata items. toList
        // gathers those items back into one list for the final step.
        return queryAllSkuTrees(config, token)
                .toObservable()
                .map(trees -> prepareMetadataBlocks(skuIdsByType, token, trees))
                .concatMap(skuIdBlocks -> queryMetadataForBlocks(config, token, skuIdBlocks))
                .concatMapIterable(io.reactivex.internal.functions.Functions.identity())
                .toList()
                .map(metadataBlocks -> finishMetadataUpdate(token, config, skuIdsByType, (List) metadataBlocks));
    }

    public static io.reactivex.Single<Collection<SkuMetadata>> queryMetadataForSkus(@NonNull Collection<SkuListResponse.SkuEntry> skus, @NonNull RequestSkuTask.RequestSkuConfig parent, @NonNull final CancellationToken token) {
        // The required ids are a lazy Guava view over the entries, so each guid is read whenever
        // the view is iterated, and a null entry fails at that point.
        final RequestSkuTask.RequestSkuConfig config = new RequestSkuTask.RequestSkuConfig.RequestSkuConfigBuilder(parent).setRequiredIds(Collections2.transform(skus, new Function<SkuListResponse.SkuEntry, String>() {
            @Override
            @NullableDecl
            public String apply(@NullableDecl SkuListResponse.SkuEntry entry) {
                return Preconditions2.checkNotNull(entry).getSkuGuid();
            }
        })).build();
        ConsultationModeUnit.logInfo(TAG, "begin query sku " + skus + " metadata from server with priority " + config.priority);
        // A failed request yields an empty collection so that one bad block does not end the whole
        // metadata flow, except for cancellation, which emptyMetadataOnError rethrows. A
        // successful request still checks the token before its result is used.
        return RequestSkuTask.createFlow(config)
                .map(metadata -> (Collection<SkuMetadata>) returnMetadata(token, metadata))
                .onErrorReturn(e -> (Collection<SkuMetadata>) emptyMetadataOnError(e));
    }

    public static io.reactivex.Single<List<SkuTree>> queryAllSkuTrees(@NonNull final RequestSkuTask.RequestSkuConfig config, @NonNull final CancellationToken token) {
        // concatMap subscribes to the next type only after the previous one completes, so types
        // are queried strictly in the order of getFeatureTypeNames. The list holds one SkuTree per
        // type, with the shared EMPTY tree in place of a type whose request failed.
        return io.reactivex.Observable.fromIterable(SkuManager2.getFeatureTypeNames())
                .concatMap(featureType -> querySkuTreeOfType(config, token, featureType))
                .toList();
    }

    /**
     * Errors other than cancellation become SkuTree.EMPTY, which later steps skip by reference
     * comparison.
     */
    public static io.reactivex.ObservableSource querySkuTreeOfType(final RequestSkuTask.RequestSkuConfig config, final CancellationToken token, String ft) throws Exception {
        return querySkuTreeByType(ft, config)
                .toObservable()
                .map(pair -> buildSkuTree(token, pair))
                .onErrorReturn(error -> emptySkuTreeOnError(error));
    }

    public static SkuTree emptySkuTreeOnError(Throwable error) throws Exception {
        rethrowIfCancelled(error);
        ConsultationModeUnit.logWarning(TAG, " get sku tree failed, return empty collection", error);
        return SkuTree.getEmpty();
    }

    /**
     * The pair's first element is the feature type name and its second the server response, as
     * built by pairTypeWithResponse. The token is checked after the response arrives, so a
     * cancelled flow stops before a tree is built.
     */
    public static SkuTree buildSkuTree(CancellationToken token, Pair tree) throws Exception {
        ConsultationModeUnit.logInfo(TAG, " get sku tree returned with response");
        throwIfCancelled(token);
        return new SkuTree((String) tree.first, ((SkuListResponse) tree.second).getSkus());
    }

    /**
     * Used by the error fallbacks so that cancellation is never turned into an empty result; any
     * other error is left for the caller to absorb.
     */
    public static void rethrowIfCancelled(@NonNull Throwable e) {
        if (e instanceof CancellationException)
            throw Exceptions.propagate(e);
    }

    /**
     * buildSkuTree, prepareMetadataBlocks, finishMetadataUpdate and returnMetadata call this
     * before using what they received.
     */
    public static void throwIfCancelled(@NonNull CancellationToken token) {
        if (token.isCancelled()) {
            ConsultationModeUnit.logInfo(TAG, "Cancel reuqest generic sku");
            throw new CancellationException();
        }
    }

    /**
     * The request carries the config's priority. doOnSuccess saves the response through
     * SkuCacheHelper before downstream steps see it, so the cache is written even if the flow is
     * cancelled right after.
     */
    public static io.reactivex.Single<Pair<String, SkuListResponse>> querySkuTreeByType(@NonNull final String ft, @NonNull final RequestSkuTask.RequestSkuConfig parent) {
        ConsultationModeUnit.logInfo(TAG, "querySkuTreeByType type=" + ft + ", brandId=" + parent.brandId + ", secretIds=" + parent.secretIds + ", priority=" + parent.priority);
        return new Factory.SkuTreeRequest(ft, parent)
                .setPriority(parent.priority)
                .toObservable()
                .map(response -> pairTypeWithResponse(ft, response))
                .doOnSuccess(pair -> cacheSkuTree(parent, ft, pair));
    }

    public static Pair<String, SkuListResponse> pairTypeWithResponse(String ft, NetworkResponse response) throws Exception {
        // A body of another type throws ClassCastException, which querySkuTreeOfType turns into an
        // empty tree.
        return Pair.create(ft, (SkuListResponse) response.getBody());
    }

    public static void cacheSkuTree(RequestSkuTask.RequestSkuConfig config, String type, Pair pair) throws Exception {
        // An exception here fails the tree Single, and through querySkuTreeOfType that type is
        // then left empty.
        SkuCacheHelper.SkuCacheWriter.create(config.callback, type, config).save((SkuListResponse) pair.second);
    }

    /** The SKUs among the config's lookup guids that have a cached row for its language. */
    public static io.reactivex.Single<Collection<String>> queryCachedGuids(@NonNull final RequestSkuTask.RequestSkuConfig config) {
        // The database is read only when the Single is subscribed, once per guid in
        // config.secretIds. Guids are kept in input order, and with no ids the result is an empty
        // list.
        return io.reactivex.Single.fromCallable(() -> {
            final android.database.sqlite.SQLiteDatabase db = app.ids.YmkDatabase.getReadableDatabaseFor(config.cachePolicy);
            final Collection<String> cached = new ArrayList<>();
            for (String guid : config.secretIds) {
                if (veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadataDao.getSkuByGuid(db, guid, config.label) != null) {
                    cached.add(guid);
                }
            }
            return cached;
        });
    }

    public static io.reactivex.Single<Collection<String>> queryAllSkuIds(@NonNull RequestSkuTask.RequestSkuConfig config) {
        // Collects the guids of all trees without cancellation support; a type whose request
        // failed contributes nothing.
        return queryAllSkuTrees(config, NOT_CANCELLED)
                .map(trees -> collectSkuTreeItems(trees))
                .map(skus -> transformToSkuIds(skus));
    }

    public static Collection<String> transformToSkuIds(List<SkuListResponse.SkuEntry> skuEntries) throws Exception {
        // Returns a lazy view, so guids are read each time the result is iterated and a null entry
        // throws then, not here.
        return Collections2.transform(skuEntries, new Function<SkuListResponse.SkuEntry, String>() {
            @Override
            @NullableDecl
            public String apply(@NullableDecl SkuListResponse.SkuEntry entry) {
                return Preconditions2.checkNotNull(entry).getSkuGuid();
            }
        });
    }

    public static List collectSkuTreeItems(List trees) throws Exception {
        List skus = new ArrayList<>();
        for (SkuTree tree : (List<SkuTree>) trees) {
            // Skips the shared empty tree by reference; the result keeps type order, then server
            // order within each type.
            if (tree != SkuTree.getEmpty())
                skus.addAll(SkuTree.getSkus(tree));
        }
        return skus;
    }

    /**
     * Records the sku ids of every type and splits all skus into blocks of 30 for the metadata queries.
     */
    public static Collection prepareMetadataBlocks(Map skuIdsByType, CancellationToken token, List trees) throws Exception {
        List skus = new ArrayList<>();
        for (SkuTree tree : (List<SkuTree>) trees) {
            if (tree != SkuTree.getEmpty()) {
                skus.addAll(SkuTree.getSkus(tree));
                // The per-type value is a lazy view of guids over the tree's entries, and
                // finishMetadataUpdate checks membership in it. A repeated type id replaces the
                // earlier list.
                skuIdsByType.put(SkuTree.getTypeId(tree), Lists.transform(SkuTree.getSkus(tree), new Function<SkuListResponse.SkuEntry, String>() {
                    @Override
                    @NullableDecl
                    public String apply(@NullableDecl SkuListResponse.SkuEntry entry) {
                        return Preconditions2.checkNotNull(entry).getSkuGuid();
                    }
                }));
            }
        }
        ConsultationModeUnit.logInfo(TAG, "get all sku tree from server, prepare block iterator for query metadata");
        throwIfCancelled(token);
        // Each chunk's start and end select a range of the flattened entries, and 30 is the block
        // size handed to ChunkIterator.
        Iterator<ChunkIterator.Chunk> blocks = new ChunkIterator(skus.size(), 30);
        Collection skuIdBlocks = new ArrayList<>();
        while (blocks.hasNext()) {
            ChunkIterator.Chunk block = blocks.next();
            // subList returns views backed by skus rather than copies; they stay valid because
            // skus is not modified after this loop.
            skuIdBlocks.add(skus.subList(block.start, block.end));
        }
        ConsultationModeUnit.logInfo(TAG, "get all sku tree from server, finish prepare block iterator for query metadata");
        return skuIdBlocks;
    }

    public static io.reactivex.ObservableSource queryMetadataForBlocks(final RequestSkuTask.RequestSkuConfig config, final CancellationToken token, Collection skuIdBlocks) throws Exception {
        // Blocks are queried one at a time in order, and each emits one collection, which is empty
        // if that block's request failed.
        return io.reactivex.Observable.fromIterable(skuIdBlocks).concatMap(skuIdBlock -> queryMetadataForBlock(config, token, (List) skuIdBlock));
    }

    public static io.reactivex.ObservableSource queryMetadataForBlock(RequestSkuTask.RequestSkuConfig config, CancellationToken token, List skuIdBlock) throws Exception {
        // The block holds SkuEntry values, which queryMetadataForSkus maps to guids for its
        // request.
        return queryMetadataForSkus(skuIdBlock, config, token).toObservable();
    }

    public static SkuUpdateResult finishMetadataUpdate(CancellationToken token, RequestSkuTask.RequestSkuConfig config, Map skuIdsByType, List metadataBlocks) throws Exception {
        ConsultationModeUnit.logInfo(TAG, "get sku metadata from server finish, begin update cache");
        throwIfCancelled(token);
        SkuUpdateResult.SkuUpdateBuilder builder = new SkuUpdateResult.SkuUpdateBuilder(metadataBlocks);
        ConsultationModeUnit.logInfo(TAG, "check sku language and consultation status");
        // Because && binds tighter than ||, an expired consultation marks the result cleared on
        // its own, while a language change counts only when generic SKUs are included.
        if (config.isIncludeGeneric && SkuCacheHelper.isLanguageChanged(Collections.singleton(config.label)) || SkuCacheHelper.isConsultationExpired()) {
            ConsultationModeUnit.logInfo(TAG, "sku language changed or consultation expired, evict all sku cache");
            builder.markCleared();
        }
        ConsultationModeUnit.logInfo(TAG, "start finding updated skus");
        Collection<Pair<String, String>> changedSkus = SkuCacheHelper.getChangedSkus(config.label, config.cachePolicy);
        // blockingGet holds the thread running this map step until the panel mask ids are loaded.
        Collection<String> panelMaskIds = (Collection) PanelDataCenter.loadMaskIdsAsync(config.cachePolicy).blockingGet();
        Collection<String> updatedIds = new ArrayList<>();
        for (Pair changed : changedSkus) {
            String skuType = (String) changed.first;
            String skuId = (String) changed.second;
            Collection cachedIds = (Collection) skuIdsByType.get(skuType);
            // A changed SKU is reported only when its type was fetched in this run, the type's
            // fetched guids lack it, and no panel mask uses it. For example, a change (T, A) is
            // reported if T's guids are [B, C] and no mask is A. A change whose type is absent
            // from skuIdsByType is ignored.
            boolean needUpdate = cachedIds != null && !cachedIds.contains(skuId) && !panelMaskIds.contains(skuId);
            if (needUpdate)
                updatedIds.add(skuId);
        }
        builder.setUpdatedIds(updatedIds);
        ConsultationModeUnit.logInfo(TAG, "finish finding updated skus");
        return builder.build();
    }

    public static Collection returnMetadata(CancellationToken token, Collection metadata) throws Exception {
        ConsultationModeUnit.logInfo(TAG, "get skumetadata from server success");
        // Checked after the response so a cancelled flow discards metadata that arrived late.
        throwIfCancelled(token);
        return metadata;
    }

    public static Collection emptyMetadataOnError(Throwable throwable) throws Exception {
        rethrowIfCancelled(throwable);
        ConsultationModeUnit.logInfo(TAG, "get sku metadata failed, return empty collection");
        return Collections.emptyList();
    }

    public static void updateSkuStatusCaches(@NonNull BeautyProfile session) {
        ConsultationModeUnit.logInfo(TAG, "update sku status cache");
        // The generic status cache is refreshed before the brand one, both from the same session.
        SkuCacheHelper.updateSkuStatus(session);

        ConsultationModeUnit.logInfo(TAG, "update brand sku status cache");
        SkuCacheHelper.updateBrandSkuStatus(session);

        ConsultationModeUnit.logInfo(TAG, "finish query generic sku metadata flow, return result");
    }

    /**
     * Pairs one feature type id with the SKU entries the server listed for it.
     */
    public static final class SkuTree {

        /**
         * Shared sentinel for a failed type. Callers compare against it with !=, so it must come
         * from getEmpty and never be recreated.
         */
        public static final SkuTree EMPTY = new SkuTree("", Collections.<SkuListResponse.SkuEntry>emptyList());

        public final String typeId;

        public final List<SkuListResponse.SkuEntry> skus;

        public SkuTree(String skuTypeId, List<SkuListResponse.SkuEntry> skusInType) {
            typeId = skuTypeId;
            skus = skusInType;
        }

        public static SkuTree getEmpty() {
            return EMPTY;
        }

        public static List getSkus(SkuTree tree) {
            return tree.skus;
        }

        public static String getTypeId(SkuTree tree) {
            return tree.typeId;
        }
    }

}
