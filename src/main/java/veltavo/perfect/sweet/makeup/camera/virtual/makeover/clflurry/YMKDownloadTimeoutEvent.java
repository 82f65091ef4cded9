/*
 * Builds and sends the "YMK_download_timeout" event from the result of a multi-part download. The
 * DownloadTimeoutBuilder walks the result's parts once and collects one list per measured value.
 * The event constructor then decides success from whether the output file exists, and joins each
 * list into a comma-separated string. Values for each part (content length, connection time,
 * elapsed time) are reported only on success. send() uses logAsync, unlike the sibling events.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.text.TextUtils;

import com.pf.common.downloader.MultiPartTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.CollectionUtils;

public class YMKDownloadTimeoutEvent extends FlurryEvent {

    /**
     * Joins the non-null items, separated by commas. It first appends a trailing comma after every
     * item and then deletes the last one. For example, [3, null, 5] gives "3,5," and then "3,5".
     * Any Throwable, such as one from a null list, gives "".
     */
    @SuppressWarnings("ConstantConditions")
    public final <T> String join(final List<T> items) {
        try {
            StringBuilder joined = new StringBuilder("");
            for (Object item : items) {
                if (item == null) {
                    continue;
                }
                joined.append(item).append(",");
            }
            if (joined.lastIndexOf(",") > 0) {
                joined.deleteCharAt(joined.lastIndexOf(","));
            }
            return joined.toString();
        } catch (final Throwable th) {
            return "";
        }
    }

    public YMKDownloadTimeoutEvent(final DownloadTimeoutBuilder builder) {
        super("YMK_download_timeout");
        Map<String, String> params = new HashMap<>();
        params.put("ver", "1");

        // A download counts as successful only if the result's file is non-null and exists on
        // disk.
        final Status status = (builder.task.file != null && builder.task.file.exists()) ?
                Status.SUCCESS_DOWNLOAD : Status.FAIL_DOWNLOAD;

        params.put("status", Status.getName(status));

        //noinspection ConstantConditions
        final String url = builder.task.uri.toString();
        if (!TextUtils.isEmpty(url)) {
            params.put("url", url);
        }

        params.put("part_count", String.valueOf(builder.partCount));
        // Empty lists are left out entirely rather than sent as empty strings.
        if (!CollectionUtils.isEmpty(builder.timeoutCounts)) {
            params.put("timeout_count", join(builder.timeoutCounts));
        }

        if (!CollectionUtils.isEmpty(builder.settings)) {
            params.put("setting", join(builder.settings));
        }

        // Values for each part are added only on success.
        if (status == Status.SUCCESS_DOWNLOAD) {
            if (!CollectionUtils.isEmpty(builder.contentLengths)) {
                params.put("content_length", join(builder.contentLengths));
            }

            if (!CollectionUtils.isEmpty(builder.connectionTimes)) {
                params.put("connection_time", join(builder.connectionTimes));
            }

            if (!CollectionUtils.isEmpty(builder.elapsedTimes)) {
                params.put("elapsed_time", join(builder.elapsedTimes));
            }
        }

        mergeSessionParams(params);
    }

    public enum Status {
        FAIL_DOWNLOAD("fail_download"),
        SUCCESS_DOWNLOAD("success_download");

        private final String name;

        Status(final String name) {
            this.name = name;
        }

        public static String getName(final Status status) {
            return status.name;
        }
    }

    public static final class DownloadTimeoutBuilder {
        /**
         * The lists below are filled in parallel, one entry per part, except settings. The ith
         * entries of timeoutCounts, contentLengths, connectionTimes and elapsedTimes describe the
         * same part.
         */
        private final MultiPartTaskManager.DownloadResult task;
        private final int partCount;
        private final List<Integer> timeoutCounts = new ArrayList<>();
        private final List<String> settings = new ArrayList<>();
        private final List<Long> contentLengths = new ArrayList<>();
        private final List<Long> connectionTimes = new ArrayList<>();
        private final List<Long> elapsedTimes = new ArrayList<>();

        public DownloadTimeoutBuilder(final MultiPartTaskManager.DownloadResult task) {
            this.task = task;
            // partCount is 0 when parts is empty.
            this.partCount = CollectionUtils.isEmpty(task.parts) ? 0 : task.parts.size();

            for (MultiPartTaskManager.PartSnapshot part : task.parts) {
                // The "timeout_count" values are taken from each part's bufferSize field.
                timeoutCounts.add(part.bufferSize);
                // settings skips parts with an empty user agent, so it can be shorter than the
                // other lists.
                if (!TextUtils.isEmpty(part.userAgent)) {
                    settings.add(part.userAgent);
                }
                contentLengths.add(part.bytesDone);
                connectionTimes.add(part.endTime);
                elapsedTimes.add(part.elapsed);
            }
        }

        public void send() {
            new YMKDownloadTimeoutEvent(this).logAsync();
        }
    }
}
