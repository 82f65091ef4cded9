/*
 * Builds and sends the "YMK_download_look" analytics event, which reports one stage of a look
 * download. A DownloadLookBuilder holds the stage (Status) and where the download started
 * (Source), plus optional fields set by chained setters. send() turns the builder into the event's
 * parameter map and hands it to logSync. Each Status also picks the key under which the elapsed
 * time is reported.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class YMKDownloadLookEvent extends FlurryEvent {

    public YMKDownloadLookEvent(final DownloadLookBuilder builder) {
        super("YMK_download_look");
        // Keys are written in a fixed order, but the map is a HashMap, so that order does not
        // carry through.
        Map<String, String> params = new HashMap<>();
        params.put("ver", "3");
        // A null status or source throws NullPointerException in these static lookups, because
        // they read the field straight from the argument.
        String statusName = Status.getName(builder.status);
        params.put("status", statusName);
        params.put("source", Source.getName(builder.source));
        if (!TextUtils.isEmpty(builder.lookGuid)) {
            params.put("look_guid", builder.lookGuid);
        }
        // size is only set by setSizeFromMillis; if that was never called, null is stored under
        // "size".
        params.put("size", builder.size);
        // Elapsed time is reported only when it is positive, under the key that belongs to the
        // current stage. For example, COMPLETE_DOWNLOAD with diffTime 1200 adds "diff_time_2" ->
        // "1200".
        if (builder.diffTime > 0) {
            params.put(Status.getDiffKey(builder.status), Long.toString(builder.diffTime));
        }
        params.put("ignore", builder.ignore ? "1" : "0");
        mergeSessionParams(params);
    }

    public enum Source {
        UNKNOWN("unknown"), STORE("store"), CAM("cam"), FEATUREROOM("featureroom");
        private final String name;

        Source(final String name) {
            this.name = name;
        }

        public static String getName(final Source source) {
            return source.name;
        }
    }

    /**
     * Each constant pairs the reported status name with the key used for its elapsed time; START,
     * COMPLETE and LOOK_AVAILABLE each have their own diff_time_N key.
     */
    public enum Status {
        CLICK_DOWNLOAD("click_download", ""),
        START_DOWNLOAD("start_download", "diff_time_1"),
        COMPLETE_DOWNLOAD("complete_download", "diff_time_2"),
        LOOK_AVAILABLE("look_available", "diff_time_3"),
        FAIL_DOWNLOAD("fail_download", "");
        private final String name;
        private final String diffKey;

        Status(final String name, final String diffKey) {
            this.name = name;
            this.diffKey = diffKey;
        }

        public static String getName(final Status status) {
            return status.name;
        }

        public static String getDiffKey(final Status status) {
            return status.diffKey;
        }
    }

    public static final class DownloadLookBuilder {
        private final Status status;
        private final Source source;
        private String lookGuid;
        private String size;
        private long diffTime;
        private boolean ignore;

        public DownloadLookBuilder(final Status status, final Source source) {
            this.status = status;
            this.source = source;
        }

        public void send() {
            // Events from an UNKNOWN source are dropped without logging anything.
            if (source == Source.UNKNOWN) {
                return;
            }
            new YMKDownloadLookEvent(this).logSync();
        }

        public DownloadLookBuilder setDiffTime(final long diffTime) {
            this.diffTime = diffTime;
            return this;
        }

        public DownloadLookBuilder setSizeFromMillis(final long millis) {
            // Converts milliseconds to seconds with three decimals; for example, 1500 ms becomes
            // "1.500".
            this.size = String.format("%1.3f", millis / 1000D);
            return this;
        }

        public DownloadLookBuilder setLookGuid(final String lookGuid) {
            this.lookGuid = lookGuid;
            return this;
        }

        public DownloadLookBuilder setIgnore(final boolean ignore) {
            this.ignore = ignore;
            return this;
        }
    }
}
