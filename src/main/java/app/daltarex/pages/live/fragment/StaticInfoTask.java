/*
 * Applies static live info for a room: it updates the fragment, queues history messages through
 * StaticInfoCallback, and then either shows playback info or starts live captions through
 * MessageDispatcher. Playback takes priority; captions start only for a live room with captions
 * enabled and every needed field present.
 */
package app.daltarex.pages.live.fragment;

import com.google.common.util.concurrent.Futures;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.PromisedTask;

import app.futures.FutureCallbacks;
import app.util.HangupListeners;

import ycl.daltarex.model.Live;
import ycl.daltarex.pages.live.MessageDispatcher;

public class StaticInfoTask extends PromisedTask.ResultTask<Live.GetStaticLiveInfoResponse> {
    public final LiveInteractiveFragment liveFragment;

    public StaticInfoTask(LiveInteractiveFragment liveInteractiveFragment) {
        this.liveFragment = liveInteractiveFragment;
    }

    @Override
    public void onResult(Live.GetStaticLiveInfoResponse response) {
        // The fragment is updated here without waiting, before the history callback is registered.
        liveFragment.updateStaticLiveInfo(response);
        HangupListeners.ActivityHandle activityHandle = HangupListeners.activityAlive(liveFragment.getActivity());
        FutureCallbacks.addCallback(Futures.immediateFuture(null), HangupListeners.filterFutureCallback(activityHandle, new StaticInfoCallback(this, response)), CallingThread.MAIN);
        if (liveFragment.isPlayback()) {
            liveFragment.showPlaybackInfo(response);
        } else if (liveFragment.captionEnabled && response.speechCaption != null && response.speechCaption.live != null && liveFragment.speechCaption != null) {
                // The manifest is the plain concatenation of prefix and offset.
                String manifest = response.speechCaption.live.prefix + response.speechCaption.live.offset;
                MessageDispatcher.getInstance().startCaption(liveFragment.speechCaption.captionDownloadUrl, liveFragment.captionLanguage, manifest);
        }
    }

    public static void handleError(StaticInfoTask task, int errorCode) {
        task.onErrorCode(errorCode);
    }
}
