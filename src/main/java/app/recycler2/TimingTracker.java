/*
 * Measures elapsed time per integer event id in one shared instance by keeping a stack of
 * System.nanoTime readings for each id. recordTime pushes a reading and elapsedSince pops the
 * newest, so nested records for the same id pair up last-in, first-out.
 */
package app.recycler2;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimingTracker {
	public SparseArray<List<Long>> timestamps = new SparseArray<>();

	public TimingTracker() {}
	public static TimingTracker getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public static class InstanceHolder {
		public static TimingTracker INSTANCE = new TimingTracker();
    }

	public void recordTime(int eventId) {
		long currentTimeNanos = System.nanoTime();
		List<Long> times = timestamps.get(eventId);
		if (times == null) {
			times = new ArrayList<>();
			timestamps.put(eventId, times);
		}
		times.add(currentTimeNanos);
	}

	public long elapsedSince(int eventId, TimeUnit timeUnit) {
		List<Long> times = timestamps.get(eventId);
		if (times == null) {
			// A result of -1 means no reading is pending for this id, either because none was
			// recorded or because it was already consumed.
			return -1;
		}
		int lastTimeIndex = times.size() - 1;
		if (lastTimeIndex < 0) {
			return -1;
		}
		long lastTime = times.remove(lastTimeIndex);
		long elapsedTime = System.nanoTime() - lastTime;
		// convert truncates, so 1,500,000 ns in milliseconds gives 1.
		return timeUnit.convert(elapsedTime, TimeUnit.NANOSECONDS);
	}
}
