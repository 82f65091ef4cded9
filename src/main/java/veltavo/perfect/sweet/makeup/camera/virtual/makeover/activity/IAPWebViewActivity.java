/*
 * Hosts a web store page in a WebView, loads its address, and relays purchase and item state
 * between the page and the app. Loading begins in onCreate, which shows a loading overlay. Each
 * onResume then calls checkUrl, which either resolves a key and loads the stored or store address,
 * or only corrects the lang parameter of the shown page. The page talks back in two ways: through
 * onWebStoreEvent, dispatched by event id, and through JsBridge methods exposed to script under
 * the name "ymk". Results go back to the page as BcEvent messages through jsEventHandler. Network
 * loss and recovery come from WebViewBroadcastReceiver, which is registered in onResume and
 * unregistered in onPause, and they switch the WebView cache mode and may show a dialog.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.WebViewBroadcastReceiver;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSubscriptionPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

import checks.Preconditions2;

import com.torletro.beautycircle.controller.activity.WebViewerActivity;
import com.torletro.beautycircle.utility.js.BcEvent;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.renvivel.model.Model;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.UriUtils;

import app.content.PurchaseHelper;
import app.content.ToastUtils;

import app.editflow.WindowController;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import network.NetworkTaskProvider;

import app.preferences.SubscriptionPrefs;

import rx.ErrorConsumers;

import schedulers.SchedulerProvider;

import app.appinfo.PfCommons;

import app.util.HangupListeners;
import app.util.Stopwatch2;
import com.torletro.beautycircle.utility.js.UrlHandler;

import w.dialogs.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;

import javax.annotation.Nullable;

public class IAPWebViewActivity extends WebViewerExActivity implements IAPWebStoreHelper.WebStoreListener, WebViewBroadcastReceiver.NetworkStateListener {
    /**
     * Created in registerWebViewReceiver, registered with the system in onResume and unregistered
     * in onPause; onDestroy clears its listener.
     */
    public WebViewBroadcastReceiver webViewReceiver;

    public IAPUtils iapUtils;

    public PurchaseHelper activityResultHandler;

    /**
     * Loading overlay shown by startLoadingCheck while the page has not reported web_ready;
     * cancelPendingLoad closes it and sets this back to null.
     */
    public WindowController pendingLoad;

    /**
     * Set on web_content_ready when a source is known, and cleared by sendPageViewEvent once the
     * pageview is logged, so each set gives at most one log.
     */
    public boolean pageViewPending;

    public AlertDialog networkErrorDialog;

    /**
     * Set by the web_content_ready event; from then on releaseTimer records the page entry time on
     * every resume.
     */
    public boolean webContentReady;

    /**
     * Set by the web_ready event; once true, startLoadingCheck no longer shows the overlay.
     */
    public boolean webReady;

    /**
     * Created at the end of onCreate; web_content_ready updates its elapsed time and
     * sendPageViewEvent reports it.
     */
    public Stopwatch2 subscriptionTracker;

    /**
     * Registered with Globals in onCreate so this activity can be finished from outside; removed
     * again in onDestroy.
     */
    public Runnable finishCallback;

    /**
     * Pending key resolution started by checkUrl; onPause disposes it so its callback cannot load
     * a page after the activity pauses.
     */
    public FutureCallbacks.Disposable urlCheckSubscription;

    /**
     * Read by processPendingItem; volatile so that a value written on another thread is seen by
     * the thread that reads it.
     */
    public volatile IAPWebStoreHelper.ItemMetaData pendingItemMeta;

    /**
     * Its itemList is what sendFreeTryEvents requests item info for.
     */
    public IAPStruct.FreeTryResponse freeTryResponse;

    /**
     * currentUrl as it was in onCreate; when blank, checkUrl falls back to the store address.
     */
    public String originalUrl;

    /**
     * From the "is_web_store" intent extra, false when absent; selects which store address
     * getStoreUrl returns.
     */
    public boolean webStoreMode;

    /**
     * True from onPause until onResume; while set, back always leaves the activity and no pageview
     * is logged.
     */
    public boolean paused;

    /**
     * With false here and no webView after super.onCreate, onCreate exits the activity at once;
     * subclasses can override it.
     */
    public boolean requiresWebView(){
        return false;
    }

    /**
     * Decides where the overlay is shown: true makes onCreate show it, false makes checkUrl show
     * it and then close it when key resolution ends.
     */
    public boolean isNetworkReady(){
        return true;
    }

    /**
     * Back on the network error dialog leaves the activity; returning true for every key consumes
     * all key events, so other keys do nothing there.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            networkErrorDialog.dismiss();
        }
        return true;
    }

    /**
     * The host of a ymk: URL is passed as the deep link type.
     */
    public void handleYmkScheme(@NonNull final String type, @NonNull final Uri uri) {
        IAPWebStoreHelper.parseDeepLink(this, type, uri, iapUtils, activityResultHandler);
    }

    /**
     * Back pressed on the loading overlay: close it, then go back in page history or leave the
     * activity.
     */
    private boolean handleLoadFailure(){
        cancelPendingLoad();
        handleBackAction();
        return false;
    }

    /**
     * Wraps the downloaded response in a one-entry payload under event id "nf.ts.item.update",
     * keyed by the item guid, and posts it to the page.
     */
    private void sendItemInfoUpdate(IAPWebStoreHelper.ItemMetaData itemMetaData, String response) throws Exception {
        IAPStruct.BCEventItemInfoRequest itemInfoRequest = new IAPStruct.BCEventItemInfoRequest();
        IAPStruct.PayloadItemInfo payloadItemInfo = new IAPStruct.PayloadItemInfo(itemMetaData.guid, response, true);
        itemInfoRequest.eid = "nf.ts.item.update";
        itemInfoRequest.payload = new ArrayList<>();
        itemInfoRequest.payload.add(payloadItemInfo);
        BcEvent.sendBcEvent(jsEventHandler, itemInfoRequest);
    }

    /**
     * Modify the 'lang' parameter in the Url.
     */
    public static String withLanguage(String url, String replacement) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if ("lang".equalsIgnoreCase(key)) {
                builder.appendQueryParameter(key, replacement);
            } else {
                builder.appendQueryParameter(key, uri.getQueryParameter(key));
            }
        }
        return builder.build().toString();
    }

    @Override
    public void onNetworkLost() {
        IAPStruct.BCEventAppRequest appRequest = new IAPStruct.BCEventAppRequest();
        appRequest.eid = "nf.gb.net.disconnect";
        if (webView != null) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if(jsEventHandler!=null){
            BcEvent.sendBcEvent(jsEventHandler, appRequest);
        }
        showNetworkErrorDialog();
    }

    /**
     * A blank or about:blank address triggers a full load: a key is resolved asynchronously, then
     * a URL is chosen and loaded. Any other address only has its lang parameter corrected. For
     * example, a page at "...?lang=en" while the app language is "de" is reloaded as
     * "...?lang=de". When lang is absent or already matches, ignoring case, nothing happens.
     */
    public void checkUrl(String redirect) {
        if (TextUtils.isEmpty(redirect) || redirect.equals("about:blank")) {
            if(!isNetworkReady()) {
                startLoadingCheck();
            }

            // The callback is kept in urlCheckSubscription so that onPause can drop it.
            urlCheckSubscription = FutureCallbacks.addDisposableCallback(NetworkTaskProvider.getTaskManager().resolveKey(), new DefaultFutureCallback<String>() {
                @Override
                public void onSuccess(@Nullable String result) {
                    if (!isNetworkReady()) {
                        cancelPendingLoad();
                    }
                    // With no address from the intent, the store address is taken as an already
                    // encoded path.
                    if (UrlHandler.isBlank(originalUrl)) {
                        final String url = IAPWebStoreHelper.getStoreUrl(webStoreMode);
                        if (!TextUtils.isEmpty(url)) {
                            Uri.Builder builder = new Uri.Builder();
                            builder.encodedPath(url);
                            currentUrl = builder.build().toString();
                        }
                    } else {
                        currentUrl = originalUrl;
                    }

                    // An empty address here means there is nothing to load, so the user gets OK to
                    // leave or Retry, which restarts the blank branch.
                    if (TextUtils.isEmpty(currentUrl)) {
                        PfCommons.runOnUiThread(this::showErrorDialog);
                    } else {
                        reloadUrl();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // The network dialog appears only when the device is actually offline;
                    // otherwise the failure is only logged.
                    Log.errorThrowable("IAPWebViewActivity", "checkUrl fail", t);
                    if (!isNetworkReady()) {
                        cancelPendingLoad();
                    }
                    showNetworkErrorDialog();
                }

                private void onOkClicked(DialogInterface dialog, int button) {
                    handleBackAction();
                }

                private void onRetryClicked(DialogInterface dialog, int button) {
                    // Passing null takes the blank branch again, so the key is resolved once more.
                    checkUrl(null);
                }

                private void showErrorDialog() {
                    new AlertDialog.Builder(IAPWebViewActivity.this)
                            .setNoTitle()
                            .setNegativeButton(R.string.dialog_Ok, this::onOkClicked)
                            .setPositiveButton(R.string.more_retry, this::onRetryClicked)
                            .setMessage(R.string.network_server_not_available)
                            .show();
                }
            });
        } else {
            String lang = Uri.parse(redirect).getQueryParameter("lang");
            if (!TextUtils.isEmpty(lang) && !Value.getLanguageCode().equalsIgnoreCase(lang)) {
                currentUrl = withLanguage(redirect, Value.getLanguageCode());
                reloadUrl();
            }
        }
    }

    /**
     * Safe to call repeatedly: after the first close the field is null and later calls do nothing.
     */
    public final void cancelPendingLoad(){
        if(pendingLoad!=null){
            pendingLoad.close();
            pendingLoad = null;
        }
    }

    /**
     * Only creates the receiver and sets its listener; system registration happens in onResume.
     */
    public final void registerWebViewReceiver() {
        webViewReceiver = new WebViewBroadcastReceiver();
        webViewReceiver.setListener(this);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        showNetworkErrorDialog();

        Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (NullPointerException e) {
            return true;
        }
        String type = uri.getScheme();
        String ymkAction = uri.getHost();
        if (!TextUtils.isEmpty(type) && "ymk".equals(type)) {
            // Deep-link
            if (ymkAction != null) {
                handleYmkScheme(ymkAction, uri);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    Log.error("IAPWebViewActivity", "Not support deeplink : " + uri.toString());
                    // A deep link that no activity can open is logged and handed back to the
                    // WebView.
                    return false;
                }
            }
        }
        return TextUtils.isEmpty(type) || (!"http".equalsIgnoreCase(type) && !"https".equalsIgnoreCase(type));
    }

    /**
     * False when there is no WebView; true when it has no URL yet or shows about:blank.
     */
    public final boolean isBlankPage() {
        return webView != null && (webView.getUrl() == null || Preconditions2.equal(webView.getUrl(), "about:blank"));
    }

    /**
     * Does nothing without a WebView; otherwise loads currentUrl, records it and sets urlLoaded.
     */
    public void reloadUrl() {
        if (webView == null) {
            return;
        }
        webView.loadUrl(currentUrl);
        UriUtils.recordUrl(currentUrl);
        urlLoaded = true;
    }

    public void exitActivity() {
        // When this is the last activity, the launcher is started first, carrying the
        // IS_LAUNCHER_TO_STORE flag (false when absent), before this one finishes.
        if (Globals.isLastActivity(this)) {
            Intent intent = new Intent(getApplicationContext(), LauncherActivity.class)
                    .putExtra("IS_LAUNCHER_TO_STORE", getIntent().getBooleanExtra("IS_LAUNCHER_TO_STORE", false));
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Logs the pageview with the tracked elapsed time, then empties the source. Because
     * web_content_ready only sets the pending flag while a source is present, a later page load
     * does not log again until a source is set anew.
     */
    public void sendPageViewEvent(){
        if(pageViewPending && isVisibleToUser()){
            pageViewPending = false;
            new YMKSubscriptionPageEvent(YMKSubscriptionPageEvent.Operation.pageview, String.valueOf(subscriptionTracker.getElapsed())).logSync();
            YMKSubscriptionPageEvent.Companion.setSource("");
        }
    }

    /**
     * Visibility here only means not paused.
     */
    public boolean isVisibleToUser(){
        return !paused;
    }

    /**
     * Hides header and toolbar, turns off pull-to-refresh and the menu, fixes text zoom at 100
     * percent and removes zoom controls.
     */
    public final void setupWebView(){
        setHeaderHidden(true);
        setToolbarHidden(true);
        refreshLayout.setEnabled(false);
        setMenuEnabled(false);
        titleVisible = false;
        webViewCustomized = true;

        if (webView != null) {
            webView.getSettings().setTextZoom(100);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setBuiltInZoomControls(false);
        }
    }

    public void showNetworkErrorDialog() {
        // No dialog while a network is available, and no second dialog while one is showing.
        if (NetworkUtils.isNetworkAvailable()) {
            return;
        }

        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            return;
        }

        networkErrorDialog = new AlertDialog.Builder(this)
                .setNoTitle()
                .setMessage(R.string.network_not_available)
                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        exitActivity();
                    }
                })
                .setNegativeButton(R.string.more_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Retry reloads only when connected; otherwise it shows the dialog again.
                        // checkUrl may already reload with a corrected lang, and reloadUrl then
                        // loads currentUrl once more.
                        if (NetworkUtils.isNetworkConnected(IAPWebViewActivity.this.getApplicationContext())) {
                            //  reload the current page
                            checkUrl(currentUrl);
                            reloadUrl();
                        } else {
                            showNetworkErrorDialog();
                        }
                    }
                })
                .show();

        // Back on the dialog leaves the activity instead of just dismissing it; see onDialogKey.
        networkErrorDialog.setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
    }

    public void startLoadingCheck() {
        // Once the page has reported web_ready, no overlay is shown.
        if (!webReady) {
            pendingLoad = (WindowController) windowLoader.show(0L, 0);
            pendingLoad.setOnBackPressedListener(this::handleLoadFailure);
        }
    }

    public void sendFreeTryEvents() {
        // Needs both a page handler and a stored free-try response; an empty item list sends
        // nothing.
        if (jsEventHandler != null && freeTryResponse != null) {
            for (IAPWebStoreHelper.ItemMetaData data : freeTryResponse.itemList) {
                requestItemInfo(data);
            }
        }
    }

    public void sendIapState() {
        if (jsEventHandler != null) {
            IAPStruct.BCEventAppRequest appRequest = new IAPStruct.BCEventAppRequest();
            appRequest.eid = "nf.iap.state.update";
            // Sends the current purchase state, the subscription flag and a copy of the state
            // items under "nf.iap.state.update".
            appRequest.payload = new IAPStruct.PayloadIapState(IAPInfo.getInstance().checkPurchaseState(), IAPInfo.getInstance().isSubscribed(), IAPUtils.copyStateItems());
            BcEvent.sendBcEvent(jsEventHandler, appRequest);
        }
    }

    public void setFreeTryResponse(IAPStruct.FreeTryResponse freeTryResponse) {
        this.freeTryResponse = freeTryResponse;
    }

    public void setPendingItemMeta(IAPWebStoreHelper.ItemMetaData pendingItemMeta) {
        this.pendingItemMeta = pendingItemMeta;
    }

    @Override
    public void onNetworkAvailable() {
        IAPStruct.BCEventAppRequest appRequest = new IAPStruct.BCEventAppRequest();
        appRequest.eid = "nf.gb.net.connect";
        if (webView != null) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        if(jsEventHandler!=null){
            BcEvent.sendBcEvent(jsEventHandler, appRequest);
        }
    }

    /** The back key takes the page's own back action: back in its history, else off the page (home when it is the last screen). */
    @Override
    public void handleBackPress() {
        handleBackAction();
    }

    @Override
    public boolean handleBackAction() {
        // Acts only while the activity is alive. With no history, no WebView, or while paused, it
        // leaves the activity; otherwise it goes back one page. It returns true in every case.
        if(HangupListeners.activityAlive(this).isAlive()) {
            if(paused || webView==null || !webView.canGoBack()) {
                exitActivity();
            } else {
                webView.goBack();
            }
        }
        return true;
    }

    public void requestItemInfo(IAPWebStoreHelper.ItemMetaData itemMetaData) {
        // Null metadata or no page handler means nothing is requested.
        if (jsEventHandler == null || itemMetaData==null) {
            return;
        }
        // The download result is delivered on the main thread and sent to the page as an item
        // update; errors are only logged.
        addDisposable(IAPWebStoreHelper.downloadItemByType(itemMetaData).observeOn(SchedulerProvider.mainThread()).subscribe(
                response -> sendItemInfoUpdate(itemMetaData, response),
                ErrorConsumers.errorLogger));
    }

    public void releaseTimer(){
        // Only after web_content_ready; called on that event and on each resume.
        if(webContentReady){
            SubscriptionPrefs.updatePreviousEnterSubscriptionPageTime();
        }
    }

    @Override
    public void onWebStoreEvent(String eventPayload, String eventId, Model eventModel) {
        switch (eventId) {
            case "action_back":
                handleBackAction();
                break;
            case "layout":
                // Boolean.valueOf is true only for "true", ignoring case. So payload "true" shows
                // header and toolbar, and "false", null or any other text hides them.
                boolean toolbar =  !Boolean.valueOf(eventPayload);
                setHeaderHidden(toolbar);
                setToolbarHidden(toolbar);
                break;
            case "iap_error":
                // The toast depends on purchase state: not purchased shows an error, purchased
                // shows a restore message. Either way the activity exits.
                if(!IAPInfo.getInstance().checkPurchaseState()) {
                    Log.debug("IAPWebViewActivity", eventPayload);
                    ToastUtils.showRes(R.string.more_error);
                } else {
                    ToastUtils.showRes(R.string.restored_successfully);
                }
                exitActivity();
                break;
            case "web_ready":
                // The page is interactive, so the overlay is closed and the handler is marked
                // ready.
                webReady = true;
                cancelPendingLoad();
                if(jsEventHandler!=null) {
                    jsEventHandler.markReady();
                }
                break;
            case "web_content_ready":
                webContentReady = true;
                IAPWebStoreHelper.pendingPurchaseFlag = true;
                subscriptionTracker.updateElapsed();
                // The pageview is only scheduled when a source is set. It is skipped when this is
                // an OpeningTutorialActivity whose auto swipe is not done.
                if (!TextUtils.isEmpty(YMKSubscriptionPageEvent.Companion.getSource()) && !(this instanceof OpeningTutorialActivity && !((OpeningTutorialActivity)this).isAutoSwipeDone())) {
                    pageViewPending = true;
                    releaseTimer();
                    sendPageViewEvent();
                }
                break;
            default:
                // Any other event marks that the page sent script events and forwards its model
                // back to the page.
                hasJsEvent = true;
                if(jsEventHandler!=null){
                    BcEvent.sendBcEvent(jsEventHandler, eventModel);
                }
                break;
        }
    }

    /**
     * Re-sends item info for the pending item, the free-try items and the IAP state; run after
     * request 1205 succeeds and on each new intent.
     */
    public void processPendingItem() {
        requestItemInfo(pendingItemMeta);
        sendFreeTryEvents();
        sendIapState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 1205 and 48144 are handled here and still passed to iapUtils. super only
        // receives results that iapUtils did not handle.
        switch(requestCode){
            case 1205:
                if(resultCode == Activity.RESULT_OK) {
                    processPendingItem();
                }
                break;
            case 48144:
                activityResultHandler.handleResult(resultCode);
                break;
        }

        if(!iapUtils.handleActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setToolbarHidden(boolean hidden){
        if(toolbarView!=null) {
            // INVISIBLE keeps the toolbar's layout space while hiding it.
            toolbarView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calling finish from onCreate leads straight to onDestroy, whose null checks cover the
        // fields left unset by this early return.
        if(!requiresWebView() && webView == null) {
            exitActivity();
            return;
        }

        finishCallback = ()-> finishIfNotFinishing();
        Globals.addFinishCallback(finishCallback);

        StatusManager.getInstance().setActivityName("IAPProWebViewActivity");

        if(webView!=null) {
            // Page script reaches the JsBridge methods through the global name "ymk".
            webView.addJavascriptInterface(new JsBridge(), "ymk");
        }

        webStoreMode = getIntent().getBooleanExtra("is_web_store", false);
        // Captured before any checkUrl call changes currentUrl.
        originalUrl = currentUrl;
        iapUtils = new IAPUtils();

        setupWebView();
        activityResultHandler = new PurchaseHelper();
        registerWebViewReceiver();

        // With the base value of isNetworkReady this shows the overlay at creation.
        if(isNetworkReady()) {
            startLoadingCheck();
        }

        if("tutorial_new_reload".equals(YMKSubscriptionPageEvent.Companion.getSource())){
            new YMKSubscriptionPageEvent(YMKSubscriptionPageEvent.Operation.load, null).logSync();
        }

        // Created here for later events; web_content_ready and sendPageViewEvent use it.
        subscriptionTracker = new Stopwatch2();
    }

    private void finishIfNotFinishing() {
        // Skips finish when the activity is already finishing.
        if(!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The finish callback is removed before super.onDestroy; the web store listener added in
        // onResume is removed here too.
        if(finishCallback!=null) {
            Globals.removeFinishCallback(finishCallback);
        }

        super.onDestroy();

        IAPWebStoreHelper.removeWebStoreListener(this);

        if (webViewReceiver != null) {
            webViewReceiver.setListener(null);
        }

        if (iapUtils != null) {
            iapUtils.release();
        }
        cancelPendingLoad();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processPendingItem();
    }

    @Override
    public void onPause() {
        // paused is set before super.onPause so back handling and pageview logging see it at once.
        paused = true;
        super.onPause();
        Globals.getInstance().setActiveActivity("editView");

        try {
            // Unregistering can throw when the receiver is not registered, so errors are ignored.
            if (webViewReceiver != null) {
                NetworkUtils.unregisterNetworkReceiver(this, webViewReceiver);
            }
        } catch (Exception ignore) {
            // Unregistering is best effort
        }

        if (urlCheckSubscription != null && !urlCheckSubscription.isDisposed()) {
            urlCheckSubscription.dispose();
        }

    }

    @Override
    public void onResume() {
        // The listener is added and paused cleared before super.onResume.
        IAPWebStoreHelper.addWebStoreListener(this);
        paused = false;
        super.onResume();

        showNetworkErrorDialog();
        if (webView != null) {
            // A blank page gets a full load and any other page only a lang check; see checkUrl.
            checkUrl(webView.getUrl());
        }

        NetworkUtils.registerNetworkReceiver(this, webViewReceiver);

        activityResultHandler.onResume();

        releaseTimer();
        // Logs a pageview that was scheduled while the activity was paused.
        sendPageViewEvent();
    }

    /**
     * Methods exposed to page script; Android calls JavascriptInterface methods on a thread other
     * than the UI thread. Each method parses a JSON payload and silently ignores an unparseable
     * payload or an unknown type.
     */
    public class JsBridge extends WebViewerActivity.BaseJsBridge {
        public boolean freeTryInProgress;

        @JavascriptInterface
        public void sendCountlyEvent(String eventId) {
            IAPWebStoreHelper.sendCountlyEvent(eventId);
        }

        @JavascriptInterface
        public void downloadItem(final String payload) {
            final IAPStruct.DownloadItemResponse response = Model.parseFromJSON(IAPStruct.DownloadItemResponse.class, payload);
            if(response == null) return;
            switch (response.type) {
                case "MakeupItem":
                case "PremiumMakeupItem":
                    IAPWebStoreHelper.downloadMakeupItem(response.eid, response.item, response.type);
                    break;
                case "EffectsPack":
                    IAPWebStoreHelper.downloadEffectsPack(response.eid, response.item, response.type);
                    break;
                case "Background":
                    IAPWebStoreHelper.downloadBackground(response.eid, response.item, response.type);
                    break;
                case "MakeupCollection":
                    // For collections the item field is itself JSON and is parsed again; if that
                    // fails, nothing is downloaded.
                    IAPWebStoreHelper.ItemMetaData itemMetaData = Model.parseFromJSON(IAPWebStoreHelper.ItemMetaData.class, response.item);
                    if (itemMetaData != null) {
                        IAPWebStoreHelper.downloadMakeupCollection(itemMetaData, response.eid, response.type, response.itemGUID);
                    }
                    break;
                default:
                    break;
            }
        }

        @JavascriptInterface
        public void useItem(final String payload) {
            final IAPStruct.UseItemResponse response = Model.parseFromJSON(IAPStruct.UseItemResponse.class, payload);
            if(response == null) return;
            switch (response.type) {
                case "MakeupItem":
                case "PremiumMakeupItem":
                    IAPWebStoreHelper.useMakeupItem(IAPWebViewActivity.this, response);
                    break;
                case "EffectsPack":
                    IAPWebStoreHelper.useEffectItem(IAPWebViewActivity.this, response);
                    break;
                case "Background":
                    IAPWebStoreHelper.useBackgroundItem(IAPWebViewActivity.this, response.guid, response.mode);
                    break;
                case "MakeupCollection":
                    IAPWebStoreHelper.useItem(IAPWebViewActivity.this, response);
                    break;
                default:
                    break;
            }
        }

        @JavascriptInterface
        public void freeTry(final String payload){
            final IAPStruct.FreeTryResponse response = Model.parseFromJSON(IAPStruct.FreeTryResponse.class, payload);
            if(response!=null){
                switch (response.type) {
                    case "PremiumMakeupItem":
                    case "MakeupCollection":
                        IAPWebStoreHelper.openFreeTryItem(IAPWebViewActivity.this, response);
                        break;
                    case "EffectsPack":
                        IAPWebStoreHelper.openFreeTryEffect(IAPWebViewActivity.this, response);
                        return;
                    case "Background":
                        // Only one background free-try runs at a time; calls made while one is in
                        // progress are dropped.
                        if(freeTryInProgress) return;
                        freeTryInProgress = true;
                        // Refresh the item when it is already downloaded, otherwise download it first
                        IAPWebViewActivity.this.addDisposable(PanelDataCenter.isItemDownloaded(response.itemGUID, true).flatMapCompletable(hasPanel-> hasPanel ?
                                PanelDataCenter.refreshItems(Collections.singletonList(response.itemGUID)) :
                                DownloadMakeupHelper.downloadGuids(Collections.singletonList(response.itemGUID), YMKPrimitiveData.SourceType.DOWNLOAD, true).ignoreElement())
                                .observeOn(SchedulerProvider.mainThread())
                                .doFinally(this::resetFreeTryGuard)
                                .subscribe(()-> useBackgroundItem(response), ErrorConsumers.errorLogger)
                        );
                        return;
                }
            }
        }

        /**
         * Clears the guard so the next background free-try can start.
         */
        private void resetFreeTryGuard() throws Exception {
            freeTryInProgress = false;
        }

        /**
         * Applies the background using the item guid and mode from the free-try payload.
         */
        private void useBackgroundItem(IAPStruct.FreeTryResponse response) throws Exception {
            IAPWebStoreHelper.useBackgroundItem(IAPWebViewActivity.this, response.itemGUID, response.mode);
        }
    }
}
