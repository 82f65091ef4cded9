/*
 * Drives the one-on-one video consultation call page. It shows a brand's intro video, offers
 * either a call button or a remind-me option, and starts calls. Each resume or pull-to-refresh
 * runs loadBrands, which zips the settings, server time and brand list requests into one brand
 * result. onBrandLoaded then sets the credit info, and showBrandDetails chooses between the call
 * button and the reminder using the server-adjusted clock. The intro player is built in
 * onActivityCreated and paused or released by lifecycle and visibility callbacks. A call passes
 * network, version, login, age, consent and permission checks before startVideoCall requests a
 * call id and enters the meeting.
 */
package app.bridatix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.RegisterEvent;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneCallingEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneConsultationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.OneOnOneRemindService;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.BipaDialogCallback;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand;
import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkMisc;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.renvivel.model.network.account.UserInfo;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.exoplayer2.ui.LivePlayer;

import consent.BipaConsentManager;

import io.reactivex.disposables.CompositeDisposable;


import io.reactivex.functions.Consumer;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.CustomTarget;

import intents.ActivityLauncher;

import app.daltarex.DaltaRexPrefs;
import app.daltarex.LoggerFactory;

import schedulers.SchedulerProvider;

import com.google.android.exoplayer2.util.Util;

import checks.Preconditions2;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import rx.ErrorConsumers;

import schedulers.IoScheduler;

import com.bumptech.glide.request.transition.Transition;

import app.ui.ToastHelper;

import app.util.BooleanUtils;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.LocaleUtils2;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import w.RoundedColorView;
import w.dialogs.AlertDialog;

import java.util.Arrays;
import java.util.Date;

/**
 * The view fields below are assigned in onCreateView, and most handlers use them without null
 * checks, so those handlers assume the view has already been created.
 */
public class BridaTixFragment extends BaseCustomerFragment {
    private static final String TAG = "CallingBrandWallFragment";
    public TextView promptText;
    public TextView balancePromptText;
    public TextView freePromptText;
    public TextView coinPerMinText;
    public ImageView muteButton;
    public ImageView introVideoPreview;
    public View coinPerMinArea;
    public RoundedColorView callButton;
    public View statusView;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Sum of regular credit and time-limited coins from userInfo; for example credit 30 plus
     * timeLimitCoin 20 gives 50. It is set by initCreditInfo and refreshData and divided by the
     * per-minute rate to get callable minutes.
     */
    public long coinBalance;
    /**
     * Starts true and is cleared by the first initCreditInfo call, so the credit snapshot and
     * freeCall are fixed once per fragment instance and later brand loads do not recompute them.
     */
    public boolean creditInitialized = true;

    public LivePlayer videoPlayer;
    public AspectRatioFrameLayout videoFrame;
    public View playButton;

    public View remindMeButton;
    public TextView noBAPromptText;
    public TextView remindMeText;
    public View remindCheckIcon;

    public View noBrandPage;
    public View underagePage;

    /**
     * Marks a brand load in progress; written by setRefreshing and read by onRefresh, volatile so
     * reads see the latest write.
     */
    public volatile boolean refreshing;
    /**
     * Current mute state of the intro video; it starts true so the first playback is silent, and
     * setMuted keeps the mute icon in step with it.
     */
    public volatile boolean muted = true;
    /**
     * Lets showBrandDetails fetch the intro media only the first time it runs; later fetches come
     * from the video click listener.
     */
    public boolean needsIntroLoad = true;

    /**
     * Set from getUserVisibleHint in onResume and forced true by resetState; nothing in this class
     * reads it back.
     */
    public volatile boolean hasBeenSeen;

    public UserInfo userInfo;
    //App ver info
    public String minAppVersion;
    //一對一  年齡匡列
    public int minAge;

    /**
     * Server clock minus device clock in milliseconds, computed in resolveBrandResult. A server
     * time of 1,000,500 and a device time of 1,000,000 give 500, which showBrandDetails adds to
     * the device time before checking service hours.
     */
    public long serverTimeOffset;

    /**
     * True when the call costs nothing, either because the brand's rate is zero or because the
     * test config forces free mode. Set by initCreditInfo, it makes refreshData skip the credit
     * query and is passed on to the meeting.
     */
    public boolean freeCall;
    /**
     * Brand chosen by resolveBrandResult and stored by onBrandLoaded, which also stores a null
     * result. getCoinPerMin and buildNoBAPrompt treat null as a zero rate and no service hours.
     */
    public DoNetworkBrand.BrandResult brandResult;

    /**
     * Holds the page-title subscriptions made by showBrandDetails so onDestroy can dispose them;
     * the other subscriptions in this class are not added here.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shared helper for the permission requests made from the call flow and the underage page.
     */
    public final PermissionHint permissionHint = new PermissionHint();
    /**
     * Runs the consent check in checkLogin before any call or camera flow continues.
     */
    public final BipaConsentManager loginChecker = new BipaConsentManager();

    /**
     * Hides the cover and play button when playback stops, and brings both back and pauses when
     * playback ends.
     */
    public final LivePlayer.PlayerListener playerListener = new LivePlayer.SimplePlayerListener() {

        @Override
        public void onPlaybackStopped() {
            playButton.setVisibility(View.GONE);
            introVideoPreview.setVisibility(View.GONE);
        }

        @Override
        public void onStateChanged(int playbackState) {
            // 4: playback ended
            if (playbackState == 4) {
                introVideoPreview.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                videoPlayer.pause();
            }
        }
    };

    /**
     * Shared by the frame, play button and cover. An unprepared player triggers a fresh intro
     * fetch with the current mute state. A prepared player whose duration is zero is refetched
     * when the network is up, or a connection dialog is shown otherwise. A prepared player with a
     * known duration gets no action here.
     */
    public final View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null) {
                return;
            }
            if (!videoPlayer.isPrepared()) {
                fetchIntroMedia(muted);
                return;
            }


            // A zero duration triggers a new fetch rather than a replay.
            if (videoPlayer.getPlayer().getDuration() == 0) {
                if (YMKNetworkAPI.isNetworkAvailable()) {
                    fetchIntroMedia(muted);
                } else {
                    VideoConsultationUtility.showCheckConnectionDialog(getActivity());
                }
            }
        }


    };


    /**
     * Toggles mute only while the intro is actually playing. setMuted flips the field and icon
     * first, and then the new value is applied to the player.
     */
    public final View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoPlayer == null) {
                return;
            }
            if (videoPlayer.isPrepared() && videoPlayer.getPlayer().isPlaying()) {
                setMuted(!muted);
                videoPlayer.setMute(muted);
            }
        }
    };


    /**
     * Method reference kept as a field so setupRefresh registers the same instance every time.
     */
    public final SwipeRefreshLayout.OnRefreshListener refreshListener = this::onRefresh;

    /**
     * Login result handler passed to AccountManager.login from handleCall. On success, a missing
     * user id opens the launcher; otherwise the isBA check opens the launcher when it returns a
     * result and reloads brands when it returns none. An isBA error shows a dialog whose OK also
     * opens the launcher. Cancel and fail leave the page as it is.
     */
    public final AccountManager.LoginCallback accountListener = new AccountManager.LoginCallback() {

        @Override
        public void onSuccess(String accountId) {
            final Long login = AccountManager.getUserId();
            if (login == null) {
                openLauncher();
                return;
            }
            DoNetworkBA.isBA(login).chainTo(new PromisedTask.ResultTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
                @Override
                public void onResult(DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
                    if (result != null && result.getResult() != null) {
                        openLauncher();
                    } else {
                        loadBrands();
                    }
                }
                @Override
                public void onError(PromisedTask.TaskError error) {
                    DoNetworkManager.getLogger().onRemove(TAG, "[onError]isBA:" + error);
                    if (getActivity() != null) {
                        VideoConsultationUtility.showErrorDialog(getActivity(), this::onDialogOk);
                    }
                }

                private void onDialogOk(DialogInterface d, int w) {
                    openLauncher();
                }
            });
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFail() {

        }
    };

    /**
     * Only flags the page as seen; it does not reload anything.
     */
    @Override
    public void resetState() {
        Log.debug(TAG, "Set hasBeenSeen true");
        hasBeenSeen = true;
    }

    /**
     * Refreshes userInfo and coinBalance from the server for a logged-in user when the call is not
     * free. The result also updates AccountManager's cached info but does not redraw the balance
     * prompt; the new balance appears the next time showCallButton runs.
     */
    @Override
    public void refreshData() {
        final Long login = AccountManager.getUserId();
        if (login != null && !freeCall) {
            final String token = AccountManager.getAccountToken();
            NetworkUser.queryUserInfo(login, login, token).chainTo(new PromisedTask.ResultTask<UserInfo>() {
                @Override
                public void onResult(UserInfo userInfo) {
                    if (userInfo != null) {
                        // update credit info
                        BridaTixFragment.this.userInfo = userInfo;
                        AccountManager.updateUserInfo(token, userInfo, false);
                        // Missing credit gives 0; otherwise both coin kinds are summed, for
                        // example 30 + 20 = 50.
                        coinBalance = userInfo.credit != null ? BooleanUtils.toLong(userInfo.credit.credit) + BooleanUtils.toLong(userInfo.credit.timeLimitCoin) : 0L;
                    }
                }
            });
        }
    }

    /**
     * Only inflates the layout and binds views and click listeners; the player and data loads
     * start in onActivityCreated.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_calling_wall, container, false);

        refreshLayout = view.findViewById(R.id.pullToRefreshLayout);
        callButton = view.findViewById(R.id.btnCall);
        promptText = view.findViewById(R.id.prompt);
        coinPerMinText = view.findViewById(R.id.coinPerMin);
        balancePromptText = view.findViewById(R.id.balancePrompt);
        freePromptText = view.findViewById(R.id.freePrompt);
        coinPerMinArea = view.findViewById(R.id.coinPerMinArea);
        noBrandPage = view.findViewById(R.id.no_brand_page);
        underagePage = view.findViewById(R.id.underage_page);
        videoFrame = view.findViewById(R.id.video_frame);
        playButton = view.findViewById(R.id.btnPlay);
        statusView = view.findViewById(R.id.status_view);
        introVideoPreview = view.findViewById(R.id.introVideoPreview);
        remindMeButton = view.findViewById(R.id.btnRemindMe);
        noBAPromptText = view.findViewById(R.id.noBAPrompt);
        remindMeText = view.findViewById(R.id.textRemindMe);
        remindCheckIcon = view.findViewById(R.id.iconCheck);
        muteButton = view.findViewById(R.id.btnMute);

        // The frame, play button and cover share one listener, so tapping any of them starts or
        // retries the intro.
        videoFrame.setOnClickListener(videoClickListener);
        playButton.setOnClickListener(videoClickListener);
        introVideoPreview.setOnClickListener(videoClickListener);
        muteButton.setOnClickListener(muteClickListener);

        return view;
    }

    /**
     * Creates the intro player once the activity exists, sizes the video frame, loads the intro
     * cover from settings and enables pull to refresh.
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        {
            // Created here rather than in onCreateView because it needs the activity; released in
            // onDestroyView.
            videoPlayer = LivePlayer.create(
                    getActivity(),
                    videoFrame,
                    playerListener,
                    false,
                    LoggerFactory.createPlayerLogger());

            videoPlayer.setAutoPlay(true);
            // The status overlay is shown only when the developer preference returns true.
            videoPlayer.setStatusView(statusView, DaltaRexPrefs.isDeveloperShowPlayerStatusView());
        }


        // The frame is a square sized from the screen width: 70% when there are no hardware keys
        // and 80% otherwise. A 1080 px wide screen gives 756 px or 864 px.
        if (hasNoHardwareKeys(getActivity())) {
            videoFrame.getLayoutParams().height =(int) (ResourceUtils.getScreenWidth() * 0.7) ;
            videoFrame.getLayoutParams().width =(int) (ResourceUtils.getScreenWidth() * 0.7) ;
        } else {
            videoFrame.getLayoutParams().height =(int) (ResourceUtils.getScreenWidth() * 0.8) ;
            videoFrame.getLayoutParams().width  =(int) (ResourceUtils.getScreenWidth() * 0.8) ;
        }
        // Needed because the layout params were changed in place.
        videoFrame.requestLayout();

        // Only the cover is shown here. The video itself is prepared by fetchIntroMedia once brand
        // details appear or the user taps the frame.
        DoNetworkManager.fetch().toSingle().observeOn(SchedulerProvider.mainThread())
                .subscribe(this::loadIntroMedia, this::onIntroError);

        setupRefresh();
    }

    /**
     * Disposes the page-title subscriptions collected by showBrandDetails.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Releases the player together with the view, because the player was created on videoFrame.
     */
    @Override
    public void onDestroyView() {
        Log.debug(TAG, getClass().getName() + " Lifecycle: onDestroyView");
        super.onDestroyView();
        releasePlayer();
    }

    /**
     * Up to API 23 the player pauses in onPause; newer versions pause in onStop instead, matching
     * multi-window behaviour where a paused activity can still be visible.
     */
    @Override
    public void onPause() {
        Log.debug(TAG, getClass().getName() + " Lifecycle: onPause");
        super.onPause();
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
            pauseOnLifecycle();
        }
    }

    @Override
    public void onResume() {
        Log.debug(TAG, getClass().getName() + " Lifecycle: onResume");
        super.onResume();
        // Runs on every resume: it refreshes the visibility flag and cached user info and starts a
        // fresh brand load, so returning from login or a call shows current data.
        hasBeenSeen = getUserVisibleHint();
        Log.debug(TAG, "getUserVisibleHint in onResume: " + hasBeenSeen);
        userInfo = AccountManager.getUserInfo();
        loadBrands();
    }

    @Override
    public void onStop() {
        Log.debug(TAG, getClass().getName() + " Lifecycle: onStop");
        super.onStop();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            pauseOnLifecycle();
        }
    }

    /**
     * Only hiding has an effect: playback pauses when the page is no longer visible, but becoming
     * visible does not resume it.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {
            pausePlayer();
        }
    }

    /**
     * Whether the device has neither a permanent menu key nor a hardware back key.
     */
    public static boolean hasNoHardwareKeys(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * One on one needs a minimum app version, the server switch and device support.
     */
    public static boolean isOneOnOneSupported(DoNetworkManager settingsResponse) {
        // A null response or any null nested object returns false before the version, flag and
        // device checks run.
        return settingsResponse != null && settingsResponse.response != null && settingsResponse.response.misc != null
                && settingsResponse.response.misc.appVer != null
                && !TextUtils.isEmpty(settingsResponse.response.misc.appVer.minimum)
                && settingsResponse.response.enableConsult && ActivityLauncher.isDeviceSupported();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Clearing the flag also stops the swipe spinner; setting it true does not start the spinner.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;

        if (!refreshing && refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Uses the same main-style colour for all four spinner colour slots.
     */
    public final void setupRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(R.color.bc_color_main_style, R.color.bc_color_main_style, R.color.bc_color_main_style, R.color.bc_color_main_style);
            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(refreshListener);
        }
    }

    /**
     * A swipe during a load stops the spinner instead of starting a second load; the running load
     * still completes and updates the page.
     */
    private void onRefresh() {
        if (!isRefreshing()) {
            loadBrands();
        } else {
            setRefreshing(false);
        }
    }

    /**
     * Error path for loadBrands. An IllegalStateException comes from resolveBrandResult when
     * one-on-one is unsupported. Every other error shows the page in its unavailable state plus a
     * connection dialog.
     */
    public final void onInitError(Throwable throwable) {
        if (getActivity() == null) {
            return;
        }
        // The not-supported dialog sends the user home and finishes the activity; no server error
        // dialog is posted then.
        if (throwable instanceof IllegalStateException) {
            showNotSupportedDialog(getActivity());
            return;
        }
        DoNetworkManager.getLogger().onRemove(TAG, "[onError] initUI listBrands: " + throwable);
        // With available set to false, the call button stays disabled if service hours are open;
        // otherwise the reminder is shown.
        showBrandDetails(false);
        Globals.runOnUIThread(() -> VideoConsultationUtility.showCheckConnectionDialog(getActivity()));
    }

    /**
     * Its signature matches an Rx Consumer, so it can be used directly as an error callback.
     */
    public static void logError(Throwable throwable) throws Exception {
        Log.debug(TAG, throwable.toString());
    }

    /**
     * Makes the video frame visible even when the settings request for the cover failed.
     */
    private void onIntroError(Throwable throwable) throws Exception {
        videoFrame.setVisibility(View.VISIBLE);
        Log.debug(TAG, throwable.toString());
    }

    /**
     * Falls back to the bundled bold free-call prompt when the server texts are missing or empty.
     */
    private void onPageTitleError(Throwable throwable) throws Exception {
        Log.warnThrowable(TAG, "Something wrong when getServerText", throwable);
        promptText.setText(Html.fromHtml(ResourceUtils.getString(R.string.video_chat_free_prompt_bold)));
    }

    /**
     * Picks the page title, preferring the second text over the first. For ["A","B"] it returns
     * "B"; for ["A",""] or ["A"] it returns "A". A null or empty list, or [""], throws, and the
     * error reaches onPageTitleError.
     */
    public static String pickPageTitle(DoNetworkMisc.ServerTexts serverTexts) throws Exception {
        if (serverTexts == null || CollectionUtils.isEmpty(serverTexts.getTexts())) {
            throw new IllegalArgumentException("theCallPageTitleFromServer is empty");
        }

        if (serverTexts.getTexts().size() > 1 && !TextUtils.isEmpty(serverTexts.getTexts().get(1))) {
            return serverTexts.getTexts().get(1);
        }

        if (TextUtils.isEmpty(serverTexts.getTexts().get(0))) {
            throw new IllegalArgumentException("theCallPageTitleFromServer is empty");
        }

        return serverTexts.getTexts().get(0);
    }

    /**
     * The server text is rendered as HTML so it can carry markup.
     */
    private void setPageTitle(String theCallPageTitleFromServer) throws Exception {
        Log.debug(TAG, "theCallPageTitleFromServer: " + theCallPageTitleFromServer);
        promptText.setText(Html.fromHtml(theCallPageTitleFromServer));
    }

    /**
     * Shows the cover from settings and reveals the play and mute buttons only when an intro video
     * URL is present; a response without misc throws.
     */
    private void loadIntroMedia(final DoNetworkManager response_) throws Exception {
        if (response_ == null || response_.response == null || response_.response.misc == null) {
            throw new IllegalArgumentException("The response is null");
        }
        final DoNetworkManager.Response.Misc misc = response_.response.misc;
        showIntroCover(misc.introCover, !StringUtils2.isEmpty(misc.introVideo));
    }

    /**
     * Sets the cover only if none has been drawn yet, then prepares the video when a URL exists.
     * The stream type is inferred from the URL's last path segment, so the file extension decides
     * between formats such as HLS and DASH.
     */
    private void applyIntro(final boolean autoPlay, final DoNetworkManager response) throws Exception {
        if (response == null || response.response == null || response.response.misc == null) {
            return;
        }

        final DoNetworkManager.Response.Misc misc = response.response.misc;
        String introUrl = misc.introVideo;
        String introCover = misc.introCover;

        if (introVideoPreview.getDrawable() == null && introCover != null) {
            showIntroCover(introCover, introUrl != null);
        }

        if (introUrl != null) {
            final Uri uri = Uri.parse(introUrl);
            playIntroVideo(uri, Util.inferContentType(uri.getLastPathSegment()), autoPlay);
        }
    }

    /**
     * Skips preparing when the activity is gone. The mute value is applied to both the player and
     * the mute icon so the two agree.
     */
    public final void playIntroVideo(final Uri uri, final int type, final boolean mute) {
        final FragmentActivity activity = getActivity();
        if (!HangupListeners.activityAlive(activity).isAlive()) {
            return;
        }

        videoPlayer.prepare(activity, true, uri, type, LivePlayer.VideoControlMode.NORMAL);
        videoPlayer.setMute(mute);
        setMuted(mute);
    }

    /**
     * Hook called from onPause or onStop depending on the API level; it only pauses.
     */
    public void pauseOnLifecycle() {
        pausePlayer();
    }

    /**
     * Pauses first so the cover and play button are restored, then frees the player.
     */
    public void releasePlayer() {
        pausePlayer();
        videoPlayer.release();
    }

    /**
     * Acts only on a prepared player. Pausing also brings back the play button and cover so the
     * user can restart playback.
     */
    public void pausePlayer() {
        if (videoPlayer != null && videoPlayer.isPrepared()) {
            videoPlayer.pause();
            playButton.setVisibility(View.VISIBLE);
            introVideoPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The single place that updates the field and the icon together.
     */
    public final void setMuted(final boolean mute) {
        muted = mute;
        muteButton.setImageResource(mute ? R.drawable.btn_1on1_intro_video_sound_off : R.drawable.btn_1on1_intro_video_sound_on);
    }

    /**
     * Loads settings, server time and the first brand in one zip, and any failure goes to
     * onBrandLoadFailed. It does nothing while the underage page is shown, so once that page
     * appears a reload never replaces it.
     */
    public final void loadBrands() {
        if (underagePage.getVisibility() == View.VISIBLE) {
            return;
        }
        // Set before the early exits so each of them can clear it with setRefreshing(false).
        setRefreshing(true);
        if (getActivity() == null) {
            setRefreshing(false);
            return;
        }


        if (!YMKNetworkAPI.isNetworkAvailable()) {
            setRefreshing(false);
            VideoConsultationUtility.showNetworkUnavailableDialog(getActivity());
            return;
        }

        // listBrands is asked for one brand starting at offset 0.
        Single.zip(
                DoNetworkManager.fetch().toSingle(),
                DoNetworkMisc.getServerTime().toSingle(),
                DoNetworkBrand.listBrands(AccountManager.getCountryCode(), 0L, 1).toSingle(),
                this::resolveBrandResult
        ).subscribeOn(IoScheduler.io())
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(this::onBrandLoaded, this::onBrandLoadFailed);
    }
        /**
         * Combiner for the zip in loadBrands. It records the server clock offset, stores the
         * minimum app version and minimum age, then returns the first listed brand, or the default
         * brand when the list is empty. Unsupported one-on-one throws IllegalStateException, and a
         * missing list or default brand throws IllegalArgumentException; both reach onInitError.
         */
        private DoNetworkBrand.BrandResult resolveBrandResult(DoNetworkManager settingsResponse, DoNetworkMisc.ServerTime serverTime, DoNetworkBrand.ListBrandResult brandListResult) throws Exception {
        // Don't show if 1 on 1 not supported
        serverTimeOffset = serverTime.getTime() - System.currentTimeMillis();
        if (!isOneOnOneSupported(settingsResponse)) {
            throw new IllegalStateException("1 on 1 not supported");
        } else { //Get app ver info
            final DoNetworkManager.Response.Misc misc = settingsResponse.response.misc;
            minAppVersion = misc.appVer.minimum;
            minAge = misc.minAge;
        }

        if (brandListResult == null || brandListResult.getDefaultBrand() == null) {
            throw new IllegalArgumentException("ListBrandResult is null");
        } else if (!CollectionUtils.isEmpty(brandListResult.getBrands())) {
            return brandListResult.getBrands().get(0);
        } else {
            //Default BA primary
            return brandListResult.getDefaultBrand();
        }
    }

    /**
     * Clears the refresh state before handling the error.
     */
    private void onBrandLoadFailed(Throwable throwable) throws Exception {
        setRefreshing(false);
        onInitError(throwable);
    }


    /**
     * True when the call is free, the rate is zero or no user is known. showCallButton uses it to
     * show the free prompt and to avoid dividing by a zero rate.
     */
    public final boolean isFreeCallOrNoCoins() {
        return freeCall || getCoinPerMin() == 0 || userInfo == null;
    }

    public final int getCoinPerMin() {
        return brandResult != null ? brandResult.getCoinPerMin() : 0;
    }

    /**
     * resetCoinBalance is true when the brand's rate is zero and makes the call free; test free
     * mode does the same. Only the first call has any effect.
     */
    public final void initCreditInfo(boolean resetCoinBalance) {
        if (!creditInitialized) {
            return;
        }
        creditInitialized = false;

        coinBalance =  userInfo != null && userInfo.credit != null ? BooleanUtils.toLong(userInfo.credit.credit) + BooleanUtils.toLong(userInfo.credit.timeLimitCoin) : 0L;
        freeCall = resetCoinBalance || TestConfigHelper.getInstance().isVideoConsultationIsFreeMode();
    }

    /**
     * Stores the result even when the activity is gone. A null result shows the unavailable state.
     * Otherwise credit is initialized, a server credit refresh starts, and the call button is
     * enabled when getAvailableCount is above zero.
     */
    private void onBrandLoaded(DoNetworkBrand.BrandResult result) throws Exception {
        setRefreshing(false);

        brandResult = result;

        if (getActivity() == null) {
            return;
        }

        if (brandResult == null) {
            showBrandDetails(false);
            VideoConsultationUtility.showCheckConnectionDialog(getActivity());
            return;
        }
        //設定畫面之前再去驗證 最新的credit
        initCreditInfo(brandResult.getCoinPerMin() == 0);
        refreshData();

        showBrandDetails(brandResult.getAvailableCount() > 0);
    }

    /**
     * Shows the brand page and fetches the intro once. It then chooses the call button or the
     * reminder from the service hours, and requests the page title. A null brandResult always
     * leads to the reminder.
     */
    public final void showBrandDetails(boolean available) {
        if (getActivity() == null) {
            return;
        }

        // show brand details ui
        noBrandPage.setVisibility(View.VISIBLE);

        if (needsIntroLoad) {
            needsIntroLoad = false;
            fetchIntroMedia(true);
        }

        // The service-hours check uses device time plus serverTimeOffset, so the decision follows
        // the server clock rather than the device clock.
        if (brandResult != null && VideoConsultationUtility.isServiceOpen(brandResult.getServiceHours(), System.currentTimeMillis() + serverTimeOffset)) {
            showCallButton(available);
        } else {
            showRemindMe();
        }

        // The title request runs on every call and is tracked so onDestroy can dispose it.
        disposables.add(DoNetworkMisc.getServerTexts(
                Arrays.asList(DoNetworkMisc.KeyOfServerTexts.CALL_PAGE_TITLE, DoNetworkMisc.KeyOfServerTexts.CALL_PAGE_RT_TITLE),
                LocaleUtils2.getDefaultLocaleTag())
                .toSingle()
                .map(BridaTixFragment::pickPageTitle)
                .subscribeOn(IoScheduler.io())
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(this::setPageTitle, this::onPageTitleError));
    }

    /**
     * Runs pass when the consent step is skipped or agreed; cancelling ends the flow with no
     * callback.
     */
    public final void checkLogin(final Runnable pass) {
        loginChecker.showConsentIfNeeded(getActivity(), new BipaDialogBridge(
                getActivity(),
                new BipaDialogCallback() {
                    @Override
                    public void onSkipped() {
                        pass.run();
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }

                    @Override
                    public void onAgree() {
                        pass.run();
                    }
                }));
    }

    /**
     * Fills the call area. When available, the button is enabled and bound to a CallNowListener
     * that captures the current rate, and the prompt shows either the free text or the callable
     * minutes. When not, the button is greyed out and a no-advisors message replaces the prompts.
     */
    public final void showCallButton(boolean available) {
        final int coinPerMin = getCoinPerMin();
        coinPerMinText.setText(String.format(getString(R.string.coin_per_min), String.valueOf(coinPerMin)));
        noBAPromptText.setVisibility(View.GONE);
        remindMeButton.setVisibility(View.GONE);
        callButton.setVisibility(View.VISIBLE);
        if (available) {
            callButton.setEnabled(true);
            callButton.setColor(getResources().getColor(R.color.receive_call_btn_background));
            callButton.setOnClickListener(new CallNowListener(coinPerMin));

            if (isFreeCallOrNoCoins() || coinPerMin == 0) {
                coinPerMinArea.setVisibility(View.GONE);
                balancePromptText.setVisibility(View.GONE);
                freePromptText.setVisibility(View.VISIBLE);
            } else {
                // Whole minutes the balance covers, by integer division: 47 coins at 10 per minute
                // shows 4. The free branch above ensures the rate is not zero here.
                final String balancePrompt = String.format(getString(R.string.your_call_minutes_available_without_balance), String.valueOf(coinBalance / coinPerMin));
                balancePromptText.setText(balancePrompt);
                coinPerMinArea.setVisibility(View.VISIBLE);
                balancePromptText.setVisibility(View.VISIBLE);
                freePromptText.setVisibility(View.GONE);
            }
        } else {
            callButton.setEnabled(false);
            callButton.setColor(getResources().getColor(R.color.call_btn_disable_background));
            coinPerMinArea.setVisibility(View.GONE);
            freePromptText.setVisibility(View.GONE);

            balancePromptText.setText(R.string.no_beauty_advisors_are_available_now);
            balancePromptText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click handler for the call button. The rate is fixed when the button is bound, while
     * balance, freeCall, userInfo and minAge are read from the fragment at click time.
     */
    public class CallNowListener implements View.OnClickListener {

        public final int coinPerMin;

        public CallNowListener(int coinPerMin) {
            this.coinPerMin = coinPerMin;
        }

        @Override
        public void onClick(View v) {
            tracking.EventLogger.logEvent("BA1on1_call_now_click", null);
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper.setSourceId("BA11");
            // brandResult is non-null here, because showCallButton is only reached when it is set.
            new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.CALL_NOW)
                    .setBrandId(String.valueOf(brandResult.getId()))
                    .send();

            if (getActivity() == null) {
                return;
            }

            handleCall();
        }

        /**
         * Checks run in order: network, minimum app version, signed-in user, minimum age, then
         * consent and permissions before startCallFlow. Each failing check shows its own dialog
         * and stops. Without userInfo, the user gets the age dialog when the daily prompt is due,
         * or else the login flow, whose result goes to accountListener.
         */
        public final void handleCall() {
            if (!YMKNetworkAPI.isNetworkAvailable()) {
                VideoConsultationUtility.showNetworkUnavailableDialog(getActivity());
                return;
            }

            if (VideoConsultationUtility.isNewerThanAppVersion(minAppVersion)) {
                VideoConsultationUtility.showUpdateRequiredDialog(getActivity(), null);
                return;
            }

            final UserInfo user = userInfo;
            if (user == null) {
                if (VideoConsultationUtility.shouldShowDailyPrompt()) {
                    VideoConsultationUtility.showAgeVerificationDialog(getActivity(), this::onRegisterRequested, this::onUnderageConfirmed);
                } else {
                    RegisterEvent.logEvent("1to1_call_limit", null);
                    AccountManager.login(new AccountManager.LoginRequest.Builder(getActivity(), accountListener)
                            .setTitle(getString(R.string.user_main_register_title))
                            .setDescription(getString(R.string.user_main_register_desc))
                            .build());

                }
                return;
            }

            // Age is computed for today's date and compared with minAge from settings; an age of
            // 17 with minAge 18 shows the minimum-age message.
            int year = AccountManager.getAge(new Date());
            if (year < minAge) {
                VideoConsultationUtility.showMessageDialog(getActivity(), String.format(getString(R.string.min_age_prompt), minAge), null);
                return;
            }

            checkLogin(this::requestPermissionAndCall);
        }

        /**
         * Age-dialog path that continues through consent and permissions to a guest call without
         * userInfo.
         */
        private void onRegisterRequested() {
            checkLogin(this::requestPermissionAndCallAnonymous);
        }
        /**
         * The other age-dialog path; it replaces the brand page with the underage page.
         */
        private void onUnderageConfirmed() {
            showUnderagePage();
        }

        private void callAsGuest() {
            startVideoCall(null);
        }

        /**
         * Free or zero-rate calls start at once. Otherwise, with coinPerMin 10: a balance of 9
         * shows the not-enough-coins dialog, 47 (4 minutes) shows the low-balance dialog whose
         * confirm still calls, and 50 (5 minutes) starts the call directly.
         */
        private void startCallFlow() {
            if (coinPerMin == 0 || freeCall) {
                startVideoCall(userInfo);
                return;
            }
            if (coinBalance < coinPerMin) {
                VideoConsultationUtility.showNotEnoughCoinsDialog(getActivity(), null, null);
            } else if (coinBalance / coinPerMin < 5L) {
                VideoConsultationUtility.showLowBalanceDialog(getActivity(), null, this::onConfirmCallWithoutBalance, coinBalance, coinPerMin);
            } else {
                startVideoCall(userInfo);
            }
        }

        /**
         * Both callbacks are startCallFlow, so the flow continues whichever one the helper
         * invokes.
         */
        private void requestPermissionAndCall() {
            permissionHint.requestPrimaryPermissions(getActivity(), PermissionHint.Type.VIDEO_CONSULTATION_DO_NOTHING_WHEN_FAILED,
                    VideoConsultationCameraCtrl.getCameraPermissions(), VideoConsultationCameraCtrl.collectPermissions(), this::startCallFlow, this::startCallFlow);
        }

        /**
         * Same request as above, but both callbacks end in a guest call.
         */
        private void requestPermissionAndCallAnonymous() {
            permissionHint.requestPrimaryPermissions(getActivity(), PermissionHint.Type.VIDEO_CONSULTATION_DO_NOTHING_WHEN_FAILED,
                    VideoConsultationCameraCtrl.getCameraPermissions(), VideoConsultationCameraCtrl.collectPermissions(), this::callAsGuest, this::callAsGuest);
        }

        /**
         * Confirm button of the low-balance dialog; it starts the call despite the low balance.
         */
        private void onConfirmCallWithoutBalance(DialogInterface dialog, int which) {
            startVideoCall(userInfo);
        }




    }

    /**
     * Shows a one-button dialog whose OK opens the launcher and finishes the activity; skipped
     * when the activity is no longer alive.
     */
    public static void showNotSupportedDialog(@NonNull final Activity activity) {
        if (!HangupListeners.activityAlive(activity).isAlive()) {
            return;
        }
        new AlertDialog.StyledBuilder(activity).setNoTitle()
                .setMessageRes(R.string.not_support_video_consultation)
                .setPositiveButtonRes(R.string.dialog_Ok, (dialog, which) -> exitOnDismiss(activity, dialog, which)).show10();
    }

    /**
     * Dismisses the dialog before the activity is finished.
     */
    public static void exitOnDismiss(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityLauncher.startLauncher(activity);
        activity.finish();
    }



    /**
     * Replaces the call area with the no-advisor prompt and a reminder button. While a reminder
     * exists, the button is half transparent with a check icon and a "set up" label; otherwise it
     * is fully opaque. A new RemindMeListener is bound each time this runs.
     */
    public final void showRemindMe() {
        noBAPromptText.setVisibility(View.VISIBLE);
        remindMeButton.setVisibility(View.VISIBLE);
        callButton.setVisibility(View.GONE);
        balancePromptText.setVisibility(View.GONE);
        freePromptText.setVisibility(View.GONE);
        coinPerMinArea.setVisibility(View.GONE);
        noBAPromptText.setText(buildNoBAPrompt());
        remindMeButton.setAlpha(OneOnOneRemindService.hasReminders() ? 0.5f : 1f);
        remindMeText.setText(OneOnOneRemindService.hasReminders() ? R.string.you_have_set_up_a_reminder : R.string.remind_me_when_service_hours_begin);
        remindCheckIcon.setVisibility(OneOnOneRemindService.hasReminders() ? View.VISIBLE : View.GONE);

        remindMeButton.setOnClickListener(new RemindMeListener());
    }


    /**
     * Adds the brand's service time text on a new line when it exists; without a brand, only the
     * fixed prompt is returned.
     */
    public final CharSequence buildNoBAPrompt() {
        final String serviceHours = brandResult != null ? brandResult.getServiceTimeText() : null;
        return getString(R.string.no_ba_prompt) + (serviceHours != null ? "\n" + serviceHours : "");
    }

    /**
     * Requests a call id, then enters the meeting as the given user or, when userInfo is null, as
     * the guest account returned with the call id. A guest needs an id other than -1 and a
     * non-empty token, and both cases need a non-empty call id; otherwise a toast is shown. Errors
     * are only logged.
     */
    public final void startVideoCall(@Nullable final UserInfo userInfo) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        DoNetworkCall.requestCallId().toSingle().observeOn(SchedulerProvider.mainThread()).subscribe(new Consumer<DoNetworkCall.GetCallIdResponse>() {
            @Override
            public void accept(DoNetworkCall.GetCallIdResponse getCallIdResponse) throws Exception {
                YMKOneToOneCallingEvent.previousPage = YMKOneToOneCallingEvent.PreviousPage.ONE_TO_ONE.name;
                boolean isGuest = userInfo == null && getCallIdResponse != null && getCallIdResponse.getGuestAccountId().longValue() != -1L && !StringUtils2.isEmpty(getCallIdResponse.getGuestToken());

                if ((isGuest || userInfo != null) && !StringUtils2.isEmpty(getCallIdResponse.getCallId())) {

                    DoNetworkBrand.ExtraInfo extraInfo = brandResult.getExtraInfo();
                    final MeetingInfo.Builder builder = new MeetingInfo.Builder()
                            .setCallId(getCallIdResponse.getCallId())
                            .setGuest(isGuest)
                            .setIsBA(false)
                            .setAccountId(isGuest ? getCallIdResponse.getGuestAccountId().longValue() : Preconditions2.checkNotNull(userInfo).id)
                            .setAccountToken(isGuest ? getCallIdResponse.getGuestToken() : AccountManager.getAccountToken())
                            .setDisplayName(isGuest ? PfCommons.getContext().getString(R.string.guest_caller) : Preconditions2.checkNotNull(userInfo).displayName)
                            .setConsultId(String.valueOf(brandResult.getId()))
                            .setTrialFlag(extraInfo != null ? extraInfo.isTrial() : false)
                            .setCallType(0)
                            .setFreeMode(freeCall);
                    // The activity captured at the start is finished after entering the meeting,
                    // so this page closes.
                    VideoConsultationUtility.enterMeeting(getActivity(), builder.build(), false);
                    activity.finish();
                } else {
                    ToastHelper.show("Something wrong. !isGuest && userInfo == null");
                }
            }
        }, ErrorConsumers.errorLogger);
    }




    /**
     * Starts LauncherActivity and finishes the host, so this page is closed rather than left
     * underneath.
     */
    public final void openLauncher() {
        if (getActivity() == null) {
            return;
        }
        startActivity(new Intent(getActivity(), LauncherActivity.class));
        getActivity().finish();
    }

    /**
     * display decides whether the play and mute buttons show, and INVISIBLE keeps their space. The
     * cover is cached on disk, and the frame becomes visible when the image is set or the load is
     * cleared.
     */
    public final void showIntroCover(String url, boolean display) {
        playButton.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
        muteButton.setVisibility(display ? View.VISIBLE : View.INVISIBLE);

        Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        introVideoPreview.setImageDrawable(drawable);
                        videoFrame.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        videoFrame.setVisibility(View.VISIBLE);
                    }
                });
    }


    /**
     * Fetches settings again and hands them to applyIntro on the main thread; errors are only
     * logged.
     */
    public final void fetchIntroMedia(final boolean mute) {
        DoNetworkManager.fetch().toSingle().observeOn(SchedulerProvider.mainThread())
                .subscribe(settingsResponse -> applyIntro(mute, settingsResponse), throwable -> logError(throwable));
    }



    /**
     * Swaps the brand page for the underage page and disables pull to refresh; loadBrands also
     * stops once this page is visible. The two buttons are looked up inside the page and bound
     * only if present.
     */
    public final void showUnderagePage() {
        refreshLayout.setEnabled(false);
        underagePage.setVisibility(View.VISIBLE);
        noBrandPage.setVisibility(View.GONE);
        View mb = underagePage.findViewById(R.id.launcherMakeupCamBtn);
        if (mb != null) {
            mb.setOnClickListener(view -> onMakeupClick(view));
        }
        TextView txt = underagePage.findViewById(R.id.btn_browse_hot_trend);
        if (txt != null) {
            // The &nbsp and &gt entities append a non-breaking space and a > sign to the label.
            txt.setText(Html.fromHtml(ResourceUtils.getString(R.string.underage_browse_hot_trend_btn) + "&nbsp&gt"));
            txt.setOnClickListener(this::openHotTrends);
        }
    }

    /**
     * Runs the consent check first, then the camera permission request.
     */
    private void onMakeupClick(View v) {

        checkLogin(this::checkCameraPermission);
    }

    /**
     * Both callbacks open the camera, so it opens whichever one the helper invokes.
     */
    private void checkCameraPermission() {
        if (!HangupListeners.isActivityAlive(getActivity())) {
            return;
        }
        final Runnable openSetting = this::openCameraSettings;
        permissionHint.requestPrimaryPermissions(getActivity(), PermissionHint.Type.VIDEO_CONSULTATION_CAMERA,
                CameraCtrl.getCameraPermissions(), CameraCtrl.collectPermissions(), openSetting, openSetting);
    }

    /**
     * Opens the launcher on the search tab and closes this page.
     */
    private void openHotTrends(View vv) {
        if (!HangupListeners.isActivityAlive(getActivity())) {
            return;
        }

        Intent launcherIntent = new Intent(getActivity(), LauncherActivity.class);
        launcherIntent.putExtra("TabPage", MainActivity.TabPage.SEARCH);
        startActivity(launcherIntent);
        getActivity().finish();
    }

    private void openCameraSettings() {
        ActivityLauncher.startCamera(getActivity(), new Intent());
    }

    /**
     * Toggles the reminder in the background. The current state is read when the click builds the
     * chain. toggleReminder registers or unregisters, verifyReminderResult checks the new state,
     * and showReminderState updates the button and shows a dialog. inFlight blocks overlapping
     * toggles until a dialog button clears it.
     */
    public class RemindMeListener implements View.OnClickListener {

        /**
         * Set when a toggle starts; cleared only by the result dialog's OK or the error dialog's
         * callback.
         */
        public boolean inFlight;
        /**
         * The state the last toggle aims for: true when registering and false when cancelling.
         */
        public boolean remindRequested;

        @Override
        public void onClick(View v) {
            // Single.just evaluates hasReminders on the clicking thread. When the filter drops the
            // value, toSingle emits FALSE, which leaves the UI unchanged.
            Single.just(OneOnOneRemindService.hasReminders())
                    .flatMap(this::toggleReminder)
                    .filter(this::verifyReminderResult)
                    .toSingle(Boolean.FALSE)
                    .subscribeOn(IoScheduler.io())
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe(this::showReminderState, this::onReminderError);
        }

        /**
         * While a toggle is in flight, returns FALSE so nothing changes. Otherwise it records the
         * target state, logs the matching analytics event and starts the register or unregister
         * call for the brand id.
         */
        private SingleSource<Boolean> toggleReminder(Boolean remind) throws Exception {
            if (inFlight) {
                return Single.just(Boolean.FALSE);
            }

            inFlight = true;
            // The target is the opposite of the state read at click time.
            remindRequested = !remind;
            final String brand = String.valueOf(brandResult.getId());

            if (remindRequested) {
                tracking.EventLogger.logEvent("BA1on1_remind_me_click", null);
                veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper.setSourceId("BA11");

                new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.REMIND_ME)
                        .setBrandId(brand)
                        .send();
                return OneOnOneRemindService.registerReminderAsync(brand);
            } else {
                tracking.EventLogger.logEvent("BA1on1_cancel_reminder_click", null);

                new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.CANCEL_REMINDER)
                        .setBrandId(brand)
                        .send();
                return OneOnOneRemindService.unregisterReminderAsync(brand);
            }
        }

        /**
         * A reported success must match the service's reminder state: a match passes, and a
         * mismatch throws and reaches onReminderError. A failed action is filtered out.
         */
        private boolean verifyReminderResult(Boolean actionSuccess) throws Exception {
            if (actionSuccess) {
                if (remindRequested != OneOnOneRemindService.hasReminders()) {
                    throw new IllegalStateException("The action result not meets the expectation.");
                }
                return remindRequested == OneOnOneRemindService.hasReminders();
            } else {
                return false;
            }

        }

        /**
         * Only a verified success updates the button and shows the confirmation dialog, whose OK
         * clears inFlight.
         */
        private void showReminderState(Boolean remind) throws Exception {
            if (remind) {
                remindMeButton.setAlpha(remindRequested ? 0.5f : 1f);
                remindMeText.setText(remindRequested ? R.string.you_have_set_up_a_reminder : R.string.remind_me_when_service_hours_begin);
                remindCheckIcon.setVisibility(remindRequested ? View.VISIBLE : View.GONE);
                showReminderDialog(remindRequested, this::onReminderDialogOk);
            }
        }

        /**
         * Shows the error dialog; its callback clears inFlight so the button works again.
         */
        private void onReminderError(Throwable throwable) throws Exception {
            Log.debug(TAG, "Click Remind Me button fail, throwable: " + throwable);
            VideoConsultationUtility.showErrorDialog(BridaTixFragment.this.getActivity(), (dialog, which) -> onReminderDialogCancel(dialog, which));
        }

        private void onReminderDialogCancel(DialogInterface dialog, int which) {
            inFlight = false;
        }

        private void onReminderDialogOk(DialogInterface dialog, int which) {
            inFlight = false;
        }
    }

    /**
     * A new reminder gets a title and the register message, while a cancelled one gets only the
     * unregister message. The dialog cannot be cancelled, so the user must press OK, which runs
     * the listener.
     */
    public void showReminderDialog(boolean isSubscribe, DialogInterface.OnClickListener listener) {
        if (getActivity() == null) {
            return;
        }

        final AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(getActivity());
        if (isSubscribe) {
            builder.setTitleRes(R.string.reminded_register_title);
        } else {
            builder.setNoTitle();
        }
        builder.setMessageRes(isSubscribe ? R.string.reminded_register_prompt : R.string.reminded_unregister_prompt)
                .setPositiveButtonRes(R.string.dialog_Ok, listener)
                .setCancelable(false)
                .show10();

    }
}
