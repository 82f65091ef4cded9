/*
 * Runs a live replay screen that can switch into the in-app camera, with a shopping cart and a
 * floating live panel. onCreate builds the base views and the CameraController. When the room is
 * ready, fetchStaticRoomInfo loads static live info once, stores it in staticRoomInfo for
 * getSkuItems and saves it on an IO thread. A camera intent enters camera mode and applies intent
 * extras; a confirmed tap on the live panel, through onLiveRestored, returns to playback. The cart
 * widget and purchase fragment are shared fields created on demand and cleared when the live view
 * is restored.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraController;

import com.torletro.beautycircle.controller.activity.LiveReplayActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.network.store.CheckoutResponse;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.ymk.model.BeautyMode;

import java.util.Collections;
import java.util.List;

import app.util.CollectionUtils;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import app.share.BundleConsumer;
import app.share.SkuProvider;

import app.dialogs.ProductsBottomBarFragment;

import app.content.AppGuard;
import app.content.LocaleHelper;
import app.content.ShoppingCartHelper;

import app.appinfo.PfCommons;

import app.ids.DisposableListener;

import app.futures.FutureCallbacks;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.LiveApiEndpoints;
import ycl.daltarex.model.network.NetworkLive;
import app.daltarex.pages.live.fragment.AudienceFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import rx.ErrorConsumers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;

public class CameraPostActivity extends LiveReplayActivity implements BundleConsumer, SkuProvider, DisposableListener {
    /**
     * Holds the disposables registered through addDisposable, including the save task from
     * cacheAndUploadLiveInfo.
     */
    public final BaseFragmentActivity.Support support = new BaseFragmentActivity.Support(this);

    public ProductsBottomBarFragment productPurchaseController;
    public View productPurchaseContainer;
    public View checkoutButton;
    public View cameraPanelContainer;
    public TextView checkoutCartIndicator;
    public ShoppingCartWidget shoppingCartWidget;
    public CameraController cameraController;
    public View backButton;

    /**
     * Attached to the live panel in onLayoutReady.
     */
    public final GestureDetector tapGestureDetector = new GestureDetector(PfCommons.getAppContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // needs to return true to handle the onSingleTapConfirmed event
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (ShoppingCartHelper.slideOutView(productPurchaseContainer)) {
                // consumes the tap event if the shopping cart is consumed
            } else {
                if (audienceFragment.isCameraMode()) {
                    restoreLiveView();
                    audienceFragment.setUIMode(audienceFragment.getOriginalUIMode());
                    onLiveRestored();
                } else {
                    showFloatingPanel(true);
                }

            }
            return true;
        }
    });

    private void startCheckout(View targetView) {
        // Sends the current cart items with the account token to the checkout future and opens the
        // returned target URL on success.
        FutureCallbacks.addCallback(createCheckoutFuture(shoppingCartWidget.getCartItems(), null, AccountManager.getAccountToken(), "", ""), new FutureCallback<CheckoutResponse>() {
            @Override
            public void onSuccess(CheckoutResponse result) {
                urlOpener.openUrl(result.targetUrl);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * Returns a failed future at once when the fragment, its room info or the live entry is
     * missing. It returns a completed one when static info is already loaded, so a stored response
     * is never fetched again.
     */
    public final ListenableFuture<Void> fetchStaticRoomInfo() {
        if (audienceFragment == null || audienceFragment.getLiveRoomInfo() == null || audienceFragment.getLiveRoomInfo().live == null) {
            return Futures.immediateFailedFuture(new RuntimeException("live room info is null!"));
        }

        if (staticRoomInfo != null) {
            return Futures.immediateFuture(null);
        }

        // An error code also completes this future with null, so callers see success;
        // staticRoomInfo then stays null and a later call fetches again.
        final SettableFuture<Void> result = SettableFuture.create();
        NetworkLive.getStaticLiveInfo(audienceFragment.getLiveRoomInfo().live.liveId)
                .chainTo(new PromisedTask.ResultTask<Live.GetStaticLiveInfoResponse>() {
                    @Override
                    public void onResult(final Live.GetStaticLiveInfoResponse response) {
                        // Stored before the save is scheduled, so getSkuItems sees the items while
                        // the IO write may still be running.
                        CameraPostActivity.this.staticRoomInfo = response;
                        cacheAndUploadLiveInfo(CameraPostActivity.this.staticRoomInfo);
                        result.set(null);
                    }

                    @Override
                    public void onErrorCode(int errCode) {
                        super.onErrorCode(errCode);
                        result.set(null);
                    }
                });

        return result;
    }

    @Override
    public void onRoomReady() {
        super.onRoomReady();
        initStaticRoomInfo();
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        livePanel.setGestureDetector(tapGestureDetector);
    }

    public final void initCameraController() {
        cameraController = new CameraController(this, findViewById(R.id.camera_layout));
        cameraController.initCamera();
    }

    @Override
    public void onCameraIntent(Intent intent) {
        audienceFragment.setControlsEnabled(false);
        audienceFragment.setCameraMode(true);
        cameraController.startCamera(intent);
        applyIntentExtras(intent);
        if (getCurrentFragment() != null && getCurrentFragment().getView() != null) {
            getCurrentFragment().getView().setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until both checkout views exist. The first call creates the widget, wires it to
     * startCheckout and passes it to the camera controller; later calls show the same widget
     * again.
     */
    public final void setupShoppingCart() {
        if (checkoutButton == null || checkoutCartIndicator == null) {
            return;
        }
        if (shoppingCartWidget == null) {
            this.shoppingCartWidget = ShoppingCartHelper.createShoppingCartWidget(this, checkoutButton, checkoutCartIndicator, v -> startCheckout(v));
            cameraController.setShoppingCart(shoppingCartWidget);
        } else {
            shoppingCartWidget.show();
        }
    }

    /**
     * Fills the deep-link-type to event-feature-name map once; a map that already has entries is
     * left unchanged. Modes with an empty deep-link type are skipped, and a later mode with the
     * same type replaces an earlier one.
     */
    public void loadBeautyModes() {
        if (CollectionUtils.isEmpty(beautyModeMap)) {
            beautyModeMap.clear();
            for (BeautyMode beautyMode : BeautyMode.values()) {
                String deepLinkType = beautyMode.getDeepLinkType();
                if (!StringUtils2.isEmpty(deepLinkType)) {
                    beautyModeMap.put(deepLinkType, beautyMode.getEventFeature().getName());
                }
            }
        }
    }

    @Override
    public List<Live.SkuItem> getSkuItems() {
        Live.GetStaticLiveInfoResponse result = this.staticRoomInfo;
        if (result != null) {
            return result.skuItems;
        }
        return Collections.emptyList();
    }

    @Override
    public void addDisposable(Disposable disposable) {
        support.addDisposable(disposable);
    }

    @Override
    public void onExitRequested() {
        if (isPostLive && AppGuard.isChinaMarket()) {
            onBackPressed();
        } else {
            super.onExitRequested();
        }
    }

    /**
     * The write runs on an IO scheduler, and errors are passed to ErrorConsumers.errorLogger.
     */
    public final void cacheAndUploadLiveInfo(Live.GetStaticLiveInfoResponse res) {
        addDisposable(
                Completable.fromAction(() -> cacheStaticLiveInfo(res))
                        .subscribeOn(Schedulers.io())
                        .subscribe(Functions.EMPTY_ACTION, ErrorConsumers.errorLogger)
        );
    }

    /**
     * Absent extras default to false. In the non-sponsored case the panel floats only when
     * LIVE_IS_BRAD_LIVE or extra_enable_pip is set, and the camera panel container is always
     * hidden.
     */
    public final void applyIntentExtras(Intent intent) {
        sponsoredMode = intent.getBooleanExtra("SponsoredMode", false);
        liveCameraMode = intent.getBooleanExtra("LiveCameraMode", false);
        liveBradLive = intent.getBooleanExtra("LIVE_IS_BRAD_LIVE", false);
        boolean containShoppingCart = intent.getBooleanExtra("extra_contain_shopping_cart", false);
        boolean panelDisplay = intent.getBooleanExtra("extra_enable_pip", false);

        if (sponsoredMode) {
            setupShoppingCart();
            ShoppingCartHelper.positionPanel(livePanel, panelDisplay);
        } else {
            if (liveBradLive || panelDisplay) {
                audienceFragment.setUIMode(AudienceFragment.UIMode.LIVE_FLOATING_WINDOW);
                // Example: a 1080x1920 panel at scale 0.25 shrinks to 270x480. With a 12dp margin
                // of 36 px and a 150 px back button, the panel moves to x = 1080 - 270 - 36 = 774
                // and y = 1920 - 480 - 36 - 150 = 1254, clear of the right edge and the back
                // button's height.
                int panelWidth = livePanel.getWidth();
                int panelHeight = livePanel.getHeight();
                int livePanelWidth = (int) (livePanel.getWidth() * livePanel.getXScaleRatio());
                int livePanelHeight = (int) (livePanel.getHeight() * livePanel.getYScaleRatio());
                int dp12 = ResourceUtils.getDimensionPixelSize(R.dimen.t12dp);
                livePanel.moveTo(panelWidth - livePanelWidth - dp12, (panelHeight - livePanelHeight - dp12 - backButton.getHeight()));
            } else {
                livePanel.setVisibility(View.GONE);
            }
            cameraPanelContainer.setVisibility(View.GONE);
        }
        // Cart views appear only when a cart was requested and sponsored mode is on.
        ShoppingCartHelper.updateCartViews(containShoppingCart && sponsoredMode, shoppingCartWidget, checkoutCartIndicator, checkoutButton);
    }

    @Override
    public void onShoppingSetup(Bundle args) {
        if (productPurchaseController == null) {
            productPurchaseController = ShoppingCartHelper.showCartFragment(this, R.id.product_purchase_container, shoppingCartWidget, args);
        }
        ShoppingCartHelper.slideInView(this, productPurchaseContainer);
    }

    @Override
    public void onLiveRestored() {
        audienceFragment.setCameraMode(false);
        audienceFragment.setControlsEnabled(true);
        if (shoppingCartWidget != null) {
            shoppingCartWidget.hide();
        }
        cameraController.releaseLiveCamera();
        if (getCurrentFragment() != null && getCurrentFragment().getView() != null) {
            getCurrentFragment().getView().setVisibility(View.VISIBLE);
        }
        ShoppingCartHelper.updateCartViews(false, shoppingCartWidget, checkoutCartIndicator, checkoutButton);
        // With LIVE_IS_BRAD_LIVE set the live view is restored; otherwise the panel is only made
        // visible again.
        if (liveBradLive) {
            restoreLiveView();
        } else {
            livePanel.setVisibility(View.VISIBLE);
        }
        cameraPanelContainer.setVisibility(View.VISIBLE);

        if (productPurchaseController != null) {
            productPurchaseController.setCartWidget(null);
            productPurchaseController = null;
        }
    }

    @Override
    public boolean handleBackPress() {
        if (ShoppingCartHelper.slideOutView(productPurchaseContainer)) {
            return true;
        }
        ShoppingCartHelper.updateCartViews(false, shoppingCartWidget, checkoutCartIndicator, checkoutButton);

        return super.handleBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass receives a new bundle carrying only this flag, instead of the one passed
        // in.
        savedInstanceState = new Bundle();
        savedInstanceState.putBoolean("BY_PASS_PERMISSION_AND_BIPA", true);
        super.onCreate(savedInstanceState);
        initBaseViews();
        initCameraController();
        findViewById(R.id.CameraArea).setOnClickListener(v -> onCameraAreaClick(v));

        productPurchaseContainer = findViewById(R.id.product_purchase_container);
        checkoutCartIndicator = findViewById(R.id.live_cam_checkout_cart_indicator);
        checkoutButton = findViewById(R.id.live_cam_checkout_btn);
        cameraPanelContainer = findViewById(R.id.cameraPanelContainer);

        backButton = findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> onBackButtonClick(v));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LiveApiEndpoints.setCountry(LocaleHelper.getSavedRegion());
        loadBeautyModes();
    }

    private void onCameraAreaClick(View view) {
        ShoppingCartHelper.slideOutView(productPurchaseContainer);
    }

    private void onBackButtonClick(View view) {
        handleBackPress();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_post;
    }


    @Override
    public void onDestroy() {
        // The camera and network helper are released before super.onDestroy.
        cameraController.releaseCamera();
        NetworkTaskHelper.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The camera pauses and the paused view is recorded before super.onPause; onResume clears
        // that marker after super.onResume.
        cameraController.pauseCamera();
        Globals.getInstance().setPausedView("cameraView");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraController.resumeCamera();
        Globals.getInstance().setPausedView(null);
        StatusManager.getDefault().setImagePath("cameraView");
    }

    @Override
    public void onStart() {
        super.onStart();
        cameraController.onPauseCamera();
    }

    @Override
    public void onStop() {
        cameraController.onResumeCamera();
        super.onStop();
    }

    public final void initStaticRoomInfo() {
        // Only the immediate failure from fetchStaticRoomInfo reaches onFailure, because network
        // error codes complete that future successfully.
        FutureCallbacks.addCallback(fetchStaticRoomInfo(), new FutureCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.debug("CameraPostActivity", "initStaticRoomInfo onSuccess.");

            }

            @Override
            public void onFailure(Throwable t) {
                Log.errorThrowable("CameraPostActivity", "getStaticRoomInfo onFailure: ", t);
            }
        });
    }

    public static void cacheStaticLiveInfo(Live.GetStaticLiveInfoResponse res) {
        NetworkTaskHelper.saveStaticLiveInfo(res);
    }
}
