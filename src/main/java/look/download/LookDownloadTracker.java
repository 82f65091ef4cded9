/*
 * Builds TaskEventSink listeners that turn look download lifecycle callbacks into
 * YMKDownloadLookEvent analytics. forCategory returns an ActiveLookDownloadTracker only for the
 * three look categories and the shared NO_OP otherwise. Both kinds inherit onResult, which reports
 * download timeouts for every result. An active tracker must receive onCreated first, since that
 * stamps the start time the later progress events measure against, and onAborted marks all later
 * events as ignored.
 */
package look.download;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKDownloadLookEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKDownloadTimeoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;

import analytics2.PartTimeoutConfig;

import com.pf.common.downloader.MultiPartTaskManager;

import tasks.TaskEventSink;

import java.util.concurrent.TimeUnit;

public final class LookDownloadTracker {
    public static final TaskEventSink NO_OP = new NoOpLookDownloadTracker();

    public static TaskEventSink forCategory(CategoryType categoryType, MakeupItemMetadata meta, YMKDownloadLookEvent.Source source) {
        if (categoryType == CategoryType.LOOKS || categoryType == CategoryType.COSTUME_LOOKS || categoryType == CategoryType.NATURAL_LOOKS)
        {
            // The metadata guid becomes the lookName, which is sent as the event's look guid.
            return forLook(source, meta.getGuid(), meta.getSize());
        } else {
            return NO_OP;
        }
    }

    /**
     * lookSize is stored in the tracker's lookId field, which each event passes to
     * setSizeFromMillis.
     */
    public static TaskEventSink forLook(YMKDownloadLookEvent.Source source, String lookName, long lookSize) {
        return new ActiveLookDownloadTracker(lookName, lookSize, source);
    }

    /**
     * startNanos stays 0 until onCreated sets it. The progress events below are dropped
     * until then, and their diff time is measured in milliseconds from the last click.
     */
    public static class ActiveLookDownloadTracker extends NoOpLookDownloadTracker {
        public final String lookName;
        public final long lookId;
        public long startNanos;
        public final YMKDownloadLookEvent.Source source;

        public ActiveLookDownloadTracker(String lookName, long lookId, YMKDownloadLookEvent.Source source) {
            this.lookName = lookName;
            this.lookId = lookId;
            this.source = source;
        }

        /**
         * Set only by onAborted and never reset; events sent afterwards carry setIgnore(true).
         */
        public volatile boolean finished = false;

        @Override
        public void onAvailable() {
            if (startNanos == 0) {
                return;
            }
            // The diff time is the nanoseconds elapsed since onCreated, converted to whole
            // milliseconds; for example, 1,500,000,000 ns gives 1500.
            new YMKDownloadLookEvent.DownloadLookBuilder(
                    YMKDownloadLookEvent.Status.LOOK_AVAILABLE,
                    source
            ).setSizeFromMillis(lookId).setLookGuid(lookName).setDiffTime(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos)).setIgnore(finished).send();
        }

        @Override
        public void onCompleted() {
            if (startNanos == 0) {
                return;
            }
            new YMKDownloadLookEvent.DownloadLookBuilder(
                    YMKDownloadLookEvent.Status.COMPLETE_DOWNLOAD,
                    source
            ).setSizeFromMillis(lookId).setLookGuid(lookName).setDiffTime(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos)).setIgnore(finished).send();
        }

        @Override
        public void onStarted() {
            if (startNanos == 0) {
                return;
            }
            new YMKDownloadLookEvent.DownloadLookBuilder(
                    YMKDownloadLookEvent.Status.START_DOWNLOAD,
                    source
            ).setSizeFromMillis(lookId).setLookGuid(lookName).setDiffTime(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos)).setIgnore(finished).send();
        }

        @Override
        public void onAborted() {
            finished = true;
        }

        @Override
        public void onFailed(Throwable cause) {
            // Unlike the progress events, this is not gated on startNanos, so a failure before
            // onCreated is still sent, without a diff time. After an abort nothing is sent, so
            // setIgnore below always receives false.
            if (finished) {
                return;
            }
            new YMKDownloadLookEvent.DownloadLookBuilder(
                    YMKDownloadLookEvent.Status.FAIL_DOWNLOAD,
                    source
            ).setSizeFromMillis(lookId).setLookGuid(lookName).setIgnore(finished).send();
        }

        @Override
        public void onCreated() {
            // The click event itself carries no diff time; it records only size, guid and source.
            startNanos = System.nanoTime();
            new YMKDownloadLookEvent.DownloadLookBuilder(
                    YMKDownloadLookEvent.Status.CLICK_DOWNLOAD,
                    source
            ).setSizeFromMillis(lookId).setLookGuid(lookName).setIgnore(finished).send();
        }
    }

    /**
     * Serves as the base for the active tracker. Each lifecycle hook is empty, but onResult still
     * sends a YMKDownloadTimeoutEvent and reports per-part timeouts, so NO_OP and non-look
     * downloads also produce timeout reports.
     */
    public static class NoOpLookDownloadTracker implements TaskEventSink {

        public NoOpLookDownloadTracker() {}

        @Override
        public void onResult(MultiPartTaskManager.DownloadResult result) {
            new YMKDownloadTimeoutEvent.DownloadTimeoutBuilder(result).send();
            new PartTimeoutConfig.TimeoutReporter(result).reportAll();
        }

        @Override
        public void onAvailable() {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onAborted() {

        }

        @Override
        public void onFailed(Throwable cause) {

        }

        @Override
        public void onCreated() {

        }
    }
}
