/*
 * Fetches the launcher banner list and decides what the owning fragment plays. It picks a random
 * started and promoted live if there is one, and otherwise a random non-started entry that has a
 * replay URL. onResult fills the fragment's room info through showLiveInfo or showReplayInfo. It
 * then either waits for a preview image load, which ResultCallback reports back, or calls
 * updateCoverState at once, which starts the player. onResult, onLoadFailed and updateCoverState
 * first check that the fragment's activity is still alive, and an error code ends in onLoadFailed,
 * which stops the player.
 */
package app.daltarex.pages.live.fragment;

import android.text.TextUtils;
import android.view.View;

import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.futures.FutureCallbacks;
import app.util.BooleanUtils;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.RandomSource;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.NetworkLive;

public class LiveBannerTask extends PromisedTask.ResultTask<Live.ListLauncherBannerResponse> {
    private static final String TAG = "PromotionLiveBannerFragment";
    public final PromotionLiveBannerFragment fragment;
    /**
     * Sentinel that pickRandomLiveIndex returns when no entry qualifies; it is negative, so it
     * never matches a list position.
     */
    public final int defaultIndex = -100;
    /**
     * Scratch list reused by each pickRandomLiveIndex call and cleared at its start.
     */
    public final List<Integer> scopedLiveList = new ArrayList<>();
    public final SecureRandom random = RandomSource.secureRandom();

    public LiveBannerTask(PromotionLiveBannerFragment fragment) {
        this.fragment = fragment;
    }

    public final void onLoadFailed() {
        if (!HangupListeners.activityAlive(fragment.getActivity()).isAlive()) {
            return;
        }
        Log.debug(TAG, "");
        fragment.playerStarted = false;
        fragment.stopPlayer();
    }

    /**
     * Collects the positions of entries that are both started and promoted, then picks one at
     * random. With entries [replay, started+promoted, started only, started+promoted] the list
     * becomes [1, 3] and the result is 1 or 3; with none qualifying the result is defaultIndex.
     */
    public final int pickRandomLiveIndex(List<Live.GetLiveInfoResponse> banners) {
        scopedLiveList.clear();
        int index = 0;
        for (Live.GetLiveInfoResponse live : banners) {
            if (NetworkLive.Status.fromValue(live.status) == NetworkLive.Status.Started && BooleanUtils.isTrue(live.isBannerPromote)) {
                scopedLiveList.add(index);
            }
            index++;
        }
        return CollectionUtils.isEmpty(scopedLiveList) ? defaultIndex :
                scopedLiveList.get(random.nextInt(scopedLiveList.size()));
    }

    /**
     * Called with the preview load's result, or directly with false when no preview is loaded.
     * True shows the preview and hides the cover; false hides the preview. Either way startPlayer
     * follows, and it does nothing while the fragment has no live room.
     */
    public final void updateCoverState(boolean success) {
        if (!HangupListeners.activityAlive(fragment.getActivity()).isAlive()) {
            return;
        }
        Log.debug(TAG, "" + success);
        if (success) {
            fragment.previewHolder.showPreview();
            fragment.coverView.setVisibility(View.INVISIBLE);
        } else {
            fragment.previewHolder.hidePreview();
        }
        fragment.startPlayer();
    }

    @Override
    public void onResult(Live.ListLauncherBannerResponse param) {
        if (!HangupListeners.activityAlive(fragment.getActivity()).isAlive()) {
            return;
        }
        Log.debug(TAG, "");

        // try to play random live
        int liveIndex = defaultIndex;
        // A null result list leaves liveIndex at defaultIndex.
        if (param.results != null) {
            liveIndex = pickRandomLiveIndex(param.results);
        }

        // Set before anything plays so that setUserVisibleHint does not start a second banner
        // load.
        fragment.playerStarted = true;
        fragment.liveTagView.setVisibility(View.GONE);
        fragment.replayTagView.setVisibility(View.GONE);

        if (liveIndex != defaultIndex) {
            //play live
            fragment.liveTagView.setVisibility(View.VISIBLE);
            fragment.showLiveInfo(param.results.get(liveIndex));
        } else {
            //play replay
            if (!fragment.liveCard)fragment.replayTagView.setVisibility(View.VISIBLE);
            if (!CollectionUtils.isEmpty(param.results)) {
                // This edits param.results in place, so the pick below and any later reader of the
                // response see only the non-started entries.
                Iterator<Live.GetLiveInfoResponse> iterator = param.results.iterator();
                while (iterator.hasNext()) {
                    Live.GetLiveInfoResponse next = iterator.next();
                    //去除 live（只留下 replay）
                    if (NetworkLive.Status.fromValue(next.status) == NetworkLive.Status.Started) {
                        iterator.remove();
                    }
                }

                int size = param.results.size();
                // Uniform pick over what is left: with three entries, Math.random() * 3 truncates
                // to 0, 1 or 2.
                int replayIndex = (int) (Math.random() * size);
                Live.GetLiveInfoResponse replay = size > 0 ? param.results.get(replayIndex) : null;

                // An empty list or a replay without a URL is reported through onErrorCode, which
                // runs onLoadFailed and stops the player.
                if (replay == null || TextUtils.isEmpty(replay.replayUrl)) {
                    // has no legal replay to play
                    onErrorCode(-2147483645);
                } else {
                    fragment.showReplayInfo(replay);
                    fragment.updateSeekPosition(replay);
                }
            }
        }
        // Only a single live card that has a room loads a preview image, and ResultCallback
        // receives its result; every other case goes straight to updateCoverState(false).
        if (fragment.liveCard && fragment.hasLiveRoom() && !fragment.multipleCard) {
            FutureCallbacks.addCallback(fragment.previewHolder.loadPreview(fragment.roomInfo.live.liveId),
                    new ResultCallback(this));
        } else {
            updateCoverState(false);
        }
    }

    @Override
    public void onErrorCode(int code) {
        // Runs the base task's handling first, then the same stop path as a failed load.
        super.onErrorCode(code);
        onLoadFailed();
    }
}
