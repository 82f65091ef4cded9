/*
 * Shows SKU download progress as toasts when a test configuration flag is on, and does nothing
 * otherwise. The caller first hands over the full SKU set through onSkusUpdated, then calls
 * onSkuDownloaded as each guid finishes. Each newly counted guid pushes a running count into a
 * subject, and that subject's values are grouped into 100 ms windows. The latest count in a window
 * is formatted against the current total and toasted on the main thread, within a limit shared by
 * all reporters. Both callbacks and the formatter lock the reporter because the guid list can be
 * replaced while downloads are still reporting.
 */
package app.sku;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.RateLimiter;
import app.content.ToastUtils;
import rx.LambdaObservers;
import schedulers.SchedulerProvider;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

public interface DownloadProgressReporter {

    /**
     * This is an interface constant, so one limiter is shared by every reporter instance; a toast
     * that fails tryAcquire is dropped, not delayed.
     */
    RateLimiter EMPTY_REPORTER = RateLimiter.create(2.0); // at most two progress toasts a second
    /**
     * Stateless reporter handed out by create when the flag is off; both callbacks ignore their
     * arguments.
     */
    DownloadProgressReporter NO_OP = new DownloadProgressReporter() {
        @Override
        public void onSkuDownloaded(@NonNull String skuGuid) {
        }

        @Override
        public void onSkusUpdated(@NonNull Collection<SkuMetadata> allInstalledAndUpdatedSkus) {
        }
    };

    /**
     * The flag is read once here, so a reporter created while it is off stays a no-op for its
     * whole life.
     */
    @NonNull
    static DownloadProgressReporter create(String cacheKey, SkuManager2 skuProvider) {
        return TestConfigHelper.getInstance().isShowSkuDownloadToast() ? new DownloadProgressImpl(cacheKey, skuProvider) : NO_OP;
    }

    void onSkuDownloaded(@NonNull String skuGuid);

    void onSkusUpdated(@NonNull Collection<SkuMetadata> allInstalledAndUpdatedSkus);

    /**
     * Only created through create, since the constructor is private; the toast subscription is set
     * up in the constructor and lives as long as the subject does.
     */
    final class DownloadProgressImpl implements DownloadProgressReporter {
        public final String cacheKey;
        /**
         * Carries the running download count after each newly counted guid.
         */
        public final PublishSubject<Integer> progressSubject = PublishSubject.create();
        /**
         * Guids already counted, so a repeated callback for the same guid does not advance the
         * count.
         */
        public final Collection<String> downloadedGuids = new ArrayList<>();
        public final SkuManager2 skuProvider;
        /**
         * Null until the first onSkusUpdated call; it is replaced with a new immutable list rather
         * than mutated, and is read under the instance lock.
         */
        public Collection<String> skuGuids;
        /**
         * Changes together with downloadedGuids under the lock, so it equals the number of
         * distinct counted guids.
         */
        public volatile int updateCount;

        private DownloadProgressImpl(String cacheKey, SkuManager2 skuProvider) {
            this.skuProvider = skuProvider;
            // Example: counts 3, 4 and 5 arrive within one 100 ms window while skuGuids holds 10
            // guids, giving "Sku Downloads 5/10"; only the last count in a window is shown.
            // Windows close every 100 ms even when no count arrived, which is why empty buffers
            // are filtered out.
            progressSubject
                    .buffer(100, 100, TimeUnit.MILLISECONDS)
                    .filter(ints -> !isEmpty(ints))
                    .map(ints -> {
                        // The lock is needed because onSkusUpdated may swap skuGuids on another
                        // thread while this map runs on the buffer's thread.
                        synchronized (DownloadProgressImpl.this) {
                            return Joiner.on("/").appendTo(new StringBuilder("Sku Downloads "), ints.get(ints.size() - 1), skuGuids.size());
                        }
                    })
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe(LambdaObservers.forNext(progressMsg -> {
                        // Runs on the main thread; with several windows per second, only those
                        // that get a permit produce a toast.
                        if (EMPTY_REPORTER.tryAcquire()) {
                            ToastUtils.createBuilder().setMessage(progressMsg).show();
                        }
                    }));
            this.cacheKey = cacheKey;
        }

        /**
         * The first call, or any call while the list is still empty, takes the given guids as the
         * whole list. Later calls keep the existing order and append only unseen guids. Example:
         * skuGuids [a, b], then an update with [b, c], gives [a, b, c]; the total shown in the
         * toast grows from 2 to 3.
         */
        @Override
        public synchronized void onSkusUpdated(@NonNull Collection<SkuMetadata> allInstalledAndUpdatedSkus) {
            // Collections2.transform gives a lazy view; the ImmutableList copies below freeze it,
            // so later changes to the caller's collection do not reach skuGuids.
            final Collection<String> allInstalledAndUpdatedSkuGuids = Collections2.transform(allInstalledAndUpdatedSkus, DownloadProgressImpl::guidOf);
            if (CollectionUtils.isEmpty(skuGuids)) {
                skuGuids = ImmutableList.copyOf(allInstalledAndUpdatedSkuGuids);
            } else {
                // update allSkuGuids while downloading skus
                final ImmutableList<String> newDownloadGuids = ImmutableList.copyOf(Collections2.filter(allInstalledAndUpdatedSkuGuids, Predicates.not(Predicates.in(skuGuids))));
                // The concat keeps earlier guids first, so counts already shown stay consistent
                // with the growing total.
                skuGuids = ImmutableList.copyOf(Iterables.concat(skuGuids, newDownloadGuids));
            }
        }

        /**
         * Requires onSkusUpdated to have run first, since skuGuids is null before that. Guids
         * outside skuGuids and guids already counted are ignored, so the count never exceeds the
         * number of distinct known guids.
         */
        @Override
        public synchronized void onSkuDownloaded(@NonNull String skuGuid) {
            if (skuGuids.contains(skuGuid) && !downloadedGuids.contains(skuGuid)) {
                downloadedGuids.add(skuGuid);
                // Pre-increment, so the first counted download emits 1.
                progressSubject.onNext(++updateCount);
            }
        }

        private static boolean isEmpty(List<Integer> integers) {
            return CollectionUtils.isEmpty(integers);
        }

        /**
         * A null metadata maps to an empty guid instead of failing the transform.
         */
        private static String guidOf(SkuMetadata skuMetadata) {
            return skuMetadata != null ? skuMetadata.getSkuGuid() : "";
        }
    }
}
