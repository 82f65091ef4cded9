/*
 * Drives the launcher screen: a paged fragment whose ListView stacks header views (main header,
 * camera header, an optional live show card and a cards layout) above a paged trending post feed.
 * onCreateView inflates those headers and must run before onActivityCreated, because findView
 * searches them when binding the tiles and buttons; onActivityCreated then builds the feed adapter
 * and subscribes to the activity's event stream. Launch tiles share one pattern: they return early
 * while mIsButtonClicked is set, otherwise set it, disable the buttons and start another screen,
 * often finishing the activity, and onResume clears the guard. Banners, rotating tile banners and
 * the one-on-one tile are rebuilt from onStart, onResume and onPageShown and torn down in onPause,
 * onPageHidden and onDestroyView, while scroll listeners and VisibleViewTracker instances drive
 * the impression events.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Meri_Add_Wali_Class;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.VellezoAIHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.CrossPromote;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKChurnRecoveryEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKDailyHoroscopeEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKEditorPicksEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherBannerEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherCardEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherPromoteTileEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneConsultationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKPromoteYCVEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKResultPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSkincareLivecam;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.WinkyLuxHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc.AgingHomeRepository;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.AcneDaily;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ResultPageBCActionUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LowMemoryRestriction;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdEventListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdTileController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.RotatingBannerLoader;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationComponents;
import intents.ActivityLauncher;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AppOpenAdUtil;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.SubscriptionChurnRecoveryData;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.InterstitialHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.interstitial.Usage;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.adapter.PfBasePostListAdapter;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.adapter.DiscoverListAdapter;
import com.torletro.beautycircle.controller.fragment.BasePagingFragment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.pf.common.database.CacheStore;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkMisc;
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.state.NewBadgeState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.android.DeviceUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.rx.schedulers.MoreSchedulers;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;
import app.util.CollectionUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

import app.editflow.UpgradePromotion;

import app.ids.BaseDialogFragment;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.PlayUpdateHelper;
import app.util.InAppUpdateChecker;
import app.util.ResourceUtils;
import app.util.HangupListeners;
import app.appinfo.PfCommons;
import debug.DebugToast;
import analytics.AnalyticsHelper;

import app.share.CameraFeatureFlags;

import app.dialogs.SubscriptionChurnRecoveryDialog;

import org.jetbrains.annotations.NotNull;

import analytics.HomePageEvent;
import analytics.PostEngagementEvent;
import app.cpu.DebugFlags;
import tracking.EventLogger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.ids.DisposableListener;
import app.ids.ActivityProvider;
import app.editflow.Session;

import app.content.ToastUtils;
import app.content.SkuDownloader;
import app.store.CheckPurchaseTask;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusPhotoHolder;
import com.torletro.youcammakeup.kernelctrl.sku.SkuQueryHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder;
import app.content.SocialMediaUtils;
import rx.ErrorConsumers;
import app.content.StoreRegionFetcher;
import app.content.VisibleViewTracker;
import app.content.AppGuard;

import app.banner.LauncherBannerRequest;
import app.banner.LauncherBannerController;
import app.banner.LauncherBanner;
import app.futures.DefaultFutureCallback;
import bannerkit.BannerData;

import network.NetworkManager2;

import app.galtara.LauncherBannerCard;
import app.live.banner.LiveScheduleCard;
import app.live.banner.BrandBannerContainer;
import app.dynamiclink.ImageRequestQueue;

import com.pf.common.utility.CrashlyticsLogger;
import com.pf.makeupcam.utility.CameraIdUtils;

import w.HorizontalScrollView;
import w.IndicatorView;
import w.PagerSnapTouchListener;
import w.ScrollView;
import w.dialogs.AlertDialog;

import app.response.FileListResponse;
import app.preferences.BrandCampaignPreferences;
import app.tracing.TraceSections;

import io.reactivex.Observable;
import io.reactivex.SingleSource;

/**
 * Registers itself with NetworkManager2 in registerListeners and leaves it in unregisterListeners,
 * so onChanged only fires for badge changes while the view exists.
 */
public class LauncherFragment extends BasePagingFragment implements NetworkManager2.NetworkListener {
    private static final String TAG = "LauncherFragment";
    /**
     * onActivityResult acts on this request code only when the result is RESULT_OK and
     * CapturedPhoto still holds a path.
     */
    private static final int PHOTO_SELECT_REQUEST_CODE = 100;
    /**
     * A result with this code only refreshes the feed adapter and stops there, before any photo
     * handling.
     */
    private static final int ACTIVITY_REQUEST_OP_DOWNLOAD_FROM_STORE = 48148;

    /**
     * Static and so shared by every instance in the process; refreshBanner increments it only when
     * AdController.isAdEnabled() holds, and onPageShown hands the current value to
     * LauncherBannerCard.
     */
    public static int sTopBannerRefreshCount;
    /**
     * Set before the device list is scanned, so the system update check runs at most once per
     * process, even when the fragment is recreated.
     */
    public static boolean sSystemUpdateChecked;
    /**
     * Random for each process. It is passed to StatusManager.setImageId in onResume and onActivityResult.
     */
    public static final UUID INT_ID = UUID.randomUUID();
    /**
     * Starts true and is set true again in each onCreateView; an ad click or a region change
     * through AdClickResetListener clears it, and refreshBanner copies its argument into it when
     * ads are enabled.
     */
    public static boolean sShowTopBannerAd = true;
    /**
     * One second: the duration of the slide that moves the cards layout from mCardsTranslationY up
     * to zero in showCards.
     */
    public static final long CARDS_ANIMATION_DURATION = TimeUnit.SECONDS.toMillis(1L);
    /**
     * Only the first cards slide in the process gets the overshoot interpolator; showCards clears
     * the flag right after starting that animation.
     */
    public static boolean sFirstCardsAnimation = true;

    /**
     * Set in onActivityCreated and nulled in onDestroyView, so every listener and delayed task
     * that may outlive the view checks it for null first.
     */
    public PfBasePostListAdapter mAdapter;
    public boolean mFeedShowLogged;
    /**
     * Guard against starting two screens from rapid taps: click handlers return while it is true,
     * set it before launching, and onResume or a dialog close path clears it again.
     */
    public boolean mIsButtonClicked;
    public VisibleViewTracker mTileImpressionHelper;
    /**
     * Mirrors the last setUserVisibleHint value; onPause and onResume use it to decide whether to
     * log a launcher leave or show.
     */
    public boolean mIsVisibleToUser;
    public VisibleViewTracker mBannerImpressionHelper;
    public ObservableRelativeLayout mNaturalMakeupBtn;
    public ImageView mBannerTile;
    public ObservableRelativeLayout mDfpBtn;
    public ObservableRelativeLayout mNativeAdTile;
    /**
     * Wall-clock time the current tile banner was shown; rotateDfpBanner compares the elapsed
     * whole seconds with the rotation period.
     */
    public long mDfpBannerShowTime;
    public ObservableRelativeLayout mSkinCareTile;
    public RotatingBannerLoader mDfpBannerLoader;
    public ObservableRelativeLayout mAgingTile;
    public RotatingBannerLoader mOneOnOneBannerLoader;
    public ObservableRelativeLayout mPromoteTile1;
    public BannerData mDfpBannerData;
    public ObservableRelativeLayout mPromoteTile2;
    public HorizontalScrollView mTilesScrollView;
    public ObservableRelativeLayout mBrandWallBtn;
    /**
     * True means the next checkOneOnOneTile call runs the network check; that call clears it, and
     * onPause and onPageHidden set it again.
     */
    public boolean mShouldCheckOneOnOne = true;
    public ObservableRelativeLayout mOneOnOneBtn;
    public long mOneOnOneBannerShowTime;
    public ObservableRelativeLayout mOneOnOneBaBtn;
    public BannerData mOneOnOneBannerData;
    /**
     * Makes setupPromoteTiles run once per visit; onPause and onPageHidden clear it so the tiles
     * are set up again on return.
     */
    public boolean mPromoteTilesInitialized;
    /**
     * Filled by checkConsultationAvailable from the server config; both consultation click paths
     * compare it with the app version before starting.
     */
    public String mMinimumAppVersion;
    public View mMakeupCamBtn;
    /**
     * Minimum account age from the same config; checkIsBeautyAdvisor hides the user tile when the
     * account age is below it.
     */
    public int mMinAge;
    public View mExtraBtn;
    public AdController mBannerAdController;
    public View mSettingBtn;
    /**
     * Recomputed by updateTopAdReady and passed to LauncherBannerRequest.createBannerPagers, so it
     * decides whether the banner pager includes the ad.
     */
    public boolean mIsTopAdReady;
    public LauncherScrollView mCardsScrollView;
    public View mSubscriptionBtn;
    /**
     * Set when the top banner ad is clicked; shouldReloadTopBanner and updateTopAdReady treat a
     * clicked ad as a reason to reload even after sShowTopBannerAd turns false.
     */
    public boolean mTopAdClicked;
    /**
     * When true, showPromoteSubscribe skips the subscription interstitial; that method clears it
     * unless an app open ad is showing.
     */
    public boolean mIsSkipPromoteForNewUser;
    public View mSkinCareCamBtn;
    public ImageView mOneOnOneTileImage;
    public ImageView mOneOnOneTileBackground;
    public TextView mOneOnOneTileTitle;
    /**
     * Set from the promote_churn intent extra by handlePromoteChurn; checkChurnRecovery then shows
     * the dialog at once instead of waiting for the query callback.
     */
    public boolean mPromoteChurn = false;
    /**
     * When true, checkChurnRecovery does not register the callback or query again; dismissing the
     * dialog clears it.
     */
    public boolean mChurnRecoveryQueried = false;
    public SubscriptionChurnRecoveryDialog mChurnRecoveryDialog;
    /**
     * Records that the subscription interstitial ran this round; showChurnRecoveryDialog consumes
     * it and skips the dialog once, so the two screens do not appear together.
     */
    public boolean mPromoteSubscriptionShown = false;
    public ViewPager mBannerViewPager;
    public LiveViewPager mLiveOverlayPager;
    public LauncherBannerController mBannerHolder;
    public IndicatorView mBannerIndicator;
    public View mLogo;
    public View mInstagramEntry;
    public boolean mTopBannerAdEnabled;
    public ImageRequestQueue mAppIndexing;
    public ImageRequestQueue.ImageRequest mAppIndexAction;
    /**
     * Set in onActivityCreated and cleared by the first onStart, which forces one banner refresh
     * and one launcher show log even before any visibility hint arrives.
     */
    public boolean mIsFirstStart;
    /**
     * When true, the next logLauncherShow marks the event with withCreate and clears it; it is set
     * on creation, on leaving through natural makeup, and when the page becomes invisible.
     */
    public boolean mIsReEnter;
    /**
     * The first onResume while shown skips onTabEnter, because onPageShown already ran it for that
     * visit.
     */
    public boolean mIsFirstResume = true;
    /**
     * While false, onPageShown and retryLoad add the cards header; the horoscope callbacks set it,
     * and onDestroy clears it.
     */
    public boolean mCardsLoaded;
    public ListView mTrendingList;
    public Observable<Boolean> mAdEvents;
    /**
     * One-shot listeners that log a tile show after the next layout pass when the tile was not
     * visible yet; onPause, onPageHidden and scrolling remove them.
     */
    public View.OnLayoutChangeListener mDfpLayoutListener;
    public View.OnLayoutChangeListener mOneOnOneLayoutListener;
    /**
     * Counts every onResume; logLauncherShow gets mResumeCount != 1, so only the first resume
     * counts as a fresh launch and later ones as returns.
     */
    public int mResumeCount;
    public com.torletro.beautycircle.controller.fragment.EditorPicksFragment mEditorPicksFragment;
    public com.torletro.beautycircle.controller.fragment.DailyHoroscopeFragment mDailyHoroscopeFragment;
    public LinearLayout mCardsLayout;
    public View mEditorPicksView;
    Meri_Add_Wali_Class meraAD;
    public View mDailyHoroView;
    public LiveScheduleCard mLiveScheduleCard;
    public BrandBannerContainer mLiveBrandScheduleCards;
    public ResultPageBCActionUnit mBCActionUnit;
    public View mMainHeader;
    public View mCameraHeader;
    /**
     * Start offset of the cards slide, read from the launcher_bottom_space dimension; showCards
     * animates TRANSLATION_Y from here to zero.
     */
    public float mCardsTranslationY;
    public View mHoroscopeNoNetwork;
    public View mLiveShowCard;
    public LauncherBannerCard mLiveShowCardController;
    /**
     * Set once the live show card starts; showCards then turns off the horoscope auto rotation
     * before showing the cards.
     */
    public boolean mLiveShowStarted;
    /**
     * Tracks whether mNetworkReceiver is registered, so the receiver itself and onDestroy
     * unregister it at most once.
     */
    public boolean mNetworkReceiverRegistered;
    public boolean mIsVisibleToUserPlaceholderUnused;

    public final AdTileController mNativeAdHelper = AdTileController.create(this);

    /**
     * Maps each card tag from the card settings to its view id in the cards layout;
     * hideUnusedCards and reorderCards use only these tags, so card_trending is handled by
     * enableTrendingFeed instead.
     */
    public final Map<String, Integer> mCardViewIds = new ImmutableMap.Builder<String, Integer>()
            .put("card_editor_picks", Integer.valueOf(R.id.launcher_card_editor_picks))
            .put("card_horoscope", Integer.valueOf(R.id.launcher_card_horoscope))
            .put("card_live_brand_schedule", Integer.valueOf(R.id.live_brand_schedule_cards))
            .put("card_live_schedule", Integer.valueOf(R.id.live_schedule_container))
            .put("card_target", Integer.valueOf(R.id.bcCardTarget))
            .put("card_feature_room", Integer.valueOf(R.id.bcCardFeatureRoom))
            .build();

    /**
     * Called after a banner request; when the request reports a change, the banners are rebuilt on
     * the main thread after a short delay.
     */
    public final LauncherBannerRequest.ResultCallback mBannerRefreshListener = new LauncherBannerRequest.ResultCallback() {
        private void refreshLauncherBanner(LauncherActivity activity) {
            // Rebuilds only while the activity is alive, the launcher page is shown, a holder
            // exists and the fragment is resumed; otherwise the next onStart or onPageShown
            // refresh picks up the change.
            if (HangupListeners.activityAlive(activity).isAlive() && activity.isLauncherFragmentShown() && mBannerHolder != null && isResumed()) {
                Log.error(TAG, "refresh launcher banner");
                LauncherBannerRequest.resetBanners(mBannerHolder);
                refreshBanner(sShowTopBannerAd);
            }
        }

        @Override
        public void onResult(boolean needRefresh) {
            Log.error(TAG, "needRefresh:" + needRefresh);
            if (!needRefresh) {
                return;
            }
            LauncherActivity activity = (LauncherActivity) getActivity();
            if (activity != null) {
                // The 200 ms delay runs the rebuild after the current callback returns; the
                // activity is captured now, so refreshLauncherBanner re-checks that it is still
                // alive.
                PfCommons.postDelayed(() -> refreshLauncherBanner(activity), 200L);
            }
        }
    };

    // Runs once on the first activity event.
    public final io.reactivex.functions.Consumer<Object> mOnFirstActivityEvent = new io.reactivex.functions.Consumer<Object>() {
        @Override
        public void accept(Object ignored) throws Exception {
            // Order of the startup work: region fetch, model preload, feature notices, system
            // update check, then the subscription query; the remaining preloads run only when
            // PackageUtils.isWebStoreEnabled() holds.
            preloadModule();
            loadInternalModels();
            if (PackageUtils.isWebStoreEnabled()) {
                FeatureNoticeHelper.initFeatureNotice().subscribe(
                        () -> Log.error(TAG, "requestFeatureNotices(): all request done."),
                        e -> Log.infoThrowable(TAG, "requestFeatureNotices(): error!", e));
            }
            checkHuaweiSystemUpdate();
            querySubscriptionInfo();
            if (PackageUtils.isWebStoreEnabled()) {
                VellezoAIHelper.preload();
                WinkyLuxHelper.subscribeToResult();
                AgingHomeRepository.triggerAgingHomeDataUpdateNonStop();
            }
        }

        // The IAPUtils instance is disposed when the fetch completes; the subscription is added to
        // the activity's disposables, so it ends with the activity.
        public final void querySubscriptionInfo() {
            DisposableListener activity = (DisposableListener) getActivity();
            if (activity == null) {
                return;
            }
            // Queried only when PackageUtils.isWebStoreEnabled() holds, outside the China store, and when at least
            // one of the two subscription checks is false.
            if (PackageUtils.isWebStoreEnabled() && !StoreProvider.CURRENT.isChina()
                    && (!IAPInfo.getInstance().checkPurchaseState() || !IAPPrefHelper.isFreeTrialEnded())) {
                IAPUtils iapUtils = new IAPUtils();
                activity.addDisposable(iapUtils.fetchSubscriptionInfo(false)
                        .doOnComplete(iapUtils::dispose)
                        .subscribe(
                                () -> Log.error(TAG, "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync success."),
                                e -> Log.infoThrowable(TAG, "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync failed", e)));
            }
        }

        public final void preloadModule() {
            StoreRegionFetcher.fetchStoreRegion();
        }

        public final void loadInternalModels() {
            // Runs on the shared AsyncTask pool to keep model loading off the main thread; any
            // Throwable is logged so a load failure does not crash the launcher.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (DeviceInfo.shouldPreload()) {
                        try {
                            VenusPhotoHolder.getInstance().setAiTracking(true);
                        } catch (Throwable throwable) {
                            Log.infoThrowable(TAG, "BaseVenusPhoto load internal models failed.", throwable);
                        }
                    }
                }
            });
        }
    };

    /**
     * Runs for every activity event, unlike mOnFirstActivityEvent which takes only the first.
     */
    public final io.reactivex.functions.Consumer<Object> mOnActivityEvent = new io.reactivex.functions.Consumer<Object>() {
        private void querySku() throws Exception {
            VideoConsultationUtility.updateDeviceInfo();
            if (getActivity() != null && getActivity().getIntent() != null) {
                Intent intent = getActivity().getIntent();
                // The extra defaults to true; writing false back into the same intent makes later
                // events from this intent skip the SKU query. For example, two events from one
                // launch intent query once.
                if (intent.getBooleanExtra("FLAG_QUERY_SKU", true)) {
                    intent.putExtra("FLAG_QUERY_SKU", false);
                    SkuQueryHelper.querySku();
                }
            }
            // SkuUnit2 and DalveTroHolder are refreshed on every event, whether or not the SKU
            // query ran.
            SkuUnit2.init();
            DalveTroHolder.reload();
        }

        @Override
        public void accept(Object ignored) throws Exception {
            LookCategoryUnit.syncServer();
            initSkuAsync();
            CheckPurchaseTask.INSTANCE.start();
        }

        public final void initSkuAsync() {
            // The download runs on the io scheduler, then querySku runs on the main thread after
            // it completes; any error is only logged by ErrorConsumers.errorLogger.
            io.reactivex.Completable.fromRunnable(SkuDownloader::download).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> querySku(), ErrorConsumers.errorLogger);
        }
    };

    /**
     * Runnable kept as a field so Globals.removeCallbacks can cancel the pending rotation with the
     * same instance that was posted.
     */
    public final Runnable mDfpBannerRotation = () -> rotateDfpBanner();

    /**
     * Same pattern for the one-on-one tile rotation.
     */
    public final Runnable mOneOnOneBannerRotation = () -> rotateOneOnOneBanner();

    /**
     * Applies follow changes made elsewhere to the feed; the bundle carries the userId and the new
     * followFlag.
     */
    public final RefreshManager.RefreshListener mFollowRefreshListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle bundle) {
            if (bundle != null) {
                boolean followFlag = bundle.getBoolean("followFlag");
                long userId = bundle.getLong("userId");
                // Only users the adapter already tracks get their state changed, but the list is
                // redrawn whenever an adapter exists.
                if (mAdapter != null && mAdapter.followStates != null && mAdapter.followStates.get(userId) != null) {
                    mAdapter.updateFollowState(userId, followFlag);
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * One-shot receiver: on the first broadcast with a connection, it unregisters itself and calls
     * retryLoad, which can add the cards header again.
     */
    public BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isConnected() && context != null) {
                mNetworkReceiverRegistered = false;
                NetworkUtils.unregisterNetworkReceiver(context.getApplicationContext(), LauncherFragment.this.mNetworkReceiver);
                retryLoad();
            }
        }
    };

    /**
     * Listener shared by the banner pagers and mBannerAdController for the top banner ad.
     */
    public final AdEventListener mTopBannerAdListener = new AdEventListener() {
        @Override
        public void onAdShow(int i) {
            Log.error(TAG, "launcher banner onAdShow");
            DebugToast.show("[showTopBannerAd] - onAdShow");
        }

        @Override
        public void onAdClick(int i) {
            DebugToast.show("[showTopBannerAd] - onAdClick");
            // A click turns sShowTopBannerAd off and loads the next ad, so the following banner
            // rebuild can still include an ad through the mTopAdClicked branch of
            // updateTopAdReady.
            mTopAdClicked = true;
            sShowTopBannerAd = false;
            if (mBannerAdController != null) {
                mBannerAdController.loadNextAd();
            }
            AdConfig.AdSettings details = AdController.getAdConfig("ymk_android_launcher_banner_ad4");
            new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.CLICK)
                    .withAdId(details.id)
                    .withBannerId("ad")
                    .withSequence(LauncherBanner.AD_BANNER)
                    .send();
        }

        @Override
        public void onAdLoaded(int i) {
            Log.error(TAG, "launcher banner onAdLoaded");
            DebugToast.show("[showTopBannerAd] - onAdLoaded");
            // Rebuilds the banner pagers only when an ad should be shown or one was just clicked,
            // otherwise the loaded ad waits for the next refresh.
            if (shouldReloadTopBanner()) {
                reloadTopBanner();
            }
        }

        @Override
        public void onServerCallback() {
            // The server callback starts the primary ad load, and the pagers are rebuilt now only
            // while sShowTopBannerAd holds.
            if (mBannerAdController != null) {
                mBannerAdController.loadPrimaryAd();
            }
            if (sShowTopBannerAd) {
                reloadTopBanner();
            }
        }

        @Override
        public void onAdExpired(int i) {
        }

        @Override
        public void onRejectLoad(int i) {
        }

        @Override
        public void onAdLoadFailed(int i) {
            DebugToast.show("[showTopBannerAd] - onAdLoadFailed");
        }

        @Override
        public void onAdImpression() {
            Log.error(TAG, "launcher banner onAdImpression");
        }
    };

    /**
     * Receives a banner url from the banner pagers and rebuilds them for that url; mIsTopAdReady
     * is cleared first, so the rebuilt pagers leave the ad out.
     */
    public BannerUrlListener mBannerUrlListener = new BannerUrlListener() {
        @Override
        public void onUrl(String url) {
            mIsTopAdReady = false;
            mBannerHolder = LauncherBannerRequest.createBannerPagers(getActivity(), LauncherFragment.this, mBannerViewPager, mLiveOverlayPager,
                    mBannerIndicator, mTopBannerAdListener, mIsTopAdReady, null, url);
        }
    };

    public final View.OnClickListener mBrandWallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unlike most tiles, this one does not finish the activity after opening the web shop;
            // onResume re-enables the buttons on return.
            if (!mIsButtonClicked && getContext() != null) {
                new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.BRAND_WALL, YMKLauncherEvent.Operation.CLICK).send();
                mIsButtonClicked = true;
                setButtonsClickable(false);
                String url = LauncherUtility.getBrandWallUrl();
                ActivityLauncher.startPfWebShop(getContext(), url, null, null);
            }
        }
    };

    public final View.OnClickListener mNaturalMakeupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIsButtonClicked) {
                return;
            }
            YMKLauncherEvent.Builder launcherTileEventBuilder = new YMKLauncherEvent.Builder(
                    YMKLauncherEvent.TileType.NATURAL,
                    YMKLauncherEvent.Operation.CLICK);
            launcherTileEventBuilder.send();

            YMKSavingPageEvent.setSource(YMKSavingPageEvent.Source.NATURAL);
            YMKResultPageEvent.setSource(YMKResultPageEvent.Source.EDIT_PHOTO);

            mIsButtonClicked = true;
            setButtonsClickable(false);
            // The camera type is set for brand consultation mode only; other modes leave it
            // unchanged.
            if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
                EventHelper.setCamType(EventHelper.CamType.PHOTO_MAKEUP);
            }

            // Clears the active session and image ids so the picker starts without a previous
            // edit.
            StatusManager.getDefault().setActiveSessionId(-1L);
            StatusManager.getDefault().setImageIds(null);

            LibraryPickerActivity.State state = new LibraryPickerActivity.State("editView");
            Intent intent = ActivityLauncher.createLibraryPickerIntent(getActivity(), null, state);
            startActivity(intent);
            finishActivity();

            // Set after finish so the next launcher show is logged as a fresh creation.
            mIsReEnter = true;
        }
    };

    public final View.OnClickListener mBeautyAdvisorClickListener = new View.OnClickListener() {
        // Re-enables the tiles when the upgrade dialog closes, since no other screen starts on
        // that path.
        private void onUpgradeDialogClosed(DialogInterface dialog, int which) {
            mIsButtonClicked = false;
            setButtonsClickable(true);
        }

        @Override
        public void onClick(View view) {
            if (mIsButtonClicked) {
                return;
            }
            mIsButtonClicked = true;
            setButtonsClickable(false);
            // An outdated app gets the upgrade dialog, whose close re-enables the buttons.
            // Otherwise the consultation screen starts from the onSucceed() callback with
            // FLAG_ACTIVITY_CLEAR_TOP, and the launcher finishes.
            if (VideoConsultationUtility.isNewerThanAppVersion(mMinimumAppVersion)) {
                VideoConsultationUtility.showUpdateRequiredDialog(
                        getActivity(),
                        (dialogInterface, which) -> onUpgradeDialogClosed(dialogInterface, which));
            } else {
                YMKLauncherEvent.Builder launcherTileEventBuilder = new YMKLauncherEvent.Builder(
                        YMKLauncherEvent.TileType.BEAUTY_ADVISER,
                        YMKLauncherEvent.Operation.CLICK);
                launcherTileEventBuilder.send();
                FragmentActivity activity = getActivity();
                if (HangupListeners.isActivityAlive(activity)) {
                    VideoConsultationComponents.startInstall(activity,
                            new VideoConsultationComponents.ModuleInstallCallback(activity) {
                        private void startConsultation() {
                            Intent intent = new Intent()
                                    .setComponent(VideoConsultationComponents.chatMenuComponent)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // FLAG_ACTIVITY_CLEAR_TOP lets the consultation screen take an
                            // existing instance in the task instead of stacking another one.
                            LauncherFragment.this.startActivity(intent);
                            LauncherFragment.this.finishActivity();
                        }

                        @Override
                        public void onSucceed() {
                            super.onSucceed();
                            // onSucceed may arrive off the main thread, so the activity start is
                            // posted to the UI thread.
                            PfCommons.runOnUiThread(() -> startConsultation());
                        }
                    });
                }
            }
        }
    };

    public final View.OnClickListener mExtraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIsButtonClicked) {
                return;
            }
            mIsButtonClicked = true;
            setButtonsClickable(false);
            NetworkManager2 badgeInstance = NetworkManager2.getInstance();
            // The red dot flag is logged only when the extras badge is currently new.
            if (badgeInstance != null && badgeInstance.getNewBadgeState().isNew(NewBadgeState.BadgeItemType.ExtrasItem)) {
                YMKLauncherEvent.setRedDot(true);
            }
            YMKLauncherEvent.Builder launcherTileEventBuilder = new YMKLauncherEvent.Builder(
                    YMKLauncherEvent.TileType.LOOKS,
                    YMKLauncherEvent.Operation.CLICK);
            launcherTileEventBuilder.send();
            // With the web store enabled the looks page opens in a web store view; otherwise the
            // MoreMakeupActivity screen starts, and the activity finishes in both cases.
            if (PackageUtils.isWebStoreEnabled()) {
                if (HangupListeners.isActivityAlive(getActivity())) {
                    Log.error(TAG, "startIAPWebViewActivity");
                    ActivityLauncher.startIapWebStore(getActivity(), IAPWebStoreHelper.buildLooksStoreUrl("launcher"));
                }
            } else {
                FragmentActivity activity = getActivity();
                if (HangupListeners.isActivityAlive(activity)) {
                    Intent intent = new Intent(activity, MoreMakeupActivity.class);
                    startActivity(intent);
                } else {
                    Log.info(TAG, "activity is not available to start another activity.");
                }
            }
            finishActivity();
        }
    };

    public final LauncherUtility.PromoteClickListener mPromoteTile1ClickListener = new LauncherUtility.PromoteClickListener() {
        // Logs the try_now operation with the same entry point map used for the show event, then
        // launches the promoted app.
        private void onTryNow(HashMap entryPoint, DialogInterface dialog, int which) {
            entryPoint.put("operation", "try_now");
            YMKPromoteYCVEvent.create(entryPoint).logSync();
            getPromoteTile().launch(LauncherFragment.this.getActivity());
        }

        // Closing the install dialog without installing re-enables the tiles, since no screen was
        // started.
        private void onPromoteCancel(DialogInterface dialog, int which) {
            mIsButtonClicked = false;
            setButtonsClickable(true);
        }

        @Override
        public void onClick(View v) {
            if (mIsButtonClicked) {
                return;
            }
            mIsButtonClicked = true;
            setButtonsClickable(false);

            // For the YCVB tile the new badge is hidden and marked seen before anything else, so
            // it stays off even when the install dialog is cancelled.
            if (getPromoteTile() == LauncherUtility.PromoteTile.YCVB) {
                if (getPromoteTile().newIcon != null) {
                    getPromoteTile().newIcon.setVisibility(View.GONE);
                }
                LauncherUtility.setBadgeSeen("TILE_NEW_BADGE_YCVB");

                // Installed package: launch it directly. Otherwise a show event is logged and the
                // install dialog decides between onTryNow and onPromoteCancel.
                if (PackageUtils.isPackageInstalled(Globals.getInstance(), PackageUtils.getYcvbPackage())) {
                    getPromoteTile().launch(LauncherFragment.this.getActivity());
                } else {
                    HashMap entryPoint = new HashMap<>();
                    entryPoint.put("operation", "show");
                    entryPoint.put("source", YMKPromoteYCVEvent.Source.LAUNCHER_TITLE.getType());
                    YMKPromoteYCVEvent.create(entryPoint).logSync();

                    CrossPromote.showInstallDialog(LauncherFragment.this.getActivity(),
                            (dialog, which) -> onTryNow(entryPoint, dialog, which),
                            (dialog, which) -> onPromoteCancel(dialog, which));
                }
            } else {
                getPromoteTile().launch(LauncherFragment.this.getActivity());
            }
        }
    };

    public final LauncherUtility.PromoteClickListener mPromoteTile2ClickListener = new LauncherUtility.PromoteClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsButtonClicked) {
                return;
            }
            mIsButtonClicked = true;
            setButtonsClickable(false);
            getPromoteTile().launch(LauncherFragment.this.getActivity());
        }
    };

    /**
     * Consumes every touch event (returns true), so clicks happen only through the manual
     * performClick on ACTION_UP and the view's own pressed handling never runs.
     */
    public final View.OnTouchListener mCamTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View rootView, MotionEvent motionEvent) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Log.error("YMK173022-0001", "ACTION_DOWN");
                    doAnimation(rootView, false);
                    Log.error("YMK173022-0001", "ACTION_DOWN after doAnimation");
                    break;
                case MotionEvent.ACTION_CANCEL:
                    Log.error("YMK173022-0001", "ACTION_CANCEL");
                    doAnimation(rootView, true);
                    Log.error("YMK173022-0001", "ACTION_CANCEL after doAnimation");
                    break;
                case MotionEvent.ACTION_UP:
                    Log.error("YMK173022-0001", "ACTION_UP");
                    final float relX = motionEvent.getX();
                    final float relY = motionEvent.getY();
                    // The click fires only when the finger lifts inside the view's bounds; for a
                    // 300 px wide view, an up at x = 310 restores the alpha without clicking.
                    if (relX >= 0 && relX <= rootView.getWidth() && relY >= 0 && relY <= rootView.getHeight()) {
                        Log.error("YMK173022-0001", "ACTION_UP performClick start");
                        rootView.performClick();
                        Log.error("YMK173022-0001", "ACTION_UP performClick end");
                    }
                    doAnimation(rootView, true);
                    Log.error("YMK173022-0001", "ACTION_UP after doAnimation");
                    break;
                default:
                    break;
            }
            return true;
        }

        public final void doAnimation(View view, boolean isUp) {
            // Pressed state is shown by dimming to 25 % alpha, and any up or cancel restores full
            // alpha.
            view.setAlpha(isUp ? 1f : 0.25f);
        }
    };

    public final View.OnClickListener mInstagramClickListener = view -> onInstagramEntryClick(view);

    public final View.OnClickListener mMakeupCamClickListener = new View.OnClickListener() {
        public final void getMakeupCamDeepLink() {
            // Stops when the activity or this fragment is no longer alive, so a delayed click does
            // not launch anything.
            if (!HangupListeners.allOf(
                    HangupListeners.activityAlive(getActivity()),
                    HangupListeners.fragmentAlive(LauncherFragment.this))
                    .isAlive()) {
                return;
            }
            Log.error("YMK173022-0001", "getMakeupCamDeepLink");
            String deepLink = ConsultationModeUnit.getCurrentBrandSetting().getMakeupCamDeepLink();

            Log.error("YMK173022-0001", "check consultation mode and deep link");

            // The brand deep link replaces the camera launch only in brand consultation mode and
            // only when the link is non-empty; no launcher event is logged on that path.
            if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !deepLink.isEmpty()) {
                Log.error("YMK173022-0001", "startDeepLink");
                startDeepLink(deepLink);
                return;
            }
            Log.error("YMK173022-0001", "logEvent");
            logEvent();
            Log.error("YMK173022-0001", "startCameraActivity");
            startCameraActivity();
        }

        public final void logEvent() {
            new YMKLauncherEvent.Builder(
                    YMKLauncherEvent.TileType.CAM,
                    YMKLauncherEvent.Operation.CLICK).send();
            YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.LAUNCHER);
        }

        public final void startCameraActivity() {
            Log.error("YMK173022-0001", "HangUp.filter(LauncherFragment)");
            // Re-checks the fragment before starting the camera and finishing, since the caller
            // checked only the activity.
            if (HangupListeners.fragmentAlive(LauncherFragment.this).isAlive()) {
                Log.error("YMK173022-0001", "startCameraActivity");
                ActivityLauncher.startCameraFromIntent(getActivity());
                Log.error("YMK173022-0001", "finish Activity");
                finishActivity();
            }
        }

        public final void startDeepLink(String deepLink) {
            try {
                Log.error("YMK173022-0001", "startActivityByActionUrl start");
                // Any Throwable from opening the action url is logged, reported to the crash
                // logger, and shown to the user through handleDeeplinkError, so the tap never
                // crashes.
                ActionUrlHelper.startActivityByActionUrl(deepLink, getActivity(), new Intent(), false);
                Log.error("YMK173022-0001", "startActivityByActionUrl end");
            } catch (Throwable e) {
                Log.errorThrowable("YMK173022-0001", "startActivityByActionUrl failed", e);
                CrashlyticsLogger.INSTANCE.wtf("YMK173022-0001", " startActivityByActionUrl failed", e);
                ActionUrlHelper.handleDeeplinkError(getActivity(), e, null);
                Log.errorThrowable("YMK173022-0001", "showAlertDialog end", e);
            }
        }

        @Override
        public void onClick(View view) {
            Log.error("YMK173022-0001", "showNoCameraHint");
            // The unsupported-device toast comes first, before the click guard, so the message
            // shows even during a launch in progress.
            if (showNoCameraHint()) {
                Log.error("YMK173022-0001", "showNoCameraHint return");
                return;
            }
            Log.error("YMK173022-0001", "isButtonClicked=" + mIsButtonClicked);
            if (mIsButtonClicked) {
                Log.error("YMK173022-0001", "isButtonClicked return");
                return;
            }
            mIsButtonClicked = true;
            Log.error("YMK173022-0001", "setButtonClickable");
            setButtonsClickable(false);
            // With a dead activity the buttons stay disabled until the next onResume resets them.
            if (HangupListeners.isActivityAlive(getActivity())) {
                getMakeupCamDeepLink();
            }
            Log.error("YMK173022-0001", "end of method");
        }
    };

    public final View.OnClickListener mSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsButtonClicked) {
                return;
            }
            mIsButtonClicked = true;
            setButtonsClickable(false);
            NetworkManager2 badgeState = NetworkManager2.getInstance();
            // The red dot flag is logged only when the settings badge is currently new.
            if (badgeState != null && badgeState.getNewBadgeState().isNew(NewBadgeState.BadgeItemType.LauncherSettingItem)) {
                YMKLauncherEvent.setRedDot(true);
            }

            YMKLauncherEvent.Builder builder = new YMKLauncherEvent.Builder(
                    YMKLauncherEvent.TileType.SETTING,
                    YMKLauncherEvent.Operation.CLICK
            );
            builder.send();

            FragmentActivity activity = getActivity();
            if (HangupListeners.isActivityAlive(activity)) {
                Intent intent = new Intent(activity, SettingActivity.class);
                startActivity(intent);
                finishActivity();
            } else {
                Log.info(TAG, "activity is not available to start another activity.");
            }
        }
    };

    public final View.OnClickListener mSubscriptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Also requires an attached activity, since the web view start needs it.
            if (!mIsButtonClicked && getActivity() != null) {
                mIsButtonClicked = true;
                setButtonsClickable(false);
                YMKLauncherEvent.Builder builder = new YMKLauncherEvent.Builder(
                        YMKLauncherEvent.TileType.PREMIUM_BUTTON,
                        YMKLauncherEvent.Operation.CLICK
                );
                builder.send();
                Log.error(TAG, "startIAPWebViewActivity");
                ActivityLauncher.startIapWebView(getActivity(), IAPWebStoreHelper.buildPremiumPageUrl("premium_button"));
                finishActivity();
            }
        }
    };

    public final View.OnClickListener mBannerTileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the action Uri set by setupTileBannerContent; a tile without a Uri
            // only logs the click.
            Uri deepLink = (Uri) v.getTag();
            if (deepLink != null) {
                openDeepLink(deepLink);
            }
            logPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.CLICK,
                    BannerUtils.BannerAdUnitType.DEDEFP.getType(), mDfpBannerData);
        }
    };

    public final AccountManager.UserInfoListener mAccountChangeListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfo currentUserInfo) {
            // Follow states belong to the previous account, so they are cleared before the cards
            // reload for the new user.
            if (mAdapter != null && mAdapter.followStates != null) {
                mAdapter.followStates.clear();
            }
            VideoConsultationUtility.updateDeviceInfo();
            // Card setup failures are logged at info level only, so an account change never
            // crashes the launcher.
            try {
                setupCardFragments();
            } catch (Throwable e) {
                Log.info(TAG, e.toString());
            }
        }
    };

    public final ObservableRelativeLayout.OnPressedChangeListener mPressStateListener = new ObservableRelativeLayout.OnPressedChangeListener() {
        @Override
        public void onPressedChanged(ObservableRelativeLayout layout, boolean pressed) {
            // Pressed tiles dim to 25 % alpha, matching the camera button's touch feedback.
            layout.setAlpha(pressed ? 0.25F : 1.0F);
        }
    };

    public final AccountManager.UserInfoListener mAccountLoginListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfo currentUserInfo) {
            Log.infoArgs();
            if (mAdapter != null) {
                // Marks the adapter dirty and refreshes it; the card settings reload only while
                // the page is shown and resumed.
                mAdapter.dirty = true;
                mAdapter.refresh();
            }
            if (shown && isResumed()) {
                loadCardSettings();
            }
        }
    };

    public final IAPUtils.ChurnQueryCallback mChurnRecoveryCallback = new IAPUtils.ChurnQueryCallback() {
        private void handleChurnRecoveryData(SubscriptionChurnRecoveryData data) {
            ComponentActivity activity = getActivity();
            // An open dialog gets the new data in place. Otherwise the dialog is shown only when
            // the activity is at least RESUMED and no launch is in progress, so it does not pop
            // over a screen being opened.
            if (isChurnRecoveryDialogShowing()) {
                mChurnRecoveryDialog.setUserData(data);
            } else if (activity != null && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                    && !mIsButtonClicked) {
                showChurnRecoveryDialog(data, true);
            }
        }

        private void handleChurnRecoveryError(int errorCode) {
            // An error is shown only while the dialog is open; with no dialog the failure is
            // silent.
            if (isChurnRecoveryDialogShowing()) {
                IAPUtils.showPurchaseError(errorCode);
            }
        }

        @Override
        public void onFailure(int errorCode) {
            // Both results are handed to the UI thread before touching the dialog or the activity.
            PfCommons.runOnUiThread(() -> handleChurnRecoveryError(errorCode));
        }

        @Override
        public void onSuccess(@NonNull SubscriptionChurnRecoveryData data) {
            PfCommons.runOnUiThread(() -> handleChurnRecoveryData(data));
        }
    };

    public final View.OnClickListener mSkinCareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Needs camera support, no launch in progress, and HangupListeners.isActivityAlive passing on the activity,
            // the same gating as the aging tile.
            if (!showNoCameraHint() && !mIsButtonClicked && HangupListeners.isActivityAlive(getActivity())) {
                // The source is set before the launch so the skin care camera logs the launcher as
                // its origin.
                YMKSkincareLivecam.setSource(YMKSkincareLivecam.Source.LAUNCHER);
                mIsButtonClicked = true;
                setButtonsClickable(false);
                startSkinCare();
            }
        }
    };

    public final View.OnClickListener mAgingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!showNoCameraHint() && !mIsButtonClicked && HangupListeners.isActivityAlive(getActivity())) {
                // Logs the launcher_tile event before the shared source setting; the aging home
                // start itself does not finish the activity.
                EventLogger.logEvent("launcher_tile", null);
                YMKSkincareLivecam.setSource(YMKSkincareLivecam.Source.LAUNCHER);
                mIsButtonClicked = true;
                setButtonsClickable(false);
                startAging();
            }
        }
    };

    /**
     * Unzips the downloaded archive into the acne animation folder, creating the folder when
     * missing; onCreateView starts this chain only when that folder does not exist yet.
     */
    private static void onAcneAnimationDownloaded(File file, com.pf.common.network.TypedPair.FilePair result) throws Exception {
        Log.error(TAG, "download success");
        String dstFolder = DownloadFolderHelper.getAcneAnimationFolder();
        File folder = new File(dstFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        UnzipHelper.unzipFile(file, folder);
    }

    /**
     * The update-required dialog closed, so nothing started; the tiles are clickable again.
     */
    private void onConsultationDialogClosed(DialogInterface dialog, int which) {
        mIsButtonClicked = false;
        setButtonsClickable(true);
    }

    /**
     * A non-empty brand list decides between the opening tutorial and the consultation user
     * screen, and the activity finishes; a null or empty list shows the network dialog and keeps
     * the launcher open.
     */
    private void onBrandListLoaded(Activity activity, DoNetworkBrand.ListBrandResult brandResult) throws Exception {
        if (brandResult != null && !CollectionUtils.isEmpty(brandResult.getBrands())) {
            boolean isOnUgDuration = false;
            for (DoNetworkBrand.BrandResult result : brandResult.getBrands()) {
                DoNetworkBrand.ExtraInfo extraInfo = result.getExtraInfo();
                // One brand with isPoc() set is enough to take the guest branch below.
                if (extraInfo != null && extraInfo.isPoc()) {
                    isOnUgDuration = true;
                }
            }
            // A guest with a brand flagged by isPoc() goes to the opening tutorial; signed-in
            // users go straight to the consultation user activity.
            if (isOnUgDuration && AccountManager.getAccountToken() == null) {
                ActivityLauncher.startOpeningTutorial(getActivity(), false);
            } else {
                activity.startActivity(new Intent()
                        .setComponent(VideoConsultationComponents.userActivityComponent));
            }
            activity.finish();
            return;
        }
        VideoConsultationUtility.showNetworkUnavailableDialog(activity);
    }

    /**
     * A failed brand query shows the network dialog and finishes the activity.
     */
    private static void onBrandListFailed(Activity activity, Throwable e) throws Exception {
        VideoConsultationUtility.showNetworkUnavailableDialog(activity);
        activity.finish();
    }

    private void openBannerDeepLink(Uri deepLink, Session throttler) {
        if (HangupListeners.isActivityAlive(getActivity())) {
            Intents.openUri(getActivity(), deepLink, "deeplink", "launcher_banner");
        }
        // The throttler closes whether or not the link opened, so the support action is released
        // on both paths.
        throttler.close();
    }

    private void onInstagramEntryClick(View view) {
        new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.IG_ENTRY, YMKLauncherEvent.Operation.CLICK).send();
        if (HangupListeners.isActivityAlive(getActivity())) {
            SocialMediaUtils.openInstagram(getActivity());
        }
    }

    private void onTilesScrollStateChanged(int scrollState) {
        // Zero is the idle scroll state, so tile shows are logged only once the tile strip
        // settles.
        if (scrollState == 0) {
            Log.error("LauncherTileBanner", "send show event from OnScrollStateChangedListener");
            logTileBannerShow();
        }
    }

    private void refreshTrendingFeed() {
        if (mAdapter != null) {
            // Shows the refresh spinner, drops the loaded pages and reloads from the first page.
            setRefreshing(true);
            mAdapter.reset();
            mAdapter.loadNextPage(true);
        }
    }

    private static Intent createSystemUpdateIntent() throws Exception {
        // Starts from the generic system update settings action; when one of the resolved
        // activities belongs to the package named in the loop, an explicit intent for that
        // activity replaces it, otherwise the generic intent is returned.
        Intent intent = new Intent("android.settings.SYSTEM_UPDATE_SETTINGS");
        for (ResolveInfo info : Globals.getInstance().getPackageManager().queryIntentActivities(intent, 65536)) {
            if ("com.huawei.android.hwouc".equals(info.activityInfo.packageName)) {
                ActivityInfo activityInfo = info.activityInfo;
                intent = new Intent().setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                break;
            }
        }
        return intent;
    }

    private void openSystemUpdate(LauncherActivity activity, DialogInterface dialog, int which) {
        // The throttler blocks repeat actions until the chain finishes; doFinally closes it on
        // success, error or disposal.
        Session throttler = activity.getSupport().createEmptyAction();
        // The package query runs on the io scheduler, and the hang-up transform drops the result
        // if the fragment is gone before it arrives.
        activity.addDisposable(io.reactivex.Single.fromCallable(() -> createSystemUpdateIntent())
                .compose(RxHangUpSingle.hangUp(HangupListeners.fragmentAlive(this)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(throttler::close)
                .subscribe(intent -> activity.startActivity((Intent) intent), ErrorConsumers.errorLogger));
    }

    private void onChurnRecoveryDialogDismiss(SubscriptionChurnRecoveryData data, DialogInterface dialog) {
        setButtonsClickable(true);
        // Clearing the flag lets the next checkChurnRecovery query again.
        mChurnRecoveryQueried = false;
        // Records when the dialog was shown for its kind of user, cancelled subscriber or
        // cancelled free trial, in IAPPrefHelper for later checks.
        if (data.userStatus == YMKChurnRecoveryEvent.UserType.cancel_subscribe) {
            IAPPrefHelper.setLastShowCancelledSubscriberTime(System.currentTimeMillis());
        } else {
            IAPPrefHelper.setCancelFreeTrialShownTime(System.currentTimeMillis());
        }
    }

    private void onDfpBannerDownloaded() {
        Log.error("TileBanner", "Banner Downloaded");
        // Clears the listener so a later download cannot trigger a second update, then updates the
        // tile on the UI thread.
        mDfpBannerLoader.setListener(null);
        Globals.runOnUiThread(() -> updateDfpBanner());
    }

    public static io.reactivex.disposables.Disposable downloadAcneAnimation() {
        // Asks for the download entry of one item id and passes the url of the first returned file
        // to downloadAcneAnimationZip.
        return new Factory.GetDownloadItems(Lists.newArrayList(new String[]{"ymk_acne_turn_head_animation"})).fetch()
                .map(Factory.GetDownloadItems.toResponse())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(response -> onDownloadItemResponse(response), e -> onDownloadItemError(e));
    }

    public static io.reactivex.disposables.Disposable downloadAcneAnimationZip(URI uri) {
        // The archive goes to the temporary acne folder and is unzipped on the computation
        // scheduler by onAcneAnimationDownloaded; errors are only logged.
        File file = new File(DownloadFolderHelper.getTempAcneAnimationFolder());
        return new com.pf.common.network.DownloadUnits.DownloadUnitBuilder()
                .setUri(uri)
                .setFile(file)
                .build(network.NetworkTaskProvider.getTaskManager())
                .observeDefault()
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(result -> onAcneAnimationDownloaded(file, result), e -> onDownloadError(e));
    }

    /**
     * Click events always log. Show events log once per tile: the last logged tileSequence is
     * stored per ad unit, so a stored 2 with an ad of sequence 2 skips, while sequence 3 stores 3
     * and logs.
     */
    public static void logPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation type, String adHashId, BannerData ad) {
        if (ad == null) {
            return;
        }
        if (type == YMKLauncherPromoteTileEvent.Operation.SHOW) {
            int loggedId = YMKLauncherPromoteTileEvent.getIntValue(adHashId);
            int id = ad.tileSequence;
            if (loggedId == id) {
                return;
            }
            YMKLauncherPromoteTileEvent.setIntValue(adHashId, id);
        }
        YMKLauncherPromoteTileEvent.Builder extra = new YMKLauncherPromoteTileEvent.Builder(type).withTile(ad);
        new YMKLauncherPromoteTileEvent(extra).logSync();
    }

    public static void refreshTopBannerAd() {
        // Nothing happens when the launcher banner ad placement has no config.
        if (AdController.getAdConfig("ymk_android_launcher_banner_ad4") == null) {
            return;
        }
        AdController.maybeShowLauncherAd();
    }

    private static Boolean isInServiceHours(DoNetworkBrand.BrandResult serviceHoursResult, DoNetworkMisc.ServerTime serverTime) throws Exception {
        // Throwing here fails the zipped Single, which ends in onConsultationCheckFailed and hides
        // both one-on-one tiles.
        if (serviceHoursResult == null || serverTime == null) {
            throw new IllegalArgumentException("serviceHoursResult == null || serverTime == null");
        }
        return VideoConsultationUtility.isServiceOpen(serviceHoursResult.getServiceHours(), serverTime.getTime());
    }

    private SingleSource<Boolean> checkConsultationAvailable(DoNetworkManager manager) throws Exception {
        // Every thrown exception ends the chain in onConsultationCheckFailed, which hides the
        // tiles; so unsupported devices, disabled consultation and under-age guests all see no
        // tile.
        if (!CameraFeatureFlags.isFeatureEligible()) {
            throw new Exception("Device not supported");
        }
        if (manager != null) {
            DoNetworkManager.Response response = manager.response;
            if (response != null) {
                DoNetworkManager.Response.Misc misc = response.misc;
                if (misc != null) {
                    DoNetworkManager.Response.AppVer appVer = misc.appVer;
                    if (appVer != null) {
                        // Version and age limits are stored only when the full response path down
                        // to appVer exists, and enableConsult is checked only on that path.
                        mMinimumAppVersion = appVer.minimum;
                        mMinAge = misc.minAge;
                        if (!response.enableConsult) {
                            throw new Exception("doNetworkManager.initResponse.enableConsult = " + manager.response);
                        }
                    }
                }
            }
        }
        if (VideoConsultationUtility.isUnderAgeConfirmed() && AccountManager.getAccountToken() == null) {
            throw new Exception("Guest user under valid age");
        }
        // Both queries run and the tile state depends on whether the server time falls in the
        // service hours.
        return io.reactivex.Single.zip(DoNetworkBrand.getInstance().queryServiceHours(), DoNetworkMisc.getInstance().queryServerTime(),
                (result, time) -> isInServiceHours(result, time));
    }

    private void onConsultationChecked(Long auid, Boolean inService) throws Exception {
        // Starts the deferred module install before choosing the tile, so the module may be ready
        // by the time the tile is tapped.
        VideoConsultationComponents.deferredInstall();
        // A guest (no user id) gets the user tile; signed-in users first go through the beauty
        // advisor check.
        if (auid == null) {
            showVideoConsultationUserTile(inService);
        } else {
            checkIsBeautyAdvisor(auid, inService);
        }
    }

    private void onConsultationCheckFailed(Throwable e) throws Exception {
        DoNetworkManager.getLogger().onRemove(TAG, "[checkOneOnOneTileShow] onError:" + e);
        // Posted so the hide runs on the main thread.
        PfCommons.post(() -> hideOneOnOneTiles());
    }

    private static void onDownloadItemResponse(FileListResponse response) throws Exception {
        Log.error(TAG, "GetDownloadItemResponse success");
        // Takes the first file only; the item request asked for a single id.
        downloadAcneAnimationZip(response.getFiles().get(0).url);
    }

    public void refreshTrendingFeedDelayed() {
        if (!IAPInfo.getInstance().canPurchase()) {
            // Skipped whenever IAPInfo.getInstance().canPurchase() holds; otherwise the refresh runs 300 ms later.
            mTrendingList.postDelayed(() -> refreshTrendingFeed(), 300L);
        }
    }

    public final void showCards(boolean hasContent) {
        // Runs only while the activity is alive and only the first time the cards layout becomes
        // visible; later calls do nothing.
        if (HangupListeners.activityAlive(getActivity()).isAlive() && mCardsLayout.getVisibility() != View.VISIBLE) {
            if (mLiveShowStarted) {
                mDailyHoroscopeFragment.disableAutoRotation();
            }
            // The slide waits until the horoscope image is ready, while the layout itself is made
            // visible right away at its translated offset.
            mDailyHoroscopeFragment.postImageReady(new Runnable() {
                @Override
                public void run() {
                    if (HangupListeners.activityAlive(getActivity()).isAlive()) {
                        // Animates TRANSLATION_Y from the current offset to zero over
                        // CARDS_ANIMATION_DURATION after a 100 ms delay.
                        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(mCardsLayout, View.TRANSLATION_Y, 0.0F)
                                .setDuration(CARDS_ANIMATION_DURATION);
                        translateAnim.setStartDelay(100L);
                        translateAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // After the slide: show the BC action cards, preload the leave ad,
                                // resume feed autoplay unless restricted, and load the first feed
                                // page when no card is visible and the feed is empty.
                                showBCActionUnit();
                                preloadLeaveAd();
                                if (mAdapter != null && !LowMemoryRestriction.isTrendingRestricted()) {
                                    mAdapter.resumeAutoPlay();
                                }
                                if (noCardVisible() && mAdapter != null && mAdapter.getCount() == 0) {
                                    mAdapter.loadNextPage(true);
                                }
                                super.onAnimationEnd(animator);
                            }
                        });
                        if (sFirstCardsAnimation) {
                            translateAnim.setInterpolator(new OvershootInterpolator(4.0F));
                        }
                        translateAnim.start();
                        sFirstCardsAnimation = false;
                    }
                }
            });
            mCardsLayout.setVisibility(View.VISIBLE);
            // The no-network placeholder appears only when there is no content.
            mHoroscopeNoNetwork.setVisibility(hasContent ? View.GONE : View.VISIBLE);
            if (!hasContent) {
                // Reload the cards once the network comes back.
                Context context = getAppContext();
                if (context != null) {
                    mNetworkReceiverRegistered = true;
                    NetworkUtils.registerNetworkReceiver(context, mNetworkReceiver);
                }
            }
        }
    }

    public final void showDialogFragment(BaseDialogFragment dialog, String tag) {
        // Needs the fragment alive before touching the activity's fragment manager.
        if (HangupListeners.fragmentAlive(this).isAlive()) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // A previous dialog with the same tag is removed in the same transaction, so only
                // one copy shows.
                Fragment prev = fragmentManager.findFragmentByTag(tag);
                if (prev != null) {
                    ft.remove(prev);
                }
                // Showing commits the transaction, which throws after state is saved, so the
                // dialog is skipped in that case.
                if (!fragmentManager.isStateSaved()) {
                    ft.addToBackStack(null);
                    dialog.show(ft, tag);
                }
            }
        }
    }

    @Override
    public void retryLoad() {
        // Cards are added again only when they never loaded and a connection exists; the base
        // class retry runs in every case.
        if (!mCardsLoaded && NetworkUtils.isConnected()) {
            addCardsHeader();
        }
        super.retryLoad();
    }

    public final void checkHuaweiSystemUpdate() {
        if (HangupListeners.isActivityAlive(getActivity()) && !sSystemUpdateChecked) {
            sSystemUpdateChecked = true;
            LauncherActivity activity = (LauncherActivity) getActivity();
            boolean needUpdate = false;
            // The first entry that matches this device decides.
            for (ABTestController.HuaweiDevice device : ABTestController.getHuaweiDeviceList()) {
                // Entries for other manufacturers or models are skipped; the comparison ignores
                // case.
                if (!device.manufacturer.equalsIgnoreCase(Build.MANUFACTURER) || !device.model.equalsIgnoreCase(Build.MODEL)) {
                    continue;
                }
                // Compares the leading digits of the incremental build with the entry's
                // validOSVer. For "105.2.1" and validOSVer 120, 105 < 120, so the update dialog
                // shows; a build string without leading digits never triggers it.
                Matcher matcher = Pattern.compile("^(\\d+)").matcher(Build.VERSION.INCREMENTAL);
                needUpdate = matcher.find() && Integer.parseInt(matcher.group(1)) < device.validOSVer;
                break;
            }
            if (needUpdate) {
                // The neutral button opens the system update screen through openSystemUpdate; the
                // positive button only closes the dialog.
                new AlertDialog.StyledBuilder(activity)
                        .setPositiveButtonRes(R.string.dialog_Ok, null)
                        .setNeutralButtonRes(R.string.dialog_huawei_system_update_btn,
                                (dialog, which) -> openSystemUpdate(activity, dialog, which))
                        .setMessageRes(R.string.dialog_system_update_hint).show10();
            }
        }
    }

    public final boolean showNoCameraHint() {
        // Returns true after showing the unsupported-device toast, so callers stop before any
        // camera launch.
        if (!CameraIdUtils.isCameraSupported()) {
            ToastUtils.showRes(R.string.Message_Dialog_Unsupport_Device);
            return true;
        }
        return false;
    }

    public final void showPromoteSubscribe() {
        DisposableListener activity = (DisposableListener) getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = getActivity().getIntent();
        boolean isLauncherToStore = false;
        if (intent != null) {
            // The extra is read and removed, so a launch that came from the store skips the
            // promotion only once.
            isLauncherToStore = intent.getBooleanExtra("IS_LAUNCHER_TO_STORE", false);
            intent.removeExtra("IS_LAUNCHER_TO_STORE");
        }
        final boolean finalIsLauncherToStore = isLauncherToStore;
        activity.addDisposable(isPromoteSubscribeShown().subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean isShow) throws Exception {
                Log.error(TAG,
                        "finalIsLauncherToCrown = " + finalIsLauncherToStore + ", checkPromoteSubscribe isShow = " + isShow
                        + ", mIsSkipPromoteForNewUser = " + mIsSkipPromoteForNewUser);
                LauncherActivity launcherActivity = (LauncherActivity) getActivity();
                // The interstitial needs all of: not from the store, banners enabled, no new-user
                // skip, no app open ad showing, no pending churn promotion, and a live activity.
                if (!finalIsLauncherToStore && isShow && !mIsSkipPromoteForNewUser && !AppOpenAdUtil.INSTANCE.isAdShowingNow()
                        && !mPromoteChurn && HangupListeners.isActivityAlive(launcherActivity)) {
                    // An open churn dialog takes precedence; the interstitial is not stacked on
                    // top of it.
                    if (!isChurnRecoveryDialogShowing()) {
                        InterstitialHelper.showWithIntent(launcherActivity,
                                new Intent(Globals.getInstance().getApplicationContext(), PromoteSubscribeActivity.class),
                                Usage.SHOW_INTERSTITIAL_PAGE);
                        mPromoteSubscriptionShown = true;
                        launcherActivity.setPromoteSubscribeShowing(true);
                    }
                } else {
                    // The new-user skip is spent unless AppOpenAdUtil.INSTANCE.isAdShowingNow() holds, in which case
                    // it carries over to the next check.
                    if (!AppOpenAdUtil.INSTANCE.isAdShowingNow()) {
                        mIsSkipPromoteForNewUser = false;
                    }
                    // Any path that skips the interstitial may prompt for an app upgrade instead.
                    UpgradePromotion.promptIfNeeded(getActivity());
                }
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                Log.infoThrowable(TAG, "checkPromoteSubscribe error", e);
            }
        }));
    }

    public final void showChurnRecoveryDialog(SubscriptionChurnRecoveryData data, boolean fromCallback) {
        Intent intent = getActivity().getIntent();
        // Any of the three flags means a subscription screen was already shown this round; the
        // intent extra and the pending purchase flag are consumed here so they count once.
        mPromoteSubscriptionShown = IAPWebStoreHelper.pendingPurchaseFlag || mPromoteSubscriptionShown
                || intent.getBooleanExtra("show_promote_subscription_interstitial", false);
        IAPWebStoreHelper.pendingPurchaseFlag = false;
        intent.removeExtra("show_promote_subscription_interstitial");
        // Skips the dialog once and clears the flag, so the next check can show it.
        if (mPromoteSubscriptionShown) {
            mPromoteSubscriptionShown = false;
            return;
        }
        // One dialog instance is reused; a later call with new data does not replace its initial
        // data.
        if (mChurnRecoveryDialog == null) {
            mChurnRecoveryDialog = SubscriptionChurnRecoveryDialog.newInstance(data);
        }
        // getDialog() is null until the fragment is shown, so this also stops a second show of the
        // same instance.
        if (mChurnRecoveryDialog.getDialog() == null) {
            // The tiles stay disabled while the non-cancelable dialog is up; the dismiss listener
            // re-enables them.
            setButtonsClickable(false);
            mChurnRecoveryDialog.setCancelable(false);
            mChurnRecoveryDialog.setDismissListener(dialog -> onChurnRecoveryDialogDismiss(data, dialog));
            showDialogFragment(mChurnRecoveryDialog, "subscriptionChurnRecoveryDialog");
            mPromoteChurn = false;
        }
    }

    public final void showBaTile() {
        // The beauty advisor tile replaces the user tile.
        mOneOnOneBaBtn.setVisibility(View.VISIBLE);
        mOneOnOneBtn.setVisibility(View.GONE);
    }

    @Override
    public void onFooterShown() {
        super.onFooterShown();
        // The footer gets a fixed light grey background after the base class shows it.
        footerView.setBackgroundColor(Color.parseColor("#DFDFDF"));
    }

    public final void checkIsBeautyAdvisor(long auid, Boolean inService) {
        // Chooses the tile from the BA lookup: a non-null result shows the advisor tile, otherwise
        // the account age decides between the user tile and no tile.
        DoNetworkBA.isBA(auid, true).chainTo(new PromisedTask.ResultTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
            private void onIsBaError(Boolean isInService) {
                // On a failed BA lookup, the user tile is still shown when YMKNetworkAPI.isServiceAvailable()
                // holds; otherwise both tiles are hidden.
                if (YMKNetworkAPI.isServiceAvailable()) {
                    showVideoConsultationUserTile(isInService);
                } else {
                    hideOneOnOneTiles();
                }
            }

            @Override
            public void onResult(DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
                if ((DoNetworkBA.IsBAResult) result.getResult() != null) {
                    showBaTile();
                } else if (AccountManager.getAge(new Date()) >= mMinAge) {
                    showVideoConsultationUserTile(inService);
                    VideoConsultationUtility.markTileShown();
                } else {
                    hideOneOnOneTiles();
                }
            }

            @Override
            public void onError(PromisedTask.TaskError e) {
                DoNetworkManager.getLogger().onRemove(TAG, "[onError]isBA:" + e);
                // The error branch runs on the UI thread because it changes tile visibility.
                Globals.runOnUiThread(() -> onIsBaError(inService));
            }
        });
    }

    public final void showVideoConsultationUserTile(@Nullable Boolean inService) {
        // The tile content changes only while the activity is alive; the visibility and logging
        // below run in either case.
        if (HangupListeners.activityAlive(getActivity()).isAlive()) {
            RotatingBannerLoader loader = mOneOnOneBannerLoader;
            // A new loader continues from the old loader's index, so a rebuild shows the next
            // banner rather than restarting from the first.
            int ticks = loader != null ? loader.getIndex() : 0;
            BannerUtils.BannerAdUnitType type = BannerUtils.BannerAdUnitType.ONE_ON_ONE;
            mOneOnOneBannerLoader = new RotatingBannerLoader(type, ticks);
            BannerData adsData = mOneOnOneBannerLoader.nextBannerItem();
            // With no banner the tile falls back to its built-in artwork and title, and its click
            // runs the consultation flow with no deep link.
            if (adsData == null) {
                Glide.with(mOneOnOneBtn)
                        .load(R.drawable.ico_tile_ba_01_n)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mOneOnOneTileImage);
                mOneOnOneTileImage.setVisibility(View.VISIBLE);
                mOneOnOneTileTitle.setText(R.string.one_on_one_consultation_tile_default_new);
                mOneOnOneTileBackground.setImageDrawable(null);
                mOneOnOneBtn.setOnClickListener(new OneToOneClickListener(null));
                mOneOnOneBannerData = null;
            } else {
                // With a banner, its image becomes the background, its title replaces the text and
                // the click opens its action Uri.
                Glide.with(mOneOnOneBtn)
                        .load(adsData.imagePath)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mOneOnOneTileBackground);
                mOneOnOneTileImage.setVisibility(View.GONE);
                mOneOnOneTileTitle.setText(adsData.title);
                mOneOnOneBannerShowTime = System.currentTimeMillis();
                mOneOnOneBannerData = adsData;
                mOneOnOneBtn.setOnClickListener(new OneToOneClickListener(adsData.actionUri));
                // Any pending rotation is cancelled before scheduling a new one, so only one is
                // queued.
                Globals.removeCallbacks(mOneOnOneBannerRotation);
                // The rotation period is looked up by zero-based position, so a banner with
                // tileSequence 1 uses index 0.
                postDelayedTask(mOneOnOneBannerRotation, BannerUtils.getRotationPeriod(type.getType(), mOneOnOneBannerData.tileSequence - 1));
            }
        }
        mOneOnOneBtn.setVisibility(View.VISIBLE);
        // A visible tile logs its show now; otherwise a one-shot layout listener logs it after the
        // next layout pass.
        if (mTileImpressionHelper.isViewVisible(mOneOnOneBtn)) {
            BannerUtils.BannerAdUnitType type = BannerUtils.BannerAdUnitType.ONE_ON_ONE;
            YMKLauncherPromoteTileEvent.setBoolFlag(type.getType(), true);
            logPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW, type.getType(), mOneOnOneBannerData);
            Log.error("LauncherTileBanner", "send mOneOnOneBtn show event in showVideoConsultationUserTile");
        } else {
            if (mOneOnOneLayoutListener == null) {
                mOneOnOneLayoutListener = new OneOnOneLayoutListener();
            }
            mOneOnOneBtn.addOnLayoutChangeListener(mOneOnOneLayoutListener);
        }
        View newIcon = mOneOnOneBtn.findViewById(R.id.one_to_one_new_icon);
        if (newIcon != null) {
            newIcon.setVisibility(LauncherUtility.shouldShowNewBadge("TILE_NEW_BADGE_ONE_TO_ONE") ? View.VISIBLE : View.GONE);
        }
        View inServiceIcon = mOneOnOneBtn.findViewById(R.id.in_service_hours_icon);
        // A null inService, as passed by rotateOneOnOneBanner, leaves the in-service icon
        // unchanged.
        if (inServiceIcon != null && inService != null) {
            // The in-service icon shows only when service is open and the new badge is not shown,
            // so the two icons never appear together.
            inServiceIcon.setVisibility(!inService.booleanValue() || LauncherUtility.shouldShowNewBadge("TILE_NEW_BADGE_ONE_TO_ONE")
                    ? View.GONE : View.VISIBLE);
        }
        mOneOnOneBaBtn.setVisibility(View.GONE);
    }

    public final void showBCActionUnit() {
        // With cards restricted, only the leave ad is preloaded.
        if (LowMemoryRestriction.isCardsRestricted()) {
            preloadLeaveAd();
            return;
        }
        LauncherActivity activity = (LauncherActivity) getActivity();
        if (!HangupListeners.isActivityAlive(activity)) {
            return;
        }
        // Cards are rebuilt from the last stored BC card preferences: target action, feature
        // actions and look guid.
        String unitType = PreferenceHelper.getLastBcCardsTargetAction();
        ArrayList unitItems = new ArrayList<>(PreferenceHelper.getLastBcCardsFeatureActions());
        String unitSource = PreferenceHelper.getLastBcCardsLookGuid();
        mBCActionUnit = new ResultPageBCActionUnit(unitType, unitItems, unitSource, activity.getSupport());
        // The pending action shows the cards layout; showCards does nothing when it is already
        // visible.
        mBCActionUnit.setPendingAction(new Runnable() {
            @Override
            public void run() {
                showCards(true);
            }
        });
        mBCActionUnit.initCards(activity, findView(R.id.launcher_cards_area), mCardsScrollView, false);
    }

    public final void logFeedShow() {
        // Logs the feed show once per tab entry; onTabEnter clears the flag.
        if (!mFeedShowLogged) {
            mFeedShowLogged = true;
            // The event is only constructed here; its constructor is expected to send it.
            new HomePageEvent("show", "launcher", null, false, 0L);
        }
    }

    public final io.reactivex.disposables.Disposable subscribeFirstActivityEvent(Observable<Activity> activityEvents) {
        // take(1) limits the first-event consumer to one run; errors are dropped by the empty
        // consumer.
        return activityEvents.take(1L).compose(MoreSchedulers.getSchedulersTransformer()).subscribe(mOnFirstActivityEvent, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public final io.reactivex.disposables.Disposable subscribeActivityEvents(Observable<Activity> activityEvents) {
        // Every activity event runs mOnActivityEvent, and errors are dropped the same way.
        return activityEvents.compose(MoreSchedulers.getSchedulersTransformer()).subscribe(mOnActivityEvent, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public final void unregisterListeners() {
        NetworkManager2 badgeInstance = NetworkManager2.getInstance();
        if (badgeInstance != null) {
            badgeInstance.removeListener(this);
        }
        AccountManager.removeUserInfoListener(mAccountChangeListener);
    }

    public final void setupBrandWall() {
        // Brand consultation mode never queries brands.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return;
        }
        mBrandWallBtn = (ObservableRelativeLayout) findView(R.id.launcherBrandWallBtn);
        mBrandWallBtn.setVisibility(View.GONE);
        // Queries up to two brands for the account's country only to cache whether any exist,
        // under a key scoped to the account; the button is hidden on both paths.
        DoNetworkBrand.listBrands(AccountManager.getCountryCode(), 0L, 2)
                .chainTo(new PromisedTask.ResultTask<DoNetworkBrand.ListBrandResult>() {
            @Override
            public void onResult(DoNetworkBrand.ListBrandResult result) {
                boolean hasBrand = result != null && !CollectionUtils.isEmpty(result.brands);
                String cacheKey = AccountManager.getAccountScopedKey("CUSTOM_KEY_LAUNCHER_BRAND_CACHE");
                CacheStore.getInstance().put(cacheKey, String.valueOf(hasBrand));
                mBrandWallBtn.setVisibility(View.GONE);
            }

            @Override
            public void onError(PromisedTask.TaskError e) {
                super.onError(e);
            }
        });
    }

    public final void onTabEnter(boolean waitForActivity) {
        mFeedShowLogged = false;
        ListView trendingList = mTrendingList;
        // If the list is already scrolled past its first row, the feed show is logged at once
        // instead of waiting for a scroll.
        if (trendingList != null && trendingList.getFirstVisiblePosition() > 0) {
            logFeedShow();
        }
        PostEngagementEvent.setSourceLandingPage("launcher");
        mNativeAdHelper.onShow();
        // With waitForActivity, onLauncherReady waits for the next activity event; otherwise it
        // runs now.
        if (waitForActivity) {
            FragmentActivity activity = getActivity();
            if (HangupListeners.isActivityAlive(activity)) {
                ActivityProvider lifecycleActivity = (ActivityProvider) activity;
                ((DisposableListener) activity).addDisposable(lifecycleActivity.activityStream().take(1L).subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object ignored) throws Exception {
                        onLauncherReady();
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer()));
            }
        } else {
            onLauncherReady();
        }
    }

    public final void updateBannerImpression() {
        // Banner events are enabled only while the banner pager is visible; on a switch from
        // disabled to enabled the current banner is logged once.
        mBannerImpressionHelper.reset();
        boolean bannerLogEventEnabled = mBannerImpressionHelper.getVisibleViewSet().contains(mBannerViewPager);
        boolean oldBannerLogEventEnabled = YMKLauncherBannerEvent.isEnabled();
        YMKLauncherBannerEvent.setEnabled(bannerLogEventEnabled);
        if (bannerLogEventEnabled && !oldBannerLogEventEnabled) {
            LauncherBannerController bannerHolder = mBannerHolder;
            if (bannerHolder != null) {
                bannerHolder.logCurrentBanner();
            }
        }
    }

    public final void checkOneOnOneTileShow() {
        // The user id is read before the request, so the tile choice uses the account at request
        // time.
        Long auid = AccountManager.getUserId();
        DisposableListener activity = (DisposableListener) getActivity();
        if (activity == null) {
            return;
        }
        // Loads the config on the io scheduler, checks availability and service hours, and chooses
        // the tile on the main thread; every failure ends in onConsultationCheckFailed.
        activity.addDisposable(DoNetworkManager.getInstance().requestConfig()
                .flatMap(manager -> checkConsultationAvailable(manager))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        inService -> onConsultationChecked(auid, inService),
                        e -> onConsultationCheckFailed(e)
                )
        );
    }

    public final void preloadLeaveAd() {
        FragmentActivity activity = getActivity();
        // Only a LauncherActivity host has a leave ad to preload.
        if (activity instanceof LauncherActivity) {
            TraceSections.TraceSection section = TraceSections.beginSection(TAG, "preloadLeaveAd");
            ((LauncherActivity) activity).preloadLeaveAd();
            section.close();
        }
    }

    public final void updateNewBadges() {
        NetworkManager2 badgeInstance = NetworkManager2.getInstance();
        if (badgeInstance != null) {
            NewBadgeState state = badgeInstance.getNewBadgeState();
            // The more badge is cleared whenever the badges are updated.
            state.clearBadge(NewBadgeState.BadgeItemType.MoreItem);
            View extraNewIcon = findView(R.id.launcherExtraNewIcon);
            if (extraNewIcon != null) {
                if (state.isNew(NewBadgeState.BadgeItemType.ExtrasItem)) {
                    // INVISIBLE rather than GONE keeps the badge's space, so the icon does not
                    // shift the layout.
                    extraNewIcon.setVisibility(View.VISIBLE);
                } else {
                    extraNewIcon.setVisibility(View.INVISIBLE);
                }
            }
            View noticeNewIcon = findView(R.id.launcherNoticeNewIcon);
            if (noticeNewIcon != null) {
                noticeNewIcon.setVisibility(!state.isNew(NewBadgeState.BadgeItemType.LauncherSettingItem)
                        ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    public final io.reactivex.Single<Boolean> isPromoteSubscribeShown() {
        // Reads the banner flag on the computation scheduler and delivers it on the main thread.
        return io.reactivex.Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return BannerUtils.isBannerEnabled();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public final void logCardImpressions(boolean reset, boolean logBCActionUnit, boolean logHoroscope,
                                         boolean logSchedulesCard, boolean logEditorPicks) {
        // Each flag selects one card; reset clears that card's once-per-cycle logger so its next
        // visible state logs again, and only cards currently visible are logged.
        if (logEditorPicks) {
            View editorPicksView = this.mEditorPicksView;
            if (editorPicksView != null && editorPicksView.getVisibility() == View.VISIBLE) {
                if (reset) {
                    EditorPicksLogger.reset();
                }
                EditorPicksLogger.log(mCardsScrollView.isViewLocallyVisible(this.mEditorPicksView));
            }
        }
        if (logHoroscope) {
            View dailyHoroView = this.mDailyHoroView;
            if (dailyHoroView != null && dailyHoroView.getVisibility() == View.VISIBLE) {
                if (reset) {
                    HoroscopeLogger.reset();
                }
                boolean cardVisible = mCardsScrollView.isViewLocallyVisible(this.mDailyHoroView);
                // The hero post counts only when the horoscope card is locally visible and its
                // bottom line is inside the list area.
                HoroscopeLogger.log(cardVisible, cardVisible && mCardsScrollView.isViewOnScreen(this.mDailyHoroView));
            }
        }
        if (logSchedulesCard) {
            LiveScheduleCard liveScheduleCard = this.mLiveScheduleCard;
            if (liveScheduleCard != null && liveScheduleCard.isCardVisible()) {
                if (reset) {
                    LauncherCardLogger.reset();
                }
                LauncherCardLogger.log(mCardsScrollView.isViewLocallyVisible(this.mLiveScheduleCard.getRootView()));
            }
        }
        if (logBCActionUnit) {
            ResultPageBCActionUnit bcActionUnit = this.mBCActionUnit;
            if (bcActionUnit != null) {
                if (reset) {
                    bcActionUnit.resetCards();
                }
                // The BC action unit logs its own cards from the scroll position.
                this.mBCActionUnit.updateCardsOnScroll(mCardsScrollView);
            }
        }
    }

    public final void updateDfpBanner() {
        // Nothing to update before the banner tile view exists.
        if (mBannerTile == null) {
            return;
        }
        RotatingBannerLoader loader = mDfpBannerLoader;
        // Continues from the previous loader's index, so a rebuild advances to the next banner.
        int ticks = loader != null ? loader.getIndex() : 0;
        BannerUtils.BannerAdUnitType type = BannerUtils.BannerAdUnitType.DEDEFP;
        mDfpBannerLoader = new RotatingBannerLoader(type, ticks);
        BannerData adsData = mDfpBannerLoader.nextBannerItem();
        // No banner yet: the tile hides and onDfpBannerDownloaded retries when the loader reports
        // a download.
        if (adsData == null) {
            Log.error("TileBanner", "No Data, Add Callback and wait");
            mDfpBtn.setVisibility(View.GONE);
            mDfpBannerLoader.setListener(() -> onDfpBannerDownloaded());
        } else {
            Log.error("TileBanner", "Get banner: " + adsData.imagePath);
            setupTileBannerContent(adsData);
            // Cancels any rotation already queued before the next one may be scheduled.
            Globals.removeCallbacks(mDfpBannerRotation);
            // Rotation is scheduled only when mDfpBannerLoader.getCount() is above 1.
            if (mDfpBannerLoader.getCount() > 1) {
                postDelayedTask(mDfpBannerRotation, BannerUtils.getRotationPeriod(type.getType(), mDfpBannerData.tileSequence - 1));
            }
        }
    }

    @MainThread
    public final void rotateDfpBanner() {
        // Nothing was shown, so there is nothing to rotate.
        if (mDfpBannerData == null) {
            return;
        }
        // Rotates only when the tile is visible and the whole seconds since it was shown reach the
        // period; with a 5000 ms period, a banner shown 4.9 s ago gives 4 < 5 and stays.
        if (mTileImpressionHelper.isViewVisible(mDfpBtn) && (int) ((System.currentTimeMillis() - mDfpBannerShowTime) / 1000L)
                >= BannerUtils.getRotationPeriod(BannerUtils.BannerAdUnitType.DEDEFP.getType(), mDfpBannerData.tileSequence - 1) / 1000L) {
            updateDfpBanner();
        }
    }

    public void logLauncherShow(boolean isBackToLauncher) {
        // Resets the launcher event state before logging a show; isBackToLauncher marks a return
        // rather than a first launch.
        YMKLauncherEvent.reset();
        YMKLauncherEvent.resumed = isBackToLauncher;
        YMKLauncherEvent.Builder builder = new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.LAUNCHER,
                YMKLauncherEvent.Operation.SHOW);
        if (mIsReEnter) {
            builder.withCreate();
            mIsReEnter = false;
        }
        builder.send();
        Bundle bundle = new Bundle();
        // Login status is sent as the strings "true" or "false", from whether an account token
        // exists.
        bundle.putString("BC_login_status", AccountManager.getAccountToken() == null ? "false" : "true");
        AnalyticsHelper.logEvent(PfCommons.getAppContext(), "status", bundle);
    }

    public final void updateTileBannerByImpression(View tileView, String adHashId, BannerData ad) {
        // A per-ad-unit flag remembers the last visibility, so a show logs only on a change from
        // hidden to visible.
        boolean show = mTileImpressionHelper.isViewVisible(tileView);
        boolean logged = YMKLauncherPromoteTileEvent.getBoolFlag(adHashId);
        YMKLauncherPromoteTileEvent.setBoolFlag(adHashId, show);
        if (show && !logged) {
            logPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW, adHashId, ad);
            if (ad != null) {
                Log.error("LauncherTileBanner", ad.tileId + " send show event in in updateTileBannerByImpression");
            }
        }
    }

    @MainThread
    public final void rotateOneOnOneBanner() {
        // Same elapsed-time rule as rotateDfpBanner, for the one-on-one tile.
        if (mTileImpressionHelper.isViewVisible(mOneOnOneBtn) && mOneOnOneBannerData != null
                && (int) ((System.currentTimeMillis() - mOneOnOneBannerShowTime) / 1000L)
                >= BannerUtils.getRotationPeriod(BannerUtils.BannerAdUnitType.ONE_ON_ONE.getType(), mOneOnOneBannerData.tileSequence - 1) / 1000L) {
            showVideoConsultationUserTile(null);
        }
    }

    public final void logLauncherLeave() {
        mNativeAdHelper.onHide();
        // The leave event carries the tiles that are visible at that moment.
        new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.NONE, YMKLauncherEvent.Operation.NONE)
                .withMonitoredViews(mTileImpressionHelper.getVisibleViewSet())
                .withScrollDown().send();
        YMKLauncherEvent.directLaunch = false;
    }

    public final void createBannerHolder() {
        // mIsTopAdReady decides whether the rebuilt pagers include the ad, so callers update it
        // first.
        mBannerHolder = LauncherBannerRequest.createBannerPagers(getActivity(), this, mBannerViewPager, mLiveOverlayPager, mBannerIndicator,
                mTopBannerAdListener, mIsTopAdReady, mBannerUrlListener, null);
    }

    public final boolean noCardVisible() {
        // Returns false as soon as any card is visible; a missing BC action unit counts as no
        // card.
        View editorPicksView = this.mEditorPicksView;
        if (editorPicksView != null && editorPicksView.getVisibility() == View.VISIBLE) {
            return false;
        }
        View dailyHoroView = this.mDailyHoroView;
        if (dailyHoroView != null && dailyHoroView.getVisibility() == View.VISIBLE) {
            return false;
        }
        LiveScheduleCard liveScheduleCard = this.mLiveScheduleCard;
        if (liveScheduleCard != null && liveScheduleCard.isCardVisible()) {
            return false;
        }
        ResultPageBCActionUnit bcActionUnit = this.mBCActionUnit;
        return bcActionUnit == null || !bcActionUnit.hasVisibleCard();
    }

    public final void preloadTopBanner() {
        LauncherActivity activity = (LauncherActivity) getActivity();
        // Preloads only while the launcher page is shown and the banner holder exists.
        if (activity != null && activity.isLauncherFragmentShown() && mBannerHolder != null) {
            AdController.resetLaunchAdsIfDue();
            // The top ad needs both the ad controller and the launcher utility to allow it.
            mTopBannerAdEnabled = AdController.isLauncherBannerEnabled() && LauncherUtility.isTopBannerAdEnabled();
            if (mTopBannerAdEnabled) {
                DebugToast.show("preloadTopBannerAd");
                loadTopBannerAd();
            }
            refreshTopBannerAd();
        }
    }

    public final void subscribeActivityLifecycle() {
        FragmentActivity activity = getActivity();
        if (HangupListeners.isActivityAlive(activity)) {
            ActivityProvider lifecycleActivity = (ActivityProvider) activity;
            DisposableListener disposableActivity = (DisposableListener) activity;
            // Both subscriptions share the activity's event stream, and the activity owns their
            // disposables.
            Observable<Activity> activityEvents = lifecycleActivity.activityStream();
            disposableActivity.addDisposable(subscribeFirstActivityEvent(activityEvents));
            disposableActivity.addDisposable(subscribeActivityEvents(activityEvents));
            CloudSettingUtils.INSTANCE.fetchCloudSettings();
        }
        // Toast colors are set on every call, even when the activity is not alive.
        DebugToast.setBackgroundColor(ResourceUtils.getColor(R.color.alert_dialog_background_color_pink));
        com.torletro.beautycircle.utility.ToastHelper.setTextColor(-1);
        com.torletro.beautycircle.utility.ToastHelper.setBackgroundColor(ToastUtils.getBackgroundDrawableResourceId());
    }

    public void onSubscriptionChanged() {
        // A subscription change may hide the native ad and reload the feed.
        hideNativeAdIfNeeded();
        refreshTrendingFeedDelayed();
    }

    public final void reloadTopBanner() {
        // Rebuilds only when updateTopAdReady reports the ad ready.
        updateTopAdReady();
        if (!mIsTopAdReady) {
            return;
        }
        mTopAdClicked = false;
        LauncherBannerController bannerHolder = mBannerHolder;
        if (bannerHolder != null) {
            // The old holder and shared banner resources are released before the new pagers are
            // built.
            bannerHolder.release();
        }
        LauncherBannerRequest.releaseBannerResources();
        createBannerHolder();
    }

    public final void onLauncherReady() {
        // Order on entering the launcher: subscription promotion, churn dialog, impression resets,
        // then the one-on-one tile and cloud settings on eligible devices.
        showPromoteSubscribe();
        checkChurnRecovery();
        updateTileImpression();
        updateBannerImpression();
        if (CameraFeatureFlags.isFeatureEligible()) {
            checkOneOnOneTile();
            CloudSettingUtils.INSTANCE.resetRequestTime();
            CloudSettingUtils.INSTANCE.fetchCloudSettings();
        }
    }

    public final void startAging() {
        if (HangupListeners.fragmentAlive(this).isAlive()) {
            // Unlike startSkinCare, the aging launch does not finish the activity.
            new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.AGING, YMKLauncherEvent.Operation.CLICK).send();
            ActivityLauncher.startAgingHome(getActivity());
        }
    }

    public final void checkConsultationMode() {
        // The FLAG_PREVENT_GO_PROMOTION extra suppresses the redirect, and it needs a brand
        // setting that has a deep link redirect.
        if (getActivity() != null && !getActivity().getIntent().getBooleanExtra("FLAG_PREVENT_GO_PROMOTION", false)
                && ConsultationModeUnit.getCurrentBrandSetting().hasDeepLinkRedirect()) {
            // When a state choice is needed and facial recognition is on, the redirect waits for
            // the state dialog's callback.
            if (ConsultationModeUnit.isNeedToChooseUSState2() && ConsultationModeUnit.getCurrentBrandSetting().isFacialRecognitionEnabled()) {
                showDialogFragment(new BipaStateListDialogFragment(() -> startConsultationDeepLink()),
                        "BipaStateListDialogFragment");
            } else {
                startConsultationDeepLink();
            }
        }
    }

    public final void startSkinCare() {
        if (HangupListeners.fragmentAlive(this).isAlive()) {
            new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.SKINCARE, YMKLauncherEvent.Operation.CLICK).send();
            ActivityLauncher.startSkinCare(getActivity());
            finishActivity();
        }
    }

    public final void initBannerAd() {
        // Does nothing until onCreateView creates the controller.
        if (mBannerAdController != null) {
            Log.error(TAG, "init banner ad");
            mBannerAdController.initAdUtils(getActivity(), mTopBannerAdListener,
                    AdConfig.createLauncherBannerParams(), true);
            mBannerAdController.setAdListener(mTopBannerAdListener);
        }
    }

    // Looks the view up in the fragment root, then in the header views.
    public final <V extends View> V findView(@IdRes int id) {
        // requireView throws before onCreateView returns a view; lookup order is the root, main
        // header, camera header, then the cards layout, and a missing id returns null.
        View view = requireView().findViewById(id);
        if (view == null) {
            View mainHeader = this.mMainHeader;
            if (mainHeader != null) {
                view = mainHeader.findViewById(id);
            }
        }
        if (view == null) {
            View cameraHeader = this.mCameraHeader;
            if (cameraHeader != null) {
                view = cameraHeader.findViewById(id);
            }
        }
        if (view == null) {
            View cardsLayout = this.mCardsLayout;
            if (cardsLayout != null) {
                view = cardsLayout.findViewById(id);
            }
        }
        // The cast is unchecked, so a wrong view type fails at the caller's assignment.
        return (V) view;
    }

    public final void loadTopBannerAd() {
        // The banner ad initialises only when its placement is allowed.
        if (!AdController.isPlacementAllowed("ymk_android_launcher_banner_ad4")) {
            return;
        }
        initBannerAd();
    }

    public final void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public final void initCards() {
        // Binds the card views, pushes the cards layout down by the bottom space, then loads the
        // card settings.
        mEditorPicksView = findView(R.id.editor_picks_fragment);
        mDailyHoroView = findView(R.id.daily_horo_fragment);
        mHoroscopeNoNetwork = findView(R.id.launcher_horoscope_no_network);
        mCardsTranslationY = Globals.getInstance().getResources().getDimension(R.dimen.launcher_bottom_space);
        mCardsLayout.setTranslationY(mCardsTranslationY);
        loadCardSettings();
    }

    public final Context getAppContext() {
        Context context = getContext();
        return context != null ? context.getApplicationContext() : null;
    }

    @SuppressLint("CheckResult")
    public final void checkChurnRecovery() {
        // Churn recovery needs the store service reported by AppGuard.
        if (!AppGuard.isGooglePlayAvailable()) {
            return;
        }
        ArrayList<String> purchaseIds = new ArrayList<>();
        YMKChurnRecoveryEvent.UserType userType;
        // A cancelled free trial queries the subscribed id plus the two ids below; otherwise a
        // subscription refresh must be due, or the pending promotion is dropped and nothing is
        // queried.
        if (IAPPrefHelper.needsCancelFreeTrialDialog()) {
            purchaseIds.add(IAPPrefHelper.getPurchaseSubscribedId());
            userType = YMKChurnRecoveryEvent.UserType.cancel_free_trial;
        } else {
            if (!IAPPrefHelper.needsSubscriptionRefresh()) {
                mPromoteChurn = false;
                return;
            }
            userType = YMKChurnRecoveryEvent.UserType.cancel_subscribe;
        }
        Map<String, String> purchaseIdMap = IAPUtils.purchaseIdMap;
        purchaseIds.add(purchaseIdMap.get(IAPUtils.purchaseIdType.ONE_MONTH.pidName));
        IAPUtils.purchaseIdType type = IAPUtils.purchaseIdType.CANCELLED_SUBSCRIBER;
        String cancelledSubscriberId = purchaseIdMap.get(type.pidName);
        purchaseIds.add(purchaseIdMap.get(type.pidName));
        if (!purchaseIds.isEmpty()) {
            // A pending promotion shows the dialog right away with placeholder data; the query
            // callback later updates it through setUserData.
            if (mPromoteChurn) {
                SubscriptionChurnRecoveryData data = new SubscriptionChurnRecoveryData();
                data.userStatus = userType;
                data.purchaseId = cancelledSubscriberId;
                showChurnRecoveryDialog(data, false);
            }
            // The query and callback run only when no query is marked as done.
            if (!mChurnRecoveryQueried) {
                IAPUtils.setChurnCallback(mChurnRecoveryCallback);
                IAPUtils.checkChurnRecovery(purchaseIds, userType);
            }
        }
    }

    public final void onOneOnOneClick(@Nullable Uri deepLink) {
        YMKLauncherEvent.Builder launcherTileEventBuilder = new YMKLauncherEvent.Builder(
                YMKLauncherEvent.TileType.ONE_TO_ONE,
                YMKLauncherEvent.Operation.CLICK);
        launcherTileEventBuilder.send();
        // The click is logged against the current banner data, which is null for the default tile.
        logPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.CLICK, BannerUtils.BannerAdUnitType.ONE_ON_ONE.getType(),
                mOneOnOneBannerData);

        YMKOneToOneConsultationEvent.setSource(YMKOneToOneConsultationEvent.Source.LAUNCHER_TILE.getName(), null);
        // A banner's deep link opens directly; the default tile checks the app version, then
        // queries brands to pick the consultation path.
        if (deepLink != null) {
            openDeepLink(deepLink);
        } else if (VideoConsultationUtility.isNewerThanAppVersion(mMinimumAppVersion)) {
            VideoConsultationUtility.showUpdateRequiredDialog(
                    getActivity(),
                    (dialogInterface, which) -> onConsultationDialogClosed(dialogInterface, which));
        } else {
            Activity activity = getActivity();
            if (HangupListeners.isActivityAlive(activity)) {
                ((DisposableListener) activity).addDisposable(DoNetworkBrand.listBrands(AccountManager.getCountryCode(), 0L, 2)
                        .toSingle()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                result -> onBrandListLoaded(activity, result),
                                e -> onBrandListFailed(activity, e)));
            }
        }
    }

    public final void loadCardSettings() {
        // Fetches the card tags, applies them on the main thread, and drops errors.
        new Factory.LauncherFeedTask().build().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<List<String>>() {
            @Override
            public void accept(List<String> cardTags) throws Exception {
                applyCardSettings(cardTags);
            }
        }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public final void startConsultationDeepLink() {
        try {
            ActionUrlHelper.startActivityByActionUrl(ConsultationModeUnit.getCurrentBrandSetting().getUrl(), getActivity(), new Intent(), false);
            // The launcher finishes only when the action url opened without throwing.
            requireActivity().finish();
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "ActionUrlHelper.startActivityByActionUrl failed", e);
            CrashlyticsLogger.INSTANCE.wtf(TAG, "ActionUrlHelper.startActivityByActionUrl failed", e);
            ActionUrlHelper.handleDeeplinkError(getActivity(), e, null);
        }
    }

    public final void enableTrendingFeed(Collection<String> visibleCardTags) {
        // Turns on feed paging and pull-to-refresh only when the card settings list card_trending,
        // trending is not restricted and no brand is set; it never turns them off.
        if (visibleCardTags.contains("card_trending") && mAdapter != null && !LowMemoryRestriction.isTrendingRestricted()
                && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            mAdapter.setLoadMoreEnabled(true);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    public final void openDeepLink(Uri deepLink) {
        // Links accepted by VellezoAIHelper.isAiDeepLink go through VellezoAIHelper.runWhenReady, whose second
        // runnable reruns runWithRetry with itself, and the throttler is closed on both paths. Other links
        // open directly without a throttler.
        if (VellezoAIHelper.isAiDeepLink(deepLink.toString()) && HangupListeners.isActivityAlive(getActivity())) {
            Session throttler = ((LauncherActivity) requireActivity()).getSupport().createEmptyAction();
            Runnable onOpenDeepLink = () -> openBannerDeepLink(deepLink, throttler);
            VellezoAIHelper.runWhenReady(onOpenDeepLink, new Runnable() {
                @Override
                public void run() {
                    if (HangupListeners.isActivityAlive(getActivity())) {
                        VellezoAIHelper.runWithRetry(getActivity(), onOpenDeepLink, this);
                    }
                    throttler.close();
                }
            });
        } else {
            Intents.openUri(getActivity(), deepLink, "deeplink", "launcher_banner");
        }
    }

    public final void reorderCards(Iterable<String> cardTags) {
        // Each known tag's view is removed and appended, so the listed cards end up last in tag
        // order; tags [card_horoscope, card_editor_picks] leave the editor picks as the final
        // view.
        for (String tag : cardTags) {
            Integer viewId = mCardViewIds.get(tag);
            if (viewId == null) {
                continue;
            }
            View view = mCardsLayout.findViewById(viewId);
            if (view == null) {
                continue;
            }
            mCardsLayout.removeView(view);
            mCardsLayout.addView(view);
        }
    }

    public final void handlePromoteChurn(Intent intent) {
        if (intent != null) {
            // The extra triggers a promotion only when no churn dialog is open; the shown times
            // reset to zero so the time checks allow the dialog again.
            if (intent.getBooleanExtra("promote_churn", false) && !isChurnRecoveryDialogShowing()) {
                mPromoteChurn = true;
                IAPPrefHelper.setCancelFreeTrialShownTime(0L);
                IAPPrefHelper.setLastShowCancelledSubscriberTime(0L);
            }
            // Removed whether or not it was set, so the intent cannot trigger the promotion twice.
            intent.removeExtra("promote_churn");
        }
    }

    public final void checkOneOnOneTile() {
        if (mShouldCheckOneOnOne) {
            mShouldCheckOneOnOne = false;
            RotatingBannerLoader loader = mOneOnOneBannerLoader;
            if (loader != null) {
                // A random start index varies which banner shows first on each check.
                loader.randomizeIndex();
            }
            checkOneOnOneTileShow();
        }
    }

    public final void hideUnusedCards(Collection<String> visibleCardTags) {
        LiveScheduleCard liveScheduleCard = this.mLiveScheduleCard;
        if (liveScheduleCard != null) {
            // The live schedule card gets a launcher-allowed flag rather than a visibility change.
            liveScheduleCard.setLauncherAllowed(new HashSet<>(visibleCardTags).contains("card_live_schedule"));
        }
        for (Map.Entry<String, Integer> entry : mCardViewIds.entrySet()) {
            // Cards missing from the settings are hidden; this method never shows a card again.
            if (!visibleCardTags.contains(entry.getKey())) {
                mCardsLayout.findViewById(entry.getValue()).setVisibility(View.GONE);
            }
        }
    }

    public final void setupDfpBanner() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            // Brand consultation mode never shows the tile banner.
            mDfpBtn.setVisibility(View.GONE);
            return;
        }
        // Runs once per pending flag. onPause and onPageHidden set the flag again, so each return rebuilds
        // the tile after calling loader.setIndex(0).
        if (mIsDfpBannerPending) {
            mIsDfpBannerPending = false;
            RotatingBannerLoader loader = mDfpBannerLoader;
            if (loader != null) {
                loader.setIndex(0);
            }
            updateDfpBanner();
        }
    }

    /**
     * Starts true so the first setupDfpBanner builds the tile banner.
     */
    public boolean mIsDfpBannerPending = true;

    public final void hideOneOnOneTiles() {
        mOneOnOneBaBtn.setVisibility(View.GONE);
        mOneOnOneBtn.setVisibility(View.GONE);
    }

    /**
     * Null layouts are skipped; each tile gets the dimming listener and starts unpressed.
     */
    public final void setupPressState(ObservableRelativeLayout... layouts) {
        for (ObservableRelativeLayout layout : layouts) {
            if (layout != null) {
                layout.setOnPressStateChangeListener(mPressStateListener);
                layout.setPressed(false);
            }
        }
    }

    @Override
    public void onPageShown(int position) {
        super.onPageShown(position);
        // A new live show card controller is built on every show, with the shared refresh count.
        if (getActivity() != null && mLiveShowCard != null) {
            mLiveShowCardController = new LauncherBannerCard(
                    getActivity(),
                    mLiveShowCard,
                    sTopBannerRefreshCount,
                    mTrendingList,
                    new LauncherBannerCard.Refreshable() {
                        @Override
                        public void refresh() {
                            if (mDailyHoroscopeFragment != null) {
                                mDailyHoroscopeFragment.disableAutoRotation();
                            }
                            mLiveShowStarted = true;
                        }
                    });
        }
        // While resuming, onResume preloads the top banner, so it is not repeated here.
        if (!resuming) {
            preloadTopBanner();
        }
        RefreshManager.followChangeEvent.addListener(mFollowRefreshListener);
        if (!mCardsLoaded) {
            addCardsHeader();
        }
        // resuming makes onTabEnter wait for the next activity event before onLauncherReady.
        onTabEnter(resuming);
        LiveScheduleCard liveScheduleCard = this.mLiveScheduleCard;
        if (liveScheduleCard != null) {
            liveScheduleCard.refreshOnShow(true);
        }
        BrandBannerContainer liveBrandScheduleCards = this.mLiveBrandScheduleCards;
        if (liveBrandScheduleCards != null) {
            liveBrandScheduleCards.refresh(true);
        }
        setupPromoteTiles();
        setupBrandWall();
        setupDfpBanner();
    }

    public final void setupPromoteTiles() {
        if (!mPromoteTilesInitialized) {
            // Promote tile 1 is set up only outside the China store and when PackageUtils.isPromoteYcv2()
            // passes. Tile 2 is always set up.
            if (!StoreProvider.CURRENT.isChina() && PackageUtils.isPromoteYcv2()) {
                LauncherUtility.setupPromoteTile(getActivity(), mPromoteTile1, mPromoteTile1ClickListener, LauncherUtility.FIRST_PROMOTE_TILE);
            }
            LauncherUtility.setupPromoteTile(getActivity(), mPromoteTile2, mPromoteTile2ClickListener, LauncherUtility.SECOND_PROMOTE_TILE);
            mPromoteTilesInitialized = true;
        }
    }

    public void scrollToTop(boolean smoothScroll) {
        // Computed before scrolling: a feed reload is due only when the first visible row is past
        // the headers, for example row 5 with 3 headers.
        boolean shouldReloadFeed = mAdapter != null
                && mTrendingList.getFirstVisiblePosition() > mTrendingList.getHeaderViewsCount();
        if (smoothScroll) {
            mTrendingList.smoothScrollToPosition(0, 0);
            // The smooth scroll may stop short, so the selection snaps to the top 300 ms later.
            mTrendingList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTrendingList.setSelection(0);
                }
            }, 300L);
        } else {
            mTrendingList.setSelection(0);
            mTrendingList.smoothScrollBy(0, 0);
        }
        if (shouldReloadFeed) {
            // The reload waits the same 300 ms so it runs after the list is at the top.
            mTrendingList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        LauncherFragment.this.setRefreshing(true);
                        mAdapter.loadNextPage(true);
                    }
                }
            }, 300L);
        }
        updateBannerImpression();
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            Log.error("LauncherTileBanner", "send show event from scrollToTop");
            logTileBannerShow();
        }
    }

    public final void setupAgingTile() {
        // The aging tile is shown and clickable outside brand consultation mode, and hidden inside
        // it.
        mAgingTile = (ObservableRelativeLayout) findView(R.id.launcherAgingTile);
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            mAgingTile.setVisibility(View.GONE);
        } else {
            mAgingTile.setVisibility(View.VISIBLE);
            mAgingTile.setOnClickListener(mAgingClickListener);
        }
    }

    public final void logTileBannerShow() {
        // Logs tile shows that became visible, then runs both rotation checks on the UI thread.
        updateTileBannerByImpression(mDfpBtn, BannerUtils.BannerAdUnitType.DEDEFP.getType(), mDfpBannerData);
        updateTileBannerByImpression(mOneOnOneBtn, BannerUtils.BannerAdUnitType.ONE_ON_ONE.getType(), mOneOnOneBannerData);
        Globals.runOnUiThread(mDfpBannerRotation);
        Globals.runOnUiThread(mOneOnOneBannerRotation);
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        // Releases everything tied to the visible page: listeners, banners, rotations and layout
        // listeners; the pending flags make the next show rebuild the tiles.
        RefreshManager.followChangeEvent.removeListener(mFollowRefreshListener);
        LiveScheduleCard liveScheduleCard = this.mLiveScheduleCard;
        if (liveScheduleCard != null) {
            liveScheduleCard.refreshOnShow(false);
        }
        BrandBannerContainer liveBrandScheduleCards = this.mLiveBrandScheduleCards;
        if (liveBrandScheduleCards != null) {
            liveBrandScheduleCards.refresh(false);
        }
        LauncherBannerController bannerHolder = mBannerHolder;
        if (bannerHolder != null) {
            LauncherBannerRequest.resetBanners(bannerHolder);
            mBannerHolder.release();
        }
        mPromoteTilesInitialized = false;
        logFeedImpressions();
        mIsDfpBannerPending = true;
        Globals.removeCallbacks(mDfpBannerRotation);
        mShouldCheckOneOnOne = true;
        Globals.removeCallbacks(mOneOnOneBannerRotation);
        View.OnLayoutChangeListener dfpLayoutListener = this.mDfpLayoutListener;
        if (dfpLayoutListener != null) {
            mDfpBtn.removeOnLayoutChangeListener(dfpLayoutListener);
            this.mDfpLayoutListener = null;
        }
        View.OnLayoutChangeListener oneOnOneLayoutListener = mOneOnOneLayoutListener;
        if (oneOnOneLayoutListener != null) {
            mOneOnOneBtn.removeOnLayoutChangeListener(oneOnOneLayoutListener);
            mOneOnOneLayoutListener = null;
        }
        AdController controller = mBannerAdController;
        if (controller != null) {
            // The ad controller's views are destroyed here, and loadTopBannerAd initialises them
            // again.
            controller.destroyAdUtils(getActivity());
            mBannerAdController.releaseViews();
        }
        LauncherBannerCard liveShowCardController = this.mLiveShowCardController;
        if (liveShowCardController != null) {
            liveShowCardController.destroy();
        }
    }

    public final void setupAppIndexing() {
        // The app index url combines the package name with the launcher host string from
        // resources.
        mAppIndexing = ImageRequestQueue.create();
        Uri webUrl = Uri.parse("android-app://" + PfCommons.getAppContext().getPackageName() + "/ymk/"
                + getResources().getString(R.string.host_launcher)
                + "/?Type=&SourceType=appindexing&SourceId=launcher");
        String title = getResources().getString(R.string.appindex_title_launcher);
        mAppIndexAction = mAppIndexing.createRequest(webUrl, title, "Perfect Sweet Makeup - Makeover Studio");
    }

    public void logFeedImpressions() {
        if (mAdapter != null) {
            // Sends one event per post id with its impression count.
            for (java.util.Map.Entry<Long, Integer> impression : mAdapter.postImpressions.entrySet()) {
                new HomePageEvent("launcher", String.valueOf(impression.getKey()), impression.getValue());
            }
        }
    }

    public final void setupCardFragments() {
        Activity activity = getActivity();
        // Skipped entirely under LowMemoryRestriction.isHoroscopeRestricted(), when
        // HangupListeners.isActivityAlive fails, or before the cards layout exists.
        if (!LowMemoryRestriction.isHoroscopeRestricted() && HangupListeners.isActivityAlive(activity) && mCardsLayout != null) {
            com.torletro.beautycircle.controller.fragment.EditorPicksFragment editorPicksFragment = mEditorPicksFragment;
            // The first call creates and attaches the editor picks fragment; later calls only
            // refresh it.
            if (editorPicksFragment == null) {
                mEditorPicksFragment = new com.torletro.beautycircle.controller.fragment.EditorPicksFragment();
                mEditorPicksFragment.setPickListener(new com.torletro.beautycircle.controller.fragment.PickListener() {
                    @Override
                    public void onPicked(@NotNull String postId) {
                        new YMKEditorPicksEvent(YMKEditorPicksEvent.Operation.CLICK_POST, postId).logSync();
                    }
                });
                mEditorPicksFragment.setLoadListener(new com.torletro.beautycircle.controller.fragment.LoadListener() {
                    @Override
                    public void onLoaded(boolean visible) {
                        // The card view's visibility follows the fragment's load result.
                        mEditorPicksView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                });
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.editor_picks_fragment, mEditorPicksFragment);
                    // commitAllowingStateLoss does not throw when called after the host saved its
                    // state.
                    ft.commitAllowingStateLoss();
                }
            } else {
                editorPicksFragment.refresh();
            }

            com.torletro.beautycircle.controller.fragment.DailyHoroscopeFragment dailyHoroscopeFragment = mDailyHoroscopeFragment;
            // Likewise, the horoscope fragment is created once and reloaded on later calls.
            if (dailyHoroscopeFragment == null) {
                mDailyHoroscopeFragment = new com.torletro.beautycircle.controller.fragment.DailyHoroscopeFragment();
                mDailyHoroscopeFragment.whenReady(new Runnable() {
                    @Override
                    public void run() {
                        // Either ready callback marks the cards loaded and shows them; this one
                        // also shows the horoscope view and logs its impression.
                        mCardsLoaded = true;
                        showCards(true);
                        if (mDailyHoroView != null) {
                            mDailyHoroView.setVisibility(View.VISIBLE);
                        }
                        logCardImpressions(true, false, true, false, false);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        mCardsLoaded = true;
                        showCards(true);
                        logCardImpressions(true, false, false, false, false);
                    }
                });
                // On failure, the cards count as loaded only when YMKNetworkAPI.isServiceAvailable() holds.
                // Otherwise they stay unloaded, and showCards(false) waits for the network.
                mDailyHoroscopeFragment.setErrorAction(new Runnable() {
                    @Override
                    public void run() {
                        if (YMKNetworkAPI.isServiceAvailable()) {
                            mCardsLoaded = true;
                            showBCActionUnit();
                        } else {
                            mCardsLoaded = false;
                            showCards(false);
                        }
                    }
                });
                mDailyHoroscopeFragment.setDisplayMode(new com.torletro.beautycircle.controller.adapter.HoroscopePagerAdapter.OnHoroscopeActionListener() {
                    @Override
                    public void onRelatedPostClick(Tags.RelatedPosts selectedRelatedPosts) {
                        new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.CLICK_POST)
                                .withCard(YMKDailyHoroscopeEvent.Card.DAILY_HOROSCOPE)
                                .send();
                    }

                    @Override
                    public void onPostClick(Post lastSlippedPost) {
                        new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.SEE_MORE_HOROSCOPE).send();
                    }
                });
                mDailyHoroscopeFragment.setPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.SLIP).send();
                    }
                });
                if (getFragmentManager() != null) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.daily_horo_fragment, mDailyHoroscopeFragment);
                    ft.commitAllowingStateLoss();
                }
            } else {
                dailyHoroscopeFragment.loadHoroscope();
            }

            // A new brand schedule instance is built on every call, so the previous one gets removeAllCards()
            // first.
            BrandBannerContainer liveBrandScheduleCards = this.mLiveBrandScheduleCards;
            if (liveBrandScheduleCards != null) {
                liveBrandScheduleCards.removeAllCards();
            }
            this.mLiveBrandScheduleCards = new BrandBannerContainer(activity,
                    (ViewGroup) mCardsLayout.findViewById(R.id.live_brand_schedule_cards));
            // The live schedule card is rebuilt on every call; its dismissal resets and logs the
            // schedule card impression.
            mLiveScheduleCard = new LiveScheduleCard(activity, mCardsLayout.findViewById(R.id.live_schedule_container),
                    new LiveScheduleCard.CardDismissListener() {
                @Override
                public void onDismissed() {
                    logCardImpressions(true, false, false, true, false);
                }
            });
            mLiveScheduleCard.setClickListener(new LiveScheduleCard.CardClickListener() {
                @Override
                public void onClick() {
                    new YMKLauncherCardEvent(YMKLauncherCardEvent.Operation.CLICK).logSync();
                }
            });
        }
    }

    public final void addCardsHeader() {
        // Needs a context to inflate.
        if (getContext() == null) {
            return;
        }
        // Inflated against the list without attaching; addHeaderView with false makes the row
        // non-selectable.
        mCardsLayout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.launcher_cards_layout, mTrendingList, false);
        mTrendingList.addHeaderView(mCardsLayout, null, false);
        // Cards are set up when the inflated layout starts hidden and no brand is set; otherwise
        // only impressions are logged.
        if (mCardsLayout.getVisibility() != View.VISIBLE && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            setupCardFragments();
            initCards();
        } else {
            logCardImpressions(true, true, true, true, true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        TraceSections.TraceSection section = TraceSections.beginSection(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        mIsFirstStart = true;
        getActivity();
        // This scroll view serves only for the visibility checks of logCardImpressions, which
        // measure against mTrendingList.
        mCardsScrollView = new LauncherScrollView(getContext());

        mBannerViewPager = (ViewPager) findView(R.id.launcher_banner_viewpager);
        mLiveOverlayPager = (LiveViewPager) findView(R.id.liveOverlayPager);
        // Touches on the overlay pager reach the banner pager as well.
        mLiveOverlayPager.setDelegateView(mBannerViewPager);
        mBannerIndicator = (IndicatorView) findView(R.id.launcher_banner_viewpager_indicator);
        mLogo = findView(R.id.launcherLogo);
        mInstagramEntry = findView(R.id.launcherInstagramEntry);
        mExtraBtn = findView(R.id.launcherExtra);
        mSettingBtn = findView(R.id.launcherSettingButton);
        mSubscriptionBtn = findView(R.id.launcherSubscriptionEntryButton);
        mNaturalMakeupBtn = (ObservableRelativeLayout) findView(R.id.launcherNaturalMakeupBtn);
        mOneOnOneBtn = (ObservableRelativeLayout) findView(R.id.one_on_one);
        mOneOnOneBaBtn = (ObservableRelativeLayout) findView(R.id.one_on_one_ba);
        mOneOnOneTileImage = (ImageView) findView(R.id.one_to_one_tile_image_view);
        mOneOnOneTileBackground = (ImageView) findView(R.id.one_to_one_tile_background);
        mOneOnOneTileTitle = (TextView) findView(R.id.one_to_one_tile_title);
        mDfpBtn = (ObservableRelativeLayout) findView(R.id.launcher_dfp_parent);
        mNativeAdTile = (ObservableRelativeLayout) findView(R.id.launcher_native_ad_tile);

        mNativeAdHelper.bindView(mNativeAdTile);

        mPromoteTile1 = (ObservableRelativeLayout) findView(R.id.launcherPromoteTile1);
        mPromoteTile2 = (ObservableRelativeLayout) findView(R.id.launcherPromoteTile2);

        // The brand wall starts hidden.
        hideBrandWall();

        // Brand consultation mode uses the camera button layout; other modes show the skin care
        // and aging tiles.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            setupSkinCareCamButton();
        } else {
            setupSkinCareTile();
            setupAgingTile();
        }

        View instagramEntrance = findView(R.id.launcherInstagramEntry);
        if (instagramEntrance != null) {
            instagramEntrance.setOnClickListener(mInstagramClickListener);
        }
        mMakeupCamBtn = findView(R.id.launcherMakeupCamBtn);
        // The touch listener consumes all events and calls performClick, which runs the click
        // listener set next.
        mMakeupCamBtn.setOnTouchListener(mCamTouchListener);
        mMakeupCamBtn.setOnClickListener(mMakeupCamClickListener);

        // Text size adjustment applies only to the non-brand layout.
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            adjustTileTextSize();
        }

        mBannerTile = (ImageView) findView(R.id.launcher_banner_tile);
        mNaturalMakeupBtn.setOnClickListener(mNaturalMakeupClickListener);
        mOneOnOneBaBtn.setOnClickListener(mBeautyAdvisorClickListener);
        mPromoteTile2.setOnClickListener(mPromoteTile2ClickListener);
        mExtraBtn.setOnClickListener(mExtraClickListener);
        mSettingBtn.setOnClickListener(mSettingClickListener);
        mSubscriptionBtn.setOnClickListener(mSubscriptionClickListener);

        // Forwards the list's scroll events to every child listener.
        mTrendingList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Both child listeners get every event, the trending listener first.
            final List<AbsListView.OnScrollListener> children = ImmutableList.of(new TrendingScrollListener(), new ActionBarScrollListener());

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (AbsListView.OnScrollListener child : children) {
                    child.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (AbsListView.OnScrollListener child : children) {
                    child.onScrollStateChanged(view, scrollState);
                }
            }
        });

        mTilesScrollView = (HorizontalScrollView) findView(R.id.launcherTilesScrollView);
        ViewGroup tilesRegion = (ViewGroup) findView(R.id.launcherTilesRegion);
        // The tile strip snaps between pages while dragging.
        PagerSnapTouchListener dragScrollHelper = new PagerSnapTouchListener(mTilesScrollView, tilesRegion, false, null, true);
        mTilesScrollView.setOnTouchListener(dragScrollHelper);
        // Tracks which tiles are visible in the tiles region for impression logging.
        mTileImpressionHelper = new VisibleViewTracker(
                tilesRegion,
                mDfpBtn,
                mBrandWallBtn,
                mNativeAdTile,
                mPromoteTile1,
                mPromoteTile2,
                mOneOnOneBtn,
                mOneOnOneBaBtn
        );
        // Tracks whether the banner pager is visible in the main area.
        mBannerImpressionHelper = new VisibleViewTracker(findView(R.id.launcher_main_area), mBannerViewPager);

        mIsReEnter = true;

        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            // Tile shows are logged when the strip settles, except in brand mode.
            dragScrollHelper.setPageListener(scrollState -> onTilesScrollStateChanged(scrollState));
        }

        if (!StoreProvider.CURRENT.isChina()) {
            // Checks for app updates outside the China store.
            InAppUpdateChecker.onResume(getActivity());
        }

        registerListeners();

        Log.error(TAG, "setIntentFromCamera to false");
        // Resets the shared editor status, so screens started from here begin from a clean state.
        StatusManager.getDefault().setIntentFromCamera(false);
        StatusManager.getDefault().setRestoring(false);
        StatusManager.getDefault().setSaving(false);
        StatusManager.getDefault().setFaces(Collections.emptyList());
        StatusManager.getDefault().setBeautyMode(BeautyMode.UNDEFINED);
        StatusManager.getDefault().setMakeupMode(MakeupMode.UNDEFINED, true);

        // 0 marks a size not yet stored. The value from DeviceInfo.getMaxTextureSize is saved once and reused on later
        // launches.
        int textureMaxSize = PreferenceHelper.getIntPreference("TEXTURE_MAX_SIZE", 0);
        if (textureMaxSize == 0) {
            textureMaxSize = DeviceInfo.getMaxTextureSize();
            PreferenceHelper.putIntPreference("TEXTURE_MAX_SIZE", textureMaxSize);
        }
        Log.error(TAG, "GL_MAX_TEXTURE_SIZE=" + textureMaxSize);

        // On the first check ever, photo quality is set to high and the device info is collected.
        if (!PreferenceHelper.hasCheckedSupportedDevices()) {
            PreferenceHelper.setSettingPhotoQuality(PhotoQuality.HIGH);
            PreferenceHelper.markSupportedDevicesChecked();
            PreferenceHelper.resetAutoRestoreFirstTime();
            DeviceUtils.getDeviceInfo();
        }

        ConsultationModeUnit.updatePreviewText(
                findView(R.id.consultation_mode_preview_text)
        );

        // In quick launch mode the redirect runs only when isConsultationHandled is false.
        // Otherwise, when ConsultationModeUnit.isNeedToChooseUSState2() holds, the dialog still shows with an empty
        // callback.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !isConsultationHandled()) {
            if (ConsultationModeUnit.isNeedToChooseUSState2()) {
                showDialogFragment(new BipaStateListDialogFragment(
                        () -> checkConsultationMode()
                ), "BipaStateListDialogFragment");
            } else {
                checkConsultationMode();
            }
        } else if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && ConsultationModeUnit.isNeedToChooseUSState2()) {
            showDialogFragment(new BipaStateListDialogFragment(
                    () -> {
                    }), "BipaStateListDialogFragment");
        }

        setupAppIndexing();

        // Builds the launcher feed adapter; the two flags come from the low memory restrictions
        // for trending and trending ads.
        PfBasePostListAdapter adapter = DiscoverListAdapter.forLauncher(
                getActivity(),
                mTrendingList,
                R.layout.bc_view_item_following_post,
                new AdapterCallback(),
                !LowMemoryRestriction.isTrendingRestricted(),
                !LowMemoryRestriction.isTrendingAdRestricted());
        mAdapter = adapter;
        this.adapter = adapter;
        adapter.setBsrc("Launcher_Feed");
        mAdapter.setSpid("Launcher_Feed");
        // Paging and pull-to-refresh stay off until enableTrendingFeed turns them on.
        mAdapter.setLoadMoreEnabled(false);
        swipeRefreshLayout.setEnabled(false);

        subscribeActivityLifecycle();

        // The debug logo listener below is outside the traced section.
        section.close();

        // Debug or beta builds open the test settings from a logo tap.
        if (DebugFlags.isEnabled() || TestConfigHelper.getInstance().isBetaBuild()) {
            findView(R.id.launcherLogo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    if (HangupListeners.isActivityAlive(activity)) {
                        Intent intent = new Intent(activity, TestSettingActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches by request code before any photo handling.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_REQUEST_OP_DOWNLOAD_FROM_STORE) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        if (requestCode == PlayUpdateHelper.INSTANCE.getRequestCode()) {
            Log.error(TAG, "App upgrade result: " + resultCode);
            return;
        }
        if (requestCode != PHOTO_SELECT_REQUEST_CODE) {
            return;
        }
        Log.info("onActivityResult", "resultCode = " + resultCode);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The path is cleared before the editor starts, so one capture opens once.
        String capturedPath = CapturedPhoto.getInstance().getPath();
        if (capturedPath == null) {
            Log.info("onActivityResult", "capturedPath is null");
            return;
        }
        CapturedPhoto.getInstance().setPath(null);
        StatusManager.getDefault().setIntentFromCamera(true);
        // The image id is set with the process-wide INT_ID before the editor opens.
        StatusManager.getDefault().setImageId(-9L, INT_ID);
        FragmentActivity activity = getActivity();
        if (HangupListeners.isActivityAlive(activity)) {
            Intent intent = new Intent(activity, EditViewActivity.class);
            // The captured file goes to the editor as an ACTION_SEND stream extra.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(capturedPath)));
            intent.setAction(Intent.ACTION_SEND);
            startActivity(intent);
        } else {
            Log.info(TAG, "activity is not available to start another activity.");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TraceSections.TraceSection section = TraceSections.beginSection(TAG, "onCreateView");
        // Starts listening for the native ad result as the view is created.
        mAdEvents = mNativeAdHelper.getLoadResult();
        View rootView = inflater.inflate(R.layout.fragment_launcher, container, false);
        // The base class builds the list view and footer here; mTrendingList is that list.
        setupViews(inflater, rootView, null, R.layout.bc_view_pf_footer);
        needsReload = true;
        mTrendingList = (ListView) listView;
        // Brand mode uses the older main and camera layouts; other modes use the new ones and may
        // add the live show card.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            mMainHeader = inflater.inflate(R.layout.launcher_main_layout, mTrendingList, false);
            mCameraHeader = inflater.inflate(R.layout.launcher_camera_layout, mTrendingList, false);
        } else {
            mMainHeader = inflater.inflate(R.layout.launcher_main_new_layout, mTrendingList, false);
            mCameraHeader = inflater.inflate(R.layout.launcher_camera_new_layout, mTrendingList, false);
            if (!LowMemoryRestriction.isBannerRestricted()) {
                mLiveShowCard = inflater.inflate(R.layout.live_show_ad_card, mTrendingList, false);
            }
        }
        // Lite mode drops the footer.
        if (isLiteMode()) {
            mTrendingList.removeFooterView(footerView);
        }
        // Header order in the list: main header, camera header, then the live show card when
        // present.
        mTrendingList.addHeaderView(mMainHeader, null, false);
        mTrendingList.addHeaderView(mCameraHeader, null, false);
        if (mLiveShowCard != null) {
            mTrendingList.addHeaderView(mLiveShowCard, null, false);
        }
        mTrendingList.setHeaderDividersEnabled(false);

        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            setupHeaderHeights();
        }

        // Paired with the removal in onDestroy.
        AccountManager.addUserInfoListener(mAccountLoginListener);
        mBannerAdController = new AdController();
        // A new view always starts with the top banner ad allowed.
        sShowTopBannerAd = true;
        section.close();

        // The acne animation is downloaded once; an existing folder skips it.
        File file = new File(DownloadFolderHelper.getAcneAnimationFolder());
        if (AcneDaily.isFeatureEnabled() && !file.exists()) {
            DisposableListener activity = (DisposableListener) getActivity();
            if (activity != null) {
                activity.addDisposable(downloadAcneAnimation());
            }
        }

        meraAD = new Meri_Add_Wali_Class(getActivity());

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes the listeners and receiver added during the fragment's life, then frees ad and
        // banner resources.
        AccountManager.removeUserInfoListener(mAccountLoginListener);
        RefreshManager.followChangeEvent.removeListener(mFollowRefreshListener);
        if (mNetworkReceiverRegistered) {
            mNetworkReceiverRegistered = false;
            NetworkUtils.unregisterNetworkReceiver(PfCommons.getAppContext(), mNetworkReceiver);
        }
        mCardsLoaded = false;
        AdController controller = mBannerAdController;
        if (controller != null) {
            controller.destroyAdUtils(getActivity());
            mBannerAdController.releaseViews();
        }
        LauncherBannerCard liveShowCardController = this.mLiveShowCardController;
        if (liveShowCardController != null) {
            liveShowCardController.destroy();
        }
        LauncherActivity activity = (LauncherActivity) getActivity();
        // onStop passes the holder to LauncherBannerRequest.resetBanners when isLauncherFragmentShown()
        // holds, and this covers the other case.
        if (activity != null && !activity.isLauncherFragmentShown()) {
            LauncherBannerController bannerHolder = mBannerHolder;
            if (bannerHolder != null) {
                LauncherBannerRequest.resetBanners(bannerHolder);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detach the adapter before the view goes away.
        mTrendingList.setAdapter(null);
        // Nulling the adapter lets pending callbacks see that the view is gone.
        mAdapter = null;
        unregisterListeners();
        LauncherBannerRequest.releaseBannerResources();
        mNativeAdHelper.release();
        mTileImpressionHelper.detach();
        mBannerImpressionHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        RefreshManager.followChangeEvent.removeListener(mFollowRefreshListener);
        // A leave is logged only when the page was visible.
        if (mIsVisibleToUser) {
            logLauncherLeave();
        }
        if (shown) {
            logFeedImpressions();
        }
        // Marks the setting as seen, which onChanged() requires before showing the notice badge.
        PreferenceHelper.putBooleanPreference("HAS_SET_SEEN_LAUNCHER_SETTING", true);
        // Same resets as onPageHidden, so a resume rebuilds the tiles and re-runs the one-on-one check.
        mPromoteTilesInitialized = false;
        Globals.getInstance().setViewName("launcher");
        mIsDfpBannerPending = true;
        Globals.removeCallbacks(mDfpBannerRotation);
        mShouldCheckOneOnOne = true;
        Globals.removeCallbacks(mOneOnOneBannerRotation);
        View.OnLayoutChangeListener dfpLayoutListener = this.mDfpLayoutListener;
        if (dfpLayoutListener != null) {
            mDfpBtn.removeOnLayoutChangeListener(dfpLayoutListener);
            this.mDfpLayoutListener = null;
        }
        View.OnLayoutChangeListener oneOnOneLayoutListener = mOneOnOneLayoutListener;
        if (oneOnOneLayoutListener != null) {
            mOneOnOneBtn.removeOnLayoutChangeListener(oneOnOneLayoutListener);
            mOneOnOneLayoutListener = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        TraceSections.TraceSection section = TraceSections.beginSection(TAG, "onResume");
        mResumeCount++;
        super.onResume();
        preloadTopBanner();
        LauncherBannerCard liveShowCardController = this.mLiveShowCardController;
        if (liveShowCardController != null) {
            liveShowCardController.refresh();
        }
        BrandCampaignPreferences.getInstance().startLoading();
        mDfpBtn.setPressed(false);
        mNativeAdTile.setPressed(false);
        setupPressState(mNaturalMakeupBtn, mOneOnOneBaBtn, mOneOnOneBtn, mSkinCareTile, mAgingTile, mPromoteTile1,
                mPromoteTile2, mBrandWallBtn);
        setupPromoteTiles();

        // Clear a pressed state that may be left on the camera button.
        long now = System.currentTimeMillis();
        // A synthetic ACTION_CANCEL goes through mCamTouchListener, which restores full alpha.
        mMakeupCamBtn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, -1.0F, -1.0F, 0));

        // A show is logged when the page is visible or on the first start.
        if (mIsVisibleToUser || mIsFirstStart) {
            logLauncherShow(mResumeCount != 1);
        }
        // Later resumes of a shown page re-enter the tab and reset all card impressions.
        if (shown) {
            if (mIsFirstResume) {
                mIsFirstResume = false;
            } else {
                onTabEnter(true);
                logCardImpressions(true, true, true, true, true);
            }
        }
        if (PackageUtils.isWebStoreEnabled() && !StoreProvider.CURRENT.isChina() && !IAPInfo.getInstance().checkPurchaseState()) {
        }
        // The subscription entry button is hidden on every resume.
        mSubscriptionBtn.setVisibility(View.GONE);
        Globals.getInstance().setViewName(null);
        // A return from another screen makes every tile clickable again.
        setButtonsClickable(true);
        mIsButtonClicked = false;
        updateNewBadges();
        // Releases the previous image and sessions so the launcher holds no editor data.
        long themePkgId = StatusManager.getDefault().getImageId();
        ViewEngine.getInstance().releaseImage(themePkgId);
        StatusManager.getDefault().releaseAllSessions();
        StatusManager.getDefault().setImageId(-1L, INT_ID);
        StatusManager.getDefault().setImageIds(null);
        BaseActivity.setSourceType("");
        // Landscape demo mode opens the landscape camera after two seconds.
        if (LiveDemoConfigHelper.getInstance().isDemoMode() && LiveDemoConfigHelper.getInstance().isLandscapeMode()) {
            Globals.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentActivity activity = getActivity();
                    if (HangupListeners.isActivityAlive(activity)) {
                        Intent intent = new Intent(activity, CameraLandscapeActivity.class);
                        startActivity(intent);
                        finishActivity();
                    } else {
                        Log.info(TAG, "activity is not available to start another activity.");
                    }
                }
            }, 2000L);
        }
        PfPagingArrayAdapter adapter = mAdapter;
        // The adapter's refresh request reloads the card settings.
        if (adapter != null && adapter.needsRefresh()) {
            loadCardSettings();
        }
        logTrendingVisiblePosition();
        setupBrandWall();
        setupDfpBanner();
        section.close();
    }

    @Override
    public void onStart() {
        TraceSections.TraceSection section = TraceSections.beginSection(TAG, "onStart");
        super.onStart();
        StatusManager.getDefault().setSessionName("launcher");
        StatusManager.getDefault().setAutoApply(true);
        // App indexing connects and starts here and ends in onStop.
        ImageRequestQueue appIndexing = mAppIndexing;
        if (appIndexing != null) {
            appIndexing.connect();
            mAppIndexing.start(mAppIndexAction);
        }
        // Refreshes the banners on the first start or while visible.
        if (mIsVisibleToUser || mIsFirstStart) {
            mIsFirstStart = false;
            refreshBanner(sShowTopBannerAd);
        }
        section.close();
    }

    @Override
    public void onStop() {
        ImageRequestQueue appIndexing = mAppIndexing;
        if (appIndexing != null) {
            appIndexing.end(mAppIndexAction);
            mAppIndexing.disconnect();
        }
        LauncherBannerController bannerHolder = mBannerHolder;
        if (bannerHolder != null) {
            // Scheduled banner work stops while the fragment is not started.
            bannerHolder.cancelScheduled();
        }
        LauncherActivity activity = (LauncherActivity) getActivity();
        if (activity != null && activity.isLauncherFragmentShown()) {
            LauncherBannerController currentBannerHolder = mBannerHolder;
            if (currentBannerHolder != null) {
                LauncherBannerRequest.resetBanners(currentBannerHolder);
            }
        }
        super.onStop();
    }

    public final void hideBrandWall() {
        // Rebinds the brand wall view and hides it.
        mBrandWallBtn = (ObservableRelativeLayout) findView(R.id.launcherBrandWallBtn);
        mBrandWallBtn.setVisibility(View.GONE);
    }

    public final boolean applyCardSettings(Collection<String> visibleCardTags) {
        // Returns false when there are no tags or no cards layout, applying nothing.
        if (visibleCardTags != null && mCardsLayout != null) {
            hideUnusedCards(visibleCardTags);
            reorderCards(visibleCardTags);
            enableTrendingFeed(visibleCardTags);
            return true;
        }
        return false;
    }

    public final void registerListeners() {
        NetworkManager2 badgeInstance = NetworkManager2.getInstance();
        if (badgeInstance != null) {
            badgeInstance.addListener(this);
        }
        AccountManager.addUserInfoListener(mAccountChangeListener);
    }

    public final void setButtonsClickable(boolean isEnabled) {
        // The camera, skin care and aging views are not in this list; they rely on
        // mIsButtonClicked alone.
        mNaturalMakeupBtn.setClickable(isEnabled);
        mOneOnOneBtn.setClickable(isEnabled);
        mOneOnOneBaBtn.setClickable(isEnabled);
        mExtraBtn.setClickable(isEnabled);
        mSettingBtn.setClickable(isEnabled);
        mSubscriptionBtn.setClickable(isEnabled);
        mPromoteTile1.setClickable(isEnabled);
        mPromoteTile2.setClickable(isEnabled);
        mBrandWallBtn.setClickable(isEnabled);
    }

    public final void setupSkinCareTile() {
        // Hidden in brand mode and clickable otherwise.
        mSkinCareTile = (ObservableRelativeLayout) findView(R.id.launcherSkinCareTile);
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            mSkinCareTile.setVisibility(View.GONE);
        } else {
            mSkinCareTile.setVisibility(View.VISIBLE);
            mSkinCareTile.setOnClickListener(mSkinCareClickListener);
        }
    }

    public final void setupSkinCareCamButton() {
        // Same visibility rule for the skin care camera button.
        mSkinCareCamBtn = findView(R.id.launcherSkinCareCamBtn);
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            mSkinCareCamBtn.setVisibility(View.GONE);
        } else {
            mSkinCareCamBtn.setVisibility(View.VISIBLE);
            mSkinCareCamBtn.setOnClickListener(mSkinCareClickListener);
        }
    }

    public final void updateTopAdReady() {
        AdController controller = mBannerAdController;
        boolean isAdLoaded = controller != null && controller.getCurrentAdView() != null && mBannerAdController.getCurrentAdView().isLoaded();
        // After a click with ads turned off, only the load state counts; with ads on the feature
        // flag must also hold; otherwise the value stays unchanged.
        if (mTopAdClicked && !sShowTopBannerAd) {
            mIsTopAdReady = isAdLoaded;
        } else if (sShowTopBannerAd) {
            mIsTopAdReady = isAdLoaded && mTopBannerAdEnabled;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible resets all card impressions; becoming hidden logs a leave, stops
        // scheduled banners and marks the next show as a re-entry.
        mIsVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            logCardImpressions(true, true, true, true, true);
        } else {
            if (mBannerTile != null) {
                logLauncherLeave();
            }
            LauncherBannerController bannerHolder = mBannerHolder;
            if (bannerHolder != null) {
                bannerHolder.cancelScheduled();
            }
            mIsReEnter = true;
        }
    }

    @Override
    public void onChanged() {
        // The extras badge shows whenever it is new.
        NewBadgeState.BadgeItemType type = NewBadgeState.BadgeItemType.ExtrasItem;
        if (LauncherUtility.isNewBadge(type)) {
            LauncherUtility.showNewBadge(getActivity(), findView(R.id.launcherExtraNewIcon), type);
        }
        // The notice badge also needs HAS_SET_SEEN_LAUNCHER_SETTING, which onPause sets.
        if (LauncherUtility.isNewBadge(NewBadgeState.BadgeItemType.NoticeItem)
                && PreferenceHelper.getBooleanPreference("HAS_SET_SEEN_LAUNCHER_SETTING", false)) {
            LauncherUtility.showNewBadge(getActivity(), findView(R.id.launcherNoticeNewIcon),
                    NewBadgeState.BadgeItemType.LauncherSettingItem);
        }
    }

    public void hideNativeAdIfNeeded() {
        // Hidden only when IAPInfo.getInstance().canPurchase() is false. A true value leaves the tile as it is.
        if (!IAPInfo.getInstance().canPurchase()) {
            mNativeAdTile.setVisibility(View.GONE);
            mNativeAdHelper.release();
        }
    }

    public final void setMainHeaderHeight(int contentAreaHeight) {
        // Sets the height on the params now and applies them on the UI thread, so the header lays
        // out again.
        final AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) mMainHeader.getLayoutParams();
        layoutParams.height = contentAreaHeight;
        Globals.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainHeader.setLayoutParams(layoutParams);
            }
        });
    }

    public final void adjustTileTextSize() {
        TextView textPhoto = (TextView) mNaturalMakeupBtn.findViewById(R.id.photoMakeupTextView);
        String languageCode = Value.getLanguageCode();
        // A substring match on the language code: "de", "ru" or "fr" anywhere, such as "de-DE",
        // switches both labels to the smaller size.
        boolean isChangeTextSize = languageCode.contains("de") || languageCode.contains("ru") || languageCode.contains("fr");
        if (textPhoto != null && isChangeTextSize) {
            textPhoto.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(R.dimen.t11dp));
        }
        TextView textCamera = (TextView) mMakeupCamBtn.findViewById(R.id.cameraMakeupTextView);
        if (textCamera != null && isChangeTextSize) {
            textCamera.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(R.dimen.t11dp));
        }
    }

    public final void logTrendingVisiblePosition() {
        // Only while visible: converts list positions to one-based post positions; with 4 headers,
        // first visible row 5 gives post 2 and last row 7 gives post 4.
        if (mIsVisibleToUser) {
            PfPagingArrayAdapter pagingAdapter = adapter;
            if (pagingAdapter != null && pagingAdapter.getCount() > 0 && mTrendingList.getLastVisiblePosition() > 0
                    && mTrendingList.getLastVisiblePosition() >= mTrendingList.getFirstVisiblePosition()) {
                YMKLauncherEvent.updatePostRange(mTrendingList.getFirstVisiblePosition() - mTrendingList.getHeaderViewsCount() + 1);
                YMKLauncherEvent.updatePostRange(mTrendingList.getLastVisiblePosition() - mTrendingList.getHeaderViewsCount() + 1);
            }
        }
    }

    public final void setupTileBannerContent(BannerData adsData) {
        // Shows the banner image and makes the tile visible.
        mBannerTile.setImageDrawable(adsData.getDrawable());
        mDfpBtn.setVisibility(View.VISIBLE);
        mBannerTile.setOnClickListener(mBannerTileClickListener);
        Uri actionUri = adsData.actionUri;
        // The tag is set only when the banner has an action Uri.
        if (actionUri != null) {
            mBannerTile.setTag(actionUri);
        }
        // The show time and data are recorded for rotateDfpBanner and for click logging.
        mDfpBannerShowTime = System.currentTimeMillis();
        mDfpBannerData = adsData;
        // Logs the show now if visible, otherwise after the next layout pass.
        if (mTileImpressionHelper.isViewVisible(mDfpBtn)) {
            BannerUtils.BannerAdUnitType type = BannerUtils.BannerAdUnitType.DEDEFP;
            YMKLauncherPromoteTileEvent.setBoolFlag(type.getType(), true);
            logPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW, type.getType(), mDfpBannerData);
            Log.error("LauncherTileBanner", "send mDfpBtn show event in setupTileBannerContent");
        } else {
            if (mDfpLayoutListener == null) {
                mDfpLayoutListener = new DfpLayoutListener();
            }
            mDfpBtn.addOnLayoutChangeListener(mDfpLayoutListener);
        }
    }

    public void refreshBanner(boolean showTopBannerAd) {
        LauncherBannerController bannerHolder = mBannerHolder;
        // The old holder is released before requesting banners.
        if (bannerHolder != null) {
            bannerHolder.release();
        }
        // A throttled action handler is built only when a test banner id is set and the activity
        // passes HangupListeners.isActivityAlive. Otherwise a null handler is passed.
        boolean empty = TextUtils.isEmpty(LauncherBannerRequest.getTestBannerId());
        BannerDownloadCallback actionHandler = null;
        if (!empty && HangupListeners.isActivityAlive(getActivity())) {
            Session throttler = ((LauncherActivity) getActivity()).getSupport().createEmptyAction();
            actionHandler = new BannerDownloadCallback(this, throttler);
        }
        LauncherBannerRequest.requestBanners(actionHandler, LauncherBannerRequest.CompletionCallback.NO_OP, mBannerRefreshListener);
        // The refresh count and ad flags change only when AdController.isAdEnabled() holds. The holder is
        // rebuilt either way.
        if (AdController.isAdEnabled()) {
            sTopBannerRefreshCount++;
            sShowTopBannerAd = showTopBannerAd;
            mTopBannerAdEnabled = AdController.isLauncherBannerEnabled() && LauncherUtility.isTopBannerAdEnabled();
            updateTopAdReady();
        }
        createBannerHolder();
    }

    /**
     * A test banner finished downloading: the banner pagers are built again so it shows.
     */
    public static void onBannerDownloaded(LauncherFragment fragment) {
        LauncherBannerController bannerHolder = fragment.mBannerHolder;
        if (bannerHolder != null) {
            bannerHolder.release();
        }
        fragment.createBannerHolder();
    }

    private static void onDownloadItemError(Throwable e) throws Exception {
        Log.info(TAG, "GetDownloadItemResponse error" + e);
    }

    private static void onDownloadError(Throwable e) throws Exception {
        Log.info(TAG, "download error " + e);
    }

    public static void postDelayedTask(Runnable task, long delay) {
        // Posts through Globals, so Globals.removeCallbacks with the same runnable cancels it.
        Globals.postDelayed(task, delay);
    }

    public final boolean isLiteMode() {
        // Any of brand mode, BC page restriction or trending restriction makes the launcher lite.
        return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() || LowMemoryRestriction.isBcPageRestricted() || LowMemoryRestriction.isTrendingRestricted();
    }

    public final void updateTileImpression() {
        mTileImpressionHelper.reset();
    }

    public final boolean isConsultationHandled() {
        // Returns whatever tryOpenBrandPage reports; that call may open the brand page itself.
        return ConsultationModeUnit.tryOpenBrandPage(getActivity());
    }

    public void onNewIntent(Intent intent) {
        // New intents are checked only for the churn promotion extra.
        handlePromoteChurn(intent);
    }

    public final boolean isChurnRecoveryDialogShowing() {
        // getDialog() is non-null only while the dialog fragment is shown.
        return mChurnRecoveryDialog != null && mChurnRecoveryDialog.getDialog() != null;
    }

    public final boolean shouldReloadTopBanner() {
        // A clicked ad keeps reloads allowed after sShowTopBannerAd turns off.
        return sShowTopBannerAd || mTopAdClicked;
    }

    public final void setupHeaderHeights() {
        // One-shot listener: after the first layout with a live activity it sets the header
        // heights and removes itself.
        mTrendingList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            private final float mCameraAspectRatio = 1.3333334F;

            // Falls back to a 4:3 camera preview area when the content area is too short.
            private int calculateCameraAreaHeight(View trendingListElement, int contentAreaHeight) {
                int bottomSpacing;
                if (isLiteMode()) {
                    bottomSpacing = 0;
                } else {
                    bottomSpacing = (int) Globals.getInstance().getResources().getDimension(R.dimen.launcher_bottom_space);
                }
                // For example, list height 2000, content 1400 and bottom space 100 give 500; if
                // that is under the minimum container height, a 1080 px wide screen gives 1080 /
                // 1.3333334 = 810 and 2000 - 810 - 100 = 1090.
                int cameraAreaHeight = trendingListElement.getMeasuredHeight() - contentAreaHeight - bottomSpacing;
                if (cameraAreaHeight < Globals.getInstance().getResources().getDimension(R.dimen.launcher_camera_area_container_height)) {
                    int previewHeight = (int) (Globals.getInstance().getResources().getDisplayMetrics().widthPixels / mCameraAspectRatio);
                    cameraAreaHeight = trendingListElement.getMeasuredHeight() - previewHeight - bottomSpacing;
                }
                return cameraAreaHeight;
            }

            private void updateCameraHeaderHeight(int cameraAreaHeight) {
                if (mCameraHeader.getLayoutParams().height != cameraAreaHeight) {
                    ViewGroup.LayoutParams layoutParams = mCameraHeader.getLayoutParams();
                    layoutParams.height = cameraAreaHeight;
                    mCameraHeader.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                TraceSections.TraceSection section = TraceSections.beginSection(TAG, "mTrendingList.onLayoutChange");
                Activity activity = getActivity();
                if (HangupListeners.isActivityAlive(activity)) {
                    int contentAreaHeight = LauncherUtility.calculateLayoutHeight(
                            activity.getWindow().getDecorView(),
                            activity.getWindowManager().getDefaultDisplay(),
                            mTilesScrollView.getHeight());
                    int cameraAreaHeight = calculateCameraAreaHeight(v, contentAreaHeight);
                    // Only brand mode resizes the camera header; the main header height is always
                    // set.
                    if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
                        updateCameraHeaderHeight(cameraAreaHeight);
                    }
                    setMainHeaderHeight(contentAreaHeight);
                    v.removeOnLayoutChangeListener(this);
                }
                section.close();
            }
        });
    }

    /**
     * The file a camera capture started with PHOTO_SELECT_REQUEST_CODE writes to: set when the
     * capture starts, read and cleared when its result comes back.
     */
    public static final class CapturedPhoto {
        /**
         * Single instance per process; volatile makes the path written by one thread visible to
         * another.
         */
        private static final CapturedPhoto INSTANCE = new CapturedPhoto();
        private volatile String path;

        public static CapturedPhoto getInstance() {
            return INSTANCE;
        }

        @Nullable
        public String getPath() {
            return path;
        }

        public void setPath(@Nullable String path) {
            this.path = path;
        }
    }

    /**
     * A region change turns off the top banner ad.
     */
    public static class AdClickResetListener implements region.RegionMonitor.Listener {
        @Override
        public void onRegionChanged(String first, String second) {
            sShowTopBannerAd = false;
        }

        @Override
        public void onRegionChecked(String first, String second) {
        }
    }

    public class LauncherScrollView extends ScrollView {
        public LauncherScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean isViewOnScreen(View view) {
            // A view with no height is never counted as on screen.
            if (view.getHeight() == 0) {
                return false;
            }
            // Bottom line of the view relative to the scrolling list.
            int viewBottom = Math.round(view.getY() + view.getHeight());
            // Adds each parent's Y offset until the parent is this view or no longer a View.
            while (true) {
                ViewParent parent = view.getParent();
                if (!(parent instanceof View) || parent == this) {
                    break;
                }
                view = (View) parent;
                viewBottom = (int) (viewBottom + view.getY());
            }
            Rect rect = new Rect();
            mTrendingList.getDrawingRect(rect);
            // On screen means the view's bottom line lies within the list's drawing rect.
            return rect.top <= viewBottom && rect.bottom >= viewBottom;
        }

        @Override
        public boolean isViewLocallyVisible(View view) {
            ListView listView = mTrendingList;
            if (listView == null) {
                return false;
            }
            Rect rect = new Rect();
            mTrendingList.getHitRect(rect);
            // getLocalVisibleRect overwrites the rect; the check also needs a header among the
            // visible rows, so with 4 headers and first visible row 4 it returns false.
            return view.getLocalVisibleRect(rect) && rect.top >= 0
                    && mTrendingList.getHeaderViewsCount() > mTrendingList.getFirstVisiblePosition();
        }
    }

    public class OneToOneClickListener implements View.OnClickListener {
        public final Uri mDeepLink;

        public OneToOneClickListener(Uri deepLink) {
            mDeepLink = deepLink;
        }

        @Override
        public void onClick(View view) {
            // The new badge is cleared and marked seen even if the click is blocked.
            View newIcon = mOneOnOneBtn.findViewById(R.id.one_to_one_new_icon);
            if (newIcon != null) {
                newIcon.setVisibility(View.GONE);
            }
            LauncherUtility.setBadgeSeen("TILE_NEW_BADGE_ONE_TO_ONE");
            if (mIsButtonClicked) {
                return;
            }
            mIsButtonClicked = true;
            setButtonsClickable(false);
            FragmentActivity activity = getActivity();
            if (HangupListeners.isActivityAlive(activity)) {
                // Consultation starts only after the module install succeeds, on the UI thread.
                VideoConsultationComponents.startInstall(activity,
                        new VideoConsultationComponents.ModuleInstallCallback(activity) {
                    @Override
                    public void onSucceed() {
                        super.onSucceed();
                        PfCommons.runOnUiThread(() -> openOneOnOne());
                    }

                    private void openOneOnOne() {
                        LauncherFragment.this.onOneOnOneClick(OneToOneClickListener.this.mDeepLink);
                    }
                });
            }
        }
    }

    public interface BannerUrlListener {
        void onUrl(String url);
    }

    /**
     * Static once-per-cycle flags: each logger sends its show at most once until
     * logCardImpressions resets it.
     */
    public static class LauncherCardLogger {
        public static boolean sShown;

        public static void log(boolean cardVisible) {
            if (cardVisible && !sShown) {
                new YMKLauncherCardEvent(YMKLauncherCardEvent.Operation.SHOW).logSync();
                sShown = true;
            }
        }

        public static void reset() {
            sShown = false;
        }
    }

    public static class HoroscopeLogger {
        public static boolean sShown;
        public static boolean sHeroPostShown;

        public static void log(boolean cardVisible, boolean isHeroPostVisible) {
            // Two separate events: the card show, and the hero post show when its bottom line is
            // on screen.
            if (cardVisible && !sShown) {
                new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.NONE)
                        .withCardShow(YMKDailyHoroscopeEvent.Card.DAILY_HOROSCOPE)
                        .send();
                sShown = true;
            }
            if (cardVisible && isHeroPostVisible && !sHeroPostShown) {
                new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.NONE)
                        .withCardShowEnd(YMKDailyHoroscopeEvent.Card.DAILY_HOROSCOPE)
                        .send();
                sHeroPostShown = true;
            }
        }

        public static void reset() {
            sShown = false;
            sHeroPostShown = false;
        }
    }

    public static class EditorPicksLogger {
        public static boolean sShown;

        public static void log(boolean cardVisible) {
            if (cardVisible && !sShown) {
                new YMKEditorPicksEvent(YMKEditorPicksEvent.Operation.SHOW, null).logSync();
                sShown = true;
            }
        }

        public static void reset() {
            sShown = false;
        }
    }

    public class OneOnOneLayoutListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removes itself first so it logs at most once per registration.
            mOneOnOneBtn.removeOnLayoutChangeListener(this);
            mOneOnOneLayoutListener = null;
            if (mTileImpressionHelper.isViewVisible(mOneOnOneBtn)) {
                logPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW,
                        BannerUtils.BannerAdUnitType.ONE_ON_ONE.getType(), mOneOnOneBannerData);
            }
        }
    }

    public class DfpLayoutListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Same one-shot pattern for the tile banner.
            mDfpBtn.removeOnLayoutChangeListener(this);
            mDfpLayoutListener = null;
            if (mTileImpressionHelper.isViewVisible(mDfpBtn)) {
                logPromoteTileEvent(YMKLauncherPromoteTileEvent.Operation.SHOW,
                        BannerUtils.BannerAdUnitType.DEDEFP.getType(), mDfpBannerData);
            }
        }
    }

    public final class ActionBarScrollListener implements AbsListView.OnScrollListener {
        public final View mAddButton;

        public ActionBarScrollListener() {
            Activity activity = getActivity();
            // Looks up the bottom bar add button when the listener is created; without it,
            // scrolling changes nothing.
            mAddButton = activity != null ? activity.findViewById(R.id.bottom_bar_tab_add) : null;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mAddButton != null) {
                // Activated when the list is scrolled off its top; the child is read only when
                // visibleItemCount is not zero.
                boolean scrolled = visibleItemCount != 0 && (firstVisibleItem != 0 || view.getChildAt(0).getTop() < 0);
                mAddButton.setActivated(scrolled);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    public final class TrendingScrollListener implements AbsListView.OnScrollListener {
        public int mScrollState;
        public int mFirstVisibleItem;
        public int mLiveShowCardPosition = -1;

        /**
         * Loads the next page when the first child is scrolled up more than 50 px; a top of -60
         * gives 60 > 50.
         */
        public final void loadMoreIfNeeded(AbsListView view) {
            if (mAdapter != null && mAdapter.hasNextPage()
                    && (view.getChildCount() != 0 ? -view.getChildAt(0).getTop() : 0) > 50) {
                mAdapter.loadNextPage(true);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            com.torletro.beautycircle.controller.fragment.DailyHoroscopeFragment dailyHoroscopeFragment = mDailyHoroscopeFragment;
            if (dailyHoroscopeFragment != null) {
                // The horoscope fragment is told about host scrolling and its post clicks are
                // enabled.
                mDailyHoroscopeFragment.onHostScrolled();
                com.torletro.beautycircle.controller.adapter.HoroscopePagerAdapter postsAdapter = mDailyHoroscopeFragment.getAdapter2();
                if (postsAdapter != null) {
                    postsAdapter.setClickEnabled(true);
                }
            }
            logTrendingVisiblePosition();
            logCardImpressions(false, true, true, true, true);
            if (mLiveShowCardController != null) {
                mLiveShowCardController.trackImpression();
            }
            // While scrolling: the slide flag is set, banner impressions update on a row change or
            // at the top, and pending layout listeners are dropped.
            if (mScrollState != SCROLL_STATE_IDLE) {
                YMKLauncherEvent.setSlide(true);
                if (mFirstVisibleItem != firstVisibleItem || firstVisibleItem == 0) {
                    updateBannerImpression();
                }
                if (mDfpLayoutListener != null) {
                    mDfpBtn.removeOnLayoutChangeListener(mDfpLayoutListener);
                    mDfpLayoutListener = null;
                }
                if (mOneOnOneLayoutListener != null) {
                    mOneOnOneBtn.removeOnLayoutChangeListener(mOneOnOneLayoutListener);
                    mOneOnOneLayoutListener = null;
                }
            }
            // An empty feed may need a page even without further scrolling.
            if (mAdapter != null && mAdapter.getCount() == 0) {
                loadMoreIfNeeded(view);
            }
            int previousFirstVisibleItem = mFirstVisibleItem;
            if (previousFirstVisibleItem != firstVisibleItem) {
                // Leaving the first row logs the feed show.
                if (previousFirstVisibleItem == 0) {
                    logFeedShow();
                }
                if (mLiveShowCardPosition == -1) {
                    // The card's row is looked up once and stays -1 if the lookup fails.
                    try {
                        mLiveShowCardPosition = mTrendingList.getPositionForView(mLiveShowCard);
                    } catch (Throwable throwable) {
                        Log.info(TAG, "getPositionForView(liveShowCardView) " + throwable);
                    }
                }
                int previous = mFirstVisibleItem;
                int liveShowCardPosition = mLiveShowCardPosition;
                // Notifies the card only when the first visible row crosses its position; card row
                // 2, previous 1 and new 3 sends false.
                if ((previous <= liveShowCardPosition && firstVisibleItem > liveShowCardPosition
                        || previous > liveShowCardPosition && firstVisibleItem <= liveShowCardPosition)
                        && mLiveShowCardController != null) {
                    mLiveShowCardController.setFragmentVisibleHint(firstVisibleItem <= mLiveShowCardPosition);
                }
                mFirstVisibleItem = firstVisibleItem;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mScrollState = scrollState;
            // When scrolling stops, impressions update, tile shows log outside brand mode, and
            // more pages may load.
            if (scrollState == SCROLL_STATE_IDLE) {
                updateBannerImpression();
                if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
                    Log.error("LauncherTileBanner", "send show event from LauncherOnScrollListener");
                    logTileBannerShow();
                }
                loadMoreIfNeeded(view);
            }
        }
    }

    public static final class LiveViewPager extends ViewPager {
        @Nullable
        public View mDelegateView;

        public LiveViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        // Both the delegate and this pager always receive every event.
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The delegate gets every event first; exceptions from either side are logged and
            // count as unhandled.
            View delegateView = mDelegateView;
            boolean delegateHandled;
            if (delegateView != null) {
                try {
                    delegateHandled = delegateView.dispatchTouchEvent(ev);
                } catch (Throwable e) {
                    Log.infoThrowable(TAG, "dispatchTouchEvent", e);
                    delegateHandled = false;
                }
            } else {
                delegateHandled = false;
            }
            boolean selfHandled;
            try {
                selfHandled = super.dispatchTouchEvent(ev);
            } catch (Throwable e) {
                Log.infoThrowable(TAG, "super.dispatchTouchEvent", e);
                selfHandled = false;
            }
            // Reports the event handled if either view handled it.
            return selfHandled || delegateHandled;
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }

        public void setDelegateView(@Nullable View anotherView) {
            mDelegateView = anotherView;
        }
    }

    public static class BannerDownloadCallback extends DefaultFutureCallback<File> {

        /**
         * Holds the fragment and the throttling session to close when the download ends.
         */
        public final LauncherFragment fragment;
        public final Session session;
        /**
         * Marks the callback finished so a success runs the rebuild at most once.
         */
        public boolean done = false;

        public BannerDownloadCallback(LauncherFragment aFragment, Session aSession) {
            this.fragment = aFragment;
            this.session = aSession;
        }

        @Override
        public void onSuccess(final File file) {
            // Both results are handled on the UI thread.
            Globals.runOnUiThread(new DownloadSuccessTask(this));
        }

        @Override
        public void onFailure(final Throwable t) {
            Globals.runOnUiThread(new DownloadFailureTask(this, t));
        }

        public static class DownloadSuccessTask implements Runnable {
            public final BannerDownloadCallback callback;

            public DownloadSuccessTask(BannerDownloadCallback aCallback) {
                this.callback = aCallback;
            }

            @Override
            public void run() {
                // Success rebuilds the banners and closes the session only while the activity is
                // alive.
                if (!callback.done && HangupListeners.activityAlive(callback.fragment.getActivity()).isAlive()) {
                    callback.done = true;
                    LauncherFragment.onBannerDownloaded(callback.fragment);
                    callback.session.close();
                }
            }
        }

        public static class DownloadFailureTask implements Runnable {

            public final BannerDownloadCallback callback;
            public final Throwable t;

            public DownloadFailureTask(BannerDownloadCallback aCallback, Throwable aThrowable) {
                this.callback = aCallback;
                this.t = aThrowable;
            }

            @Override
            public void run() {
                // Failure shows the download error with the test banner id and closes the session.
                callback.done = true;
                if (HangupListeners.isActivityAlive(callback.fragment.getActivity())) {
                    new AlertDialog.StyledBuilder(callback.fragment.getActivity())
                            .setMessage("Error happens while downloading banner '"
                                    + LauncherBannerRequest.getTestBannerId() + "'\n" + t)
                            .setPositiveButtonRes(R.string.dialog_Ok, null)
                            .show10();
                }
                callback.session.close();
            }
        }
    }
}
