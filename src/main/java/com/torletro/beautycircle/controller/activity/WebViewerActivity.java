package com.torletro.beautycircle.controller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pf.common.utility.Log;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.utility.js.JSEventHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import app.appinfo.PfCommons;
import app.editflow.Session;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;

/**
 * The app's web page viewer: shows the page named by the "RedirectUrl" extra (titled by "Title")
 * under the top bar, with pull-to-refresh, a progress bar and an error view. The page talks to
 * the app through a JS bridge, and the app sends it events through jsEventHandler once the page
 * says it is ready. Links in the app's own schemes open the app's pages.
 */
public class WebViewerActivity extends BaseActivity {

    /** Shows a busy window over the page while something loads. */
    public interface WindowLoader {
        Session show(long delayMillis, @StringRes int loadingRes);
    }

    @Nullable
    public WebView webView;
    /** The same view as webView, under the name some pages use. */
    @Nullable
    public WebView mWebView;
    /** The page the viewer was opened for. */
    @NonNull
    public String pageUrl = "";
    /** The page loaded (or to load) now. */
    public String currentUrl;
    public boolean hideTopBar;
    @Nullable
    public JSEventHandler jsEventHandler;
    @Nullable
    public JsBridge jsBridge;
    @Nullable
    public View toolbarView;
    @Nullable
    public SwipeRefreshLayout refreshLayout;
    @Nullable
    public View progressView;
    @Nullable
    public View errorView;
    public boolean titleVisible = true;
    public boolean menuEnabled = true;
    /** A page that set up its own bars and zoom; the viewer leaves them alone. */
    public boolean webViewCustomized;
    public boolean urlLoaded;
    /** The page sent an event of its own to the app. */
    public boolean hasJsEvent;
    @Nullable
    public DialogInterface.OnCancelListener cancelListener;
    public final WindowLoader windowLoader = (delayMillis, loadingRes) -> createAction(delayMillis, loadingRes);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());
        final Intent intent = getIntent();
        final String redirectUrl = intent.getStringExtra("RedirectUrl");
        pageUrl = redirectUrl == null ? "" : redirectUrl;
        currentUrl = pageUrl;
        hideTopBar = intent.getBooleanExtra("HideTopBar", false);
        final String title = intent.getStringExtra("Title");
        if (!TextUtils.isEmpty(title)) {
            setTopBarTitle(title);
        }
        toolbarView = findViewById(R.id.fragment_topbar_panel);
        refreshLayout = findViewById(R.id.pull_to_refresh_layout);
        progressView = findViewById(R.id.webViewerProgress);
        errorView = findViewById(R.id.webViewerError);
        webView = findViewById(R.id.webViewerWebView);
        mWebView = webView;
        if (webView != null) {
            setupWebView(webView);
            jsEventHandler = new JSEventHandler(webView);
            jsBridge = createJsBridge(webView);
            webView.addJavascriptInterface(jsBridge, "bcJsBridge");
            onWebViewCreated(webView);
        }
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(() -> {
                if (webView != null) {
                    webView.reload();
                }
            });
        }
        if (errorView != null) {
            errorView.setOnClickListener(v -> {
                showError(false);
                loadPage(currentUrl);
            });
        }
        setHeaderHidden(shouldHideTopBar(TextUtils.isEmpty(pageUrl) ? null : Uri.parse(pageUrl)));
        loadPage(currentUrl);
    }

    /** The screen's layout: the page, its progress and error views (ids as in activity_web_viewer_ex). */
    public int getContentLayoutId() {
        return R.layout.activity_web_viewer_ex;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(@NonNull WebView webView) {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return askShouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                hideProgress();
                WebViewerActivity.this.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request == null || request.isForMainFrame()) {
                    onNetworkFailure(error == null ? -1 : error.getErrorCode());
                }
            }
        });
    }

    public JsBridge createJsBridge(@NonNull WebView webView) {
        return new BaseJsBridge(this, webView);
    }

    public void onWebViewCreated(@NonNull WebView webView) {
    }

    public void loadPage(@Nullable String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            currentUrl = url;
            showError(false);
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            webView.loadUrl(url);
            urlLoaded = true;
        }
    }

    /** Asked for every link the page opens; pages may look at it first and then ask here. */
    public boolean askShouldOverrideUrlLoading(WebView view, String url) {
        return shouldOverrideUrlLoading(view, url);
    }

    /**
     * Links in the app's scheme open the app's page; web links stay in this viewer.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            return false;
        }
        try {
            ActionUrlHelper.startActivityByActionUrl(url, this, new Intent(), false);
        } catch (Throwable t) {
            Log.warnThrowable(getPageName(), "open " + url, t);
        }
        return true;
    }

    public void onPageFinished(WebView view, String url) {
    }

    /** The page did not load (statusCode: the WebView's error code): the error view offers a retry. */
    public void onNetworkFailure(int statusCode) {
        hideProgress();
        showError(true);
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void showError(boolean show) {
        if (errorView != null) {
            errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public boolean shouldHideTopBar() {
        return hideTopBar;
    }

    /** The name the page's log lines carry. */
    public String getLogTag() {
        return getClass().getSimpleName();
    }

    /** Runs the script the event makes in the page, on the main thread (nothing without a page). */
    public void sendJsEvent(@NonNull Callable<JSEventHandler.JsEvent> event) {
        final WebView page = webView;
        if (page == null) {
            return;
        }
        PfCommons.runOnUiThread(() -> {
            try {
                page.evaluateJavascript(event.call().toScript(), null);
            } catch (Exception e) {
                Log.errorThrowable(getLogTag(), "sendJsEvent", e);
            }
        });
    }

    public boolean shouldHideTopBar(@Nullable Uri uri) {
        return hideTopBar;
    }

    /** Hides or shows the top bar with the page's title. */
    public void setHeaderHidden(boolean hidden) {
        titleVisible = !hidden;
        if (toolbarView != null) {
            toolbarView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public void setToolbarHidden(boolean hidden) {
        if (toolbarView != null) {
            toolbarView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
        invalidateOptionsMenu();
    }

    public boolean isBcWebPage() {
        return true;
    }

    public String getPageName() {
        return "WebViewerActivity";
    }

    public void onBackBtnClicked() {
        handleBackPress();
    }

    public void onRightBtnClick(View btn) {
    }

    /**
     * Goes back in the page's history first; true when the press was used.
     */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return handleBack();
    }

    /** The page's own back button or "back" request: back in its history, else off the page. */
    public boolean handleBackAction() {
        return handleBackPressed();
    }

    @Override
    public void handleBackPress() {
        if (!handleBackPressed()) {
            super.handleBackPress();
        }
    }

    @Override
    public void onDestroy() {
        if (jsEventHandler != null) {
            jsEventHandler.close();
            jsEventHandler = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
            mWebView = null;
        }
        super.onDestroy();
    }

    /** Where the viewer's pages keep their cache. */
    public static File getWebCacheDir(Context context) {
        return new File(context.getCacheDir(), "webviewCache");
    }

    public static File getCacheDir(Context context) {
        return getWebCacheDir(context);
    }

    /** The WebView's own application cache. */
    public static File getAppCacheDir(Context context) {
        return new File(context.getCacheDir(), "appcache");
    }

    /** A command the page may send through the bridge. */
    public static class JsAction {
        public final String name;

        public JsAction(String name) {
            this.name = name;
        }
    }

    /** What the page calls: action(command, params), on a WebView thread. */
    public abstract static class JsBridge {
        @JavascriptInterface
        public void action(String command, String params) {
        }
    }

    /**
     * The bridge every page has: "back" and "close" leave the page; pages add their own commands.
     */
    public static class BaseJsBridge extends JsBridge {
        @Nullable
        private final WeakReference<Activity> activityRef;
        @Nullable
        private final WeakReference<WebView> webViewRef;

        public BaseJsBridge() {
            activityRef = null;
            webViewRef = null;
        }

        public BaseJsBridge(@NonNull Activity activity, @Nullable WebView webView) {
            activityRef = new WeakReference<>(activity);
            webViewRef = webView == null ? null : new WeakReference<>(webView);
        }

        @Override
        @JavascriptInterface
        public void action(String command, String params) {
            final Activity activity = activityRef == null ? null : activityRef.get();
            if (activity == null) {
                return;
            }
            if ("close".equalsIgnoreCase(command)) {
                PfCommons.runOnUiThread(activity::finish);
            } else if ("back".equalsIgnoreCase(command)) {
                PfCommons.runOnUiThread(activity::onBackPressed);
            }
        }

        /** The commands this bridge answers. */
        public java.util.List<JsAction> getActions() {
            return java.util.Arrays.asList(new JsAction("back"), new JsAction("close"));
        }

        /** Runs the page's script the event makes, on the main thread. */
        public void postJsEvent(@NonNull Callable<JSEventHandler.JsEvent> event) {
            final WebView webView = webViewRef == null ? null : webViewRef.get();
            if (webView == null) {
                return;
            }
            PfCommons.runOnUiThread(() -> {
                try {
                    webView.evaluateJavascript(event.call().toScript(), null);
                } catch (Exception e) {
                    Log.warnThrowable("WebViewerActivity", "postJsEvent", e);
                }
            });
        }
    }
}
