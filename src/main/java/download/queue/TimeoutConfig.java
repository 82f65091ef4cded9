/*
 * Adapts network timeouts to observed slowness: each latency counter only rises, and the timeout
 * handed out is the first step in its ladder above that latency. Callers record a slow connect or
 * read with the update methods; later calls to getConnectTimeout or getReadTimeout then return a
 * longer step, until isTimeoutExceeded reports that a counter has reached its ladder's last entry.
 */
package download.queue;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.CollectionUtils;

@SuppressWarnings({"WeakerAccess", "ImplicitNumericConversion"})
public final class TimeoutConfig {
    public static final TimeoutConfig instance = new TimeoutConfig();

    public static final int oneMegabyte = (int)CapacityUnit.MBS.toBytes(1L);
    // Half of oneMegabyte, by a one-bit right shift.
    public static final int halfMegabyte = oneMegabyte >> 1;

    // Timeout ladders in milliseconds, replaced as a whole by setTimeouts and never emptied.
    public volatile List<Integer> connectTimeouts = ImmutableList.of(3000, 6000, 21000);
    public volatile List<Integer> readTimeouts = ImmutableList.of(3000, 30000, 60000);
    public final AtomicInteger connectLatency = new AtomicInteger(0);
    public final AtomicInteger readLatency = new AtomicInteger(0);

    // Returns the first entry strictly greater than latency, else the last entry; e.g. with 3000,
    // 6000, 21000, latency 0 gives 3000, latency 3000 gives 6000, and latency 25000 gives 21000.
    public static int selectTimeout(@NonNull final List<Integer> timeouts, final int latency) {
        for (final int each : timeouts) {
            if (each > latency) {
                return each;
            }
        }
        return timeouts.get(timeouts.size() - 1);
    }

    public boolean isTimeoutExceeded() {
        final List<Integer> connects = connectTimeouts;
        final List<Integer> reads = readTimeouts;
        // Local copies ensure size() and get() read the same list even if setTimeouts swaps it in
        // between.
        return connectLatency.get() >= connects.get(connects.size() - 1)
                || readLatency.get() >= reads.get(reads.size() - 1);
    }

    public void updateConnectLatency(final int timeoutMs) {
        int current = connectLatency.get();
        // Compare-and-set loop that only ever raises the value: with current 3000, 6000 is stored,
        // while a later 3000 exits without writing; a lost race rereads and retries.
        while (timeoutMs > current) {
            if (connectLatency.compareAndSet(current, timeoutMs)) {
                Log.debug("Config", "timeoutMs:" + timeoutMs);
                return;
            }
            current = connectLatency.get();
        }
    }

    public void updateReadLatency(final int timeoutMs) {
        int current = readLatency.get();
        while (timeoutMs > current) {
            if (readLatency.compareAndSet(current, timeoutMs)) {
                Log.debug("Config", "timeoutMs:" + timeoutMs);
                return;
            }
            current = readLatency.get();
        }
    }

    public synchronized void setTimeouts(@NonNull final List<Integer> newConnectTimeouts, @NonNull final List<Integer> newReadTimeouts) {
        // When either list is rejected, neither is replaced, so the two ladders are always updated
        // together.
        if (CollectionUtils.isEmpty(newConnectTimeouts) || CollectionUtils.isEmpty(newReadTimeouts)) {
            return;
        }
        connectTimeouts = ImmutableList.copyOf(newConnectTimeouts);
        readTimeouts = ImmutableList.copyOf(newReadTimeouts);
    }

    public synchronized int getConnectTimeout() {
        return selectTimeout(connectTimeouts, connectLatency.get());
    }

    public synchronized int getReadTimeout() {
        return selectTimeout(readTimeouts, readLatency.get());
    }
}
