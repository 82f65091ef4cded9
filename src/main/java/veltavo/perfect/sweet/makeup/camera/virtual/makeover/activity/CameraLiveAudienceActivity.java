/*
 * Runs a live stream audience screen that can switch into an in-app camera with an optional
 * shopping cart. A camera intent (onCameraIntent) hides the live view and starts the
 * CameraController. It then reads intent extras to decide whether the live stream floats as a
 * small panel, is hidden, or a sponsored cart appears; onLiveResumed undoes those steps. The cart
 * widget, the purchase bottom-bar fragment and the camera controller are shared fields that these
 * paths create on demand and tear down. Lifecycle callbacks forward to the camera controller, and
 * static live info is saved on an IO thread once it arrives.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraController;

import com.torletro.beautycircle.controller.activity.LiveAudienceActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.model.network.store.CheckoutResponse;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import java.util.Collections;
import java.util.List;

import app.util.CollectionUtils;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import app.share.BundleConsumer;
import app.share.SkuProvider;

import app.dialogs.ProductsBottomBarFragment;

import app.content.LocaleHelper;
import app.content.ServerLogRouter;
import app.content.ShoppingCartHelper;

import app.ids.DisposableListener;

import app.futures.FutureCallbacks;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.LiveApiEndpoints;
import app.daltarex.pages.live.fragment.AudienceFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import rx.ErrorConsumers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;

public class CameraLiveAudienceActivity extends LiveAudienceActivity implements BundleConsumer, SkuProvider, DisposableListener {
    public final BaseFragmentActivity.Support support = new BaseFragmentActivity.Support(this);

    public ProductsBottomBarFragment productPurchaseController;
    public View productPurchaseContainer;
    public View checkoutButton;
    public View cameraPanelContainer;
    public TextView checkoutCartIndicator;
    public ShoppingCartWidget shoppingCartWidget;
    public CameraController cameraController;
    public boolean sponsoredMode;
    /**
     * Set on the first sponsored camera intent and not cleared anywhere in this class, so later
     * non-sponsored intents still float the live panel instead of hiding it.
     */
    public boolean sponsoredPanelShown;
    /**
     * Read in onLiveResumed: when true the panel is expanded back through closeLivePanel rather
     * than only made visible.
     */
    public boolean liveBradLive;
    public View backButton;


    /**
     * Runs after the live panel's expand animation, so the fragment relays its layout and player
     * at the panel's final size. The callback then removes itself, so other panel animations do
     * not trigger another refresh; closeLivePanel installs it right before expand.
     */
    public DraggableLivePanel.AnimationCompleteCallback panelAnimationListener = new DraggableLivePanel.AnimationCompleteCallback() {
        @Override
        public void onComplete() {
            if (audienceFragment != null) {
                audienceFragment.refreshLayout();
                audienceFragment.refreshPlayer();
            }

            if (livePanel != null) {
                livePanel.setAnimationCompleteCallback(null);
            }
        }
    };


    /**
     * Sends the current cart items with the account token to the checkout future and opens the
     * returned target URL; failures are only logged at debug level.
     */
    private void startCheckout(View targetView) {
        FutureCallbacks.addCallback(createCheckoutFuture(shoppingCartWidget.getCartItems(), null, AccountManager.getAccountToken(), "", ""), new FutureCallback<CheckoutResponse>() {
            @Override
            public void onSuccess(CheckoutResponse result) {
                urlOpener.openUrl(result.targetUrl);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.debugThrowable("CameraLiveAudienceActivity", "", t);
            }
        });
    }


    @Override
    public void onCameraIntent(Intent intent) {
        liveView.setVisibility(View.GONE);
        audienceFragment.setCameraMode(true);
        audienceFragment.setControlsEnabled(false);
        cameraController.startCamera(intent);
        applyIntentExtras(intent);
        if (getCurrentFragment() != null && getCurrentFragment().getView() != null) {
            getCurrentFragment().getView().setVisibility(View.GONE);
        }
    }


    @Override
    public List<Live.SkuItem> getSkuItems() {
        Live.GetStaticLiveInfoResponse result = this.staticLiveInfo;
        if (result != null) {
            return result.skuItems;
        }
        return Collections.emptyList();
    }

    /**
     * Does nothing until both checkout views have been found in onCreate. The first call builds
     * the widget, wires its click to startCheckout and gives it to the camera controller; later
     * calls only show the existing widget again.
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
     * left unchanged. Beauty modes with an empty deep-link type are skipped, and a later mode with
     * the same type replaces an earlier one.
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
    public void addDisposable(Disposable disposable) {
        support.addDisposable(disposable);
    }

    /**
     * Every extra defaults to false when absent. Sponsored mode shows the cart and positions the
     * panel; otherwise the panel is floated in the bottom-right corner or hidden.
     */
    public final void applyIntentExtras(Intent intent) {
        sponsoredMode = intent.getBooleanExtra("SponsoredMode", false);
        liveCameraMode = intent.getBooleanExtra("LiveCameraMode", false);
        liveBradLive = intent.getBooleanExtra("LIVE_IS_BRAD_LIVE", false);
        boolean containShoppingCart = intent.getBooleanExtra("extra_contain_shopping_cart", false);
        boolean panelDisplay = intent.getBooleanExtra("extra_enable_pip", false);

        if (sponsoredMode) {
            sponsoredPanelShown = true;
            setupShoppingCart();
            ShoppingCartHelper.positionPanel(livePanel, panelDisplay);
        } else {
            if (liveBradLive || sponsoredPanelShown || panelDisplay) {
                audienceFragment.setUIMode(AudienceFragment.UIMode.LIVE_FLOATING_WINDOW);
                // Example: a 1080x1920 panel scaled by 0.3 gives 324x576. With a 12dp margin of 36
                // px and a 120 px back button, moveTo gets x = 1080 - 324 - 36 = 720 and y = 1920
                // - 576 - 36 - 120 = 1188, which keeps the shrunken panel inset from the right
                // edge and above the back button's height.
                int panelWidth = livePanel.getWidth();
                int panelHeight = livePanel.getHeight();
                int livePanelWidth = (int) (livePanel.getWidth() * livePanel.getXScaleRatio());
                int livePanelHeight = (int) (livePanel.getHeight() * livePanel.getYScaleRatio());
                int dp12 = ResourceUtils.getDimensionPixelSize(R.dimen.t12dp);
                livePanel.moveTo(panelWidth - livePanelWidth - dp12, (panelHeight - livePanelHeight - dp12 - backButton.getHeight()));
            } else {
                livePanel.setVisibility(View.GONE);
            }
            // The camera panel container stays visible only when a SKU guid is passed.
            if (TextUtils.isEmpty(intent.getStringExtra("extra_sku_guid"))) {
                cameraPanelContainer.setVisibility(View.GONE);
            }
        }
        // Cart views are enabled only when the intent asks for a cart and sponsored mode is on;
        // any other combination hides them.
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
    public boolean handleBackPress() {
        if (ShoppingCartHelper.slideOutView(productPurchaseContainer)) {
            return true;
        }
        ShoppingCartHelper.updateCartViews(false, shoppingCartWidget, checkoutCartIndicator, checkoutButton);

        return super.handleBackPress();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0); // disable animation
    }

    @Override
    public void onLiveResumed() {
        if (shoppingCartWidget != null) {
            shoppingCartWidget.hide();
        }
        audienceFragment.setCameraMode(false);
        cameraController.releaseLiveCamera();
        if (getCurrentFragment() != null && getCurrentFragment().getView() != null) {
            getCurrentFragment().getView().setVisibility(View.VISIBLE);
        }
        ShoppingCartHelper.updateCartViews(false, shoppingCartWidget, checkoutCartIndicator, checkoutButton);
        if (liveBradLive) {
            closeLivePanel();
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
    public void onCreate(Bundle savedInstanceState) {
        // The superclass receives a new bundle that carries only this flag, in place of the bundle
        // passed in.
        savedInstanceState = new Bundle();
        savedInstanceState.putBoolean("BY_PASS_PERMISSION_AND_BIPA", true);
        super.onCreate(savedInstanceState);

        findViewById(R.id.CameraArea).setOnClickListener(v -> onCameraAreaClick(v));
        productPurchaseContainer = findViewById(R.id.product_purchase_container);
        checkoutButton = findViewById(R.id.live_cam_checkout_btn);
        cameraPanelContainer = findViewById(R.id.cameraPanelContainer);
        checkoutCartIndicator = findViewById(R.id.live_cam_checkout_cart_indicator);
        cameraController = new CameraController(this, findViewById(R.id.camera_layout));
        cameraController.initCamera();
        backButton = findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> onBackButtonClick(v));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LiveApiEndpoints.setCountry(LocaleHelper.getSavedRegion());
        // Server logging is switched on here and its delegate is reset in onDestroy.
        ServerLogRouter.enableServerLogging();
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
        return R.layout.activity_camera_live_audience;
    }


    @Override
    public void onDestroy() {
        Log.debug("CameraLiveAudienceActivity", "onDestroy");
        cameraController.releaseCamera();
        ServerLogRouter.resetDelegate();
        NetworkTaskHelper.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.debug("CameraLiveAudienceActivity", "onPause");
        // The camera is paused and the paused view recorded before super.onPause; onResume clears
        // that marker after super.onResume.
        cameraController.pauseCamera();
        Globals.getInstance().setPausedView("cameraView");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.debug("CameraLiveAudienceActivity", "onResume");
        super.onResume();
        cameraController.resumeCamera();
        Globals.getInstance().setPausedView(null);
        StatusManager.getDefault().setImagePath("cameraView");
    }

    @Override
    public void onStart() {
        Log.debug("CameraLiveAudienceActivity", "onStart");
        super.onStart();
        cameraController.onPauseCamera();
    }

    @Override
    public void onStop() {
        Log.debug("CameraLiveAudienceActivity", "onStop");
        cameraController.onResumeCamera();
        super.onStop();
    }


    /**
     * Returns early when no panel exists. Restores the fragment's original UI mode and layout
     * before expanding, and registers panelAnimationListener so the player is refreshed when the
     * expansion finishes.
     */
    public final void closeLivePanel() {
        if (livePanel == null) {
            return;
        }

        if (audienceFragment != null) {
            audienceFragment.setUIMode(audienceFragment.getOriginalUIMode());
            audienceFragment.restoreLayout();
        }
        livePanel.setAnimationCompleteCallback(panelAnimationListener);
        livePanel.expand();
    }

    @Override
    public void onStaticInfoReceived(Live.GetStaticLiveInfoResponse result) {
        this.addDisposable(
                Completable.fromAction(() -> cacheStaticLiveInfo(result))
                        .subscribeOn(Schedulers.io())
                        .subscribe(Functions.EMPTY_ACTION, ErrorConsumers.errorLogger)
        );
    }

    public static void cacheStaticLiveInfo(Live.GetStaticLiveInfoResponse res) {
        NetworkTaskHelper.saveStaticLiveInfo(res);
    }
}
