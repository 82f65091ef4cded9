package com.torletro.beautycircle.controller.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvivel.model.Model;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.beautycircle.utility.js.UrlInterceptor;

import app.util.ResourceUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The web shop in a page: loads the address of the argument YcsShopFragment_PARAM_WEB_URL with the
 * settings of YcsShopFragment_WEB_SETTING (a Setting as JSON). Links that are not web pages go to
 * the host's ShopListener (the parent fragment, else the activity), which also hears when a page
 * loaded or failed.
 */
public class YcsShopFragment extends Fragment {

    /** What the shop's host hears. */
    public interface ShopListener {
        /** An app link the shop opened; true when the host acted on it. */
        boolean handleDeepLink(Uri uri);

        void onPageLoaded(String url);

        void onLoadError(int webErrorCode, String description, String failingUrl);

        /** The shop asks to be shown afresh (its refresh link). */
        void onRefreshShop();
    }

    /** The web view's settings. */
    public static class Setting extends Model {
        /** A WebSettings cache mode. */
        public int supportCacheMode = WebSettings.LOAD_DEFAULT;
    }

    /**
     * The shop's cart links (scheme://shop_cart?cookie=...): the cart the shop pages share takes the
     * shop's session cookie and is read again.
     */
    public static class ShopUrlInterceptor implements UrlInterceptor {
        private final String scheme;
        private final ShoppingCartWidget.CartState cartState;

        public ShopUrlInterceptor(@NonNull String scheme, @NonNull ShoppingCartWidget.CartState cartState) {
            this.scheme = scheme;
            this.cartState = cartState;
        }

        @Override
        public boolean shouldIntercept(@NonNull Uri uri) {
            if (!scheme.equalsIgnoreCase(uri.getScheme()) || !ResourceUtils.getString(R.string.host_shop_cart).equalsIgnoreCase(uri.getHost())) {
                return false;
            }
            String cookie = uri.isHierarchical() ? uri.getQueryParameter("cookie") : null;
            if (!TextUtils.isEmpty(cookie)) {
                cartState.setCookie(cookie);
            }
            return true;
        }
    }

    @Nullable
    private WebView webView;
    private boolean loaded;

    @Nullable
    private ShopListener getListener() {
        if (getParentFragment() instanceof ShopListener) {
            return (ShopListener) getParentFragment();
        }
        return getActivity() instanceof ShopListener ? (ShopListener) getActivity() : null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final WebView view = new WebView(inflater.getContext());
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Setting setting = Model.parseFromJSON(Setting.class, args.getString("YcsShopFragment_WEB_SETTING"));
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.getSettings().setCacheMode(setting != null ? setting.supportCacheMode : WebSettings.LOAD_DEFAULT);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest request) {
                final Uri uri = request.getUrl();
                final String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    return false;
                }
                ShopListener listener = getListener();
                if (listener != null && "refresh".equalsIgnoreCase(uri.getHost())) {
                    listener.onRefreshShop();
                    return true;
                }
                return listener != null && listener.handleDeepLink(uri);
            }

            @Override
            public void onPageFinished(WebView v, String url) {
                loaded = true;
                ShopListener listener = getListener();
                if (listener != null) {
                    listener.onPageLoaded(url);
                }
            }

            @Override
            public void onReceivedError(WebView v, WebResourceRequest request, WebResourceError error) {
                ShopListener listener = getListener();
                if (request.isForMainFrame() && listener != null) {
                    listener.onLoadError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
                }
            }
        });
        webView = view;
        String url = args.getString("YcsShopFragment_PARAM_WEB_URL");
        if (!TextUtils.isEmpty(url)) {
            view.loadUrl(url);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
    }

    /** Whether a page finished loading. */
    public boolean isLoaded() {
        return loaded;
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void stopWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    /** Back in the shop's own history; false when it has no earlier page. */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }
}
