/*
 * Hosts the store's web page inside a YcsShopFragment child, created on the first onPageShown from
 * the store home URL in the cached init response. A progress dialog is shown while a page loads
 * and hidden on every onPageLoaded. onFirstLoad reloads the store URL and sets urlPending, so the
 * web history is wiped once that page arrives. Deep links raised by the page are dispatched by
 * host in handleDeepLink. Back presses walk the web history before falling through to the base
 * fragment.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.LiveIntentUtils;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;

import java.util.Locale;

import analytics.RegisterEvent;
import deeplink.UriParser;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.ui.ToastHelper;
import intents.ActivityLauncher;
import app.util.ResourceUtils;

public class ShopCameraFragment extends BasePagingFragment implements YcsShopFragment.ShopListener {
    /**
     * Store home URL; it stays null until addShopFragment finds one in the init response, and
     * while it is empty onFirstLoad does not reload.
     */
    public String storeUrl;
    public YcsShopFragment shopFragment;
    /**
     * Set while a store reload started by onFirstLoad is in flight; onPageLoaded clears it on the
     * first page whose URL contains storeUrl.
     */
    public boolean urlPending;

    @Override
    public void onFirstLoad() {
        super.onFirstLoad();
        // Reloads only when the child web page has already finished loading once and a store URL
        // is known.
        if (shopFragment != null && shopFragment.isLoaded() && !TextUtils.isEmpty(storeUrl)) {
            showProgress();
            shopFragment.loadUrl(storeUrl);
            urlPending = true;
        }
    }

    public final void hideProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).hideProgressDialog();
        }
    }

    public final void showProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    public final void addShopFragment() {
        // The child is created at most once, so repeated onPageShown calls keep the same web view
        // and its history.
        if (shopFragment != null) {
            return;
        }
        showProgress();
        shopFragment = new YcsShopFragment();
        YcsShopFragment.Setting setting = new YcsShopFragment.Setting();
        // Serves cached resources whenever they are present, even stale ones, and goes to the
        // network only for what is not cached.
        setting.supportCacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
        Bundle bundle = new Bundle();
        // Without an init response or a store entry, the web URL argument is left out and storeUrl
        // keeps its previous value.
        Key.Init.Response initResponse = FeatureFlags.response;
        if(initResponse != null){
            Key.Init.Response.Store store = initResponse.store;
            if (store != null) {
                storeUrl = store.home;
                bundle.putString("YcsShopFragment_PARAM_WEB_URL", storeUrl);
            }
        }
        bundle.putString("YcsShopFragment_WEB_SETTING", setting.toString());
        bundle.putBoolean("ShopCameraMode", true);
        shopFragment.setArguments(bundle);
        // Commits synchronously so the child is attached before this method returns, and tolerates
        // being called after state was saved, at the cost of that state.
        getChildFragmentManager().beginTransaction().replace(ViewIds.web_fragment_container, shopFragment).commitNowAllowingStateLoss();
    }

    @Override
    public boolean handleDeepLink(Uri uri) {
        String scheme = uri.getScheme();
        // Claims any URI with one of these three schemes, compared ignoring case, and returns true
        // even when the host matches no branch below. Other schemes return false so the caller can
        // handle them.
        if ("ymk".equalsIgnoreCase(scheme) ||
                ResourceUtils.getString(StringResources.bc_scheme).equalsIgnoreCase(scheme) ||
                ResourceUtils.getString(StringResources.bc_scheme_ybc).equalsIgnoreCase(scheme)) {
            UriParser.ParsedUri uriParts = UriParser.parse(uri);
            if (uriParts.host.equals(ResourceUtils.getString(StringResources.bc_host_action))) {
                if (uriParts.action.equals(ResourceUtils.getString(StringResources.host_shopmakeupcam))) {
                    Intents.openUri(getActivity(), uri);
                }
            } else if (uriParts.host.equals(ResourceUtils.getString(StringResources.bc_host_action_redirect))) {
                if (getActivity() != null) {
                    startActivity(new Intent().setClass(getActivity(), DeepLinkActivity.class).setData(uri));
                }
            } else if (uriParts.host.equals(ResourceUtils.getString(StringResources.bc_host_action_back))) {
                handleBackPress();
            } else if (uriParts.host.equals(ResourceUtils.getString(StringResources.bc_host_post))) {
                loadPost(uriParts.id);
            } else if (uriParts.host.equals(ResourceUtils.getString(StringResources.bc_host_live))) {
                String sourceType = uri.getQueryParameter("sourceType");
                if (TextUtils.isEmpty(sourceType)) {
                    // A live-room link without its own sourceType is reported as "DeepLink".
                    sourceType = "DeepLink";
                }
                Intents.openLiveRoom(getActivity(), String.valueOf(uriParts.id), sourceType);
            } else if (uriParts.host.equals(ResourceUtils.getString(StringResources.bc_host_signup_dialog))) {
                // Reads the lower-case "title" query parameter as the sign-in page title.
                String pageTitle = uri.getQueryParameter("Title".toLowerCase(Locale.US));
                String sourceType = uri.getQueryParameter("sourceType");
                RegisterEvent.setSourceType(sourceType);
                AccountManager.requestAccountToken(getActivity(), pageTitle, new AccountManager.LoginCallback() {
                    @Override
                    public void onSuccess(String accountToken) {
                    }

                    @Override
                    public void onCancel() {
                        ToastHelper.show("Get AccountToken Cancel");
                    }

                    @Override
                    public void onFail() {
                        ToastHelper.show("Get AccountToken Fail");
                    }
                });
            } else if (uriParts.host.equals(ResourceUtils.getString(StringResources.bc_host_mycoin))) {
                LiveIntentUtils.openCoinBalance(getActivity());
            }
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(LayoutRes2.bc_fragment_pf_shop, container, false);
        return view;
    }

    @Override
    public void onPageShown(int page) {
        super.onPageShown(page);
        addShopFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a page that is currently shown resumes or stops its web view.
        if (shopFragment != null && shown) {
            shopFragment.resumeWebView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (shopFragment != null && shown) {
            shopFragment.stopWebView();
        }
    }

    @Override
    public void onPageLoaded(String url) {
        // Any URL that contains storeUrl as a substring matches, so the store page with extra
        // query parameters still clears the history. The progress dialog is hidden for every load
        // either way.
        if (urlPending && !TextUtils.isEmpty(url) && url.contains(storeUrl)) {
            shopFragment.clearHistory();
            urlPending = false;
        }
        hideProgress();
    }

    @Override
    public void onLoadError(int webErrorCode, String description, String failingUrl) {
        // Shows the network error dialog for any web error, whatever its code or URL.
        showNetworkErrorDialog(true);
    }

    @Override
    public void onRefreshShop() {
        if (shopFragment != null) {
            shopFragment.refresh();
        }
    }

    /**
     * The query task most recently started by loadPost; it is used to detect cancellation and
     * cleared once the task finishes.
     */
    public PromisedTask.ResultTask<CompletePost> postTask;

    public void loadPost(final long postId) {
        NetworkPost.queryCompletePost(null, postId, null).chainTo(postTask = new PromisedTask.ResultTask<CompletePost>() {
            @Override
            public void onResult(CompletePost completePost) {
                // The task is read before clearTask nulls the field. The post opens only when it
                // has a main post and that task was not cancelled.
                PromisedTask.ResultTask<?> task = postTask;
                clearTask();
                if (completePost != null && completePost.mainPost != null && (task == null || !task.isCancelled())) {
                    Intents.openPostDetail(getActivity(), postId, true, 0, "ymk", null, "YMK_Cam");
                }
            }

            public final void clearTask() {
                // Clears the field only if it still refers to this task, so an older query that
                // finishes late cannot drop a newer one.
                if (postTask == this) {
                    postTask = null;
                }
            }

            @Override
            public void cancel() {
                super.cancel();
                clearTask();
            }

            @Override
            public void onErrorCode(int errorCode) {
                // Error code 524 shows the post-not-found dialog in place of the default error
                // handling.
                if (errorCode == 524) {
                    DialogUtils.showPostNotFoundDialog(getActivity(), true);
                } else {
                    super.onErrorCode(errorCode);
                    clearTask();
                }
            }
        });
    }

    @Override
    public boolean handleBackPress() {
        // Web history gets the back press first; the base handling runs only when the shop cannot
        // go back.
        return canGoBackInShop() || super.handleBackPress();
    }

    public boolean isShopLoaded() {
        return shopFragment != null && shopFragment.isLoaded();
    }

    public final boolean canGoBackInShop() {
        // When offline, the web history is skipped and back goes to the base fragment; goBack is
        // called only when connected and the child exists.
        return NetworkUtils.isConnected() && shopFragment != null && shopFragment.goBack();
    }
}
