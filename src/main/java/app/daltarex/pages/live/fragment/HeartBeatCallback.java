/*
 * Keeps a heartbeat loop going: each heartbeat result, or failure, schedules a HeartBeatRunnable
 * on the fragment's captionExecutor, which calls sendHeartbeat again with the same stored delay.
 * The loop stops once that executor is shut down.
 */
package app.daltarex.pages.live.fragment;

import com.google.common.util.concurrent.FutureCallback;

import java.util.concurrent.TimeUnit;

import ycl.daltarex.model.Live;

public class HeartBeatCallback implements FutureCallback<Live.HeartBeatResponse> {
    public final LiveInteractiveFragment liveFragment;
    /**
     * Passed back unchanged to sendHeartbeat on each round; the wait between rounds comes from the
     * server's nextTimeout instead.
     */
    public final long delay;

    public HeartBeatCallback(LiveInteractiveFragment liveInteractiveFragment, long delay) {
        this.liveFragment = liveInteractiveFragment;
        this.delay = delay;
    }

    public final void scheduleNext(int delaySec) {
        // Nothing is scheduled on a shut-down executor, which ends the loop.
        if (!liveFragment.captionExecutor.isShutdown()) {
            liveFragment.captionExecutor.schedule(new HeartBeatRunnable(HeartBeatCallback.this), delaySec, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onSuccess(Live.HeartBeatResponse result) {
        // Falls back to 15 seconds when the server gives no timeout
        int delaySec = 15;
        if (result != null && result.nextTimeout != null) {
            // For example, a nextTimeout of 30 waits 30 seconds before the next heartbeat.
            delaySec = result.nextTimeout;
        }
        scheduleNext(delaySec);
    }

    @Override
    public void onFailure(Throwable t) {
        scheduleNext(15);
    }
}
