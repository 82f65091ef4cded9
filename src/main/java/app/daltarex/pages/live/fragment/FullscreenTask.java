/*
 * Receives the static live info for a fullscreen request and hands it to FullscreenCallback
 * through an already-completed future registered with CallingThread.MAIN, so the choice between
 * product panel and fullscreen is made there. enterFullscreen is the shared end step that clears
 * panels and switches the fragment's UI mode.
 */
package app.daltarex.pages.live.fragment;

import com.google.common.util.concurrent.Futures;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.PromisedTask;

import app.futures.FutureCallbacks;
import app.util.HangupListeners;

import ycl.daltarex.model.Live;

public class FullscreenTask extends PromisedTask.ResultTask<Live.GetStaticLiveInfoResponse> {
    public final LiveInteractiveFragment liveFragment;

    public FullscreenTask(LiveInteractiveFragment liveInteractiveFragment) {
        this.liveFragment = liveInteractiveFragment;
    }

    @Override
    public void onResult(Live.GetStaticLiveInfoResponse response) {
        // The activity handle is taken when the result arrives and wraps the callback through
        // filterFutureCallback.
        HangupListeners.ActivityHandle activityHandle = HangupListeners.activityAlive(liveFragment.getActivity());
        // Futures.immediateFuture(null) is already done, so the callback fires as soon as it is
        // registered; its null value is ignored by FullscreenCallback.
        FutureCallbacks.addCallback(Futures.immediateFuture(null),
                HangupListeners.filterFutureCallback(activityHandle, new FullscreenCallback(this, response)), CallingThread.MAIN);
    }

    public static void enterFullscreenNow(FullscreenTask task) {
        task.enterFullscreen();
    }

    public final void enterFullscreen() {
        // Panels are hidden first, then the UI mode is switched to LIVE_FULLSCREEN.
        liveFragment.hideAllPanels();
        liveFragment.setUIMode(AudienceFragment.UIMode.LIVE_FULLSCREEN);
    }
}
