/*
 * Receives the static live-info response and hands it to ProductCheckCallback on the main thread,
 * using an already-completed future whose callback is wrapped with the activity's liveness handle.
 * That callback either shows products or falls back to showFullscreen.
 */
package app.daltarex.pages.live.fragment;

import com.google.common.util.concurrent.Futures;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.PromisedTask;

import app.futures.FutureCallbacks;
import app.util.HangupListeners;

import ycl.daltarex.model.Live.GetStaticLiveInfoResponse;

public class LiveInfoLoadTask extends PromisedTask.ResultTask<GetStaticLiveInfoResponse> {
    public final ReplayFragment fragment;

    public LiveInfoLoadTask(ReplayFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Closes any open panel before switching the UI mode to LIVE_FULLSCREEN.
     */
    public final void showFullscreen() {
        fragment.hideAnyPanel();
        fragment.onUiModeChanged(AudienceFragment.UIMode.LIVE_FULLSCREEN);
    }

    @Override
    public void onResult(GetStaticLiveInfoResponse response) {
        HangupListeners.ActivityHandle activityHandle = HangupListeners.activityAlive(fragment.getActivity());
        // The immediate null future is used only to run the callback on CallingThread.MAIN,
        // wrapped with the activity handle taken just above.
        FutureCallbacks.addCallback(
                Futures.immediateFuture(null),
                HangupListeners.filterFutureCallback(activityHandle, new ProductCheckCallback(this, response)),
                CallingThread.MAIN);
    }

}
