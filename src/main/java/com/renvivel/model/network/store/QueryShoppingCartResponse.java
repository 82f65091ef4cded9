package com.renvivel.model.network.store;

/**
 * The answer to a shopping-cart query: the cart's id and how many items it holds.
 */
public class QueryShoppingCartResponse extends BaseQueryShoppingCartResponse {
}
