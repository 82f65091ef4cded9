package ycl.daltarex.pages.live;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.renvivel.model.network.store.QueryProductByLookResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ycl.daltarex.model.Live;

/**
 * The SKUs a live shows (LiveApiEndpoints.fetchSkuInfo), and the product list built from them for
 * the live's SKU items.
 */
public class LiveSkuInfo {
    public static class GetSkuResponse extends Model {
        public ArrayList<Sku> skus = new ArrayList<>();
    }

    public static class Sku extends Model {
        public String skuGUID;
        public String type;
        public String name;
        public String vendor;
        public String imageUrl;
        public String actionUrl;
        public ArrayList<Item> items = new ArrayList<>();
    }

    /** One shade (SKU item) of a SKU, with its price and where to buy it. */
    public static class Item extends Model {
        public String itemGUID;
        public String name;
        public String imageUrl;
        public String purchaseUrl;
        public String sellingPrice;
        public String originalPrice;
    }

    /**
     * One product for each of the live's SKU items whose SKU and item are known, in the live's
     * order; a condition result for the item overrides its prices and marks it sold out.
     */
    public static List<QueryProductByLookResponse> buildProducts(Collection<Sku> skus, Collection<Live.SkuItem> skuItems,
                                                                 Collection<LiveConditionInfo.Result> conditions) {
        final List<QueryProductByLookResponse> products = new ArrayList<>();
        if (skus == null || skuItems == null) {
            return products;
        }
        for (Live.SkuItem skuItem : skuItems) {
            final Sku sku = findSku(skus, skuItem.skuGUID);
            final Item item = sku != null ? findItem(sku, skuItem.itemGUID) : null;
            if (item == null) {
                continue;
            }
            final QueryProductByLookResponse product = new QueryProductByLookResponse();
            product.productId = item.itemGUID;
            product.skuGuid = sku.skuGUID;
            product.skuItemGuid = item.itemGUID;
            product.skuType = sku.type;
            product.productName = TextUtils.isEmpty(item.name) ? sku.name : sku.name + " " + item.name;
            product.brandName = sku.vendor;
            product.imageUrl = TextUtils.isEmpty(item.imageUrl) ? sku.imageUrl : item.imageUrl;
            product.purchaseUrl = TextUtils.isEmpty(item.purchaseUrl) ? sku.actionUrl : item.purchaseUrl;
            product.targetUrl = product.purchaseUrl;
            product.sellingPrice = item.sellingPrice;
            product.originalPrice = item.originalPrice;
            product.isAbleToAddToCart = !TextUtils.isEmpty(product.purchaseUrl);
            if (conditions != null) {
                for (LiveConditionInfo.Result c : conditions) {
                    if (item.itemGUID.equals(c.itemGuid)) {
                        product.isSoldOut = c.isSoldOut;
                        product.isAbleToAddToCart = product.isAbleToAddToCart && !c.isSoldOut;
                        if (c.sellingPrice != null) {
                            product.sellingPrice = c.sellingPrice;
                        }
                        if (c.originalPrice != null) {
                            product.originalPrice = c.originalPrice;
                        }
                    }
                }
            }
            product.formattedSellingPrice = product.sellingPrice;
            product.formattedOriginalPrice = product.originalPrice;
            products.add(product);
        }
        return products;
    }

    private static Sku findSku(Collection<Sku> skus, String guid) {
        for (Sku s : skus) {
            if (s.skuGUID != null && s.skuGUID.equals(guid)) {
                return s;
            }
        }
        return null;
    }

    private static Item findItem(Sku sku, String guid) {
        for (Item i : sku.items) {
            if (i.itemGUID != null && i.itemGUID.equals(guid)) {
                return i;
            }
        }
        return null;
    }
}
