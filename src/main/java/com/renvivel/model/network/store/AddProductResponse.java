package com.renvivel.model.network.store;

/**
 * The answer to adding a product to the shopping cart: the cart it went into (a new one when no
 * cart was given) and the cart's item count after adding.
 */
public class AddProductResponse extends BaseQueryShoppingCartResponse {
}
