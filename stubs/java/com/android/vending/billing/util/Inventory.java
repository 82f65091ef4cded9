// Stand-in for the Play in-app billing sample's inventory (com.android.vending.billing.util): the
// product details and the purchases one query returned, by product id.
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    public void erasePurchase(String sku) {
        purchaseMap.remove(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(purchaseMap.keySet());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    /**
     * Public here, unlike the billing sample, where this and addPurchase are package-private so
     * only IabHelper's queries fill an inventory.
     */
    public void addSkuDetails(SkuDetails d) {
        skuMap.put(d.getSku(), d);
    }

    public void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
