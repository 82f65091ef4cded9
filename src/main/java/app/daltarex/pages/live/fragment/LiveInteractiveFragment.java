/*
 * Runs the audience screen of a live stream: onActivityCreated builds the player, overlay holders
 * and panels, then restarts the session, which sends a heartbeat, refreshes live info every 15
 * seconds on a one-thread scheduler and picks a buffer monitor. onShown joins the live with
 * retries and wires the shared MessageDispatcher, whose chat, host, system and caption callbacks
 * come back into this class to drive products, slides, polls, quizzes, the resume panel and the
 * ended page. Captions that arrive behind the video pause playback, within a 15 second budget,
 * until the text catches up. Most panels are opened and closed through toggle methods, and
 * hideAllPanels closes the first one open, which back presses and touches rely on. The static id
 * lists are shared by every instance and decide when "new" badges and hints show.
 */
package app.daltarex.pages.live.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.LongSparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.LiveBufferingEndEvent;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.Player;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ViewAnimationUtils;
import com.pf.exoplayer2.ui.LivePlayer;

import app.cpu.DebugFlags;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;
import app.futures.FutureCallbacks;
import app.privetor.PriveTorController;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.daltarex.AnimResIds;
import app.daltarex.ColorRes;
import app.daltarex.DimensionRes;
import app.daltarex.LayoutIds;
import app.daltarex.DaltaRexConfig;
import app.daltarex.DaltaRexPrefs;
import app.daltarex.LoggerFactory;
import app.daltarex.StringResources;
import app.daltarex.ViewIds;
import app.mivitix.GiftPanelFragment;
import app.mivitix.ProductPromotionFragment;
import app.fullscreen.FullscreenController;
import app.fullscreen.LivePaidTextViewHolder;
import liveui.MessageBar;
import liveui.PlayerControlsViewHolder;
import liveui.ProductCache;
import app.fullscreen.WeakViewHolder;
import app.recycler2.LiveUtils;
import app.recycler2.TimingTracker;
import chat.message.SystemMessage;
import app.live.card.ViewerCard;
import playback.MediaPlayerControl;
import quiz.QuizDialogFragment;
import rx.ErrorConsumers;
import app.appinfo.PfCommons;
import trainslide.LiveTrainSlideHelper;
import app.util.HangupListeners;
import app.util.CollectionUtils;
import app.util.LocaleUtils2;
import app.util.RandomSource;
import app.util.ResourceUtils;
import app.util.StringUtils2;
import app.util.BooleanUtils;

import w.dialogs.AlertDialog;

import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import ycl.daltarex.clflurry.LiveBufferingEndOperation;
import ycl.daltarex.clflurry.LiveBufferingEndSource;
import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.NetworkLive;
import ycl.daltarex.pages.live.LiveBottomToolbarViewHolder;
import ycl.daltarex.pages.live.LiveFreeTextViewHolder;
import ycl.daltarex.pages.live.LiveRoomInfo;
import ycl.daltarex.pages.live.LiveTopToolbarViewHolder;
import ycl.daltarex.pages.live.MessageDispatcher;
import ycl.daltarex.pages.live.slide.TrainingSlideView;
import ycl.daltarex.pages.live.widget.PollRecyclerView;
import ycl.daltarex.w.dialogs.SimpleMessageDialog;
import ycl.socket.msg.CaptionMessage;
import ycl.socket.msg.HostMessage;

public class LiveInteractiveFragment extends AudienceFragment implements MessageDispatcher.MessageListener, CaptionFragment.CaptionListener {

    /**
     * Static, so it is shared by every instance for the life of the process. Entries are the look
     * guid joined with the live id, so the same look in another live still counts as new.
     * addTryLookId reads and grows it to decide the try-look badge.
     */
    public static List<String> tryLookIds = new ArrayList<>();
    /**
     * Static list of poll keys, each the poll id joined with the live id. updatePolls reports new
     * polls only when this list grows during its call; updatePollStatus also appends to it.
     */
    public static List<String> pollIds = new ArrayList<>();
    /**
     * Bound to the main looper, so the toast clear task always runs on the UI thread no matter
     * which thread posts it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static list of live ids whose quiz was seen started and not done; updateQuiz reports a new
     * quiz only when it adds to this list.
     */
    public static List<String> quizIds = new ArrayList<>();

    /**
     * disableControls and enableControls switch this container before delegating to the
     * superclass.
     */
    public View closeContainer;
    /**
     * Lets one onHidden on newer SDKs skip the dispatcher unsubscribe; onHidden sets it back to
     * false after skipping once.
     */
    public boolean skipUnsubscribe;
    public View newPollHint;
    public View newQuizHint;
    public View scoreHint;
    /**
     * Global left and top of the vote button where newPollHint was last placed;
     * layoutChangeListener moves the hint only when the button's rect differs from these.
     */
    public int captionLeft;
    public int captionTop;
    public Animation slideRightOut;
    public Animation slideRightIn;
    public View infoPanel;
    /**
     * downX and downY are taken on ACTION_DOWN and lastX and lastY on ACTION_UP in
     * onInfoPanelTouch, which compares them to tell a swipe from a tap.
     */
    public float downX;
    public ProductCache productCache;
    public float downY;
    /**
     * Whether the player track controls are shown. toggleCaptionSettingAsync flips it through
     * setCaptionEnabled, which forces it to false unless the developer status-view pref is on.
     */
    public boolean captionPanelOn;
    public float lastX;
    /**
     * Created by startSession and shut down by stopSession. It runs the 15 second live info
     * refresh and is handed to productCache; once shut down, scheduleNextRefresh stops scheduling,
     * which ends the refresh loop.
     */
    public ScheduledExecutorService captionExecutor;
    public float lastY;
    /**
     * Picked by startSession; the buffer and load-error callbacks forward to it.
     */
    public QualityMonitor qualityMonitor;
    /**
     * Set by a STOP system message or an Ended status and read by enterLiveEndedPanelIfNecessary
     * and onForeground.
     */
    public boolean liveEnded;
    public List<String> supportedLanguages;
    /**
     * Set by setResumePanelVisible when the panel could not be shown, for example in the floating
     * window; onForeground clears it and rechecks the stream status.
     */
    public boolean resumeRequested;
    /**
     * True when the chosen caption language is in supportedLanguages. It chooses bottom gravity,
     * the static-info path in fetchCaptionOffset, and plain timed clearing instead of line
     * scrolling in resetCaptionScroll.
     */
    public boolean captionLangMatched;
    public AudienceBottomToolbarHolder bottomToolbar;
    public AudienceTopToolbarHolder topToolbar;
    public PlayerMenuHolder controlsHolder;
    /**
     * Previous quiz status seen by isQuizJustEnded, kept to detect the Started to Ended step.
     */
    public String lastQuizStatus;
    public LikeButtonHolder likeButtonHolder;
    public MessageBar messageBar;
    /**
     * First caption line that captionScrollTask scrolls to; it advances by two on each step and
     * resetCaptionScroll sets it back to 0.
     */
    public int captionLine;
    public GiftPanelFragment giftPanel;
    /**
     * Holds the latest task posted by showCaption; each call replaces it, so stopPlayback can
     * remove only the most recent one.
     */
    public Runnable pendingCaptionTask;
    public CoinFragment coinFragment;
    public LivePaidTextViewHolder paidTextHelper;
    public PriveTorController chatHelper;
    public View resumePanel;
    public TrainingSlideView trainingSlide;
    /**
     * Total milliseconds the video has been paused for caption sync in this fragment; onCaption
     * never lets it pass 15000.
     */
    public long delayMs;
    public LiveShoppingListFragment productListFragment;
    /**
     * Created in showProductPanel; handleProductBar treats non-null as "panel already built" and
     * then only toggles the bar.
     */
    public ProductPromotionFragment productHelper;
    /**
     * The shopping list fragment that showProductPanel adds; onHostMessage forwards product
     * changes to it.
     */
    public LiveShoppingListFragment productFragment;
    public AudienceProfileFragment audienceProfile;
    /**
     * True while dimVideoArea has shrunk the video area and false after restoreVideoArea. Touch
     * handlers and toolbar clicks check it to close panels instead of acting.
     */
    public boolean captionOpen;
    /**
     * Y offset the video area scroll view is moved to once it shrinks. initPopupOffset sets it
     * once to minus 30% of the display height, for example -576 on a 1920 pixel tall display.
     */
    public float captionScrollY;
    public View chatWindow;
    public View rightIcons;
    /**
     * TextView used by showCaptionToast for short notices such as a new poll; clearToastTask
     * empties it.
     */
    public TextView captionText;
    public TextView captionBackground;
    /**
     * Show animation of the current toast; the next toast cancels it before starting its own.
     */
    public Animator toastAnimator;
    public ImageView brandLogo;
    /**
     * Logo visibility restored when setUIMode returns to fullscreen from the floating window;
     * setBrandLogo sets it to VISIBLE.
     */
    public int brandLogoVisibility;
    /**
     * Built at the end of onActivityCreated, so callbacks arriving before that see null and the
     * null checks around its uses skip them.
     */
    public FullscreenController interactiveHelper;
    public LiveTrainSlideHelper slideHelper;
    /** The product cabinet over the show (brand shows), once the shop info came. */
    @Nullable
    public ProductPromotionCabinetFragment cabinetFragment;

    public void setCabinetFragment(@Nullable ProductPromotionCabinetFragment fragment) {
        cabinetFragment = fragment;
    }

    @Nullable
    public ProductPromotionCabinetFragment getCabinetFragment() {
        return cabinetFragment;
    }
    /**
     * Set once the join response brings a caption language; with captionOn it decides whether
     * panels hide and restore the caption views.
     */
    public boolean captionEnabled;
    /**
     * Last player state seen by onPlayerStateChanged, which compares it with the new state to
     * detect buffering start and end before overwriting it.
     */
    public int playerState = Player.STATE_IDLE;
    /**
     * Last status given to processLiveStatus; onLoadError and onPlayerStateChanged branch on it.
     */
    public NetworkLive.Status liveStatus = NetworkLive.Status.Pending;
    /**
     * Created with the looper of the thread that builds the fragment; it carries hideTask, the
     * gift panel auto-hide.
     */
    public final Handler uiHandler = new Handler();
    public final float lowSpeedRatio = 0.4F;
    /**
     * Maps a slide fileId to domain plus path. buildSlideMap fills it and changeSlide reads it; an
     * id never added gives a null url.
     */
    public LongSparseArray<String> slideUrls = new LongSparseArray<>();
    /**
     * Each hint view is added once, when first placed, so hideHints can hide them all before
     * another hint shows.
     */
    public List<View> hintViews = new ArrayList<>();
    /**
     * While true and captions are off, onCaption drops incoming captions. It becomes false once a
     * language other than "en" is chosen, or when captions are disabled after being on.
     */
    public boolean captionLiveOnly = true;
    /**
     * Reused for global rect reads by layoutChangeListener and showNewPollHintView, which also
     * compare its result with captionLeft and captionTop.
     */
    public final Rect layoutRect = new Rect();
    public boolean captionSynced = false;
    /**
     * True from pauseForCaption until resumeTask runs. While set, late captions are ignored, and
     * an on-time caption or onCaptionResumed resumes playback at once.
     */
    public boolean syncing = false;

    /**
     * Keeps newPollHint next to the vote button when rightIcons lays out again, and unregisters
     * itself once the vote button is gone. Worked example: the button moves to left 900, top 1500,
     * so the hint goes to x 900 minus 20dp and y 1500 minus 63dp, and those coordinates are
     * stored.
     */
    public final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            View voteButton = v.findViewById(ViewIds.live_vote_btn);
            if (voteButton == null) {
                rightIcons.removeOnLayoutChangeListener(this);
                return;
            }
            if (interactiveHelper == null) {
                return;
            }
            if (!interactiveHelper.isLandscape()) {
                // Posted so the global rect is read after the pending layout pass has placed the
                // button.
                PfCommons.post(new Runnable() {
                    @Override
                    public void run() {
                        voteButton.getGlobalVisibleRect(layoutRect);
                        if ((layoutRect.left != captionLeft || layoutRect.top != captionTop) && newPollHint != null) {
                            newPollHint.setX(layoutRect.left - ResourceUtils.getDimension(DimensionRes.t20dp));
                            newPollHint.setY(layoutRect.top - ResourceUtils.getDimension(DimensionRes.t63dp));
                            captionLeft = layoutRect.left;
                            captionTop = layoutRect.top;
                        }
                    }
                });
            }
        }
    };

    /**
     * While the message bar is open this hides the toolbars, like button, product panel, paid
     * texts, chat and captions. On close it restores them, but the bottom toolbar, like button and
     * chat come back only in portrait, because landscape keeps them hidden.
     */
    public MessageBar.Listener captionListener = new MessageBar.Listener() {
        @Override
        public void onOpened() {
            if (topToolbar != null) {
                topToolbar.hide();
            }
            if (bottomToolbar != null) {
                bottomToolbar.hide();
            }
            if (likeButtonHolder != null) {
                likeButtonHolder.hide();
            }
            if (productListFragment != null) {
                productListFragment.setPanelVisible(false);
            }
            if (paidTextHelper != null) {
                paidTextHelper.setVisible(false);
            }
            freeTextHolder.setChatVisible(false, true);
            if (captionEnabled && captionOn) {
                setCaptionVisibility(false);
            }
        }

        @Override
        public void onClosed() {
            if (topToolbar != null) {
                topToolbar.show();
            }
            if (bottomToolbar != null && interactiveHelper != null && !interactiveHelper.isLandscape()) {
                bottomToolbar.show();
            }
            if (likeButtonHolder != null && interactiveHelper != null && !interactiveHelper.isLandscape()) {
                likeButtonHolder.show();
            }
            if (productListFragment != null) {
                productListFragment.setPanelVisible(true);
            }
            if (paidTextHelper != null) {
                paidTextHelper.setVisible(true);
            }
            if (interactiveHelper != null && !interactiveHelper.isLandscape()) {
                freeTextHolder.setChatVisible(true, true);
            }
            if (captionEnabled && captionOn) {
                setCaptionVisibility(true);
            }
        }
    };

    public final Runnable clearToastTask = new Runnable() {
        @Override
        public void run() {
            captionText.setText("");
        }
    };

    /**
     * Every 500 ms while playing, pushes the player position to the dispatcher so message and
     * caption timing follows the video. The debug line shows seconds buffered ahead: buffered
     * 12500 and current 10000 give "Buffer 2 sec, V: 10".
     */
    public final Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayerControl control = player.getPlayerControl();
            if (player.isPlaying() && control != null) {
                MessageDispatcher.getInstance().syncPlaybackTime(player.getCurrentPosition());
                if (videoDebugText != null && DebugFlags.isEnabled()) {
                    PfCommons.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoDebugText.setText("Buffer " + String.valueOf((control.getBufferedPosition() - control.getCurrentPosition()) / 1000L)
                                    + " sec, V: " + String.valueOf(control.getCurrentPosition() / 1000L));
                        }
                    });
                }
            }
            // Reposted whether or not the player is playing; only the removeCallbacks in onHidden
            // ends the loop.
            PfCommons.postDelayed(this, 500L);
        }
    };

    /**
     * Ends a caption sync pause. pauseForCaption schedules it, and onCaption and onCaptionResumed
     * run it early after removing the scheduled copy.
     */
    public final Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            Log.debug("LiveQuality", "[delayToSync] Synced! resume playback.");
            syncing = false;
            MediaPlayerControl control = player.getPlayerControl();
            if (control != null) {
                control.start();
            }
            showLoading(false);
        }
    };

    /**
     * Gift panel auto-hide scheduled by scheduleHide; it closes the panel only if the activity is
     * alive, the panel is still visible and the gift panel reports it is not busy.
     */
    public final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            View giftView = getGiftView();
            if (HangupListeners.activityAlive(getActivity()).isAlive() && giftView != null
                    && giftView.getVisibility() == View.VISIBLE && !giftPanel.isBusy()) {
                toggleGiftPanel();
            }
        }
    };

    public final Runnable captionScrollTask = new Runnable() {
        @Override
        public void run() {
            int lineTop = captionTextView.getLayout().getLineTop(captionLine);
            captionTextView.scrollTo(0, lineTop);
            captionLine = captionLine + 2;
            int lineCount = captionTextView.getLineCount();
            if (lineCount > captionLine) {
                PfCommons.postDelayed(this, 2000L);
            } else {
                PfCommons.postDelayed(clearCaptionTask, 10000L);
            }
            Log.debug("LiveInteractiveFragment", "current Line:" + captionLine + ", Max Line:" + lineCount);
        }
    };

    public final Runnable clearCaptionTask = new Runnable() {
        @Override
        public void run() {
            captionTextView.setText("");
        }
    };

    /**
     * Clock handed to the dispatcher. It reports the player position in microseconds, so 62000 ms
     * becomes 62000000 us.
     */
    public final com.google.android.exoplayer2.util.MediaClock playbackCallback = new com.google.android.exoplayer2.util.MediaClock() {
        @Override
        public long getPositionUs() {
            LivePlayer livePlayer = player;
            if (livePlayer != null && livePlayer.isPlaying()) {
                return player.getCurrentPosition() * 1000L;
            }
            // C.TIME_UNSET (Long.MIN_VALUE + 1) is returned whenever nothing is playing, so
            // callers must treat it as a marker, not a position.
            return com.google.android.exoplayer2.C.TIME_UNSET;
        }

        @Override
        public com.google.android.exoplayer2.PlaybackParameters getPlaybackParameters() {
            return com.google.android.exoplayer2.PlaybackParameters.DEFAULT;
        }

        @Override
        public void setPlaybackParameters(com.google.android.exoplayer2.PlaybackParameters parameters) {
            // the live plays at its own speed
        }
    };

    /**
     * Receives caption messages from the dispatcher and keeps the video in step with them by
     * pausing playback when captions lag.
     */
    public final CaptionMessageListener captionCallback = new CaptionMessageListener() {
        @Override
        public void onCaption(CaptionMessage msg) {
            if (captionLiveOnly && !captionOn) {
                return;
            }
            // Milliseconds the player is ahead of the caption, with videoTime in seconds: player
            // at 62000 and videoTime 60 give 2000, which is late.
            long offsetMs = player.getCurrentPosition() - msg.videoTime.intValue() * 1000;
            if (offsetMs > 1000L) {
                if (syncing) {
                    return;
                }
                // Once the 15 second pause budget is used up, a caption less than 10 seconds late
                // is shown as it is and anything later is dropped.
                if (delayMs >= 15000L) {
                    if (offsetMs < 10000L) {
                        Log.info("LiveInteractiveFragment", "Caption received late, just show it");
                        showCaptionText(msg);
                    } else {
                        Log.info("LiveInteractiveFragment", "Caption received too late, drop it");
                    }
                } else {
                    // Pauses for the lag but never past the budget: with delayMs 12000 and
                    // offsetMs 5000 the pause is 3000 and delayMs becomes 15000.
                    long delay = Math.min(offsetMs, 15000L - delayMs);
                    pauseForCaption(delay);
                    delayMs += delay;
                    Log.debug("LiveInteractiveFragment", "Caption received late, delay video for " + delay + "ms");
                }
                return;
            }
            // A caption that is in time while a pause runs cancels the scheduled resume and
            // resumes now, so the video does not wait longer than needed.
            if (syncing) {
                PfCommons.removeCallbacks(resumeTask);
                resumeTask.run();
            }
            showCaptionText(msg);
        }

        @Override
        public void onCaptionResumed() {
            if (syncing) {
                PfCommons.removeCallbacks(resumeTask);
                resumeTask.run();
            }
        }

        @Override
        public void onCaptionStopped() {
            PfCommons.removeCallbacks(captionScrollTask);
            PfCommons.removeCallbacks(clearCaptionTask);
        }

        // Html.fromHtml strips markup to plain text before display; a null text shows an empty
        // caption.
        public final void showCaptionText(CaptionMessage msg) {
            String text = msg.text;
            String message = text != null ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString() : "";
            showCaption(message);
        }
    };

    public LiveInteractiveFragment() {
    }

    /**
     * Position of the sku with that GUID in the live's list; an unknown GUID or a missing list
     * gives 0, which selects the first item.
     */
    public final int findSkuIndex(String skuGUID) {
        List<Live.Sku> skus = roomInfo.live.skus;
        if (skus != null) {
            for (int i = 0; i < skus.size(); i++) {
                if (skuGUID.equals(skus.get(i).skuGUID)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Closes the viewer profile popup and its mask if showing and returns true; hideAllPanels and
     * onResume rely on the return to know whether something closed.
     */
    public final boolean hideProfilePopupIfShowing() {
        Activity activity = getActivity();
        if (!LiveUtils.isActivityValid(activity)) {
            return false;
        }
        final View root = activity.findViewById(rootViewId);
        final View profileView = getAudienceProfileView();
        if (profileView != null && profileView.getVisibility() == View.VISIBLE) {
            toggleAudienceProfile(null);
            if (root.findViewById(ViewIds.audience_profile_popup_mask) != null) {
                root.findViewById(ViewIds.audience_profile_popup_mask).setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    public LiveTopToolbarViewHolder.Mode getToolbarMode() {
        if (topToolbar != null) {
            return topToolbar.getMode();
        }
        return LiveTopToolbarViewHolder.Mode.LIVE_AUDIENCE;
    }

    /**
     * Returns true when the caption panel was visible and has been toggled closed; the toggle
     * animates and sets the view INVISIBLE.
     */
    public final boolean hideCaptionPanel() {
        View captionPanel = getCaptionView();
        if (captionPanel != null && captionPanel.getVisibility() == View.VISIBLE) {
            toggleCaptionPanel();
            return true;
        }
        return false;
    }

    /**
     * When nothing is buffered ahead, asks the server for the stream status and shows the resume
     * panel if accumulate_down exceeds threshold, for example 6 over 5.
     */
    public final void checkStreamStatus() {
        if (shouldCheckStreamStatus()) {
            NetworkLive.getStreamStatus(roomInfo.live.liveId).chainTo(new PromisedTask.ResultTask<Live.StreamStatusResponse>() {
                @Override
                public void onResult(Live.StreamStatusResponse response) {
                    if (response != null) {
                        Log.debug("LiveInteractiveFragment", "getStreamStatus threshold:" + response.threshold + " accumulate_down" + response.accumulate_down);
                        if (response.accumulate_down > response.threshold) {
                            setResumePanelVisible(true);
                        }
                    }
                }
            });
        }
        // Playback stops whether or not the status check ran.
        if (player.isPlaying()) {
            stopPlayback();
        }
    }

    /**
     * Returns true only when the coin panel was visible and has been toggled closed.
     */
    public final boolean hideCoinPanelIfShowing() {
        View coinView = getCoinView();
        if (coinView != null && coinView.getVisibility() == View.VISIBLE) {
            toggleCoinPanel();
            return true;
        }
        return false;
    }

    /**
     * Clears any pending resume request, hides the resume panel and restarts playback only if it
     * is not already playing.
     */
    public final void resumeLive() {
        resumeRequested = false;
        setResumePanelVisible(false);
        if (!player.isPlaying()) {
            restartPlayback();
        }
    }

    /**
     * Returns true only when the gift panel was visible and has been toggled closed.
     */
    public final boolean hideGiftPanelIfShowing() {
        View giftView = getGiftView();
        if (giftView != null && giftView.getVisibility() == View.VISIBLE) {
            toggleGiftPanel();
            return true;
        }
        return false;
    }

    /**
     * On DOWN it closes the gift panel and the keyboard. On UP a horizontal move over 25 pixels
     * that beats the vertical move is a swipe that slides the info panel; moves under 25 pixels
     * both ways are a tap that closes the poll list or, in portrait, sends a like. Returns true
     * only when the event was used.
     */
    public final boolean onInfoPanelTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                final View giftView = getGiftView();
                if (giftView != null && giftView.getVisibility() == View.VISIBLE) {
                    toggleGiftPanel();
                }
                dismissChatBar();
                break;
            case MotionEvent.ACTION_UP:
                lastX = event.getX();
                lastY = event.getY();
                // Distances are down minus up, so a positive distanceX means the finger moved
                // left: down at 300 and up at 200 give 100, which slides a hidden panel back in.
                final float distanceX = downX - lastX;
                final float distanceY = downY - lastY;

                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > 25.0F) {
                    if (infoPanel != null) {
                        if (distanceX < 0.0F && infoPanel.getVisibility() == View.VISIBLE) {
                            // Both animations are cancelled first so a running one does not finish
                            // after the new one starts and flip the panel's visibility back.
                            slideRightOut.cancel();
                            slideRightIn.cancel();
                            infoPanel.startAnimation(slideRightOut);
                        } else if (distanceX > 0.0F && infoPanel.getVisibility() == View.INVISIBLE) {
                            slideRightOut.cancel();
                            slideRightIn.cancel();
                            infoPanel.startAnimation(slideRightIn);
                        }
                    }
                    return true;
                } else if (Math.abs(distanceX) < 25.0F && Math.abs(distanceY) < 25.0F) {
                    final View pollListView = pollList;
                    if (pollListView != null && pollListView.getVisibility() == View.VISIBLE) {
                        pollList.hidePolls();
                        if (interactiveHelper != null) {
                            interactiveHelper.removeHiddenView(pollList);
                        }
                        infoPanel.setVisibility(infoPanelHidden ? View.INVISIBLE : View.VISIBLE);
                        return true;
                    }
                    // A like counts only when chatHelper.tryEmit allows it; the shown count then
                    // rises locally before the server total next arrives.
                    if (interactiveHelper != null && !interactiveHelper.isLandscape() && chatHelper.tryEmit()) {
                        likeButtonHolder.incrementLikes();
                    }
                    // With the developer status-view pref on, a tap also toggles the player track
                    // controls.
                    if (DaltaRexPrefs.isDeveloperShowPlayerStatusView()) {
                        toggleCaptionSettingAsync();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Closes the poll list if visible and restores the info panel to its swiped state; returns
     * true when something closed, which onBackPressed uses.
     */
    public boolean hideProductPopup() {
        final View pollListView = pollList;
        if (pollListView != null && pollListView.getVisibility() == View.VISIBLE) {
            pollList.hidePolls();
            if (interactiveHelper != null) {
                interactiveHelper.removeHiddenView(pollList);
            }
            if (infoPanel != null) {
                infoPanel.setVisibility(infoPanelHidden ? View.INVISIBLE : View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    /**
     * Hiding the hint also stops layoutChangeListener from moving it.
     */
    public final void hideNewPollHint() {
        if (newPollHint != null && newPollHint.getVisibility() == View.VISIBLE) {
            newPollHint.setVisibility(View.GONE);
            rightIcons.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    /**
     * Closes the product promotion bar and returns the video area to full size; returns true only
     * when the bar was visible.
     */
    public final boolean hideProductBar() {
        Activity activity = getActivity();
        if (!LiveUtils.isActivityValid(activity)) {
            return false;
        }
        final View root = activity.findViewById(rootViewId);
        if (root == null) {
            return false;
        }
        if (root.findViewById(ViewIds.product_promotion_bottom_bar_root) != null
                && root.findViewById(ViewIds.product_promotion_bottom_bar_root).getVisibility() == View.VISIBLE) {
            restoreVideoArea();
            root.findViewById(ViewIds.product_promotion_bottom_bar_root).setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public final void hideNewQuizHint() {
        if (newQuizHint != null && newQuizHint.getVisibility() == View.VISIBLE) {
            newQuizHint.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the player's track info for renderer indexes 2, 1 and 3, in that order, to the
     * controls holder.
     */
    public final void initQuickLookTabs() {
        controlsHolder.setTracks(player.getTrackInfo(2), player.getTrackInfo(1), player.getTrackInfo(3));
    }

    /**
     * The keyboard is hidden only while the message bar input is active.
     */
    public final void dismissChatBar() {
        if (messageBar.isInputActive()) {
            hideSoftKeyboard();
        }
    }

    /**
     * In debug builds the message must be "metadata ||| text": "t=3 ||| hello" shows "t=3" in the
     * debug view and "hello" as the caption, while a message without the separator after its first
     * character becomes empty. The text is shown 200 ms later.
     */
    @UiThread
    public final void showCaption(String message) {
        if (DebugFlags.isEnabled()) {
            int index = message.indexOf(" ||| ");
            if (index > 0) {
                String metadata = message.substring(0, index);
                message = message.substring(index + 5);
                captionDebugText.setText(metadata);
            } else {
                message = "";
            }
        }
        final String transcript = message;
        pendingCaptionTask = new Runnable() {
            @Override
            public void run() {
                captionTextView.setText(transcript);
                resetCaptionScroll();
            }
        };
        PfCommons.postDelayed(pendingCaptionTask, 200L);
    }

    public final void hideScoreHint() {
        if (scoreHint != null) {
            scoreHint.setVisibility(View.GONE);
        }
    }

    /**
     * Replays host messages from the static info to reach the live's current state: chat on or
     * off, the current slide and the current look. Entries are applied in list order, so a later
     * entry overrides an earlier one, and non-host entries are ignored.
     */
    public final void handleHistoryMessages(List<Live.GetStaticLiveInfoResponse.HistoryMsg> historyMsgList) {
        if (!CollectionUtils.isEmpty(historyMsgList)) {
            for (Live.GetStaticLiveInfoResponse.HistoryMsg msg : historyMsgList) {
                if ("host".equals(msg.type)) {
                    if (msg.data != null) {
                        if (MessageDispatcher.HostMessageAction.from(msg.data.action) == MessageDispatcher.HostMessageAction.ENABLE_CHAT) {
                            if (msg.data.info != null) {
                                setCommentEnabled(msg.data.info.enableChat, true);
                            }
                        } else if (MessageDispatcher.HostMessageAction.from(msg.data.action) == MessageDispatcher.HostMessageAction.CHANGE_SLIDE) {
                            if (msg.data.info != null) {
                                changeSlide(msg.data.info.fileId);
                            }
                        } else if (MessageDispatcher.HostMessageAction.from(msg.data.action) == MessageDispatcher.HostMessageAction.CHANGE_LOOK) {
                            if (msg.data.info != null) {
                                updateLookInfo(msg.data.info);
                                updateLookProducts(msg.data.info);
                            }
                            // Brand lives hide the try-look button and show the look in the brand
                            // view; other lives show the button only when a look guid exists and
                            // record the look for the badge.
                            if (PackageUtils.isTryLookSupported()) {
                                if (brandLive) {
                                    bottomToolbar.setButtonVisible(LiveBottomToolbarViewHolder.Button.TryLook, false);
                                    showBrandLook(msg.data.info);
                                } else {
                                    boolean newTryLook = !TextUtils.isEmpty(lookGuid);
                                    bottomToolbar.setButtonVisible(LiveBottomToolbarViewHolder.Button.TryLook, newTryLook);
                                    addTryLookId(lookGuid + roomInfo.live.liveId);
                                    if (newTryLook && listener != null) {
                                        listener.onTryLookAvailable();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keyed by the live id, or by 0 when the room info is missing, so the cache can still be
     * built.
     */
    public final void initLiveCache() {
        if (roomInfo != null && roomInfo.live != null) {
            productCache = ProductCache.create(getActivity(), roomInfo.live.liveId);
        } else {
            productCache = ProductCache.create(getActivity(), 0L);
        }
    }

    /**
     * If captions were on, captionLiveOnly is cleared so later captions are no longer dropped by
     * the captionOn check in onCaption. Caption delivery stops and the UI work runs on the main
     * thread, reporting "off" only when a language had been chosen.
     */
    @Override
    public void onCaptionDisabled() {
        if (captionOn) {
            captionLiveOnly = false;
        }
        captionOn = false;
        MessageDispatcher.getInstance().stopCaption();
        PfCommons.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCaptionControls(captionEnabled, captionOn);
                hideCaptionPanel();
                if (listener != null && !StringUtils2.isEmpty(captionLanguage)) {
                    listener.onCaptionLanguage("off");
                }
            }
        });
    }

    /**
     * Builds the bottom toolbar only after the point availability future resolves, so
     * bottomToolbar stays null until then. Points give LIVE_AUDIENCE and no points
     * LIVE_AUDIENCE_NO_POINT; a Training live overrides with PRACTICE_AUDIENCE, a Brand live with
     * a non-zero brandUserId with TRAINING_AUDIENCE, and a failure gives LIVE_AUDIENCE_NO_POINT.
     */
    public final void initBottomToolbar(final View rootView) {
        if (actionHandler != null && actionHandler.getPointAvailability() != null) {
            FutureCallback<Boolean> callback = new FutureCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    LiveBottomToolbarViewHolder.Mode mode = result.booleanValue()
                            ? LiveBottomToolbarViewHolder.Mode.LIVE_AUDIENCE : LiveBottomToolbarViewHolder.Mode.LIVE_AUDIENCE_NO_POINT;
                    if (NetworkLive.Types.Training.value.equals(roomInfo.live.type)) {
                        mode = LiveBottomToolbarViewHolder.Mode.PRACTICE_AUDIENCE;
                    }
                    Long brandUserId = roomInfo.live.brandUserId;
                    if (brandUserId != null && brandUserId.longValue() != 0L && NetworkLive.Types.Brand.value.equals(roomInfo.live.type)) {
                        mode = LiveBottomToolbarViewHolder.Mode.TRAINING_AUDIENCE;
                    }
                    bottomToolbar = new AudienceBottomToolbarHolder(getActivity(), rootView.findViewById(ViewIds.live_bottom_toolbar), mode);
                }

                @Override
                public void onFailure(Throwable t) {
                    bottomToolbar = new AudienceBottomToolbarHolder(getActivity(), rootView.findViewById(ViewIds.live_bottom_toolbar),
                            LiveBottomToolbarViewHolder.Mode.LIVE_AUDIENCE_NO_POINT);
                }
            };
            FutureCallbacks.addCallback(actionHandler.getPointAvailability(), callback);
        }
    }

    /**
     * Acts only for a quiz with TrainerControl timing and a known status. Pending or a missing
     * quiz url hides the button; otherwise it shows, and its count badge shows unless the quiz is
     * done or Ended.
     */
    public void updateQuizButton(View quizView, Live.GetLiveInfoResponse msg) {
        if (msg == null) {
            return;
        }
        Live.Quiz quiz = msg.quiz;
        if (quizView != null && quiz != null) {
            if (quiz.hasQuiz != null && quiz.hasQuiz && "TrainerControl".equals(quizTiming)) {
                if (quiz.quizStatus != null) {
                    if (!"Pending".equals(quiz.quizStatus) && quizUrl != null) {
                        if ((quiz.doneQuiz != null && quiz.doneQuiz) || "Ended".equals(quiz.quizStatus)) {
                            quizView.findViewById(ViewIds.live_quiz_count).setVisibility(View.GONE);
                        } else {
                            quizView.findViewById(ViewIds.live_quiz_count).setVisibility(View.VISIBLE);
                        }
                        quizView.setVisibility(View.VISIBLE);
                    } else {
                        quizView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Adds a new coin panel fragment to its container, passing the room info as a string argument.
     */
    public final void showCoinFragment() {
        coinFragment = new CoinFragment();
        Bundle coin = new Bundle();
        coin.putString("ARG_LIVE_ROOM_INFO", roomInfo.toString());
        coinFragment.setArguments(coin);
        getChildFragmentManager()
                .beginTransaction()
                .add(ViewIds.coin_fragment, coinFragment)
                .commit();
    }

    /**
     * A new id is recorded and turns the badge on unless try-look mode is already active; an id
     * seen before turns the badge off.
     */
    public final void addTryLookId(String newId) {
        if (isNewId(newId, tryLookIds)) {
            tryLookIds.add(newId);
            bottomToolbar.setTryLookBadge(!tryLookMode);
        } else {
            bottomToolbar.setTryLookBadge(false);
        }
    }

    /**
     * Adds a new gift panel fragment to its container, passing the room info as a string argument.
     */
    public final void showGiftFragment() {
        giftPanel = new GiftPanelFragment();
        Bundle gift = new Bundle();
        gift.putString("ARG_LIVE_ROOM_INFO", roomInfo.toString());
        giftPanel.setArguments(gift);
        getChildFragmentManager()
                .beginTransaction()
                .add(ViewIds.gift_fragment, giftPanel)
                .commit();
    }

    /**
     * Unless in try-look mode or with subscriptions disabled, leaves the dispatcher; on SDKs above
     * M a set skipUnsubscribe skips this once. In every case it clears chat and self gifts, leaves
     * the live on the server and stops the time sync loop.
     */
    @Override
    public void onHidden() {
        super.onHidden();
        if (!tryLookMode) {
            if (com.google.android.exoplayer2.util.Util.SDK_INT <= android.os.Build.VERSION_CODES.M) {
                if (!subscriptionDisabled) {
                    MessageDispatcher.getInstance().unsubscribe();
                }
            } else if (!skipUnsubscribe) {
                Log.debug("LiveInteractiveFragment", "unsubscribe in onHidden");
                if (!subscriptionDisabled) {
                    MessageDispatcher.getInstance().unsubscribe();
                }
            } else {
                skipUnsubscribe = false;
            }
        }
        freeTextHolder.clear();
        paidTextHelper.clearSelfGifts();
        unsubscribeLive(roomInfo.live.liveId);
        PfCommons.removeCallbacks(updateTimeTask);
    }

    /**
     * Resets the dispatcher and wires holders, callbacks and the clock before joining. After a
     * successful join it refreshes static info, subscribes, sets caption state from the response
     * and starts the 500 ms time sync; a failed join only logs.
     */
    public final void subscribeLiveStatus() {
        if (subscriptionDisabled) {
            return;
        }
        final MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        dispatcher.unsubscribe();
        dispatcher.setFreeTextHolder(freeTextHolder);
        dispatcher.setPaidTextHolder(paidTextHelper);
        dispatcher.setCaptionListener(captionCallback);
        dispatcher.setMediaClock(playbackCallback);
        dispatcher.setActivity(getActivity());
        dispatcher.setMessageListener(this);
        // A heart controller is set at once so tryEmit has a target before the join finishes; it
        // is replaced by the message controller on success.
        PriveTorController.NullPriveTorController heartController = new PriveTorController.NullPriveTorController(getActivity());
        chatHelper = heartController;
        if (interactiveHelper != null) {
            interactiveHelper.setModeListener(heartController);
        }
        dispatcher.setHeartController(chatHelper);

        final long liveId = roomInfo.live.liveId;
        FutureCallbacks.addCallback(joinLiveFuture(), new FutureCallback<Live.JoinLiveResponse>() {
            @Override
            public void onSuccess(Live.JoinLiveResponse result) {
                refreshLiveStatus();
                dispatcher.subscribe(String.valueOf(liveId), result);
                chatHelper = new PriveTorController.MessagePriveTorController(getActivity());
                dispatcher.setHeartController(chatHelper);
                if (DaltaRexPrefs.isCaptionEnabled()) {
                    if (result != null && result.speechCaption != null && result.speechCaption.live != null) {
                        supportedLanguages = result.speechCaption.live.langs;
                        speechCaption = result.speechCaption;
                        if (speechCaption.lang != null) {
                            captionEnabled = true;
                            // A language the user already picked overrides the server default
                            // before captions start.
                            if (!TextUtils.isEmpty(captionLanguage)) {
                                speechCaption.lang.def = captionLanguage;
                            }
                            updateCaptionControls(captionEnabled, captionOn);
                            MessageDispatcher.getInstance().startCaption(speechCaption.captionDownloadUrl, speechCaption.lang.def,
                                    String.valueOf(speechCaption.offset));
                            onCaptionReady();
                            if (captionFragment != null) {
                                captionFragment.setListener(LiveInteractiveFragment.this);
                            }
                        }
                    }
                }
                PfCommons.postDelayed(updateTimeTask, 500L);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.warnThrowable("LiveInteractiveFragment", "", throwable);
            }
        });
    }

    /**
     * Recreates the scheduler if it is missing or shut down, because stopSession shuts it, then
     * sends a heartbeat and starts the live info loop. The speed-changing monitor is used only
     * when captions are not enabled and the live is not high latency; otherwise the monitor does
     * not change speed.
     */
    @Override
    public void startSession() {
        super.startSession();
        ExecutorService service = captionExecutor;
        if (service == null || service.isShutdown()) {
            captionExecutor = PfThreadPoolExecutor.newScheduledThreadPool(1, ThreadFactories.named("LiveInteractive_EXECUTOR"));
        }
        sendHeartbeat(roomInfo.live.liveId);
        fetchLiveInfo();
        productCache.setExecutor(captionExecutor);
        if (!BooleanUtils.isTrue(roomInfo.live.enableCaption) && !roomInfo.live.highLatency) {
            qualityMonitor = new PlaybackSpeedMonitor();
            Log.debug("LiveQuality", "QualityMonitor: QualityMonitorV23");
        } else {
            qualityMonitor = new NoOpQualityMonitor();
            Log.debug("LiveQuality", "QualityMonitor: QualityMonitorHighLatency");
        }
    }

    /**
     * Runs only while the fragment is alive: re-enables orientation tracking, then either moves to
     * the ended page for an ended live or handles a resume request left from the floating window.
     */
    @Override
    public void onForeground() {
        if (HangupListeners.fragmentAlive(this).isAlive()) {
            setOrientationListenerEnabled(true);
            if (liveEnded) {
                enterLiveEndedPanelIfNecessary();
            } else if (resumeRequested) {
                resumeRequested = false;
                checkStreamStatus();
            }
        }
    }

    /**
     * Dims the video, sizes the bar container to 60% of the screen height plus 45dp (1152 pixels
     * plus 45dp on a 1920 pixel tall screen) and adds a shopping list fragment with the static and
     * room info. The first CHANGE_PRODUCT host message in history order is handed to it as the
     * starting product.
     */
    public final void showProductPanel(Live.GetStaticLiveInfoResponse msg) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        dimVideoArea();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (getResources().getDisplayMetrics().heightPixels * 0.6F
                        + getResources().getDimensionPixelSize(DimensionRes.t45dp)));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        activity.findViewById(ViewIds.product_promotion_bottom_bar_container).setLayoutParams(params);
        productHelper = new ProductPromotionFragment();

        productFragment = new LiveShoppingListFragment();
        getChildFragmentManager()
                .beginTransaction()
                .add(ViewIds.product_promotion_bottom_bar_container, productFragment)
                .commit();
        Bundle bundle = new Bundle();
        bundle.putString("BaseLiveFragment_KEY_LIVE_SHOP_INFO", msg.toString());
        bundle.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", roomInfo.toString());
        productFragment.setArguments(bundle);
        productFragment.setProductClickListener(new BaseProductFragment.OnProductClickListener() {
            @Override
            public void onProductsLoaded(QueryProductByLookResponse product, List<QueryProductByLookResponse> list,
                    Live.GetStaticLiveInfoResponse staticInfo) {
                if (pageLauncher != null) {
                    pageLauncher.launch(createProductArgs(product, list, AudienceFragment.LiveType.LIVE, staticInfo));
                }
                setUIMode(AudienceFragment.UIMode.LIVE_FLOATING_WINDOW);
                setEntrySource("Broadcast_Room_List");
                listener.onProductClicked(product);
            }

            @Override
            public void onProductClick(View v, QueryProductByLookResponse product,
                    BaseProductFragment.OnProductClickListener.ActionType type) {
                if (product == null) {
                    return;
                }
                switch (type) {
                    case POST:
                        setEntrySource("Broadcast_Room_List");
                        pageLauncher.handleClick(v, product.toString(), "Broadcast_Room_List");
                        break;
                    case BUY_NOW:
                        pageLauncher.handleClick(v, product.toString(), "Broadcast_Room_List_Buy_Now");
                        break;
                    default:
                        break;
                }
            }
        });

        if (!CollectionUtils.isEmpty(msg.historyMsg)) {
            for (Live.GetStaticLiveInfoResponse.HistoryMsg h : msg.historyMsg) {
                if ("host".equals(h.type)) {
                    if (h.data != null && MessageDispatcher.HostMessageAction.from(h.data.action) == MessageDispatcher.HostMessageAction.CHANGE_PRODUCT) {
                        productFragment.setHostMessage(h);
                        break;
                    }
                }
            }
        }
    }

    /** The static info of this live from the last answer (slides, products, captions). */
    public Live.GetStaticLiveInfoResponse staticLiveInfo;

    /**
     * Keeps the latest static info and rebuilds slide urls from it; a null response keeps the old
     * map.
     */
    public final void updateStaticLiveInfo(Live.GetStaticLiveInfoResponse response) {
        staticLiveInfo = response;
        if (response != null) {
            buildSlideMap(response);
        }
    }

    /** True once the live has ended and what plays is its recording. */
    public final boolean isPlayback() {
        return roomInfo != null && roomInfo.live != null
                && NetworkLive.Status.fromValue(roomInfo.live.status) == NetworkLive.Status.Ended;
    }

    /** A played-back live shows the product bar of its static info; its captions come with the recording. */
    public final void showPlaybackInfo(Live.GetStaticLiveInfoResponse response) {
        handleProductBar(response);
    }

    /**
     * Adds each slide with a fileId as domain plus path, so domain "h/" and path "a.png" give
     * "h/a.png"; slides without a fileId are skipped and a repeated id overwrites.
     */
    public final void buildSlideMap(Live.GetStaticLiveInfoResponse msg) {
        if (msg.slideInfo != null && msg.slideInfo.slides != null) {
            String host = msg.slideInfo.domain;
            for (Live.GetStaticLiveInfoResponse.Slide s : msg.slideInfo.slides) {
                if (s.fileId != null) {
                    slideUrls.put(s.fileId, host + s.path);
                }
            }
        }
    }

    /**
     * Runs on every show; subscribeLiveStatus unsubscribes first, so showing again does not
     * subscribe twice.
     */
    @Override
    public void onShown() {
        super.onShown();
        topToolbar.refresh();
        subscribeLiveStatus();
    }

    /**
     * Stores the language, works out whether the live supports it, turns captions on, restarts
     * caption delivery from the current position through fetchCaptionOffset and closes the caption
     * panel.
     */
    @Override
    public void onCaptionSelected(String lang) {
        captionLanguage = lang;
        if (!lang.equals("en")) {
            captionLiveOnly = false;
        }

        // Stops at the first match; if nothing matches, the flag ends false, and an empty list
        // leaves the previous value.
        for (String supportedLang : supportedLanguages) {
            captionLangMatched = !TextUtils.isEmpty(captionLanguage) && captionLanguage.equals(supportedLang);
            if (captionLangMatched) {
                break;
            }
        }

        // Matched languages sit at the bottom; others start at the top and rely on line scrolling.
        captionTextView.setGravity(captionLangMatched ? Gravity.BOTTOM : Gravity.TOP | Gravity.START);
        captionOn = true;
        final long liveId = roomInfo.live.liveId;
        final MediaPlayerControl control = player.getPlayerControl();
        if (control != null) {
            fetchCaptionOffset(control, liveId);
        }

        if (listener != null) {
            listener.onCaptionLanguage(lang);
        }

        hideCaptionPanel();
    }

    /**
     * Shuts down the scheduler, which also ends the 15 second refresh loop, and leaves the
     * dispatcher unless subscriptions are disabled.
     */
    @Override
    public void stopSession() {
        super.stopSession();
        ExecutorService service = captionExecutor;
        if (service != null) {
            service.shutdown();
        }
        if (!subscriptionDisabled) {
            MessageDispatcher.getInstance().unsubscribe();
        }
    }

    /**
     * True when there is no player control or nothing is buffered ahead of the current position.
     */
    public final boolean shouldCheckStreamStatus() {
        MediaPlayerControl control = player.getPlayerControl();
        return control == null || control.getBufferedPosition() <= control.getCurrentPosition();
    }

    /**
     * Linear scan with equals; a null or empty list means every id is new.
     */
    public final boolean isNewId(String newTryLookId, List<String> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return true;
        }
        for (String id : ids) {
            if (id.equals(newTryLookId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void refreshToolbar() {
        if (topToolbar != null) {
            topToolbar.refresh();
        }
    }

    /**
     * English live-only captions need no restart, only a controls update. A matched language
     * restarts from the static info prefix plus offset and pauses 15 seconds; any other asks the
     * server for the offset at the current position and pauses 10 seconds. The pause starts at
     * once and ends early when an in-time caption arrives.
     */
    public final void fetchCaptionOffset(final MediaPlayerControl control, final long liveId) {
        if (captionLiveOnly && captionLanguage.equals("en")) {
            updateCaptionControls(captionEnabled, captionOn);
            return;
        }

        if (captionLangMatched) {
            NetworkLive.getStaticLiveInfo(liveId).chainTo(new PromisedTask.ResultTask<Live.GetStaticLiveInfoResponse>() {
                @Override
                public void onResult(Live.GetStaticLiveInfoResponse response) {
                    if (response != null && response.speechCaption != null && response.speechCaption.live != null) {
                        // String concatenation, not addition: prefix "ts" and offset 120 give
                        // "ts120".
                        String startTs = response.speechCaption.live.prefix + response.speechCaption.live.offset;
                        MessageDispatcher.getInstance().startCaption(speechCaption.captionDownloadUrl, captionLanguage, startTs);
                        updateCaptionControls(captionEnabled, captionOn);
                    }
                }
            });
            pauseForCaption(15000L);
        } else {
            NetworkLive.getCaptionOffset(liveId, (int) control.getCurrentPosition()).chainTo(new PromisedTask.ResultTask<Live.CaptionOffsetResponse>() {
                @Override
                public void onResult(Live.CaptionOffsetResponse response) {
                    MessageDispatcher.getInstance().startCaption(speechCaption.captionDownloadUrl,
                            captionLanguage, String.valueOf(response.captionOffset));
                    updateCaptionControls(captionEnabled, captionOn);
                }
            });
            pauseForCaption(10000L);
        }
    }

    /**
     * For an ended live, leaves fullscreen, shows the ended page only for socket timeouts, found
     * by the exception class name in the message, and stops playback. For a paused live with an
     * empty buffer it checks the stream status; other errors go to the monitor.
     */
    @Override
    public void onLoadError(IOException error, int totalLoadError) {
        NetworkLive.Status status = liveStatus;
        if (status == NetworkLive.Status.Ended) {
            if (interactiveHelper != null && interactiveHelper.isLandscape()) {
                interactiveHelper.exitFullscreen();
            }
            if (error.getMessage() != null && error.getMessage().contains(SocketTimeoutException.class.getName())
                    && !isEndedPageShown()) {
                pageLauncher.showEndedPage(createEndedPageArgs());
            }
            stopPlayback();
            return;
        }

        if (status == NetworkLive.Status.Paused && shouldCheckStreamStatus()) {
            NetworkLive.getStreamStatus(roomInfo.live.liveId).chainTo(new PromisedTask.ResultTask<Live.StreamStatusResponse>() {
                @Override
                public void onResult(Live.StreamStatusResponse response) {
                    if (response != null) {
                        Log.debug("LiveInteractiveFragment", "getStreamStatus threshold:" + response.threshold + " accumulate_down" + response.accumulate_down);
                        if (response.accumulate_down > response.threshold) {
                            setResumePanelVisible(true);
                        }
                    }
                }
            });
        }
        qualityMonitor.logLoadError(error, totalLoadError);
    }

    @Override
    public void onBufferedDurationHigh() {
        qualityMonitor.onHighBuffer();
    }

    @Override
    public void onBufferedDurationNormal() {
        qualityMonitor.onNormalBuffer();
    }

    @Override
    public void onCaptionPanelOpen() {
    }

    @Override
    public void onBufferedDurationLow() {
        qualityMonitor.onLowBuffer();
    }

    @Override
    public void onBufferedDurationAboveReconnectWatermark() {
        qualityMonitor.onAboveReconnectWatermark();
    }

    /**
     * Pauses the player, shows the caption pause message and schedules resumeTask after the given
     * time; syncing makes onCaption ignore late captions meanwhile.
     */
    public final void pauseForCaption(long time) {
        player.getPlayerControl().pause();
        showPauseMessage(true, StringResources.daltarex_caption_pause_message);
        PfCommons.postDelayed(resumeTask, time);
        syncing = true;
    }

    /**
     * Records the live id once when a not-done quiz is Started and returns true only if this call
     * added it; without hasQuiz or with missing fields it returns false.
     */
    public final boolean updateQuiz(Live.Quiz quiz) {
        boolean quizChanged = false;
        if (hasQuiz && quiz.doneQuiz != null && quiz.quizStatus != null) {
            int quizIdSize = quizIds.size();
            if (!quiz.doneQuiz && "Started".equals(quiz.quizStatus)
                    && isNewId(roomInfo.live.liveId.toString(), quizIds)) {
                quizIds.add(roomInfo.live.liveId.toString());
            }
            if (quizIds.size() > quizIdSize) {
                quizChanged = true;
            }
        }
        return quizChanged;
    }

    /**
     * Records each Started, not-done poll not seen before and returns true if any was added during
     * this call.
     */
    public final boolean updatePolls(ArrayList<Live.Poll> polls) {
        int pollIdSize = pollIds.size();
        for (Live.Poll poll : polls) {
            if ("Started".equals(poll.status) && !isPollDone(poll)
                    && isNewId("" + poll.id + roomInfo.live.liveId, pollIds)) {
                pollIds.add("" + poll.id + roomInfo.live.liveId);
            }
        }
        return pollIds.size() > pollIdSize;
    }

    /**
     * Maps system actions: RESUME and PAUSE go through the same paths as live status changes, STOP
     * marks the live ended and warns over an open quiz, poll state changes refresh polls, and a
     * quiz ending warns as well.
     */
    @Override
    public void onSystemMessage(SystemMessage msg) {
        player.getLogger().log("[LiveInteractiveFragment]onSystemMessage:" + msg.action);
        MessageDispatcher.SystemMessageAction action = MessageDispatcher.SystemMessageAction.from(msg.action);
        switch (action) {
            case RESUME:
                resumeLive();
                break;
            case PAUSE:
                checkStreamStatus();
                break;
            case STOP:
                liveEnded = true;
                Log.debug("LiveInteractiveFragment", "onLiveStop");
                showLiveEndedDialog(StringResources.daltarex_alert_when_live_end);
                break;
            case CHANGE_POLL_STATE:
                updatePollStatus(msg);
                break;
            case CHANGE_QUIZ_STATE:
                if ("Ended".equals(msg.newStatus)) {
                    Log.debug("LiveInteractiveFragment", "onQuizEnd");
                    showLiveEndedDialog(StringResources.daltarex_alert_when_quiz_end);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ignores messages without info. Product and sku changes go to the product lists, chat, slide
     * and look changes update the room, and a temporary leave shows the resume panel.
     */
    @Override
    public void onHostMessage(HostMessage msg) {
        if (msg == null || msg.info == null) {
            return;
        }
        switch (MessageDispatcher.HostMessageAction.from(msg.action)) {
            case CHANGE_SKU:
                if (productListFragment != null) {
                    productListFragment.selectSku(msg.info.skuGUID);
                    // The carousel is moved to the sku's index, which is 0 for an unknown GUID.
                    productHelper.selectItem(findSkuIndex(msg.info.skuGUID));
                }
                break;
            case CHANGE_PRODUCT:
                if (productListFragment != null) {
                    if (!StringUtils2.isEmpty(msg.info.productId)) {
                        // A list not yet loaded keeps the product id as pending, so the change is
                        // not lost.
                        if (productListFragment.isReady()) {
                            productListFragment.showProduct(msg.info.productId);
                        } else {
                            productListFragment.setPendingProductId(msg.info.productId);
                        }
                    } else if (!StringUtils2.isEmpty(msg.info.skuItemGuid)) {
                        productListFragment.showProduct(msg.info.skuItemGuid);
                    }
                }
                if (productFragment != null) {
                    if (!StringUtils2.isEmpty(msg.info.productId)) {
                        if (productFragment.isReady()) {
                            productFragment.showProduct(msg.info.productId);
                        } else {
                            productFragment.setPendingProductId(msg.info.productId);
                        }
                    } else if (!StringUtils2.isEmpty(msg.info.skuItemGuid)) {
                        productFragment.showProduct(msg.info.skuItemGuid);
                    }
                }
                break;
            case ENABLE_CHAT:
                setCommentEnabled(msg.info.enableChat, false);
                break;
            case CHANGE_SLIDE:
                changeSlide(msg.info.fileId);
                break;
            case CHANGE_LOOK:
                Log.debug("LiveInteractiveFragment", "onHostMessage->CHANGE_LOOK:" + msg);
                updateLookInfo(msg.info);
                updateLookProducts(msg.info);
                if (PackageUtils.isTryLookSupported()) {
                    if (brandLive) {
                        bottomToolbar.setButtonVisible(LiveBottomToolbarViewHolder.Button.TryLook, false);
                        showBrandLook(msg.info);
                    } else {
                        boolean newTryLook = !StringUtils2.isBlank(lookGuid);
                        bottomToolbar.setButtonVisible(LiveBottomToolbarViewHolder.Button.TryLook, newTryLook);
                        addTryLookId(lookGuid + roomInfo.live.liveId);
                    }
                    // In try-look mode the try-look page is launched again so it shows the new
                    // look.
                    if (tryLookMode && pageLauncher != null) {
                        pageLauncher.launch(createTryLookArgs());
                    }
                }
                break;
            case TEMP_LEAVE:
                if (msg.info.isLeave) {
                    setResumePanelVisible(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when the activity is not valid, so callers skip the caption panel.
     */
    public final View getCaptionView() {
        if (LiveUtils.isActivityValid(getActivity())) {
            return getActivity().findViewById(ViewIds.caption_fragment);
        }
        return null;
    }

    @Override
    public void onClose() {
        hideCaptionPanel();
    }

    @Override
    public AudienceFragment.LiveType getLiveType() {
        return AudienceFragment.LiveType.LIVE;
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        PfCommons.removeCallbacks(resumeTask);
        PfCommons.removeCallbacks(pendingCaptionTask);
    }

    @Override
    public AudienceFragment.PlayerProfile getPlayerProfile() {
        return AudienceFragment.PlayerProfile.FULL_SCREEN_DEFAULT;
    }

    /**
     * Opening slides the panel up and, when the animation ends, hides chat and captions. Closing
     * starts the slide-down, sets the view INVISIBLE at once and restores chat and captions when
     * the animation ends.
     */
    public final void toggleCaptionPanel() {
        View captionSetting = getCaptionView();
        if (captionSetting == null) {
            return;
        }

        if (captionSetting.getVisibility() != View.VISIBLE) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_up);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    freeTextHolder.setChatVisible(false, true);
                    if (captionEnabled && captionOn) {
                        setCaptionVisibility(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            captionSetting.setVisibility(View.VISIBLE);
            captionSetting.startAnimation(fadeIn);
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_down);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    freeTextHolder.setChatVisible(true, true);
                    if (captionEnabled && captionOn) {
                        setCaptionVisibility(true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            captionSetting.startAnimation(fadeOut);
            captionSetting.setVisibility(View.INVISIBLE);
        }
    }

    public final View getCoinView() {
        if (LiveUtils.isActivityValid(getActivity())) {
            return getActivity().findViewById(ViewIds.coin_fragment);
        }
        return null;
    }

    /**
     * Returns null when the activity is not valid, which makes the gift panel toggles no-ops.
     */
    public final View getGiftView() {
        if (LiveUtils.isActivityValid(getActivity())) {
            return getActivity().findViewById(ViewIds.gift_fragment);
        }
        return null;
    }

    /**
     * Opening first closes the product bar and profile popup, hides the bottom toolbar and like
     * button and schedules an auto-hide after 5 seconds. Closing removes that pending hide and
     * brings the toolbar and like button back.
     */
    public final void toggleGiftPanel() {
        View giftView = getGiftView();
        if (giftView == null) {
            return;
        }

        if (giftView.getVisibility() != View.VISIBLE) {
            hideProductBar();
            hideProfilePopupIfShowing();
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_up);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    freeTextHolder.setChatVisible(false, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            giftView.startAnimation(fadeIn);
            giftView.setVisibility(View.VISIBLE);
            giftPanel.setUserVisibleHint(true);
            bottomToolbar.setViewVisible(false);
            likeButtonHolder.setViewVisible(false);
            scheduleHide(5000);
        } else {
            uiHandler.removeCallbacks(hideTask);
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_down);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    freeTextHolder.setChatVisible(true, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            giftView.startAnimation(fadeOut);
            giftView.setVisibility(View.INVISIBLE);
            bottomToolbar.setViewVisible(true);
            likeButtonHolder.setViewVisible(true);
        }
    }

    /**
     * Shows the panel only when it is INVISIBLE; any other state, GONE included, takes the hide
     * branch.
     */
    public final void toggleCoinPanel() {
        View coinView = getCoinView();
        if (coinView == null) {
            return;
        }

        if (coinView.getVisibility() == View.INVISIBLE) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_up);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            coinFragment.setUserVisibleHint(true);
            coinView.startAnimation(fadeIn);
            coinView.setVisibility(View.VISIBLE);
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_down);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            coinView.startAnimation(fadeOut);
            coinView.setVisibility(View.INVISIBLE);
            // After the coin panel closes, a gift panel that is still visible gets its visible
            // hint set again.
            if (giftPanel.isVisible()) {
                giftPanel.setUserVisibleHint(true);
            }
        }
    }

    public final void scheduleHide(int delay) {
        uiHandler.postDelayed(hideTask, delay);
    }

    /**
     * Flips the player controls through setCaptionEnabled; the result depends on the developer
     * pref.
     */
    public final void toggleCaptionSettingAsync() {
        setCaptionEnabled(!captionPanelOn);
    }

    /**
     * Asks for the static info again; ShopInfoTask handles the answer.
     */
    public final void refreshLiveStatus() {
        NetworkLive.getStaticLiveInfo(roomInfo.live.liveId).chainTo(new ShopInfoTask(this));
    }

    /**
     * Short-circuits, so each call closes at most one panel: the first open among product bar,
     * profile, gift, coin and caption. A back press therefore closes one panel at a time.
     */
    public final boolean hideAllPanels() {
        return hideProductBar() || hideProfilePopupIfShowing() || hideGiftPanelIfShowing() || hideCoinPanelIfShowing() || hideCaptionPanel();
    }

    /**
     * Closes one open panel, then builds the product panel on the first call and later toggles the
     * bar, dimming or restoring the video area to match.
     */
    public final void handleProductBar(Live.GetStaticLiveInfoResponse msg) {
        if (getActivity() == null) {
            return;
        }

        View productBar = getActivity().findViewById(ViewIds.product_promotion_bottom_bar_root);

        hideAllPanels();

        if (productHelper == null) {
            showProductPanel(msg);
        } else if (productBar != null && productBar.getVisibility() == View.VISIBLE) {
            restoreVideoArea();
            productBar.setVisibility(View.GONE);
        } else {
            dimVideoArea();
            if (productBar != null) {
                productBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tells the launcher first, asks for login without an account token, and otherwise posts a
     * share dialog whose confirm button shares the live.
     */
    public final void showShareDialog(View v) {
        pageLauncher.onShareClicked(v);
        if (DaltaRexConfig.requireHost().getAccountToken() == null) {
            actionHandler.requestLogin("live_share");
            return;
        }
        PfCommons.post(new Runnable() {
            @Override
            public void run() {
                SimpleMessageDialog.DialogButton btnConfirmCancel = new SimpleMessageDialog.DialogButton(
                        DaltaRexConfig.getAppContext().getString(StringResources.daltarex_cancel),
                        null, true, SimpleMessageDialog.DialogButton.STYLE_NORMAL);
                SimpleMessageDialog.DialogButton btnConfirmOk = new SimpleMessageDialog.DialogButton(
                        DaltaRexConfig.getAppContext().getString(StringResources.daltarex_share_now),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                actionHandler.shareNow();
                            }
                        }, true, SimpleMessageDialog.DialogButton.STYLE_EMPHASIZED);
                SimpleMessageDialog.Builder builder = new SimpleMessageDialog.Builder(getActivity(), false);
                builder.setLayoutType(SimpleMessageDialog.LayoutType.LAYOUT_TYPE_VERTICAL_BUTTON)
                        .setNegativeButton(btnConfirmCancel)
                        .setPositiveButton(btnConfirmOk)
                        .setMessage(DaltaRexConfig.getAppContext().getString(StringResources.daltarex_msg_share) + "\u2764",
                                SimpleMessageDialog.DialogButton.STYLE_TEXT)
                        .build()
                        .show();
            }
        });
    }

    /**
     * Both update calls run before a hint is chosen so their ids are recorded. A quiz that just
     * ended shows the score hint ahead of a new quiz, which goes ahead of new polls.
     */
    public final void updateQuizPoll(Live.GetLiveInfoResponse msg) {
        if (bottomToolbar != null && msg.quiz != null && msg.polls != null && !interactiveHelper.isLandscape()) {
            View pollButton = bottomToolbar.getButton(LiveBottomToolbarViewHolder.Button.Poll);
            View quizButton = bottomToolbar.getButton(LiveBottomToolbarViewHolder.Button.Quiz);

            boolean hasNewQuiz = updateQuiz(msg.quiz);
            boolean hasNewPolls = updatePolls(msg.polls);

            if (isQuizJustEnded(msg.quiz)) {
                showScoreHint(quizButton);
            } else if (quizButton != null && hasNewQuiz) {
                showNewQuizHint(quizButton);
            } else if (pollButton != null && hasNewPolls) {
                showNewPollHint(pollButton);
            }
        }
    }

    public final boolean isPollDone(Live.Poll poll) {
        return BooleanUtils.isTrue(poll.done);
    }

    /**
     * Also stores the status, so only one call per update should be made: Started followed by
     * Ended returns true once, and the next Ended returns false.
     */
    public final boolean isQuizJustEnded(Live.Quiz quiz) {
        boolean isJustEnded = false;
        if (quiz != null && !StringUtils2.isEmpty(quiz.quizStatus)) {
            if ("Started".equals(lastQuizStatus) && "Ended".equals(quiz.quizStatus)) {
                isJustEnded = true;
            }
            lastQuizStatus = quiz.quizStatus;
        }
        return isJustEnded;
    }

    /**
     * Waits for the next global layout so the button's position is real. In landscape the listener
     * stays and tries again on later layouts.
     */
    public final void showScoreHint(final View attachedView) {
        hideHints();
        rightIcons.addOnLayoutChangeListener(layoutChangeListener);
        attachedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (interactiveHelper != null && interactiveHelper.isLandscape()) {
                    return;
                }
                attachedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showScoreHintView(attachedView);
            }
        });
    }

    /**
     * Stores the status before acting so callbacks triggered inside see it, then always checks
     * whether the ended page is due.
     */
    public final void processLiveStatus(NetworkLive.Status status) {
        player.getLogger().log("[LiveInteractiveFragment]processLiveStatus:" + status + ", mLastStatus:" + liveStatus);
        liveStatus = status;

        switch (status) {
            case Started:
                resumeLive();
                break;
            case Ended:
                liveEnded = true;
                break;
            case Paused:
                checkStreamStatus();
                break;
            default:
                break;
        }
        enterLiveEndedPanelIfNecessary();
    }

    public final void enterLiveEndedPanelIfNecessary() {
        if (getUIMode() != AudienceFragment.UIMode.LIVE_FLOATING_WINDOW) {
            int state = playerState;
            // The condition reduces to state == Player.STATE_BUFFERING. The ended page is shown only
            // when the live is marked ended and the player is buffering, never in the floating window.
            if (state != Player.STATE_READY && liveEnded && state == Player.STATE_BUFFERING) {
                player.getLogger().log("[LiveInteractiveFragment]enterLiveEndedPanelIfNecessary");
                HangupListeners.ActivityHandle handle = HangupListeners.activityAlive(getActivity());
                FutureCallback<Object> callback = new FutureCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        if (interactiveHelper != null && interactiveHelper.isLandscape()) {
                            interactiveHelper.exitFullscreen();
                        }
                        stopPlayback();
                        if (!isEndedPageShown()) {
                            pageLauncher.showEndedPage(createEndedPageArgs());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                };
                FutureCallbacks.addCallbackOn(Futures.immediateFuture(null),
                        HangupListeners.filterFutureCallback(handle, callback), CallingThread.MAIN);
            }
        }
    }

    /**
     * Sets the offset only once, while it is still 0, so later calls keep the first value.
     */
    public final void initPopupOffset() {
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            if (captionScrollY == 0.0F) {
                captionScrollY = -size.y * 0.3F;
            }
        }
    }

    public final void resetCaptionScroll() {
        if (!captionLangMatched) {
            PfCommons.removeCallbacks(captionScrollTask);
            PfCommons.removeCallbacks(clearCaptionTask);
            captionLine = 0;
            captionTextView.scrollTo(0, 0);
            PfCommons.post(captionScrollTask);
        } else {
            PfCommons.removeCallbacks(clearCaptionTask);
            PfCommons.postDelayed(clearCaptionTask, 10000L);
        }
    }

    /**
     * Fullscreen restores the info panel, toolbar and brand overlays and re-attaches the message
     * bar listener. The floating window closes panels and hides overlays and the resume panel.
     * Product list dims the video and shows the bar, loading static info if the bar was never
     * built, and the coin mode toggles the coin panel.
     */
    @Override
    public void setUIMode(AudienceFragment.UIMode mode) {
        super.setUIMode(mode);
        switch (mode) {
            case LIVE_FULLSCREEN:
                if (infoPanel != null) {
                    infoPanel.setVisibility(View.VISIBLE);
                }
                topToolbar.setVisible(true);
                if (messageBar != null) {
                    messageBar.setListener(captionListener);
                }
                if (brandLive) {
                    skuPanelContainer.setVisibility(skuPanelVisibility);
                    brandLogo.setVisibility(brandLogoVisibility);
                    if (interactiveHelper != null && interactiveHelper.isSlideVisible()) {
                        slideHelper.showSlide();
                    }
                }
                break;
            case LIVE_FLOATING_WINDOW:
                hideAllPanels();
                hideProductPopup();
                showLoading(false);
                if (infoPanel != null) {
                    infoPanel.setVisibility(View.GONE);
                }
                topToolbar.setVisible(false);
                setResumePanelVisible(false);
                if (brandLive) {
                    skuPanelContainer.setVisibility(View.GONE);
                    brandLogo.setVisibility(View.GONE);
                    if (interactiveHelper != null && interactiveHelper.isSlideVisible()) {
                        slideHelper.hideSlide();
                    }
                }
                break;
            case LIVE_PRODUCT_LIST:
                topToolbar.setVisible(true);
                dimVideoArea();
                if (getActivity() != null && getActivity().findViewById(ViewIds.product_promotion_bottom_bar_root) != null) {
                    getActivity().findViewById(ViewIds.product_promotion_bottom_bar_root).setVisibility(View.VISIBLE);
                } else {
                    NetworkLive.getStaticLiveInfo(roomInfo.live.liveId).chainTo(new PromisedTask.ResultTask<Live.GetStaticLiveInfoResponse>() {
                        @Override
                        public void onResult(Live.GetStaticLiveInfoResponse response) {
                            handleProductBar(response);
                        }
                    });
                }
                break;
            case COIN_PANEL:
                toggleCoinPanel();
                break;
            default:
                break;
        }
    }

    /**
     * Listeners are removed before cancel, because cancel runs onAnimationEnd, which would
     * otherwise post the toast clear.
     */
    public final void cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @SuppressLint("CheckResult")
    public final void changeSlide(Long fileId) {
        if (fileId == null || fileId.longValue() == -1L) {
            if (interactiveHelper != null && !interactiveHelper.isSlideFullscreen()) {
                slideHelper.hideSlide();
            }
        } else {
            if (interactiveHelper != null) {
                interactiveHelper.prepareSlide();
            }
            String url = slideUrls.get(fileId.longValue());
            trainingSlide.loadSlide(url).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(@NonNull Integer aspectRatioX100) throws Exception {
                    if (aspectRatioX100.intValue() != -1 && AudienceFragment.UIMode.LIVE_FLOATING_WINDOW != uiMode) {
                        slideHelper.showSlide();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            });
        }
    }

    /**
     * Bridges the heartbeat request to a future: an error code becomes an exception, and
     * HeartBeatCallback runs on the main thread only while the activity is alive.
     */
    public final void sendHeartbeat(final long liveId) {
        final SettableFuture<Live.HeartBeatResponse> future = SettableFuture.create();
        HeartBeatCallback heartBeatCallback = new HeartBeatCallback(this, liveId);
        NetworkLive.heartBeat(DaltaRexConfig.requireHost().getAccountToken(), liveId).chainTo(new PromisedTask.ResultTask<Live.HeartBeatResponse>() {
            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                future.setException(new RuntimeException("error code:" + errorCode));
            }

            @Override
            public void onResult(Live.HeartBeatResponse response) {
                future.set(response);
            }
        });
        FutureCallbacks.addCallbackOn(future, HangupListeners.filterFutureCallback(HangupListeners.activityAlive(getActivity()), heartBeatCallback), CallingThread.MAIN);
    }

    public final void hideHints() {
        for (View hintView : hintViews) {
            if (hintView != null) {
                hintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overwrites only with non-null values; timing and done state are taken only while hasQuiz is
     * true.
     */
    public final void cacheQuizInfo(Live.GetLiveInfoResponse info) {
        if (info == null || info.quiz == null) {
            return;
        }

        if (info.quizUrl != null) {
            quizUrl = info.quizUrl;
        }

        if (info.quiz.hasQuiz != null) {
            hasQuiz = info.quiz.hasQuiz;
        }

        if (hasQuiz && info.quiz.quizTiming != null) {
            quizTiming = info.quiz.quizTiming;
        }

        if (hasQuiz && info.quiz.doneQuiz != null) {
            doneQuiz = info.quiz.doneQuiz;
        }
    }

    /**
     * Does nothing once the quiz is done. Otherwise, only while the quiz dialog is showing, it
     * shows an alert naming the host, and dismissing that alert also dismisses the quiz dialog.
     */
    public final void showLiveEndedDialog(int messageResId) {
        if (doneQuiz) {
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        final Fragment quizDialog = fragmentManager.findFragmentByTag("quizDialog");
        if (quizDialog instanceof QuizDialogFragment && ((QuizDialogFragment) quizDialog).getDialog().isShowing()) {
            final FragmentActivity host = getActivity();
            if (HangupListeners.isActivityAlive(host)) {
                new AlertDialog.StyledBuilder(host)
                        .setNoTitle()
                        .setPositiveButtonRes(StringResources.daltarex_ok, null)
                        .setMessage(getString(messageResId, getLiveRoomInfo().live.hostName))
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialog.dismiss();
                                ((QuizDialogFragment) quizDialog).dismiss();
                            }
                        }).show();
            }
        }
    }

    public final void updatePlaybackSpeed(final float speed) {
        MediaPlayerControl control = player.getPlayerControl();
        // The speed is changed only when the player is ready and the value differs. Repeated
        // buffer events with the same speed do nothing.
        if (control != null && Float.compare(control.getPlaybackSpeed(), speed) != 0 && playerState == Player.STATE_READY) {
            long buffered = control.getBufferedPosition() - control.getCurrentPosition();
            player.getLogger().log("[QualityMonitor]buffered:" + buffered + "ms, setPlaybackSpeed:" + speed);
            Log.debug("LiveQuality", "buffered:" + buffered + "ms, setPlaybackSpeed:" + speed);
            control.setPlaybackSpeed(speed);
        }
    }

    public interface CaptionMessageListener {
        void onCaption(CaptionMessage msg);

        void onCaptionResumed();

        void onCaptionStopped();
    }

    public interface LiveRefreshListener {
        void onRefresh();
    }

    /**
     * Turns buffer events into speed changes, restarts and analytics. Buffering time is measured
     * through the shared TimingTracker under this monitor's own key, and the methods synchronize
     * on the monitor.
     */
    public abstract class QualityMonitor {

        public long bufferedTotal;
        /**
         * Random key so each monitor's start time is kept apart in the shared tracker.
         */
        public final int bufferId = RandomSource.get().nextInt();
        /**
         * Run through an immediate future on the main thread, so player.restart is called on the
         * UI thread.
         */
        public final FutureCallback<Object> restartCallback = new FutureCallback<Object>() {
            @Override
            public void onFailure(Throwable t) {
            }

            @Override
            public void onSuccess(Object result) {
                player.restart();
            }
        };

        public QualityMonitor() {
        }

        /**
         * Restarts when more than 8 seconds are buffered ahead: buffered 20000 and current 11000
         * give 9000, which triggers it.
         */
        public synchronized void handleBufferDiscontinueIfNecessary() {
            MediaPlayerControl control = player.getPlayerControl();
            if (control != null && control.getBufferedPosition() - control.getCurrentPosition() > 8000.0F) {
                player.getLogger().log("[QualityMonitor]BufferDiscontinue");
                FutureCallbacks.addCallbackOn(Futures.immediateFuture(null), restartCallback, CallingThread.MAIN);
                Log.debug("LiveQuality", "Trigger restart");
            }
        }

        /**
         * Restarts whenever a control exists, logging how much was buffered.
         */
        public synchronized void handleBufferedDurationAboveLiveReconnectWatermark() {
            MediaPlayerControl control = player.getPlayerControl();
            if (control != null) {
                long buffered = control.getBufferedPosition() - control.getCurrentPosition();
                player.getLogger().log("[QualityMonitor]handleBufferedDurationAboveLiveReconnectWatermark buffered:" + buffered + "ms");
                FutureCallbacks.addCallbackOn(Futures.immediateFuture(null), restartCallback, CallingThread.MAIN);
                Log.debug("LiveQuality", "Trigger restart");
            }
        }

        /**
         * An elapsed time of -1 counts as 0. The total builds up over every stall of this monitor,
         * and each non-zero total is logged as the event's duration, then a too-large buffer leads
         * to a restart.
         */
        public final synchronized void logBufferingEnd() {
            long duration = TimingTracker.getInstance().elapsedSince(bufferId, TimeUnit.MILLISECONDS);
            bufferedTotal += duration == -1L ? 0L : duration;
            player.getLogger().log("[QualityMonitor]logBufferingEnd, buffering takes: " + duration + "ms, total:" + bufferedTotal + "Ms");
            if (bufferedTotal != 0L) {
                try {
                    CLFlurryAgentHelper.logEvent(new LiveBufferingEndEvent(LiveBufferingEndOperation.none)
                            .setDuration(Long.toString(bufferedTotal))
                            .setLiveId(Long.toString(roomInfo.live.liveId.longValue()))
                            .setSource(LiveBufferingEndSource.HD)
                            .build());
                } catch (Throwable e) {
                    Log.debug("LiveInteractiveFragment", "" + e);
                }
            }
            handleBufferDiscontinueIfNecessary();
        }

        /**
         * Stamps the start time under bufferId; logBufferingEnd measures from it.
         */
        public final synchronized void logBufferingStart() {
            TimingTracker.getInstance().recordTime(bufferId);
            player.getLogger().log("[QualityMonitor]logBufferingStart");
        }

        /**
         * Reads live info on an io thread and handles it on the main thread. A Started live
         * playing an http or https uri with videoSourceType 3 is reinitialized; any other answer
         * goes through processLiveStatus, and errors are only logged.
         */
        public final synchronized void logLoadError(IOException e, int totalLoadError) {
            player.getLogger().log("[QualityMonitor]logLoadError, continueLodeError:" + totalLoadError);
            NetworkLive.getLiveInfo(roomInfo.live.liveId).toSingle().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Live.GetLiveInfoResponse>() {
                        @Override
                        public void accept(Live.GetLiveInfoResponse info) throws Exception {
                            if (info != null) {
                                NetworkLive.Status status = NetworkLive.Status.fromValue(info.status);
                                if (status == NetworkLive.Status.Started) {
                                    if (player != null && videoSourceType == 3
                                            && ("http".equals(videoUri.getScheme()) || "https".equals(videoUri.getScheme()))) {
                                        player.getLogger().log("onLoadError: reInitPlay");
                                        player.reInitPlay();
                                        return;
                                    }
                                }
                                processLiveStatus(status);
                            }
                        }
                    }, ErrorConsumers.LOG);
        }

        public final synchronized void onHighBuffer() {
            speedUp();
        }

        public final synchronized void onAboveReconnectWatermark() {
            handleBufferedDurationAboveLiveReconnectWatermark();
        }

        public final synchronized void onLowBuffer() {
            slowDown();
        }

        public final synchronized void onNormalBuffer() {
            resetSpeed();
        }

        public abstract void speedUp();

        public abstract void slowDown();

        public abstract void resetSpeed();
    }

    /**
     * Leaves speed alone and never restarts; buffering is still timed and logged.
     */
    public class NoOpQualityMonitor extends QualityMonitor {
        public NoOpQualityMonitor() {
            super();
        }

        @Override
        public synchronized void handleBufferDiscontinueIfNecessary() {
            Log.debug("LiveQuality", "Trigger handleBufferDiscontinueIfNecessary, do nothing.");
        }

        @Override
        public synchronized void speedUp() {
        }

        @Override
        public synchronized void handleBufferedDurationAboveLiveReconnectWatermark() {
        }

        @Override
        public synchronized void slowDown() {
        }

        @Override
        public synchronized void resetSpeed() {
        }
    }

    /**
     * Speeds are 1.2 on high buffer, 0.8 on low and 1.0 on normal, applied only by
     * updatePlaybackSpeed's ready and changed checks.
     */
    public class PlaybackSpeedMonitor extends QualityMonitor {
        public PlaybackSpeedMonitor() {
            super();
        }

        @Override
        public synchronized void speedUp() {
            updatePlaybackSpeed(1.2F);
        }

        @Override
        public synchronized void slowDown() {
            updatePlaybackSpeed(0.8F);
        }

        @Override
        public synchronized void resetSpeed() {
            updatePlaybackSpeed(1.0F);
        }
    }

    /**
     * The first call in the app's life shows a confirmation, with the pref saved before it shows,
     * so cancelling never shows it again. Confirming, or any later call, notifies the listener,
     * clears the badge and launches the try-look page.
     */
    public final void toggleCaptionSetting() {
        if (listener == null) {
            return;
        }

        if (!DaltaRexPrefs.isEverPopTrylookDialogLive()) {
            DaltaRexPrefs.setEverPopTrylookDialogLive(true);
            final FragmentActivity host = getActivity();
            if (host == null) {
                return;
            }

            new AlertDialog.StyledBuilder(host)
                    .setNoTitle()
                    .setNegativeButtonRes(StringResources.daltarex_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButtonRes(StringResources.daltarex_okay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            listener.onTryLookClicked();
                            bottomToolbar.setTryLookBadge(false);
                            if (pageLauncher != null) {
                                pageLauncher.launch(createTryLookArgs());
                            }
                        }
                    }).setMessageRes(StringResources.daltarex_try_look).show();
        } else {
            listener.onTryLookClicked();
            bottomToolbar.setTryLookBadge(false);
            if (pageLauncher != null) {
                setEntrySource("Broadcast_Room");
                pageLauncher.launch(createTryLookArgs());
            }
        }
    }

    /**
     * Joins with up to three tries whose timeouts grow to 3, 6 and 9 seconds; after the third
     * failure the task fails with an error code. The result or failure is passed on through a
     * settable future.
     */
    public final ListenableFuture<Live.JoinLiveResponse> joinLiveFuture() {
        final SettableFuture<Live.JoinLiveResponse> future = SettableFuture.create();
        new PromisedTask<Void, Void, Live.JoinLiveResponse>() {
            private int joinAttempts;

            @Override
            public Live.JoinLiveResponse doWork(Void param) {
                // Each join counts its own attempts, starting at 1.
                joinAttempts = 1;
                return joinLive();
            }

            public Live.JoinLiveResponse joinLive() {
                // Tries 1 to 3 send a request; try 4 fails the task instead, which keeps the
                // recursion at most four calls deep.
                if (joinAttempts > 3L) {
                    fail(-2147483647);
                    return null;
                }
                try {
                    return (Live.JoinLiveResponse) NetworkLive.joinLive(DaltaRexConfig.requireHost().getAccountToken(), roomInfo.live.liveId)
                            .getWithTimeout(joinAttempts * 3000L, TimeUnit.MILLISECONDS);
                } catch (Throwable t) {
                    Log.debugThrowable("LiveInteractiveFragment", "joinLive " + joinAttempts + ": ", t);
                    joinAttempts++;
                    return joinLive();
                }
            }
        }.execute(null).chainTo(new PromisedTask.ResultTask<Live.JoinLiveResponse>() {
            @Override
            public void onResult(Live.JoinLiveResponse response) {
                future.set(response);
            }

            @Override
            public void onErrorCode(int errorCode) {
                future.setException(new RuntimeException("errorCode:" + errorCode));
            }
        });
        return future;
    }

    /**
     * Loads live info, updates status, toolbars and like count, and schedules itself 15 seconds
     * later on the scheduler whether the load worked or not. The callback runs on the main thread
     * only while the activity is alive.
     */
    public final void fetchLiveInfo() {
        FutureCallback<Live.GetLiveInfoResponse> infoFutureCallback = new FutureCallback<Live.GetLiveInfoResponse>() {
            @Override
            public void onSuccess(Live.GetLiveInfoResponse result) {
                processLiveStatus(NetworkLive.Status.fromValue(result.status));
                topToolbar.update(result);
                likeButtonHolder.updateLikeCount(result);
                scheduleNextRefresh();
            }

            public final void scheduleNextRefresh() {
                if (!captionExecutor.isShutdown()) {
                    captionExecutor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            fetchLiveInfo();
                        }
                    }, 15L, TimeUnit.SECONDS);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                scheduleNextRefresh();
            }
        };
        // With the ended page up no request is sent, but a failed future still reaches onFailure,
        // so the 15 second loop keeps running.
        if (isEndedPageShown()) {
            FutureCallbacks.addCallbackOn(Futures.immediateFailedFuture(new RuntimeException("")),
                    HangupListeners.filterFutureCallback(HangupListeners.activityAlive(getActivity()), infoFutureCallback), CallingThread.MAIN);
        } else {
            final SettableFuture<Live.GetLiveInfoResponse> infoFuture = SettableFuture.create();
            NetworkLive.getLiveInfo(roomInfo.live.liveId).chainTo(new PromisedTask.ResultTask<Live.GetLiveInfoResponse>() {
                @Override
                public void onResult(Live.GetLiveInfoResponse getLiveInfoResponse) {
                    infoFuture.set(getLiveInfoResponse);
                    surveyEnabled = getLiveInfoResponse.hasSurvey && !getLiveInfoResponse.doneSurvey;
                    brandLive = "Brand".equals(getLiveInfoResponse.type);
                    cacheQuizInfo(getLiveInfoResponse);
                    onLiveInfoLoaded(getLiveInfoResponse);
                    if (bottomToolbar != null) {
                        View pollButton = bottomToolbar.getButton(LiveBottomToolbarViewHolder.Button.Poll);
                        View quizButton = bottomToolbar.getButton(LiveBottomToolbarViewHolder.Button.Quiz);
                        updatePollButton(pollButton, getLiveInfoResponse.polls);
                        updateQuizButton(quizButton, getLiveInfoResponse);
                        updateQuizPoll(getLiveInfoResponse);
                        if (interactiveHelper != null) {
                            interactiveHelper.addHiddenViews(pollButton);
                        }
                    }
                }

                @Override
                public void onErrorCode(int errorCode) {
                    super.onErrorCode(errorCode);
                    infoFuture.setException(new RuntimeException("error code:" + errorCode));
                }
            });
            // The live and survey observers are attached only while liveInfoRequested is false.
            if (!liveInfoRequested.get()) {
                observeLiveInfo(infoFuture);
                observeSurveyInfo(infoFuture);
            }
            FutureCallbacks.addCallbackOn(infoFuture,
                    HangupListeners.filterFutureCallback(HangupListeners.activityAlive(getActivity()), infoFutureCallback), CallingThread.MAIN);
        }
    }

    /**
     * Restarts English captions from the static info prefix joined with the offset, for example
     * "ts" and 120 give "ts120"; it needs the caption settings from the join.
     */
    public final void applyCaptionPrefix(Live.GetStaticLiveInfoResponse response) {
        if (response != null && response.speechCaption != null
                && response.speechCaption.live != null && speechCaption != null) {
            String startTs = response.speechCaption.live.prefix + response.speechCaption.live.offset;
            MessageDispatcher.getInstance().startCaption(speechCaption.captionDownloadUrl, "en", startTs);
        }
    }

    /**
     * Shows the brand logo from its uri and records its visibility for later mode changes; any
     * error is swallowed.
     */
    public final void setBrandLogo(Live.GetStaticLiveInfoResponse response) {
        if (response != null && !TextUtils.isEmpty(response.brandLogo)) {
            try {
                if (getView() != null) {
                    ImageView imageView = (ImageView) getView().findViewById(ViewIds.brand_logo);
                    imageView.setImageURI(Uri.parse(response.brandLogo));
                    brandLogoVisibility = View.VISIBLE;
                    imageView.setVisibility(View.VISIBLE);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Sets the gift button from enableGift only when the liveEnded argument is true.
     */
    public final void updateGiftButton(Live.GetStaticLiveInfoResponse staticInfo, Boolean liveEnded) {
        if (staticInfo != null && staticInfo.enableGift != null && liveEnded != null && liveEnded) {
            bottomToolbar.setButtonVisible(LiveBottomToolbarViewHolder.Button.Gift, staticInfo.enableGift);
        }
    }

    @Override
    public void disableControls() {
        closeContainer.setEnabled(false);
        super.disableControls();
    }

    @Override
    public void enableControls() {
        closeContainer.setEnabled(true);
        super.enableControls();
    }

    /**
     * Shows the text with a 300 ms animation and clears it 1 second after the animation ends; a
     * new toast cancels the previous animation and pending clear.
     */
    public final void showCaptionToast(final CharSequence caption) {
        mainHandler.removeCallbacks(clearToastTask);
        captionText.setText(caption);
        cancelAnimator(toastAnimator);
        toastAnimator = ViewAnimationUtils.createShowAnimator(captionText, 300L);
        toastAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                toastAnimator = null;
                mainHandler.postDelayed(clearToastTask, 1000L);
            }
        });
        toastAnimator.start();
    }

    /**
     * Closes the other panels first. A null viewer hides the popup; a viewer creates the profile
     * fragment once, then opens the popup with that viewer or closes it if already open, even for
     * another viewer.
     */
    public final void toggleAudienceProfile(@Nullable Live.Viewer currentViewer) {
        final Activity activity = getActivity();

        dismissChatBar();
        hideProductBar();
        hideGiftPanelIfShowing();
        hideCoinPanelIfShowing();

        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, AnimResIds.daltarex_slide_up);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, AnimResIds.daltarex_slide_down);
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        View profileView = getAudienceProfileView();
        if (currentViewer == null && LiveUtils.isActivityValid(activity) && profileView != null) {
            profileView.startAnimation(slideDownAnimation);
            profileView.setVisibility(View.INVISIBLE);
        } else {
            if (audienceProfile == null) {
                audienceProfile = new AudienceProfileFragment();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(ViewIds.audience_profile_container, audienceProfile)
                        .commit();
                Bundle bundle = new Bundle();
                bundle.putString("BaseLiveFragment_KEY_LIVE_AUDIENCE_INFO", (currentViewer != null) ? currentViewer.toString() : "");
                audienceProfile.setArguments(bundle);
            }

            if (profileView != null && LiveUtils.isActivityValid(activity)) {
                final View root = activity.findViewById(rootViewId);
                if (profileView.getVisibility() != View.VISIBLE) {
                    profileView.startAnimation(slideUpAnimation);
                    profileView.setVisibility(View.VISIBLE);
                    root.findViewById(ViewIds.audience_profile_popup_mask).setVisibility(View.VISIBLE);

                    Bundle bundle = new Bundle();
                    bundle.putString("BaseLiveFragment_KEY_LIVE_AUDIENCE_INFO", (currentViewer != null) ? currentViewer.toString() : "");
                    // An added fragment binds the viewer directly; one not yet added receives it
                    // as arguments.
                    if (audienceProfile.isAdded()) {
                        audienceProfile.bindViewer(currentViewer);
                    } else {
                        audienceProfile.setArguments(bundle);
                    }
                } else {
                    profileView.startAnimation(slideDownAnimation);
                    profileView.setVisibility(View.GONE);
                    root.findViewById(ViewIds.audience_profile_popup_mask).setVisibility(View.GONE);
                }
            }
        }
    }

    public final View getAudienceProfileView() {
        if (LiveUtils.isActivityValid(getActivity())) {
            return getActivity().findViewById(ViewIds.audience_profile_container);
        }
        return null;
    }

    /**
     * Does something only while dimmed: restores the info panel, full toolbar mode and video size,
     * turning the background transparent as the animation starts.
     */
    public final void restoreVideoArea() {
        final Activity activity = getActivity();
        if (!LiveUtils.isActivityValid(activity)) {
            return;
        }
        if (captionOpen) {
            captionOpen = false;
            if (infoPanel != null) {
                infoPanel.setVisibility(View.VISIBLE);
            }
            topToolbar.setMode(LiveTopToolbarViewHolder.Mode.LIVE_AUDIENCE);
            Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    activity.findViewById(rootViewId).setBackgroundColor(ResourceUtils.getColor(ColorRes.daltarex_color_transparent));
                }
            };
            AudienceFragment.VideoAreaAnimator.restore(activity.findViewById(ViewIds.video_area_scroll), listener);
        }
    }

    /**
     * Shrinks the video area to 0.4 over a black background, hides the info panel and compacts the
     * toolbar; when done the area moves to captionScrollY.
     */
    public final void dimVideoArea() {
        final Activity activity = getActivity();
        if (!LiveUtils.isActivityValid(activity)) {
            return;
        }
        captionOpen = true;
        if (infoPanel != null) {
            infoPanel.setVisibility(View.INVISIBLE);
        }
        topToolbar.setMode(LiveTopToolbarViewHolder.Mode.COMPACT);
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                activity.findViewById(ViewIds.video_area_scroll).setY(captionScrollY);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                activity.findViewById(rootViewId).setBackgroundColor(ResourceUtils.getColor(ColorRes.daltarex_color_black));
            }
        };
        AudienceFragment.VideoAreaAnimator.shrink(activity.findViewById(ViewIds.video_area_scroll), 0.4F, listener);
    }

    /**
     * Stops for screen-off once ready, shows loading only while buffering and no resume panel or
     * pause applies, times buffering, stores the state and checks the ended page.
     */
    @Override
    public void onPlayerStateChanged(int state) {
        super.onPlayerStateChanged(state);

        if (state == Player.STATE_READY && stopWhenScreenOff) {
            Log.debug("LiveInteractiveFragment", getClass().getName() + " Detected screen off. Stop watching.");
            stopPlayback();
        }

        if (resumePanel.getVisibility() == View.VISIBLE || liveStatus == NetworkLive.Status.Paused) {
            showLoading(false);
        } else {
            showLoading(state == Player.STATE_BUFFERING);
        }

        // Only READY to BUFFERING and BUFFERING to READY count as buffering start and end.
        if (playerState == Player.STATE_READY && state == Player.STATE_BUFFERING) {
            qualityMonitor.logBufferingStart();
        } else if (playerState == Player.STATE_BUFFERING && state == Player.STATE_READY) {
            qualityMonitor.logBufferingEnd();
        }

        // Stored after the comparisons above, which need the previous state.
        playerState = state;
        enterLiveEndedPanelIfNecessary();
    }

    /**
     * Hides other hints and, once laid out in portrait, shows the poll hint with a "new poll"
     * toast.
     */
    public final void showNewPollHint(final View attachedView) {
        hideHints();
        rightIcons.addOnLayoutChangeListener(layoutChangeListener);
        attachedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (interactiveHelper != null && interactiveHelper.isLandscape()) {
                    return;
                }
                attachedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showNewPollHintView(attachedView);
                showCaptionToast(ResourceUtils.getString(StringResources.daltarex_new_poll));
            }
        });
    }

    /**
     * Hides other hints and, once laid out in portrait, shows the quiz hint with a "new quiz"
     * toast.
     */
    public final void showNewQuizHint(final View attachedView) {
        hideHints();
        rightIcons.addOnLayoutChangeListener(layoutChangeListener);
        attachedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (interactiveHelper != null && interactiveHelper.isLandscape()) {
                    return;
                }
                attachedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showNewQuizHintView(attachedView);
                showCaptionToast(ResourceUtils.getString(StringResources.daltarex_new_quiz));
            }
        });
    }

    /**
     * Shows the caption button when captions exist and sets the caption views from the second
     * flag.
     */
    public final void updateCaptionControls(boolean hasCaption, boolean captionVisible) {
        if (bottomToolbar != null) {
            bottomToolbar.getButton(LiveBottomToolbarViewHolder.Button.Caption).setVisibility(hasCaption ? View.VISIBLE : View.GONE);
        }
        setCaptionVisibility(captionVisible);
    }

    public final void setCaptionVisibility(boolean caption) {
        if (captionTextView != null) {
            captionTextView.setVisibility(caption ? View.VISIBLE : View.GONE);
        }
        if (captionBackground != null) {
            captionBackground.setVisibility(caption ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Skipped while the poll list is open. The hint is placed once, 20dp left and 63dp above the
     * button, and later calls only show it, leaving layoutChangeListener to move it.
     */
    public final void showNewPollHintView(View attachedView) {
        if (pollList.getVisibility() == View.VISIBLE) {
            return;
        }

        View container = (RelativeLayout) getView();
        if (container == null) {
            return;
        }
        if (newPollHint == null) {
            newPollHint = container.findViewById(ViewIds.new_poll_hint);
            ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            attachedView.getGlobalVisibleRect(layoutRect);

            captionLeft = layoutRect.left;
            captionTop = layoutRect.top;

            params.setMargins(
                    captionLeft - ResourceUtils.getDimensionPixelSize(DimensionRes.t20dp),
                    layoutRect.top - ResourceUtils.getDimensionPixelSize(DimensionRes.t63dp),
                    0, 0);
            newPollHint.setLayoutParams(params);
            hintViews.add(newPollHint);
        }
        newPollHint.setVisibility(View.VISIBLE);
    }

    /**
     * Places the quiz hint once, 20dp left and 63dp above the button, then only shows it on later
     * calls.
     */
    public final void showNewQuizHintView(View attachedView) {
        View container = (RelativeLayout) getView();
        if (container == null) {
            return;
        }
        if (newQuizHint == null) {
            newQuizHint = container.findViewById(ViewIds.new_quiz_hint);
            Rect rect = new Rect();
            ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            attachedView.getGlobalVisibleRect(rect);
            params.setMargins(
                    rect.left - ResourceUtils.getDimensionPixelSize(DimensionRes.t20dp),
                    rect.top - ResourceUtils.getDimensionPixelSize(DimensionRes.t63dp),
                    0, 0);
            newQuizHint.setLayoutParams(params);
            hintViews.add(newQuizHint);
        }
        newQuizHint.setVisibility(View.VISIBLE);
    }

    /**
     * Places the score hint once, 20dp left and 63dp above the button, then only shows it on later
     * calls.
     */
    public final void showScoreHintView(View attachedView) {
        View container = (RelativeLayout) getView();
        if (container == null) {
            return;
        }
        if (scoreHint == null) {
            scoreHint = container.findViewById(ViewIds.view_score_hint);
            Rect rect = new Rect();
            ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            attachedView.getGlobalVisibleRect(rect);
            params.setMargins(
                    rect.left - ResourceUtils.getDimensionPixelSize(DimensionRes.t20dp),
                    rect.top - ResourceUtils.getDimensionPixelSize(DimensionRes.t63dp),
                    0, 0);
            scoreHint.setLayoutParams(params);
            hintViews.add(scoreHint);
        }
        scoreHint.setVisibility(View.VISIBLE);
    }

    /**
     * In the floating window a show request is stored in resumeRequested and the panel stays
     * hidden; a hide also clears that request.
     */
    public final void setResumePanelVisible(boolean show) {
        if (show && uiMode != AudienceFragment.UIMode.LIVE_FLOATING_WINDOW) {
            resumePanel.setVisibility(View.VISIBLE);
            showLoading(false);
        } else {
            resumeRequested = show;
            resumePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without room info or a view. Otherwise it wires touches, views, the player,
     * holders, panels and the fullscreen controller, then restarts the session.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (this.roomInfo == null) {
            return;
        }

        final View baseView = getView();
        if (baseView == null) {
            return;
        }

        // Returns captionOpen, so touches are consumed while the video area is dimmed.
        baseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean result = captionOpen;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleCaptionSettingAsync();
                    hideAllPanels();
                    restoreVideoArea();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                }
                return result;
            }
        });
        uiMode = AudienceFragment.UIMode.LIVE_FULLSCREEN;

        View videoAreaScroll = (ScrollView) baseView.findViewById(ViewIds.video_area_scroll);
        if (videoAreaScroll != null) {
            // The video area consumes every touch after closing panels and passing the event to
            // onInfoPanelTouch.
            videoAreaScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dismissChatBar();
                    }
                    hideAllPanels();
                    onInfoPanelTouch(view, event);
                    restoreVideoArea();
                    return true;
                }
            });
        }

        rightIcons = baseView.findViewById(ViewIds.right_icons);
        captionTextView = (TextView) baseView.findViewById(ViewIds.daltarex_caption_text);
        captionBackground = (TextView) baseView.findViewById(ViewIds.daltarex_caption_text_background);
        captionTextView.setMovementMethod(new ScrollingMovementMethod());

        videoDebugText = (TextView) baseView.findViewById(ViewIds.daltarex_video_debug_text);
        captionDebugText = (TextView) baseView.findViewById(ViewIds.daltarex_caption_debug_text);

        if (DebugFlags.isEnabled()) {
            videoDebugText.setVisibility(View.VISIBLE);
            captionDebugText.setVisibility(View.VISIBLE);
        }

        boolean highLatency = (this.roomInfo != null && this.roomInfo.live != null)
                ? this.roomInfo.live.highLatency
                : false;

        player = LivePlayer.create(getActivity(),
                (AspectRatioFrameLayout) baseView.findViewById(ViewIds.video_frame), this, highLatency, LoggerFactory.createPlayerLogger());
        player.setCropMode(LivePlayer.CropMode.CENTER_INSIDE_MODE);
        player.setLiveContainer(baseView.findViewById(ViewIds.live_container));
        player.setStatusView(baseView.findViewById(ViewIds.status_view), DaltaRexPrefs.isDeveloperShowPlayerStatusView());
        infoPanel = baseView.findViewById(ViewIds.info_panel);
        slideRightOut = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_right_out);
        slideRightOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                infoPanelHidden = true;
                if (infoPanel != null) {
                    infoPanel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slideRightIn = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_right_in);
        slideRightIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                infoPanelHidden = false;
                if (infoPanel != null) {
                    infoPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Built before the top toolbar, which takes productCache.
        initLiveCache();

        pollList = (PollRecyclerView) baseView.findViewById(ViewIds.pollingList);
        skuPanelContainer = baseView.findViewById(ViewIds.skuPanelContainer);
        skuThumbnail = (ImageView) baseView.findViewById(ViewIds.skuThumbnail);

        topToolbar = new AudienceTopToolbarHolder(getActivity(), baseView.findViewById(ViewIds.live_top_toolbar), productCache, this.roomInfo, "");
        closeContainer = baseView.findViewById(ViewIds.live_close_container);
        brandLogo = (ImageView) baseView.findViewById(ViewIds.brand_logo);

        controlsHolder = new PlayerMenuHolder(getActivity(), baseView.findViewById(ViewIds.controls_root), player);
        likeButtonHolder = new LikeButtonHolder(getActivity(), baseView.findViewById(ViewIds.like_container));

        chatWindow = baseView.findViewById(ViewIds.chat_window);

        if (chatWindow != null) {
            View recyclerView = chatWindow.findViewById(ViewIds.chat_window_recycler);
            if (recyclerView != null) {
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return onInfoPanelTouch(view, event);
                    }
                });
            }
        }

        freeTextHolder = new LiveFreeTextViewHolder(getActivity(), chatWindow, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LiveFreeTextViewHolder.MessageTag item = (LiveFreeTextViewHolder.MessageTag) view.getTag();
                final Live.Viewer v = new Live.Viewer();
                v.userId = Long.valueOf(item.userId);
                v.displayName = item.displayName;
                v.avatarUrl = item.avatarUrl;
                toggleAudienceProfile(v);
            }
        });

        paidTextHelper = new LivePaidTextViewHolder(baseView.findViewById(ViewIds.paid_text_container), new ViewerCard.ViewerClickListener() {
            @Override
            public void onViewerClick(Live.Viewer viewer) {
                toggleAudienceProfile(viewer);
            }
        });

        messageBar = new MessageBar(getActivity(), baseView.findViewById(ViewIds.chat_message_bar), this.roomInfo, captionListener);
        captionText = (TextView) baseView.findViewById(ViewIds.cameraGestureHintTextView);

        resumePanel = baseView.findViewById(ViewIds.live_resume_panel);
        View playerContainer = baseView.findViewById(ViewIds.live_container);
        trainingSlide = (TrainingSlideView) baseView.findViewById(ViewIds.trainingSlide);

        slideHelper = new LiveTrainSlideHelper.Builder()
                .setCloseContainer(closeContainer)
                .setBrandLogo(brandLogo)
                .setTrainingSlide(trainingSlide)
                .setPlayContainer(playerContainer)
                .setRightIcons(skuPanelContainer)
                .setMessageBar(freeTextHolder)
                .build();

        // The bottom toolbar is built asynchronously, so it may still be null for early callbacks.
        initBottomToolbar(baseView);
        showGiftFragment();
        showCoinFragment();
        // stopSession runs first so an earlier scheduler or subscription is torn down before
        // startSession makes new ones.
        stopSession();
        startSession();
        subscribeLiveStatusBase();
        initPopupOffset();

        interactiveHelper = new FullscreenController.Builder()
                .setActivity(getActivity())
                .setLayoutView(baseView)
                .setFullscreenButton(playerContainer)
                .setOverlayView(infoPanel)
                .setTrainingSlide(trainingSlide)
                .setTitleView(captionTextView)
                .setSubtitleView(captionBackground)
                .setPanel(baseView.findViewById(ViewIds.live_train_slide_fullscreen_btn))
                .setListener(new FullscreenController.FullscreenListener() {
                    @Override
                    public void onEnterFullscreen() {
                        hideAllPanels();
                        hideCaptionPanel();
                        if (captionEnabled && captionOn) {
                            setCaptionVisibility(true);
                        }
                    }

                    @Override
                    public void onExitFullscreen() {
                        trainingSlide.resetView();
                        slideHelper.hideSlide();
                    }
                })
                .build();
        // The fullscreen controller hides chat, the bottom toolbar and the like button in
        // landscape.
        interactiveHelper.addHiddenViews(chatWindow, baseView.findViewById(ViewIds.live_bottom_toolbar), baseView.findViewById(ViewIds.like_container));

        trainingSlide.setImageViewOnTouchEvent(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (interactiveHelper != null && interactiveHelper.isLandscape()) {
                    return onInfoPanelTouch(view, event);
                }
                return false;
            }
        });
        // With the message bar open in fullscreen, the sku tap closes the bar first and runs the
        // click when the bar reports it closed.
        skuPanelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (uiMode == AudienceFragment.UIMode.LIVE_FULLSCREEN && messageBar.isExpanded()) {
                    captionListener.onClosed();
                    messageBar.setListener(new MessageBar.Listener() {
                        @Override
                        public void onOpened() {
                        }

                        @Override
                        public void onClosed() {
                            skuPanelClickListener.onClick(view);
                        }
                    });
                    if (interactiveHelper != null) {
                        interactiveHelper.restoreViews();
                    }
                } else {
                    skuPanelClickListener.onClick(view);
                }
            }
        });
    }

    /** What a tapped poll opens: the live's poll page (the adapter reads its url from deviceLocale) for this user. */
    public final app.daltarex.adapters.PollListAdapter.PollParams pollParams(String pollUrl) {
        return new app.daltarex.adapters.PollListAdapter.PollParams()
                .withDeviceLocale(pollUrl)
                .withLiveId(roomInfo.live.liveId)
                .withUserId(DaltaRexConfig.requireHost().getUserId())
                .withAp("YMK");
    }

    /**
     * Reloads live info and refreshes the poll button and adapter. A Started message adds its poll
     * key without a duplicate check and shows the hint; a null message only refreshes.
     */
    public final void updatePollStatus(final SystemMessage msg) {
        NetworkLive.getLiveInfo(roomInfo.live.liveId).chainTo(new PromisedTask.ResultTask<Live.GetLiveInfoResponse>() {
            @Override
            public void onResult(Live.GetLiveInfoResponse info) {
                View poll = bottomToolbar.getButton(LiveBottomToolbarViewHolder.Button.Poll);
                updatePollButton(poll, info.polls);
                if (poll != null && msg != null && "Started".equals(msg.newStatus)) {
                    pollIds.add("" + msg.pollId + roomInfo.live.liveId);
                    showNewPollHint(poll);
                }
                if (pollAdapter != null && info.polls != null) {
                    pollAdapter.setData(info.polls, pollParams(info.pollUrl));
                    pollAdapter.notifyDataSetChanged();
                }
                if (interactiveHelper != null) {
                    interactiveHelper.addHiddenViews(poll);
                }
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
            }
        });
    }

    public final void subscribeLiveStatusBase() {
        NetworkLive.getStaticLiveInfo(roomInfo.live.liveId).chainTo(new StaticInfoTask(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes polls only for this request code, with an OK result, data and a poll adapter.
        if (requestCode == 48179 && data != null && resultCode == Activity.RESULT_OK && pollAdapter != null) {
            updatePollStatus(null);
        }
    }

    /**
     * Leaves fullscreen first, then closes the poll list, then one panel; false lets the activity
     * handle back.
     */
    @Override
    public boolean onBackPressed() {
        if (interactiveHelper != null && interactiveHelper.isLandscape()) {
            interactiveHelper.exitFullscreen();
            return true;
        }

        if (hideProductPopup()) {
            return true;
        }

        return hideAllPanels();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without room info the hosting activity is finished.
        super.onCreate(savedInstanceState);
        if (roomInfo == null && getActivity() != null) {
            getActivity().finish();
            Log.debug("LiveInteractiveFragment", "mLiveRoomInfo is null ");
        }
    }

    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.daltarex_fragment_live_audience, container, false);
    }

    @Override
    public void onDestroyView() {
        // Releases the player and drops a pending resume before the view goes away.
        releasePlayer();
        PfCommons.removeCallbacks(resumeTask);
        super.onDestroyView();

        // onActivityCreated returns early without roomInfo, so rightIcons and paidTextHelper
        // would be unset here.
        if (roomInfo == null) {
            return;
        }

        rightIcons.removeOnLayoutChangeListener(layoutChangeListener);
        paidTextHelper.stopLoops();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (interactiveHelper != null) {
            interactiveHelper.disableOrientationListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideProfilePopupIfShowing();
        hideGiftPanelIfShowing();
        if (getUIMode() == AudienceFragment.UIMode.LIVE_FULLSCREEN && interactiveHelper != null) {
            interactiveHelper.enableOrientationListener();
        }
    }

    @Override
    public void onOrderStatusChanged(long orderNum, boolean isComplete) {
        if (topToolbar != null) {
            topToolbar.updateOrder(orderNum, isComplete);
        }
        if (audienceProfile != null) {
            audienceProfile.onOrderStatusChanged(orderNum, isComplete);
        }
    }

    /**
     * Initial calls, from history, change the chat silently; live changes also show a message.
     */
    public final void setCommentEnabled(boolean enableChat, boolean isInitial) {
        if (bottomToolbar != null) {
            bottomToolbar.setButtonVisible(LiveBottomToolbarViewHolder.Button.PublicChat, enableChat);
        }

        if (freeTextHolder != null) {
            freeTextHolder.setChatVisible(enableChat, isInitial);
        }

        if (actionHandler != null && !isInitial) {
            actionHandler.showMessage(enableChat
                    ? DaltaRexConfig.getAppContext().getString(StringResources.daltarex_turn_on_comment)
                    : DaltaRexConfig.getAppContext().getString(StringResources.daltarex_turn_off_comment));
        }
    }

    /**
     * Controls show only with the developer pref on; otherwise they hide and the flag stays false.
     */
    public final void setCaptionEnabled(boolean isCaptionPrefClosed) {
        if (DaltaRexPrefs.isDeveloperShowPlayerStatusView()) {
            initQuickLookTabs();
            controlsHolder.setControlsVisible(isCaptionPrefClosed);
            captionPanelOn = isCaptionPrefClosed;
        } else {
            controlsHolder.setControlsVisible(false);
            captionPanelOn = false;
        }
    }

    @Override
    public void setOrientationListenerEnabled(boolean enabled) {
        if (interactiveHelper != null) {
            if (enabled) {
                interactiveHelper.enableOrientationListener();
            } else {
                interactiveHelper.disableOrientationListener();
            }
        }
    }

    /**
     * Handles items of group 1 only, using the item id minus 2 as the track index, so item id 5
     * selects track 3.
     */
    public final boolean onLiveMenuItem(MenuItem item, int renderIndex) {
        if (player != null && item.getGroupId() == 1) {
            player.selectTrack(renderIndex, item.getItemId() - 2);
            return true;
        }
        return false;
    }

    /**
     * Tells the server this user left; the answer is only logged.
     */
    public final void unsubscribeLive(long liveId) {
        NetworkLive.leaveLive(DaltaRexConfig.requireHost().getAccountToken(), liveId).chainTo(new PromisedTask.ResultTask<Live.BaseResponse>() {
            @Override
            public void onResult(Live.BaseResponse response) {
                Log.debugArgs("leave live");
            }
        });
    }

    /**
     * Viewer and avatar taps open profiles, and close taps leave the page; while dimmed, avatar
     * and close only close panels.
     */
    public class AudienceTopToolbarHolder extends LiveTopToolbarViewHolder {
        public AudienceTopToolbarHolder(Context context, View topToolbar, ProductCache productCache,
                                        LiveRoomInfo roomInfo, String discountDeadline) {
            super(context, topToolbar, productCache, roomInfo, discountDeadline);
        }

        @Override
        public void onViewerItemClick(RecyclerView parent, int position, View view) {
            Live.Viewer viewer = productCache.getViewer(position);
            toggleAudienceProfile(viewer);
        }

        @Override
        public void onAvatarClick(View view, Live.Viewer viewer) {
            if (captionOpen) {
                hideAllPanels();
            } else {
                toggleAudienceProfile(viewer);
            }
        }

        @Override
        public void onCloseClick(View v) {
            if (captionOpen) {
                hideAllPanels();
            } else {
                pageLauncher.onCloseClicked(v);
            }
        }

        @Override
        public void onFollowClick(View v, TextView tv) {
            actionHandler.followUser(v, tv, null, BooleanUtils.toLong(roomInfo.live.hostId), true);
        }

        @Override
        public void onShareClick(View view) {
            showShareDialog(view);
        }
    }

    /**
     * Like counter that shows local taps at once; server totals replace it only when not lower, so
     * local 105 against server 100 stays 105.
     */
    public class LikeButtonHolder extends WeakViewHolder {

        public long likeCount;
        public final View likeButton;
        public final TextView likeCountText;

        public LikeButtonHolder(Context context, View container) {
            super(context, container);
            likeButton = container.findViewById(ViewIds.like_btn);
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DaltaRexConfig.requireHost().getAccountToken() == null) {
                        actionHandler.requestLogin("live_like");
                        return;
                    }
                    if (chatHelper.tryEmit()) {
                        incrementLikes();
                    }
                }
            });
            likeCountText = (TextView) container.findViewById(ViewIds.like_count);
        }

        public void updateLikeCount(Live.GetLiveInfoResponse info) {
            if (info != null && likeCountText != null && info.totalHearts != null && likeCount <= info.totalHearts) {
                likeCount = info.totalHearts;
                likeCountText.setText(LiveUtils.formatCount(info.totalHearts));
            }
        }

        /**
         * Local increment shown at once, before the next server total arrives.
         */
        public void incrementLikes() {
            likeCount++;
            likeCountText.setText(LiveUtils.formatCount(likeCount));
        }
    }

    public class AudienceBottomToolbarHolder extends LiveBottomToolbarViewHolder {
        public AudienceBottomToolbarHolder(Context context, View bottomToolbar, LiveBottomToolbarViewHolder.Mode mode) {
            super(context, bottomToolbar, mode);
        }

        @Override
        public void onCaptionClicked(View v) {
            if (listener != null) {
                listener.onCaptionClicked();
            }
            toggleCaptionPanel();
        }

        @Override
        public void onGiftClicked(View view) {
            if (DaltaRexConfig.requireHost().getAccountToken() == null) {
                actionHandler.requestLogin("live_gift");
                return;
            }
            toggleGiftPanel();
        }

        /**
         * Needs a login; hides the toolbars, panels, chat and captions, opens the message bar,
         * freezes the slide and shows the keyboard.
         */
        @Override
        public void onMessageClicked(View view) {
            if (DaltaRexConfig.requireHost().getAccountToken() == null) {
                actionHandler.requestLogin("live_message");
                return;
            }
            setViewVisible(false);
            topToolbar.hide();
            likeButtonHolder.hide();
            if (productListFragment != null) {
                productListFragment.setPanelVisible(false);
            }
            if (paidTextHelper != null) {
                paidTextHelper.setVisible(false);
            }
            freeTextHolder.setChatVisible(false, true);
            if (captionEnabled && captionOn) {
                setCaptionVisibility(false);
            }
            messageBar.setBarVisibility(View.VISIBLE);
            messageBar.show();
            if (trainingSlide != null) {
                trainingSlide.setFreezeFlag(true);
            }
            showSoftKeyboard(messageBar.getInputView());
        }

        /**
         * Clears quiz hints and opens the quiz url with live, user and locale parameters in a
         * dialog tagged "quizDialog", the tag showLiveEndedDialog looks up.
         */
        @Override
        public void onQuizClicked(View quizView) {
            hideNewQuizHint();
            hideScoreHint();
            if (StringUtils2.isEmpty(quizUrl)) {
                return;
            }
            final ApiRequest request = new ApiRequest(quizUrl);
            request.appendParameter("liveId", roomInfo.live.liveId);
            request.appendParameter("userId", DaltaRexConfig.requireHost().getUserId());
            request.appendParameter("ap", "YMK");
            request.appendParameter("src", "live");
            request.appendParameter("deviceLocale", LocaleUtils2.getDefaultLocaleTag());
            request.appendParameter("isPreview", "false");
            final DialogFragment dialogFragment = QuizDialogFragment.newInstance(request.build());
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                dialogFragment.show(fragmentManager, "quizDialog");
            }
        }

        @Override
        public void onTryLookClicked(View v) {
            super.onTryLookClicked(v);
            toggleCaptionSetting();
        }

        /**
         * Logged-in users get the poll list, with its layout depending on whether a slide is
         * visible, and the info panel hides; others are asked to log in.
         */
        @Override
        public void onPollClicked(View v) {
            super.onPollClicked(v);
            if (DaltaRexConfig.requireHost().getUserInfo() != null) {
                if (pollList != null) {
                    pollList.showPolls(trainingSlide != null && trainingSlide.getVisibility() == View.VISIBLE);
                    if (interactiveHelper != null) {
                        interactiveHelper.addHiddenViews(pollList);
                    }
                }
                hideNewPollHint();
                infoPanel.setVisibility(View.INVISIBLE);
            } else {
                actionHandler.requestLogin("live_poll");
            }
        }

        @Override
        public void onShareClicked(View shareButton) {
            showShareDialog(shareButton);
        }
    }

    public class PlayerMenuHolder extends PlayerControlsViewHolder {

        public PlayerMenuHolder(Context context, View controlsRoot, LivePlayer livePlayer) {
            super(context, controlsRoot, livePlayer);
        }

        /**
         * Track menu items are routed to onLiveMenuItem.
         */
        @Override
        public boolean onTrackMenuItem(MenuItem item, int renderIndex) {
            return onLiveMenuItem(item, renderIndex);
        }
    }
}
