/*
 * Serializes in-app billing requests on one IabHelper through a FIFO queue of tasks, so only the
 * task at the head uses the helper at a time. purchase, upgrade and the two query methods check
 * billingState, wrap the caller's listener in an IabHelper callback and enqueue a BillingTask.
 * Each task's callback logs, forwards the result and calls finish, which removes the task and
 * starts the next one. The constructor enqueues a SetupTask first, so later requests start only
 * after setup has set billingState. In test mode, purchases use a confirmation dialog and a fake
 * Purchase, and inventory results are filled from IabConfig.
 */
package inapp.billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.appinfo.PfCommons;
import app.util.CollectionUtils;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.renvivel.billing.IabConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import w.dialogs.AlertDialog;

public class BillingManager extends ActivityResultHandler {
    // Codes held in billingState and reported to the listeners.
    public static final int ERROR_BILLING_SUCCEED = 0;
    public static final int ERROR_BILLING_FAILED = 1;
    public static final int ERROR_BILLING_OWNED = 2;
    public static final int ERROR_BILLING_UNKNOWN = 3;
    public static final int ERROR_BILLING_UNAVAILABLE = 4;
    public static final int ERROR_BILLING_USER_CANCELLED = 5;
    public static final int ERROR_BILLING_EMPTY_SKU = 7;

    /**
     * Created in the constructor and shared by every task. SetupTask (on failure) and DisposeTask
     * call its dispose, and its hashCode tags the lines logged through IabConfig.
     */
    public IabHelper helper;

    /**
     * Set to true only when setup fails. From then on enqueue drops new tasks, and most tasks
     * already queued report response 3 from their run instead of calling the helper.
     */
    public volatile boolean billingUnavailable = false;

    /**
     * Starts as ERROR_BILLING_UNKNOWN and is changed only by SetupTask: to ERROR_BILLING_SUCCEED,
     * to ERROR_BILLING_UNAVAILABLE for setup response 3, or to ERROR_BILLING_FAILED for any other
     * failure. It is volatile so a write from the setup callback is seen by callers on other
     * threads.
     */
    public volatile int billingState = ERROR_BILLING_UNKNOWN;

    /**
     * The head is the task that is running; it stays there until its finish polls it. Access is
     * guarded by synchronizing on the queue itself.
     */
    public final Queue<BillingTask> taskQueue = new LinkedList<>();

    /**
     * Creates and initializes the {@link BillingManager}
     *
     * @param context        the context handed to {@link IabHelper}.
     * @param publicKeyPart1 the public key handed to {@link IabHelper}.
     */
    public BillingManager(@NonNull Context context, @NonNull String publicKeyPart1) {
        helper = new IabHelper(context, publicKeyPart1);
        // Setup is queued before any other task can be, so requests made right after construction
        // wait behind it.
        setup();
    }

    /**
     * Adds the task and runs it at once only if the queue was empty before, so that the task is
     * now its only element; otherwise the task waits for the previous task's finish. For example,
     * while setup runs the size is 1, so an added purchase makes it 2 and only waits. Null tasks,
     * and any task once billingUnavailable is set, are dropped without running, so their listeners
     * are not called.
     */
    public final void enqueue(BillingTask task) {
        if (task == null) {
            return;
        }
        synchronized (taskQueue) {
            if (billingUnavailable) {
                return;
            }
            taskQueue.add(task);
            boolean running = taskQueue.size() > 1;
            if (!running) {
                // run is called while the queue lock is held; a task that completes synchronously
                // reaches finish, which takes the same lock again (Java locks are reentrant).
                task.run();
            }
        }
    }

    /**
     * In test mode, returns an inventory (a new one when the argument is null) with the purchases
     * saved in IabConfig restored and test SKU details for skus added. Otherwise the argument is
     * returned unchanged and may be null.
     */
    public final Inventory applyTestInventory(Inventory inventory, ArrayList<String> skus) {
        if (IabConfig.testMode) {
            if (inventory == null) inventory = new Inventory();
            IabConfig.restorePurchases(inventory);
            IabConfig.addTestSkuDetails(skus, inventory);
        }
        return inventory;
    }

    /**
     * Make a IAB purchase
     *
     * @param sku         stock keeping unit.
     * @param isConsume   {@code true} for a subscription, {@code false} for an in-app item.
     * @param listener the listener to invoke when query finished.
     */
    public void purchase(@NonNull Activity activity, @NonNull String sku, boolean isConsume, PurchaseListener listener) {
        // A null listener makes the call a no-op, and nothing is enqueued.
        if (listener == null) {
            return;
        }
        if (helper == null && ERROR_BILLING_UNKNOWN == billingState) {
            listener.onFailure(ERROR_BILLING_UNKNOWN);
            return;
        }

        // Only ERROR_BILLING_UNAVAILABLE is rejected up front. While setup is still pending
        // (ERROR_BILLING_UNKNOWN with a helper present), the purchase is queued behind it.
        if (ERROR_BILLING_UNAVAILABLE == billingState) {
            listener.onFailure(ERROR_BILLING_UNAVAILABLE);
            return;
        }

        launchPurchase(activity, sku, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(@NonNull IabResult result, @Nullable ArrayList<Purchase> purchase) {
                if (result.isFailure()) {
                    // Helper response codes are mapped to this class's codes: -1005 to
                    // ERROR_BILLING_USER_CANCELLED, 7 to ERROR_BILLING_OWNED, and any other to
                    // ERROR_BILLING_FAILED.
                    switch (result.getResponse()) {
                        case -1005:
                            listener.onFailure(ERROR_BILLING_USER_CANCELLED);
                            break;
                        case 7:
                            listener.onFailure(ERROR_BILLING_OWNED);
                            break;
                        default:
                            listener.onFailure(ERROR_BILLING_FAILED);
                            break;
                    }
                } else {
                    // A success still fails with ERROR_BILLING_EMPTY_SKU unless the returned list
                    // holds a Purchase with the requested SKU. For example, purchases [a, b] for
                    // sku b report b, while the same list for sku c reports the error.
                    Purchase realSku = null;
                    if (!CollectionUtils.isEmpty(purchase)) {
                        for (Purchase purchased : purchase) {
                            if (sku.equals(purchased.getSku())) {
                                realSku = purchased;
                                break;
                            }
                        }
                    }
                    if (realSku == null) {
                        listener.onFailure(ERROR_BILLING_EMPTY_SKU);
                    } else {
                        listener.onPurchased(realSku);
                    }
                }
            }
        }, isConsume);
    }

    /**
     * Consume IAB purchase
     *
     * @param purchase the {@link Purchase} to consume
     * @see #enqueue(BillingTask)
     * @see ConsumeTask
     */
    public void consume(Purchase purchase) {
        // No result is passed back to the caller; ConsumeTask only logs the outcome.
        enqueue(new ConsumeTask(purchase));
    }

    /**
     * Upgrade an IAB purchase
     *
     * @param skuFrom     The SKU will be upgrade from
     * @param skuTo       The SKU will be upgrade to
     * @param isConsume {@code true} for a subscription, {@code false} for an in-app item.
     * @param listener the listener to invoke when query finished.
     */
    public void upgrade(@NonNull Activity activity, @NonNull String skuFrom, @NonNull String skuTo, boolean isConsume, PurchaseListener listener) {
        if (listener == null) {
            return;
        }

        if (helper == null && ERROR_BILLING_UNKNOWN == billingState) {
            listener.onFailure(ERROR_BILLING_UNKNOWN);
            return;
        }

        if (ERROR_BILLING_UNAVAILABLE == billingState) {
            listener.onFailure(ERROR_BILLING_UNAVAILABLE);
            return;
        }

        // Uses the same code mapping as purchase, but the matching Purchase must carry skuTo, the
        // target SKU, not skuFrom.
        launchUpgrade(activity, skuFrom, skuTo, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(@NonNull IabResult result, @Nullable ArrayList<Purchase> purchased) {
                if (result.isFailure()) {
                    switch (result.getResponse()) {
                        case -1005:
                            listener.onFailure(ERROR_BILLING_USER_CANCELLED);
                            break;
                        case 7:
                            listener.onFailure(ERROR_BILLING_OWNED);
                            break;
                        default:
                            listener.onFailure(ERROR_BILLING_FAILED);
                            break;
                    }
                } else {
                    Purchase realSku = null;
                    if (!CollectionUtils.isEmpty(purchased)) {
                        for (Purchase purchase : purchased) {
                            if (skuTo.equals(purchase.getSku())) {
                                realSku = purchase;
                                break;
                            }
                        }
                    }
                    if (realSku == null) {
                        listener.onFailure(ERROR_BILLING_EMPTY_SKU);
                    } else {
                        listener.onPurchased(realSku);
                    }
                }
            }
        }, isConsume);
    }

    /**
     * Takes a raw IabHelper callback, so it skips the billingState checks, the code mapping and
     * the SKU matching done in purchase.
     */
    public final void launchPurchase(@NonNull Activity activity, @NonNull String sku, IabHelper.OnIabPurchaseFinishedListener listener, boolean isConsume) {
        enqueue(new PurchaseTask(activity, sku, listener, isConsume));
    }

    public final void launchUpgrade(@NonNull Activity activity, @NonNull String skuFrom, @NonNull String skuTo, IabHelper.OnIabPurchaseFinishedListener listener, boolean isConsume) {
        enqueue(new UpgradeTask(activity, skuFrom, skuTo, listener, isConsume));
    }

    /**
     * Make a async query inventory request.
     *
     * @param moreSkus the additional SKUs to query.
     * @param listener the listener to invoke when query finished.
     */
    public final void launchQueryInventory(ArrayList<String> moreSkus, IabHelper.QueryInventoryFinishedListener listener) {
        enqueue(new QueryInventoryTask(moreSkus, listener));
    }

    /**
     * Query user's purchase history
     *
     * @param queryConsume {@code true} for subscriptions, {@code false} for in-app items.
     * @param listener  the listener to invoke when query finished.
     */
    public final void launchQueryPurchaseHistory(boolean queryConsume, IabHelper.QueryPurchaseHistoryListener listener) {
        enqueue(new QueryPurchaseHistoryTask(queryConsume, listener));
    }

    /**
     * Make a IAB Inventory query
     *
     * @param skus the SKUs to query
     * @param listener the listener to invoke when query finished.
     */
    public void queryPurchases(@NonNull ArrayList<String> skus, InventoryListener listener) {
        // The listener is optional here, unlike in purchase; with a null listener the query still
        // runs and its result is logged.
        if (ERROR_BILLING_UNAVAILABLE == billingState) {
            if (listener != null) {
                listener.onFailure(ERROR_BILLING_UNAVAILABLE);
            }
            IabConfig.logWithCode(helper.hashCode(), "queryPurchase filed (ERROR_BILLING_UNAVAILABLE) !!!");
        } else {
            launchQueryInventory(skus, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    Log.d("InAppBilling", "Query inventory finished.");
                    final String msg;

                    if (result.isFailure()) {
                        Log.d("InAppBilling", "Failed to query inventory: " + result);
                        msg = result.toString();
                        // Every failed query is reported as ERROR_BILLING_UNAVAILABLE, whatever
                        // the helper's response code.
                        if (listener != null) listener.onFailure(ERROR_BILLING_UNAVAILABLE);
                    } else {
                        if (listener != null) {
                            // Test data is merged only on this path, so the inventory logged below
                            // includes it only when a listener is present.
                            inventory = applyTestInventory(inventory, skus);
                            listener.onInventory(inventory);
                        }

                        msg = result.toString() + buildPurchaseLog(inventory, skus);
                    }

                    IabConfig.logWithCode(helper.hashCode(), msg);
                }

                // Builds one block per queried SKU: whether it is owned, the Purchase if there is
                // one, and its SkuDetails or a "Can't get detail" note. The result is an empty
                // string when moreSkus is empty.
                public final String buildPurchaseLog(Inventory inventory, ArrayList<String> moreSkus) {
                    StringBuilder sbInfo = new StringBuilder();

                    if (!CollectionUtils.isEmpty(moreSkus)) {
                        sbInfo.append("\n[queryPurchase]");
                        for (String sku : moreSkus) {
                            Purchase purchase = inventory.getPurchase(sku);
                            String p = "sku (" + sku + ") purchased : " + (purchase != null);
                            p += "\n";
                            SkuDetails skuDetail = inventory.getSkuDetails(sku);
                            if (purchase != null) {
                                p += purchase.toString() + "\n";
                            }
                            if (skuDetail != null) {
                                p += skuDetail.toString();
                            } else {
                                p += "Can't get detail. (" + sku + ")";
                            }
                            p += "\n";
                            sbInfo.append("\n").append(p);
                        }
                    }
                    return sbInfo.toString();
                }
            });
        }
    }

    /**
     * Query user's purchase history
     *
     * @param queryConsume {@code true} for subscriptions, {@code false} for in-app items.
     * @param listener the listener to invoke when query finished.
     */
    public void queryPurchaseHistory(boolean queryConsume, @NonNull PurchaseHistoryListener listener) {
        // listener is required here. It receives ERROR_BILLING_UNAVAILABLE only when setup has
        // recorded that state.
        if (ERROR_BILLING_UNAVAILABLE == billingState) {
            listener.onFailure(ERROR_BILLING_UNAVAILABLE);
            IabConfig.logWithCode(helper.hashCode(), "queryPurchaseHistoryAsync filed (ERROR_BILLING_UNAVAILABLE) !!!");
        } else {
            launchQueryPurchaseHistory(queryConsume, new IabHelper.QueryPurchaseHistoryListener() {
                @Override
                public void onQueryPurchaseHistoryFinished(IabResult result, @NonNull List<String> purchaseHistory) {
                    // The IabResult is not inspected. Failures raised inside the task (billing
                    // unavailable or IllegalStateException) arrive here as onPurchaseHistory with
                    // an empty list, so onFailure is reached only through the check above.
                    listener.onPurchaseHistory(purchaseHistory);
                }
            });
        }
    }

    /**
     * Logs restored purchases through IabConfig; an empty list logs nothing.
     */
    public void logRestore(@NonNull ArrayList<Purchase> restoredSkus) {
        if (CollectionUtils.isEmpty(restoredSkus)) return;
        IabConfig.logInfo("[Restore] " + restoredSkus.toString());
    }


    /**
     * Release resource.
     *
     * @see IabHelper#dispose()
     */
    public synchronized void dispose() {
        // Queued like any other task, so it runs only after the pending requests finish. The
        // method lock is on this, not on the queue.
        enqueue(new DisposeTask());
    }

    /**
     * Called from the constructor. enqueue takes the same queue lock again, which is allowed
     * because the lock is reentrant.
     */
    public final void setup() {
        synchronized (taskQueue) {
            enqueue(new SetupTask());
        }
    }

    /**
     * A unit of queued work: run starts the helper call, and the task's completion path must call
     * finish once so the queue advances. A head task that never finishes leaves every later task
     * waiting.
     */
    public abstract class BillingTask {

        /**
         * Starts the task.
         */
        public abstract void run();

        /**
         * Called by each task's completion callback before it forwards the result.
         */
        public void logResult(IabResult result) {
            if (result.isFailure()) {
                Log.w("InAppBilling", " > with problem: " + result);
            } else {
                Log.v("InAppBilling", " > successfully");
            }
        }

        /**
         * Under the queue lock, removes this task from the head and starts the next one. If the
         * head is a different task, that task is logged and run again rather than removed; with an
         * empty queue nothing happens. Because next.run may finish synchronously, a chain of tasks
         * that fail at once unwinds recursively within this call.
         */
        public void finish() {
            synchronized (taskQueue) {
                BillingTask peek = taskQueue.peek();
                if (peek == this) {
                    taskQueue.poll();
                    BillingTask next = taskQueue.peek();
                    if (next != null) {
                        next.run();
                    }
                } else if (peek != null) {
                    Log.w("InAppBilling", "Inconsistent cache query: " + peek);
                    peek.run();
                }
            }
        }
    }

    /**
     * The first task of every manager. Its callback sets billingState and decides whether the
     * manager accepts further work.
     */
    public class SetupTask extends BillingTask implements IabHelper.OnIabSetupFinishedListener {

        @Override
        public void run() {
            helper.startSetup(this);
        }

        @Override
        public void onIabSetupFinished(final IabResult result) {
            logResult(result);
            if (result.isFailure()) {
                // Setup response 3 becomes ERROR_BILLING_UNAVAILABLE, the one state that purchase,
                // upgrade and the query methods reject up front. Every other failure becomes
                // ERROR_BILLING_FAILED.
                if (3 == result.getResponse()) {
                    billingState = ERROR_BILLING_UNAVAILABLE;
                } else {
                    billingState = ERROR_BILLING_FAILED;
                }
                // The helper is disposed and billingUnavailable is raised before finish, so tasks
                // queued behind setup see the flag in their run and fail without calling the
                // helper.
                helper.dispose();
                billingUnavailable = true;
            } else {
                billingState = ERROR_BILLING_SUCCEED;
            }
            IabConfig.logWithCode(helper.hashCode(), result.toString());
            finish();
        }
    }

    /**
     * Dispose billing service
     *
     * @see IabHelper#dispose()
     */
    public class DisposeTask extends BillingTask {

        @Override
        public void run() {
            // After a failed setup the helper was already disposed by SetupTask, so the helper is
            // not touched here.
            if (billingUnavailable) {
                return;
            }
            helper.dispose();
            IabConfig.logWithCode(helper.hashCode(), "Dispose!!!!!");
            finish();
        }
    }

    /**
     * Query inventory
     *
     * @see IabHelper#queryInventoryAsync(ArrayList, IabHelper.QueryInventoryFinishedListener)
     */
    public class QueryInventoryTask extends BillingTask implements IabHelper.QueryInventoryFinishedListener {

        public final ArrayList<String> skus;
        public final IabHelper.QueryInventoryFinishedListener listener;

        public QueryInventoryTask(ArrayList<String> skus, IabHelper.QueryInventoryFinishedListener listener) {
            this.skus = skus;
            this.listener = listener;
        }

        @Override
        public void run() {
            // This handles a task queued before setup failed. The result is built locally and
            // delivered through the normal callback, so the listener and finish still run.
            if (billingUnavailable) {
                IabResult result = new IabResult(3, "Billing service unavailable on device.");
                onQueryInventoryFinished(result, null);
                IabConfig.logWithCode(helper.hashCode(), result.toString());
                return;
            }

            // An IllegalStateException from the helper becomes a failed result with response
            // -1008, delivered synchronously.
            try {
                helper.queryInventoryAsync(skus, this);
            } catch (IllegalStateException e) {
                IabResult result = new IabResult(-1008, e.getMessage());
                onQueryInventoryFinished(result, null);
            }
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            logResult(result);
            listener.onQueryInventoryFinished(result, inventory);
            finish();
        }
    }


    /**
     * Query purchase history.
     *
     * @see IabHelper#queryPurchaseHistoryAsync(String, IabHelper.QueryPurchaseHistoryListener)
     */
    public class QueryPurchaseHistoryTask extends BillingTask implements IabHelper.QueryPurchaseHistoryListener {

        public final String itemType;
        public final IabHelper.QueryPurchaseHistoryListener listener;

        /**
         * Query user's purchase history
         *
         * @param queryConsume {@code true} for subscriptions, {@code false} for in-app items.
         * @param listener  the listener to invoke when query finished.
         */
        public QueryPurchaseHistoryTask(boolean queryConsume, IabHelper.QueryPurchaseHistoryListener listener) {
            // Maps the flag to the item type string passed to queryPurchaseHistoryAsync.
            this.itemType = queryConsume ? "subs" : "inapp";
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingUnavailable) {
                IabResult result = new IabResult(3, "Billing service unavailable on device.");
                // An empty list stands in for the history on both failure paths, which keeps the
                // callback's NonNull contract.
                onQueryPurchaseHistoryFinished(result, Collections.<String>emptyList());
                IabConfig.logWithCode(helper.hashCode(), result.toString());
                return;
            }
            try {
                helper.queryPurchaseHistoryAsync(itemType, this);
            } catch (IllegalStateException e) {
                IabResult result = new IabResult(-1008, e.getMessage());
                onQueryPurchaseHistoryFinished(result, Collections.<String>emptyList());
            }
        }

        @Override
        public void onQueryPurchaseHistoryFinished(IabResult result, @NonNull List<String> history) {
            logResult(result);
            listener.onQueryPurchaseHistoryFinished(result, history);
            finish();
        }
    }

    /**
     * Make a IAB purchase
     *
     * @see IabHelper#launchPurchaseFlow
     */
    public class PurchaseTask extends BillingTask implements IabHelper.OnIabPurchaseFinishedListener {

        /**
         * Held weakly, so a queued task does not keep the activity alive. If the activity has been
         * collected by the time run executes, the task fails with response -1000.
         */
        public final WeakReference<Activity> activity;
        public final String sku;
        public final IabHelper.OnIabPurchaseFinishedListener listener;
        public final boolean isConsume;

        public PurchaseTask(Activity activity, String sku, IabHelper.OnIabPurchaseFinishedListener listener, boolean isConsume) {
            this.activity = new WeakReference<>(activity);
            this.sku = sku;
            this.listener = listener;
            this.isConsume = isConsume;
        }

        @Override
        public void run() {
            if (billingUnavailable) {
                IabResult result = new IabResult(3, "Billing service unavailable on device.");
                onIabPurchaseFinished(result, null);
                IabConfig.logWithCode(helper.hashCode(), result.toString());
            } else if (IabConfig.testMode) {
                showTestDialog();
            } else {
                IabResult result = null;
                try {
                    if (activity.get() == null) {
                        result = new IabResult(-1000, "Activity is required, but activity is null.");
                    } else {
                        helper.launchPurchaseFlow(activity.get(), sku, isConsume ? "subs" : "inapp", this);
                    }
                } catch (Throwable e) {
                    result = new IabResult(-1008, e.getMessage());
                }
                // result stays null when the flow was launched. Completion then arrives through
                // this object, which was passed as the helper's listener, so finish is not reached
                // here.
                if (result != null) {
                    onIabPurchaseFinished(result, null);
                }
            }
        }

        @NonNull
        public final Purchase buildFakePurchase() throws JSONException {
            String type = isConsume ? "subs" : "inapp";
            JSONObject obj = new JSONObject();
            obj.putOpt("orderId", "fake_order_" + sku);
            obj.putOpt("packageName", PfCommons.getAppContext().getPackageName());
            obj.putOpt("productId", sku);
            obj.putOpt("purchaseTime", System.currentTimeMillis());
            obj.putOpt("purchaseState", 0);
            obj.putOpt("token", "fake_token");
            return new Purchase(type, obj.toString(), "fake_signature");
        }

        /**
         * Every path ends the task through onIabPurchaseFinished. CANCEL gives response 6. OK
         * saves the fake purchase through IabConfig and gives response 0, or gives response 6 if
         * building it throws. Without a live activity the task fails at once with response 6.
         */
        public final void showTestDialog() {
            Activity activity = this.activity.get();
            if (activity != null) {
                new AlertDialog.StyledBuilder(activity).setNoTitle().
                        setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IabResult result = new IabResult(6, "[Test Mode] ");
                                onIabPurchaseFinished(result, null);
                            }
                        }).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Purchase purchase = buildFakePurchase();
                                    IabConfig.savePurchase(sku, purchase);
                                    IabResult result = new IabResult(0, "[Test Mode] Purchase successfully");
                                    onIabPurchaseFinished(result, new ArrayList<>(Collections.singletonList(purchase)));
                                } catch (Exception e) {
                                    IabResult result = new IabResult(6, "[Test Mode] Purchase failed");
                                    onIabPurchaseFinished(result, null);
                                }
                            }
                        }).setMessage("[Test Mode] Do you want to purchase this item?").
                        show10();
            } else {
                IabResult result = new IabResult(6, "[Test Mode] No activity");
                onIabPurchaseFinished(result, null);
            }
        }

        @Override
        public void onIabPurchaseFinished(@NonNull IabResult result, ArrayList<Purchase> purchases) {
            logResult(result);
            listener.onIabPurchaseFinished(result, purchases);
            helper.removePurchaseListener();
            String log = result.toString();
            // purchases is null on every failure built in this class, so only successes add a
            // [Purchase] log entry.
            if (purchases != null) {
                String purchaseLog = "[Purchase] " + purchases.toString();
                IabConfig.logInfo(purchaseLog);
                log += ", " + purchaseLog;
            }
            IabConfig.logWithCode(helper.hashCode(), log);
            finish();
        }
    }

    /**
     * Make a IAB upgrade
     *
     * @see IabHelper#launchUpgradeFlow
     */
    public class UpgradeTask extends BillingTask implements IabHelper.OnIabPurchaseFinishedListener {

        public final WeakReference<Activity> activity;
        public final String skuFrom;
        public final String skuTo;
        public final IabHelper.OnIabPurchaseFinishedListener listener;
        public final boolean isConsume;

        public UpgradeTask(Activity activity, String skuFrom, String skuTo, IabHelper.OnIabPurchaseFinishedListener listener, boolean isConsume) {
            this.activity = new WeakReference<>(activity);
            this.skuFrom = skuFrom;
            this.skuTo = skuTo;
            this.listener = listener;
            this.isConsume = isConsume;
        }

        @Override
        public void run() {
            if (billingUnavailable) {
                IabResult result = new IabResult(3, "Billing service unavailable on device.");
                onIabPurchaseFinished(result, null);
                IabConfig.logWithCode(helper.hashCode(), result.toString());
            } else {
                IabResult result = null;
                try {
                    if (activity.get() == null) {
                        result = new IabResult(-1000, "Activity is required, but activity is null.");
                    } else {
                        helper.launchUpgradeFlow(activity.get(), skuFrom, skuTo, isConsume ? "subs" : "inapp", this);
                    }
                } catch (Throwable e) {
                    result = new IabResult(-1008, e.getMessage());
                }
                if (result != null) {
                    onIabPurchaseFinished(result, null);
                }
            }
        }

        @Override
        public void onIabPurchaseFinished(@NonNull IabResult result, ArrayList<Purchase> purchases) {
            logResult(result);
            listener.onIabPurchaseFinished(result, purchases);
            helper.removePurchaseListener();
            String log = result.toString();
            if (purchases != null) {
                String upgradeLog = "[Upgrade] " + purchases.toString();
                IabConfig.logInfo(upgradeLog);
                log += ", " + upgradeLog;
            }
            IabConfig.logWithCode(helper.hashCode(), log);
            finish();
        }
    }

    /**
     * Consume IAB purchase
     *
     * @see IabHelper#consumeAsync(Purchase, IabHelper.OnConsumeFinishedListener)
     */
    public class ConsumeTask extends BillingTask implements IabHelper.OnConsumeFinishedListener {

        /**
         * No listener is kept, so the consume result ends up only in the logs.
         */
        public final Purchase purchase;

        public ConsumeTask(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public void run() {
            // Failure results are passed with a null purchase, so the log line then omits the
            // [Consume] part.
            if (billingUnavailable) {
                onConsumeFinished(null, new IabResult(3, "Billing service unavailable on device."));
                return;
            }

            try {
                helper.consumeAsync(purchase, this);
            } catch (Throwable e) {
                onConsumeFinished(null, new IabResult(-1008, e.getMessage()));
            }
        }

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            logResult(result);
            String log = result.toString();
            if (purchase != null) {
                log += ", [Consume] " + purchase.toString();
            }
            IabConfig.logWithCode(helper.hashCode(), log);
            finish();
        }
    }
}
