package com.renvivel.model.network.store;

/**
 * The answer to checking a shopping cart out: the cart and the web page (targetUrl) where the
 * user finishes the order.
 */
public class CheckoutResponse extends BaseQueryShoppingCartResponse {
    public String targetUrl;
}
