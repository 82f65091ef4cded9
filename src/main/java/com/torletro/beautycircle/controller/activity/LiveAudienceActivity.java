package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.network.iap.credit.IAPCredit;
import com.renvivel.model.network.store.AddProductResponse;
import com.renvivel.model.network.store.CheckoutResponse;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.renvivel.model.network.store.QueryShoppingCartResponse;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.network.NetworkStore;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.daltarex.pages.live.fragment.AudienceFragment;
import app.daltarex.pages.live.fragment.BaseProductFragment;
import app.daltarex.pages.live.fragment.LiveFragmentFactory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.NetworkLive;
import ycl.daltarex.pages.live.LiveRoomInfo;

/**
 * The screen of a live show. The show's page (an AudienceFragment made by LiveFragmentFactory from
 * the room in the intent's "BaseLiveFragment_KEY_LIVE_ROOM_INFO") sits in the draggable live panel;
 * pages the show opens (products, ended page) go over it. The activity is the page's host (its
 * action handler, listener and page launcher) and the product pages' navigator. Subclasses (the
 * camera over a live show, the replay screens) hook into onCameraIntent, onShoppingSetup,
 * onLiveResumed/onLiveRestored, onRoomReady, onLayoutReady and onStaticInfoReceived.
 */
public class LiveAudienceActivity extends FragmentActivity implements AudienceFragment.ActionHandler,
        AudienceFragment.Listener, AudienceFragment.PageLauncher, BaseProductFragment.Navigator,
        BaseProductFragment.StoreApi, BaseProductFragment.CreditService {
    private static final String TAG = "LiveAudienceActivity";
    /** An intent the page hands over asking for the makeup camera over the show. */
    public static final String EXTRA_LIVE_CAMERA_MODE = "LiveCameraMode";

    public View liveView;
    public DraggableLivePanel livePanel;
    @Nullable
    public AudienceFragment audienceFragment;
    @Nullable
    public LiveRoomInfo roomInfo;
    /** Where product and checkout pages open. */
    public BaseProductFragment.Navigator urlOpener = this;
    @Nullable
    public Live.GetStaticLiveInfoResponse staticLiveInfo;
    @Nullable
    public Live.GetStaticLiveInfoResponse staticRoomInfo;
    /** Deep-link type of each beauty mode to its feature name. */
    public final Map<String, String> beautyModeMap = new HashMap<>();
    public boolean liveCameraMode;
    public boolean sponsoredMode;
    public boolean liveBradLive;
    /** A replay of an ended show (the post of the live). */
    public boolean isPostLive;
    @Nullable
    private Fragment currentFragment;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public int getLayoutId() {
        return R.layout.daltarex_activity_live_audience;
    }

    /** The kind of page the show gets. */
    public LiveFragmentFactory.AudienceType getAudienceType() {
        return LiveFragmentFactory.AudienceType.LIVE_INTERACTIVE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        String room = getIntent().getStringExtra("BaseLiveFragment_KEY_LIVE_ROOM_INFO");
        roomInfo = room != null ? LiveRoomInfo.parse(room) : null;
        initBaseViews();
        if (roomInfo != null) {
            onRoomReady();
        }
        livePanel.post(this::onLayoutReady);
    }

    /** Work that ends with the screen. */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /** Ends the work now. */
    public void removeDisposable(Disposable disposable) {
        disposable.dispose();
        disposables.delete(disposable);
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    /** Finds the live views and puts the show's page into the panel (once). */
    public void initBaseViews() {
        if (livePanel != null) {
            return;
        }
        livePanel = findViewById(R.id.draggable_panel_container);
        liveView = livePanel;
        Fragment page = LiveFragmentFactory.create(getAudienceType())
                .setContainerId(R.id.draggable_panel_container)
                .setLiveRoomInfo(roomInfo)
                .applyDefaults()
                .build();
        audienceFragment = page instanceof AudienceFragment ? (AudienceFragment) page : null;
        livePanel.setFragmentManager(getSupportFragmentManager());
        livePanel.setTopFragment(page);
        livePanel.setGestureDetector(new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (audienceFragment != null && audienceFragment.isCameraMode()) {
                    restoreLiveView();
                    audienceFragment.setUIMode(audienceFragment.getOriginalUIMode());
                    onLiveRestored();
                }
                return true;
            }
        }));
        livePanel.initView();
    }

    /** The room is known: its static info (products, replay maps) is fetched. */
    public void onRoomReady() {
        if (roomInfo == null || roomInfo.live == null || roomInfo.live.liveId == null) {
            return;
        }
        NetworkLive.getStaticLiveInfo(roomInfo.live.liveId).chainTo(new PromisedTask.ResultTask<Live.GetStaticLiveInfoResponse>() {
            @Override
            public void onResult(Live.GetStaticLiveInfoResponse response) {
                staticLiveInfo = response;
                onStaticInfoReceived(response);
            }
        });
    }

    /** The panel has its size. */
    public void onLayoutReady() {
    }

    public void onStaticInfoReceived(Live.GetStaticLiveInfoResponse result) {
    }

    /** The page over the show (a product or ended page), if one is open. */
    @Nullable
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    private void showPage(Fragment page) {
        currentFragment = page;
        getSupportFragmentManager().beginTransaction().replace(R.id.live_page_container, page).commitAllowingStateLoss();
    }

    /** Back closes the page over the show, then the show's own back handling, then the screen. */
    public boolean handleBackPress() {
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            currentFragment = null;
            return true;
        }
        if (audienceFragment != null && audienceFragment.onBackPressed()) {
            return true;
        }
        onExitRequested();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPress()) {
            super.onBackPressed();
        }
    }

    public void onExitRequested() {
        finish();
    }

    /** The page asked for the makeup camera over the show; this screen has none and opens it on its own. */
    public void onCameraIntent(Intent intent) {
        startActivity(intent);
    }

    /** The show's shopping was asked for (a product, or the product list when args is empty). */
    public void onShoppingSetup(Bundle args) {
        String url = args.getString("url");
        if (!TextUtils.isEmpty(url)) {
            openUrl(url);
        }
    }

    public void accept(Bundle input) {
        onShoppingSetup(input);
    }

    /** The show is back on screen after the camera. */
    public void onLiveResumed() {
    }

    public void onLiveRestored() {
        onLiveResumed();
    }

    /** Shows the show full size again. */
    public void restoreLiveView() {
        liveView.setVisibility(View.VISIBLE);
        if (audienceFragment != null) {
            audienceFragment.setControlsEnabled(true);
        }
        livePanel.expand();
    }

    /** Shrinks the show to the floating window at the bottom right. */
    public void showFloatingPanel(boolean animate) {
        if (audienceFragment != null) {
            audienceFragment.setUIMode(AudienceFragment.UIMode.LIVE_FLOATING_WINDOW);
        }
        livePanel.setEnableScalingAnimation(animate);
        livePanel.moveTo((int) (livePanel.getWidth() * (1 - livePanel.getXScaleRatio())),
                (int) (livePanel.getHeight() * (1 - livePanel.getYScaleRatio())));
        livePanel.refreshDraggedView();
    }

    /** Checks the cart out; the checkout page's URL comes back (the store takes the signed-in user's token). */
    public ListenableFuture<CheckoutResponse> createCheckoutFuture(ShoppingCartWidget.Cart cart, @Nullable String productId,
                                                                  @Nullable String token, String source, String sourceId) {
        if (TextUtils.isEmpty(token) && cart.getId() == null) {
            return Futures.immediateFailedFuture(new IllegalStateException("no cart and not signed in"));
        }
        return NetworkStore.INSTANCE.checkout(cart.getId(), productId, Locale.getDefault().toString(), source, sourceId);
    }

    // BaseProductFragment.StoreApi: the show's products and cart, from the beauty-circle store
    @Override
    public ListenableFuture<List<QueryProductByLookResponse>> queryProductsByIds(List<String> productIds) {
        return NetworkStore.INSTANCE.queryProductsByIds(productIds);
    }

    @Override
    public ListenableFuture<AddProductResponse> addProduct(String productId, Long cartId, String skuGuid, String skuItemGuid) {
        return NetworkStore.INSTANCE.addProduct(productId, cartId);
    }

    @Override
    public ListenableFuture<CheckoutResponse> checkout(Long cartId, String productId, String locale, String source, String sourceId) {
        return NetworkStore.INSTANCE.checkout(cartId, productId, locale, source, sourceId);
    }

    @Override
    public ListenableFuture<QueryShoppingCartResponse> queryShoppingCart(Long cartId) {
        return NetworkStore.INSTANCE.queryShoppingCart(cartId, AccountManager.getAccountToken());
    }

    /** The coin packs are Play billing products, which this build can't reach: the coin panel keeps what it has. */
    @Override
    public ListenableFuture<IAPCredit.IAPCreditResponse> queryCredit() {
        return Futures.immediateFailedFuture(new IllegalStateException("no billing: coin packs unavailable"));
    }

    // BaseProductFragment.Navigator
    @Override
    public void openUrl(String url) {
        Intents.openWebView(this, url, 1, 0L, null, false);
    }

    // AudienceFragment.ActionHandler
    @Override
    public void requestLogin(String source) {
        AccountManager.requestAccountToken(this, token -> Log.debug(TAG, "signed in from " + source));
    }

    @Override
    public void followUser(View button, TextView followView, TextView followingView, long userId, boolean track) {
        followUserViews(button, followView, followingView, userId);
    }

    private void followUserViews(View button, View followView, View followingView, long userId) {
        String token = AccountManager.getAccountToken();
        if (TextUtils.isEmpty(token)) {
            requestLogin("follow");
            return;
        }
        button.setEnabled(false);
        NetworkUser.followUser(token, userId).chainTo(new PromisedTask.ResultTask<Void>() {
            @Override
            public void onResult(Void result) {
                button.setEnabled(true);
                followView.setVisibility(View.GONE);
                if (followingView != null) {
                    followingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorCode(int errorCode) {
                button.setEnabled(true);
            }
        });
    }

    @Override
    public ListenableFuture<Boolean> getPointAvailability() {
        return Futures.immediateFuture(!TextUtils.isEmpty(AccountManager.getAccountToken()));
    }

    @Override
    public void shareNow() {
        if (roomInfo == null || TextUtils.isEmpty(roomInfo.playUrl)) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, roomInfo.playUrl);
        startActivity(Intent.createChooser(share, null));
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Opens the coin page, where the viewer can buy coins for the gift. */
    @Override
    public void showNotEnoughCoins(String source) {
        startActivity(new Intent(this, LiveCoinActivity.class).putExtra("Source", source));
    }

    @Override
    public void onProfileButtonClick(View view, Live.Viewer viewer) {
        if (viewer != null && viewer.userId != null) {
            Intents.openUserPage(this, viewer.userId, MeTabItem.MeListMode.Unknown);
        }
    }

    @Override
    public void setupFollowViews(View button, View followView, TextView followingView, long userId, boolean track) {
        Long own = AccountManager.getUserId();
        boolean self = own != null && own == userId;
        button.setVisibility(self ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            if (followView instanceof TextView) {
                followUser(button, (TextView) followView, followingView, userId, track);
            } else {
                followUserViews(button, followView, followingView, userId);
            }
        });
    }

    @Override
    public void onBackClicked() {
        handleBackPress();
    }

    // AudienceFragment.Listener
    @Override
    public void onCaptionClicked() {
    }

    @Override
    public void onCaptionLanguage(String language) {
        if (audienceFragment != null) {
            audienceFragment.captionLanguage = language;
        }
    }

    @Override
    public void onProductClicked(Object product) {
        Bundle args = new Bundle();
        args.putString("product", String.valueOf(product));
        onShoppingSetup(args);
    }

    @Override
    public void onTryLookClicked() {
    }

    @Override
    public void onTryLookAvailable() {
    }

    @Override
    public void openWebPage(String url) {
        openUrl(url);
    }

    /** Camera intents (LiveCameraMode) open the camera over the show; others start as they are. */
    @Override
    public void handleIntent(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_LIVE_CAMERA_MODE, false)) {
            onCameraIntent(intent);
        } else {
            startActivity(intent);
        }
    }

    // AudienceFragment.PageLauncher
    @Override
    public void launch(Bundle args) {
        onShoppingSetup(args);
    }

    @Override
    public void handleClick(View anchor, String target, String source) {
        if (target == null) {
            return;
        }
        if (target.startsWith("http") || target.contains("://")) {
            openUrl(target);
        } else {
            Bundle args = new Bundle();
            args.putString("product", target);
            args.putString("source", source);
            onShoppingSetup(args);
        }
    }

    @Override
    public void showEndedPage(Bundle args) {
        Fragment page = LiveFragmentFactory.create(LiveFragmentFactory.AudienceType.REPLAY).setLiveRoomInfo(roomInfo).applyDefaults().build();
        page.setArguments(args);
        showPage(page);
    }

    @Override
    public void showLiveEnded(Uri defaultCover) {
        showMessage(getString(R.string.bc_live_ended));
        onExitRequested();
    }

    @Override
    public void onSurveyRequested(String url) {
        openUrl(url);
    }

    @Override
    public void onQuizRequested(String url) {
        openUrl(url);
    }

    @Override
    public void onCloseClicked(View closeButton) {
        onExitRequested();
    }

    @Override
    public void onShareClicked(View shareButton) {
        shareNow();
    }

    @Override
    public void onProductListIconClicked(View icon) {
        onShoppingSetup(new Bundle());
    }
}
