package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Futures;
import com.pf.common.utility.Log;
import com.renvivel.model.network.store.BaseQueryShoppingCartResponse;
import com.renvivel.model.network.store.CheckoutResponse;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.network.NetworkStore;

import java.util.Locale;

import app.daltarex.DaltaRexPrefs;
import app.ui.ToastHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The shopping-cart button of the shopping screens (live shows, consultation calls, skin care,
 * the camera): shows how many items the store cart holds, adds products to it and checks it out.
 * A tap runs the click listener and, when a checkout callback is set, checks the cart out and hands
 * the checkout page's URL to the callback. Cart changes are published to DaltaRexPrefs.
 */
public class ShoppingCartWidget {
    private static final String TAG = "ShoppingCartWidget";

    /** Where the cart was opened from (the checkout's source). */
    public enum SourceType {
        UNDEFINE(""), SHOPCART_CAM("shopcart_cam");

        public final String value;

        SourceType(String value) {
            this.value = value;
        }
    }

    /** Which consultation the purchase is credited to. */
    public enum AffiliateType {
        ONE_ON_ONE_DURING_CALL("1on1_during_call"), ONE_ON_ONE_RECENT_CALL("1on1_recent_call");

        public final String value;

        AffiliateType(String value) {
            this.value = value;
        }
    }

    /** How many items a cart holds. */
    public static final class Summary implements Labeled {
        private final int count;

        Summary(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        public int getItemCount() {
            return count;
        }

        @Override
        public String getName() {
            return String.valueOf(count);
        }

        @Override
        public int getCode() {
            return count;
        }
    }

    /** A cart as the store last answered it: its id (null: no cart yet) and its summary. */
    public static final class Cart implements Labeled {
        @Nullable
        public final String cartId;
        private final Summary summary;

        Cart(@Nullable String cartId, int count) {
            this.cartId = cartId;
            this.summary = new Summary(count);
        }

        public Summary getSummary() {
            return summary;
        }

        @Nullable
        public Long getId() {
            return TextUtils.isEmpty(cartId) ? null : Long.valueOf(cartId);
        }

        @Override
        public String getName() {
            return cartId;
        }

        @Override
        public int getCode() {
            return summary.count;
        }
    }

    /** The cart the web shop pages share: their session cookies and the cart they show. */
    public final class CartState {
        @Nullable
        private String cookie;

        @Nullable
        public String getCookie() {
            return cookie;
        }

        /** The web shop's session changed: its cart is read again. */
        public void setCookie(@Nullable String cookie) {
            this.cookie = cookie;
            if (!TextUtils.isEmpty(cookie)) {
                listen(NetworkStore.INSTANCE.queryCart(getCartId(), cookie), "query cart");
            }
        }

        @Nullable
        public Labeled getSelectedCart() {
            return cart.cartId != null ? cart : null;
        }
    }

    public static final class Builder {
        private final Activity activity;
        private final View button;
        private TextView countView;
        private View.OnClickListener clickListener;
        private FutureCallback<String> checkoutCallback;
        private SourceType sourceType = SourceType.UNDEFINE;
        private AffiliateType affiliateType;
        private String callId;

        public Builder(Activity activity, View button) {
            this.activity = activity;
            this.button = button;
        }

        /** The view that shows the item count. */
        public Builder setNotificationView(TextView view) {
            countView = view;
            return this;
        }

        public Builder setIndicatorView(TextView view) {
            return setNotificationView(view);
        }

        public Builder setIndicatorText(TextView view) {
            return setNotificationView(view);
        }

        public Builder setCartCountView(TextView view) {
            return setNotificationView(view);
        }

        public Builder countView(TextView view) {
            return setNotificationView(view);
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            clickListener = listener;
            return this;
        }

        public Builder setOnCartClickListener(View.OnClickListener listener) {
            return setOnClickListener(listener);
        }

        /** Gets the checkout page's URL when the button checks the cart out. */
        public Builder setCheckoutCallback(FutureCallback<String> callback) {
            checkoutCallback = callback;
            return this;
        }

        public Builder setSourceType(SourceType type) {
            sourceType = type;
            return this;
        }

        public Builder sourceType(SourceType type) {
            return setSourceType(type);
        }

        public Builder setAffiliateType(AffiliateType type) {
            affiliateType = type;
            return this;
        }

        public Builder setCallId(String callId) {
            this.callId = callId;
            return this;
        }

        public ShoppingCartWidget build() {
            return new ShoppingCartWidget(this);
        }
    }

    private final Activity activity;
    private final View button;
    @Nullable
    private final TextView countView;
    @Nullable
    private final View.OnClickListener clickListener;
    @Nullable
    private final FutureCallback<String> checkoutCallback;
    private final SourceType sourceType;
    @Nullable
    private final AffiliateType affiliateType;
    @Nullable
    private final String callId;
    private final CartState cartState = new CartState();
    private Cart cart = new Cart(null, 0);
    private Cart lastCheckout = cart;
    private long baId;

    ShoppingCartWidget(Builder builder) {
        activity = builder.activity;
        button = builder.button;
        countView = builder.countView;
        clickListener = builder.clickListener;
        checkoutCallback = builder.checkoutCallback;
        sourceType = builder.sourceType;
        affiliateType = builder.affiliateType;
        callId = builder.callId;
        button.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            if (checkoutCallback != null) {
                checkout(null);
            }
        });
        BaseQueryShoppingCartResponse saved = DaltaRexPrefs.getShoppingCart();
        if (saved != null) {
            updateCart(saved.cartId, saved.totalQuantity);
        }
        if (!TextUtils.isEmpty(AccountManager.getAccountToken())) {
            listen(NetworkStore.INSTANCE.queryShoppingCart(getCartId(), AccountManager.getAccountToken()), "query cart");
        }
    }

    /** Opens a checkout or cart page in the app's web viewer. */
    public static void openShoppingCart(Activity activity, String url, int pageType, long postId, String title) {
        Intents.openWebView(activity, url, pageType, postId, title, false);
    }

    public static void openCheckoutCart(Activity activity, String url, int pageType, long postId, String title) {
        openShoppingCart(activity, url, pageType, postId, title);
    }

    public void show() {
        button.setVisibility(View.VISIBLE);
    }

    public void hide() {
        button.setVisibility(View.GONE);
    }

    public void setBaId(long baId) {
        this.baId = baId;
    }

    public CartState getCartState() {
        return cartState;
    }

    /** The cart now. */
    public Cart getCartInfo() {
        return cart;
    }

    /** The cart whose items a checkout buys (the cart now). */
    public Cart getCartItems() {
        return cart;
    }

    /** The cart as it was at the last checkout. */
    public Cart getLastCheckout() {
        return lastCheckout;
    }

    @Nullable
    public Long getCartId() {
        return cart.getId();
    }

    /** The store answered the cart: the count shows it and the other cart views hear of it. */
    public void updateCart(@Nullable String cartId, int totalQuantity) {
        cart = new Cart(TextUtils.isEmpty(cartId) ? null : cartId, totalQuantity);
        if (countView != null) {
            countView.setText(String.valueOf(totalQuantity));
            countView.setVisibility(totalQuantity > 0 ? View.VISIBLE : View.GONE);
        }
        BaseQueryShoppingCartResponse value = new BaseQueryShoppingCartResponse();
        value.cartId = cart.cartId;
        value.totalQuantity = totalQuantity;
        DaltaRexPrefs.saveShoppingCart(value);
    }

    /** Adds one of the product to the cart (a new cart when there is none). */
    public void addToCart(String productId) {
        listen(NetworkStore.INSTANCE.addProduct(productId, getCartId()), "add " + productId);
    }

    public void addProduct(String productId) {
        addToCart(productId);
    }

    /** Tells the user the product went into the cart. */
    public void showAddedToCart(String productId) {
        ToastHelper.showLayout(activity, R.layout.add_to_cart);
    }

    public void showProductAdded(String productId) {
        showAddedToCart(productId);
    }

    /** Checks out just this product: its checkout page opens. */
    public void openProduct(String productId) {
        checkout(productId);
    }

    private void checkout(@Nullable String productId) {
        lastCheckout = cart;
        String source = affiliateType != null ? affiliateType.value : sourceType.value;
        String sourceId = callId != null ? callId : baId != 0 ? String.valueOf(baId) : "";
        ListenableFuture<CheckoutResponse> future = NetworkStore.INSTANCE.checkout(getCartId(), productId,
                Locale.getDefault().toString(), source, sourceId);
        Futures.addCallback(future, new FutureCallback<CheckoutResponse>() {
            @Override
            public void onSuccess(CheckoutResponse result) {
                activity.runOnUiThread(() -> {
                    if (checkoutCallback != null) {
                        checkoutCallback.onSuccess(result.targetUrl);
                    } else {
                        openShoppingCart(activity, result.targetUrl, 1, 0L, activity.getString(R.string.ycs_shopping_cart_title));
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.errorThrowable(TAG, "checkout", t);
                if (checkoutCallback != null) {
                    activity.runOnUiThread(() -> checkoutCallback.onFailure(t));
                }
            }
        }, MoreExecutors.directExecutor());
    }

    private void listen(ListenableFuture<? extends BaseQueryShoppingCartResponse> future, String what) {
        Futures.addCallback(future, new FutureCallback<BaseQueryShoppingCartResponse>() {
            @Override
            public void onSuccess(BaseQueryShoppingCartResponse result) {
                activity.runOnUiThread(() -> updateCart(result.cartId, result.totalQuantity));
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.errorThrowable(TAG, what, t);
            }
        }, MoreExecutors.directExecutor());
    }
}
