/*
 * Starts downloads of makeup collection content through LookDownloader and then hands the result
 * to PanelDataCenter, which applies the payload in quiet mode and only prepares it otherwise. A
 * tracked download sits in a concurrent map keyed by GUID from its start until it finishes, fails
 * or is disposed, so getDownload can attach late observers. Each tracked download exposes its
 * single result and its progress through replay subjects. Untracked helpers check whether a
 * collection is already present and download it only when it is missing.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKDownloadLookEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadTask2;
import com.pf.common.network.TypedPair.FilePair;
import com.pf.common.network.TypedPair.ProgressPair;
import com.pf.ymk.model.MakeupMode;

import app.ids.YmkDatabase;

import app.download.cache.LookDownloader;

import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.ReplaySubject;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.NotImplementedException;

import checks.Preconditions2;


import rx.ErrorConsumers;
import rx.SingleObservers;

import store.DefaultListener;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class MakeupCollectionDownloader
{
    public static final    Listener                        defaultListener    = new DefaultListener();
    /**
     * Holds in-flight tracked downloads only; each entry is removed when its chain terminates.
     */
    private static final   Map<String, CollectionDownload> downloadsByGuid    = new ConcurrentHashMap<>();

    public interface Listener
    {
    }

    /**
     * A DownloadTask whose result and progress are replayed, so observers that subscribe after the
     * work has started or even finished still receive them.
     */
    private static final class CollectionDownload implements DownloadTask
    {
        @NonNull private final LookDownloader task;
        /**
         * Replays only the last value; it receives exactly one FilePair and then completes, or it
         * errors.
         */
        @NonNull private final io.reactivex.subjects.Subject<FilePair> successSubject;
        /**
         * Replays every progress pair from the start, so a late listener first receives the whole
         * history.
         */
        @NonNull private final io.reactivex.subjects.Subject<ProgressPair> completeSubject;
        /**
         * Written by the progress callback and read by getProgress on any thread; volatile makes
         * the latest write visible.
         */
        private volatile double progress;

        CollectionDownload(@NonNull final LookDownloader task,
                           @NonNull final io.reactivex.subjects.Subject<FilePair> successSubject,
                           @NonNull final io.reactivex.subjects.Subject<ProgressPair> completeSubject)
        {
            this.task = task;
            this.successSubject = successSubject;
            this.completeSubject = completeSubject;
        }

        static DownloadTask startDownload(@NonNull final IAPWebStoreHelper.Payload payload, @NonNull final String collectionGUID, @NonNull final LookDownloader downloader, final boolean quiet)
        {
            // toSerialized lets the subjects receive signals from more than one thread without
            // breaking the Rx contract.
            final io.reactivex.subjects.Subject<FilePair> successSubject = ReplaySubject.<FilePair>createWithSize(1).toSerialized();
            final io.reactivex.subjects.Subject<ProgressPair> completeSubject = ReplaySubject.<ProgressPair>create().toSerialized();
            final CollectionDownload collectionDownload = new CollectionDownload(downloader, successSubject, completeSubject);

            // Registered before the download starts, so getDownload finds it at once; starting
            // again under the same GUID replaces the map entry.
            getDownloads().put(collectionGUID, collectionDownload);

            // In non-quiet mode, ProgressListener averages progress over the payload's sub-items.
            // In quiet mode, each raw pair is stored and forwarded as it arrives.
            final io.reactivex.functions.Consumer<ProgressPair> progressListener = !quiet
                    ? new ProgressListener(payload, completeSubject, collectionDownload)
                    : result -> {
                        collectionDownload.progress = result.getProgress();
                        completeSubject.onNext(result);
                    };

            // Subscribed here with no consumer: callers learn the outcome only through the
            // subjects, and cancel() stops the work through task. On any termination, doFinally
            // uses the two-argument remove, so a newer download registered under the same GUID
            // stays in the map.
            downloader.download(progressListener, null)
                    .doOnSuccess(result -> {
                        // A finished but unsuccessful result is turned into an error, so it ends
                        // up in successSubject.onError.
                        if (!result.isSuccess()) {
                            throw new YMKNetworkAPI.DownloadFailedException();
                        }
                    })
                    .flatMap(result -> {
                        if (quiet) {
                            // Applies the payload under the given GUID, then marks that GUID free
                            // if the payload's collection is in the stored free list. defer
                            // postpones reading the preference until the apply has completed.
                            return PanelDataCenter.applyPayloadAsync(payload, collectionGUID)
                                    .andThen(io.reactivex.Completable.defer(() -> {
                                        if (PreferenceHelper.getFreeMakeupCollections().contains(payload.collectionGUID)) {
                                            IAPUtils.markAsFree(collectionGUID);
                                        }
                                        return io.reactivex.Completable.complete();
                                    }))
                                    .toSingleDefault(result);
                        }
                        // Non-quiet mode only prepares the payload.
                        return PanelDataCenter.prepareAsync(payload)
                                .toSingleDefault(result);
                    })
                    .doFinally(() -> getDownloads().remove(collectionGUID, collectionDownload))
                    .doOnSuccess(result -> {
                        // Only the first item's complete report is published; an empty item list
                        // throws here and fails the subject through doOnError. Because doFinally
                        // sits upstream, the subject is signalled before the map entry is removed.
                        successSubject.onNext(result.getItems().get(0).getCompleteReport());
                        successSubject.onComplete();
                    })
                    .doOnError(successSubject::onError)
                    .subscribe(SingleObservers.empty());

            // Returns at once while the download continues in the background.
            return collectionDownload;
        }

        static DownloadTask startQuietDownload(@NonNull final IAPWebStoreHelper.Payload payload, @NonNull final String collectionGUID, @NonNull final LookDownloader downloader)
        {
            return startDownload(payload, collectionGUID, downloader, true);
        }

        @Override
        public Single<FilePair> observe(@Nullable io.reactivex.functions.Consumer<ProgressPair> listener)
        {
            // The progress subscription starts now, not when the returned Single is subscribed,
            // and it is disposed once that Single terminates or is disposed.
            final io.reactivex.disposables.Disposable subscription = createSubscription(listener, null);

            return successSubject.singleOrError()
                    .doFinally(() -> {
                        if (!subscription.isDisposed()) {
                            subscription.dispose();
                        }
                    });
        }

        @Override
        public Single<FilePair> observeOn(@Nullable io.reactivex.functions.Consumer<ProgressPair> listener, @Nullable Scheduler scheduler)
        {
            // Works like observe, but delivers progress on the given scheduler when one is
            // supplied.
            final io.reactivex.disposables.Disposable subscription = createSubscription(listener, scheduler);

            return successSubject.singleOrError()
                    .doFinally(() -> {
                        if (!subscription.isDisposed()) {
                            subscription.dispose();
                        }
                    });
        }

        @NonNull
        private io.reactivex.disposables.Disposable createSubscription(@Nullable io.reactivex.functions.Consumer<ProgressPair> listener, @Nullable Scheduler scheduler) {
            if (listener == null) {
                // A null listener gets a placeholder that is already disposed, so the check in
                // doFinally skips it.
                return Disposables.disposed();
            }
            // Errors on the progress stream are only logged.
            return (scheduler == null ? completeSubject : completeSubject.observeOn(scheduler)).subscribe(v -> listener.accept(v), ErrorConsumers.ERROR_LOGGER);
        }

        @Override
        public Single<FilePair> observeDefault()
        {
            // Returns the result without attaching any progress listener.
            return successSubject.singleOrError();
        }

        @Override
        public boolean cancel()
        {
            return task.cancel();
        }

        @Override
        public double getProgress()
        {
            return progress;
        }

        @Override
        public ListenableFuture<FilePair> enqueue(@Nullable tasks.ProgressListener listener)
        {
            // Only the Single-returning forms are supported.
            throw new NotImplementedException("Didn't support toFuture in makeup collection download, use toSingle instead.");
        }
    }

    /**
     * This download is untracked: it is never put in the map, so getDownload cannot see it. Panel
     * data is prepared even when the result reports failure, and the Single then emits false
     * instead of erroring.
     */
    public static SingleSource<Boolean> downloadCollection(@NonNull final IAPWebStoreHelper.Payload payload, @Nullable final io.reactivex.functions.Consumer<ProgressPair> consumer, @Nullable final Scheduler scheduler)
    {
        final LookDownloader downloader = buildRequest(payload);

        return downloader.download(consumer, scheduler)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(result -> PanelDataCenter.prepareAsync(payload)
                        .toSingleDefault(result.isSuccess()));
    }

    /**
     * Combines per-item progress pairs into one collection-wide value, which is re-emitted under
     * the collection GUID's key and copied into the owner's progress field.
     */
    private static class ProgressListener implements io.reactivex.functions.Consumer<ProgressPair>
    {
        @NonNull private final io.reactivex.subjects.Subject<ProgressPair>             subject;
        @NonNull private final DownloadTask2.DownloadTaskKey                downloadKey;
        @NonNull private final Map<String, Double>              progressByKey;
        @NonNull private final CollectionDownload               owner;
        /**
         * Serializes updates to progressByKey, which is a plain HashMap.
         */
        @NonNull private final Object                           lock = new Object();

        ProgressListener(@NonNull final IAPWebStoreHelper.Payload payload, @NonNull final io.reactivex.subjects.Subject<ProgressPair> subject,
                         @NonNull final CollectionDownload owner)
        {
            this.progressByKey = new HashMap<>();
            this.subject = Preconditions2.checkNotNull(subject);
            this.downloadKey = DownloadKey.StringKey.of(payload.collectionGUID);
            this.owner = owner;

            // Map each item to zero progress
            for (IAPWebStoreHelper.SubItemInfo item : payload.subItems) {
                // Makeup items are keyed by guid and SKUs by skuGUID; any other API type is not
                // tracked, and duplicate keys collapse into one entry.
                String type = item.apiType;
                if (IAPWebStoreHelper.ApiType.MAKEUP_ITEM.getValue().equalsIgnoreCase(type)) {
                    progressByKey.put(item.guid, 0.0);
                } else if (IAPWebStoreHelper.ApiType.SKU.getValue().equalsIgnoreCase(type)) {
                    progressByKey.put(item.skuGUID, 0.0);
                }
            }
        }

        @Override
        public void accept(ProgressPair pair)
        {
            // Keys are cast to StringKey. A pair whose value is not a tracked key is ignored and
            // emits nothing.
            DownloadKey.StringKey key = (DownloadKey.StringKey) pair.getKey();
            synchronized (lock) {
                if (progressByKey.containsKey(key.getValue())) {
                    progressByKey.put(key.getValue(), pair.getProgress());
                    owner.progress = computeProgress();

                    emitProgress(computeProgress());
                }
            }
        }

        /**
         * Returns the mean of the item progress values, clamped to 1.0 once the sum reaches the
         * item count. For example, items at 1.0, 0.5 and 0.0 give 1.5 / 3 = 0.5. With no tracked
         * items, a sum of 0 meets a size of 0, so the result is 1.0 rather than a division by
         * zero.
         */
        private double computeProgress() {
            double progressSum = 0.0;
            for (Double progress : progressByKey.values()) {
                progressSum += progress;
            }

            if (progressSum >= progressByKey.size()) {
                return 1.0;
            } else {
                return progressSum / progressByKey.size();
            }
        }

        private void emitProgress(double progress) {
            subject.onNext(new ProgressPair(downloadKey, progress));
        }
    }

    public static LookDownloader buildRequest(@NonNull final IAPWebStoreHelper.Payload payload)
    {
        final LookDownloader.Builder builder = new LookDownloader.Builder();
        final List<String> colorGuids = new ArrayList<>();
        final List<String> lookGuids = new ArrayList<>();
        final List<String> skuGuids = new ArrayList<>();

        // Sorts sub-items by API type, compared case-insensitively. SKUs go to the SKU list,
        // makeup items whose type maps to LOOKS go to the look list and all other makeup items go
        // to the template list. Items with any other or a null API type are left out.
        for (IAPWebStoreHelper.SubItemInfo item : payload.subItems) {
            final String type = item.apiType;
            if (IAPWebStoreHelper.ApiType.SKU.getValue().equalsIgnoreCase(type)) {
                skuGuids.add(item.skuGUID);
            } else if (IAPWebStoreHelper.ApiType.MAKEUP_ITEM.getValue().equalsIgnoreCase(type)) {
                final String category = item.type;
                final String guid = item.guid;
                if (MakeupMode.LOOKS == MakeupMode.fromType(category)) {
                    lookGuids.add(guid);
                } else {
                    colorGuids.add(guid);
                }
            }
        }

        return builder
                .addLookGuids(lookGuids)
                .addTemplateGuids(colorGuids)
                .addSkuGuids(skuGuids)
                .build();
    }

    @NonNull
    public static DownloadTask downloadItem(@NonNull final IAPWebStoreHelper.Payload payload, @NonNull final String itemGUID, @NonNull final YMKDownloadLookEvent.Source source)
    {
        // TextUtils.isEmpty rejects both null and the empty string.
        if (TextUtils.isEmpty(itemGUID)) {
            throw new InvalidParameterException("guid is null or empty");
        }
        // Tracked under the item GUID as a quiet download of a single look, so the payload is
        // applied under that item GUID too.
        return CollectionDownload.startQuietDownload(
                payload,
                itemGUID,
                new LookDownloader.Builder()
                        .addLookGuids(Lists.newArrayList(itemGUID))
                        .setSource(source)
                .build());
    }

    @NonNull
    private static Map<String, CollectionDownload> getDownloads()
    {
        return downloadsByGuid;
    }

    /**
     * Currently, this function only work for Makeup collection
     */
    public static Single<Boolean> downloadIfMakeupCollection(@NonNull final IAPWebStoreHelper.Payload payload, @Nullable final String promotionType, @Nullable final io.reactivex.functions.Consumer<ProgressPair> consumer, @Nullable final Scheduler scheduler) {
        // Only a promotion type of exactly MakeupCollection is checked; any other type reports not
        // downloaded and always downloads. The whole chain is subscribed on the IO scheduler.
        return checkIfDownloaded(payload.collectionGUID, promotionType)
                .flatMap(downloaded -> {
                    if (downloaded) {
                        return Single.just(true);
                    } else {
                        return downloadCollection(payload, consumer, scheduler);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Nullable
    public static DownloadTask getDownload(@NonNull String collectionGUID)
    {
        // Null when nothing with that GUID is in flight, since finished downloads have already
        // been removed.
        return getDownloads().get(collectionGUID);
    }

    public static Single<Boolean> checkDownloaded(@NonNull final String collectionGUID)
    {
        // Runs the bundle-completeness query on the database query scheduler.
        return Single.fromCallable(() -> PanelDataCenter.isIapBundleComplete(collectionGUID))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Single<Boolean> checkDownloadedAsync(@NonNull final String collectionGUID)
    {
        // Checks only that the item exists, not that the bundle is complete, and runs on the
        // subscribing thread.
        return Single.fromCallable(() -> PanelDataCenter.itemExists(collectionGUID));
    }

    public static Single<Boolean> checkIfDownloaded(@NonNull final String collectionGUID, @Nullable final String promotionType)
    {
        // The comparison is case-sensitive and null-safe; a null type takes the false branch.
        if ("MakeupCollection".equals(promotionType)) {
            return checkDownloaded(collectionGUID);
        } else {
            return Single.just(false);
        }
    }

    public static Single<Boolean> checkPanelData(@NonNull final String collectionGUID, @Nullable final String promotionType)
    {
        return PanelDataCenter.isSkuPurchased(collectionGUID, promotionType);
    }

    public static Single<Boolean> downloadWithoutCallback(@NonNull final IAPWebStoreHelper.Payload payload, @Nullable final String promotionType)
    {
        // Passes no progress consumer and no scheduler.
        return downloadIfMakeupCollection(payload, promotionType, null, null);
    }

}
