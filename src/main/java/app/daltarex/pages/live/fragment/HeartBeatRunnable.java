/*
 * Runs one heartbeat round by calling the fragment's sendHeartbeat with the callback's stored
 * delay.
 */
package app.daltarex.pages.live.fragment;

public class HeartBeatRunnable implements Runnable {
    public final HeartBeatCallback callback;

    public HeartBeatRunnable(HeartBeatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.liveFragment.sendHeartbeat(callback.delay);
    }
}
