package com.renvivel.model.network.store;

import com.renvivel.model.Model;

/**
 * The store's shopping cart as the cart query answers it and as the app keeps it: the cart's id
 * and how many items it holds.
 */
public class BaseQueryShoppingCartResponse extends Model {
    public String cartId;
    public int totalQuantity;
}
