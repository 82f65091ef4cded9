/*
 * Hosts a shopping-cart web page and keeps it in step with the app through URL interception and
 * events. shouldOverrideUrlLoading first tries the page-ready and cart UrlHandlers, then the app
 * schemes, then lets http(s) load in the WebView and opens anything else externally. onCreate
 * sends the current account and cart state to the page, and an AccountChangeListener, registered
 * there and removed in onDestroy, turns later login, logout and account changes into page events.
 * Cart changes reported by the page are written back through SkinCareDaily.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import analytics.RegisterEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareDaily;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.js.UrlHandler;
import com.torletro.beautycircle.utility.js.YouCamEvent;
import com.google.common.collect.ImmutableList;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.model.network.store.BaseQueryShoppingCartResponse;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import deeplink.UriParser;

public class ShopCartWebViewActivity extends WebViewerExActivity {
  private AccountChangeListener accountListener;
  private UserInfo userInfo;
  private String accountId;
  /**
   * Handlers are tried in this order, and the loop stops at the first one whose handles returns
   * true.
   */
  final List<UrlHandler> cartUrlHandlers = ImmutableList.of(new WebReadyHandler(), new CartUrlHandler());
  @Override
  public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
    final Uri uri;
    try {
      // Uri.parse throws NullPointerException for a null url; that case falls back to the
      // superclass.
      uri = Uri.parse(url);
    } catch (NullPointerException e) {
      return super.shouldOverrideUrlLoading(webView, url);
    }
    boolean carHandler = false;
    for (UrlHandler handler : cartUrlHandlers) {
      carHandler = handler.handles(uri);
      if (carHandler) {
        break;
      }
    }
    // Returning true keeps the WebView from loading the URL. An unmatched https link returns false
    // and loads in place, while a scheme such as mailto returns whatever Intents.openUri reports.
    if (!carHandler && !handleAppScheme(uri)) {
      final String scheme = uri.getScheme();
      if (!TextUtils.isEmpty(scheme) && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
        return false;
      } else {
        return Intents.openUri(this, uri);
      }
    }
    return true;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    hideProgress();
  }

  @Override
  public void onNetworkFailure(int statusCode) {
    hideProgress();
    if (NetworkUtils.isNetworkError(statusCode)) {
      Log.debug("ShopCartWebViewActivity", "showNetworkFailMessage: " + statusCode);
      showError(true);
    }
  }

  private boolean handleAppScheme(Uri uri) {
    // Only the three app schemes from resources count here; any other scheme returns false so the
    // caller can decide.
    if (!Globals.getInstance().getString(R.string.appscheme).equalsIgnoreCase(uri.getScheme()) &&
      !Globals.getInstance().getString(R.string.bc_scheme).equalsIgnoreCase(uri.getScheme()) &&
      !Globals.getInstance().getString(R.string.bc_appscheme).equalsIgnoreCase(uri.getScheme())) {
      return false;
    }
    final UriParser.ParsedUri uriParts = UriParser.parse(uri);
    // A back host, a redirect host and an unknown host all return true, so no app-scheme URL ever
    // loads in the WebView.
    if (uriParts.host.equals(Globals.getInstance().getString(R.string.bc_host_action_back))) {
      handleBack();
    } else if (uriParts.host.equals(getString(R.string.host_redirect))) {
      Intent intent = new Intent().setClass(this, DeepLinkActivity.class).setData(uri);
      startActivity(intent);

    }
    return true;
  }

  @Override
  public boolean handleBack() {
    // The progress indicator is hidden before the superclass handles the back step.
    hideProgress();
    return super.handleBack();
  }

  /**
   * Installed with setCancelListener in onCreate; cancelling needs nothing further.
   */
  private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
    @Override
    public void onCancel(DialogInterface dialog) {
      // Cancelling needs no extra handling.
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelListener(cancelListener);

    userInfo = AccountManager.getUserInfo();
    // Kept as a string so the listener can compare it with TextUtils.equals later.
    accountId = String.valueOf(AccountManager.getUserId());
    YouCamEvent.sendCountryUpdated(jsEventHandler, accountId);
    accountListener = new AccountChangeListener(this);
    AccountManager.addUserInfoListener(accountListener);
    // The cart event is sent only when a cart is cached.
    BaseQueryShoppingCartResponse cart = SkinCareDaily.getShoppingCart();
    if (cart != null) {
      YouCamEvent.sendCartUpdated(jsEventHandler, cart.cartId, cart.totalQuantity);
    }
  }

  /**
   * Holds the activity weakly so AccountManager's listener list does not keep a destroyed activity
   * alive; a cleared reference makes the callback return at once.
   */
  private static final class AccountChangeListener implements AccountManager.UserInfoListener {
    private final WeakReference<ShopCartWebViewActivity> activityRef;

    private AccountChangeListener(ShopCartWebViewActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onUserInfoChanged(UserInfo info) {
      final ShopCartWebViewActivity activity = activityRef.get();
      if (activity == null){
        return;
      }
      // noInfo marks a login, where the activity had no user and now gets one. logout marks an
      // activity that had a user while the account name is now empty. Example: a stored null
      // userInfo plus a non-null info sends a session-created event with info.id.
      boolean noInfo = activity.userInfo == null && info != null;
      boolean logout = activity.userInfo != null && TextUtils.isEmpty(AccountManager.getAccountName());
      if (noInfo) {
        AccountManager.AccountSource accountSource = AccountManager.getAccountSource();
        String source = accountSource != null ? accountSource.toString() : null;
        YouCamEvent.sendSessionCreated(activity.jsEventHandler, info.id, AccountManager.getAccountName(), source, RegisterEvent.getSourceType());
      } else if (logout) {
        // fire logout event.
        YouCamEvent.sendSessionDeleted(activity.jsEventHandler);
      }
      // When the user id differs from the stored one, the new id is kept and the country update is
      // sent again.
      if (!TextUtils.equals(activity.accountId, String.valueOf(AccountManager.getUserId()))) {
        activity.accountId = String.valueOf(AccountManager.getUserId());
        YouCamEvent.sendCountryUpdated(activity.jsEventHandler, activity.accountId);
      }
      // After a logout the stored info is cleared so the next login counts as noInfo again.
      activity.userInfo = logout ? null : info;
    }
  }

  @Override
  public void onDestroy() {
    AccountManager.removeUserInfoListener(accountListener);
    super.onDestroy();
  }

  @Override
  public void onPause() {
    Globals.getInstance().setCurrentPage("skinCareDailyActivity");
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    Globals.getInstance().setCurrentPage("skinCareDailyActivity");
    // Each resume tells the page it is shown again, as long as the handler exists.
    if (jsEventHandler != null) {
      YouCamEvent.sendViewShowed(jsEventHandler);
    }
  }

  private final class WebReadyHandler extends UrlHandler {

    WebReadyHandler() {
      super("ymk",
        Globals.getInstance().getString(R.string.host_web_ready));
    }

    @Override
    public void handle(@NonNull Uri uri) {
      // The page loads this URL to say it is ready; marking jsEventHandler ready lets the events
      // queued for the page go out.
      jsEventHandler.markReady();
    }
  }

  private final class CartUrlHandler extends UrlHandler {
    CartUrlHandler() {
      super("ymk",
        Globals.getInstance().getString(R.string.host_shop_cart));
    }

    @Override
    public void handle(@NonNull Uri uri) {
      UriParser.ParsedUri parse = UriParser.parse(uri);
      // For "update", an id of abc with a count of 3 calls updateCart("abc", 3). A missing count
      // skips the update, a non-numeric count throws from parseInt, and unknown actions are
      // ignored.
      switch (parse.action) {
        case "update":
          String id = uri.getQueryParameter("id");
          String q = uri.getQueryParameter("count");
          if (q != null) {
            updateCart(id, Integer.parseInt(q));
          }
          break;
        case "delete":
          id = uri.getQueryParameter("id");
          // "delete" stores the given id as the cart id through saveShoppingCartId.
          SkinCareDaily.saveShoppingCartId(id);
          break;

      }
    }

    private void updateCart(String cartId, int q) {
      // Only an existing cached cart is changed; without one nothing is saved and no event is
      // sent.
      BaseQueryShoppingCartResponse response = SkinCareDaily.getShoppingCart();
      if (response != null) {
        response.cartId = cartId;
        response.totalQuantity = q;
        SkinCareDaily.updateShoppingCart(response);
        YouCamEvent.sendCartUpdated(jsEventHandler, cartId, q);
      }
    }
  }
}
