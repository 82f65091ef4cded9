/*
 * Hosts a WebView inside a dialog fragment. onCreate reads the start URL, a utm source, a
 * browser-mode flag and a JSON Setting from the arguments. onActivityCreated then finds the web
 * view in the inflated layout, configures it from Setting, loads the pending URL, sets up
 * pull-to-refresh and only then creates the JS event handler. Subclasses hook in through
 * configureWebView, configureRefreshLayout, attachWebViewClient and createJsInterface. Every
 * loaded URL gets utm_source, and in browser mode it also gets initial source and ID parameters. A
 * URL requested before the web view exists is kept in pendingUrl, and onDestroyView destroys the
 * web view.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.appinfo.PfCommons;
import app.ids.BaseDialogFragment;
import tracking.EventLogger;
import app.ui.ToastHelper;
import analytics.AnalyticsHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.utility.js.JSEventHandler;
import com.torletro.beautycircle.utility.js.YouCamEvent;
import com.torletro.beautycircle.view.widgetpool.common.BiDirectionSwipeRefreshLayout;
import com.renvivel.model.Model;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.util.concurrent.Callable;

public class WebViewFragment extends BaseDialogFragment {
    private static final String TAG = "WebViewFragment";

    /**
     * Bundle keys read in onCreate; WEB_SETTING carries a Setting serialized as JSON.
     */
    protected static final String PARAM_WEB_URL = "WebViewFragment_PARAM_WEB_URL";
    protected static final String WEB_URL_SOURCE = "WebViewFragment_WEB_URL_SOURCE";
    protected static final String WEB_URL_BROWSER_MODE = "WebViewFragment_WEB_BROWSER_MODE";
    private static final String WEB_SETTING = "WebViewFragment_WEB_SETTING";

    public String pendingUrl = ""; //A URL waiting to be load.
    public boolean urlLoaded = false; //Set to true when a URL is loaded.
    public String utmSource; //Append a "utm_source" to URL.
    public boolean browserMode; //Append "Initial Source" & "Initial ID" to URL.
    /**
     * Set to true in onResume.
     */
    public boolean resumed;
    public Setting settings;
    public WebView webView;
    public WebSettings webSettings;
    public JSEventHandler jsHandler;
    public BiDirectionSwipeRefreshLayout refreshLayout;

    /**
     * Shared by all instances; getWebCacheDir fills it lazily and resets it to null if the
     * directory can't be created.
     */
    public static File webCacheDir;

    public final WebViewClient webViewClient = new WebViewClient();
    /**
     * Only hides the spinner at once; a pull does not reload the page.
     */
    public final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_fragment_layout, container, false);
    }

    @Override
     public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults apply when there are no arguments or the setting JSON is empty.
        settings = new Setting();
        if (getArguments() != null) {
            // Bundle.getString returns null for a missing key. loadUrl(null) then hits the isEmpty
            // check, shows a toast and returns.
            pendingUrl = getArguments().getString(PARAM_WEB_URL);
            String settingJson = getArguments().getString(WEB_SETTING);
            utmSource = getArguments().getString(WEB_URL_SOURCE);
            browserMode = getArguments().getBoolean(WEB_URL_BROWSER_MODE);
            if (!TextUtils.isEmpty(settingJson)) {
                settings = Model.parseFromJSON(Setting.class, settingJson);
            }
        }
    }

    /**
     * Empty hook; it runs before the pull-to-refresh options are applied.
     */
    public void configureRefreshLayout(BiDirectionSwipeRefreshLayout swipeRefreshLayout) {
    }

    public void configureWebView(@NonNull WebView webView) {

    }

    public void attachWebViewClient(@NonNull WebView webView) {
        webView.setWebViewClient(webViewClient);
    }

    /**
     * By default the page gets a bridge named control whose action does nothing.
     */
    public WebJsInterface createJsInterface(@NonNull WebView webView) {
        return new ControlJsInterface();
    }

    /**
     * Called from setupWebView only when Setting.javaScriptEnabled is true. The bridge is
     * registered under its own getName().
     */
    @CallSuper
    public void addJsInterface(@NonNull WebView webView) {
        WebJsInterface webJsInterface = createJsInterface(webView);
        webView.addJavascriptInterface(webJsInterface, webJsInterface.getName());
    }

    /**
     * Returns null for a null context. When mkdirs fails, the static field is cleared so the next
     * call tries again.
     */
    public static File getWebCacheDir(Context context) {
        if (context == null) {
            return null;
        }

        if (webCacheDir == null) {
            webCacheDir = new File(context.getCacheDir(), "org.chromium.android_webview");
        }
        if (!webCacheDir.exists()) {
            final boolean modeDirSuccess = webCacheDir.mkdirs();
            if (!modeDirSuccess) {
                webCacheDir = null;
            }
        }

        return webCacheDir;
    }

    /**
     * Clearing the field makes later calls to this method do nothing, and it makes loadUrlViaJs
     * store its URL in pendingUrl.
     */
    public final void destroyWebView() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Requires the fragment view to exist; without it, or without the web_view child, setup stops
     * and nothing is loaded.
     */
    public final void setupWebView() {
        if (webView != null) { //just in case
            webView.destroy();
        }
        if (getView() == null) {
            return;
        }

        webView = getView().findViewById(R.id.web_view);
        if (webView == null) {
            return;
        }

        webSettings = webView.getSettings();
        // Remote debugging of page contents follows whether the app is debuggable.
        WebView.setWebContentsDebuggingEnabled(PfCommons.isDebuggable());   //Debugging options
        attachWebViewClient(webView);
        configureWebView(webView);

        // Set JavaScript enabled/disabled
        if (settings.javaScriptEnabled) {
            webSettings.setJavaScriptEnabled(true);
            addJsInterface(webView);
        }

        if (settings.wideViewPort) {
            webSettings.setUseWideViewPort(true);
        }
        webSettings.setLoadWithOverviewMode(true);

        if (settings.builtInZoom) {
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
        }

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // File and universal file-URL access are turned on only when
        // PackageUtils.isYmk4bPlatform() returns true; setAllowFileAccess below follows the same
        // flag.
        webSettings.setAllowUniversalAccessFromFileURLs(PackageUtils.isYmk4bPlatform()); // not allow if it is not 4b
        webSettings.setAllowFileAccessFromFileURLs(PackageUtils.isYmk4bPlatform()); // not allow if it is not 4b
        // Append the package name and version info to the default user agent.
        final String userAgent = webSettings.getUserAgentString() + " (" + PfCommons.getAppContext().getPackageName() + " " + BcLib.getShortVersionName() + " " + AnalyticsHelper.getDeviceInfo(PfCommons.getAppContext()) + ")";
        webSettings.setUserAgentString(userAgent);

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(PackageUtils.isYmk4bPlatform()); // not allow if it is not 4b
        webSettings.setAllowContentAccess(true);

        // Enabling DOM (Document Object Model) Storage API
        webSettings.setDomStorageEnabled(true);

        // Enable databases.
        webSettings.setDatabaseEnabled(true);
        // Databases go to a private app directory named database.
        String databasePath = PfCommons.getAppContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databasePath);

        webSettings.setTextZoom(100);

        // The app cache path is set only when the cache directory exists or could be created.
        webCacheDir = getWebCacheDir(PfCommons.getAppContext());
        if (webCacheDir != null) {
            webSettings.setAppCachePath(webCacheDir.getPath());
        }
        updateCacheMode(settings.cacheMode);
        // CookieSyncManager.getInstance throws unless createInstance has run first, so this call
        // must stay ahead of startSync.
        CookieSyncManager.createInstance(getActivity());
        try {
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().acceptCookie();
        } catch (Exception e) {
            Log.debug("WebViewFragment", e.toString());
        }

        CookieSyncManager.getInstance().startSync();

        // The first load passes isTrigger as false, so it always calls webView.loadUrl.
        loadUrl(pendingUrl);
    }

    /**
     * Does nothing before setupWebView has fetched the settings. LOAD_CACHE_ELSE_NETWORK is
     * switched to LOAD_DEFAULT while the network is available, so cached pages are preferred only
     * offline; every other mode is passed through unchanged.
     */
    public final void updateCacheMode(int cacheMode) {
        if (webSettings != null) {
            final int finalCacheMode;
            if (cacheMode == WebSettings.LOAD_CACHE_ELSE_NETWORK && NetworkUtils.isNetworkAvailable()) {
                finalCacheMode = WebSettings.LOAD_DEFAULT;
            } else {
                finalCacheMode = cacheMode;
            }
            Log.debugArgs("WebView updateCacheMode:" + finalCacheMode);
            webSettings.setCacheMode(finalCacheMode);
        }
    }

    public void loadUrlViaJs(String urlString, boolean isTrigger) {
        if (TextUtils.isEmpty(urlString)) {
            ToastHelper.show("[DiscoverFragment] Url is empty");
            return;
        }

        urlString = appendUtmSource(urlString);

        final Uri parsedUrl = Uri.parse(urlString);

        if (parsedUrl.getScheme() == null) {
            urlString = "http://" + urlString;
        }

        if (browserMode) {
            final ApiRequest builderBcUrl = new ApiRequest(urlString);
            builderBcUrl.appendParameter("initial_source", EventLogger.getInitialSource());
            builderBcUrl.appendParameter("initial_id", EventLogger.getInitialId());
            urlString = builderBcUrl.build();
        }

        if (webView != null) {
            final String finalUrlString = urlString;
            Log.debugArgs("WebView Load Url:" + urlString);

            webView.stopLoading();
            // When a page is already loaded and the call is a trigger, the page is told of the new
            // URL through the JS handler instead of being reloaded. If there is no handler,
            // nothing is loaded, yet loading has already been stopped and urlLoaded is still set.
            if (urlLoaded && isTrigger) {
                if (this.jsHandler != null) {
                    YouCamEvent.sendUrlChanged(this.jsHandler, urlString);
                }
            } else {
                webView.loadUrl(urlString);
                UriUtils.handleLoadedUrl(finalUrlString);
            }
            urlLoaded = true;
        } else {
            // Kept here so that setupWebView loads it once the view exists.
            pendingUrl = urlString;
        }
    }

    public void loadUrl(String urlString) {
        loadUrlViaJs(urlString, false);
    }

    public final String appendUtmSource(String urlString) {
        ApiRequest themeWebViewUrlBuilder = new ApiRequest(urlString);
        themeWebViewUrlBuilder.appendParameter("utm_source", utmSource);
        return themeWebViewUrlBuilder.build();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The web view has to exist before the JS handler is built from it. The first loadUrl
        // therefore runs while jsHandler is still null.
        setupWebView();
        setupRefreshLayout();

        if (webView != null) {
            this.jsHandler = new JSEventHandler(webView);
        }
    }

    @Override
    public void onDestroyView() {
        // The web view is destroyed before the base class tears down the view hierarchy.
        destroyWebView();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        resumed = true;
        super.onResume();
    }

    /**
     * configureRefreshLayout runs first. The pull gesture is enabled only when
     * Setting.pullToRefresh is true; otherwise the layout is disabled.
     */
    public final void setupRefreshLayout() {
        if (getView() != null) {
            refreshLayout = (BiDirectionSwipeRefreshLayout) getView().findViewById(R.id.pull_to_refresh_layout);
            if (refreshLayout != null) {
                configureRefreshLayout(refreshLayout);
                if (settings.pullToRefresh) {
                    refreshLayout.setColorSchemeResources(R.color.bc_color_main_style,
                            R.color.bc_color_main_style,
                            R.color.bc_color_main_style,
                            R.color.bc_color_main_style);
                    refreshLayout.setOnRefreshListener(refreshListener);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        }
    }

    /**
     * Any exception is logged and swallowed, whether it comes from the callable or from sending
     * the event. If jsHandler is still null, the NullPointerException it causes is logged the same
     * way.
     */
    public void executeJsEvent(Callable<JSEventHandler.JsEvent> callable) {
        try {
            final JSEventHandler.JsEvent event = callable.call();
            jsHandler.sendEvent(event);
        } catch (Exception e) {
            Log.errorThrowable(TAG, "executeJSEvent exception", e);
        }
    }

    /**
     * Parsed from the WEB_SETTING argument. By default JavaScript and the wide viewport are on,
     * zoom and pull-to-refresh are off, and the cache mode is LOAD_DEFAULT.
     */
    public static class Setting extends Model {
        public boolean javaScriptEnabled = true;
        public boolean wideViewPort = true;
        public boolean builtInZoom;
        public int cacheMode = WebSettings.LOAD_DEFAULT;
        public boolean pullToRefresh;
    }

    public static class ControlJsInterface implements WebJsInterface {
        @Override
        public String getName() {
            return "control";
        }

        @JavascriptInterface
        @Override
        public void action(String action, String data) {
            // do nothing
        }
    }

    /**
     * A page bridge under the name the app's web pages call it by (bcJsBridge); subclasses answer
     * its actions.
     */
    public abstract static class BaseWebJsInterface implements WebJsInterface {
        @Override
        public String getName() {
            return "bcJsBridge";
        }
    }

    public interface WebJsInterface {
        String getName();

        @JavascriptInterface
        void action(String action, String data);
    }
}
