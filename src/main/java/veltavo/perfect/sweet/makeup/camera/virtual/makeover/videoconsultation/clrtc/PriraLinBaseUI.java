/*
 * Runs the shared screen logic of a one-to-one video consultation call, on top of views the
 * hosting activity has already inflated. The constructor looks up those views, wires the capture
 * and switch-camera buttons, builds a shopping cart widget and then hands off to the subclass
 * through setupUI. Pages open in a WebView that openWebViewUrl creates fresh each time and
 * closeWebView tears down. When a page closes, the cookies of every page loaded so far are passed
 * to the cart state. A capture goes from CaptureListener through the frame export to
 * handleCapturedLook and saveLook, which records the look for the BA. doQueryFlow loads the call's
 * products and ends in onQueryFlowFinish or onQueryFlowError, while subclasses supply messaging,
 * mode flags and visibility changes.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMK1To1TryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMK1to1RecommendProductEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneDuringTheCallEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.ItemAction;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

import com.torletro.beautycircle.Intents;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;
import com.torletro.beautycircle.controller.activity.WebViewerActivity;
import com.torletro.beautycircle.controller.fragment.YcsShopFragment;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.Labeled;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.js.JSEventHandler;
import com.torletro.beautycircle.utility.js.UrlInterceptor;
import com.torletro.beautycircle.utility.js.YouCamEvent;
import com.torletro.clgpuimage.FrameRenderer;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditSession;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.model.Model;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.UriUtils;
import com.pf.common.utility.ViewAnimationUtils;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;

import app.about.ProductInfo;
import analytics.AnalyticsHelper;
import app.appinfo.PfCommons;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.util.StringUtils2;
import app.util.ViewSet;
import consultation.ConsultationMessage;
import app.editflow.Session;
import app.editflow.TopBarController;
import debug.DebugToast;
import deeplink.UriParser;
import editor.EditorHelper;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import json.GsonHelper;
import lookexport.LookSaver;
import app.preferences.OneOnOnePreferenceHelper;
import makeup.state.BeautifierStateHelper;
import app.dialogs.ProductsBottomBarFragment;
import app.skincare.ProductList;
import app.ui.ToastHelper;
import app.response.ProductResponse2;
import checks.Preconditions2;
import w.AutoResizeTextView;
import w.PfImageView;
import w.PfWebView;
import w.dialogs.AlertDialog;

import io.reactivex.disposables.Disposable;
import com.google.gson.Gson;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.NotNull;

/**
 * Base class of the call screen, and its ItemAction: SKU item actions such as shop now, free
 * sample and more info arrive here and open their URL in the embedded web view.
 */
public abstract class PriraLinBaseUI implements ItemAction {
    private static final String TAG = "PriraLinBaseUI";

    /**
     * Not assigned in this class; setPanelVisible dereferences it, so a subclass must set it
     * before that method runs.
     */
    public ViewSet panelViews;
    /**
     * Non-null from openWebViewUrl until closeWebView; each openWebViewUrl replaces it with a new
     * PfWebView.
     */
    public WebView webView;
    /**
     * Created together with webView and cleared together with it. Lifecycle and cart events for
     * the page go through it, so every caller that may run with no page open checks it for null
     * first.
     */
    public JSEventHandler jsHandler;
    /**
     * Set only by showProductsPanel. The two product-info methods reset it to null, so
     * hideProductsPanel asks for a report of visible products only while the list fragment fills
     * the container.
     */
    public ProductsBottomBarFragment productsFragment;
    public final CookieManager cookieManager = CookieManager.getInstance();
    /**
     * Holds every URL whose page finished loading, added in onPageFinished. Being a set, it keeps
     * each URL once. Nothing here clears it, so closeWebView reads cookies for pages from all
     * earlier openings.
     */
    public final Collection<String> loadedUrls = new HashSet<>();
    /**
     * Holds the System.nanoTime value set by startCountdown; the shown call duration is always
     * measured from this point.
     */
    public final AtomicLong startTimeNanos = new AtomicLong(0L);
    /**
     * Held weakly, so get() returns null once the controller is collected. The click listeners,
     * setCategoryEnabled and doQueryFlow check for that before using it.
     */
    public final WeakReference<VideoConsultationCameraCtrl> cameraCtrlRef;
    public final BaseFragmentActivity activity;
    /**
     * Used to skip work after the activity is gone: URL handling in the web view and opening or
     * hiding the products panel.
     */
    public final HangupListeners.ActivityHandle activityHandle;
    /**
     * Read from the "MEETING_INFO" intent extra. It must be present, because the cart widget setup
     * in the constructor calls getCallId on it without a check.
     */
    public final MeetingInfo meetingInfo;
    /**
     * Receives look IDs, not file paths, from saveLook, and only when the meeting asks for saved
     * looks to be recorded.
     */
    public final ArrayList<String> savedLookPaths;
    public final View webViewComponent;
    public final TopBarController topBarController;
    public final ViewGroup webViewContainer;
    public final TextView customToast;
    public final View bottomContainer;
    public final View categoryDivider;
    public final View categoryMenuButton;
    public final View categoryVendor;
    public final View cameraPanelContainer;
    /**
     * Groups the bottom container, camera panel container and category divider so they can be
     * hidden in one call; updateContainerVisibility shows them again piece by piece.
     */
    public final ViewSet bottomViews;
    public final AutoResizeTextView teachingModeMessage;
    public final TextView messageNote;
    public final TextView othersName;
    public final ImageView switchCamButton;
    public final TextView callDuration;
    public final ImageView brandLogo;
    public final View captureButton;
    public final View checkoutCartButton;
    public final TextView checkoutCartIndicator;
    public final View hangupButtonWhenPanelOpen;
    public final View backButton;
    public final View previewModeText;
    public final View tryOnMakeupIndicator;
    public final View tryOnMakeup;
    public final View muteButton;
    public final View hangupCenterButton;
    public final View noCamButton;
    public final View hangupButton;
    /**
     * Groups the main call controls so they can be shown or hidden together.
     */
    public final ViewSet controlViews;
    public final ViewGroup mainPreviewContainer;
    public final ViewGroup mainForePreviewOffMaskContainer;
    public final ViewGroup mainBackPreviewOffMaskContainer;
    public final View mainPreviewOffMask;
    public final TextView mainPreviewMaskText;
    public final View mainPreviewClickArea;
    public final ViewGroup remoteViewPanel0;
    public final ViewGroup remoteViewPanel1;
    public final View subPreviewOffMask;
    public final View mutedButton;
    public final View subPreviewMuteOnlyIcon;
    public final View subPreviewArea;
    public final View videoConsultationBackgroundMask;
    public final View productsContainer;
    public final ImageView imgCapture;
    public final View imgCaptureArea;
    /**
     * Built from the zoom and focus-area views by ID; they are looked up through the activity,
     * like every other view here.
     */
    public final ViewSet cameraOverlayViews;
    public final View bothCameraOffView;
    public final ImageView cameraOffOthersAvatar;
    public final TextView cameraOffOthersName;
    public final TextView cameraOffCallDuration;
    public final View preselectedInfo;
    /**
     * Never null once the constructor ends. isAddToCartEnabled and the web view code still test it
     * for null.
     */
    public final ShoppingCartWidget cartWidget;

    /**
     * Every view is looked up through the activity, so the activity's layout must already be
     * inflated. Otherwise findViewById returns null and the first setOnClickListener call fails.
     * setupUI and getBaId are abstract and run inside this constructor, before any field
     * initializer of the subclass has run.
     */
    public PriraLinBaseUI(BaseFragmentActivity activity, VideoConsultationCameraCtrl videoConsultationCameraCtrl) {
        this.cameraCtrlRef = new WeakReference<>(videoConsultationCameraCtrl);
        this.activity = activity;
        this.activityHandle = HangupListeners.activityAlive(this.activity);
        // getParcelableExtra returns null when the extra is missing, and later code in this
        // constructor does not guard against that.
        this.meetingInfo = activity.getIntent().getParcelableExtra("MEETING_INFO");
        this.savedLookPaths = new ArrayList<>();
        webViewComponent = findView(R.id.web_view_component);
        topBarController = new TopBarController(activity);

        webViewContainer = findView(R.id.web_view_container);
        // The top bar's pending action closes the embedded page, so the top bar dismisses the web
        // view through the same path as the page's own back action.
        topBarController.setPendingAction(this::closeWebView);

        customToast = findView(R.id.customToast);
        bottomContainer = findView(R.id.bottomContainer);
        categoryDivider = findView(R.id.categoryDivider);
        categoryMenuButton = findView(R.id.categoryMenuButton);
        categoryVendor = findView(R.id.categoryVendor);
        cameraPanelContainer = findView(R.id.cameraPanelContainer);
        bottomViews = ViewSet.ofViews(bottomContainer, cameraPanelContainer, categoryDivider);
        // The bottom area starts invisible and appears only when updateContainerVisibility runs
        // with no web page open.
        bottomViews.makeInvisible();

        teachingModeMessage = findView(R.id.teaching_mode_message_text);
        messageNote = findView(R.id.message_note);
        othersName = findView(R.id.others_name);
        switchCamButton = findView(R.id.switch_cam_button);
        callDuration = findView(R.id.call_duration);
        brandLogo = findView(R.id.brand_logo);
        captureButton = findView(R.id.capture_button);
        // The listener is wrapped by the activity's click guard, which controls how taps on the
        // capture button reach CaptureListener.
        captureButton.setOnClickListener(this.activity.getClickGuard().wrap(new CaptureListener()));

        // With a single camera the switch button is removed from the layout and gets no listener.
        // So SwitchCamListener is only attached on devices that report two or more cameras.
        if (Camera.getNumberOfCameras() == 1) {
            switchCamButton.setVisibility(View.GONE);
        } else {
            switchCamButton.setOnClickListener(this.activity.getClickGuard().wrap(new SwitchCamListener()));
        }

        checkoutCartButton = findView(R.id.checkout_cart_button);
        checkoutCartIndicator = findView(R.id.checkout_cart_indicator_text);

        hangupButtonWhenPanelOpen = findView(R.id.hangup_button_when_panel_open);
        backButton = findView(R.id.back_button);
        previewModeText = findView(R.id.preview_mode_text);
        tryOnMakeupIndicator = findView(R.id.try_on_makeup_indicator);
        tryOnMakeup = findView(R.id.try_on_makeup);
        muteButton = findView(R.id.mute_button);
        hangupCenterButton = findView(R.id.hangup_center_button);
        noCamButton = findView(R.id.no_cam_button);
        hangupButton = findView(R.id.hangup_button);
        // Only these four views are grouped as call controls; the other buttons found above are
        // handled one by one.
        controlViews = ViewSet.ofViews(tryOnMakeup, muteButton, hangupCenterButton, hangupButton);

        mainPreviewContainer = findView(R.id.main_preview_container);
        mainForePreviewOffMaskContainer = findView(R.id.main_fore_preview_off_mask_container);
        mainBackPreviewOffMaskContainer = findView(R.id.main_back_preview_off_mask_container);
        mainPreviewOffMask = findView(R.id.main_preview_off_mask);
        mainPreviewMaskText = findView(R.id.main_preview_mask_text);
        mainPreviewClickArea = findView(R.id.main_preview_click_area);

        remoteViewPanel0 = findView(R.id.remoteViewPanel0);
        remoteViewPanel1 = findView(R.id.remoteViewPanel1);
        subPreviewOffMask = findView(R.id.sub_preview_off_mask);
        mutedButton = findView(R.id.sub_preview_mute_icon);
        subPreviewMuteOnlyIcon = findView(R.id.sub_preview_mute_only_icon);
        subPreviewArea = findView(R.id.sub_preview_area);
        videoConsultationBackgroundMask = findView(R.id.video_consultation_background_mask);
        productsContainer = findView(R.id.video_consultation_products_container);
        // A tap on the products container itself dismisses the panel through hideProductsPanel.
        productsContainer.setOnClickListener(v -> hideProductsPanel());

        imgCapture = findView(R.id.imgCapture);
        imgCaptureArea = findView(R.id.imgCaptureArea);

        cameraOverlayViews = ViewSet.ofActivity(this.activity, R.id.cameraZoomView, R.id.focusAreaView);

        // both camera off
        bothCameraOffView = findView(R.id.bothCameraOffView);
        cameraOffOthersAvatar = findView(R.id.cameraOffOthersAvatar);
        cameraOffOthersName = findView(R.id.cameraOffOthersName);
        cameraOffCallDuration = findView(R.id.cameraOffCallDuration);

        preselectedInfo = findView(R.id.preselectedInfo);

        // On checkout the widget passes a cart URL to the callback. The callback closes the bottom
        // panels, switches the top bar to the cart title and opens the URL with a campaign tag
        // added.
        cartWidget =
                new ShoppingCartWidget.Builder(this.activity, checkoutCartButton)
                        .setIndicatorView(checkoutCartIndicator)
                        .setCheckoutCallback(new FutureCallback<String>() {
                            @Override
                            public void onSuccess(@NonNull String result) {
                                closeBottomPanels();
                                topBarController.showShoppingCartTitle();
                                ApiRequest request = new ApiRequest(result);
                                // The campaign value puts the call ID first, then the two IDs in
                                // an order that depends on isBA. With call ID c1, account 5 and
                                // participant 9, a BA gets "c1@5@9" and a guest gets "c1@9@5".
                                request.addParameter(
                                        "utm_campaign",
                                        meetingInfo.getCallId() + "@" + (meetingInfo.isBA ?
                                                (meetingInfo.accountId + "@" + meetingInfo.getParticipantBcId()) :
                                                // guest case
                                                (meetingInfo.getParticipantBcId() + "@" + meetingInfo.accountId)));
                                // The result is replaced by the URL with the added parameter, so
                                // both the debug log and the opened page use the tagged URL.
                                result = request.build();
                                Log.debug(TAG, "OnCheckoutCartCallback: " + result);
                                openWebViewUrl(result);
                            }

                            @Override
                            public void onFailure(@NonNull Throwable t) {
                                Log.errorThrowable(TAG, "shoppingCartWidget checkout cart server response error.", t);
                            }
                        })
                        .setSourceType(ShoppingCartWidget.SourceType.UNDEFINE)
                        .setAffiliateType(ShoppingCartWidget.AffiliateType.ONE_ON_ONE_DURING_CALL)
                        .setCallId(meetingInfo.getCallId())
                        .build();

        // getBaId is the subclass's implementation, called here before the subclass's own field
        // initializers have run, so it may only use state that is ready at this point.
        cartWidget.setBaId(getBaId());
        // Called last, so the subclass's setup sees every view field of this class already
        // assigned.
        setupUI();
    }

    /**
     * Null settings are ignored. Only LOAD_CACHE_ELSE_NETWORK is changed: it becomes LOAD_DEFAULT
     * when a network is available, so online pages load fresh and offline pages fall back to the
     * cache. Any other mode is applied unchanged.
     */
    public static void updateCacheMode(WebSettings webSetting, int cacheMode) {
        if (webSetting != null) {
            // Prefer the network when it is available
            if (cacheMode == WebSettings.LOAD_CACHE_ELSE_NETWORK && NetworkUtils.isNetworkAvailable()) {
                cacheMode = WebSettings.LOAD_DEFAULT;
            }
            Log.debugArgs("WebView updateCacheMode:" + cacheMode);
            webSetting.setCacheMode(cacheMode);
        }
    }

    /**
     * Shows the bottom area and the category list for the products of the call. With one category
     * the category controller is not updated, and the whole panel is skipped when that category is
     * the single-makeup type with no makeup items. With several categories, the categories and
     * items are pushed to the controller. The controller is read without a null check, so this
     * runs only while the camera controller is alive.
     */
    private void showMakeupPanel(List categories, VideoConsultationUtility.ProductTypeSet productTypeSet,
                                 VideoConsultationUtility videoConsultationUtility, List items) {
        // If only 1 category and the category is 1 MAKEUP type,
        // need to check if the category have any items
        if (categories.size() == 1) {
            if (productTypeSet.hasProductType(VideoConsultationUtility.ProductType.ONLY_ONE_MAKEUP)
                    && !videoConsultationUtility.hasMakeupItems()) {
                return;
            }
            // For a single category only the container visibility changes; the category list keeps
            // its current content.
            updateContainerVisibility();
        } else {
            updateContainerVisibility();
            // The categories and items lists are passed as they came from getCategoriesAndItems,
            // as raw lists.
            cameraCtrlRef.get().categoryCtrl.updateCategories(categories, items);
        }
        // Hide RecycleView if the web page is opened
        cameraCtrlRef.get().categoryCtrl.setRecyclerVisibility(isWebViewOpened() ? View.GONE : View.VISIBLE);
    }

    /**
     * Picks the page to open for a SKU item action. With a query string, the RedirectUrl parameter
     * is used, or else a URL is extracted from the decoded URI, and two flags set the top bar.
     * Without a query, any non-action URL is opened as is with the top bar shown. In every other
     * case the failure is only logged and shown as a debug toast.
     */
    public final void openItemUrl(URI uri, SkuUnit2.SkuItem<?> item, YMK1To1TryoutEvent.Operation operation) {
        boolean valid = isValidUri(uri);
        String url = null;
        if (valid) {
            if (!TextUtils.isEmpty(uri.getQuery())) {
                ApiRequest request = new ApiRequest(uri.toString());
                String redirectUrl = request.getParameter("RedirectUrl");
                String hideTopBar = request.getParameter("HideTopBar");
                String showYmkTitle = request.getParameter("ShowYMKTitle");
                if (TextUtils.isEmpty(redirectUrl)) {
                    // Fallback when there is no RedirectUrl parameter: the URL is taken out of the
                    // decoded form of the whole URI.
                    redirectUrl = UriUtils.extractUrl(android.net.Uri.decode(uri.toString()));
                }
                if (!TextUtils.isEmpty(redirectUrl)) {
                    topBarController.setUrl(redirectUrl);
                    // Boolean.valueOf is true only for "true", ignoring case. So HideTopBar=TRUE
                    // hides the bar, while "1", "yes" or a missing value keep it shown.
                    topBarController.setTopBarVisible(TextUtils.isEmpty(hideTopBar) || !Boolean.valueOf(hideTopBar));
                    // The app title shows only when ShowYMKTitle parses as true; a missing or
                    // other value leaves it off.
                    topBarController.setAppTitle(!TextUtils.isEmpty(showYmkTitle) && Boolean.valueOf(showYmkTitle));
                    url = redirectUrl;
                }
            } else if (!ActionUrlHelper.isActionUrl(uri.toString())) {
                topBarController.setUrl(uri.toString());
                topBarController.setTopBarVisible(true);
                url = uri.toString();
            }
        }
        if (url != null) {
            // Each opened item URL gets hideTryItBtn=true added through
            // ActionUrlHelper.appendQuery before loading.
            openWebViewUrl(ActionUrlHelper.appendQuery(url, "hideTryItBtn=true"));
            return;
        }
        // Reached for a null or empty URI, for a query URI with no usable redirect URL, and for an
        // action URL without a query.
        String message = "[openWebView] item action: open url failed, SKU ID:" + item.getSkuId() + ", action: "
                + operation.name + ", url: " + uri;
        Log.debug(TAG, message);
        ToastHelper.showDebug(message);
    }

    /**
     * Turns a captured frame into a saved look only when live makeup is enabled, at least one live
     * mode is active, makeup was applied and there are effects. Any other capture just shows the
     * "photo saved" toast. The effects are put in StatusManager before saving and reset to an
     * empty list afterwards, both on failure and in the save's cleanup.
     */
    public final void handleCapturedLook(LiveMakeupCtrl.LiveMakeupResult result) {
        if (LiveSettings.getInstance().isEnabled() && !LiveSettings.getInstance().getActiveModes().isEmpty()
                && result.isMakeupApplied && !CollectionUtils.isEmpty(result.effects)) {
            StatusManager.getInstance().setEffects(result.effects);
            EditSession editSession = EditorHelper.getCurrentSession();
            NetworkTaskHelper.NetworkTaskContext taskContext = NetworkTaskHelper.instance.createContext();
            // Both the subscription and the observation use the io scheduler, so saveLook starts
            // off the main thread.
            TemplateUtils.generateOneOnOneLookName(taskContext).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new ConsumerSingleObserver<>(lookName -> saveLook(editSession, result, taskContext, lookName),
                            throwable -> {
                                // On a name failure no save takes place, so the effects set above
                                // are cleared here instead of in the saver's cleanup.
                                StatusManager.getInstance().setEffects(Collections.emptyList());
                                DebugToast.show("error:" + throwable);
                                VideoConsultationUtility.Logger2.logError(TAG,
                                        "[saveLook] generateOneOnOneLookName failed. " + throwable);
                            }));
            // Returns early because this path reports through the "look saved" toast in saveLook
            // instead of the "photo saved" one.
            return;
        }
        showCustomToast(R.string.photo_saved);
    }

    /**
     * Saves the look with the given name and the default network policy. Once saved, the look ID
     * is recorded in LiveSettings and in the BA's saved-look store, and for this meeting when
     * requested. Failures only log and show a debug toast.
     */
    private void saveLook(EditSession editSession, LiveMakeupCtrl.LiveMakeupResult result,
                          NetworkTaskHelper.NetworkTaskContext taskContext, String lookName) {
        LookSaver.saveLook(editSession, result.bitmap, lookName, taskContext, NetworkTaskHelper.getDefaultPolicy(),
                new LookSaver.Callback() {
                    @Override
                    public void onFailure(Throwable t) {
                        DebugToast.show("error:" + t);
                        Log.errorThrowable(TAG, "[saveLook] failed", t);
                    }

                    @Override
                    public void onCleanup() {
                        StatusManager.getInstance().setEffects(Collections.emptyList());
                    }

                    @Override
                    public io.reactivex.Completable onSaved(Pair<String, String> pair) {
                        // The bookkeeping runs as a Completable returned to LookSaver, so it runs
                        // whenever the saver subscribes to it.
                        return io.reactivex.Completable.fromAction(() -> {
                            Log.debug(TAG, "[onComplete] - lookIdAndThumbnailPath: " + pair);
                            // The pair's first element is the look ID, and the log line above
                            // prints the whole pair.
                            String lookId = pair.first;
                            VideoConsultationUtility.Logger2.logDebug(TAG, "[saveLook] look saved.");
                            long baId = getBaId();
                            // The look is recorded for the BA only with a nonzero BA ID and a
                            // non-empty look ID. Otherwise the look stays saved but the settings
                            // and the BA's saved looks are left unchanged.
                            if (baId != 0L && !TextUtils.isEmpty(lookId)) {
                                LiveSettings.getInstance().setLookId(lookId);
                                LiveSettings.getInstance().setLookInfo(PanelDataCenter.queryLook(lookId));
                                // The freshly saved look becomes the current look, so the live
                                // settings are marked as unchanged.
                                LiveSettings.getInstance().setChanged(false);
                                OneOnOnePreferenceHelper.SavedLookStore.addSavedLook(baId, lookId);
                                // The ID is kept for this meeting only when the meeting info asks
                                // for saved looks to be recorded.
                                if (meetingInfo.recordSavedLooks) {
                                    savedLookPaths.add(lookId);
                                }
                                // showCustomToast touches views, so it is posted with
                                // runOnUiThread instead of being called in this action.
                                PfCommons.runOnUiThread(() -> showCustomToast(R.string.look_saved));
                                return;
                            }
                            VideoConsultationUtility.Logger2.logDebug(TAG,
                                    "[saveLook] invalid BA ID, saved look map not updated.");
                        });
                    }
                });
    }

    /**
     * Reads the categories and items of the current consultation. It does nothing when there are
     * no categories, and otherwise waits until the category controller is initialized before
     * showing the panel.
     */
    public void checkProvidedCategoriesAndShowMakeupPanel() {
        VideoConsultationUtility.Logger2.logInfo(TAG,
                "[checkProvidedCategoriesAndShowMakeupPanel] by productPanelTypeHelper productTypeEnumSet: "
                        + VideoConsultationUtility.getCurrentInstance().productTypeSet.types);

        final VideoConsultationUtility videoConsultationUtility = VideoConsultationUtility.getCurrentInstance();
        final VideoConsultationUtility.ProductTypeSet productTypeSet = videoConsultationUtility.productTypeSet;
        // The pair holds raw lists, with categories first and items second; both are cast without
        // element types.
        Pair categoriesAndItems = VideoConsultationUtility.getCurrentInstance().getCategoriesAndItems();
        final List categories = (List) categoriesAndItems.first;
        final List items = (List) categoriesAndItems.second;

        if (categories.isEmpty()) {
            return;
        }

        // showMakeupPanel runs through doOnInitialized once the category controller is
        // initialized, whether or not it already is at this point.
        cameraCtrlRef.get().categoryCtrl.doOnInitialized(() -> showMakeupPanel(categories, productTypeSet, videoConsultationUtility,
                items));
    }

    /**
     * Tears down the embedded page. It needs both the component to be visible and webView to be
     * set; otherwise it only logs an error.
     */
    public void closeWebView() {
        if (!isWebViewOpened() || webView == null) {
            Log.error(TAG, "closeWebView error, isWebViewOpened=" + isWebViewOpened() + " mWebView=" + webView);
            return;
        }
        // The hidden event must go out before jsHandler is set to null, since it is sent through
        // that handler.
        YouCamEvent.sendViewHided(jsHandler);
        webView.clearHistory();
        webView = null;
        jsHandler = null;
        // Removing the views drops the WebView from the screen. The fields above are already null,
        // so a later openWebViewUrl starts from a fresh view.
        webViewContainer.removeAllViews();
        StringBuilder cookie = new StringBuilder();
        // Cookies of every URL that finished loading are joined with "; ", in HashSet iteration
        // order. This method does not clear loadedUrls, so URLs from earlier openings still
        // contribute.
        for (String url : loadedUrls) {
            String value = cookieManager.getCookie(url);
            if (!TextUtils.isEmpty(value)) {
                // The separator goes only between values, so cookies "a=1" and "b=2" from two URLs
                // become "a=1; b=2", and URLs with no cookie add nothing.
                if (cookie.length() > 0) {
                    cookie.append("; ");
                }
                cookie.append(value);
            }
        }
        // The cart state receives the joined cookies, so it sees the cookies that the pages set.
        cartWidget.getCartState().setCookie(cookie.toString());
        setWebViewVisible(false);
    }

    /**
     * Sets the brand logo from the brand's logo URL. An empty ID does nothing. A non-numeric ID
     * throws NumberFormatException from Long.parseLong before any request starts.
     */
    public void loadBrandLogo(String brandId) {
        if (!TextUtils.isEmpty(brandId)) {
            DoNetworkBrand.getBrandInfo(Long.parseLong(brandId)).chainTo(new PromisedTask.ResultTask<DoNetworkBrand.Result<DoNetworkBrand.BrandResult>>() {
                @Override
                public void onResult(DoNetworkBrand.Result<DoNetworkBrand.BrandResult> result) {
                    // Every step of the result chain is checked, so a missing result, brand or
                    // empty logo URL leaves the current logo in place.
                    if (result != null && result.getResult() != null && result.getResult().getInfo() != null
                            && !TextUtils.isEmpty(result.getResult().getInfo().getLogoUrl())) {
                        brandLogo.setImageURI(Uri.parse(result.getResult().getInfo().getLogoUrl()));
                    }
                }
            });
        }
    }

    /**
     * Passed to the camera controller; does nothing once the controller has been collected.
     */
    public void setCategoryEnabled(boolean enabled) {
        VideoConsultationCameraCtrl videoConsultationCameraCtrl = cameraCtrlRef.get();
        if (videoConsultationCameraCtrl != null) {
            videoConsultationCameraCtrl.setCategoryEnabled(enabled);
        }
    }

    /**
     * Resets the start time and returns a Disposable that the caller must dispose. Ticks arrive
     * every second, the first one after a second, on the main thread. The stream stops at the
     * first tick where isCallEnded is true, and errors only show a debug toast.
     */
    public Disposable startCountdown() {
        startTimeNanos.set(System.nanoTime());
        // update call duration every second
        return Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .takeWhile(ticks -> !isCallEnded())
                .subscribe(ticks -> {
                    // Elapsed time is measured from startTimeNanos rather than by counting ticks,
                    // so late or dropped ticks do not shift the shown duration.
                    final long nanos = System.nanoTime() - startTimeNanos.get();
                    final String duration = VideoConsultationUtility.formatDuration(TimeUnit.NANOSECONDS.toMillis(nanos));
                    // update for 2 places
                    callDuration.setText(duration);
                    // The same text goes to the normal duration label and to the one on the
                    // both-cameras-off view.
                    cameraOffCallDuration.setText(duration);
                }, throwable -> ToastHelper.showDebug(throwable.toString()));
    }

    /**
     * Must run after webView is assigned, as openWebViewUrl does; with no web view it logs and
     * returns. It installs the URL-routing client, the script bridge and the page settings.
     */
    public final void setupWebView() {
        WebView webView = this.webView;
        if (webView == null) {
            Log.error(TAG, "setupWebView, mWebView is null!");
            return;
        }

        webView.setWebViewClient(new WebViewClient() {
            // Created on first use by shouldOverrideHostUrl and reused after that.
            public UrlInterceptor shopUrlInterceptor;

            /**
             * Give application a chance to handle the url itself
             */
            public final boolean shouldOverrideHostUrl(final Uri uri) {

                Log.info(TAG, "askShouldOverrideUrlLoading uri=" + uri);
                final String host = uri.getHost();
                if (host != null) {
                    if (host.equals(ResourceUtils.getString(R.string.bc_host_action_back))) {
                        closeWebView();
                        return true;
                    } else if (host.equals(ResourceUtils.getString(R.string.bc_host_layout))) {
                        // discovertopbar=true hides the top bar; when the parameter is missing or
                        // false, the bar is shown.
                        boolean isDiscoverTopBar = uri.getBooleanQueryParameter("discovertopbar", false);
                        topBarController.setTopBarVisible(!isDiscoverTopBar);
                        return true;
                    } else if (host.equals(ResourceUtils.getString(R.string.bc_host_action_redirect))) {
                        // The whole URI goes to DeepLinkActivity, which handles the redirect
                        // outside this screen.
                        Intent newIntent = new Intent()
                                .setClass(activity, DeepLinkActivity.class)
                                .setData(uri);
                        activity.startActivity(newIntent);
                        return true;
                    } else if (host.equals(ResourceUtils.getString(R.string.host_web_ready))) {
                        // The page reports itself ready through this host. jsHandler is read
                        // without a check, so this assumes the page belongs to the current web
                        // view.
                        jsHandler.markReady();
                        return true;
                    }
                    // Handle shop action here
                    UrlInterceptor urlInterceptor = shopUrlInterceptor;
                    // The interceptor is built only when the cart widget exists, and it uses the
                    // widget's cart state.
                    if (urlInterceptor == null && cartWidget != null) {
                        shopUrlInterceptor = urlInterceptor = new YcsShopFragment.ShopUrlInterceptor("ymk", cartWidget.getCartState());
                    }
                    if (urlInterceptor != null && urlInterceptor.shouldIntercept(uri)) {
                        return true;
                    }
                }
                return false;
            }

            // Four schemes are recognized and parsed, but only "ymk" launches an activity. For the
            // other three this returns false, and the URL goes on to the generic handling in
            // shouldOverrideUrlLoading.
            public final boolean handleYmkScheme(final Uri uri) {
                final String scheme = uri.getScheme();
                ////////////////////////////////////////////////////////////////////
                // YouCam MakeUp schemes
                ////////////////////////////////////////////////////////////////////
                if (scheme != null &&
                        (StringUtils2.equalsIgnoreCase("ymk", scheme)
                                ||
                                StringUtils2.equalsIgnoreCase("ycsbc", scheme)
                                ||
                                StringUtils2.equalsIgnoreCase(ResourceUtils.getString(R.string.bc_scheme), scheme)
                                ||
                                StringUtils2.equalsIgnoreCase(ResourceUtils.getString(R.string.bc_scheme_ybc), scheme)
                        )
                ) {
                    final UriParser.ParsedUri ymkUrl = UriParser.parse(uri);
                    // Only "ymk://" is started as an activity here
                    if (StringUtils2.equalsIgnoreCase("ymk", scheme)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // A back target in the parsed URI adds the BACK_TARGET_FINISH extra to the
                        // started intent.
                        if (!TextUtils.isEmpty(ymkUrl.backTarget)) {
                            intent.putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), true);
                        }
                        activity.startActivity(intent);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Feeds loadedUrls, which closeWebView uses to collect cookies.
                loadedUrls.add(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String sUrl) {
                if (!activityHandle.isAlive()) {
                    return false;
                }
                final Uri uri;
                try {
                    Log.debug(TAG, "WebView shouldOverrideUrlLoading:" + (sUrl != null ? sUrl : "null"));
                    uri = Uri.parse(sUrl);
                    if (uri == null) {
                        return false;
                    }

                    if (shouldOverrideHostUrl(uri)) {
                        return true;
                    }

                    if (handleYmkScheme(uri)) {
                        return true;
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException from parsing or the handlers cancels the load by
                    // returning true.
                    return true;
                }
                // Handle the rest of uri
                final String scheme = uri.getScheme();
                if (TextUtils.isEmpty(scheme)
                        || !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return Intents.openUri(activity, uri);
                }
                return false;
            }
        });

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Scripts in the page reach JsBridge under the name "_WebView"; JavaScript must be on for
        // that, hence the line above.
        this.webView.addJavascriptInterface(new JsBridge(), "_WebView");

        // To support multiple screen sizes
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webSettings.setSupportZoom(true);
        // Compatibility mode lets the WebView decide which insecure content an https page may
        // load.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // File URLs may not reach other files or other origins, and the next settings turn off
        // file access while keeping content URIs allowed.
        webSettings.setAllowFileAccessFromFileURLs(false);

        // Append package name, version and device info to the user agent
        webSettings.setUserAgentString(webSettings.getUserAgentString()
                + " ("
                + Globals.getInstance().getPackageName() + ' '
                + ProductInfo.getVersionName() + ' '
                + AnalyticsHelper.getDeviceInfo(PfCommons.getAppContext())
                + ")");

        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setAppCacheEnabled(true); // Enable html5 application cache
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);

        // Enable HTML5 DOM Storage
        webSettings.setDomStorageEnabled(true);

        // Enable database
        webSettings.setDatabaseEnabled(true);
        // Web databases are stored in the app's private "database" directory.
        webSettings.setDatabasePath(PfCommons.getAppContext().getDir("database", Context.MODE_PRIVATE).getPath());

        File cacheFile = WebViewerActivity.getAppCacheDir(Globals.getInstance());
        // The app cache path is set only when WebViewerActivity returns a directory; otherwise the
        // WebView keeps its default.
        if (cacheFile != null) {
            String appCachePath = cacheFile.getPath();
            webSettings.setAppCachePath(appCachePath);
        }

        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The mode is first fixed to cache-else-network, and updateCacheMode then switches it to
        // LOAD_DEFAULT while online.
        updateCacheMode(webSettings, WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    /**
     * The negative button confirms the hang-up: it dismisses the dialog before running the given
     * action. The positive button only dismisses, so the call goes on.
     */
    public void showHangUpDialog(@Nonnull final Runnable hangUpCall) {
        new AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setNegativeButtonRes(R.string.yes_hang_up,
                        (dialog, which) -> {
                            VideoConsultationUtility.Logger2.logInfo(TAG, "hangUpWithConfirmDialog clicked");
                            dialog.dismiss();
                            hangUpCall.run();
                        })
                .setPositiveButtonRes(R.string.camera_live_preview_disable,
                        (dialog, which) -> dialog.dismiss())
                .setMessageRes(R.string.end_this_call)
                .enableBackgroundBlur()
                .show();
    }

    /**
     * The text is set before the toast view is shown, so each call shows the given string.
     */
    public void showCustomToast(@StringRes int stringId) {
        customToast.setText(stringId);
        DialogUtils.showToastView(customToast);
    }

    /**
     * Returns true only when it started hiding the panel. The container and mask become GONE only
     * when their animations end. Until then the container is still VISIBLE, so a second call in
     * that window passes the check again.
     */
    public boolean hideProductsPanel() {
        if (productsContainer != null && productsContainer.getVisibility() == View.VISIBLE && activityHandle.isAlive()) {
            Animation slideOut = AnimationUtils.loadAnimation(PfCommons.getAppContext(), R.anim.slide_out_bottom);
            Animation fadeOut = AnimationUtils.loadAnimation(PfCommons.getAppContext(), R.anim.bc_fade_out);

            slideOut.setAnimationListener(new ViewAnimationUtils.AnimationListenerAdapter() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (productsFragment != null) {
                        // The report is taken at the start of the slide-out, while the list is
                        // still on screen.
                        productsFragment.reportVisibleProducts();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    productsContainer.setVisibility(View.GONE);
                }
            });
            fadeOut.setAnimationListener(new ViewAnimationUtils.AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    videoConsultationBackgroundMask.setVisibility(View.GONE);
                }
            });

            productsContainer.startAnimation(slideOut);
            videoConsultationBackgroundMask.startAnimation(fadeOut);
            return true;
        }
        return false;
    }

    /**
     * With a page open, the bottom views are made invisible together. Otherwise the
     * WITHOUT_BOTTOM_CONTAINER intent extra hides the bottom container and divider, and the camera
     * panel is always shown. The category menu button needs the bottom container, makeup mode and
     * at least 12 categories. For example, 11 categories hide it, and 12 in makeup mode show it.
     */
    public void updateContainerVisibility() {
        VideoConsultationUtility.Logger2.logInfo(TAG, "[isOnlyPanelContainer] isWebViewOpened=" + isWebViewOpened());
        if (isWebViewOpened()) {
            bottomViews.makeInvisible();
        } else {
            BaseBundle extras = activity.getIntent().getExtras();
            boolean withoutBottomContainer = extras != null && extras.getBoolean("WITHOUT_BOTTOM_CONTAINER", false);
            bottomContainer.setVisibility(withoutBottomContainer ? View.GONE : View.VISIBLE);
            categoryDivider.setVisibility(withoutBottomContainer ? View.GONE : View.VISIBLE);
            cameraPanelContainer.setVisibility(View.VISIBLE);
            List<LiveCategoryCtrl.LiveCategory> categories =
                    (List) VideoConsultationUtility.getCurrentInstance().getCategoriesAndItems().first;
            categoryMenuButton.setVisibility(withoutBottomContainer || categories.size() < 12 || !isMakeupMode()
                    ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds a new list fragment for the look on each call, replaces whatever the container held
     * and slides the container in. It does nothing without a container or after the activity is
     * gone.
     */
    public void showProductsPanel(@NonNull String lookId, boolean isBa) {
        if (productsContainer == null || !activityHandle.isAlive()) {
            return;
        }
        productsFragment = new ProductsBottomBarFragment();
        productsFragment.attachConsultUi(this);

        Model lookResponse = VideoConsultationUtility.getCurrentInstance().getLookResponse(lookId);
        Bundle args = new Bundle();
        // An unknown look is passed as an empty string instead of being left out.
        args.putString("KEY_LOOK_INFO", lookResponse == null ? "" : lookResponse.toString());
        args.putBoolean("KEY_IS_BA", isBa);
        // remove look section
        args.putBoolean("KEY_SHOW_LOOK_SECTION", false);
        productsFragment.setArguments(args);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.video_consultation_products_container, productsFragment)
                .commitAllowingStateLoss();

        showProductsContainer();
    }

    public void showToolProductInfo(@NotNull ProductResponse2.ProductEntry productInfo) {
        if (productsContainer == null || !activityHandle.isAlive()) {
            return;
        }
        // The container is about to hold a ProductInfoFragment, so the list fragment reference is
        // dropped.
        productsFragment = null;

        Bundle args = new Bundle();
        // The product is passed as JSON and parsed back in ProductInfoFragment.onCreateView.
        args.putString("KEY_TOOL_PRODUCT_INFO", GsonHelper.gson.toJson(productInfo));

        Fragment fragment = new ProductInfoFragment();
        fragment.setArguments(args);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.video_consultation_products_container, fragment)
                .commitAllowingStateLoss();

        showProductsContainer();
    }

    public void showSkinCareProductInfo(@NotNull ProductList.ProductWrapper productInfo) {
        if (productsContainer == null || !activityHandle.isAlive()) {
            return;
        }
        // As with tool products, the list fragment reference is dropped because a
        // ProductInfoFragment replaces it.
        productsFragment = null;

        Bundle args = new Bundle();
        // Stored under the skin care key, which onCreateView reads before the tool key.
        args.putString("KEY_SKINCARE_PRODUCT_INFO", GsonHelper.gson.toJson(productInfo));

        Fragment fragment = new ProductInfoFragment();
        fragment.setArguments(args);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.video_consultation_products_container, fragment)
                .commitAllowingStateLoss();

        showProductsContainer();
    }

    /**
     * An empty cart indicator is always hidden here, even when the rest of the panel becomes
     * visible.
     */
    public void setPanelVisible(boolean visible) {
        panelViews.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(checkoutCartIndicator.getText())) {
            checkoutCartIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Both views are made visible before their animations start, so the slide-in and fade-in are
     * drawn from the first frame.
     */
    public final void showProductsContainer() {
        Animation slideIn = AnimationUtils.loadAnimation(PfCommons.getAppContext(), R.anim.slide_in_bottom);
        Animation fadeIn = AnimationUtils.loadAnimation(PfCommons.getAppContext(), R.anim.bc_fade_in);

        videoConsultationBackgroundMask.setVisibility(View.VISIBLE);
        videoConsultationBackgroundMask.startAnimation(fadeIn);
        productsContainer.setVisibility(View.VISIBLE);
        productsContainer.startAnimation(slideIn);
    }

    /**
     * Loads the call's products. The SKU caches and white list are cleared first, and the preview
     * query is used in preview mode. In makeup mode with makeup product types, the flow also waits
     * for the utility's completeSubject. The busy indicator closes on success and on error, and
     * the subscription belongs to the activity.
     */
    public final void doQueryFlow(Session busyIndicator) {
        com.torletro.youcammakeup.kernelctrl.sku.SkuManager2.clearCache();
        SkuUnit2.clearWhiteList();
        Single productsQuery = VideoConsultationUtility.getCurrentInstance().previewMode
                ? VideoConsultationUtility.getCurrentInstance().doQueryPreviewFlow(meetingInfo)
                : VideoConsultationUtility.getCurrentInstance().doQueryFlow(meetingInfo.consultId, meetingInfo.isBA);
        activity.addDisposable(productsQuery.flatMapObservable(objects -> {
                    // Makeup products have to be ready before the flow finishes
                    if (isMakeupMode() && (VideoConsultationUtility.getCurrentInstance().productTypeSet.hasProductType(VideoConsultationUtility.ProductType.MAKEUPS)
                            || VideoConsultationUtility.getCurrentInstance().productTypeSet.hasProductType(VideoConsultationUtility.ProductType.ONLY_ONE_MAKEUP))) {
                        // The makeup case finishes only when completeSubject emits, so
                        // onQueryFlowFinish waits for the makeup products as well as the query.
                        return VideoConsultationUtility.getCurrentInstance().completeSubject;
                    }
                    return (ObservableSource) Observable.just(Boolean.TRUE);
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doFinally(busyIndicator::close)
                .subscribe(ready -> {
                    VideoConsultationCameraCtrl videoConsultationCameraCtrl = cameraCtrlRef.get();
                    if (videoConsultationCameraCtrl != null) {
                        onQueryFlowFinish(videoConsultationCameraCtrl);
                    } else {
                        // A collected camera controller counts as a query failure, so the error
                        // path and its dialogs run.
                        onQueryFlowError(new IllegalStateException("mCameraCtrl.get() is null"));
                    }
                }, throwable -> onQueryFlowError((Throwable) throwable)));
    }

    /**
     * Releases the top bar controller; the web view is not closed here.
     */
    public void onDestroy() {
        Log.debug(TAG, "onDestroy");
        topBarController.release();
    }

    public void onPause() {
        Log.debug(TAG, "onPause");
        // Copied to a local first, and the event is sent only when a page is open.
        JSEventHandler handler = jsHandler;
        if (handler != null) {
            YouCamEvent.sendViewHided(handler);
        }
    }

    /**
     * Only a NoConnectionException as the cause of the error gives the user the connection dialog
     * with retry. Debug builds show any other error in a dialog that also retries. In release
     * builds other errors are only logged.
     */
    public void onQueryFlowError(Throwable throwable) {
        DoNetworkManager.getInstance().logError(TAG, "doQueryFlow error: " + throwable);
        Log.errorThrowable(TAG, "doQueryFlow error: ", throwable);
        if (throwable.getCause() instanceof YMKNetworkAPI.NoConnectionException) {
            VideoConsultationUtility.showCheckConnectionDialog(activity, (dialog, which) -> onNoConnectionRetry());
        } else if (PfCommons.isDebugMode()) {
            VideoConsultationUtility.showErrorDialog(activity,
                    PfCommons.getAppContext().getResources().getString(R.string.more_error) + "\n" + throwable,
                    (dialog, which) -> onNoConnectionRetry());
        }
    }

    /**
     * Only logs in this class; subclasses add the work that needs the loaded products.
     */
    public void onQueryFlowFinish(VideoConsultationCameraCtrl videoConsultationCameraCtrl) {
        DoNetworkManager.getInstance().log(TAG, "doQueryFlow finish");
        Log.debug(TAG, "doQueryFlow finish");
    }

    /** True when the call screen took the back press; false lets the activity handle it. */
    public boolean onBackPressed() {
        return false;
    }

    public void onResume() {
        Log.debug(TAG, "onResume");
        // As in onPause, the event goes only to an open page, here telling it that it is visible
        // again.
        JSEventHandler handler = jsHandler;
        if (handler != null) {
            YouCamEvent.sendViewShowed(handler);
        }
    }

    /**
     * Creates a new PfWebView and handler each time, replacing any page still shown without
     * calling closeWebView. The page is told it is showing and gets the selected cart's name and
     * code. setupWebView runs before loadUrl, so the client and settings apply to the first load.
     */
    public void openWebViewUrl(String url) {
        PfWebView pfWebView = new PfWebView(activity);
        webView = pfWebView;
        jsHandler = new JSEventHandler(pfWebView);
        YouCamEvent.sendViewShowed(jsHandler);
        ShoppingCartWidget widget = cartWidget;
        if (widget != null) {
            Labeled selectedCart = widget.getCartState().getSelectedCart();
            if (selectedCart != null) {
                YouCamEvent.sendCartUpdated(jsHandler, selectedCart.getName(), selectedCart.getCode());
            }
        }
        // Clearing the container first keeps only one WebView in it.
        webViewContainer.removeAllViews();
        webViewContainer.addView(webView);
        setupWebView();
        webView.loadUrl(url);
        UriUtils.recordUrl(url);
        setWebViewVisible(true);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * False for null and for a URI whose string form is empty.
     */
    public static boolean isValidUri(URI uri) {
        return uri != null && !uri.toString().isEmpty();
    }

    public abstract void hangUpCall();

    public abstract void removeMessageListener(Class<? extends ConsultationMessage> type,
                                               MessageHelper.MessageListener<? extends ConsultationMessage> listener);

    public abstract void sendTypGreeting();

    public abstract void sendDuringCallEvent(YMKOneToOneDuringTheCallEvent.Operation operation);

    public abstract void addMessageListener(Class<? extends ConsultationMessage> type,
                                            MessageHelper.MessageListener<? extends ConsultationMessage> listener);

    public abstract void sendProductPicked(String productId, boolean success,
                                           YMK1to1RecommendProductEvent.Operation operation, String transactionId);

    public abstract void sendTryLook(String message);

    public abstract void sendTeachMode(String message);

    /** Whether the advisor's teaching mode runs in the call (its message shows). */
    public boolean isInLiveTeaching() {
        return teachingModeMessage != null && teachingModeMessage.getVisibility() == View.VISIBLE;
    }

    /**
     * The view type is inferred from where the result goes, and lookups go through the activity's
     * own views.
     */
    public <V extends View> V findView(@IdRes int id) {
        return activity.findViewById(id);
    }

    public abstract void resetUi();

    public abstract long getBaId();

    /**
     * Returns null when the intent has no back-target extra.
     */
    public final Intent getBackTargetIntent() {
        return activity.getIntent()
                .getParcelableExtra(PfCommons.getAppContext().getResources().getString(R.string.BACK_TARGET_INTENT));
    }

    public void onPreviewSizeChanged(int width, int height) {
    }

    public abstract FrameRenderer.Sink<? super FrameRenderer.Frame> getFrameSink();

    public abstract void setUnreadCount(int unread);

    public ShoppingCartWidget getCartWidget() {
        return cartWidget;
    }

    /** Products can go into the cart while this call has its cart widget. */
    public boolean isAddToCartEnabled() {
        return cartWidget != null;
    }

    /** A product of the list was put into the cart: reported to the other side as picked. */
    public void onAddToCart(String productId) {
        sendProductPicked(productId, true, YMK1to1RecommendProductEvent.Operation.ADD_TO_CART, "");
    }

    /** A product of the list came into view. */
    public void sendProductShowEvent(String productId) {
        sendProductPicked(productId, true, YMK1to1RecommendProductEvent.Operation.PRODUCT_SHOW, "");
    }

    /** The products panel is on screen again. */
    public void onProductListResumed() {
        sendDuringCallEvent(YMKOneToOneDuringTheCallEvent.Operation.PANEL);
    }

    public abstract void setupUI();

    public abstract VideoConsultationStreamingFilter getStreamingFilter();

    public abstract boolean isMakeupMode();

    public abstract boolean isCallEnded();

    public abstract boolean isSkinCareMode();

    public abstract boolean isCameraOff();

    public abstract boolean isPreviewMode();

    public abstract void showCameraPanel();

    /**
     * Depends only on the component's visibility, not on webView, which is why closeWebView checks
     * both.
     */
    public boolean isWebViewOpened() {
        return webViewComponent.getVisibility() == View.VISIBLE;
    }

    public abstract void setWebViewVisible(boolean visible);

    /**
     * The activity argument is not used; the URL opens in this screen's embedded web view.
     */
    @Override
    public void openShoppingCart(Activity activity, SkuUnit2.SkuItem<?> item) {
        openItemUrl(item.getShoppingCartUri(), item, YMK1To1TryoutEvent.Operation.SHOP_NOW);
    }

    @Override
    public void openFreeSample(Activity activity, SkuUnit2.SkuItem<?> item) {
        openItemUrl(item.getFreeSampleUri(), item, YMK1To1TryoutEvent.Operation.FREE_GIFT);
    }

    @Override
    public void openDiscover(Activity activity, SkuUnit2.SkuItem<?> item) {
    }

    @Override
    public void openMoreInfo(Activity activity, SkuUnit2.SkuItem<?> item) {
        openItemUrl(item.getMoreInfoUri(), item, YMK1To1TryoutEvent.Operation.MORE_INFO);
    }

    public abstract boolean onNoConnectionRetry();

    public abstract void closeBottomPanels();

    public void onCreate() {
        Log.debug(TAG, "onCreate");
    }

    public abstract ListenableFuture<Void> createMsgError(MessageHelper.Error error);

    public abstract ListenableFuture<Void> sendVideoConsultation(ConsultationMessage message);

    public abstract void onSkuUnitChanged(SkuUnit skuUnit, int position);

    public void onStart() {
        Log.debug(TAG, "onStart");
    }

    /**
     * Shows a single product in the products container. It is built from JSON arguments, and the
     * skin care product is tried before the tool product.
     */
    public static class ProductInfoFragment extends Fragment {
        /**
         * Splits on two spaces and turns each non-empty piece into a bulleted line. For example "A
         * B" becomes "▪A\n▪B\n", and "A    B" gives the same because the empty middle piece is
         * skipped. Text without a double space is returned unchanged, and null or empty gives "".
         */
        public final String formatDetail(String detail) {
            if (StringUtils2.isEmpty(detail)) {
                return "";
            }
            String[] lines = detail.split("  ");
            if (lines.length <= 1) {
                return detail;
            }
            StringBuilder builder = new StringBuilder();
            for (String line : lines) {
                if (line.length() > 0) {
                    builder.append(String.format("%s%s\n", "\u25aa", line));
                }
            }
            return builder.toString();
        }

        /**
         * The container must exist in the view, or Preconditions2 fails. An empty price hides the
         * price view, while the other fields are always set.
         */
        public final void showProductInfo(View view, String imageUrl, String brandName, String productName,
                                          String detail, String price) {
            View container = Preconditions2.checkNotNull(view.findViewById(R.id.product_info_container));
            container.setVisibility(View.VISIBLE);
            ((PfImageView) container.findViewById(R.id.product_image)).setImageURI(Uri.parse(imageUrl));
            ((TextView) container.findViewById(R.id.brand_name)).setText(brandName);
            ((TextView) container.findViewById(R.id.product_name)).setText(productName);
            ((TextView) container.findViewById(R.id.product_detail)).setText(formatDetail(detail));
            TextView priceView = container.findViewById(R.id.product_price);
            if (!TextUtils.isEmpty(price)) {
                priceView.setText(price);
                priceView.setVisibility(View.VISIBLE);
            } else {
                priceView.setVisibility(View.GONE);
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.unit_products_bottom_bar, container, false);
            // The layout is shared with the product list, so its list is hidden here.
            view.findViewById(R.id.recyclerView).setVisibility(View.GONE);
            if (getArguments() != null) {
                Gson gson = GsonHelper.gson;
                // Gson returns null for a null string, so a missing skin care argument falls
                // through to the tool product.
                ProductList.ProductWrapper skinCareProduct =
                        gson.fromJson(getArguments().getString("KEY_SKINCARE_PRODUCT_INFO"), ProductList.ProductWrapper.class);
                if (skinCareProduct != null) {
                    showProductInfo(view, skinCareProduct.getProduct().getImageUrl(), skinCareProduct.getProduct().getBrandName(),
                            skinCareProduct.getProduct().getName(), skinCareProduct.getProduct().getDescription(),
                            skinCareProduct.getProduct().getPrice());
                    return view;
                }
                ProductResponse2.ProductEntry toolProduct =
                        gson.fromJson(getArguments().getString("KEY_TOOL_PRODUCT_INFO"), ProductResponse2.ProductEntry.class);
                if (toolProduct != null) {
                    VideoConsultationUtility.CurrencyInfo priceInfo =
                            VideoConsultationUtility.getCurrentInstance().getLookPrice(toolProduct);
                    // The symbol comes before the amount, so "$" and "12.00" give "$12.00".
                    // Without price info or with an empty price, null hides the price view.
                    String price = priceInfo != null && !TextUtils.isEmpty(priceInfo.price)
                            ? priceInfo.currencySymbol + priceInfo.price : null;
                    showProductInfo(view, toolProduct.getProduct().getImageUrl(), toolProduct.getProduct().getBrandName(),
                            toolProduct.getProduct().getName(), toolProduct.getProduct().getDescription(), price);
                }
            }
            return view;
        }
    }

    /**
     * Reachable from page scripts as "_WebView" once setupWebView has added it.
     */
    public class JsBridge {
        @JavascriptInterface
        public void notifyVideoEnd() {
            new Handler(Looper.getMainLooper()).post(() -> {
            });
        }
    }

    /**
     * Attached only when the device has more than one camera. It asks the controller to refresh
     * the camera and then reports a camera switch during the call.
     */
    public class SwitchCamListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            VideoConsultationCameraCtrl videoConsultationCameraCtrl = cameraCtrlRef.get();
            if (videoConsultationCameraCtrl == null) {
                return;
            }
            videoConsultationCameraCtrl.refreshCameraIfReady();
            sendDuringCallEvent(YMKOneToOneDuringTheCallEvent.Operation.SWITCH_CAM);
        }
    }

    /**
     * Captures a frame, shows it as a preview for two seconds and exports it. The look is saved
     * only after the export succeeds. A capture failure is only logged, while an export failure
     * also shows a toast.
     */
    public class CaptureListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            VideoConsultationCameraCtrl videoConsultationCameraCtrl = cameraCtrlRef.get();
            if (videoConsultationCameraCtrl == null) {
                return;
            }

            FutureCallbacks.addCallback(videoConsultationCameraCtrl.captureFrameAsync(), new FutureCallback<LiveMakeupCtrl.LiveMakeupResult>() {
                @Override
                public void onSuccess(@NonNull final LiveMakeupCtrl.LiveMakeupResult result) {
                    // set the captured frame as image
                    imgCapture.setImageBitmap(result.bitmap);
                    imgCaptureArea.setVisibility(View.VISIBLE);
                    // The preview area is hidden two seconds after it appears.
                    PfCommons.postDelayed(this::hideImgCaptureArea, TimeUnit.SECONDS.toMillis(2L));

                    // Save image
                    ViewEngine.getInstance().resetImage(-7L, Exporter.ExportRequest.DEFAULT);
                    // The export request is taken for the current image ID from the status
                    // manager, right after the view engine image is reset.
                    final Exporter.ExportRequest exportRequest = ViewEngine.getInstance().getExportRequest(BeautifierStateHelper.statusManager.getImageId());
                    FutureCallbacks.addCallback(Exporter.export(result.bitmap,
                            exportRequest), new DefaultFutureCallback<Exporter.ExportResult>() {
                        @Override
                        public void onSuccess(@NonNull Exporter.ExportResult value) {
                            DoNetworkManager.getInstance().log(TAG, "Save image success");
                            Log.debug(TAG, "Save image success");
                            // The original capture result, not the export result, is handed on, so
                            // the look is saved from the captured bitmap and effects.
                            handleCapturedLook(result);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            showCustomToast(R.string.camera_save_picture_faild);
                            DoNetworkManager.getInstance().log(TAG, "Save image fail, Throwable: " + t);
                            Log.debugThrowable(TAG, "Save image fail", t);
                        }
                    });
                }

                @Override
                public void onFailure(@NonNull Throwable t) {
                    DoNetworkManager.getInstance().log(TAG, "capture fail, Throwable: " + t);
                    Log.debugThrowable(TAG, "capture fail", t);
                }

                private void hideImgCaptureArea() {
                    imgCaptureArea.setVisibility(View.GONE);
                }
            });
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TitleMode {
    }
}
