/*
 * Runs the opening tutorial: a ViewPager of tutorial pages with indicator dots that auto-advances
 * every three seconds, and appends an IAP web-store page as the last page once the hosted web
 * content reports it is ready. Which pages appear depends on whether the user counts as upgraded,
 * on the China store, and on a one-to-one login mode that shows one login page plus an intro video
 * taken from a remote config. onCreate builds the pages and wires listeners, and onResume triggers
 * the first onPageSelected, which logs the page and drives auto-slide and video playback. Skip,
 * get-started, back, tap and sign-in results all lead to finishTutorial or openNextScreen, which
 * route to an action URL, a subscription promo, the web store or the launcher. Leaving is logged
 * once, with stay time and IAP preload time.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import actionurl.ActionUrlLoader;

import analytics.RegisterEvent;
import analytics.RegisterJoinPageViewEvent;
import analytics.RegisterJoinUsageEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.PopupSubscribeEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneConsultationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOpeningTutorialEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.InterstitialHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.Usage;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationComponents;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.wigpreviewview.PreviewGestureDetector;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.js.BcEvent;
import com.torletro.beautycircle.view.widgetpool.common.PostContentTextView;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;
import com.pf.exoplayer2.ui.LivePlayer;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;

import javax.annotation.Nullable;

import app.daltarex.DaltaRexPrefs;
import app.daltarex.LoggerFactory;

import com.google.android.exoplayer2.util.Util;

import network.NetworkTaskProvider;

import androidx.viewpager.widget.PagerAdapter;

import pagertransform.ScalePageTransformer;

import schedulers.SchedulerProvider;

import app.preferences.SubscriptionPrefs;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import w.dialogs.AlertDialog;

import app.util.HangupListeners;
import app.util.LocaleUtils2;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import intents.ActivityLauncher;

public class OpeningTutorialActivity extends IAPWebViewActivity {
    /**
     * Created only in initIntroViews, which runs only in one-to-one login mode. pauseVideo checks
     * it for null, and releaseVideoPlayer is called only in that mode.
     */
    public LivePlayer videoPlayer;
    /**
     * Guids of banners already logged with a SHOW event, so each banner is reported at most once
     * per activity instance even when its page is revisited.
     */
    public HashSet<String> shownBannerIds = new HashSet<>();
    /**
     * Current sound state of the intro video. The video click listener passes it back to
     * fetchIntroInfo, so a reload keeps the user's mute choice.
     */
    public volatile boolean soundOn = true;
    public ActionUrlLoader actionUrlHelper;
    public View videoArea;
    public ImageView videoPreview;
    public View playButton;
    public ImageView muteButton;
    public TutorialContentFragment.TutorialPagerAdapter tutorialAdapter;
    public ViewPager pager;
    public View rootView;
    public LinearLayout indicatorContainer;
    /**
     * Index of the page last reported by onPageSelected. It drives banner ids, the try-now deep
     * link, single-tap handling and auto-slide.
     */
    public int currentPage;
    public boolean isOneToOneLogin;
    public boolean fromBaPage;
    public boolean isFromSplash;
    /**
     * Null until loadTestConfig runs in onCreate. isUpgradeUser unboxes it, so no caller may reach
     * isUpgradeUser before that point.
     */
    public Boolean isUpgradedUser = null;
    /** The web pages' container (the IAP page); null when the layout has none. */
    public View webContainer;
    public final BaseFragmentActivity.Support activitySupport = new BaseFragmentActivity.Support(this);
    /**
     * Set at the end of onCreate so the first onResume skips logPageShown, because the forced
     * onPageSelected(0) already logs the first page.
     */
    public boolean firstResume;
    /**
     * Makes onResume call onPageSelected(0) once, since the pager does not report the initial page
     * to the listener on its own.
     */
    public boolean needsInitialPageSelect;
    /**
     * Lets initIntroViews auto-play the intro video only on its first run.
     */
    public boolean firstLoad = true;
    /**
     * Guards logLeave, which is called both on reaching the IAP page and in onDestroy.
     */
    public boolean leaveLogged = false;
    /**
     * Set when the user reaches the appended IAP page. releaseTimer and openNextScreen both check
     * it.
     */
    public boolean autoSwipeDone;
    /**
     * Records the visibility that the last fade of rootView targeted. It starts false, so the
     * first setIndicatorVisible(true) fades the view in.
     */
    public boolean bannerVisible;
    /**
     * True once onPagesLoaded has appended the IAP page. From then on the last tutorial page is at
     * index count-2 rather than count-1.
     */
    public boolean tutorialFinished;
    public boolean interstitialPreloaded;
    /**
     * Wall-clock start, set in onCreate. The two durations below are derived from it and stay -1
     * until measured.
     */
    public long startTime = -1L;
    public long totalDuration = -1L;
    /**
     * Time from start until the IAP page was appended. If it stays -1, logLeave reports it as
     * "na".
     */
    public long pageElapsed = -1L;

    public boolean skipSubscriptionForNewUser;
    public boolean skipSubscriptionForChurnUser;

    /**
     * Sets the registration source from the page index: 0, 1 and 2 each map to a fixed label, and
     * any other index leaves the previous source unchanged.
     */
    public static void logTutorialPage(int i) {
        if (i != 0) {
            if (i == 1) {
                RegisterEvent.setSourceType("tutorial_facereshape");
            } else if (i == 2) {
                RegisterEvent.setSourceType("tutorial_skincare");
            }
        } else {
            RegisterEvent.setSourceType("tutorial_cam");
        }
    }

    /**
     * Serves both the skip button and, in one-to-one mode, the back button. It logs SKIP first. In
     * one-to-one mode it goes through handleBackAction, because onSkipClicked returns at once in
     * that mode.
     */
    public final View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new YMKOpeningTutorialEvent.OpeningTutorialBuilder(YMKOpeningTutorialEvent.Operation.SKIP)
                    .setBannerId(currentBannerId()).setUpgradeUser(isUpgradeUser())
                    .send();
            if (isOneToOneLogin) {
                new RegisterJoinUsageEvent("back");
                handleBackAction();
            } else {
                onSkipClicked();
            }
        }
    };
    /**
     * Unboxes isUpgradedUser, so it requires loadTestConfig to have run.
     */
    public final boolean isUpgradeUser() {
        return isUpgradedUser;
    }
    /**
     * Used by the get-started button that setupLoginPanel shows to non-upgraded users whose login
     * options are hidden.
     */
    public final View.OnClickListener getStartedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onFinishClicked();
        }
    };
    /**
     * Used by the try-now button for upgraded users. Only page 0 maps to a deep link, and every
     * other page falls back to the normal finish flow.
     */
    public final View.OnClickListener tryNowListener = new View.OnClickListener() {
        public final Uri buildUri(final int index) {
            if (index == 0) {
                return (new Uri.Builder())
                        .scheme(ResourceUtils.getString(R.string.appscheme))
                        .authority(ResourceUtils.getString(R.string.action))
                        .path(ResourceUtils.getString(R.string.tryMakeupCollection))
                        .appendQueryParameter("guid","Collection_20220920_001")
                        .appendQueryParameter("LkGuid", "220819_Halloween_collection_phase1_02")
                        .appendQueryParameter("CoVer",String.valueOf(9.0f))
                        .appendQueryParameter("MkVer",String.valueOf(TemplateUtils.makeupVersion))
                        .appendQueryParameter("enterPage","Live")
                        .build();
            }
            return Uri.EMPTY;
        }

        public final void launch(final int index) {
            final Uri uri = buildUri(index);

            // Compares by reference against the same Uri.EMPTY constant that buildUri returns.
            if (Uri.EMPTY != uri) {
                Intent intent = new Intent(getApplicationContext(), DeepLinkActivity.class);
                intent.setData(uri);
                startActivity(intent);
                // Finishes after starting DeepLinkActivity, so the tutorial does not stay in the
                // back stack.
                finish();
            }
            else {
                onFinishClicked();
            }
        }

        @Override
        public void onClick(View view) {
            new YMKOpeningTutorialEvent.OpeningTutorialBuilder(YMKOpeningTutorialEvent.Operation.TRY_NOW)
                    .setBannerId(currentBannerId()).setUpgradeUser(isUpgradeUser())
                    .send();
            launch(currentPage);
        }
    };
    /**
     * True only on a restricted China build for a user who is not upgraded. It is one of the
     * inputs to shouldHideLogin.
     */
    public final boolean isRegisteredUser() {
        return PackageUtils.isRestrictedBuild() && PackageUtils.isChinaBuild() && !isUpgradeUser();
    }

    /**
     * The email, Weibo, WeChat and Facebook listeners differ only in the integer arguments passed
     * to Intents.startRegistration and in their usage label. Each first registers the visible
     * page's banner id so that a later subscribe popup can be attributed to it.
     */
    public final View.OnClickListener emailLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PopupSubscribeEvent.registerBannerId(currentBannerId());
            Intents.startRegistration(OpeningTutorialActivity.this, 0, 0, 0, isOneToOneLogin);
            new RegisterJoinUsageEvent("email");
        }
    };
    public final View.OnClickListener weiboLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PopupSubscribeEvent.registerBannerId(currentBannerId());
            Intents.startRegistration(OpeningTutorialActivity.this, 2, 2, 0, isOneToOneLogin);
            new RegisterJoinUsageEvent("weibo");
        }
    };
    public final View.OnClickListener wechatLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PopupSubscribeEvent.registerBannerId(currentBannerId());
            Intents.startRegistration(OpeningTutorialActivity.this, 2, 5, 0, isOneToOneLogin);
            new RegisterJoinUsageEvent("wechat");
        }
    };
    public final View.OnClickListener facebookLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PopupSubscribeEvent.registerBannerId(currentBannerId());
            Intents.startRegistration(OpeningTutorialActivity.this, 2, 1, 0, isOneToOneLogin);
            new RegisterJoinUsageEvent("facebook");
        }
    };
    /**
     * Shared by the three "more" buttons. It opens the dialog of other login options and passes on
     * the one-to-one flag.
     */
    public final View.OnClickListener moreLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogUtils.showMoreLoginOptions(OpeningTutorialActivity.this, isOneToOneLogin);
        }
    };
    /**
     * Unlike the provider listeners, it does not register a banner id before starting
     * registration.
     */
    public final View.OnClickListener haveAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.startRegistration(OpeningTutorialActivity.this, 1, 0, 0, isOneToOneLogin);
            new RegisterJoinUsageEvent("log_in_here");
        }
    };

    /**
     * Advances one page unless the pager is already on the last page. Because that check runs
     * first, the modulo never wraps: with 4 pages, page 2 becomes 3, and on page 3 it stops. It
     * does not reschedule itself; onPageSelected calls startAutoSlide again after each move.
     */
    public final Runnable autoSlideRunnable = new Runnable() {
        @Override
        public void run() {
            if (pager == null || currentPage >= tutorialAdapter.getCount() - 1) {
                return;
            }
            currentPage++;
            currentPage %= tutorialAdapter.getCount();
            if (currentPage >= 0) {
                pager.setCurrentItem(currentPage, true);
            }
        }
    };

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Fades rootView in or out. The view is made visible when a fade-in starts and hidden when
        // a fade-out ends, so both fades can be seen. It does nothing when already in the
        // requested state.
        public final void setIndicatorVisible(boolean visible) {
            if (bannerVisible != visible) {
                Animation a = AnimationUtils.loadAnimation(OpeningTutorialActivity.this,
                        visible ? R.anim.bc_fade_in_short : R.anim.bc_fade_out_short);
                a.setInterpolator(new DecelerateInterpolator());
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!visible) rootView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (visible) rootView.setVisibility(View.VISIBLE);
                    }
                });
                rootView.startAnimation(a);
                bannerVisible = visible;
            }
        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Updates the dots, logs the page, stops every video page and plays the selected one,
        // decides whether auto-slide continues, and handles arrival on the appended IAP page.
        @Override
        public void onPageSelected(int position) {
            // Dots exist only for indices below the child count. The container's tag holds the
            // previously selected index, and reselecting the same index returns early, which skips
            // the video and auto-slide handling as well.
            if (position < indicatorContainer.getChildCount()) {
                final Integer oldPos = (Integer) indicatorContainer.getTag();
                if (oldPos != null) {
                    if (oldPos == position)
                        return;
                    ImageView oldDot = (ImageView) indicatorContainer.getChildAt(oldPos);
                    if (oldDot != null) {
                        // Both dots get the same drawable, so the selected dot is distinguished
                        // only through setSelected.
                        oldDot.setImageResource(isUpgradeUser() ? R.drawable.upgrade_tutorial_indicator_dot :
                                R.drawable.welcome_indicator_dot);
                        oldDot.setSelected(false);
                    }
                }

                final ImageView newDot = (ImageView) indicatorContainer.getChildAt(position);
                if (newDot != null) {
                    newDot.setImageResource(isUpgradeUser()? R.drawable.upgrade_tutorial_indicator_dot :
                            R.drawable.welcome_indicator_dot);
                    newDot.setSelected(true);
                }

                indicatorContainer.setTag(position);

                currentPage = position;
                logPageShown();
            }

            // Stops every video page and keeps the one at currentPage, so at most one video plays
            // after a swipe.
            TutorialContentFragment fragment = null;
            for (int i = 0; i < tutorialAdapter.getCount(); ++i) {
                TutorialContentFragment content = (TutorialContentFragment) tutorialAdapter.getItem(i);
                if (content.getTutorial() != null && content.getTutorial().isVideo) {
                    if (content.videoView != null) {
                        content.videoView.stop();
                    }

                    if (currentPage == i) {
                        fragment = content;
                    }
                }
            }

            // On the last tutorial page auto-slide stops. Example: 3 tutorial pages plus the IAP
            // page gives count 4, and with tutorialFinished the threshold is 4-2=2. Video pages
            // also stop auto-slide and play, and still pages schedule the next slide.
            if (pager.getAdapter() != null && currentPage >= pager.getAdapter().getCount() - (tutorialFinished ? 2 : 1)) {
                removeAutoSlide();

                if (fragment != null && fragment.videoView != null) {
                    fragment.videoView.play();
                }
            }
            else if (fragment != null) {
                removeAutoSlide();

                if (fragment.videoView != null) {
                    fragment.videoView.play();
                }
            } else {
                startAutoSlide();
            }

            // On reaching the appended IAP page, it hides the tutorial chrome, marks the auto
            // swipe done and fires web_content_ready through onWebStoreEvent. Since
            // tutorialFinished is already true, that call does not append pages again. It then
            // records the stay time and logs the leave event.
            if (tutorialFinished && currentPage >= pager.getAdapter().getCount() - 1) {
                setIndicatorVisible(false);
                autoSwipeDone = true;
                onWebStoreEvent("", "web_content_ready", null);
                releaseTimer();
                sendAutoSwipeEvent(true);
                totalDuration = System.currentTimeMillis() - startTime;
                logLeave();
            }
            else {
                setIndicatorVisible(true);
            }
        }
    };

    /**
     * Shows the cover image and play button until the first frame renders. When the player reports
     * state 4, it puts them back and pauses.
     */
    public final LivePlayer.Listener playerListener = new LivePlayer.SimpleListener() {
        @Override
        public void onRenderedFirstFrame() {
            playButton.setVisibility(View.GONE);
            videoPreview.setVisibility(View.GONE);
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == 4) {
                videoPreview.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                videoPlayer.pause();
            }
        }
    };

    /**
     * If the player is not prepared, the intro is fetched again. If it is prepared but reports
     * zero duration, the intro is refetched when the network is available, and otherwise a network
     * dialog is shown. A prepared video with a nonzero duration ignores the tap.
     */
    public final View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoPlayer.isPrepared()) {
                if (videoPlayer.getPlayer().getDuration() == 0) {
                    if (YMKNetworkAPI.isNetworkAvailable()) {
                        fetchIntroInfo(soundOn);
                    } else {
                        VideoConsultationUtility.showNetworkUnavailableDialog(OpeningTutorialActivity.this);
                    }
                }
            } else {
                fetchIntroInfo(soundOn);
            }
        }
    };

    /**
     * Toggles sound only while the video is actually playing. The flag and the player are kept in
     * step.
     */
    public final View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoPlayer == null) return;

            if (videoPlayer.isPrepared() && videoPlayer.getPlayer().isPlaying()) {
                setSoundEnabled(!soundOn);
                videoPlayer.setSoundOn(soundOn);
            }
        }
    };

    /**
     * Listens on a full-screen overlay view. It forwards each raw touch to the pager for swiping
     * and posts a copy to a handler, where the gesture detector looks for single taps.
     */
    public class ViewPagerGestureListener implements View.OnTouchListener, PreviewGestureDetector.Listener {
        public final PreviewGestureDetector gestureDetector;
        public final Handler handler;

        public ViewPagerGestureListener() {
            gestureDetector = new PreviewGestureDetector(getResources());
            gestureDetector.setListener(this);
            handler = new Handler(new GestureMessageCallback());
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Errors from the pager's dispatch are logged and swallowed, so tap detection still
            // runs.
            try {
                pager.dispatchTouchEvent(event);
            } catch (Throwable e) {
                Log.e("OpeningTutorialActivity", "ViewPagerGesture#onTouch", e);
            }

            // Hand a copy of the event to the gesture detector asynchronously
            MotionEvent e = MotionEvent.obtain(event);
            Message msg = handler.obtainMessage(GestureMessage.GESTURE_MSG, e);
            handler.sendMessage(msg);
            // Claims every touch, so views under the overlay never receive the touch directly.
            return true;
        }

        public class GestureMessageCallback implements Handler.Callback {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case GestureMessage.GESTURE_MSG:
                        MotionEvent event = (MotionEvent) message.obj;
                        gestureDetector.onTouchEvent(event);
                        event.recycle();
                        return true;
                    default:

                }
                return false;
            }
        }

        /**
         * A tap only matters on the last page. Without an account token it goes through the skip
         * flow, which may ask for confirmation, and with a token it finishes directly.
         */
        @Override
        public void onSingleTapConfirmed(MotionEvent e) {
            int position = currentPage;
            PagerAdapter adapter = pager.getAdapter();
            Objects.requireNonNull(adapter);
            if (position >= adapter.getCount() - 1) {
                if (TextUtils.isEmpty(AccountManager.getAccountToken()))
                    onSkipClicked();
                else
                    onFinishClicked();
            }
        }
    }

    @Override
    public boolean requiresWebView() {
        return true;
    }

    /**
     * Ignores the duration that callers request and always scrolls over the duration fixed at
     * construction.
     */
    public static class FixedDurationScroller extends Scroller {
        public final int duration;

        public FixedDurationScroller(Context context, int duration) {
            super(context);
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    /**
     * Requires videoPlayer to be non-null, which holds only in one-to-one mode, the only mode in
     * which onDestroy calls it.
     */
    public void releaseVideoPlayer() {
        pauseVideo();
        videoPlayer.release();
    }

    public void pauseVideoIfNeeded() {
        pauseVideo();
    }

    /**
     * Treats a device as having on-screen navigation when it reports neither a permanent menu key
     * nor a back key.
     */
    public static boolean hasSoftNavigationKeys(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        return !hasMenuKey && !hasBackKey;
    }

    /**
     * Runs on the main thread with the fetched config. It returns quietly if the activity is no
     * longer alive or the misc block is missing. The cover is shown only if none is displayed yet,
     * and the video is prepared only when a URL exists. The content type is inferred from the last
     * path segment.
     */
    private void applyIntroMedia(boolean autoPlay, DoNetworkManager manager) throws Exception {

        if (!HangupListeners.activityAlive(this).get()) {
            return;
        }
        if (manager == null || manager.response == null || manager.response.misc == null) {
            return;
        }
        final String introUrl = manager.response.misc.introVideo;
        final String introCover = manager.response.misc.introCover;

        if (videoPreview.getDrawable() == null && !StringUtils2.isEmpty(introCover)) {
            showIntroCover(introCover, !StringUtils2.isEmpty(introUrl));
        }
        if (introUrl != null) {
            final Uri uri = Uri.parse(introUrl);
            playIntroVideo(uri, Util.inferContentType(uri.getLastPathSegment()), autoPlay);
        }
    }

    /**
     * Unlike applyIntroMedia, it throws when the response is missing. The error then reaches
     * showIntroError, which still makes the video area visible.
     */
    private void applyIntroCover(DoNetworkManager manager) throws Exception {
        if (!HangupListeners.activityAlive(this).get()) {
            return;
        }
        if (manager != null && manager.response != null && manager.response.misc != null) {
            showIntroCover(manager.response.misc.introCover, !StringUtils2.isEmpty(manager.response.misc.introVideo));
        } else {
            throw new IllegalArgumentException("The response is null");
        }
    }

    /**
     * Error consumer for fetchIntroInfo. It only writes a debug log and leaves the views as they
     * are.
     */
    public static void logError(Throwable t) throws Exception {
        com.pf.common.utility.Log.debug("OpeningTutorialActivity", t.toString());
    }

    private void showIntroError(Throwable t) throws Exception {
        if (!HangupListeners.activityAlive(this).get()) {
            return;
        }
        videoArea.setVisibility(View.VISIBLE);
        Log.d("OpeningTutorialActivity", t.toString());
    }

    /**
     * Loads the cover asynchronously with Glide. When it is ready, it shows the preview and the
     * video area. The play and mute buttons are made INVISIBLE rather than GONE when there is no
     * video, so the layout keeps their space.
     */
    public final void showIntroCover(final String introCover, final boolean hasVideo) {
        Glide.with(this)
                .load(introCover)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@androidx.annotation.Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(Drawable bitmap, Transition<? super Drawable> transition) {
                        videoPreview.setImageDrawable(bitmap);
                        videoArea.setVisibility(View.VISIBLE);
                        playButton.setVisibility(hasVideo ? View.VISIBLE : View.INVISIBLE);
                        muteButton.setVisibility(hasVideo ? View.VISIBLE : View.INVISIBLE);
                    }
                });
    }

    /**
     * Sizes the video area as a square of 70% of the screen width on devices with soft navigation
     * keys and 80% otherwise. For example, a width of 1080 px gives 756 or 864 px. It then starts
     * a config request for the cover, wires the clicks and creates a looping player.
     */
    public final void initIntroViews() {
        videoArea = findViewById(R.id.adVideoViewArea);
        if (hasSoftNavigationKeys(OpeningTutorialActivity.this)) {
            videoArea.getLayoutParams().height = (int) (ResourceUtils.getScreenWidth() * 0.70);
            videoArea.getLayoutParams().width = (int) (ResourceUtils.getScreenWidth() * 0.70);
        } else {
            videoArea.getLayoutParams().height = (int) (ResourceUtils.getScreenWidth() * 0.80);
            videoArea.getLayoutParams().width = (int) (ResourceUtils.getScreenWidth() * 0.80);
        }

        final AspectRatioFrameLayout videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        final View statusView = findViewById(R.id.status_view);
        videoPreview = (ImageView) findViewById(R.id.introVideoPreview);
        playButton = findViewById(R.id.btnPlay);
        muteButton = (ImageView) findViewById(R.id.btnMute);

        // Fetches the cover independently of the video request below, so the cover can appear
        // before the video is prepared.
        DoNetworkManager.getInstance().requestConfig().observeOn(SchedulerProvider.mainThread()).subscribe(this::applyIntroCover, this::showIntroError);

        videoFrame.setOnClickListener(videoClickListener);
        playButton.setOnClickListener(videoClickListener);
        videoPreview.setOnClickListener(videoClickListener);
        muteButton.setOnClickListener(muteClickListener);
        videoPlayer = LivePlayer.create(this, videoFrame, playerListener, false, LoggerFactory.createPlayerLogger());
        videoPlayer.setLooping(true);
        videoPlayer.setStatusView(statusView, DaltaRexPrefs.isDeveloperShowPlayerStatusView());

        // Only the first call auto-plays. Later fetches come from taps and carry the current sound
        // state.
        if (firstLoad) {
            firstLoad = false;
            fetchIntroInfo(true);
        }
    }

    /**
     * Here playOnReady only sets the player's sound and the mute icon. The prepare call itself is
     * the same in both cases.
     */
    public final void playIntroVideo(Uri videoUri, int type, boolean playOnReady) {
        videoPlayer.prepare(this, true, videoUri, type, LivePlayer.VideoControlMode.NORMAL);
        videoPlayer.setSoundOn(playOnReady);
        setSoundEnabled(playOnReady);
    }

    /**
     * While sound is on, the button shows the "sound_off" drawable, and the "sound_on" drawable
     * otherwise.
     */
    public final void setSoundEnabled(boolean enabled) {
        soundOn = enabled;
        muteButton.setImageResource(enabled ? R.drawable.btn_1on1_intro_video_sound_off :
                R.drawable.btn_1on1_intro_video_sound_on);
    }

    /**
     * Each call issues a new config request and applies its media on the main thread. Errors are
     * only logged.
     */
    public final void fetchIntroInfo(boolean autoPlay) {
        DoNetworkManager.getInstance().requestConfig().observeOn(SchedulerProvider.mainThread()).subscribe((DoNetworkManager manager) -> applyIntroMedia(autoPlay, manager),
                OpeningTutorialActivity::logError);
    }

    /**
     * Acts only in one-to-one mode. onCreate calls it, and onActivityResult calls it again after
     * any result that is not a successful sign-in.
     */
    public final void hideSkipButton() {
        if (isOneToOneLogin) {
            View view = findViewById(R.id.tutorialSkipBtn);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An empty id counts as not showable, so pages without a guid never log SHOW.
     */
    public final boolean shouldShowBanner(String bannerId) {
        return !StringUtils2.isEmpty(bannerId) && !shownBannerIds.contains(bannerId);
    }

    public final void markBannerShown(String bannerId) {
        shownBannerIds.add(bannerId);
    }

    /**
     * Does nothing in one-to-one mode. A signed-in user or the China store finishes at once;
     * anyone else gets a confirmation dialog whose negative button only dismisses it.
     */
    public final void onSkipClicked() {
        if (isOneToOneLogin) {
            return;
        }

        new RegisterJoinUsageEvent("skip");
        if (!TextUtils.isEmpty(AccountManager.getAccountToken()) || StoreProvider.CURRENT.isChina()) {
            finishTutorial(true);
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.tutorial_dialog_skip_login)
                .setMessage(R.string.tutorial_dialog_skip_login_description)
                .setPositiveButton(R.string.tutorial_dialog_skip, (dialog, which) -> finishTutorial(true))
                .setNegativeButton(R.string.tutorial_back, null)
                .show();
    }

    /**
     * Removing the pending callback before posting keeps at most one slide scheduled. A single
     * page never auto-slides.
     */
    public final void startAutoSlide() {
        if (pager != null && tutorialAdapter.getCount() > 1) {
            pager.removeCallbacks(autoSlideRunnable);
            pager.postDelayed(autoSlideRunnable, 3000);
        }
    }

    public final void removeAutoSlide() {
        if (pager != null) {
            pager.removeCallbacks(autoSlideRunnable);
        }
    }

    /**
     * Uses a smaller bottom margin when the login panel is hidden, so the dots sit lower when the
     * login buttons are absent.
     */
    public final void updateIndicatorMargin() {
        if (indicatorContainer != null) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) indicatorContainer.getLayoutParams();
            param.bottomMargin = ResourceUtils.getDimensionPixelSize(shouldHideLogin() ? R.dimen.t124dp : R.dimen.t204dp);
            indicatorContainer.setLayoutParams(param);
        }
    }

    /**
     * Brings the number of dots to itemCount. For example, with 3 dots and itemCount 4, one dot is
     * inflated; with itemCount 2, removeViews(2, 1) drops the last dot. With one dot or none the
     * container is hidden.
     */
    public final void updateIndicatorDots(int itemCount) {
        if (indicatorContainer != null && HangupListeners.activityAlive(this).get()) {
            int countDiff = itemCount - indicatorContainer.getChildCount();
            if (countDiff > 0) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                while (countDiff > 0) {
                    if (inflater != null) {
                        ImageView v = (ImageView) inflater.inflate(isUpgradeUser() ? R.layout.upgrade_tutorial_dot : R.layout.tutorial_dot, indicatorContainer, false);
                        indicatorContainer.addView(v);
                    }
                    countDiff--;
                }
            } else if (countDiff < 0) {
                indicatorContainer.removeViews(indicatorContainer.getChildCount() + countDiff, -countDiff);
            }

            if (indicatorContainer.getChildCount() > 1) {
                indicatorContainer.setVisibility(View.VISIBLE);
            } else {
                indicatorContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends the IAP fragment, extends the dots, records how long the web store took to load,
     * shows the web container and registers the tutorial key as the popup source. It sets
     * tutorialFinished first, which turns off the trigger in onWebStoreEvent.
     */
    public final void onPagesLoaded() {
        if (tutorialAdapter != null) {
            tutorialFinished = true;
            tutorialAdapter.addIapFragment();
            updateIndicatorDots(tutorialAdapter.getCount());

            pageElapsed = System.currentTimeMillis() - startTime;

            if (null != webContainer) webContainer.setVisibility(View.VISIBLE);

            PopupSubscribeEvent.registerSource(getTutorialKey());
        }
    }

    /**
     * Uses reflection to set a private ViewPager field to a scroller with a fixed 1000 ms
     * duration. If the lookup or the assignment fails, the failure is only logged and the pager
     * keeps its own scroller.
     */
    public final void replaceViewPagerScroller() {
        // Swap the pager's scroller for one with a fixed scroll duration
        try {
            Field scroller = ViewPager.class.getDeclaredField("j");
            scroller.setAccessible(true);
            FixedDurationScroller fixedDurationScroller = new FixedDurationScroller(pager.getContext(), 1000);
            scroller.set(pager, fixedDurationScroller);
        } catch (Exception e) {
            Log.e("OpeningTutorialActivity", "error of change scroller ", e);
        }
    }

    @Override
    public boolean isNetworkReady() {
        return false;
    }

    /**
     * Returns whether the activity support considers the activity alive. handleBackAction relies
     * on this in one-to-one mode.
     */
    @Override
    public boolean isTaskRoot() {
        return activitySupport.isActivityAlive();
    }

    /**
     * Tries each step in order. Once the IAP page is appended, back first jumps to it. A stored
     * action URL is opened next, and if it fails, the remaining steps still run. In one-to-one
     * mode the next screen opens. Otherwise the base class handles back.
     */
    @Override
    public boolean handleBackAction() {
        if (goToLastPageIfNeeded()) {
            return false;
        }
        String url = actionUrlHelper.getActionUrl();
        if (!StringUtils2.isEmpty(url)) {
            try  {
                ActionUrlHelper.startActivityByActionUrl(url, this, new Intent(), false);
                finish();
                return false;
            } catch (Throwable e) {
                Log.e("OpeningTutorialActivity", "ActionUrlHelper.startActivityByActionUrl failed", e);
            }
        }
        if (isOneToOneLogin && isTaskRoot()) {
            openNextScreen();
            return true;
        }
        return super.handleBackAction();
    }

    /**
     * Returns true only when it actually moved the pager, so callers stop there and the user sees
     * the IAP page before leaving.
     */
    public final boolean goToLastPageIfNeeded() {
        if (tutorialFinished && pager.getCurrentItem() < tutorialAdapter.getCount() - 1) {
            pager.setCurrentItem(tutorialAdapter.getCount() - 1);
            return true;
        }
        return false;
    }

    /**
     * Reads the guid of the current page's tutorial. Any throwable from the cast or the lookup is
     * logged, and the method returns an empty string, as it does for a null guid.
     */
    public final String currentBannerId() {
        String id = "";
        try {
            id = ((TutorialContentFragment) tutorialAdapter.getItem(currentPage)).getTutorial().guid;
            if (StringUtils2.isEmpty(id)) {
                id = "";
            }
        } catch (Throwable t) {
            Log.e("OpeningTutorialActivity", "event set banner id exception: " + t);
        }
        return id;
    }

    public final void onFinishClicked() {
        finishTutorial(false);
    }

    /**
     * Logs GET_STARTED only for explicit finishes, not skips. It follows the same order as
     * handleBackAction (last page, action URL) and ends in openNextScreen.
     */
    public final void finishTutorial(boolean skipTutorial) {
        if (!skipTutorial) {
            new YMKOpeningTutorialEvent.OpeningTutorialBuilder(YMKOpeningTutorialEvent.Operation.GET_STARTED).setBannerId(currentBannerId()).setUpgradeUser(isUpgradeUser()).send();
        }
        if (goToLastPageIfNeeded()) {
            return;
        }
        String url = actionUrlHelper.getActionUrl();
        if (!StringUtils2.isEmpty(url)) {
            try {
                ActionUrlHelper.startActivityByActionUrl(url, this, new Intent(), false);
                finish();
                return;
            } catch (Throwable e) {
                Log.e("OpeningTutorialActivity", "ActionUrlHelper.startActivityByActionUrl failed", e);
            }
        }
        openNextScreen();
    }

    /**
     * Key used both as the popup source and to build the premium page URL in checkUrl.
     */
    public final String getTutorialKey() {
        return isUpgradeUser() ? "tutorial_upgrade" : "tutorial_new";
    }

    /**
     * Hides the login buttons for restricted China non-upgraded users, for upgraded users, and
     * whenever an account token exists.
     */
    public final boolean shouldHideLogin() {
        return isRegisteredUser() || isUpgradeUser() || AccountManager.getAccountToken() != null;
    }

    /**
     * The web store page loads only outside the China store, outside one-to-one mode and for users
     * who are not premium.
     */
    public final boolean shouldLoadWebStore() {
        return !StoreProvider.CURRENT.isChina() && !isOneToOneLogin && !IAPInfo.getInstance().isPremium();
    }

    public boolean isAutoSwipeDone() {
        return autoSwipeDone;
    }

    /**
     * Picks the next screen. The subscription promo (shown through the interstitial helper) comes
     * first when coming from splash with banners enabled and no skip flag. Next, a new user who
     * never reached the IAP page, while online and outside China, gets the reload page. Everyone
     * else goes to the launcher, with the skip flags passed on.
     */
    public final void openNextScreen() {
        Intent intent;
        if (isFromSplash && BannerUtils.isBannerEnabled() && !skipSubscriptionForNewUser && !skipSubscriptionForChurnUser) {
            intent = new Intent(getApplicationContext(), PromoteSubscribeActivity.class);
            intent.putExtra("is_from_splash", true);
            InterstitialHelper.showWithIntent(this, intent, Usage.SHOW_INTERSTITIAL_PAGE);
            finish();
        } else {
            // Returns early because openReloadPage has already started its activity and finished
            // this one.
            if (!isUpgradeUser() && !autoSwipeDone && NetworkUtils.isConnected() && !StoreProvider.CURRENT.isChina()) {
                openReloadPage();
                return;
            } else {
                intent = new Intent(getApplicationContext(), LauncherActivity.class);
                intent.putExtra("skip_promote_subscription_for_new_user", skipSubscriptionForNewUser);
                intent.putExtra("skip_promote_subscription_for_churn_user", skipSubscriptionForChurnUser);
                overridePendingTransition(R.anim.bc_fade_in, R.anim.bc_fade_out);
            }
        }

        startActivity(intent);
        finish();
    }

    /**
     * Opens the IAP web store with its own reload source key instead of the launcher.
     */
    public final void openReloadPage() {
        ActivityLauncher.startIapWebStore(this, IAPWebStoreHelper.buildPremiumPageUrl("tutorial_new_reload"));
        finish();
    }

    /**
     * Starts the launcher as the root of a fresh task, which clears this activity and anything
     * below it.
     */
    public final void openLauncher() {
        Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.bc_fade_in, R.anim.bc_fade_out);
        finish();
    }

    /**
     * When the web store should load and no page is loaded yet, it waits for the key resolution,
     * then builds the premium URL for the tutorial key, passes it through ApiRequest.buildUrl and
     * reloads. Otherwise it preloads the interstitial right away.
     */
    @Override
    public void checkUrl(String url) {
        if (shouldLoadWebStore() && (TextUtils.isEmpty(url) || url.equals("about:blank"))) {
            urlCheckSubscription = FutureCallbacks.addDisposableCallback(NetworkTaskProvider.getTaskManager().resolveKey(), new DefaultFutureCallback<String>() {
                @Override
                public void onSuccess(@Nullable String s) {
                    currentUrl = IAPWebStoreHelper.buildPremiumPageUrl(getTutorialKey());
                    if (!TextUtils.isEmpty(currentUrl)) {
                        ApiRequest request = new ApiRequest(currentUrl);
                        currentUrl = request.buildUrl();
                    }
                    if (!TextUtils.isEmpty(currentUrl)) {
                        reloadUrl();
                    }
                }
            });
        }
        else {
            preloadInterstitial();
        }
    }

    /**
     * Records the time of entering the subscription page only once both the auto swipe has reached
     * the IAP page and the web content is ready.
     */
    @Override
    public void releaseTimer() {
        if (autoSwipeDone && webContentReady) {
            SubscriptionPrefs.updatePreviousEnterSubscriptionPageTime();
        }
    }

    /**
     * A DEFAULT test setting derives the upgraded flag from whether a stored version exists; any
     * other setting forces it to the test value.
     */
    public final void loadTestConfig() {
        if (TestConfigHelper.getInstance().getOpeningTutorial() == TestConfigHelper.OpeningTutorial.DEFAULT) {
            isUpgradedUser = VersionUtils.hasStoredVersion();
        } else {
            isUpgradedUser = TestConfigHelper.getInstance().getOpeningTutorial() == TestConfigHelper.OpeningTutorial.UPGRADED_USER;
        }
    }

    /**
     * The web page's action_skip is routed into the skip flow, and other events go to the base
     * class. The first event seen with webContentReady set while the tutorial is unfinished
     * appends the IAP page, tells the page auto swipe is off and preloads the interstitial.
     * Because onPagesLoaded sets tutorialFinished, this runs once.
     */
    @Override
    public void onWebStoreEvent(String guid, String eid, Model payload) {
        if ("action_skip".equals(eid)) {
            onSkipClicked();
        } else {
            super.onWebStoreEvent(guid, eid, payload);
        }

        if (webContentReady && !tutorialFinished)  {
            onPagesLoaded();
            sendAutoSwipeEvent(false);
            preloadInterstitial();
        }
    }

    /**
     * The first caller wins. Whichever of the IAP-page arrival or onDestroy runs first sets
     * totalDuration just before calling, and later calls are ignored.
     */
    public final void logLeave() {
        if (!leaveLogged) {
            leaveLogged = true;

            final YMKOpeningTutorialEvent.OpeningTutorialBuilder builder = new YMKOpeningTutorialEvent.OpeningTutorialBuilder(YMKOpeningTutorialEvent.Operation.LEAVE)
                    .setUpgradeUser(isUpgradeUser()).setPreloadIapTime(pageElapsed < 0 ? "na" : String.valueOf(pageElapsed))
                    .setStaytime(String.valueOf(totalDuration));

            builder.send();
        }
    }

    /**
     * Registration page views are logged only when no account token exists, with a source based on
     * the page index, or a fixed value in one-to-one mode. Banner SHOW events are logged once per
     * guid regardless of sign-in.
     */
    public final void logPageShown() {
        if (AccountManager.getAccountToken() == null) {
            if (!isOneToOneLogin) {
                logTutorialPage(currentPage);
            } else {
                RegisterEvent.setSourceType("1to1");
            }
            new RegisterJoinPageViewEvent(false);
        }

        String bannerId = currentBannerId();
        if (shouldShowBanner(bannerId)) {
            markBannerShown(bannerId);
            new YMKOpeningTutorialEvent.OpeningTutorialBuilder(YMKOpeningTutorialEvent.Operation.SHOW)
                    .setUpgradeUser(isUpgradeUser()).setBannerId(bannerId).send();
        }
    }

    /**
     * Tells the hosted web page whether the tutorial auto swipe reached it. The event is dropped
     * while no JS handler is attached.
     */
    public void sendAutoSwipeEvent(boolean payload) {
        IAPStruct.WebEventAppRequest event = new IAPStruct.WebEventAppRequest();
        event.eid = "nf.iap.auto.swipe";
        event.payload = payload;
        if (jsEventHandler != null) {
            BcEvent.sendBcEvent(jsEventHandler, event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activitySupport.initialize(savedInstanceState);

        // Taken before any setup, so both the stay time and the IAP preload time include the
        // activity's startup.
        startTime = System.currentTimeMillis();
        actionUrlHelper = new ActionUrlLoader(this);
        actionUrlHelper.load();

        ViewGroup vGroup = (ViewGroup) findViewById(R.id.layout_preview_container);
        vGroup.setVisibility(View.VISIBLE);
        Object inflaterService = getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflaterService);
        // Inflates the tutorial layout into the preview container, which is made visible first.
        // The page and panel lookups below depend on this.
        rootView = ((LayoutInflater) inflaterService).inflate(R.layout.activity_opening_tutorial, vGroup, true);

        isOneToOneLogin = getIntent().getBooleanExtra("OneToOneLogin", false);
        fromBaPage = getIntent().getBooleanExtra("TO_BA_PAGE", false);
        isFromSplash = getIntent().getBooleanExtra("is_from_splash", false);
        skipSubscriptionForNewUser = getIntent().getBooleanExtra("skip_promote_subscription_for_new_user", false);
        skipSubscriptionForChurnUser = getIntent().getBooleanExtra("skip_promote_subscription_for_churn_user", false);

        pager = (ViewPager) rootView.findViewById(R.id.tutorialPager);
        pager.setBackgroundColor(Color.BLACK);
        ScalePageTransformer pagerConfig = new ScalePageTransformer(R.id.opening_tutorial_media_container);
        pagerConfig.setMinScale(0.75f);
        pager.setPageTransformer(false, pagerConfig);
        // The scroller swap applies to every page change, including auto-slide and the jump to the
        // last page.
        replaceViewPagerScroller();
        tutorialAdapter = new TutorialContentFragment.TutorialPagerAdapter(getSupportFragmentManager());
        tutorialAdapter.setViewPager(pager);
        // Must come before the page-set choice below, which calls isUpgradeUser.
        loadTestConfig();
        QuickLaunchPreferenceHelper.setTutorialShown(true);
        // Selects the page set. One-to-one mode shows a single login page and initialises the
        // intro video. The China store shows one page for upgraded users and three for new users.
        // Elsewhere, upgraded users get one page and new users four.
        if (isOneToOneLogin) {
            tutorialAdapter.addTutorialFragment(new TutorialContentFragment.Tutorial("", R.color.white, null, R.string.login_for_one_to_one_service)
                    .withColor(R.color.call_panel_text_color_black));
            initIntroViews();
        } else if (StoreProvider.CURRENT.isChina()) {
            if (isUpgradeUser()) {
                tutorialAdapter.addTutorialFragment(new TutorialContentFragment.Tutorial("PFA211201-0054_758", R.drawable.opening_tutorial_g_object_removal_c_body_tunner, R.string.tutorial_body_tuner_title, R.string.tutorial_body_tuner_upgrade_description));
            } else {
                tutorialAdapter.addTutorialFragment(new TutorialContentFragment.Tutorial("PFA211201-0053_768", R.drawable.opening_tutorial_video_1_placeholder, R.string.tutorial_makeup_style_title, R.string.tutorial_makeup_style_description, -1, false)); // video assets are not in the source: still page on its placeholder
                tutorialAdapter.addTutorialFragment(new TutorialContentFragment.Tutorial("PFA211201-0053_769", R.drawable.opening_tutorial_new_user_2, R.string.tutorial_real_time_retouch_title, R.string.tutorial_real_time_retouch_description));
                tutorialAdapter.addTutorialFragment(new TutorialContentFragment.Tutorial("PFA211201-0053_770", R.drawable.opening_tutorial_new_user_3, R.string.tutorial_retouch_skin_title, R.string.tutorial_retouch_skin_description));
            }
        } else {
            if (isUpgradeUser()) {
                tutorialAdapter.addTutorialFragment(new TutorialContentFragment.Tutorial("PFA220920-0023_1004", R.drawable.opening_tutorial_upgrade_user, R.string.tutorial_halloween_title, R.string.tutorial_halloween_description));
            }
            else {
                tutorialAdapter.addTutorialFragment(new TutorialContentFragment.Tutorial("PFA220727-0027_962", R.drawable.opening_tutorial_video_1_placeholder, R.string.tutorial_generic_new_user_title_1, R.string.tutorial_generic_new_user_description_1, -1, false)); // video assets are not in the source: still page on its placeholder
                tutorialAdapter.addTutorialFragment(new TutorialContentFragment.Tutorial("PFA220727-0027_963", R.drawable.opening_tutorial_new_user_2, R.string.tutorial_generic_new_user_title_2, R.string.tutorial_generic_new_user_description_2));
                tutorialAdapter.addTutorialFragment(new TutorialContentFragment.Tutorial("PFA220727-0027_964", R.drawable.opening_tutorial_new_user_3, R.string.tutorial_generic_new_user_title_3, R.string.tutorial_generic_new_user_description_3));
                tutorialAdapter.addTutorialFragment(new TutorialContentFragment.Tutorial("PFA220727-0027_965", R.drawable.opening_tutorial_video_4_placeholder, R.string.tutorial_generic_new_user_title_4, R.string.tutorial_generic_new_user_description_4, -1, false)); // video assets are not in the source: still page on its placeholder
            }
        }

        // The adapter is attached only after every tutorial page has been added, so the pager's
        // first layout sees the full count.
        pager.setAdapter(tutorialAdapter);

        // One-to-one mode shows a black-tinted back button that reuses the skip listener. Other
        // modes wire the skip button.
        if (isOneToOneLogin) {
            Drawable backBtnDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.android_btn_backwhite_n, null);
            backBtnDrawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            ImageView btnBack = (ImageView) findViewById(R.id.tutorialBackButton);
            btnBack.setOnClickListener(skipClickListener);
            btnBack.setImageDrawable(backBtnDrawable);
            btnBack.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tutorialSkipBtn).setOnClickListener(skipClickListener);
        }
        hideSkipButton();

        indicatorContainer = (LinearLayout) findViewById(R.id.bc_view_indicator);
        updateIndicatorMargin();
        currentPage = 0;

        // The listener is registered through the adapter. Page 0 is selected explicitly in
        // onResume, since no page-change event is raised here.
        tutorialAdapter.addPageChangeListener(pageChangeListener);
        updateIndicatorDots(tutorialAdapter.getCount());
        setupLoginPanel();

        ViewPagerGestureListener gestureListener = new ViewPagerGestureListener();
        findViewById(R.id.tutorialGestureView).setOnTouchListener(gestureListener);
        CountryPickerActivity.restoreAccountCountry(this, activitySupport);

        firstResume = true;
        needsInitialPageSelect = true;
        AccountManager.registerCallback(this);
        // The web container stays invisible until onPagesLoaded, so the web store never shows
        // before its page is appended.
        if (null != webContainer) webContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when the layout has no login panel. Restricted China builds hide every
     * provider. If login is hidden, only try-now (upgraded) or get-started is shown. Otherwise the
     * sign-up text and the listeners are set, and the China build keeps WeChat only while other
     * builds keep Facebook and email.
     */
    public final void setupLoginPanel() {
        final View loginPanel = findViewById(R.id.bc_login_panel);
        if (loginPanel != null) {

            final View bc_weibo_panel = findViewById(R.id.bc_weibo_login_panel);
            final View emailLogin = findViewById(R.id.bc_email_login);
            final View bc_fb_panel = findViewById(R.id.bc_fb_login_panel);
            final View bc_wechat_panel = findViewById(R.id.bc_wechat_login_panel);
            final PostContentTextView welcomeDesc = (PostContentTextView)findViewById(R.id.welcome_description);
            if (PackageUtils.isRestrictedBuild() && PackageUtils.isChinaBuild()) {
                bc_weibo_panel.setVisibility(View.GONE);
                emailLogin.setVisibility(View.GONE);
                bc_fb_panel.setVisibility(View.GONE);
                bc_wechat_panel.setVisibility(View.GONE);
                welcomeDesc.setVisibility(View.GONE);
            }
            if (shouldHideLogin()) {
                if (isUpgradeUser()) {
                    final View tryNowBtn = loginPanel.findViewById(R.id.tryNowBtn);
                    tryNowBtn.setOnClickListener(tryNowListener);
                    tryNowBtn.setVisibility(View.VISIBLE);
                }
                else {
                    final View getStartBtn = loginPanel.findViewById(R.id.getStartBtn);
                    getStartBtn.setOnClickListener(getStartedListener);
                    getStartBtn.setVisibility(View.VISIBLE);
                }
                bc_weibo_panel.setVisibility(View.GONE);
                emailLogin.setVisibility(View.GONE);
                bc_fb_panel.setVisibility(View.GONE);
                bc_wechat_panel.setVisibility(View.GONE);
                welcomeDesc.setVisibility(View.GONE);
            } else {
                if (isOneToOneLogin) {
                    welcomeDesc.setTextColor(getResources().getColor(R.color.call_panel_text_color_black));
                    welcomeDesc.setLinkTextColor(getResources().getColor(R.color.call_panel_text_color_black));
                }
                // Formats the terms and privacy URLs with the locale tag, puts them into the
                // localized sign-up sentence and renders the result as HTML links.
                welcomeDesc.setText(Html.fromHtml(String.format(LocaleUtils2.getLocale(), getResources().getString(R.string.bc_register_desc_sign_up),
                        String.format(ResourceUtils.getString(R.string.bc_url_terms_of_service), LocaleUtils2.getLocaleTag()),
                        String.format(ResourceUtils.getString(R.string.bc_url_privacy_policy), LocaleUtils2.getLocaleTag()))));
                welcomeDesc.setLinkBcSession(false);
                loginPanel.findViewById(R.id.bc_email_login).setOnClickListener(emailLoginListener);
                loginPanel.findViewById(R.id.bc_weibo_login).setOnClickListener(weiboLoginListener);
                loginPanel.findViewById(R.id.bc_weibo_more).setOnClickListener(moreLoginListener);
                loginPanel.findViewById(R.id.bc_wechat_login).setOnClickListener(wechatLoginListener);
                loginPanel.findViewById(R.id.bc_wechat_more).setOnClickListener(moreLoginListener);
                loginPanel.findViewById(R.id.bc_fb_login).setOnClickListener(facebookLoginListener);
                loginPanel.findViewById(R.id.bc_fb_more).setOnClickListener(moreLoginListener);
                TextView tHaveAnAccount = (TextView) loginPanel.findViewById(R.id.bc_have_an_account);

                // Restricted China builds hide the "have an account" entry, matching the other
                // restricted-build hiding above.
                tHaveAnAccount.setVisibility(PackageUtils.isRestrictedBuild() && PackageUtils.isChinaBuild() ? View.GONE : View.VISIBLE);
                tHaveAnAccount.setOnClickListener(haveAccountListener);
                if (isOneToOneLogin) {
                    tHaveAnAccount.setTextColor(getResources().getColor(R.color.call_panel_text_color_black));
                }

                if (PackageUtils.isChinaBuild()) {
                    bc_fb_panel.setVisibility(View.GONE);
                    bc_weibo_panel.setVisibility(View.GONE);
                } else {
                    bc_weibo_panel.setVisibility(View.GONE);
                    bc_wechat_panel.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only this one request and result code pair counts as a successful sign-in. Any other result
     * re-hides the skip button and stays on the tutorial.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 48144 || resultCode != 48256) {
            hideSkipButton();
            return;
        }

        if (isOneToOneLogin) {
            handleOneToOneResult(data, this);
        } else {
            // After sign-in outside one-to-one mode, China builds go straight to the launcher and
            // other builds open the premium page with the complete_register source.
            if (PackageUtils.isChinaBuild()) {
                openLauncher();
            } else {
                ActivityLauncher.startIapWebStore(this, IAPWebStoreHelper.buildPremiumPageUrl("complete_register"));
                finish();
            }
        }
    }

    /**
     * Non-users, and flows coming from the BA page, go to the launcher. Users fetch the config and
     * are checked against its minimum age; a missing config also falls back to the launcher.
     */
    public final void handleOneToOneResult(Intent data, Activity activity) {
        if (!data.getBooleanExtra("isUser", false) || fromBaPage) {
            openLauncher();
        } else {
            DoNetworkManager.fetch().chainTo(new PromisedTask.TaskCallback<DoNetworkManager>() {
                @Override
                public void onDone(DoNetworkManager t) {
                    if (t == null || t.response == null || t.response.misc == null) {
                        openLauncher();
                    } else if (t.response.misc.minAge > AccountManager.getAge(new Date())) {
                        VideoConsultationUtility.showMessageDialog(activity, String.format(OpeningTutorialActivity.this.getString(R.string.min_age_prompt), t.response.misc.minAge), (dialog, which) -> openLauncher());
                    } else {
                        new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.ONE_TO_ONE, YMKLauncherEvent.Operation.CLICK).send();
                        YMKOneToOneConsultationEvent.registerPage = YMKOneToOneConsultationEvent.RegisterPage.YES.getValue();
                        Intent videoConsultationIntent = new Intent().setComponent(VideoConsultationComponents.userActivityComponent);
                        startActivity(videoConsultationIntent);
                        overridePendingTransition(R.anim.bc_fade_in, R.anim.bc_fade_out);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Computes the stay time for logLeave, which does nothing if the IAP-page arrival already
        // logged the leave.
        totalDuration = System.currentTimeMillis() - startTime;
        logLeave();
        AccountManager.unregisterCallback(this);

        if (pager != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
        }
        activitySupport.cleanup();
        super.onDestroy();
        // The video player is released after super.onDestroy, and only in one-to-one mode, the
        // only mode in which it exists.
        if (isOneToOneLogin) {
            releaseVideoPlayer();
        }
        // Always releases the preloaded interstitial, whether or not preloadInterstitial ran.
        InterstitialHelper.Companion.getCtrl().releasePreload(Usage.PRELOAD_INTERSTITIAL_OPENING_TUTORIAL);
    }

    @Override
    public void onPause() {
        Globals.getInstance().setPausedPage("openingTutorial");
        // Stops any pending auto-slide. onResume restarts it for still pages.
        removeAutoSlide();

        activitySupport.handlePause();
        super.onPause();
        // On API 23 and below the video pauses here. Above that it pauses in onStop, so it keeps
        // playing while the activity is paused but still visible.
        if (isOneToOneLogin && Util.SDK_INT <= Build.VERSION_CODES.M) {
            pauseVideoIfNeeded();
        }
    }

    /**
     * Does nothing until the player is prepared. It restores the cover and play button so the
     * paused state matches the end-of-playback view.
     */
    public void pauseVideo() {
        if (videoPlayer != null && videoPlayer.isPrepared()) {
            videoPlayer.pause();
            playButton.setVisibility(View.VISIBLE);
            videoPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        activitySupport.handleResume();
        super.onResume();
        Globals.getInstance().setPausedPage(null);
        // Runs once, on the first resume, to select page 0 and so log it and start auto-slide or
        // video.
        if (needsInitialPageSelect) {
            pageChangeListener.onPageSelected(0);
            needsInitialPageSelect = false;
        }

        // Restarts auto-slide after a pause only on still pages before the last one. Video pages
        // and the last page stay put.
        TutorialContentFragment currentFragment = ((TutorialContentFragment) tutorialAdapter.getItem(currentPage));
        if (currentPage < tutorialAdapter.getCount() - 1 && currentFragment.getTutorial() != null && !currentFragment.getTutorial().isVideo) {
            startAutoSlide();
        }

        // Re-logs the current page on every resume after the first, but the SHOW event still fires
        // only once per banner.
        if (!firstResume) {
            logPageShown();
        }
        firstResume = false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.activitySupport.saveState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.activitySupport.handleStart();
    }

    @Override
    public void onStop() {
        this.activitySupport.stopAnalytics();
        super.onStop();
        if (isOneToOneLogin && Util.SDK_INT > Build.VERSION_CODES.M) {
            pauseVideoIfNeeded();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        this.activitySupport.handleWindowFocus(hasFocus);
    }

    /**
     * Called with the loaded user info. It restores the account country, as onCreate does.
     */
    public void onUserInfoLoaded(UserInfo user) {
        CountryPickerActivity.restoreAccountCountry(this, activitySupport);
    }

    /**
     * Empty override, so this screen shows no network error dialog.
     */
    @Override
    public void showNetworkErrorDialog() {

    }

    /**
     * Message code that ViewPagerGestureListener uses to hand copied touch events to its handler.
     */
    private static class GestureMessage {
        public static final int GESTURE_MSG = 2;
    }

    /**
     * Preloads the tutorial interstitial at most once, whether checkUrl or onWebStoreEvent asks
     * first. onDestroy releases it.
     */
    public final void preloadInterstitial() {
        if (!interstitialPreloaded) {
            interstitialPreloaded = true;
            InterstitialHelper.preload(Usage.PRELOAD_INTERSTITIAL_OPENING_TUTORIAL);
        }
    }
}
