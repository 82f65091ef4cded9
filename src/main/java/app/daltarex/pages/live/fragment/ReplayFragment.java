/*
 * Runs the replay page of a live session. LivePlayer plays the video, and ReplayMessenger re-emits
 * chat, bullet, gift, purchase, host and caption messages in step with the playback position; each
 * registered listener sends its message type to a view. Room info arrives through
 * onRoomInfoLoaded, which fetches live info into liveInfoFuture, and through initToolbar, which
 * requests static info and prepares the start position; the static helpers at the end let code
 * outside the class read and set the same fields. ReplayStatusStore keeps a playback position per
 * live in preferences: it is saved on pause and stop, read when the player is prepared, applied at
 * the first ready state and removed when the replay ends. Changes between playing and paused drive
 * watch-time reports through uiHandler, and taps, swipes and the back key close panels in a fixed
 * order through hideAnyPanel.
 */
package app.daltarex.pages.live.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;
import android.view.Display;
import android.view.KeyEvent;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Function;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.Model;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.Player;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;
import com.pf.exoplayer2.ui.LivePlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import analytics.ReplayVideoEvent;
import app.live.card.GiftCard;
import app.live.card.UserMessageCard;
import app.live.card.ViewerCard;
import app.privetor.PriveTorController;
import liveui.PlayerControlsViewHolder;
import app.fullscreen.FullscreenController;
import app.fullscreen.LivePaidTextViewHolder;
import fullscreen.ToolbarListener;
import app.futures.FutureCallbacks;
import app.daltarex.AnimResIds;
import app.daltarex.BuyingItemResIds;
import app.daltarex.ColorRes;
import app.daltarex.DimensionRes;
import app.daltarex.DrawableIds;
import app.daltarex.LayoutIds;
import app.daltarex.DaltaRexConfig;
import app.daltarex.DaltaRexPrefs;
import app.daltarex.StringResources;
import app.daltarex.ViewIds;
import app.mivitix.ProductPromotionFragment;
import app.recycler2.LiveUtils;
import chat.message.ChatMessage;
import chat.message.GiftMessage;
import chat.message.SystemMessage;
import chat.message.BulletMessage;
import messaging.Messenger;
import app.appinfo.PfCommons;
import uicontrols.UiControlsHelper;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.cpu.DebugFlags;
import app.util.LocaleUtils2;
import app.util.BooleanUtils;
import app.util.PreferencesWrapper;
import app.util.ResourceUtils;
import app.util.StringUtils2;
import app.videocontrol.VideoControllerView;

import w.dialogs.AlertDialog;

import ycl.daltarex.model.Gift;
import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.NetworkLive;
import ycl.daltarex.network.SimpleDb;
import ycl.daltarex.pages.live.LiveFreeTextViewHolder;
import ycl.daltarex.pages.live.LiveRoomInfo;
import ycl.daltarex.pages.live.LiveTopToolbarViewHolder;
import ycl.daltarex.pages.live.MessageDispatcher;
import ycl.daltarex.pages.live.message.ReplayMessenger;
import ycl.daltarex.pages.live.slide.TrainingSlideView;
import ycl.daltarex.pages.live.widget.PollRecyclerView;
import ycl.socket.msg.CaptionMessage;
import ycl.socket.msg.HostMessage;

/**
 * Acts as the VideoControllerView's extra-control listener and as the caption panel's listener.
 * Most fields are public, and the nested holders and the static helpers at the end read and set
 * them directly.
 */
public class ReplayFragment extends AudienceFragment implements VideoControllerView.ExtraControlListener, CaptionFragment.CaptionListener {

    private static final String TAG = "ReplayFragment";

    /**
     * The video container; it is also given to controlsHelper as the main video UI and to
     * fullscreenController as its layout view.
     */
    public View replayContainer;
    public View closeContainer;
    public View surveyButton;

    /**
     * Shows replayHeartCount plus likeCount and stays hidden while that sum is 0.
     */
    public TextView likeCountView;
    /**
     * Likes this viewer sent since the current messenger was built. initReplayMessenger resets it
     * to 0, and it only grows when emitLike accepts a like.
     */
    public int likeCount;
    /**
     * Filled by loadCaptions with one transformer per parsed line of the caption file. The list is
     * cleared and refilled in place on each load, and it is handed to the messenger at build time
     * and again through setCaptionTransformers.
     */
    public final List<CaptionMessage.CaptionTransformer> captionTransformers = new ArrayList<>();

    // Used only for the periodic watch-time reports
    public final Handler uiHandler = new Handler();
    /**
     * Stays null until initReplayMessenger builds it, so every caller checks for null. cleanUp
     * releases it when the view is destroyed.
     */
    public ReplayMessenger replayMessenger;
    public UiControlsHelper controlsHelper;

    /**
     * Completed by loadLiveInfo, either with the response or with an exception that carries the
     * error code. A SettableFuture keeps only its first result, so a later reload from
     * onActivityResult or a second room load still updates the views but leaves this future
     * unchanged.
     */
    public SettableFuture<Live.GetLiveInfoResponse> liveInfoFuture = SettableFuture.create();
    /**
     * Set through setReplayProductMap. applyProductMap hands it to the controller on each ready
     * state until the controller reports that its product list is ready.
     */
    public Live.GetStaticLiveInfoResponse.ReplayProductMap replayProductMap;

    /**
     * Created together with the messenger in initReplayMessenger. The like button needs it to emit
     * likes, so a like tap before the messenger exists has no effect.
     */
    public PriveTorController.ReplayPriveTorController priveTorController;

    public TrainingSlideView trainingSlideView;
    /**
     * Both animations are shared by the top and bottom info panels. The out animation sets
     * panelHidden at its start and hides the controls at its end; the in animation clears
     * panelHidden and shows the controls at its start, so the panels are visible while they slide
     * in.
     */
    public Animation slideRightOutAnim, slideRightInAnim;

    /**
     * Set by onPlayerPrepared and cleared at the first STATE_READY after it, so the saved start
     * position is applied once per preparation.
     */
    public boolean pendingStartPosition;

    public LiveShoppingListFragment productListFragment;
    public ProductPromotionFragment bottomBarFragment;
    public LiveShoppingListFragment replayProductFragment;
    public AudienceProfileFragment audienceProfileFragment;
    /**
     * True from showCompactToolbar until hideProductPanel. While it is true, a tap, a toolbar
     * viewer click or the close button closes panels instead of doing its normal action, and
     * swipes leave the info panels alone.
     */
    public boolean productPanelOpen;

    public FullscreenController fullscreenController;

    public View smallPlayIcon;

    /**
     * Look SKU info keyed by an integer and kept in key order by the TreeMap. The same map goes to
     * the messenger builder and, on brand lives, to the controller through applyLookSkus.
     */
    public Map<Integer, Live.GetStaticLiveInfoResponse.LookInfo> lookSkuMap = new TreeMap<>();

    // Receives the replayed heart count and shows it together with the user's own likes
    public final Function<Long, Void> heartCountCallback = new Function<Long, Void>() {
        @Override
        public Void apply(final Long aLong) {
            if (likeCountView != null) {
                // The replayed count is stored only while likeCountView exists. Example: a
                // replayed count of 1200 with likeCount 3 shows formatCount(1203); 0 and 0 hide
                // the view. intValue keeps only the low 32 bits of the long.
                replayHeartCount = aLong.intValue();
                likeCountView.setVisibility(replayHeartCount + likeCount == 0 ? View.GONE : View.VISIBLE);
                likeCountView.setText(LiveUtils.formatCount(Long.valueOf(replayHeartCount + likeCount)));
            }
            return null;
        }
    };

    public View captionView;
    /**
     * Finger position at ACTION_DOWN. onPanelTouch compares it with the ACTION_UP position stored
     * in touchMoveX and touchMoveY to tell a swipe from a tap.
     */
    public float touchDownX;
    public float touchDownY;
    public float touchMoveX;
    public float touchMoveY;
    /**
     * A caption that arrived before captionText had laid out any lines. captionLayoutListener
     * shows it on the next layout change.
     */
    public CaptionMessage pendingCaption;
    /**
     * One-shot listener: it shows the pending caption, clears pendingCaption and removes itself.
     * showCaption therefore has to add it again each time a caption must wait for layout.
     */
    public final View.OnLayoutChangeListener captionLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (pendingCaption != null) {
                showCaption(pendingCaption);
                pendingCaption = null;
            }
            captionText.removeOnLayoutChangeListener(this);
        }
    };
    /**
     * Index of the line that the next run of captionScrollTask scrolls to the top; each run
     * advances it by 2.
     */
    public int captionScrollLine = 0;
    public final Runnable captionScrollTask = new Runnable() {
        @Override
        public void run() {
            // A posted run can arrive after the text view is gone; a null captionText ends the
            // chain without posting anything again.
            if (captionText == null) {
                return;
            }
            Layout layout = captionText.getLayout();
            // Without a layout nothing is posted, so the caption stays until the next
            // clearCaption.
            if (layout != null) {
                int scrollY = layout.getLineTop(captionScrollLine);
                captionText.scrollTo(0, scrollY);
                captionScrollLine += 2;

                int maxLine = captionText.getLineCount();
                Log.debug(TAG, "maxLine: " + maxLine);
                if (maxLine > captionScrollLine) {
                    // Next scroll
                    PfCommons.postDelayed(this, 2000L);
                    Log.debug(TAG, "multi-Line:" + captionScrollLine + ", Max Line:" + maxLine);
                } else {
                    // Last line
                    PfCommons.postDelayed(captionHideTask, 10000L);
                }
            }
        }
    };
    /**
     * Runs clearCaption, which also removes any scroll step that is still pending.
     */
    public final Runnable captionHideTask = new Runnable() {
        @Override
        public void run() {
            clearCaption();
        }
    };

    /**
     * Outside the floating window it consumes every touch on the root view and the chat list and
     * passes it to onPanelTouch. In the floating window it returns false, so the touch goes on to
     * other handlers.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (uiMode != UIMode.LIVE_FLOATING_WINDOW) {
                onPanelTouch(v, event);
                return true;
            }
            return false;
        }
    };

    /**
     * Set by onPlayerPrepared and cleared by onPlayerStopped. initToolbar calls onPlayerPrepared
     * itself only while this is false.
     */
    public boolean playerReady;
    public int replayHeartCount;
    /**
     * Set through applyStaticInfo. isProductOnlyLive reads it, and initReplayMessenger takes its
     * downloadUrl, so it has to be set before the messenger is built.
     */
    public Live.GetStaticLiveInfoResponse staticLiveInfo;
    /**
     * The playing state seen by the previous onPlaybackStateChanged call; only a change against it
     * starts or stops the watch reports. A new room resets it to false.
     */
    public boolean wasPlaying;
    /**
     * Comes from the ARG_VIEW_COUNT argument; Bundle.getInt returns 0 when the key is absent.
     */
    public int viewCount;
    public final Map<Integer, Live.GetStaticLiveInfoResponse.Slide> slidesById = new TreeMap<>();
    /**
     * Looked up by host CHANGE_SLIDE messages. An unknown file id makes LongSparseArray.get return
     * null, and loadSlide then receives that null.
     */
    public LongSparseArray<String> slideFileIds = new LongSparseArray<>();
    public Live.GetStaticLiveInfoResponse.SlideMap slideMap;
    public Model.JSONMap<Live.MessageOffset> messageOffsets;
    public Model.JSONMap<Live.ReplayCaptionOffset> captionOffsets;

    /**
     * Scale passed to VideoAreaAnimator.shrink when the product panel opens. The constructor fixes
     * it at 0.4.
     */
    public final float compactRatio;
    /**
     * Wall-clock start of the current watch interval, 0 while none has started. stopWatchReport
     * reports the time elapsed since it.
     */
    public long replayStartTimeMs;
    /**
     * The last seek target, in ms; seekToSavedPosition highlights the look at this position.
     */
    public long playbackPositionMs;
    /**
     * Start position for the next preparation. -1 means nothing was saved, and
     * resolveStartPosition replaces it with a default.
     */
    public long startPositionMs = -1L;
    /**
     * The last state passed to onPlayerStateChanged. saveReplayPosition, updatePlayState and
     * loadCaptions branch on it.
     */
    public int lastPlayerState;
    public ReplayStatusStore replayStatusStore;
    /**
     * The Y position the video area moves to after it shrinks. computePanelOffset fills it once,
     * so 0 means it has not been computed yet.
     */
    public float panelOffsetY;

    public View infoPanelTop;
    public View infoPanelBottom;
    public View tryLookButton;
    public View likeButton;
    public View voteButton;
    public View chatWindow;
    public View quizButton;
    public View quizHintView;
    /**
     * Makes bindQuizView register watchQuizView only once per fragment, even when live info loads
     * again.
     */
    public boolean quizHintShown;
    public ImageView brandLogoView;

    /**
     * Media controller for seeking, play state, and product and look highlights. It is created in
     * onActivityCreated, so the methods that use it assume the view has been set up.
     */
    public VideoControllerView playerControl;
    public ReplayControlsMenuHandler controlsMenuHandler;
    public ReplayToolbarHolder toolbarHolder;
    public LivePaidTextViewHolder paidTextController;

    /**
     * compactRatio is final, so its value is fixed here.
     */
    public ReplayFragment() {
        compactRatio = 0.4f;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // getArguments returns null when the fragment was created without arguments; viewCount
        // then stays 0.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            viewCount = getArguments().getInt("ARG_VIEW_COUNT");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.daltarex_fragment_live_replay, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view == null) {
            return;
        }

        // Root touches reach onPanelTouch through touchListener; this is how swipes move the info
        // panels and taps close panels or toggle the controls.
        view.setOnTouchListener(touchListener);

        chatWindow = view.findViewById(ViewIds.chat_window);

        captionText = (TextView) view.findViewById(ViewIds.daltarex_caption_text);
        // ScrollingMovementMethod lets scrollTo move the caption text inside its fixed height,
        // which captionScrollTask depends on.
        captionText.setMovementMethod(new ScrollingMovementMethod());

        captionView = view.findViewById(ViewIds.live_caption);
        captionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onCaptionClicked();
                }
                toggleCaptionPanel();
            }
        });

        // The chat list gets the same listener, so a swipe or tap over the chat acts like one over
        // the rest of the page.
        if (chatWindow != null) {
            View chatRecycler = chatWindow.findViewById(ViewIds.chat_window_recycler);
            if (chatRecycler != null) {
                chatRecycler.setOnTouchListener(touchListener);
            }
        }

        // The page starts in fullscreen mode; onUiModeChanged moves it to other modes later.
        uiMode = UIMode.LIVE_FULLSCREEN;

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Back, escape and menu return false so the activity handles them; every other key
                // goes to the media controller.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_MENU) {
                    return false;
                }
                return playerControl.dispatchKeyEvent(event);
            }
        });

        // Holds the saved start position for each live; onPlayerPrepared reads it.
        replayStatusStore = new ReplayStatusStore(getActivity());

        pollList = (PollRecyclerView) view.findViewById(ViewIds.pollingList);
        skuPanelContainer = view.findViewById(ViewIds.skuPanelContainer);
        // The click listener is attached only when the layout contains the SKU panel.
        if (skuPanelContainer != null) {
            skuPanelContainer.setOnClickListener(skuPanelClickListener);
        }
        skuThumbnail = (ImageView) view.findViewById(ViewIds.skuThumbnail);

        infoPanelTop = view.findViewById(ViewIds.info_panel_top);
        infoPanelBottom = view.findViewById(ViewIds.info_panel_bottom);

        likeCountView = (TextView) view.findViewById(ViewIds.like_count);
        if (likeCountView != null) {
            // Stays hidden until heartCountCallback or a like produces a non-zero count.
            likeCountView.setVisibility(View.GONE);
        }

        tryLookButton = view.findViewById(ViewIds.live_try_look_btn);
        tryLookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTryLookDialog();
            }
        });

        quizButton = view.findViewById(ViewIds.live_quiz_btn);

        voteButton = view.findViewById(ViewIds.live_vote_btn);
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Polls need a signed-in account; without a token the login request is tagged
                // "live_poll". The bottom panel becomes invisible while the polls show, and
                // hidePollList or a tap brings it back.
                if (DaltaRexConfig.requireHost().getAccountToken() != null) {
                    if (null != infoPanelBottom) {
                        infoPanelBottom.setVisibility(View.INVISIBLE);
                    }
                    if (null != pollList) {
                        // The poll list is told whether a training slide is currently on screen.
                        pollList.showPolls(trainingSlideView != null && trainingSlideView.getVisibility() == View.VISIBLE);
                        fullscreenController.addHiddenViews(pollList);
                    }
                } else {
                    actionHandler.requestLogin("live_poll");
                }

            }
        });

        likeButton = view.findViewById(ViewIds.like_btn);
        if (likeButton != null) {
            // initial disable
            likeButton.setEnabled(false);
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (DaltaRexConfig.requireHost().getAccountToken() != null) {
                        // Before initReplayMessenger there is no priveTorController, so a tap at
                        // that point does nothing.
                        if (priveTorController != null && player != null && player.getPlayerControl() != null) {
                            // The position is in ms, but emitLike takes whole seconds: 95,400 ms
                            // sends 95. The local count grows only when emitLike returns true.
                            final int currentPosMs = player.getPlayerControl().getCurrentPosition();
                            if (priveTorController.emitLike(currentPosMs / 1000)) {
                                if (likeCountView != null) {
                                    likeCount++;
                                    likeCountView.setVisibility(View.VISIBLE);
                                    likeCountView.setText(LiveUtils.formatCount(Long.valueOf(replayHeartCount + likeCount)));
                                }
                            }
                        }
                    } else {
                        actionHandler.requestLogin("live_like");
                    }
                }
            });
        }

        // The controller draws into the media-control layout and calls back into this fragment for
        // extra controls.
        playerControl = new VideoControllerView(getActivity());
        playerControl.setAnchorView((ViewGroup) view.findViewById(ViewIds.daltarex_layout_video_media_control));
        playerControl.setExtraMediaControlListener(this);

        player = LivePlayer.create(getActivity(), (AspectRatioFrameLayout) view.findViewById(ViewIds.video_frame), this,
                false, null);
        player.setCropMode(LivePlayer.CropMode.CENTER_INSIDE_MODE);
        player.setContainer(view.findViewById(ViewIds.replay_container));
        player.setStatusView(view.findViewById(ViewIds.status_view), DebugFlags.isDebugMode());
        // The handler takes the player, so it has to come after LivePlayer.create.
        controlsMenuHandler = new ReplayControlsMenuHandler(getActivity(), view.findViewById(ViewIds.controls_root), player);

        smallPlayIcon = view.findViewById(ViewIds.small_view_play_icon);

        freeTextHolder = new LiveFreeTextViewHolder(getActivity(), view, null);

        surveyButton = view.findViewById(ViewIds.btn_take_survey);

        replayContainer = view.findViewById(ViewIds.replay_container);
        trainingSlideView = (TrainingSlideView) view.findViewById(ViewIds.trainingSlide);
        closeContainer = view.findViewById(ViewIds.live_close_container);
        brandLogoView = (ImageView) view.findViewById(ViewIds.brand_logo_replay);

        // Groups the views that hide and show together for slides, the survey, the brand logo, the
        // SKU panel and the free text.
        controlsHelper = new UiControlsHelper.Builder()
                .setTopUi(closeContainer)
                .setSurveyUi(surveyButton)
                .setTrainingSlideUi(trainingSlideView)
                .setMainVideoUi(replayContainer)
                .setBrandLogoUi(brandLogoView)
                .setSkuPanelUi(skuPanelContainer)
                .setFreeTextUi(freeTextHolder)
                .build();

        closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageLauncher.onCloseClicked(v);
            }
        });

        // Gift and message cards go through this holder; tapping a viewer in a card opens that
        // viewer's profile.
        paidTextController = new LivePaidTextViewHolder(view.findViewById(ViewIds.paid_text_container), new ViewerCard.ViewerClickListener() {
            @Override
            public void onViewerClick(final Live.Viewer viewer) {
                showAudienceProfile(viewer);
            }
        });

        slideRightOutAnim = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_right_out);
        slideRightOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // hidePollList and onPanelTouch read panelHidden when they restore the bottom
                // panel.
                panelHidden = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The controls are hidden only at the end, so the slide-out stays visible while it
                // plays.
                setControlsVisible(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideRightInAnim = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_right_in);
        slideRightInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The controls are shown at the start, so the panels are visible while they slide
                // in.
                panelHidden = false;
                setControlsVisible(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Handles landscape playback and the fullscreen slide. Closing the slide resets it and
        // hides the slide UI; entering fullscreen closes the caption panel.
        fullscreenController = new FullscreenController.Builder()
                .setActivity(getActivity())
                .setFullscreenButton(view.findViewById(ViewIds.replay_train_slide_fullscreen_btn))
                .setLayoutView(replayContainer)
                .setOverlayView(infoPanelBottom)
                .setTrainingSlide(trainingSlideView)
                .setTitleView(captionText)
                .setListener(new FullscreenController.FullscreenListener() {
                    @Override
                    public void onSlideClosed() {
                        trainingSlideView.reset();
                        controlsHelper.hideSlideUi();
                    }

                    @Override
                    public void onEnterFullscreen() {
                        hideCaptionPanel();
                    }
                })
                .setPanel(view.findViewById(ViewIds.replay_train_slide_fullscreen_container))
                .build();
        // The like container and chat window are registered as hidden views. The poll list, vote,
        // quiz and caption buttons are added to the same set later.
        fullscreenController.addHiddenViews(view.findViewById(ViewIds.live_like_container), chatWindow);

        trainingSlideView.setImageViewOnTouchEvent(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Slide touches count as panel touches only in landscape. In portrait, returning
                // false leaves them to the slide view.
                if (fullscreenController.isLandscape()) {
                    return onPanelTouch(v, event);
                }
                return false;
            }
        });

        // Covers the case where room info arrived before the view existed; the same call in
        // onRoomInfoLoaded covers the opposite order.
        initToolbar();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only this request code reloads live info, which refreshes the survey, poll and quiz
        // views; other results are ignored.
        if (requestCode == 48180) {
            if (roomInfo != null) {
                loadLiveInfo(roomInfo);
            }
        }
    }

    /**
     * True when static info is known, lists no product ids and lists SKU items. In that case
     * product ids from the controller are passed on as SKU GUIDs rather than as product ids.
     */
    public final boolean isProductOnlyLive() {
        return staticLiveInfo != null
                && CollectionUtils.isEmpty(staticLiveInfo.productIds)
                && !CollectionUtils.isEmpty(staticLiveInfo.skuItems);
    }

    @Override
    public void onRoomInfoLoaded(final LiveRoomInfo roomInfo) {
        super.onRoomInfoLoaded(roomInfo);
        Live.GetLiveInfoResponse info = roomInfo.live;
        if (info != null) {
            brandLive = "Brand".equals(info.type);
        }

        if (likeButton != null) {
            likeButton.setEnabled(!brandLive);
        }

        this.roomInfo = roomInfo;
        // A new room starts as not playing, so the next play starts a fresh watch interval.
        wasPlaying = false;

        loadLiveInfo(roomInfo);

        if (!started.get()) {
            observeLiveInfo(liveInfoFuture);
            bindLiveInfo(liveInfoFuture);
        }

        initToolbar();
    }

    /**
     * The body runs once: it needs room info, an activity and no toolbar yet. Whichever of
     * onActivityCreated and onRoomInfoLoaded runs second with both available does the work.
     * Besides building the toolbar, it requests static info, computes the panel offset and, if the
     * player is not ready, calls onPlayerPrepared to read the saved start position.
     */
    public final void initToolbar() {
        final Activity activity = getActivity();
        if (roomInfo != null && toolbarHolder == null && activity != null) {
            toolbarHolder = new ReplayToolbarHolder(activity, activity.findViewById(ViewIds.live_top_toolbar), null, roomInfo, "");
            toolbarHolder.showViewCount(true, viewCount);

            loadStaticLiveInfo();
            computePanelOffset();

            if (!playerReady) {
                onPlayerPrepared();
            }
        }
    }

    public final void loadStaticLiveInfo() {
        // Needs roomInfo.live; the response goes to a LiveInfoResponseCallback bound to this
        // fragment.
        NetworkLive.getStaticLiveInfo(roomInfo.live.liveId).chainTo(new LiveInfoResponseCallback(this));
    }

    /**
     * Fetches live info for the room; a null room does nothing. On success it sets the survey
     * button (shown only when the live has a survey that is not yet done), completes
     * liveInfoFuture, then updates the poll and quiz buttons and registers them as hidden views.
     * On an error code it fails the future.
     */
    public final void loadLiveInfo(final LiveRoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        NetworkLive.getLiveInfo(roomInfo.live.liveId).chainTo(new PromisedTask.ResultTask<Live.GetLiveInfoResponse>() {
            @Override
            public void onResult(Live.GetLiveInfoResponse response) {
                surveyEnabled = response.hasSurvey && !response.doneSurvey;
                surveyButton.setVisibility(surveyEnabled ? View.VISIBLE : View.GONE);
                liveInfoFuture.set(response);

                onLiveInfoLoaded(response);

                updatePollButton(voteButton, response.polls);

                bindQuizView(quizButton, response);

                fullscreenController.addHiddenViews(voteButton);
                fullscreenController.addHiddenViews(quizButton);
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                // Observers of the future see the failure, with the code in the exception message.
                liveInfoFuture.setException(new RuntimeException("error code:" + errorCode));
            }
        });
    }

    public final void showGiftPopup(final GiftMessage gift) {
        // A userId that does not parse as a long stays 0; giftId has to parse as an int.
        long longUserId = 0;
        try {
            longUserId = Long.valueOf(gift.userId);
        } catch (Throwable ignore) {
        }

        // Gift details come from the SimpleDb cache; on a miss the gift list is loaded and the
        // lookup repeated. A gift that is still unknown, or a failed load, produces no card.
        final Gift.GiftItem item = SimpleDb.getInstance().getGift(Integer.valueOf(gift.giftId));
        if (item == null) {
            final long finalLongUserId = longUserId;
            FutureCallbacks.addCallback(SimpleDb.getInstance().loadGifts(), new FutureCallback<List<Gift.GiftItem>>() {
                @Override
                public void onSuccess(List<Gift.GiftItem> gifts) {
                    final Gift.GiftItem loadedItem = SimpleDb.getInstance().getGift(Integer.valueOf(gift.giftId));
                    if (loadedItem == null) {
                        return;
                    }
                    // amount is cast to int for the card count.
                    paidTextController.enqueueGift(new GiftCard.Gift2.GiftBuilder(finalLongUserId, gift.name, gift.avname)
                            .withGiftName(loadedItem.singularName)
                            .withImageUrl(loadedItem.images != null ? loadedItem.images.send : null)
                            .withCount((int) gift.amount)
                            .withBackground(ResourceUtils.getDrawable(DrawableIds.daltarex_pop_up_rounded_black_background))
                            .build());
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });

        } else {
            paidTextController.enqueueGift(new GiftCard.Gift2.GiftBuilder(longUserId, gift.name, gift.avname)
                    .withGiftName(item.singularName)
                    .withImageUrl(item.images != null ? item.images.send : null)
                    .withCount((int) gift.amount)
                    .withBackground(ResourceUtils.getDrawable(DrawableIds.daltarex_pop_up_rounded_black_background))
                    .build());
        }
    }

    /**
     * Opens the product list under a compact player. It shrinks the video first, sizes the
     * bottom-bar container, adds a new LiveShoppingListFragment with the shop and room info as
     * arguments, and seeds it with a host message naming the controller's current product so that
     * product is marked. bottomBarFragment is created too, so on later calls toggleProductList
     * toggles the bar instead of building it again.
     */
    public final void showProductList(final Live.GetStaticLiveInfoResponse response) {
        if (getActivity() == null) {
            return;
        }
        showCompactToolbar();

        final DisplayMetrics display = getResources().getDisplayMetrics();
        // The height is 60% of the screen plus DimensionRes.t45dp. Example: heightPixels 2000 and
        // that dimension at 135 px give 1200 + 135 = 1335 px.
        final int targetHeight = (int) (display.heightPixels * 0.6f + getResources().getDimensionPixelSize(DimensionRes.t45dp));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, targetHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        getActivity().findViewById(ViewIds.product_promotion_bottom_bar_container).setLayoutParams(params);

        bottomBarFragment = new ProductPromotionFragment();
        productListFragment = new LiveShoppingListFragment();
        getChildFragmentManager().beginTransaction().add(ViewIds.product_promotion_bottom_bar_container, productListFragment).commit();

        Bundle args = new Bundle();
        args.putString("BaseLiveFragment_KEY_LIVE_SHOP_INFO", response.toString());
        args.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", roomInfo.toString());
        productListFragment.setArguments(args);
        productListFragment.setProductClickListener(new BaseProductFragment.OnProductClickListener() {
            @Override
            public void onProductsLoaded(final QueryProductByLookResponse product, List<QueryProductByLookResponse> looks, Live.GetStaticLiveInfoResponse shopInfo) {
                // Opening a product page moves the replay to the floating window and tags the
                // entry as coming from the room list. listener must be set at this point.
                if (pageLauncher != null) {
                    pageLauncher.launch(createProductArgs(product, looks, LiveType.REPLAY, shopInfo));
                }
                onUiModeChanged(UIMode.LIVE_FLOATING_WINDOW);
                setEntrySource("Broadcast_Room_List");
                listener.onProductClicked(product);
            }

            @Override
            public void onProductClick(View anchor, QueryProductByLookResponse product, final ActionType action) {
                if (product == null) {
                    return;
                }
                // POST and BUY_NOW pass different source tags to handleClick; other actions are
                // ignored.
                switch (action) {
                    case POST:
                        setEntrySource("Broadcast_Room_List");
                        pageLauncher.handleClick(anchor, product.toString(), "Broadcast_Room_List");
                        break;
                    case BUY_NOW:
                        pageLauncher.handleClick(anchor, product.toString(), "Broadcast_Room_List_Buy_Now");
                        break;
                    default:
                        break;
                }
            }
        });

        // With no current product, no host message is set.
        String currentProductId = playerControl.getCurrentProduct();
        if (!TextUtils.isEmpty(currentProductId)) {
            Live.GetStaticLiveInfoResponse.HistoryMsg hostMsg = new Live.GetStaticLiveInfoResponse.HistoryMsg();
            hostMsg.type = "host";
            hostMsg.data = new Live.GetStaticLiveInfoResponse.MsgData();
            hostMsg.data.action = MessageDispatcher.HostMessageAction.CHANGE_PRODUCT.value();
            hostMsg.data.info = new HostMessage.Info();
            hostMsg.data.info.productId = currentProductId;
            productListFragment.setHostMessage(hostMsg);
        }
    }

    @Override
    public void onProductChanged(final String newProductId) {
        if (replayProductFragment == null || newProductId == null || TextUtils.isEmpty(newProductId)) {
            return;
        }
        if (isProductOnlyLive()) {
            replayProductFragment.setHostSkuGuid(newProductId);
        } else {
            replayProductFragment.setHostProductId(newProductId);
        }
    }

    /**
     * Sets panelOffsetY once, to minus 30% of the display height; a display 2000 px high gives
     * -600. Later calls keep the first value, and without an activity it stays 0.
     */
    public final void computePanelOffset() {
        if (getActivity() != null) {
            final Display display = getActivity().getWindowManager().getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);
            if (panelOffsetY == 0) {
                panelOffsetY = -size.y * 0.3f;
            }
        }
    }

    /**
     * The loading indicator shows only while the controls are hidden and the last player state was
     * buffering.
     */
    public final void updatePlayState() {
        // Runs after every player state change and on every controller visibility change, so the
        // indicator follows both.
        if (playerControl.isControllerVisible()) {
            showLoading(false);
        } else {
            if (lastPlayerState == Player.STATE_BUFFERING) {
                showLoading(true);
            } else {
                showLoading(false);
            }
        }
    }

    /**
     * Does not seek. When the controller's looks are ready, it highlights the look at the last
     * seek position.
     */
    public final void seekToSavedPosition() {
        if (playerControl.isLookReady()) {
            playerControl.highlightLookAt(playbackPositionMs);
        }
    }

    /**
     * Shows the brand logo from the static info's brandLogo URI. An empty logo leaves the view
     * unchanged, and any failure while finding or setting the view is ignored.
     */
    public final void loadBrandLogo(final Live.GetStaticLiveInfoResponse response) {
        if (response != null && !TextUtils.isEmpty(response.brandLogo)) {
            try {
                ImageView logoView = (ImageView) getView().findViewById(ViewIds.brand_logo_replay);
                logoView.setImageURI(Uri.parse(response.brandLogo));
                logoView.setVisibility(View.VISIBLE);
            } catch (Throwable ignore) {

            }
        }
    }

    @Override
    public void onSeek(final long position) {
        seeking = false;
        playbackPositionMs = position;
        if (replayMessenger != null) {
            replayMessenger.seekTo((int) position);
        }

        if (freeTextHolder != null) {
            freeTextHolder.clear();
            freeTextHolder.setVisibility(View.GONE);
        }
        if (paidTextController != null) {
            paidTextController.clear();
        }

        clearCaption();
    }

    @Override
    public void onPlayerStateChanged(final int state) {

        super.onPlayerStateChanged(state);

        if (state == Player.STATE_READY) {
            // The seek waits for the ready state, when the duration used by
            // resolveStartPosition is available.
            if (pendingStartPosition) {
                // Example: with nothing saved (-1), a non-brand live and a 600,000 ms duration,
                // playback starts at 120,000 ms; a saved 45,000 starts at 45,000.
                startPositionMs = resolveStartPosition(startPositionMs);
                playerControl.setPosition(startPositionMs);
                Log.debug(TAG, "Set Start Position: " + startPositionMs);
                pendingStartPosition = false;
            }

            // Both are applied on each ready state, but only while the controller is not yet ready
            // for them.
            applyLookSkus();
            applyProductMap();
        } else if (state == Player.STATE_ENDED) {
            // At the end, the controller goes back to 0, and the saved position is removed so the
            // next opening uses the default start. The end is tracked with the live id.
            if (replayProductFragment != null) {
                replayProductFragment.onReplayEnded();
            }
            controlsHelper.hideSlideUi();
            playerControl.setPosition(0L);
            playerControl.clearSelection();
            if (roomInfo != null && roomInfo.live != null) {
                replayStatusStore.clearStartPosition(roomInfo.live.liveId);
            }
            tracker.trackReplayEnded(getReplayId());

            // The small play icon is skipped when the app is embedded and isYmkPlatform is true.
            // Tapping it closes a panel and calls onPlaybackStateChanged(true). Each end sets a
            // new click listener, replacing the previous one.
            boolean hideSmall = PackageUtils.isEmbedded() && PackageUtils.isYmkPlatform();
            if (smallPlayIcon != null && !hideSmall) {
                smallPlayIcon.setVisibility(View.VISIBLE);
                smallPlayIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        hideAnyPanel();
                        onPlaybackStateChanged(true);
                    }
                });
            }
        }

        // Stored before updatePlayState, which reads it.
        lastPlayerState = state;
        updatePlayState();
    }

    /**
     * A saved position passes through as an int. Only -1 picks a default: 0 for brand lives or
     * when there is no controller, otherwise a fifth of the duration; a duration of 300,000 ms
     * gives 60,000.
     */
    public final int resolveStartPosition(long startPositionMs) {
        if (startPositionMs == -1) {
            if (brandLive) {
                return 0;
            } else if (playerControl == null) {
                return 0;
            }
            startPositionMs = playerControl.getDuration() / 5L;
        }

        return (int) (startPositionMs);
    }

    /**
     * Saves the position while the controller can still report it, then stops the player and marks
     * it not ready, so the next preparation reads the start position again.
     */
    public void onPlayerStopped() {
        saveReplayPosition();
        if (player != null && player.isPrepared()) {
            player.stop();
        }
        playerReady = false;
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
    }

    /**
     * Floating window: panels close, the loading indicator, controls and toolbar hide, and on
     * brand lives the SKU panel and slide UI hide too. Fullscreen undoes this, restoring the SKU
     * panel to skuPanelVisibility and the slide UI only if a slide is showing. Product list:
     * compact player, then either the existing bottom bar or a new static-info request. Every case
     * assumes toolbarHolder exists.
     */
    @Override
    public void onUiModeChanged(final UIMode newMode) {
        super.onUiModeChanged(newMode);
        switch (newMode) {
            case LIVE_FULLSCREEN:
                setControlsVisible(true);

                toolbarHolder.setVisible(true);
                if (brandLive) {
                    skuPanelContainer.setVisibility(skuPanelVisibility);

                    if (fullscreenController.isSlideVisible()) {
                        controlsHelper.showSlideUi();
                    }
                }
                break;

            case LIVE_FLOATING_WINDOW:
                hideAnyPanel();

                showLoading(false);
                setControlsVisible(false);
                toolbarHolder.setVisible(false);
                if (brandLive) {
                    skuPanelContainer.setVisibility(View.GONE);

                    if (fullscreenController.isSlideVisible()) {
                        controlsHelper.hideSlideUi();
                    }
                }

                break;

            case LIVE_PRODUCT_LIST:
                toolbarHolder.setVisible(true);
                showCompactToolbar();
                if (getActivity() != null && getActivity().findViewById(ViewIds.product_promotion_bottom_bar_root) != null) {
                    getActivity().findViewById(ViewIds.product_promotion_bottom_bar_root).setVisibility(View.VISIBLE);
                } else {
                    // When there is no bottom bar yet, static info is requested again and handled
                    // by LiveInfoResponseCallback.
                    NetworkLive.getStaticLiveInfo(roomInfo.live.liveId).chainTo(new LiveInfoResponseCallback(this));
                }
                break;

            default:
                break;
        }
    }

    public void onUiModeSwitch() {

    }

    /**
     * INVISIBLE keeps the panels' layout space, so hiding them does not move other views.
     */
    public final void setControlsVisible(final boolean visible) {
        if (infoPanelBottom != null) {
            infoPanelBottom.setVisibility(visible ?
                    View.VISIBLE : View.INVISIBLE);
        }
        if (infoPanelTop != null) {
            infoPanelTop.setVisibility(visible ?
                    View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        if (replayMessenger != null) {
            replayMessenger.setHeartCountCallback(null);
        }
        cleanUp();
        clearCaption();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Saving here keeps the position when the app goes to the background.
        super.onPause();
        fullscreenController.disableOrientationListener();
        saveReplayPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation listener comes back only in fullscreen mode; onPlaybackStateChanged also
        // enables it when playback starts.
        if (getUIMode() == UIMode.LIVE_FULLSCREEN) {
            fullscreenController.enableOrientationListener();
        }
    }

    /**
     * Saves the current position for this live, or 0 when it is within 3 s of the end. Example: a
     * 600,000 ms replay at 598,500 ms saves 0; at 300,000 ms it saves 300,000.
     */
    public final void saveReplayPosition() {
        // 4: ended. The stored position was removed when the replay ended.
        if (playerControl != null && lastPlayerState != 4) {
            final long curPosMs = playerControl.getPosition();
            final long playedTimeBound = playerControl.getDuration() - 3000;
            if (roomInfo != null && roomInfo.live != null) {
                replayStatusStore.saveStartPosition(roomInfo.live.liveId, playerControl.getPosition() >= playedTimeBound ?
                        0 : curPosMs);
            }
        }
    }

    /**
     * Both caption tasks are cancelled before the text is emptied, so a pending scroll or hide
     * step cannot act on a newer caption.
     */
    public final void clearCaption() {
        PfCommons.removeCallbacks(captionScrollTask);
        PfCommons.removeCallbacks(captionHideTask);
        if (captionText != null) {
            captionText.setText("");
        }
    }

    /**
     * While the product panel is open, a tap closes panels; otherwise it shows or hides the media
     * controller.
     */
    public final void togglePlayback() {
        if (productPanelOpen) {
            hideAnyPanel();
        } else {
            showControls(!playerControl.isControllerVisible());
        }
    }

    /**
     * In debug mode it also refreshes the track lists and shows the debug controls menu. The
     * toolbar refreshes each time the controller is shown.
     */
    public final void showControls(final boolean show) {
        if (DebugFlags.isDebugMode()) {
            updatePlayerControls();
            controlsMenuHandler.setControlsVisible(true);
        }
        playerControl.show(show);
        if (show) {
            if (toolbarHolder != null) {
                toolbarHolder.refresh();
            }
        }
    }

    /**
     * Returns whether it hid the controller, so hideAnyPanel stops there.
     */
    public final boolean hideMediaControls() {
        if (playerControl.isControllerVisible()) {
            playerControl.hide(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * uiHandler carries only these reports, so clearing all its messages drops any earlier report
     * before posting the next one 5 × 60 × 1000 = 300,000 ms later.
     */
    public final void scheduleWatchReport(final long liveId) {
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.postDelayed(new WatchTimeReporter(this, liveId), 5 * 60 * 1000);
    }

    /**
     * Cancels pending reports, reports the time since replayStartTimeMs if an interval started,
     * then stops watching. Example: a start at 1,000,000 and a stop at 1,180,000 report 180,000
     * ms. replayStartTimeMs is not reset here; the next start of playback overwrites it.
     */
    public final void stopWatchReport(final long liveId) {
        uiHandler.removeCallbacksAndMessages(null);
        if (replayStartTimeMs != 0) {
            NetworkLive.reportWatchTime(
                    liveId, System.currentTimeMillis() - replayStartTimeMs);
        }
        NetworkLive.stopWatching(liveId);
    }

    public void onFollowStateChanged(final long userId, final boolean following) {
        if (toolbarHolder != null) {
            toolbarHolder.updateFollowState(userId, following);
        }
        if (audienceProfileFragment != null) {
            audienceProfileFragment.updateFollowState(userId, following);
        }
    }

    /**
     * Keeps the controller, the small play icon, the messenger's pause state and the watch reports
     * in line with the player. Reports start only on a change from not playing to playing and stop
     * only on the reverse, so repeated calls with the same value leave them alone.
     */
    public void onPlaybackStateChanged(final boolean playing) {
        if (playerControl != null) {
            playerControl.setPlaying(playing);
        }

        if (smallPlayIcon != null && playing) {
            smallPlayIcon.setVisibility(View.INVISIBLE);
        }

        if (replayMessenger != null) {
            if (playing) {
                replayMessenger.resume();
            } else {
                replayMessenger.pause();
            }
        }

        if (roomInfo != null) {
            if (playing && !wasPlaying) {
                replayStartTimeMs = System.currentTimeMillis();
                // Needs roomInfo.live to be set.
                startWatchReport(roomInfo.live.liveId);
            }
            if (!playing && wasPlaying) {
                stopWatchReport(roomInfo.live.liveId);
            }
        }

        if (fullscreenController != null && playing) {
            fullscreenController.enableOrientationListener();
        }

        this.wasPlaying = playing;
    }

    @Override
    public void onLoadError(final IOException e, final int errorCount) {
        final HangupListeners.ActivityHandle handle = HangupListeners.activityAlive(getActivity());
        final FutureCallback<Object> callback = new FutureCallback<Object>() {
            @Override
            public void onSuccess(final Object result) {
                if ((!NetworkUtils.isConnected() || errorCount >= 3) && player.isPrepared()) {
                    showPauseMessage(true, StringResources.daltarex_no_network);
                    restartPlayback();
                }
            }

            @Override
            public void onFailure(final Throwable t) {
            }
        };

        FutureCallbacks.addCallbackOn(
                Futures.immediateFuture(null),
                HangupListeners.filterFutureCallback(handle, callback),
                CallingThread.MAIN);
    }

    /**
     * Recording on enables orientation tracking; recording off disables it.
     */
    public void onRecordingToggle(final boolean enabled) {
        if (enabled) {
            fullscreenController.enableOrientationListener();
        } else {
            fullscreenController.disableOrientationListener();
        }
    }

    public void onToolbarRefresh() {
        if (toolbarHolder != null) {
            toolbarHolder.refresh();
        }
    }

    public void onMediaControlToggle(final boolean show) {
        if (playerControl != null) {
            if (show) {
                playerControl.show(true);
            } else {
                playerControl.hide(false);
            }
        }
    }

    public final void hideQuizHint() {
        if (quizHintView != null) {
            quizHintView.setVisibility(View.GONE);
        }
    }

    public boolean isPlayerPlaying() {
        return playerControl.isPlayingNow();
    }

    /**
     * Handles only menu group 1 and passes the item id minus 2 as the second selectTrack argument,
     * so item id 5 passes 3. Items from other groups return false and fall through to the default
     * handling.
     */
    public final boolean onMenuItemSelected(final MenuItem item, final int trackIndex) {
        if (player != null && item.getGroupId() == 1) {
            player.selectTrack(trackIndex, item.getItemId() - 2);
            return true;
        }
        return false;
    }

    /**
     * The three track-info lists fill the controls menu.
     */
    public final void updatePlayerControls() {
        controlsMenuHandler.setTracks(player.getTrackInfo(2),
                player.getTrackInfo(1), player.getTrackInfo(3));
    }

    /**
     * Adds a ProductPromotionFragment to the bottom-bar container with the room info. The
     * arguments are set after commit, which only schedules the transaction.
     */
    public final void createBottomBar() {
        bottomBarFragment = new ProductPromotionFragment();
        getChildFragmentManager().beginTransaction().add(ViewIds.product_promotion_bottom_bar_container, bottomBarFragment).commit();

        Bundle args = new Bundle();
        args.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", roomInfo.toString());
        bottomBarFragment.setArguments(args);
    }

    /**
     * Closes other panels first. The first call builds the list through showProductList. Later
     * calls hide or show the bar; when showing it again, they pass the controller's current
     * product (as a SKU GUID in a product-only live) so the list marks it.
     */
    public final void toggleProductList(final Live.GetStaticLiveInfoResponse info) {
        if (getActivity() == null) {
            return;
        }
        hideAnyPanel();
        if (bottomBarFragment == null) {
            showProductList(info);
        } else {
            if (getActivity().findViewById(ViewIds.product_promotion_bottom_bar_root).getVisibility() == View.VISIBLE) {
                hideProductPanel();
                getActivity().findViewById(ViewIds.product_promotion_bottom_bar_root).setVisibility(View.GONE);
            } else {
                final String currentProductId = playerControl.getCurrentProduct();
                if (!TextUtils.isEmpty(currentProductId)) {
                    if (isProductOnlyLive()) {
                        productListFragment.setHostSkuGuid(currentProductId);
                    } else {
                        productListFragment.setHostProductId(currentProductId);
                    }
                }
                showCompactToolbar();
                getActivity().findViewById(ViewIds.product_promotion_bottom_bar_root).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes the caption panel only when it is on screen and reports whether it did, so back and
     * tap handling can stop there.
     */
    public final boolean hideCaptionPanel() {
        final View view = findCaptionView();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            toggleCaptionPanel();
            return true;
        }
        return false;
    }

    /**
     * With a null viewer, as hideAudienceProfile passes, it slides the profile down. Otherwise it
     * creates the profile fragment on first use and toggles it. A hidden profile slides up with a
     * mask whose tap closes panels, and it is bound to the viewer. A shown profile slides down.
     * The controller and the product bar are hidden first.
     */
    public final void showAudienceProfile(@Nullable final Live.Viewer audience) {
        playerControl.hide(false);
        hideProductBar();
        Animation slide_up = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_up);
        slide_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });
        Animation slide_down = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_down);
        slide_down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });

        View view = findAudienceProfileView();
        // This branch leaves the mask alone; hideAudienceProfile hides it separately.
        if ((null == audience) && HangupListeners.activityAlive(getActivity()).isAlive() && null != view) {
            view.startAnimation(slide_down);
            view.setVisibility(View.INVISIBLE);
        } else {
            if (audienceProfileFragment == null) {
                audienceProfileFragment = new AudienceProfileFragment();
                getChildFragmentManager().beginTransaction().replace(ViewIds.audience_profile_container, audienceProfileFragment).commit();
                Bundle initialArgs = new Bundle();
                initialArgs.putString("BaseLiveFragment_KEY_LIVE_AUDIENCE_INFO", audience != null ? audience.toString() : "");
                audienceProfileFragment.setArguments(initialArgs);
            }

            if (view != null) {
                if (HangupListeners.isActivityAlive(getActivity())) {
                    final Activity activity = getActivity();
                    final View main = activity.findViewById(rootViewId);
                    if (view.getVisibility() != View.VISIBLE) {
                        view.startAnimation(slide_up);
                        view.setVisibility(View.VISIBLE);
                        main.findViewById(ViewIds.audience_profile_popup_mask).setVisibility(View.VISIBLE);
                        main.findViewById(ViewIds.audience_profile_popup_mask).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                hideAnyPanel();
                            }
                        });
                        Bundle args = new Bundle();
                        args.putString("BaseLiveFragment_KEY_LIVE_AUDIENCE_INFO", audience != null ? audience.toString() : "");
                        // An added fragment is rebound directly; arguments are given only to a
                        // fragment that is not yet added.
                        if (audienceProfileFragment.isAdded()) {
                            audienceProfileFragment.bindViewer(audience);
                        } else {
                            audienceProfileFragment.setArguments(args);
                        }
                    } else {
                        view.startAnimation(slide_down);
                        view.setVisibility(View.GONE);
                        main.findViewById(ViewIds.audience_profile_popup_mask).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Opening shows the caption panel with a slide up and, at the end, hides the caption text
     * underneath. Closing slides the panel down, hides it at once, and shows the caption text
     * again at the end. The caption text is touched only when captions exist and are switched on.
     */
    public final void toggleCaptionPanel() {
        final View view = findCaptionView();
        if (view != null) {
            if (view.getVisibility() != View.VISIBLE) {
                final Animation slide_up = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_up);
                slide_up.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        if (speechCaption != null) {
                            if (captionText != null && captionVisible) {
                                captionText.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {

                    }
                });

                view.setVisibility(View.VISIBLE);
                view.startAnimation(slide_up);

            } else {
                final Animation slide_down = AnimationUtils.loadAnimation(getActivity(), AnimResIds.daltarex_slide_down);
                slide_down.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        if (speechCaption != null) {
                            if (captionText != null && captionVisible) {
                                captionText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {

                    }
                });
                view.startAnimation(slide_down);
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The profile container is looked up in the activity's layout; the result is null once the
     * activity is gone.
     */
    public final View findAudienceProfileView() {
        if (HangupListeners.isActivityAlive(getActivity())) {
            final Activity activity = getActivity();
            return activity.findViewById(ViewIds.audience_profile_container);
        }
        return null;
    }

    /**
     * Returns true only when the profile was on screen. It takes the hide branch of
     * showAudienceProfile and also hides the mask.
     */
    public final boolean hideAudienceProfile() {
        if (HangupListeners.isActivityAlive(getActivity())) {
            final Activity activity = getActivity();
            final View main = activity.findViewById(rootViewId);
            final View view = findAudienceProfileView();
            if (view != null && view.getVisibility() == View.VISIBLE) {
                showAudienceProfile(null);
                if (main.findViewById(ViewIds.audience_profile_popup_mask) != null) {
                    main.findViewById(ViewIds.audience_profile_popup_mask).setVisibility(View.GONE);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the bar root and restores the video area; returns true only when the bar was visible.
     */
    public final boolean hideProductBar() {
        if ((HangupListeners.isActivityAlive(getActivity()))) {
            final Activity activity = getActivity();
            final View main = activity.findViewById(rootViewId);
            if (main == null) {
                return false;
            }
            if (((main.findViewById(ViewIds.product_promotion_bottom_bar_root)) != null)
                    && (main.findViewById(ViewIds.product_promotion_bottom_bar_root).getVisibility()) == View.VISIBLE) {
                hideProductPanel();
                main.findViewById(ViewIds.product_promotion_bottom_bar_root).setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the bottom bar on first use; later calls toggle its root. Item impressions are logged
     * every time the bar is shown.
     */
    public final void toggleProductBar() {
        if (getActivity() == null) {
            return;
        }
        if (bottomBarFragment == null) {
            createBottomBar();
            bottomBarFragment.logItemsShown();
        } else {
            if (getActivity().findViewById(ViewIds.product_promotion_bottom_bar_root).getVisibility() == View.VISIBLE) {
                hideProductPanel();
                getActivity().findViewById(ViewIds.product_promotion_bottom_bar_root).setVisibility(View.GONE);
            } else {
                getActivity().findViewById(ViewIds.product_promotion_bottom_bar_root).setVisibility(View.VISIBLE);
                bottomBarFragment.logItemsShown();
            }
        }
    }

    /**
     * Undoes showCompactToolbar: the flag clears, the info panels and the normal toolbar return,
     * and the video area is restored, with the root background set to transparent when the
     * animation starts. Does nothing when the panel is not open or the activity is gone.
     */
    public final void hideProductPanel() {
        final Activity activity = getActivity();
        if (!HangupListeners.isActivityAlive(activity)) {
            return;
        }

        if (productPanelOpen) {
            productPanelOpen = false;
            setControlsVisible(true);
            toolbarHolder.setMode(LiveTopToolbarViewHolder.Mode.LIVE_AUDIENCE);

            AnimatorListenerAdapter animListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    activity.findViewById(rootViewId).setBackgroundColor(ResourceUtils.getColor(ColorRes
                            .daltarex_color_transparent));
                }
            };

            AudienceFragment.VideoAreaAnimator.restore(activity.findViewById(ViewIds.video_area), animListener);
        }
    }

    /**
     * Sets productPanelOpen, hides the info panels, switches the toolbar to compact and shrinks
     * the video area by compactRatio. The root turns black as the animation starts, and the video
     * area moves to panelOffsetY when it ends. It runs in full on every call, whether the panel is
     * already open or not.
     */
    public final void showCompactToolbar() {
        final Activity activity = getActivity();
        if (!HangupListeners.isActivityAlive(activity)) {
            return;
        }

        productPanelOpen = true;
        setControlsVisible(false);

        toolbarHolder.setMode(LiveTopToolbarViewHolder.Mode.COMPACT);

        AnimatorListenerAdapter animStart = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                activity.findViewById(ViewIds.video_area).setY(panelOffsetY);
            }

            @Override
            public void onAnimationStart(final Animator animation) {
                activity.findViewById(rootViewId).setBackgroundColor(ResourceUtils.getColor(ColorRes.daltarex_color_black));
            }
        };

        AudienceFragment.VideoAreaAnimator.shrink(activity.findViewById(ViewIds.video_area), compactRatio, animStart);
    }

    /**
     * ACTION_UP is compared with ACTION_DOWN, with dx = down - up. A move that is mostly sideways
     * and over 25 px is a swipe: a finger moving right (dx < 0) slides visible panels out, moving
     * left slides hidden panels back, and swipes are ignored while the product panel is open.
     * Example: down at x 100 and up at x 300 give dx -200, a right swipe. A move under 25 px in
     * both directions is a tap.
     */
    public final boolean onPanelTouch(final View v, final MotionEvent event) {
        if (uiMode == UIMode.LIVE_FLOATING_WINDOW) {
            return false;
        }
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                touchMoveX = event.getX();
                touchMoveY = event.getY();

                float XDelay = touchDownX - touchMoveX;
                float YDelay = touchDownY - touchMoveY;
                if (Math.abs(XDelay) > Math.abs(YDelay)
                        && Math.abs(XDelay) > 25) {
                    if (infoPanelTop != null && infoPanelBottom != null && !productPanelOpen) {
                        if (XDelay < 0 && infoPanelBottom.getVisibility() == View.VISIBLE) {
                            slideRightOutAnim.cancel();
                            slideRightInAnim.cancel();
                            infoPanelBottom.startAnimation(slideRightOutAnim);
                            infoPanelTop.startAnimation(slideRightOutAnim);
                        } else if (XDelay > 0 && infoPanelBottom.getVisibility() != View.VISIBLE) {
                            slideRightOutAnim.cancel();
                            slideRightInAnim.cancel();
                            infoPanelBottom.startAnimation(slideRightInAnim);
                            infoPanelTop.startAnimation(slideRightInAnim);
                        }
                    }
                    return false;
                }

                // A tap closes the polls if they are open, otherwise the caption panel, otherwise
                // toggles the controls. Moves that are neither a swipe nor a tap do nothing.
                if (Math.abs(XDelay) < 25 && Math.abs(YDelay) < 25) {
                    if (pollList != null && pollList.getVisibility() == View.VISIBLE) {
                        pollList.hidePolls();
                        // panelHidden restores the bottom panel to the state the last swipe left
                        // it in.
                        infoPanelBottom.setVisibility(panelHidden ?
                                View.INVISIBLE : View.VISIBLE);
                        fullscreenController.removeHiddenView(pollList);

                        break;
                    } else {
                        if (hideCaptionPanel()) {
                            break;
                        } else {
                            togglePlayback();
                        }
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {

        if (fullscreenController != null) {
            if (fullscreenController.isLandscape()) {
                fullscreenController.exitFullscreen();
                return true;
            } else {
                fullscreenController.disableOrientationListener();
            }
        }

        if (!hidePollList() && !hideCaptionPanel()) {
            return hideAnyPanel();
        }
        return true;
    }

    /**
     * Downloads the caption file for captionLanguage and rebuilds captionTransformers from it, one
     * JSON object per line; lines that do not parse are skipped. Without speechCaption nothing
     * happens.
     */
    public final void loadCaptions() {
        if (speechCaption == null) {
            return;
        }
        // The list is cleared before the download, so until the download ends, or for good if it
        // fails, there are no transformers.
        captionTransformers.clear();
        // The URL is captionDownloadUrl, captionLanguage and replayFileName joined by File.separator.
        String captionUrl = speechCaption.captionDownloadUrl
                + File.separator + captionLanguage
                + File.separator + speechCaption.replayFileName;
        final ApiRequest apr = new ApiRequest(captionUrl);

        // The request makes no retries; an error code leaves the list empty.
        NetTask.getNoRetry().execute2(apr)
                .chainTo(new PromisedTask.ResultTask<NetTask.HttpResponse>() {
                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }

                    @Override
                    public void onResult(final NetTask.HttpResponse response) {
                        if (response.body != null) {
                            BufferedReader br = new BufferedReader(new StringReader(response.body));
                            try {
                                for (String line = br.readLine(); line != null; line = br.readLine()) {
                                    final CaptionMessage.CaptionTransformer transformer =
                                            Model.parseFromJSON(CaptionMessage.CaptionTransformer.class, line);
                                    if (transformer != null) {
                                        captionTransformers.add(transformer);
                                    }
                                }
                            } catch (IOException ignore) {
                            } finally {
                                // Runs even when reading stopped with an IOException, handing over
                                // whatever was parsed. The messenger is reset and synced to the
                                // player's current position, so the captions for that position
                                // show at once. This is skipped when there is no messenger or
                                // player, or when the player state is 2.
                                if (replayMessenger != null && player != null && lastPlayerState != 2) {
                                    replayMessenger.setCaptionTransformers(captionTransformers);
                                    replayMessenger.resetCaptions();
                                    int currentPositionMs = 0;
                                    if (player != null && player.getPlayerControl() != null) {
                                        currentPositionMs = player.getPlayerControl().getCurrentPosition();
                                    }
                                    replayMessenger.syncCaptionsTo(currentPositionMs);
                                }
                            }
                        }
                    }
                });

    }

    public final void scrollCaptionTo(final long captionTimeMs) {
        final long currentPosMs = player.getPlayerControl().getCurrentPosition();
        Log.debug(TAG, "currentPosMs: " + currentPosMs + ", captionTimeMs: " + captionTimeMs);
        if (captionTimeMs >= currentPosMs) {
            Log.debug(TAG, "This caption is going to show, scroll to line 0");
            captionScrollLine = 0;
            captionText.scrollTo(0, 0);
            PfCommons.post(captionScrollTask);
        } else {
            int maxLine = captionText.getLineCount();
            // scrollSteps is the number of line pairs minus one: 5 lines give 2 + 1 - 1 = 2, 4
            // lines give 1, and 1 line gives 0.
            int scrollSteps = maxLine / 2;
            if (scrollSteps > 0) {
                scrollSteps = scrollSteps + (maxLine % 2 > 0 ? 1 : 0) - 1;
            }
            // Example: 5 lines with the caption at 100,000 ms give an estimate of 6,000 ms, so the
            // caption is dropped once the position passes 111,000.
            long estimatedDurationMs = (scrollSteps + 1) * 2000L;
            Log.debug(TAG, "lineCount: " + maxLine + ", estimatedDurationMs:" + estimatedDurationMs);
            if (estimatedDurationMs + captionTimeMs + 5000L < currentPosMs) {
                Log.debug(TAG, "This caption is out of date, drop it");
                clearCaption();
            } else {
                captionScrollLine = 0;
                if (scrollSteps > 0) {
                    captionScrollLine = scrollSteps * 2;
                    for (int i = 1; i <= scrollSteps; i++) {
                        long needDurationTimeMs = (i * 2000L) + captionTimeMs + 5000L;
                        if (needDurationTimeMs >= currentPosMs) {
                            captionScrollLine = (i - 1) * 2;
                            break;
                        }
                    }
                }

                Log.debug(TAG, "This caption may on-going, scroll to line:" + captionScrollLine);
                // The view starts at the top; captionScrollTask jumps to captionScrollLine on its
                // first run.
                captionText.scrollTo(0, 0);
                PfCommons.post(captionScrollTask);
            }
        }
    }

    /**
     * Returns true only when the poll list was visible; the bottom panel comes back according to
     * panelHidden.
     */
    public boolean hidePollList() {
        if (pollList != null && pollList.getVisibility() == View.VISIBLE) {
            pollList.hidePolls();
            fullscreenController.removeHiddenView(pollList);
            if (infoPanelBottom != null) {
                infoPanelBottom.setVisibility(panelHidden ?
                        View.INVISIBLE : View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPlayerPrepared() {
        startPositionMs = replayStatusStore.getStartPosition(roomInfo.live.liveId);
        pendingStartPosition = true;
        super.onPlayerPrepared();
        // From here on, the controller reads position and duration through the player's control.
        playerControl.setMediaPlayer(player.getPlayerControl());
        playerReady = true;
    }

    @Override
    public void onCaptionSelected(final String language) {
        captionLanguage = language;
        captionVisible = true;
        // Captions load now only if the messenger exists. Otherwise the language is stored in
        // captionLanguage for a later load.
        if (replayMessenger != null) {
            loadCaptions();
        }
        if (listener != null) {
            listener.onCaptionLanguage(language);
        }
        hideCaptionPanel();
    }

    @Override
    public void onCaptionDisabled() {
        captionVisible = false;
        if (listener != null && !StringUtils2.isEmpty(captionLanguage)) {
            listener.onCaptionLanguage("off");
        }
        hideCaptionPanel();
    }

    @Override
    public void onClose() {
        hideCaptionPanel();
    }

    public void onControlsVisibilityChanged() {
        updatePlayState();
    }

    public void onCancel() {

    }

    public void onDismiss() {

    }

    public void onPlayerPreparedHook() {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    /**
     * Closes at most one panel, checking in this order and stopping at the first one that was
     * open. Example: with the product bar and the caption panel both open, one call closes only
     * the bar.
     */
    public final boolean hideAnyPanel() {
        return hideProductBar() || hideAudienceProfile() || hideMediaControls() || hideCaptionPanel() || hidePollList();
    }

    public boolean isProductPanelOpen() {
        return productPanelOpen;
    }

    /**
     * Positions the quiz hint once, from the anchor's on-screen rect minus DimensionRes.t20dp to
     * the left and DimensionRes.t63dp above; later calls only show it. Example: an anchor at left
     * 900, top 1500, with those sizes at 60 and 189 px, gives margins 840 and 1311. The root view
     * has to be a RelativeLayout.
     */
    public final void showQuizHint(final View anchor) {
        final RelativeLayout parent = (RelativeLayout) getView();
        if (parent == null) {
            return;
        }
        if (quizHintView == null) {
            quizHintView = parent.findViewById(ViewIds.new_quiz_hint);
            Rect rect = new Rect();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            anchor.getGlobalVisibleRect(rect);
            params.setMargins(
                    rect.left - ResourceUtils.getDimensionPixelSize(DimensionRes.t20dp),
                    rect.top - ResourceUtils.getDimensionPixelSize(DimensionRes.t63dp),
                    0, 0);
            quizHintView.setLayoutParams(params);
        }
        quizHintView.setVisibility(View.VISIBLE);
    }

    public final void watchQuizView(final View anchor) {
        // Waits for a layout pass so the anchor's rect is measured. In landscape the listener
        // stays registered and tries again on the next layout; in portrait it removes itself and
        // shows the hint once.
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (fullscreenController.isLandscape()) {
                    return;
                }
                anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showQuizHint(anchor);
            }
        });
    }

    /**
     * Shows the quiz button when live info has a quiz. The click listener is set only once and
     * opens quizUrl with the live, user, app, source, locale and preview parameters. BeforeExpired
     * shows a count badge while the quiz is neither done nor expired, and registers the hint the
     * first time; AfterSession and TrainerControl show the button without the badge; any other
     * timing leaves the button as it was.
     */
    public void bindQuizView(final View quizView, final Live.GetLiveInfoResponse response) {
        if (response == null) {
            return;
        }
        final Live.Quiz quiz = response.quiz;
        if ((quizView == null) || (quiz == null)) {
            return;
        }
        if (quiz.hasQuiz == null || !quiz.hasQuiz) {
            return;
        }
        if (!quizView.hasOnClickListeners()) {
            quizView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    hideQuizHint();
                    final ApiRequest apr = new ApiRequest(response.quizUrl);
                    apr.addParam("liveId", roomInfo.live.liveId);
                    apr.addParam("userId", DaltaRexConfig.requireHost().getUserId());
                    apr.addParam("ap", "YMK");
                    apr.addParam("src", "replay");
                    apr.addParam("deviceLocale", LocaleUtils2.getDefaultLocaleTag());
                    apr.addParam("isPreview", "false");
                    if (listener != null) {
                        listener.openWebPage(apr.buildUrl());
                    }
                }
            });
        }
        if ("BeforeExpired".equals(quiz.quizTiming)) {
            // A null doneQuiz hides the badge, the same as a quiz already done.
            if (quiz.doneQuiz != null && !quiz.doneQuiz && !LiveUtils.isQuizExpired(quiz)) {
                quizView.findViewById(ViewIds.live_quiz_count).setVisibility(View.VISIBLE);
                if (!quizHintShown) {
                    watchQuizView(quizView);
                    quizHintShown = true;
                }
            } else {
                quizView.findViewById(ViewIds.live_quiz_count).setVisibility(View.GONE);
            }
            quizView.setVisibility(View.VISIBLE);
        } else if ("AfterSession".equals(quiz.quizTiming)) {
            quizView.findViewById(ViewIds.live_quiz_count).setVisibility(View.GONE);
            quizView.setVisibility(View.VISIBLE);
        } else if ("TrainerControl".equals(quiz.quizTiming)) {
            quizView.findViewById(ViewIds.live_quiz_count).setVisibility(View.GONE);
            quizView.setVisibility(View.VISIBLE);
        }
    }

    public final View findCaptionView() {
        if (HangupListeners.isActivityAlive(getActivity())) {
            final Activity activity = getActivity();
            return activity.findViewById(ViewIds.caption_fragment);
        }
        return null;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. The caption button is added to
     * the hidden views on every call.
     */
    public final void updateCaptionViews(final boolean showCaptionButton, final boolean showCaptionText) {
        PfCommons.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (captionView != null) {
                    captionView.setVisibility(showCaptionButton ? View.VISIBLE : View.GONE);
                    fullscreenController.addHiddenViews(captionView);
                }
                if (captionText != null) {
                    captionText.setVisibility(showCaptionText ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public LiveType getLiveType() {
        return LiveType.REPLAY;
    }

    /**
     * The first tap, tracked in preferences, asks for confirmation. The flag is stored before the
     * dialog shows, so even after a cancel later taps launch the look page directly. Does nothing
     * without a listener.
     */
    public final void showTryLookDialog() {
        if (listener == null) {
            return;
        }
        if (DaltaRexPrefs.isEverPopTrylookDialogReplay()) {
            listener.onTryLookClicked();
            if (pageLauncher != null) {
                setEntrySource("Broadcast_Room");
                pageLauncher.launch(createLookArgs());
            }
        } else {
            DaltaRexPrefs.setEverPopTrylookDialogReplay(true);
            if (getActivity() != null) {
                new AlertDialog.Builder(getActivity()).setNoTitle()
                        .setNegativeButton(StringResources.daltarex_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(StringResources.daltarex_okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onTryLookClicked();
                                if (pageLauncher != null) {
                                    pageLauncher.launch(createLookArgs());
                                }
                            }
                        }).setMessage(StringResources.daltarex_try_look).show();
            }
        }
    }

    /**
     * Builds the messenger once. It requires that no messenger exists yet, the message offsets are
     * loaded and the player is prepared, and it reads staticLiveInfo and roomInfo.live. A start
     * position of -1 is passed as 0. Listeners are registered before the heart callback and the
     * total hearts are set.
     */
    public final void initReplayMessenger() {
        if (replayMessenger == null && messageOffsets != null && player.isPrepared()) {
            likeCount = 0;

            replayMessenger = new ReplayMessenger.Builder()
                    .setLiveId(roomInfo.live.liveId)
                    .setMessageOffsets(messageOffsets)
                    .setSlides(slidesById)
                    .setLookSkuMap(lookSkuMap)
                    .setDownloadUrl(staticLiveInfo.downloadUrl)
                    .setCaptionOffsets(captionOffsets)
                    .setCaptions(captionTransformers)
                    .setStartPosition(startPositionMs != -1 ? (int) startPositionMs : 0)
                    .build();

            replayMessenger.setMediaPlayer(player.getPlayerControl());

            // Like emission and fullscreen mode changes go through this controller.
            priveTorController = new PriveTorController.ReplayPriveTorController(getActivity(), replayMessenger);
            fullscreenController.setModeListener(priveTorController);

            registerHostListener();
            registerPurchaseListener();
            registerChatListener();
            registerUserMessageListener();
            registerGiftListener();
            registerCaptionListener();

            replayMessenger.setHeartCountCallback(heartCountCallback);
            replayMessenger.setTotalHearts(BooleanUtils.toLong(roomInfo.live.totalHearts));
        }
    }

    /**
     * Starts the server-side watch, then schedules the periodic report whether the call succeeded
     * or returned an error code.
     */
    public final void startWatchReport(final long liveId) {
        NetworkLive.startWatching(liveId)
                .chainTo(new PromisedTask.ResultTask<Live.BaseResponse>() {
                    @Override
                    public void onErrorCode(final int errorCode) {
                        super.onErrorCode(errorCode);
                        scheduleWatchReport(liveId);
                    }

                    @Override
                    public void onResult(final Live.BaseResponse baseResponse) {
                        scheduleWatchReport(liveId);
                    }
                });
    }

    public final void registerUserMessageListener() {
        replayMessenger.register(BulletMessage.class, new Messenger.Listener<BulletMessage>() {
            @Override
            public void onMessage(final Messenger sender, final BulletMessage msg) {
                // userId has to parse as a long.
                paidTextController.enqueueBullet(new UserMessageCard.UserMessage.UserMessageBuilder(Long.valueOf(msg.userId), msg.name, msg.avname)
                        .withText(msg.text)
                        .build());
            }
        });
    }

    public final void registerChatListener() {
        replayMessenger.register(ChatMessage.class, new Messenger.Listener<ChatMessage>() {
            @Override
            public void onMessage(final Messenger sender, final ChatMessage chat) {
                // A non-empty English translation is normalized and shown together with the source
                // language; otherwise the plain message is added.
                if (chat.dst_lang != null && !StringUtils2.isEmpty(chat.dst_lang.en)) {
                    final String trans = BooleanUtils.normalize(chat.dst_lang.en);
                    freeTextHolder.prepareTranslation();
                    freeTextHolder.addMessage(new LiveFreeTextViewHolder
                            .Message(chat.userId, chat.name, chat.text, chat.msgtype, chat.avname, chat.src_lang, trans));
                } else {
                    freeTextHolder.addMessage(new LiveFreeTextViewHolder
                            .Message(chat.userId, chat.name, chat.text, chat.msgtype, chat.avname));
                }
            }
        });
    }

    public final void registerCaptionListener() {
        replayMessenger.register(CaptionMessage.class, new Messenger.Listener<CaptionMessage>() {
            @Override
            public void onMessage(final Messenger sender, final CaptionMessage msg) {
                // Messages without text are dropped.
                if (msg.text == null) {
                    return;
                }

                showCaption(msg);
            }
        });
    }

    public final void registerGiftListener() {
        replayMessenger.register(GiftMessage.class, new Messenger.Listener<GiftMessage>() {
            @Override
            public void onMessage(final Messenger sender, final GiftMessage msg) {
                showGiftPopup(msg);
            }
        });
    }

    /**
     * CHANGE_SLIDE loads the slide for the file id and shows the slide UI, outside the floating
     * window, when the load emits anything other than -1; a null or -1 file id hides the slide UI
     * unless the slide is fullscreen. CHANGE_LOOK applies the look and try-look data. When
     * isYmkPlatform is true, brand lives hide the try button, apply the look and highlight it,
     * while other lives show the button when isTryLookVisible returns false for lookGuid. Messages
     * without info are dropped.
     */
    public final void registerHostListener() {
        replayMessenger.register(HostMessage.class, new Messenger.Listener<HostMessage>() {
            @Override
            public void onMessage(final Messenger sender, final HostMessage msg) {
                if (msg == null || msg.info == null) {
                    return;
                }

                switch (MessageDispatcher.HostMessageAction.from(msg.action)) {
                    case CHANGE_SLIDE:
                        if (msg.info.fileId != null && msg.info.fileId.longValue() != -1L) {
                            fullscreenController.prepareSlide();
                            trainingSlideView.loadSlide(slideFileIds.get(msg.info.fileId.longValue())).subscribe(new io.reactivex.functions.Consumer<Integer>() {
                                @Override
                                public void accept(@io.reactivex.annotations.NonNull Integer integer) throws Exception {
                                    if (integer.intValue() != -1) {
                                        if (UIMode.LIVE_FLOATING_WINDOW != uiMode) {
                                            controlsHelper.showSlideUi();
                                        }
                                    }
                                }
                            }, new io.reactivex.functions.Consumer<Throwable>() {
                                // Slide load errors are ignored.
                                @Override
                                public void accept(Throwable throwable) throws Exception {

                                }
                            });
                        } else {
                            if (!fullscreenController.isSlideFullscreen()) {
                                controlsHelper.hideSlideUi();
                            }
                        }
                        break;
                    case CHANGE_LOOK:
                        applyLookChange(msg.info);
                        applyTryLookChange(msg.info);

                        if (PackageUtils.isYmkPlatform()) {
                            if (brandLive) {
                                tryLookButton.setVisibility(View.GONE);

                                applyLookInfo(msg.info);
                                // While seeking is true, a brand look change also opens the look
                                // page.
                                if (seeking && pageLauncher != null) {
                                    pageLauncher.launch(createLookArgs());
                                }

                                seekToSavedPosition();
                            } else {
                                boolean visible = !isTryLookVisible(lookGuid);
                                tryLookButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                                Log.infoArgs("Message Try Look: show(" + visible + "), guid(" + lookGuid + "), url(" + lookUrl + ")");
                                if (visible && listener != null) {
                                    listener.onTryLookAvailable();
                                }
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        });
    }

    public final void registerPurchaseListener() {
        replayMessenger.register(SystemMessage.class, new Messenger.Listener<SystemMessage>() {
            @Override
            public void onMessage(final Messenger sender, final SystemMessage msg) {

                // Only "productPurchase" is handled; userBuyCount is used both as the plural
                // quantity and as the number in the text.
                if (getActivity() != null) {
                    switch (msg.action) {
                        case "productPurchase":
                            paidTextController.showPopUpText(ResourceUtils.getQuantityString(BuyingItemResIds.daltarex_buying_item, msg.userBuyCount, msg.userBuyCount));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Clears the previous caption and its tasks, then sets the plain text of the HTML caption. If
     * lines are already laid out, scrolling starts from the caption's video time in seconds ×
     * 1000, so 95 s becomes 95,000 ms. Otherwise the message waits in pendingCaption for the next
     * layout.
     */
    public final void showCaption(final CaptionMessage msg) {
        clearCaption();
        String caption = Html.fromHtml(msg.text, Html.FROM_HTML_MODE_LEGACY).toString();
        Log.debug(TAG, "Caption: " + caption);
        captionText.setText(caption);

        if (captionText.getLineCount() > 0) {
            pendingCaption = null;
            captionText.removeOnLayoutChangeListener(captionLayoutListener);

            scrollCaptionTo(msg.videoTime.intValue() * 1000);
        } else {
            // Line count is known only after layout
            pendingCaption = msg;
            captionText.removeOnLayoutChangeListener(captionLayoutListener);
            captionText.addOnLayoutChangeListener(captionLayoutListener);
        }
    }

    /**
     * Only brand lives with isYmkPlatform true pass looks to the controller, and only until the
     * controller's looks are ready.
     */
    public final void applyLookSkus() {
        if (PackageUtils.isYmkPlatform() && brandLive) {
            if (!playerControl.isLookReady()) {
                playerControl.setLookSkuMap(lookSkuMap);
            }
        }
    }

    /**
     * Passes the products only while the controller's product list is not yet ready.
     */
    public final void applyProductMap() {
        if (replayProductMap != null) {
            if (!playerControl.isProductListReady()) {
                playerControl.setProductMap(replayProductMap.products);
            }
        }
    }

    /**
     * The replay's toolbar. Follow targets the live's host; while the product panel is open, a
     * viewer tap or the close button closes panels first.
     */
    public class ReplayToolbarHolder extends LiveTopToolbarViewHolder {

        public ReplayToolbarHolder(Context context, @Nullable View rootView, ToolbarListener listener, LiveRoomInfo roomInfo, String liveTtsId) {
            super(context, rootView, listener, roomInfo, liveTtsId);
        }

        @Override
        public void onFollowClicked(View v, TextView followView) {
            actionHandler.followUser(v, followView, null, BooleanUtils.toLong(roomInfo.live.hostId), true);
        }

        @Override
        public void onViewerClicked(View v, Live.Viewer viewer) {
            if (productPanelOpen) {
                hideAnyPanel();
            } else {
                showAudienceProfile(viewer);
            }
        }

        @Override
        public void onCloseClicked(View closeButton) {
            if (productPanelOpen) {
                hideAnyPanel();
            } else {
                pageLauncher.onCloseClicked(closeButton);
            }
        }

        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View view) {
        }
    }

    /**
     * Sends track menu choices to onMenuItemSelected.
     */
    public class ReplayControlsMenuHandler extends PlayerControlsViewHolder {
        public ReplayControlsMenuHandler(@NonNull final Context context, @NonNull final View controlsRoot, final LivePlayer player) {
            super(context, controlsRoot, player);
        }

        @Override
        public boolean onTrackMenuItem(final MenuItem item, final int trackIndex) {
            return onMenuItemSelected(item, trackIndex);
        }
    }

    /**
     * Stores start positions in the "REPLAY_STATUS" preferences under "REPLAY_START_" plus the
     * live id; getStartPosition returns -1 when nothing is stored. The wrapper is created on first
     * use.
     */
    public static class ReplayStatusStore {

        public PreferencesWrapper preferences;

        public ReplayStatusStore(final Context context) {
        }

        public final PreferencesWrapper getPreferences() {
            if (preferences == null) {
                preferences = new PreferencesWrapper("REPLAY_STATUS");
            }
            return preferences;
        }

        public void saveStartPosition(final long liveId, final long value) {
            getPreferences().setLong("REPLAY_START_" + liveId, value);
        }

        public long getStartPosition(final long liveId) {
            return getPreferences().getLong("REPLAY_START_" + liveId, -1L);
        }

        public void clearStartPosition(final long liveId) {
            getPreferences().removeKey("REPLAY_START_" + liveId);
        }
    }

    // ---- what the replay's callbacks (LiveInfoResponseCallback, SlideMapCallback, ...) read and set

    /** The product cabinet shown over the replay, once static info has built it. */
    public ProductPromotionCabinetFragment promotionCabinet;

    /**
     * Returns whatever setPromotionCabinet last set, or null before that.
     */
    public static ProductPromotionCabinetFragment getPromotionCabinet(ReplayFragment f) {
        return f.promotionCabinet;
    }

    /** Reports how the replay is watched. */
    public final ReplayTracker tracker = new ReplayTracker();

    public static final class ReplayTracker {
        /** The replay played to its end. */
        public void trackReplayEnded(long liveId) {
            // Sends a replay event of kind "end" with the live id, which is -1 when no room is
            // known.
            new ReplayVideoEvent.ReplayBuilder("end").setLiveId(liveId).send();
        }
    }

    /** The id of the live this replays (-1 before its room is known). */
    public long getReplayId() {
        return roomInfo != null && roomInfo.live != null ? roomInfo.live.liveId : -1L;
    }

    /** Stops what runs for the page: the watch reports, the replayed messages and the gift and message cards. */
    public final void cleanUp() {
        // Clears all pending watch reports without sending a final one; stopWatchReport is the
        // path that reports the elapsed time.
        uiHandler.removeCallbacksAndMessages(null);
        if (replayMessenger != null) {
            replayMessenger.release();
        }
        if (paidTextController != null) {
            paidTextController.stopLoops();
        }
    }

    public static void setPromotionCabinet(ReplayFragment f, ProductPromotionCabinetFragment cabinet) {
        f.promotionCabinet = cabinet;
    }

    /** The SKU cabinet was attached: its container shows. */
    public static void onSkuCabinetShown(ReplayFragment f) {
        View view = f.getView();
        if (view != null && view.findViewById(ViewIds.product_promotion_cabinet_container) != null) {
            view.findViewById(ViewIds.product_promotion_cabinet_container).setVisibility(View.VISIBLE);
        }
    }

    /** The replay's static info names its brand: the brand logo shows. */
    public static void applyHostInfo(ReplayFragment f, Live.GetStaticLiveInfoResponse response) {
        f.loadBrandLogo(response);
    }

    /** A cabinet item opens the broadcast's product page: the page is entered from the broadcast room. */
    public static void prepareBroadcast(ReplayFragment f) {
        f.setEntrySource("Broadcast_Room");
    }

    /** The product page covers the replay: the replay shrinks to its floating window. */
    public static void hidePromotionOverlay(ReplayFragment f) {
        f.setUIMode(UIMode.LIVE_FLOATING_WINDOW);
    }

    /** The bottom bar that lists the cabinet's products (made on first use). */
    public static ProductPromotionFragment getCabinetHost(ReplayFragment f) {
        // Creating the bar here also makes toggleProductList and toggleProductBar treat it as
        // already built.
        if (f.bottomBarFragment == null) {
            f.createBottomBar();
        }
        return f.bottomBarFragment;
    }

    /** The caption language the replay's static info names as its default. */
    public String defaultLang;

    /**
     * Stored as given; isProductOnlyLive and initReplayMessenger read it.
     */
    public static void applyStaticInfo(ReplayFragment f, Live.GetStaticLiveInfoResponse response) {
        f.staticLiveInfo = response;
    }

    /** Captions start in the chosen language, or in the default one when none was chosen. */
    public static void initCaption(ReplayFragment f) {
        // An explicit choice wins, and the default applies only while no language is set;
        // loadCaptions still needs speechCaption.
        if (StringUtils2.isEmpty(f.captionLanguage) && !StringUtils2.isEmpty(f.defaultLang)) {
            f.captionLanguage = f.defaultLang;
        }
        f.loadCaptions();
    }

    public static void setCaptionVisibility(ReplayFragment f, boolean hasCaption, boolean hasLanguage) {
        // The text shows only when there are captions and a language.
        f.updateCaptionViews(hasCaption, hasCaption && hasLanguage);
    }

    /** The caption button shows when the replay has captions, the text while a language is on. */
    public final void refreshCaptionState() {
        // Called after captions or the language change, so both views follow the current state.
        updateCaptionViews(speechCaption != null, speechCaption != null && !StringUtils2.isEmpty(captionLanguage));
    }

    /** The player controls, which list the products of the replay's looks. */
    public static VideoControllerView getProductDetailList(ReplayFragment f) {
        return f.playerControl;
    }

    /** The product icon opens (or closes again) the replay's product list. */
    public static void showProductDetail(ReplayFragment f, Live.GetStaticLiveInfoResponse response) {
        f.toggleProductList(response);
    }

    /** The live has products: their list shows under the compact player. */
    public static void showProducts(ReplayFragment f, Live.GetStaticLiveInfoResponse response) {
        f.showProductList(response);
    }

    /**
     * Null until applyStaticInfo sets it.
     */
    public static Live.GetStaticLiveInfoResponse getStaticInfo(ReplayFragment f) {
        return f.staticLiveInfo;
    }

    /**
     * Null before onActivityCreated finds the view.
     */
    public static View getSurveyButton(ReplayFragment f) {
        return f.surveyButton;
    }

    /**
     * Returns the field itself, so callers fill the same map that is later passed to the messenger
     * builder and the controller.
     */
    public static Map<Integer, Live.GetStaticLiveInfoResponse.LookInfo> getLookSkuMap(ReplayFragment f) {
        return f.lookSkuMap;
    }

    /**
     * Null until setReplayProductMap sets it.
     */
    public static Live.GetStaticLiveInfoResponse.ReplayProductMap getReplayProductMap(ReplayFragment f) {
        return f.replayProductMap;
    }

    public static void setReplayProductMap(ReplayFragment f, Live.GetStaticLiveInfoResponse.ReplayProductMap map) {
        f.replayProductMap = map;
    }

    /** Slide file id -> its URL. */
    public static LongSparseArray<String> getSlideUrlMap(ReplayFragment f) {
        // Returns the field itself; host CHANGE_SLIDE messages look up file ids in it.
        return f.slideFileIds;
    }

    public static Map<Integer, Live.GetStaticLiveInfoResponse.Slide> getSlideList(ReplayFragment f) {
        // Returns the field itself, the map later passed to the messenger builder.
        return f.slidesById;
    }

    public static Live.GetStaticLiveInfoResponse.SlideMap getSlideMapResponse(ReplayFragment f) {
        return f.slideMap;
    }

    /**
     * Stored as given.
     */
    public static void setSlideMapResponse(ReplayFragment f, Live.GetStaticLiveInfoResponse.SlideMap slideMap) {
        f.slideMap = slideMap;
    }

    public static void setMessageOffset(ReplayFragment f, Model.JSONMap<Live.MessageOffset> offsets) {
        // Once set, this allows initReplayMessenger to build the messenger when the player is
        // prepared.
        f.messageOffsets = offsets;
    }

    public static void setCaptionOffset(ReplayFragment f, Model.JSONMap<Live.ReplayCaptionOffset> offsets) {
        // Passed to the messenger builder in initReplayMessenger.
        f.captionOffsets = offsets;
    }

    /** When the replay's current watch interval started (0: not watching). */
    public static long getWatchStartMs(ReplayFragment f) {
        // Returns 0 while no watch interval has started.
        return f.replayStartTimeMs;
    }

    /** A reported interval ends at startMs: the next one is counted from there. */
    public static void saveWatchTime(ReplayFragment f, long startMs) {
        // stopWatchReport later measures from this value.
        f.replayStartTimeMs = startMs;
    }

    public static void scheduleWatchReport(ReplayFragment f, long liveId) {
        // Static form of scheduleWatchReport; it also clears any report already pending.
        f.scheduleWatchReport(liveId);
    }
}
