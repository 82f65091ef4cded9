package com.renvivel.model.network.store;

import com.renvivel.model.Model;

import android.text.TextUtils;

/**
 * The store's product for one SKU item: what it is, its pages, its prices (as the store sends
 * them: numbers as text, and formatted with the currency) and whether it can be bought.
 */
public class QueryProductBySkuResponse extends Model {
    public String productId;
    public String skuGuid;
    public String skuItemGuid;
    public String skuType;
    public String productName;
    public String brandName;
    public String imageUrl;
    public String ycsUrl;
    public String purchaseUrl;
    public String originalPrice;
    public String sellingPrice;
    public String formattedOriginalPrice;
    public String formattedSellingPrice;
    public boolean isSoldOut;
    public boolean isBuyable;
    public boolean isAbleToAddToCart;

    public boolean hasOriginalPrice() {
        return !TextUtils.isEmpty(formattedOriginalPrice);
    }

    /** Sold below its original price. */
    public boolean isOnSale() {
        try {
            return hasOriginalPrice() && Float.parseFloat(sellingPrice) < Float.parseFloat(originalPrice);
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }
}
