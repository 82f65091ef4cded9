/*
 * Fetches per-language SKU metadata from the server and downloads the SKUs for each entry in
 * ConsultationModeUnit.getBrandIdList(). The chain has three steps: a status request, then a
 * luxury status request keyed by the profile's status key, then SkuManager2.queryGuidMetadata.
 * They form one cached Single that loadStatus keeps in statusCache, so the update check, the
 * download count and every download round share one result until it fails. The result maps a
 * language to its SKU metadata. A TemplateNotFoundException in it means the server has nothing,
 * which gives zero items or no download instead of an error.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.app.Activity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.sku.SkuCacheHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;

import io.reactivex.functions.Function;

import app.ids.YmkDatabase;

import app.content.SkuDownloader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import app.productdb.SkuUpdateDao;

import app.response.BeautyProfile;
import app.response.LuxuryStatus;

import app.sku.Result2;

import app.util.CollectionUtils;
import app.util.Exceptions;
import app.util.StringUtils2;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class ConsultationSkuDownloader {
    /**
     * Holds the shared status Single. It is null before the first loadStatus call and after a
     * failed one.
     */
    public final AtomicReference<Single<Result2<Map<String, Collection<SkuMetadata>>>>> statusCache = new AtomicReference<>();

    public static io.reactivex.CompletableSource downloadLanguageSku(
            String lang,
            Activity activity,
            ConsultationModeUnit.CompletionCallback callback,
            Result2<Map<String, Collection<SkuMetadata>>> result) throws Exception {
        // A result without a value is a failure. TemplateNotFoundException means no SKUs exist on
        // the server, so this language completes with nothing to do; any other error is rethrown
        // and fails the round.
        if (!result.hasValue()) {
            if (result.getError() instanceof YMKNetworkAPI.TemplateNotFoundException) {
                return io.reactivex.Completable.complete();
            }
            throw Exceptions.propagate(result.getError());
        }
        // Reads only this language's group; an empty group completes without creating a
        // downloader.
        Collection<SkuMetadata> skuList = result.getValue().get(lang);
        if (CollectionUtils.isEmpty(skuList)) {
            return io.reactivex.Completable.complete();
        }
        SkuDownloader.LanguageSkuDownloader downloader =
                new SkuDownloader.LanguageSkuDownloader(activity, lang, skuList);
        ConsultationModeUnit.logInfo("Test_Log", "start download sku in language " + lang);
        // Completable.fromFuture waits on startDownload's future in the subscribing thread, and
        // downloadAllSku runs this on Schedulers.io(); callback is passed straight through to
        // startDownload.
        return io.reactivex.Completable.fromFuture(downloader.startDownload(false, callback));
    }

    public static Single<Result2<Map<String, Collection<SkuMetadata>>>> fetchSkuStatus() {
        ConsultationModeUnit.logInfo("Test_Log", "get status for checking sku status");
        // cache() runs the chain once on first subscription and replays its result to later
        // subscribers, which is what lets loadStatus share one request.
        return (new Factory.StatusRequest()).build().flatMap(
                ConsultationSkuDownloader::checkSkuStatus)
                .cache();
    }

    public static SingleSource checkSkuStatus(BeautyProfile profile) throws Exception {
        ConsultationModeUnit.logInfo("Test_Log", "finish get status from server, call  initConsultationSku to check sku update data");
        // The metadata query starts only after the luxury status request succeeds; an error in
        // either request ends the chain with that error.
        return (new Factory.LuxuryStatusRequest(profile.getStatusKey())).build()
                .flatMap(luxuryStatus -> initConsultationSku(profile, luxuryStatus));
    }

    public static SingleSource initConsultationSku(BeautyProfile profile, LuxuryStatus unused) throws Exception {
        return SkuManager2.getInstance().queryGuidMetadata(profile, ConsultationModeUnit.getBrandIdList());
    }

    /**
     * Flattens every language group into one list, so an item present in two groups is counted
     * twice. Example: {en: [a, b], fr: [c]} gives [a, b, c], size 3. TemplateNotFoundException
     * gives an empty list and other errors are rethrown.
     */
    public static Collection collectSkuMetadata(Result2<Map<String, Collection<SkuMetadata>>> result) throws Exception {
        ConsultationModeUnit.logInfo("Test_Log", "finish get sku metadata");
        if (result.hasValue()) {
            ConsultationModeUnit.logInfo("Test_Log", "finish get sku metadata, success");
            Collection<SkuMetadata> skuList = new ArrayList<>();
            for (Collection<SkuMetadata> group : result.getValue().values()) {
                skuList.addAll(group);
            }
            return skuList;
        }
        if (!(result.getError() instanceof YMKNetworkAPI.TemplateNotFoundException)) {
            ConsultationModeUnit.logInfo("Test_Log", "finish get sku metadata, failed");
            throw Exceptions.propagate(result.getError());
        }
        ConsultationModeUnit.logInfo("Test_Log", "No sku in server, return empty list");
        return Collections.emptyList();
    }

    // The status request is created once and shared by all callers until it fails.
    public final Single<Result2<Map<String, Collection<SkuMetadata>>>> loadStatus() {
        // fetchSkuStatus is built on every call, but compareAndSet stores it only when the slot is
        // empty, so the first stored chain stays in use.
        statusCache.compareAndSet(null, fetchSkuStatus());
        final Single<Result2<Map<String, Collection<SkuMetadata>>>> shared = statusCache.get();
        // On error the slot is cleared only if it still holds this same Single, so a newer chain
        // stored by another caller survives; the next call then builds a fresh request.
        return shared.doOnError(e -> statusCache.compareAndSet(shared, null));
    }

    public final SingleSource<Boolean> isSkuUpdateNeeded() {
        return loadStatus().map(new Function<Result2<Map<String, Collection<SkuMetadata>>>, Boolean>() {
            @Override
            public Boolean apply(Result2<Map<String, Collection<SkuMetadata>>> elsaStatus) throws Exception {
                // Update is needed when the update table has rows or any brand id lacks local
                // metadata. The check runs only after the shared status succeeds; a status error
                // fails it instead.
                return !SkuUpdateDao.isEmpty(YmkDatabase.getReadableDatabase()) || hasMissingSku();
            }

            public boolean hasMissingSku() {
                // Queries cached metadata for all feature types in the current region per brand id
                // and stops at the first with none. Example: ids [a, b] with b uncached returns
                // true after two queries.
                for (String lang : ConsultationModeUnit.getBrandIdList()) {
                    Collection<SkuMetadata> localSkuMetadata = SkuCacheHelper.querySkuMetadata(SkuManager2.getFeatureTypeNames(), lang, NetworkTaskHelper.getRegion());
                    if (CollectionUtils.isEmpty(localSkuMetadata)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public Single<Integer> getDownloadCount() {
        ConsultationModeUnit.logInfo("Test_Log", "start create consultation sku get download count single");
        Function<Result2<Map<String, Collection<SkuMetadata>>>, Collection> skuMetadataMapper =
                ConsultationSkuDownloader::collectSkuMetadata;

        // Counts the flattened metadata of the shared status; a TemplateNotFoundException result
        // counts as 0.
        return loadStatus().map(skuMetadataMapper).map(Collection::size);
    }

    public SingleSource<Boolean> hasSkuUpdate() {
        return isSkuUpdateNeeded();
    }

    // Downloads the SKUs of one language per round until the queue is empty.
    public io.reactivex.Completable downloadAllSku(final Activity activity, final ConsultationModeUnit.CompletionCallback callback) {
        final Collection<String> brandIdList = ConsultationModeUnit.getBrandIdList();
        // Rounds poll this queue from the io scheduler while repeatUntil reads it between rounds,
        // so a concurrent queue is used.
        final Queue<String> langQueue = new ConcurrentLinkedQueue<>(brandIdList);
        ConsultationModeUnit.logInfo("Test_Log", "start download sku");
        // No brand ids completes at once, before any status request.
        if (CollectionUtils.isEmpty(brandIdList)) {
            return io.reactivex.Completable.complete();
        }
        // Each round emits the same queue, polls one id and downloads it, and repeatUntil
        // resubscribes while entries remain. Example: [en, fr] downloads en, then fr, then stops.
        // An error in any round ends the loop and is logged; toList().ignoreElement() turns the
        // repeated stream back into a Completable.
        return Single.fromCallable(() -> passQueue(langQueue))
                .flatMap(queue -> downloadQueuedSku(activity, callback, queue))
                .repeatUntil(langQueue::isEmpty)
                .toList()
                .ignoreElement()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnError(ConsultationSkuDownloader::logSkuDownloadError)
                .doFinally(ConsultationSkuDownloader::logSkuDownloadEnd);
    }

    private SingleSource downloadQueuedSku(Activity activity, ConsultationModeUnit.CompletionCallback callback, Queue passedQueue) throws Exception {
        // Emits the queue again after the round's download completes, giving the repeated Single
        // its value.
        return downloadNextSku(activity, callback, passedQueue).toSingleDefault(passedQueue);
    }

    public final io.reactivex.Completable downloadNextSku(
            final Activity activity,
            final ConsultationModeUnit.CompletionCallback callback,
            final Queue<String> queue) {
        // Polling removes the id before its download, so a failed round does not retry the same
        // id.
        final String lang = queue.poll();

        if (StringUtils2.isEmpty(lang)) {
            return io.reactivex.Completable.complete();
        }

        // Every round reads the shared status, so after one success a single status request serves
        // all languages.
        return loadStatus().flatMapCompletable(status -> downloadLanguageSku(lang, activity, callback, status));

    }

    public static void logSkuDownloadEnd() throws Exception {
        ConsultationModeUnit.logInfo("Test_Log", "download sku end");
    }

    public static void logSkuDownloadError(Throwable throwable) throws Exception {
        ConsultationModeUnit.logWarning("Test_Log", "download sku failed", throwable);
    }

    public static Queue passQueue(Queue queue) throws Exception {
        // Returns its argument unchanged so the same queue object feeds every round.
        return queue;
    }
}
