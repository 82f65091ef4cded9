package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;

import com.pf.common.utility.Log;

/**
 * Shows the web page named by the "RedirectUrl" extra in a WebView; links in the app's own
 * scheme open the app's pages instead. "HideTopBar" hides the page's title bar. Pages extend it
 * for their own buttons and back behaviour.
 */
public class WebViewerExActivity extends BaseFragmentActivity {

    @Nullable
    public WebView webView;
    @NonNull
    public String pageUrl = "";
    public boolean hideTopBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer_ex);
        final Intent intent = getIntent();
        final String redirectUrl = intent.getStringExtra("RedirectUrl");
        pageUrl = redirectUrl == null ? "" : redirectUrl;
        hideTopBar = intent.getBooleanExtra("HideTopBar", false);
        webView = findViewById(R.id.webViewerWebView);
        setupWebView(webView);
        onWebViewCreated(webView);
        loadPage(pageUrl);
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
                return WebViewerExActivity.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewerExActivity.this.onPageFinished(view, url);
            }
        });
    }

    public void onWebViewCreated(@NonNull WebView webView) {
    }

    public void loadPage(@Nullable String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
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

    public boolean shouldHideTopBar() {
        return hideTopBar;
    }

    public String getPageName() {
        return "WebViewerExActivity";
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

    @Override
    public void handleBackPress() {
        if (!handleBackPressed()) {
            super.handleBackPress();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
