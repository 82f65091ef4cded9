// Stand-in for the Play in-app billing sample's helper (com.android.vending.billing.util), which
// talks to the Play Store's billing service. That service can't be had here, so this one connects
// to nothing: setup succeeds, every inventory query answers with the details of the products asked
// for that the store sells (the subscription plans and win-back offers of the local server's store
// data, store/products.json, whose ids the app's server answer names) and no purchases, and a
// purchase or upgrade flow ends with BILLING_UNAVAILABLE. The app stays unpaid.
// Only a test's own call to recordTestPurchase puts a purchase in later inventories.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** Purchases recorded by tests, by product id: the only way anything becomes owned here. */
    private static final Map<String, Purchase> recordedPurchases = new ConcurrentHashMap<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, ArrayList<Purchase> purchases);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface QueryPurchaseHistoryListener {
        void onQueryPurchaseHistoryFinished(IabResult result, List<String> purchaseHistory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * Both arguments are ignored here, whereas the sample's helper keeps the context and uses the
     * key to check each purchase's signature.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the store reports this product as owned in every later inventory query.
     */
    public static Purchase recordTestPurchase(String itemType, String sku, String orderId, String token) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("orderId", orderId);
        o.put("productId", sku);
        o.put("purchaseTime", System.currentTimeMillis());
        o.put("purchaseState", 0);
        o.put("token", token);
        o.put("autoRenewing", ITEM_TYPE_SUBS.equals(itemType));
        Purchase purchase = new Purchase(itemType, o.toString(), "");
        recordedPurchases.put(sku, purchase);
        return purchase;
    }

    /** For tests only: forgets the purchases recorded so far. */
    public static void clearTestPurchases() {
        recordedPurchases.clear();
    }

    /**
     * Only these six codes have a text here; any other code, including the helper's own negative
     * error codes that the sample describes, comes back as the number followed by ":Unknown".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item unavailable";
            case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
            default: return code + ":Unknown";
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        setupDone = true;
        handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
        purchaseListener = null;
    }

    /**
     * Owned products come only from recordedPurchases and only for ids listed in moreSkus, so a
     * null list gives an empty inventory; the sample's helper asks the store for every owned
     * purchase regardless of the list.
     */
    public void queryInventoryAsync(final ArrayList<String> moreSkus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inventory = new Inventory();
        if (moreSkus != null) {
            Map<String, SkuDetails> sold = storeProducts();
            for (String sku : moreSkus) {
                if (sold.containsKey(sku)) {
                    inventory.addSkuDetails(sold.get(sku));
                }
                Purchase purchase = recordedPurchases.get(sku);
                if (purchase != null) {
                    inventory.addPurchase(purchase);
                }
            }
        }
        handler.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    public void queryPurchaseHistoryAsync(String itemType, final QueryPurchaseHistoryListener listener) {
        checkSetupDone("queryPurchaseHistory");
        final List<String> history = new ArrayList<>();
        for (Purchase purchase : recordedPurchases.values()) {
            if (itemType == null || itemType.equals(purchase.getItemType())) {
                history.add(purchase.getSku());
            }
        }
        handler.post(() -> listener.onQueryPurchaseHistoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase history refresh successful."), Collections.unmodifiableList(history)));
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, OnIabPurchaseFinishedListener listener) {
        checkSetupDone("launchPurchaseFlow");
        purchaseListener = listener;
        handler.post(() -> {
            OnIabPurchaseFinishedListener l = purchaseListener;
            if (l != null) {
                l.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service to buy " + sku + " from"), null);
            }
        });
    }

    public void launchUpgradeFlow(Activity act, String skuFrom, String skuTo, String itemType, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, skuTo, itemType, listener);
    }

    public void removePurchaseListener() {
        purchaseListener = null;
    }

    /**
     * Consuming here only removes a purchase recorded under the same product id; a null or
     * unrecorded purchase ends with ITEM_NOT_OWNED rather than reaching a store.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        final boolean owned = purchase != null && recordedPurchases.remove(purchase.getSku()) != null;
        handler.post(() -> listener.onConsumeFinished(purchase, owned
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned")));
    }

    /** The store's products by id, from the local server's store data; none when it can't be read. */
    private static Map<String, SkuDetails> storeProducts() {
        Map<String, SkuDetails> sold = new ConcurrentHashMap<>();
        File data = new File(System.getProperty("localserver.data", "stubs/server/data"), "store/products.json");
        try {
            JSONObject products = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
            for (String list : new String[] {"subscriptions", "winBackOffers"}) {
                JSONArray plans = products.getJSONArray(list);
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject plan = plans.getJSONObject(i);
                    String price = plan.getString("price");
                    JSONObject details = new JSONObject();
                    details.put("productId", plan.getString("pid"));
                    details.put("type", ITEM_TYPE_SUBS);
                    details.put("price", price);
                    // Only digits and dots of the price text are kept before shifting six places,
                    // so "$4.99" becomes 4990000.
                    details.put("price_amount_micros", new BigDecimal(price.replaceAll("[^0-9.]", "")).movePointRight(6).toBigInteger().toString());
                    details.put("price_currency_code", products.getString("currency"));
                    details.put("title", plan.getString("title"));
                    sold.put(plan.getString("pid"), new SkuDetails(ITEM_TYPE_SUBS, details.toString()));
                }
            }
        } catch (Exception e) {
            sold.clear();
        }
        return sold;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }
}
