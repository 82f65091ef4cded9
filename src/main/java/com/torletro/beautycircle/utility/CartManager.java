/*
 * Keeps the shopping cart summary, an id and a total item count, in DaltaRexPrefs and hands it out
 * as Labeled values whose name is the cart id and whose code is the quantity. saveCart and
 * refreshCart write the stored cart, getCart reads it once, and observeCart maps the prefs
 * observable into the same form. refreshCart works only from a cart that was stored earlier with a
 * numeric id.
 */
package com.torletro.beautycircle.utility;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.beautycircle.model.network.NetworkStore;
import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.model.network.store.BaseQueryShoppingCartResponse;
import com.renvivel.model.network.store.QueryShoppingCartResponse;

import io.reactivex.functions.Function;
import app.futures.FutureCallbacks;
import app.daltarex.DaltaRexPrefs;
import io.reactivex.Observable;

public class CartManager {
    public final class CartInfo implements Labeled {
        public final String cartId;
        public final int totalQuantity;

        public CartInfo(String cartId, int totalQuantity) {
            this.cartId = cartId;
            this.totalQuantity = totalQuantity;
        }

        @Override
        public int getCode() {
            return totalQuantity;
        }

        @Override
        public String getName() {
            return cartId;
        }
    }

    /**
     * Reads the cart last saved in DaltaRexPrefs. Returns null when no cart is stored.
     */
    public Labeled getCart() {
        BaseQueryShoppingCartResponse cartResp = DaltaRexPrefs.getShoppingCart();
        if (cartResp != null) {
            return new CartInfo(cartResp.cartId, cartResp.totalQuantity);
        } else {
            return null;
        }
    }

    /**
     * Only re-queries a cart already stored: its id is parsed as a Long, for example "1024"
     * becomes 1024, and a successful response overwrites the stored cart. A non-numeric id throws
     * NumberFormatException, which the catch absorbs so no query is sent; a network failure is
     * ignored and the old cart stays.
     */
    public void refreshCart(String accessToken) {
        Labeled cartInfo = getCart();
        if (cartInfo != null) {
            try {
                Long cartId = Long.parseLong(cartInfo.getName());
                FutureCallbacks.addCallback(NetworkStore.INSTANCE.queryShoppingCart(cartId, accessToken), new FutureCallback<QueryShoppingCartResponse>() {
                    @Override
                    public void onSuccess(QueryShoppingCartResponse result) {
                        DaltaRexPrefs.saveShoppingCart(result);
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
            } catch (Throwable t) {}
        }
    }

    public void saveCart(String cartId, int totalQuantity) {
        // Only id and quantity are set on the new response object, and it replaces whatever cart
        // was stored.
        BaseQueryShoppingCartResponse cartResp = new BaseQueryShoppingCartResponse();
        cartResp.cartId = cartId;
        cartResp.totalQuantity = totalQuantity;
        DaltaRexPrefs.saveShoppingCart(cartResp);
    }

    public void clearCart(String accessToken) {
        DaltaRexPrefs.clearShoppingCart();
    }

    public Observable<Labeled> observeCart() {
        return DaltaRexPrefs.getShoppingCartObservable().map(new Function<BaseQueryShoppingCartResponse, Labeled>() {
            @Override
            public Labeled apply(@NonNull BaseQueryShoppingCartResponse cartResp) {
                // A null or empty id maps to CartInfo("", -1) instead of null, because an RxJava
                // map function may not return null; subscribers can recognise the no-cart case by
                // quantity -1.
                if (!TextUtils.isEmpty(cartResp.cartId)) {
                    return new CartInfo(cartResp.cartId, cartResp.totalQuantity);
                }

                return new CartInfo("", -1);
            }
        });
    }
}
