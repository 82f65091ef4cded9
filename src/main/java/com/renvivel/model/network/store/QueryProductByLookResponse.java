package com.renvivel.model.network.store;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's product for a look: the look's own entry (name, prices, pages) and the products of
 * the SKUs the look wears (productRefs).
 */
public class QueryProductByLookResponse extends Model {
    public String lookGuid;
    public String productId;
    public String skuGuid;
    public String skuItemGuid;
    public String skuType;
    public String sourceType;
    public String productName;
    public String brandName;
    public String imageUrl;
    public String purchaseUrl;
    public String targetUrl;
    public String originalPrice;
    public String sellingPrice;
    public String formattedOriginalPrice;
    public String formattedSellingPrice;
    public boolean isSoldOut;
    public boolean isAbleToAddToCart;
    public List<QueryProductBySkuResponse> productRefs = new ArrayList<>();
}
