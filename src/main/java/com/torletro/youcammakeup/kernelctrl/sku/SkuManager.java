/*
 * Runs a full SKU download as one cancellable job. The constructor creates a RequestSkuTask and
 * builds metadataSource, which loads generic SKU metadata and refreshes the status caches. It then
 * chains series-logo downloads, a product mask sync for each feature type, and finally
 * SkuManager2's SKU download. The mask sync compares each type's server summaries with the stored
 * ProductMaskInfo rows by guid and timestamp, which splits them into new-or-newer ids and ids the
 * server dropped. It fetches details for the new ids in pages of 30 and writes everything in one
 * database transaction. The instance is itself the cancellation token: close() sets the volatile
 * closed flag and cancels the downloader.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import checks.Preconditions2;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pf.common.utility.Log;

import app.content.dao.CursorUtils;

import app.ids.YmkDatabase;

import app.editflow.ProductItemInfoUnit;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import app.productdb.ProductMaskDetail;
import app.productdb.ProductMaskDetailDao;
import app.productdb.ProductMaskInfo;
import app.productdb.ProductMaskListDao;

import app.response.BeautyProfile;

import zenratro.ProductListResponse;
import zenratro.ProductSummaryResponse;

import skucommon.CancellationToken;
import app.sku.LanguageFilter;
import app.sku.Result2;

import app.threading.ThreadChecks;

/**
 * Downloads generic SKU metadata, then the SKU series logos, the product masks and the SKUs themselves.
 */
public final class SkuManager implements CancellationToken {

    private static final String TAG = "SkuManager";

    /**
     * The metadata of makeup that comes from no product (colours a test or the user picks).
     */
    public static final SkuMetadata defaultSkuMetadata = new SkuMetadata("");

    /**
     * Empty until downloadSkuSeries receives metadata. It is then a lazy view of the metadata
     * guids, replaced as a whole rather than mutated.
     */
    public Collection<String> skuIds = Collections.emptyList();

    public final SkuManager2 config;

    public final RequestSkuTask downloader;

    public final io.reactivex.Observable<Result2<SkuMetadata>> metadataSource;

    public final TaskOptions options;

    public final BeautyProfile session;

    /**
     * Volatile so that a close() on one thread is seen by isCancelled() on any other. Only close()
     * writes it, and only to true.
     */
    public volatile boolean closed = false;

    /**
     * downloader must be assigned before createDefaultMetadataFlow reads it. options and session
     * are assigned afterwards, which works because the flow's lambdas read them only when the
     * stream runs, not when it is built.
     */
    public SkuManager(@NonNull SkuManager2 config, @NonNull BeautyProfile session, @NonNull TaskOptions options, boolean remote) {
        this.config = config;
        this.downloader = createDownloader(session, options, remote);
        this.metadataSource = createDefaultMetadataFlow();
        this.options = options;
        this.session = session;
    }

    @NonNull
    public static RequestSkuTask createDownloader(@NonNull BeautyProfile session, @NonNull TaskOptions options, boolean remote) {
        return RequestSkuTask.create(session, options.taskId, remote, options.requestId);
    }

    /**
     * Runs the mask sync for one feature type using the options' task context.
     */
    public static io.reactivex.CompletableSource queryGenericSkuTree(TaskOptions options, String featureTypeName) throws Exception {
        return downloadSkuTreeAndMetadata(featureTypeName, options);
    }

    @Override
    public boolean isCancelled() {
        return closed;
    }

    public static io.reactivex.Completable completeLogoDownloads(Iterable<SkuMetadata> skus) {
        // Logo download failures are swallowed so that the chain still reaches the mask update.
        return ProductItemInfoUnit.downloadSkuSeriesLogos(skus).onErrorComplete();
    }

    public static io.reactivex.Completable prepareLogoDownload(@NonNull final TaskOptions options) {
        // Debug builds skip the mask sync entirely.
        if (SkuManager2.debugBuild) {
            return io.reactivex.Completable.complete();
        }
        // flatMapCompletable subscribes to every type's sync at once rather than one after
        // another. With onErrorComplete, the first failing type ends the whole sync as a normal
        // completion, and the other types' work is disposed.
        return io.reactivex.Observable.fromIterable(SkuManager2.getFeatureTypeNames())
                .flatMapCompletable(featureTypeName -> queryGenericSkuTree(options, featureTypeName))
                .onErrorComplete();
    }

    public static void logLogosFinished() throws Exception {
        Log.error(TAG, "download sku series logo finish, begin update product mask");
    }

    public static void logMaskUpdateFinished() throws Exception {
        Log.error(TAG, "update product mask finish, begin download sku");
    }

    public Collection<String> getSkuIds() {
        return skuIds;
    }

    /**
     * Runs for every metadata result, failed or not, so the status caches and language filter are
     * refreshed before downloadSkuSeries inspects the result.
     */
    private Result2 onMetadataLoaded(Result2 metadata) throws Exception {
        SkuFetcher.updateSkuStatusCaches(session);
        SkuCacheHelper.setLanguageFilter(new LanguageFilter(Collections.singleton(options.taskId)));
        return metadata;
    }

    private io.reactivex.ObservableSource downloadSkuSeries(RequestSkuTask downloader, Result2 metadata) throws Exception {
        // A failed metadata load is forwarded as one Result2 holding the error instead of an error
        // signal, so subscribers receive the failure as a value.
        if (!metadata.hasValue()) {
            Log.error(TAG, " query skumetadata failed, return error");
            return io.reactivex.Observable.just(new Result2<>(metadata.getError()));
        } else if (config.genericDownloadBlocked.get()) {
            Log.error(TAG, " query skumetadata failed, return error");
            return io.reactivex.Observable.just(new Result2<>(new CancellationException()));
        } else {
            RequestSkuTask.SkuMetadataGroup metadataGroup = (RequestSkuTask.SkuMetadataGroup) metadata.getValue();
            // skuIds is set before any download starts, so getSkuIds reflects this metadata while
            // logos are still loading.
            setSkuIds(metadataGroup.metadataList);
            // The logo and mask steps share options merged with the downloader's scale setting.
            TaskOptions logoOptions = TaskOptions.merge(options, downloader.settings.scale);
            Log.error(TAG, "begin download sku series logo");
            // Steps run in order: logos, then the per-type mask sync, then SkuManager2's SKU
            // download. Both earlier steps end in onErrorComplete, so the chain can fail only
            // through the final step, which supplies every emitted item.
            return completeLogoDownloads(metadataGroup.metadataList)
                    .doOnComplete(() -> logLogosFinished())
                    .andThen(prepareLogoDownload(logoOptions))
                    .doOnComplete(() -> logMaskUpdateFinished())
                    .andThen(config.downloadMetadataSkusWith(metadataGroup.metadataList, logoOptions, true));
        }
    }

    public void setSkuIds(@NonNull Collection<SkuMetadata> skusMetadata) {
        this.skuIds = Collections2.transform(skusMetadata,
            new Function<SkuMetadata, String>() {
                @Override
                @NullableDecl
                public String apply(@NullableDecl SkuMetadata metadata) {
                    // A null metadata entry throws here when the view is read, not when skuIds is
                    // assigned.
                    return metadata.getSkuGuid();
                }
            });
    }

    public void close() {
        // Only the first call cancels the downloader; later calls do nothing.
        if (!closed) {
            closed = true;
            downloader.cancel();
        }
    }

    public final io.reactivex.Observable<Result2<SkuMetadata>> createDefaultMetadataFlow() {
        return createMetadataFlow(downloader);
    }

    public final io.reactivex.Observable<Result2<SkuMetadata>> createMetadataFlow(RequestSkuTask downloader) {
        Log.error(TAG, " create download generic sku observable");
        // Uses the downloader passed in, not the field. The metadata request runs on
        // SkuManager2.scheduler, and flatMap expands its single result into whatever
        // downloadSkuSeries emits.
        return downloader.requestSkuMetadataByStatus(SkuManager2.scheduler)
            .map(result -> onMetadataLoaded(result))
            .toObservable()
            .flatMap(result -> downloadSkuSeries(downloader, result));
    }

    /**
     * Everything one type's mask sync writes: all server summaries, fetched details for new or
     * newer products, and guids to delete.
     */
    public static final class SkuBundle {

        public final String type;

        public final List<ProductSummaryResponse.ProductSummary> skus;

        public final List<ProductListResponse.ProductEntry> details;

        public final List<String> staleIds;

        public SkuBundle(String type, List<ProductSummaryResponse.ProductSummary> skus, List<ProductListResponse.ProductEntry> details, List<String> staleIds) {
            this.type = type;
            this.skus = skus;
            this.details = details;
            this.staleIds = staleIds;
        }

        public static String getType(SkuBundle bundle) {
            return bundle.type;
        }

        public static List getSkus(SkuBundle bundle) {
            return bundle.skus;
        }

        public static List getDetails(SkuBundle bundle) {
            return bundle.details;
        }

        public static List getStaleIds(SkuBundle bundle) {
            return bundle.staleIds;
        }
    }

    /**
     * Result of comparing stored masks with server summaries: updateIds are fetched, missingIds
     * are deleted.
     */
    public static final class SkuIdSplit {

        public final List<String> updateIds;

        public final List<String> missingIds;

        public SkuIdSplit(List<String> updateIds, List<String> missingIds) {
            this.updateIds = updateIds;
            this.missingIds = missingIds;
        }

        public static List getUpdateIds(SkuIdSplit split) {
            return split.updateIds;
        }

        public static List getMissingIds(SkuIdSplit split) {
            return split.missingIds;
        }
    }

    /**
     * Ids of server products that are not stored locally or are newer than the local copy.
     */
    public static List<String> findNewSkuIds(Iterable<ProductMaskInfo> localProductMaskList, Collection<ProductSummaryResponse.ProductSummary> summaries) {
        // Maps.uniqueIndex throws IllegalArgumentException if two stored masks share a product
        // guid.
        final Map<String, ProductMaskInfo> localProductMasks = Maps.uniqueIndex(localProductMaskList, new Function<ProductMaskInfo, String>() {
            @Override
            @NullableDecl
            public String apply(@NullableDecl ProductMaskInfo productMask) {
                return metadataKey(productMask);
            }
        });
        // Collections2.filter is lazy; copying it with newArrayList evaluates needsUpdate once per
        // summary here, fixing the result.
        Collection<ProductSummaryResponse.ProductSummary> skuNeedToUpdate = Collections2.filter(summaries, new Predicate<ProductSummaryResponse.ProductSummary>() {
            @Override
            public boolean apply(@NullableDecl ProductSummaryResponse.ProductSummary summary) {
                return needsUpdate(localProductMasks, summary);
            }
        });
        return Lists.transform(Lists.newArrayList(skuNeedToUpdate), new Function<ProductSummaryResponse.ProductSummary, String>() {
            @Override
            @NullableDecl
            public String apply(@NullableDecl ProductSummaryResponse.ProductSummary summary) {
                return toSkuId(summary);
            }
        });
    }

    /**
     * For example, a summary at lastModified 200 against a stored mask at 150 is selected, and at
     * 200 it is not. A guid with no stored mask is selected whatever its time, and a null summary
     * is dropped.
     */
    public static boolean needsUpdate(Map localProductMasks, ProductSummaryResponse.ProductSummary summary) {
        if (summary == null)
            return false;
        ProductMaskInfo mask = (ProductMaskInfo) localProductMasks.get(summary.getProductGuid());
        return mask == null || mask.getLastModified() < summary.getLastModified();
    }

    public static String toSkuId(ProductSummaryResponse.ProductSummary skuSummary) {
        return Preconditions2.checkNotNull(skuSummary).getProductGuid();
    }

    @WorkerThread
    public static void saveSkuBundle(SkuBundle bundle, NetworkTaskHelper.NetworkTaskContext context) {
        // Fails its thread check on the main thread, then runs all of writeSkuBundle through
        // CursorUtils.runInTransaction on the writable database.
        ThreadChecks.assertNotMainThread();
        final SQLiteDatabase db = Preconditions2.checkNotNull(YmkDatabase.getWritableDatabaseFor(context));
        CursorUtils.runInTransaction(db, () -> writeSkuBundle(bundle, db));
    }

    public static io.reactivex.SingleSource fetchSkuMetadataBlock(String brandName, List skuIdBlock) throws Exception {
        return new Factory.SkuMetadataRequest(skuIdBlock, brandName).toSingle();
    }

    public static io.reactivex.Single<SkuBundle> queryUpdatedSkus(final List<ProductSummaryResponse.ProductSummary> skuTree, final String skuType, final String brandName, NetworkTaskHelper.NetworkTaskContext context) {
        // computeSkuIdSplit reads the database when this method is called, not on subscription.
        // Update ids are requested in consecutive pages of 30, one after another: for example, 65
        // ids give requests of 30, 30 and 5, and no ids give no request and an empty details list.
        final SkuIdSplit idSplit = computeSkuIdSplit(skuType, skuTree, context);
        return io.reactivex.Observable.fromIterable(Lists.partition((List<?>) SkuIdSplit.getUpdateIds(idSplit), 30))
                .concatMapSingle(idBlock -> (io.reactivex.SingleSource<ProductListResponse>) fetchSkuMetadataBlock(brandName, (List) idBlock))
                .map(ProductListResponse::getProducts)
                .toList()
                .map(pages -> buildSkuBundle(skuType, skuTree, idSplit, pages));
    }

    public static SkuBundle buildSkuBundle(String type, List skuTree, SkuIdSplit skuIdSplit, List pages) throws Exception {
        // Concatenates the pages in request order. The bundle keeps the full summary list, not
        // only the updated entries, and the missing ids serve as its stale ids.
        List ps = Lists.newArrayList();
        for (List page : (List<List>) pages)
            ps.addAll(page);
        return new SkuBundle(type, skuTree, ps, SkuIdSplit.getMissingIds(skuIdSplit));
    }

    public static io.reactivex.Single<List<ProductSummaryResponse.ProductSummary>> fetchSkuTreeList(String type, String brandName) {
        return new Factory.ProductSummaryRequest(type, brandName).toSingle().map(ProductSummaryResponse::getProducts);
    }

    public static io.reactivex.Completable downloadSkuTreeAndMetadata(final String type, @NonNull final TaskOptions options) {
        // The brand name is read once and used for both the summary and the detail requests. The
        // bundle is saved in doOnSuccess, so a failure before that point writes nothing, and
        // ignoreElement then reports only completion or an error.
        final String brandName = ConsultationModeUnit.getSavedBrandName();
        return fetchSkuTreeList(type, brandName)
                .flatMap(skus -> (io.reactivex.SingleSource<SkuBundle>) queryUpdatedSkusOf(type, brandName, options, skus))
                .doOnSuccess(bundle -> cacheBundle(options, bundle))
                .ignoreElement();
    }

    public static void cacheBundle(TaskOptions options, SkuBundle bundle) throws Exception {
        // options.taskType serves as the database context for the write.
        saveSkuBundle(bundle, options.taskType);
    }

    public static io.reactivex.SingleSource queryUpdatedSkusOf(String type, String brandId, TaskOptions options, List skus) throws Exception {
        return queryUpdatedSkus(skus, type, brandId, options.taskType);
    }

    /**
     * Ids of locally stored products that the server no longer lists.
     */
    public static List<String> findMissingSkuIds(Collection<ProductMaskInfo> localProductMasks, Iterable<ProductSummaryResponse.ProductSummary> serverProductSummaries) {
        // uniqueIndex throws IllegalArgumentException if the server lists one product guid twice.
        final Map<String, ProductSummaryResponse.ProductSummary> serverSummaries = Maps.uniqueIndex(serverProductSummaries, new Function<ProductSummaryResponse.ProductSummary, String>() {
            @Override
            @NullableDecl
            public String apply(@NullableDecl ProductSummaryResponse.ProductSummary summary) {
                return skuKey(summary);
            }
        });
        Collection<ProductMaskInfo> missingMasks = Collections2.filter(localProductMasks, new Predicate<ProductMaskInfo>() {
            @Override
            public boolean apply(@NullableDecl ProductMaskInfo productMask) {
                return isNotCached(serverSummaries, productMask);
            }
        });
        return Lists.transform(Lists.newArrayList(missingMasks), new Function<ProductMaskInfo, String>() {
            @Override
            @NullableDecl
            public String apply(@NullableDecl ProductMaskInfo productMask) {
                return toMetadataId(productMask);
            }
        });
    }

    /**
     * True when the server has no summary for the stored mask's guid; a null mask is never
     * reported.
     */
    public static boolean isNotCached(Map serverSkuProductSummaries, ProductMaskInfo localSkuMaskInfo) {
        if (localSkuMaskInfo == null)
            return false;
        ProductSummaryResponse.ProductSummary summary = (ProductSummaryResponse.ProductSummary) serverSkuProductSummaries.get(localSkuMaskInfo.getProductGuid());
        return summary == null;
    }

    public static String toMetadataId(ProductMaskInfo productMask) {
        return Preconditions2.checkNotNull(productMask).getProductGuid();
    }

    public static String skuKey(ProductSummaryResponse.ProductSummary productSummary) {
        return Preconditions2.checkNotNull(productSummary).getProductGuid();
    }

    public static String metadataKey(ProductMaskInfo productMask) {
        return Preconditions2.checkNotNull(productMask).getProductGuid();
    }

    public static void writeSkuBundle(SkuBundle bundle, SQLiteDatabase db) {
        String type = SkuBundle.getType(bundle);
        List skus = SkuBundle.getSkus(bundle);
        List details = SkuBundle.getDetails(bundle);
        List staleIds = SkuBundle.getStaleIds(bundle);
        // Stale products are removed from the mask list before this type's summaries are inserted.
        for (String staleId : (List<String>) staleIds)
            ProductMaskListDao.INSTANCE.deleteByProductGuid(db, staleId);
        // Every summary in the bundle is written, including unchanged ones.
        List<ProductMaskInfo> productMasks = ProductMaskInfo.fromList(skus, type);
        ConsultationModeUnit.logInfo(TAG, "ProductMaskInfoDao insertOrReplace productMaskInfos=" + productMasks);
        ProductMaskListDao.INSTANCE.insertAll(db, productMasks);
        // Stale details are removed first. Then the existing details of each fetched product are
        // removed, so the fetched details take their place.
        for (String staleId : (List<String>) staleIds)
            ProductMaskDetailDao.INSTANCE.deleteByProductGuid(db, staleId);
        for (ProductListResponse.ProductEntry productEntry : (List<ProductListResponse.ProductEntry>) details) {
            // Guids already deleted as stale are skipped here.
            if (!staleIds.contains(productEntry.getProductGuid()))
                ProductMaskDetailDao.INSTANCE.deleteByProductGuid(db, productEntry.getProductGuid());
        }
        List<ProductMaskDetail> productMaskDetails = ProductMaskDetail.fromGuids(details, type);
        ConsultationModeUnit.logInfo(TAG, "ProductMaskInfoDao insertOrReplace productMaskDetails=" + productMaskDetails);
        ProductMaskDetailDao.INSTANCE.insertAll(db, productMaskDetails);
    }

    @WorkerThread
    public static SkuIdSplit computeSkuIdSplit(String type, Collection<ProductSummaryResponse.ProductSummary> tree, NetworkTaskHelper.NetworkTaskContext context) {
        ThreadChecks.assertNotMainThread();
        // Reads this type's stored masks once and derives both lists from that snapshot. For
        // example, stored {A@100, B@100} against server {A@120, C@50} gives updateIds [A, C] and
        // missingIds [B].
        List<ProductMaskInfo> productMasks = ProductMaskListDao.INSTANCE.queryByFeatureType(Preconditions2.checkNotNull(YmkDatabase.getReadableDatabaseFor(context)), type);
        List<String> updateIds = findNewSkuIds(productMasks, tree);
        List<String> missingIds = findMissingSkuIds(productMasks, tree);
        return new SkuIdSplit(updateIds, missingIds);
    }

}
