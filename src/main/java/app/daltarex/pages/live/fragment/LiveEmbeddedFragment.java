/*
 * Shows a live stream embedded in a page. It builds the player into the video frame, polls live
 * info every 60 seconds into the viewer, like and title views, and joins the live room's
 * messaging. The lifecycle drives it: onActivityCreated creates the player and calls onLiveResume,
 * which creates the refresh executor if needed and starts polling. onLiveStart joins the room and
 * subscribes the MessageDispatcher singleton, and onLiveStop shuts the executor down, ending the
 * polling loop, and resets the dispatcher. Player state changes and PAUSE or STOP system messages
 * toggle video-only mode through setVideoOnly.
 */
package app.daltarex.pages.live.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.Player;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.exoplayer2.ui.LivePlayer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.recycler2.LiveUtils;
import app.futures.FutureCallbacks;
import app.daltarex.LayoutIds;
import app.daltarex.DaltaRexConfig;
import app.daltarex.DaltaRexPrefs;
import app.daltarex.LoggerFactory;
import app.daltarex.ViewIds;
import chat.message.SystemMessage;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;
import app.util.HangupListeners;
import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.NetworkLive;
import ycl.daltarex.pages.live.MessageDispatcher;
import ycl.socket.msg.HostMessage;

public class LiveEmbeddedFragment extends AudienceFragment implements MessageDispatcher.MessageListener {
    private static final String TAG = "LiveEmbeddedFragment";
    /**
     * Read from the ARG_SHOW_VIDEO_ONLY argument in onCreate. When true, the info container is
     * hidden and onLiveResume does not start info polling. This is separate from the mode set
     * through setVideoOnly.
     */
    public boolean showVideoOnly;
    /**
     * Single-thread scheduler for the 60-second info refresh. It is recreated in onLiveResume when
     * null or shut down, and shut down in onLiveStop.
     */
    public ScheduledExecutorService refreshExecutor;
    public TextView viewerCountView;
    public TextView likeCountView;
    public TextView titleView;
    /**
     * Number of the current join attempt in requestJoinLive, shared by all instances. It is reset
     * to 1 at the start of each join and raised on each failure.
     */
    public volatile static int joinAttempt = 1;

    /**
     * Player state from the previous onPlayerStateChanged call, compared with the new state to
     * detect a direct ready-to-buffering change.
     */
    public int lastPlayerState;

    @Override
    public void onHostMessage(HostMessage msg) {

    }

    /**
     * Fetches live info once and then, whatever the outcome, schedules itself again 60 seconds
     * later. One call therefore starts a repeating loop that stops only when refreshExecutor is
     * shut down. The callback runs on the main thread, wrapped by
     * HangupListeners.filterFutureCallback with the activityAlive check.
     */
    public final void loadLiveInfo() {
        FutureCallback<Live.GetLiveInfoResponse> callback = new FutureCallback<Live.GetLiveInfoResponse>() {
            @Override
            public void onSuccess(@Nullable Live.GetLiveInfoResponse response) {
                // A null response only skips the display; the next refresh is still scheduled.
                if (response != null) {
                    if (!showVideoOnly) {
                        showLiveInfo(response);
                    }
                }
                scheduleRefresh();
            }

            private void scheduleRefresh() {
                // This check is what ends the loop after onLiveStop, since scheduling on a
                // shut-down executor would throw RejectedExecutionException.
                if (!refreshExecutor.isShutdown()) {
                    refreshExecutor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            loadLiveInfo();
                        }
                    }, 60L, TimeUnit.SECONDS);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                scheduleRefresh();
            }
        };
        // When no info can be fetched, an already-failed future goes through the same callback.
        // The failure path still reschedules, so polling keeps checking every 60 seconds.
        if (isLiveInfoUnavailable()) {
            FutureCallbacks.addCallbackOn(
                    Futures.<Live.GetLiveInfoResponse>immediateFailedFuture(new RuntimeException("")),
                    HangupListeners.filterFutureCallback(
                            HangupListeners.activityAlive(getActivity()),
                            callback),
                    CallingThread.MAIN);
        } else {
            // Bridges the PromisedTask result into a SettableFuture so the Guava callback can
            // receive it. A result sets the value, and an error code becomes a RuntimeException
            // carrying that code.
            final SettableFuture<Live.GetLiveInfoResponse> future = SettableFuture.create();
            NetworkLive.getLiveInfo(roomInfo.live.liveId).chainTo(new PromisedTask.ResultTask<Live.GetLiveInfoResponse>() {
                @Override
                public void onResult(Live.GetLiveInfoResponse getLiveInfoResponse) {
                    future.set(getLiveInfoResponse);
                }

                @Override
                public void onErrorCode(int errorCode) {
                    super.onErrorCode(errorCode);
                    future.setException(new RuntimeException("error code:" + errorCode));
                }
            });
            FutureCallbacks.addCallbackOn(future,
                    HangupListeners.filterFutureCallback(
                            HangupListeners.activityAlive(getActivity()),
                            callback),
                    CallingThread.MAIN);
        }
    }

    /**
     * Resets the shared MessageDispatcher and binds it to this activity and listener. It then
     * joins the live room and subscribes with the live id as a string plus the join response. If
     * joining fails, the failure is only logged and no subscription happens.
     */
    public final void startMessaging() {
        final MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        dispatcher.reset();
        dispatcher.setActivity(getActivity());
        dispatcher.setMessageListener(this);
        // The live id is read before the asynchronous join, so the subscription uses the room that
        // was current when messaging started.
        final long liveId = roomInfo.live.liveId;
        FutureCallbacks.addCallback(
                requestJoinLive(),
                new FutureCallback<Live.JoinLiveResponse>() {
                    @Override
                    public void onSuccess(@Nullable Live.JoinLiveResponse resp) {
                        dispatcher.subscribe(String.valueOf(liveId), resp);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.warnThrowable(TAG, "", t);
                    }
                });
    }

    /**
     * Runs up to three join attempts on a background task and exposes the outcome as a
     * ListenableFuture. Success sets the JoinLiveResponse, and a failed final attempt becomes a
     * RuntimeException with the reported error code.
     */
    public final ListenableFuture<Live.JoinLiveResponse> requestJoinLive() {
        final SettableFuture<Live.JoinLiveResponse> future = SettableFuture.create();
        new PromisedTask<Void, Void, Live.JoinLiveResponse>() {
            private int attempt;

            @Override
            public Live.JoinLiveResponse doWork(Void param) {
                // Each run starts from attempt 1 and resets the shared joinAttempt counter to
                // match.
                setJoinAttempt(attempt = 1);
                return tryJoin();
            }

            // Retries up to three times, with a longer timeout on each attempt.
            public Live.JoinLiveResponse tryJoin() {
                // Attempts 1, 2 and 3 wait 3000, 6000 and 9000 ms. After the third failure,
                // attempt becomes 4, an error code is reported and null is returned.
                if (attempt > 3) {
                    onErrorCode(Integer.MIN_VALUE + 1);
                    return null;
                }

                try {
                    return NetworkLive.joinLive(DaltaRexConfig.requireHost().getAccountToken(), roomInfo.live.liveId).getWithTimeout(
                            attempt * 3000L, TimeUnit.MILLISECONDS);
                } catch (Throwable t) {
                    Log.debugThrowable(TAG, "joinLive " + attempt + ": " , t);
                    // Any throwable, a timeout included, counts as a failed attempt. The counter
                    // is raised before the recursive call, so getJoinAttempt reflects the attempt
                    // in progress.
                    setJoinAttempt(++attempt);
                    return tryJoin();
                }
            }
        }.execute2(null).chainTo(new PromisedTask.ResultTask<Live.JoinLiveResponse>() {
            @Override
            public void onResult(Live.JoinLiveResponse joinLiveResponse) {
                future.set(joinLiveResponse);
            }

            @Override
            public void onErrorCode(int errorCode) {
                future.setException(new RuntimeException("errorCode:" + errorCode));
            }
        });
        return future;
    }

    /**
     * Each view and count is checked for null, so a missing view or field leaves that view
     * unchanged. The title is set even when it is null.
     */
    public final void showLiveInfo(Live.GetLiveInfoResponse response) {
        if (viewerCountView != null && response.currentViewers != null) {
            viewerCountView.setText(LiveUtils.formatCount(response.currentViewers));
        }
        if (likeCountView != null && response.totalHearts != null) {
            likeCountView.setText(LiveUtils.formatCount(response.totalHearts));
        }
        if (titleView != null) {
            titleView.setText(response.title);
        }
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return PlayerProfile.EMBEDDED;
    }

    @Override
    public void onPlayerLoaded() {

    }

    @Override
    public void onPlayerBuffering() {
    }

    @Override
    public void onPlayerFirstFrame() {
    }

    @Override
    public void onPlayerRelease() {

    }

    @Override
    public void onPlayerError(IOException e, int errorCount) {
        // Acts only once errorCount reaches 3; lower counts are ignored.
        if (errorCount >= 3) {
            FutureCallbacks.addCallbackOn(Futures.immediateFuture(null), emptyCallback, CallingThread.MAIN);
        }
    }

    public final FutureCallback emptyCallback = new FutureCallback<Object>() {
        @Override
        public void onSuccess(@Nullable Object result) {
            // do nothing
        }

        @Override
        public void onFailure(Throwable t) {
        }
    };

    @Override
    public void onLiveResume() {
        super.onLiveResume();
        ExecutorService service = refreshExecutor;
        // A shut-down executor cannot be reused, so a new one is made after each onLiveStop before
        // polling restarts.
        if (service == null || service.isShutdown()) {
            refreshExecutor = PfThreadPoolExecutor.newScheduledThreadPool(1,
                    ThreadFactories.named("LiveEmbedded_EXECUTOR"));
        }
        if (!showVideoOnly) {
            loadLiveInfo();
        }
    }

    @Override
    public void onLiveStart() {
        super.onLiveStart();
        startMessaging();
    }

    @Override
    public void onLiveStop() {
        super.onLiveStop();
        if (refreshExecutor != null) {
            refreshExecutor.shutdown();
        }
        MessageDispatcher.getInstance().reset();
    }

    @Override
    public void onSystemMessage(SystemMessage msg) {
        // PAUSE and STOP both turn video-only mode off; any other action leaves it unchanged.
        MessageDispatcher.SystemMessageAction action = MessageDispatcher.SystemMessageAction.from(msg.action);
        switch (action) {
            case PAUSE:
            case STOP:
                setVideoOnly(false);
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The player needs the AspectRatioFrameLayout from this fragment's view. Without it, the
        // problem is logged and no player is created.
        AspectRatioFrameLayout aspectRatioFrameLayout = getView() != null ? (AspectRatioFrameLayout) getView().findViewById(ViewIds.video_frame) : null;
        if (aspectRatioFrameLayout != null) {
            player = LivePlayer.create(getActivity(), aspectRatioFrameLayout, this,
                    false, LoggerFactory.createPlayerLogger());
            // The status view is shown only when the developer preference asks for it.
            player.setStatusViewVisibility(getView().findViewById(ViewIds.status_view), DaltaRexPrefs.isDeveloperShowPlayerStatusView());
            player.setCropMode(LivePlayer.CropMode.TV_WALL_TRANSLATE_MODE);
        } else {
            Log.wtfThrowable(TAG, new RuntimeException("No AspectRatioFrameLayout View for Live player"));
        }
        // Called even when no player was created, so the refresh executor and info polling start
        // either way.
        onLiveResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showVideoOnly = getArguments().getBoolean("ARG_SHOW_VIDEO_ONLY", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.daltarex_fragment_live_embedded, container, false);
        viewerCountView = (TextView) v.findViewById(ViewIds.viewer_count);
        likeCountView = (TextView) v.findViewById(ViewIds.like_count);
        titleView = (TextView) v.findViewById(ViewIds.live_title);

        // Hides the whole info block in video-only mode.
        v.findViewById(ViewIds.daltarex_embedded_info_container).setVisibility(showVideoOnly ? View.GONE : View.VISIBLE);

        return v;
    }

    @Override
    public void onVideoSizeChanged() {
    }

    @Override
    public void onPlayerStateChanged(int state) {
        super.onPlayerStateChanged(state);
        // Video-only mode is turned on only by a direct change from ready to buffering. Any other
        // change turns it off. lastPlayerState starts at 0, so the first call always turns it off.
        if (lastPlayerState == Player.STATE_READY && state == Player.STATE_BUFFERING) {
            setVideoOnly(true);
        } else {
            setVideoOnly(false);
        }
        // Saved so the next call can detect a direct ready-to-buffering change.
        lastPlayerState = state;
    }

    public static int getJoinAttempt() {
        return joinAttempt;
    }

    /**
     * Returns the value it stores, which lets requestJoinLive assign the local attempt and the
     * shared counter in one expression.
     */
    public static int setJoinAttempt(int joinAttempt) {
        LiveEmbeddedFragment.joinAttempt = joinAttempt;
        return joinAttempt;
    }

    public static int incrementJoinAttempt() {
        return ++joinAttempt;
    }
}
