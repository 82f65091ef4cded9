/*
 * Downloads one URI into a file over HttpURLConnection, optionally limited to a byte range, with
 * retries and per-phase timing stats. download runs executeDownload up to maxRetries+1 times. Each
 * run resumes from startByte+copiedBytes, sends a Range header when rangeSupported, seeks the
 * RandomAccessFile to that point and hands off to copyStream. copyStream and claimSplit share
 * copiedBytes, limit and splitIndex under lock3, so another thread can cut this task's range short
 * mid-transfer; copyStream then ends with a finished abort once it passes the new limit. The state
 * field moves from INITIAL to RANGE_ASSIGNED through setRange or to RUNNED through download, and
 * from INITIAL or RUNNED to SPLIT_DETECTED through claimSplit. In sequential mode, finished parts
 * are recorded in partStore and are skipped or resumed on a later run.
 */
package com.pf.common.downloader;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.CollectionUtils;
import app.util.Exceptions;

import download.queue.TimeoutConfig;

import vq.Part;
import vq.PartCleaner;

/**
 * A download task.
 */
public class DownloadTask extends Task {

    /**
     * Immutable snapshot of the builder's counters. The two failure lists are read-only views over
     * the builder's own lists, so entries the builder adds later also show up in an earlier
     * snapshot.
     */
    public static final class TransferStats {

        public final int attempts;
        public final long connectMillis;
        public final long checkMillis;
        public final long streamOpenMillis;
        public final long contentLengthMillis;
        public final long seekMillis;
        public final long copyMillis;

        public final boolean rangeSupported;
        /**
         * download fills this with startByte, and settingCode with fileLength.
         */
        public final int sourceIndex;
        public final int settingCode;
        public final String settingHeader;  //'Setting' response header

        public final long copiedBytes;

        public final int errorCount;
        /**
         * Each entry is the connect timeout that was in use on a failed attempt. readFailedParts
         * holds read timeouts the same way.
         */
        public final List<Integer> connectionFailedParts;
        public final List<Integer> readFailedParts;

        public TransferStats(final TransferStatsBuilder builder) {
            this.attempts = builder.attempts;
            this.connectMillis = builder.connectMillis;
            this.checkMillis = builder.checkMillis;
            this.streamOpenMillis = builder.streamOpenMillis;
            this.contentLengthMillis = builder.contentLengthMillis;
            this.seekMillis = builder.seekMillis;
            this.copyMillis = builder.copyMillis;
            this.sourceIndex = builder.sourceIndex;
            this.settingCode = builder.settingCode;
            this.rangeSupported = builder.rangeSupported;
            this.settingHeader = builder.settingHeader;
            this.copiedBytes = builder.copiedBytes;
            this.errorCount = builder.errorCount;
            this.connectionFailedParts = Collections.unmodifiableList(builder.connectionFailedParts);
            this.readFailedParts = Collections.unmodifiableList(builder.readFailedParts);
        }

        public static final class TransferStatsBuilder {
            private int attempts;
            private long connectMillis;
            private long checkMillis;
            private long streamOpenMillis;
            private long contentLengthMillis;
            private long seekMillis;
            private long copyMillis;
            private boolean rangeSupported;
            private int sourceIndex;
            private int settingCode;
            /**
             * Starts empty. executeDownload overwrites it with the raw 'Setting' header, which is
             * null when the response lacks that header.
             */
            private String settingHeader = "";
            private long copiedBytes;
            private int errorCount;
            private final List<Integer> connectionFailedParts = new ArrayList<>();
            private final List<Integer> readFailedParts = new ArrayList<>();

            public TransferStats build() {
                return new TransferStats(this);
            }

        }
    }

    /**
     * Mutable holder of the arguments given to assignSegment, kept so that copyStateFrom can
     * replay them on another task.
     */
    public static class Segment {
        public int index;
        public int totalLength;
        public int partCount;

        public Segment(int index, int totalLength, int partCount) {
            this.index = index;
            this.totalLength = totalLength;
            this.partCount = partCount;
        }
    }

    /**
     * An exception of HTTP.
     */
    public static class HttpException extends IOException {

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({ConnectionError.CONNECTION, ConnectionError.READ})
        public @interface Type { }

        /**
         * Embed connection errors to exception types.
         */
        private static final class ConnectionError {
            private static final int CONNECTION = 1;
            private static final int READ = 2;
        }

        /**
         * Either CONNECTION or READ; download uses it to choose which timeout statistic to update.
         */
        public final int type;

        public HttpException(String message, IOException cause, @Type int type) {
            super(message, cause);
            this.type = type;
        }
    }

    /**
     * Only index matters. With M = TimeoutConfig.oneMegabyte, part 3 starts at byte 3M whatever
     * totalLength and partCount are.
     */
    public static int partStart(int index,int totalLength, int partCount) {
        // Note: To reduce complexity, we assume that all segments, expect the last one, has
        // fixed size
        return (index) * TimeoutConfig.oneMegabyte;
    }

    /**
     * Every part except the last is exactly M bytes, and the last takes the remainder. With
     * totalLength 2.5M and partCount 3, part 2 starts at 2M and is 0.5M long. With partCount 4,
     * part 3 would start at 3M, the length would be negative, and checkArgument would throw
     * IllegalArgumentException.
     */
    public static int partLength(int index, int totalLength, int partCount) {
        // Note: To reduce complexity, we assume that all segments, expect the last one, has
        // fixed size
        if (index == partCount - 1) {
            int len = totalLength - partStart(index, totalLength, partCount);
            Preconditions.checkArgument(len >= 0, "length can't be less than 0");
            return len;
        } else {
            return TimeoutConfig.oneMegabyte;
        }
    }

    /**
     * Seeded with the constructor's kind and incremented once per attempt in download, so getKind
     * reports kind plus the number of attempts started.
     */
    public final AtomicInteger threadCount;
    public volatile DownloadTask.Segment segment;
    public final int maxRetries;
    /**
     * startByte and fileLength are the absolute range from setRange. copiedBytes counts bytes
     * written past startByte and is kept across retries, so a retry resumes instead of restarting.
     */
    public volatile int startByte;
    public volatile int fileLength;

    public volatile boolean rangeSupported;

    public final byte[] buffer = new byte[8 * 1024];
    public volatile int copiedBytes;
    /**
     * Integer.MAX_VALUE means no cap. claimSplit lowers it to a segment end, and copyStream stops
     * once copiedBytes exceeds it.
     */
    public volatile int limit = Integer.MAX_VALUE;
    /**
     * Stays -1 until claimSplit picks a segment; after that, repeated claimSplit calls return this
     * same index.
     */
    public volatile int splitIndex = -1;
    /**
     * The progress update in copyStream and all of claimSplit hold this lock, so a split decision
     * sees copiedBytes and limit together.
     */
    public final Object lock3 = new Object();
    public final TransferStats.TransferStatsBuilder stats = new TransferStats.TransferStatsBuilder();
    /**
     * Created only in sequential mode; otherwise null, and executeDownload touches it only under
     * sequential checks.
     */
    public PartCleaner partStore;

    public final AtomicInteger state = new AtomicInteger();

    /**
     * Only the first Accept-Ranges value counts, compared with "bytes" ignoring case. A missing or
     * empty header gives false.
     */
    public static boolean acceptsRanges(final Map<String, List<String>> headers) {
        boolean result = false;
        List<String> values = headers.get("Accept-Ranges");
        if ((values != null) && !values.isEmpty()) {
            result = "bytes".equalsIgnoreCase(values.get(0));
        }
        return result;
    }

    /**
     * A 206 proves range support, and a 200 falls back to the Accept-Ranges header. Any other
     * code, or any exception while reading the response, yields false.
     */
    public static boolean supportsByteRanges(final HttpURLConnection conn) {
        boolean result = false;

        try {
            int responseCode = conn.getResponseCode();
            Map<String, List<String>> headers = conn.getHeaderFields();
            switch (responseCode) {
                case HttpURLConnection.HTTP_PARTIAL:
                    result = true;
                    break;
                case HttpURLConnection.HTTP_OK:
                    result = acceptsRanges(headers);
                    break;
            }
        } catch (Exception ign) {
            // ign
        }

        return result;
    }

    public static void checkResponse(HttpURLConnection conn, boolean byteRange) throws Exception {
        int responseCode = conn.getResponseCode();
        if (responseCode >= 400 && responseCode < 600) {
            throw new RuntimeException("Response code=" + responseCode + ", message=" + conn.getResponseMessage());
        } else if (byteRange && responseCode != HttpURLConnection.HTTP_PARTIAL) {
            String msg = "Server doesn't support byte range access. Response code=" + responseCode;
            throw new UnsupportedOperationException(msg);
        }
    }

    /**
     * Copies in 8 KB chunks until end of stream, checking for abort before and after each write.
     * copiedBytes accumulates across calls, while bytesCount covers only this call and is what
     * goes into stats.copiedBytes.
     */
    public final void copyStream(InputStream is, DataOutput output, int contentLength) throws Exception {
        int numRead;
        long start;

        long bytesCount = 0;
        long startTime = System.nanoTime();
        numRead = is.read(buffer);
        if (numRead >= 0) {
            bytesCount += numRead;
        }

        while (numRead >= 0) {
            checkAborted();
            output.write(buffer, 0, numRead);

            synchronized (lock3) {
                copiedBytes += numRead;
                // Going past limit means claimSplit gave the remaining bytes to another task, so
                // this one reports full progress and ends with a finished abort rather than a
                // failure.
                if (copiedBytes > limit) {
                    setProgress(1f);
                    throw newFinishedAbort();
                }

                float f;
                // Ranged progress is the share of this part: 262144 of 1048576 copied gives 0.25.
                // Otherwise the denominator is contentLength capped by limit, or limit alone when
                // the server sent no length (-1).
                if (rangeSupported) {
                    f = (float) copiedBytes / fileLength;
                } else {
                    f = (float) copiedBytes / (contentLength > 0 ? Math.min(contentLength, limit) : limit);
                }
                setProgress(f);
            }

            checkAborted();
            start = System.nanoTime();
            numRead = is.read(buffer);
            if (numRead >= 0) {
                bytesCount += numRead;
            }
        }

        stats.copiedBytes = bytesCount;
    }

    public final void executeDownload(URI source, File destination, int timeout, int readTimeout) throws Exception {
        int realStartByte;
        InputStream is = null;
        boolean readConnected = false;
        HttpURLConnection conn = null;

        Log.debug("DownloadTask", "[onExecuteImpl] startByte: "+startByte+", fileLength: "+fileLength);

        boolean partFileFinished = false;
        // sequential is inherited from Task. In that mode, a stored Part with the same destination
        // path and startByte decides whether this range is skipped or resumed.
        if(sequential) {
            List<Part> storeList = partStore.findParts(source.toString());
            if(!CollectionUtils.isEmpty(storeList)) {
                for(Part part : storeList) {
                    if(part.getFilePath().equals(destination.getAbsolutePath()) &&
                            part.getStartByte() == startByte) {

                        // A recorded length equal to fileLength means an earlier run finished this
                        // range, so the method returns without connecting.
                        if(part.getFileLength() == fileLength) {
                            partFileFinished = true;
                            Log.debug("DownloadTask", "Part finished already! startByte: "
                                    +startByte+", part fileLength: "+fileLength);
                            break;

                        }else if(part.getCopiedBytes() > 0) {
                            // A partial record sets copiedBytes only when it is below fileLength,
                            // and the loop keeps checking the remaining records.
                            if(part.getCopiedBytes() < fileLength) {
                                copiedBytes = part.getCopiedBytes();
                                Log.debug("DownloadTask", "Part finished partially! startByte: "
                                        +startByte+", part fileLength: "+fileLength
                                        +", copiedBytes: "+copiedBytes);
                            }
                        }
                    }
                }
            }
        }

        if(partFileFinished) {
            return;
        }

        // Resume point: startByte 1048576 with 4096 bytes already copied gives 1052672 for both
        // the Range start and the seek.
        realStartByte = startByte+copiedBytes;
        if(copiedBytes > 0) {
            Log.debug("DownloadTask", "[Retry] copiedBytes:" + copiedBytes + ", realStartByte:" + realStartByte);
        }

        checkAborted();
        try (RandomAccessFile output = new RandomAccessFile(destination, "rw")) {
            // Nanoseconds per millisecond; each phase's nanoTime difference is divided by it to
            // fill the millisecond stats.
            final long millisPerNs = TimeUnit.MILLISECONDS.toNanos(1L);
            long start;

            start = System.nanoTime();
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(source.toURL().openConnection());
            conn.setUseCaches(false);

            // Must run before anything reads the response, because request properties cannot be
            // changed once the connection is made.
            configureConnection(conn, timeout, readTimeout, realStartByte);

            long elapsed = System.nanoTime() - start;
            long dms = elapsed / millisPerNs;
            stats.connectMillis = dms;

            checkAborted();
            start = System.nanoTime();
            // getResponseCode is what actually sends the request here, so checkMillis includes the
            // wait for the server.
            checkResponse(conn, rangeSupported);
            elapsed = System.nanoTime() - start;
            dms = elapsed / millisPerNs;
            stats.checkMillis = dms;

            String field = conn.getHeaderField("Setting");
            stats.settingHeader = field;

            checkAborted();
            start = System.nanoTime();
            is = conn.getInputStream();
            elapsed = System.nanoTime() - start;
            dms = elapsed / millisPerNs;
            stats.streamOpenMillis = dms;

            start = System.nanoTime();
            int contentLength = conn.getContentLength();
            elapsed = System.nanoTime() - start;
            dms = elapsed / millisPerNs;
            stats.contentLengthMillis = dms;

            start = System.nanoTime();
            if (rangeSupported) {
                output.seek(realStartByte);
            } else {
                // Without a range the body starts at byte 0 and the file pointer is still at 0, so
                // the count restarts to match.
                copiedBytes = 0;
            }
            elapsed = System.nanoTime() - start;
            dms = elapsed / millisPerNs;
            stats.seekMillis = dms;

            checkAborted();
            start = System.nanoTime();
            // From here on a timeout counts as a read failure
            readConnected = true;
            try {
                copyStream(is, output, contentLength);
                if(sequential) {
                    // A part is recorded only after copyStream returns normally, with the
                    // cumulative copiedBytes; an abort or error leaves no record.
                    Part part = new Part(startByte, fileLength, copiedBytes, source.toString(), destination.getAbsolutePath());
                    Log.debug("DownloadTask", "copyData end! insertDownloadPart: startByte: "+startByte+", fileLength:"+fileLength);
                    partStore.insert(part);
                }
            }finally {
                // Runs on failure as well, so copyMillis is set even for an aborted or failed
                // copy.
                Log.debug("DownloadTask", "[onExecuteImpl] startByte: "+startByte+", copyData end "+copiedBytes);
                elapsed = System.nanoTime() - start;
                dms = elapsed / millisPerNs;
                stats.copyMillis = dms;
            }

        }  catch (SocketTimeoutException ste) {
            String msg;
            int type;
            // A timeout before copying begins counts as a connect failure, and one during copying
            // as a read failure; download adjusts the matching timeout based on this.
            if (readConnected) {
                msg = "Read";
                type = HttpException.ConnectionError.READ;
            } else {
                msg =  "Connection";
                type = HttpException.ConnectionError.CONNECTION;
            }
            throw new HttpException(msg, ste, type);
        } finally {
            // Runs after success, a timeout or any other exception, so the stream and connection
            // are released on every path that connects.
            IO.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public final void download(@NonNull URI source, @NonNull File destination) throws Exception {
        int timeout;
        int readTimeout;
        int retries = maxRetries;
        // Only a task still in INITIAL moves to RUNNED. A task already given a range stays in
        // RANGE_ASSIGNED, which makes claimSplit refuse to split it.
        state.compareAndSet(State.INITIAL, State.RUNNED);

        stats.rangeSupported = rangeSupported;
        stats.sourceIndex = startByte;
        stats.settingCode = fileLength;

        // maxRetries 2 gives three attempts, with i = 0, 1, 2. Only a failure at i == 2 is thrown;
        // earlier failures lead to the next attempt, and a success breaks out.
        for (int i = 0; i < retries + 1; i++) {
            threadCount.incrementAndGet();
            stats.attempts++;
            // Timeouts are fetched again on each attempt rather than once before the loop.
            TimeoutConfig timeouts = TimeoutConfig.instance;
            timeout = timeouts.getConnectTimeout();
            readTimeout = timeouts.getReadTimeout();

            try {
                executeDownload(source, destination, timeout, readTimeout);
                break;
            } catch (AbortException e) {
                // Aborts end the task at once with no further attempts.
                throw e;
            } catch (HttpException e) {
                final int type = e.type;
                switch (type) {
                    case HttpException.ConnectionError.CONNECTION:
                        stats.errorCount++;
                        stats.connectionFailedParts.add(timeout);
                        TimeoutConfig.instance.updateConnectLatency(timeout);
                        break;

                    case HttpException.ConnectionError.READ:
                        stats.errorCount++;
                        stats.readFailedParts.add(readTimeout);
                        TimeoutConfig.instance.updateReadLatency(readTimeout);
                        break;

                    default:
                        //ignore
                }
                if (i == retries) {
                    // On the last attempt, the underlying SocketTimeoutException is passed to
                    // Exceptions.wrap and thrown, not the HttpException around it.
                    throw Exceptions.wrap(e.getCause());
                }
            } catch (Throwable t) {
                // Other failures, such as bad response codes or I/O errors, are logged with the
                // attempt count and retried the same way.
                Log.warnThrowable("DownloadTask", "onExecuteImpl downloadCount count=" + stats.attempts, t);
                if (i == retries) {
                    throw t;
                }
            }
        }
    }

    /**
     * Cuts this download short so another task can take the tail. Under lock3 it lowers limit to
     * the end of the first segment that lies below the current limit and beyond copiedBytes. With
     * M-byte segments and 1.5M copied, segment 0 (end M-1) is skipped and segment 1 sets limit to
     * 2M-1, returning 1. Later calls return the same index. A task in RANGE_ASSIGNED throws
     * IllegalStateException. If no segment fits, IndexOutOfBoundsException is thrown and the state
     * stays SPLIT_DETECTED with splitIndex -1, so later calls throw too.
     */
    public final int claimSplit(int total, int segmentCount) {
        synchronized (lock3) {
            if (state.get() == State.SPLIT_DETECTED) {
                if (splitIndex >= 0) return splitIndex;
                else throw new IndexOutOfBoundsException();
            }
            if (state.compareAndSet(State.INITIAL, State.SPLIT_DETECTED) || state.compareAndSet(State.RUNNED, State.SPLIT_DETECTED)) {
                for (int i = 0; i < segmentCount; i++) {
                    int start = partStart(i, total, segmentCount);
                    int length = partLength(i, total, segmentCount);
                    int end = start + length - 1;
                    if (limit > end && copiedBytes < end) {
                        limit = end;
                        splitIndex = i;
                        return splitIndex;
                    }
                }
            } else {
                throw new IllegalStateException();
            }

            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Both timeouts are applied only when timeout is positive. The Range end is fixed at the
     * range's last byte: startByte 0, fileLength 1048576 and start 4096 give "bytes=4096-1048575".
     */
    public final void configureConnection(HttpURLConnection conn, int timeout, int readTimeout, int start) throws Exception {
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", "Mozilla/5.0");

        if (timeout > 0) {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(readTimeout);
        }

        if (rangeSupported) {
            String value = "bytes=" + start + "-" + (startByte + fileLength - 1);
            conn.setRequestProperty("Range", value);
        }
    }

    /**
     * Replays the source task's segment, which takes effect only while this task is still INITIAL,
     * and carries over a positive copiedBytes so the new task resumes where the old one stopped.
     */
    public final void copyStateFrom(DownloadTask from) {
        if (from.segment != null) {
            assignSegment(from.segment.index, from.segment.totalLength, from.segment.partCount);
        }
        if (from.copiedBytes > 0) {
            copiedBytes = from.copiedBytes;
        }
    }

    public final void setRange(int start, int length) {
        // A range can be set only once and only from INITIAL; later calls are silently ignored.
        if (state.compareAndSet(State.INITIAL, State.RANGE_ASSIGNED)) {
            startByte = start;
            fileLength = length;
            // Range mode needs a non-negative start and a positive length, so a zero-length last
            // part leaves the task without a Range header.
            rangeSupported = (startByte >= 0 && fileLength > 0);
        }
    }

    public final void assignSegment(int index ,int totalLength, int partCount) {
        segment = new Segment(index, totalLength, partCount);

        final int start = partStart(segment.index, segment.totalLength, segment.partCount);
        final int length = partLength(segment.index, segment.totalLength, segment.partCount);
        Log.debug("DownloadTask", "setByteRange. index="+index+", start:"+start+", length:"+length);
        setRange(start, length);
    }

    /**
     * The replacement starts its counters from from.getKind(), which for a DownloadTask already
     * includes its attempts. It gets maxRetries 0, so it makes a single attempt, and its prepare
     * copies from's segment and progress.
     */
    public static DownloadTask resumeFrom(final Task from, Task.Builder builder) {
        final DownloadTask from2 ;

        if (from instanceof DownloadTask) {
            from2 = (DownloadTask) from;
        } else {
            throw new UnsupportedOperationException("from is not DownloadTask");
        }

        DownloadTask result = new DownloadTask(builder, from.getKind(), 0) {

            @Override
            public void prepare() throws Exception {
                copyStateFrom(from2);
            }
        };

        return result;
    }

    public DownloadTask(Task.Builder builder, int maxRetries) {
        this(builder, 0, maxRetries);
    }

    /**
     * kind seeds both threadCount and stats.attempts. partStore is created only when the inherited
     * sequential flag is set.
     */
    public DownloadTask(Task.Builder builder, int kind, int maxRetries) {
        super(builder);
        // Ensures the timeout configuration is initialized
        TimeoutConfig timeoutConfig = TimeoutConfig.instance;
        this.maxRetries = maxRetries;
        this.threadCount = new AtomicInteger(kind);
        stats.attempts = kind;
        if(sequential) {
            partStore = PartCleaner.create();
        }
    }

    @Override
    public int getKind() {
        return threadCount.get();
    }

    /**
     * Each call builds a new snapshot from the live builder.
     */
    public TransferStats getStats() {
        return stats.build();
    }

    /**
     * Values of {@link #state}.
     */
    static final class State {
        /**
         * RANGE_ASSIGNED and SPLIT_DETECTED exclude each other, because setRange needs INITIAL and
         * claimSplit refuses RANGE_ASSIGNED.
         */
        static final int INITIAL = 0;
        static final int RANGE_ASSIGNED = 1;
        static final int RUNNED = 2;
        static final int SPLIT_DETECTED = 3;
    }
}
