/*
 * Runnable that sends one watch-time report. When the fragment's watch start time is non-zero, it
 * reports the milliseconds elapsed since then for liveId. Example: start 1000 and now 61000 report
 * 60000.
 */
package app.daltarex.pages.live.fragment;

import ycl.daltarex.model.network.NetworkLive;

public class WatchTimeReporter implements Runnable {
    public final ReplayFragment fragment;
    public final long liveId;

    public WatchTimeReporter(ReplayFragment fragment, long liveId) {
        this.fragment = fragment;
        this.liveId = liveId;
    }

    @Override
    public void run() {
        // Zero means no start time, so nothing is sent and no callback schedules a next report.
        if (ReplayFragment.getWatchStartMs(fragment) != 0) {
            long now = System.currentTimeMillis();
            NetworkLive.reportWatchTime(liveId, now - ReplayFragment.getWatchStartMs(fragment))
                    .chainTo(new WatchTimeCallback(this, now));
        }
    }
}
