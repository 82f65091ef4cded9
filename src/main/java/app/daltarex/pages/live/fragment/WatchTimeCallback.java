/*
 * Completes one watch-time report. On a "success" status it saves the report's timestamp on the
 * fragment, and after any result or error code it schedules the next report for the same live id.
 */
package app.daltarex.pages.live.fragment;

import com.pf.common.utility.PromisedTask;

import ycl.daltarex.model.Live;

public class WatchTimeCallback extends PromisedTask.ResultTask<Live.BaseResponse> {
    public final WatchTimeReporter reporter;
    public final long startMs;

    public WatchTimeCallback(WatchTimeReporter reporter, long startMs) {
        this.reporter = reporter;
        this.startMs = startMs;
    }

    @Override
    public void onResult(Live.BaseResponse baseResponse) {
        // startMs is the time the reporter took when it sent the report, and it is saved only on
        // success.
        if ("success".equals(baseResponse._status)) {
            ReplayFragment.saveWatchTime(reporter.fragment, startMs);
        }
        ReplayFragment.scheduleWatchReport(reporter.fragment, reporter.liveId);
    }

    @Override
    public void onErrorCode(int code) {
        // The base handling runs first and scheduling follows, so a failed report does not stop
        // the cycle.
        super.onErrorCode(code);
        ReplayFragment.scheduleWatchReport(reporter.fragment, reporter.liveId);
    }
}
