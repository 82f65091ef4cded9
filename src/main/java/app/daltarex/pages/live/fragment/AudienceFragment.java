package app.daltarex.pages.live.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.exoplayer2.ui.LivePlayer;

import com.renvivel.model.Model;
import com.renvivel.model.network.store.QueryProductByLookResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.daltarex.adapters.PollListAdapter;
import app.futures.FutureCallbacks;
import app.util.HangupListeners;
import ycl.daltarex.model.Live;
import ycl.daltarex.pages.live.LiveFreeTextViewHolder;
import ycl.daltarex.pages.live.LiveRoomInfo;
import ycl.daltarex.pages.live.widget.PollRecyclerView;
import ycl.socket.msg.HostMessage;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Base of the audience pages of a live show (live, replay, embedded, promotion banner, ended pages).
 * It keeps the room (from the "BaseLiveFragment_KEY_LIVE_ROOM_INFO" argument), the player, the UI
 * mode, the first live info, and the host's handlers: the hosting activity implements the handler
 * interfaces below and they are picked up in onAttach (hosts that don't get a default that does
 * nothing). The pages are their player's listener (LivePlayer.Listener) and override its calls and
 * the live hooks.
 */
public abstract class AudienceFragment extends Fragment implements LivePlayer.Listener {

    public enum UIMode {LIVE_FULLSCREEN, LIVE_FLOATING_WINDOW, LIVE_PRODUCT_LIST, COIN_PANEL}

    /** How the player is laid out. */
    public enum PlayerProfile {FULL_SCREEN_DEFAULT, EMBEDDED}

    public enum LiveType {LIVE, REPLAY}

    /** What the page asks of its host: sign-in, following, points, sharing. */
    public interface ActionHandler {
        void requestLogin(String source);

        void followUser(View button, TextView followView, TextView followingView, long userId, boolean track);

        /** Completes with whether the point (coin) system is available to the viewer. */
        ListenableFuture<Boolean> getPointAvailability();

        void shareNow();

        void showMessage(String message);

        /** A gift needs more coins than the viewer has (source: where, such as "live_gift"). */
        default void showNotEnoughCoins(String source) {
        }

        void onProfileButtonClick(View view, Live.Viewer viewer);

        void setupFollowViews(View button, View followView, TextView followingView, long userId, boolean track);

        void onBackClicked();
    }

    /** Live events the host reacts to (captions, products, try-look, web pages). */
    public interface Listener {
        void onCaptionClicked();

        void onCaptionLanguage(String language);

        void onProductClicked(Object product);

        void onTryLookClicked();

        void onTryLookAvailable();

        void openWebPage(String url);

        void handleIntent(Intent intent);
    }

    /** Opens the pages the live page leads to (product, try-look, ended page, survey). */
    public interface PageLauncher {
        void launch(Bundle args);

        /** Opens what was tapped: a product (its JSON) or a page (its URL), telling where it was tapped from. */
        void handleClick(View anchor, String target, String source);

        void showEndedPage(Bundle args);

        void showLiveEnded(Uri defaultCover);

        void onSurveyRequested(String url);

        void onQuizRequested(String url);

        void onCloseClicked(View closeButton);

        void onShareClicked(View shareButton);

        /** The product-list icon was tapped: the host shows the show's products. */
        void onProductListIconClicked(View icon);
    }

    public static final ActionHandler DEFAULT_ACTION_HANDLER = new ActionHandler() {
        @Override
        public void requestLogin(String source) {
        }

        @Override
        public void followUser(View button, TextView followView, TextView followingView, long userId, boolean track) {
        }

        @Override
        public ListenableFuture<Boolean> getPointAvailability() {
            return Futures.immediateFuture(false);
        }

        @Override
        public void shareNow() {
        }

        @Override
        public void showMessage(String message) {
        }

        @Override
        public void onProfileButtonClick(View view, Live.Viewer viewer) {
        }

        @Override
        public void setupFollowViews(View button, View followView, TextView followingView, long userId, boolean track) {
        }

        @Override
        public void onBackClicked() {
        }
    };

    public LiveRoomInfo roomInfo;
    public LivePlayer player;
    public UIMode uiMode = UIMode.LIVE_FULLSCREEN;
    /** The mode before the page went into the floating window (the camera or a product page). */
    public UIMode originalUIMode = UIMode.LIVE_FULLSCREEN;
    public boolean cameraMode;
    public boolean controlsEnabled = true;
    public String entrySource;

    public ActionHandler actionHandler = DEFAULT_ACTION_HANDLER;
    public Listener listener;
    public PageLauncher pageLauncher;

    public final AtomicBoolean liveInfoRequested = new AtomicBoolean();
    public final AtomicBoolean started = new AtomicBoolean();
    public boolean surveyEnabled;
    /** The show's SKUs as its static info lists them. */
    public ArrayList<Live.Sku> skus;
    /** The live's survey page (its static info's surveyUrl). */
    public String surveyUrl;
    public boolean brandLive;
    public String quizUrl;
    public String quizTiming;
    public String quizType;
    public boolean hasQuiz;
    public boolean doneQuiz;
    public boolean quizCompleted;

    /** The activity's view that holds the page (its background is dimmed behind panels). */
    public int rootViewId = android.R.id.content;
    public Uri videoUri;
    public int videoSourceType;
    public boolean playWhenReady = true;
    public boolean stopWhenScreenOff;
    public boolean seeking;
    public boolean panelHidden;
    public boolean infoPanelHidden;
    public boolean subscriptionDisabled;
    public boolean tryLookMode;
    public String lookGuid;
    public String lookUrl;

    public Live.SpeechCaption speechCaption;
    public String captionLanguage;
    public boolean captionOn;
    public boolean captionVisible;
    public CaptionFragment captionFragment;
    public TextView captionText;
    public TextView captionTextView;
    public TextView captionDebugText;
    public TextView videoDebugText;
    public LiveFreeTextViewHolder freeTextHolder;

    public PollRecyclerView pollList;
    public PollListAdapter pollAdapter;
    public View skuPanelContainer;
    public int skuPanelVisibility = View.GONE;
    public ImageView skuThumbnail;
    /** A tap on the SKU panel opens the product list. */
    public final View.OnClickListener skuPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setUIMode(UIMode.LIVE_PRODUCT_LIST);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        actionHandler = context instanceof ActionHandler ? (ActionHandler) context : DEFAULT_ACTION_HANDLER;
        listener = context instanceof Listener ? (Listener) context : null;
        pageLauncher = context instanceof PageLauncher ? (PageLauncher) context : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getString("BaseLiveFragment_KEY_LIVE_ROOM_INFO") != null) {
            roomInfo = LiveRoomInfo.parse(getArguments().getString("BaseLiveFragment_KEY_LIVE_ROOM_INFO"));
        }
    }

    /** After the page's own onActivityCreated has found its views: the room from the arguments loads. */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (roomInfo != null) {
            onRoomInfoLoaded(roomInfo);
        }
    }

    public LiveRoomInfo getLiveRoomInfo() {
        return roomInfo;
    }

    /** The room's show is known (a room with its live info). */
    public boolean isLiveInfoUnavailable() {
        return roomInfo == null || roomInfo.live == null || roomInfo.live.liveId == null;
    }

    public void onRoomInfoLoaded(LiveRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    /** Called with each live info the page loads. */
    public void onLiveInfoLoaded(Live.GetLiveInfoResponse info) {
        if (roomInfo != null) {
            roomInfo.live = info;
        }
        brandLive = "Brand".equals(info.type);
    }

    /** The first live info starts the page: it is asked for once, and its arrival marks the page started. */
    public void observeLiveInfo(ListenableFuture<Live.GetLiveInfoResponse> future) {
        liveInfoRequested.set(true);
        FutureCallbacks.addCallbackOn(future, HangupListeners.filterFutureCallback(HangupListeners.activityAlive(getActivity()),
                new FutureCallback<Live.GetLiveInfoResponse>() {
                    @Override
                    public void onSuccess(Live.GetLiveInfoResponse info) {
                        started.set(true);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        liveInfoRequested.set(false);
                    }
                }), CallingThread.MAIN);
    }

    /** The ended page offers the survey when the live has one the viewer has not done. */
    public void observeSurveyInfo(ListenableFuture<Live.GetLiveInfoResponse> future) {
        FutureCallbacks.addCallbackOn(future, new FutureCallback<Live.GetLiveInfoResponse>() {
            @Override
            public void onSuccess(Live.GetLiveInfoResponse info) {
                surveyEnabled = info != null && info.hasSurvey && !info.doneSurvey;
            }

            @Override
            public void onFailure(Throwable t) {
                surveyEnabled = false;
            }
        }, CallingThread.MAIN);
    }

    /** Keeps the room's live info the one the future brings. */
    public void bindLiveInfo(SettableFuture<Live.GetLiveInfoResponse> future) {
        FutureCallbacks.addCallbackOn(future, new FutureCallback<Live.GetLiveInfoResponse>() {
            @Override
            public void onSuccess(Live.GetLiveInfoResponse info) {
                if (roomInfo != null && info != null) {
                    roomInfo.live = info;
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        }, CallingThread.MAIN);
    }

    /** The live's survey page, with the place it is taken from; null when the live has none. */
    public String getSurveyUrl(String source) {
        if (!surveyEnabled || surveyUrl == null) {
            return null;
        }
        return Uri.parse(surveyUrl).buildUpon().appendQueryParameter("source", source).build().toString();
    }

    public String getQuizUrl() {
        return quizUrl;
    }

    public void setQuizUrl(String url) {
        quizUrl = url;
    }

    /** When the quiz is taken: its timing (Live.Quiz.QUIZ_TIMING_*). */
    public String getSessionState() {
        return quizTiming;
    }

    /** An outside page (a product, a shop) is about to cover the show: the show goes to the floating window. */
    public void prepareExternalPage() {
        setUIMode(UIMode.LIVE_FLOATING_WINDOW);
    }

    public void setEntrySource(String source) {
        entrySource = source;
    }

    public UIMode getUIMode() {
        return uiMode;
    }

    public UIMode getOriginalUIMode() {
        return originalUIMode;
    }

    public void setUIMode(UIMode mode) {
        if (mode == UIMode.LIVE_FLOATING_WINDOW && uiMode != UIMode.LIVE_FLOATING_WINDOW) {
            originalUIMode = uiMode;
        }
        uiMode = mode;
        onUiModeChanged(mode);
    }

    public void onUiModeChanged(UIMode newMode) {
    }

    public boolean isCameraMode() {
        return cameraMode;
    }

    public void setCameraMode(boolean cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;
        if (enabled) {
            enableControls();
        } else {
            disableControls();
        }
    }

    public void enableControls() {
    }

    public void disableControls() {
    }

    /** Lays the page out again for its current mode. */
    public void refreshLayout() {
        onUiModeChanged(uiMode);
    }

    public void restoreLayout() {
        refreshLayout();
    }

    /** The page came back to the front (the app or the screen was resumed). */
    public void onForeground() {
    }

    /** The page's toolbar shows its state again (viewers, orders). */
    public void refreshToolbar() {
    }

    /** The caption language panel opened. */
    public void onCaptionPanelOpen() {
    }

    /** An order the viewer placed during the show changed state. */
    public void onOrderStatusChanged(long orderNum, boolean isComplete) {
    }

    /** Whether turning the device rotates the page (fullscreen on landscape). */
    public void setOrientationListenerEnabled(boolean enabled) {
    }

    /** Scales the video area down (toward its top) or back, telling the listener. */
    public static final class VideoAreaAnimator {
        private static final long DURATION_MS = 300L;

        private VideoAreaAnimator() {
        }

        public static void shrink(@Nullable View videoArea, float scale, Animator.AnimatorListener listener) {
            if (videoArea == null) {
                return;
            }
            videoArea.setPivotX(videoArea.getWidth() / 2f);
            videoArea.setPivotY(0f);
            videoArea.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_MS).setListener(listener).start();
        }

        public static void restore(@Nullable View videoArea, Animator.AnimatorListener listener) {
            if (videoArea == null) {
                return;
            }
            videoArea.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS).setListener(listener).start();
        }
    }

    /** The host's makeups of the look on now (from its last look change). */
    @Nullable
    public ArrayList<HostMessage.Makeup> lookMakeups;
    /** The looks whose try-look was offered already. */
    public final Set<String> shownTryLooks = new HashSet<>();
    public boolean endedPageShown;

    /** Shows or hides the page's loading (status) view. */
    public void showLoading(boolean show) {
        View status = getView() != null ? getView().findViewById(R.id.status_view) : null;
        if (status != null) {
            status.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows (or clears) a message over the paused show. */
    public void showPauseMessage(boolean show, int messageRes) {
        View status = getView() != null ? getView().findViewById(R.id.status_view) : null;
        if (status instanceof TextView) {
            ((TextView) status).setText(show ? getString(messageRes) : "");
            status.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (show && getContext() != null) {
            Toast.makeText(getContext(), messageRes, Toast.LENGTH_SHORT).show();
        }
    }

    public void restartPlayback() {
        stopPlayer();
        startPlayer();
    }

    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /** The host changed the look: its id (the try-look target) and makeups are kept. */
    public void updateLookInfo(@Nullable HostMessage.Info info) {
        if (info == null) {
            return;
        }
        lookGuid = info.lookGUID;
        tryLookMode = lookGuid != null && !lookGuid.isEmpty();
        if (tryLookMode && listener != null) {
            listener.onTryLookAvailable();
        }
    }

    public void applyLookChange(@Nullable HostMessage.Info info) {
        updateLookInfo(info);
    }

    /** The makeups (SKUs) the new look wears. */
    public void updateLookProducts(@Nullable HostMessage.Info info) {
        lookMakeups = info != null ? info.makeups : null;
    }

    public void applyTryLookChange(@Nullable HostMessage.Info info) {
        updateLookProducts(info);
    }

    /** A brand's show puts its look on at once (the look page opens). */
    public void showBrandLook(@Nullable HostMessage.Info info) {
        updateLookInfo(info);
        updateLookProducts(info);
        if (tryLookMode && pageLauncher != null) {
            pageLauncher.launch(createLookArgs());
        }
    }

    public void applyLookInfo(@Nullable HostMessage.Info info) {
        updateLookInfo(info);
        updateLookProducts(info);
    }

    /** Whether the try-look of this look was offered already (it is offered once). */
    public boolean isTryLookVisible(@Nullable String guid) {
        return guid == null || !shownTryLooks.add(guid);
    }

    /** The arguments of the product page: the product, the list it is in, the show's kind and its static info. */
    public Bundle createProductArgs(QueryProductByLookResponse product, @Nullable List<QueryProductByLookResponse> products,
                                    LiveType type, @Nullable Live.GetStaticLiveInfoResponse staticInfo) {
        Bundle args = new Bundle();
        args.putString("product", product != null ? product.toString() : null);
        if (products != null) {
            args.putString("products", Model.toJson(products));
        }
        args.putString("live_type", type.name());
        if (staticInfo != null) {
            args.putString("static_info", staticInfo.toString());
        }
        addRoom(args);
        return args;
    }

    /** The arguments of the look page: the look on now. */
    public Bundle createLookArgs() {
        Bundle args = new Bundle();
        args.putString("look_guid", lookGuid);
        args.putString("look_url", lookUrl);
        args.putString("entry_source", entrySource);
        addRoom(args);
        return args;
    }

    public Bundle createTryLookArgs() {
        Bundle args = createLookArgs();
        args.putBoolean("try_look", true);
        return args;
    }

    /** The arguments of the show's ended page (the page counts as shown from here). */
    public Bundle createEndedPageArgs() {
        endedPageShown = true;
        Bundle args = new Bundle();
        args.putBoolean("live_ended", true);
        addRoom(args);
        return args;
    }

    public boolean isEndedPageShown() {
        return endedPageShown;
    }

    private void addRoom(Bundle args) {
        if (roomInfo != null) {
            args.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", roomInfo.toString());
        }
    }

    /** The poll button shows while the show has polls. */
    public void updatePollButton(@Nullable View button, @Nullable List<Live.Poll> polls) {
        if (button != null) {
            button.setVisibility(polls != null && !polls.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** The captions of the show can be shown now. */
    public void onCaptionReady() {
        captionVisible = captionOn;
        if (captionText != null) {
            captionText.setVisibility(captionVisible ? View.VISIBLE : View.GONE);
        }
    }

    /** Video only: the show's info panel is hidden over the video (the page lays out again when this changes). */
    public void setVideoOnly(boolean videoOnly) {
        if (infoPanelHidden != videoOnly) {
            infoPanelHidden = videoOnly;
            refreshLayout();
        }
    }

    /** Starts the player again after the page was covered. */
    public void refreshPlayer() {
        if (player != null && !player.isPlaying()) {
            player.play();
        }
    }

    /** Focuses the view and brings up the keyboard for it. */
    public void showSoftKeyboard(View view) {
        Activity activity = getActivity();
        if (activity != null && view != null) {
            view.requestFocus();
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftKeyboard() {
        Activity activity = getActivity();
        View view = activity != null ? activity.getCurrentFocus() : null;
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Back was pressed; true when the page used it. */
    public boolean onBackPressed() {
        return false;
    }

    public void loadBlurBackground() {
    }

    public PlayerProfile getPlayerProfile() {
        return PlayerProfile.FULL_SCREEN_DEFAULT;
    }

    public LiveType getLiveType() {
        return LiveType.LIVE;
    }

    /** The page is on screen: it joins the show (the live page) or resumes watching (the replay). */
    public void onShown() {
    }

    /** The page left the screen: it leaves the show. */
    public void onHidden() {
    }

    @Override
    public void onStart() {
        super.onStart();
        onShown();
    }

    @Override
    public void onStop() {
        onHidden();
        super.onStop();
    }

    public void startSession() {
    }

    public void stopSession() {
    }

    public void startPlayer() {
        if (player != null) {
            player.play();
        }
    }

    public void stopPlayer() {
        if (player != null) {
            player.pause();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    public void onLiveStart() {
    }

    public void onLiveStop() {
    }

    public void onLivePause() {
    }

    public void onLiveResume() {
    }

    /** Keeps the screen on while the video plays. */
    public void setKeepScreenOn(boolean keepOn) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
