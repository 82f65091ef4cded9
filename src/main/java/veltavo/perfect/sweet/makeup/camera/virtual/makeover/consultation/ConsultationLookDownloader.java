/*
 * Downloads the look files named in the current brand setting. The GUID order is captured once per
 * instance and its metadata is fetched in batches. The collected metadata is sorted back into
 * brand order, then each file is downloaded one at a time on a dedicated single-thread scheduler.
 * The listener gets one onProgress per downloaded look and onCompleted once all succeed, and the
 * returned Completable signals its result on the Android main thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.app.Activity;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.TypedPair;
import com.pf.common.network.NetworkTaskManager;

import java.util.ArrayList;
import java.util.List;

import checks.Preconditions2;

import app.threading.NamedThreadFactoryBuilder;
import app.threading.PfThreadPoolExecutor;

import app.util.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Downloads the looks listed in the brand setting.
 */
public final class ConsultationLookDownloader {

    /* Scheduler on which the looks are downloaded. */
    public static final Scheduler LOOK_SCHEDULER = io.reactivex.schedulers.Schedulers.from(PfThreadPoolExecutor.newSingleThreadExecutor(
            new NamedThreadFactoryBuilder().nameFormat("ConsultationLookUnitthread").priority(0).build()));

    /**
     * Snapshot of the brand's look GUIDs taken at construction. It drives the batches, the sort
     * order and getLookDownloadCount, so brand changes after construction are not seen.
     */
    public final List<String> brandLookOrder;

    public ConsultationLookDownloader() {
        this.brandLookOrder = ConsultationModeUnit.getCurrentBrandSetting().getLookOrder();
    }

    public io.reactivex.Completable startLookDownload(Activity activity, ConsultationModeUnit.CompletionCallback listener) {
        ConsultationModeUnit.logInfo("Test_Log", "start downloadLook");
        if (CollectionUtils.isEmpty(brandLookOrder)) {
            // An empty order completes at once without calling listener.onCompleted, because the
            // completion hook is not attached on this path.
            return io.reactivex.Completable.complete();
        }
        // Batches hold at most 30 GUIDs: 65 GUIDs give batches of 30, 30 and 5, so three fetches.
        // flatMapSingle can finish them in any order, which is why downloadLooks sorts again. The
        // blocking downloads move onto LOOK_SCHEDULER, so listener.onCompleted runs on that thread
        // and only the final terminal event reaches the main thread.
        return Observable.fromIterable(Lists.partition(brandLookOrder, 30)) /* 30 looks per request */
                .flatMapSingle(ids -> fetchLooks(activity, ids))
                .flatMapIterable(list -> passThrough(list))
                .toList()
                .observeOn(LOOK_SCHEDULER)
                .flatMap(metadataList -> downloadLooks(listener, metadataList))
                .ignoreElement()
                .doOnError(e -> onLookDownloadFailed(e))
                .doOnComplete(() -> onLookDownloadsComplete(listener))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Single<Integer> getLookDownloadCount() {
        ConsultationModeUnit.logInfo("Test_Log", "start consultation look get download count single");
        // Counts configured GUIDs, not fetched metadata, so it can exceed the number of progress
        // ticks if some looks are not returned by the fetch.
        return Single.just(brandLookOrder.size());
    }

    /**
     * Identity function that lets flatMapIterable flatten each fetched batch into single items.
     */
    public static <T> List<T> passThrough(List<T> list) throws Exception {
        return list;
    }

    public static Single<List<MakeupItemMetadata>> fetchLooks(@NonNull Activity activity,
                                                           @NonNull List<String> ids) throws Exception {
        return new Factory.ListFetcher(ids).withActivity(activity).toSingle();
    }

    private SingleSource<List<TypedPair.FilePair>> downloadLooks(ConsultationModeUnit.CompletionCallback listener,
                                                             List<MakeupItemMetadata> metadataList) throws Exception {
        List<MakeupItemMetadata> sortedList = sortByBrandLookOrder(metadataList, brandLookOrder);
        List<TypedPair.FilePair> pairList = new ArrayList<>();
        // Iterates the brand order in reverse, so the last look in the order is downloaded first.
        // Each get() blocks the scheduler thread until that file finishes. A failed download
        // throws and ends the loop, failing the whole Completable without downloading the rest.
        for (MakeupItemMetadata metadata : Lists.reverse(sortedList)) {
            // Downloads run one by one, reporting progress after each.
            TypedPair.FilePair filePair = DownloadMakeupHelper.DownloadOptions.forMetadata(metadata)
                    .setTimestamp(CategoryType.getCategoryId(CategoryType.LOOKS))
                    .setOverwrite(true)
                    .setKey(DownloadKey.StringKey.of(metadata.getGuid()))
                    .enableStart()
                    .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                    .startTask()
                    .getFuture()
                    .get();
            listener.onProgress();
            ConsultationModeUnit.logInfo("Test_Log", "downloadLook complete:" + filePair.getFile());
            pairList.add(filePair);
        }
        return Single.just(pairList);
    }

    public static void onLookDownloadFailed(Throwable t) throws Exception {
        ConsultationModeUnit.logWarning("Test_Log", "downloadLook all failed", t);
    }


    /**
     * Runs as doOnComplete, before the hop to the main thread.
     */
    public static void onLookDownloadsComplete(ConsultationModeUnit.CompletionCallback listener) throws Exception {
        listener.onCompleted();
        ConsultationModeUnit.logInfo("Test_Log", "downloadLook all complete");
    }

    public final List<MakeupItemMetadata> sortByBrandLookOrder(List<MakeupItemMetadata> metadataList, List<String> lookOrder) {
        try {
            // Sorts by each look's GUID position in lookOrder: with order [A, B, C] and looks [C,
            // A] the result is [A, C]. Ordering.explicit rejects duplicate order entries and GUIDs
            // not in the order. Any such failure is logged and the unsorted input is returned.
            return Ordering.explicit(lookOrder)
                    .onResultOf(new Function<MakeupItemMetadata, String>() {
                        @Override
                        public String apply(@NonNull MakeupItemMetadata input) {
                            return input.getGuid();
                        }
                    })
                    .immutableSortedCopy(metadataList);
        } catch (Throwable e) {
            ConsultationModeUnit.logWarning("Test_Log", "sortByBrandLookOrder failed", e);
            return metadataList;
        }
    }

}
