/*
 * Wraps a billing manager to query, buy, upgrade and consume subscriptions, and keeps static
 * subscription state that the rest of the app reads: owned SKUs from purchase history, SKUs that
 * still offer a free trial, and the plan list built from the server's purchase response. Start-up
 * goes through startInitialize, which builds an IAPUtils on a computation thread and calls
 * initBilling on the UI thread; initBilling reconciles the inventory with stored preferences and
 * IAPInfo before any listener sees it. A second path, fetchSubscriptionInfo then
 * queryPurchaseHistory, rebuilds trialIds, subscribedSkus and iapStateItems through
 * applyTrialStateSync. Other static methods decide whether a makeup look holds premium content, by
 * matching it against loaded collections or else checking its effects in the pattern database, and
 * whether the user paid for it or was granted it free. Each instance owns one BillingManager, and
 * the static flows release it through dispose once their query is answered.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import app.download.cache.IapSubscriptionManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.analytics.cj.CjEventHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.RetouchHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKChurnRecoveryEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SessionSubscriberEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.ShareLookTemplates;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtil;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.CacheProviders;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import inapp.billing.BillingManager;
import inapp.billing.InventoryListener;
import inapp.billing.PurchaseHistoryListener;
import inapp.billing.PurchaseListener;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.billing.IabConfig;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.ids.YmkDatabase;

import io.reactivex.subjects.CompletableSubject;

import app.zendemex.ItemDetails;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import makeup.pattern.PatternRepository;

import rx.ErrorConsumers;
import rx.SingleObservers;

import app.response.PurchaseResponse;

import app.store.AccountHoldUtils;
import store.RestoreCallback;
import store.SubscriptionSkus;

import app.appinfo.PfCommons;

import app.content.ToastUtils;

import app.ui.ToastHelper;

import app.util.CollectionUtils;
import app.util.StringUtils2;

public class IAPUtils
{

    /**
     * Runs once when the class loads, so IabConfig.testMode is already set before any instance's
     * billingManager field is built. Test mode is on for debuggable builds or when the test
     * configuration enables IAP test mode.
     */
    static
    {
        IabConfig.testMode =
                PackageUtils.isDebuggable(Globals.getAppContext()) || TestConfigHelper.getInstance().isEnableIapTestMode();
    }

    /**
     * Guards startInitialize so that only the first call, or a forced one, starts initialization.
     * Nothing in this class sets it back to false.
     */
    public static final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * SKUs whose plan offers a free trial and that are absent from the user's purchase history.
     * applyTrialStateSync replaces the contents, and buildStateItems reads them through
     * isTrialAvailable to set canTrial.
     */
    public static final Collection<String> trialIds = new CopyOnWriteArraySet<>();
    /**
     * Plan list built from the server's purchase response by buildStateItems. getActiveStateItems,
     * getYearlyStateItem and noTrialAvailable pick entries from it by packageName.
     */
    public static final List<IAPStruct.IapStateItem> iapStateItems = new CopyOnWriteArrayList<>();
    /**
     * SKUs from the user's purchase history, replaced by applyTrialStateSync. hasSubscription and
     * isSubscribedSku read it, so they stay false until purchase history has been applied.
     */
    public static final Collection<String> subscribedSkus = new CopyOnWriteArraySet<>();
    /** Billing answered the start-up inventory query (purchases known); false until then. */
    public static final AtomicBoolean iabReady = new AtomicBoolean(false);

    /**
     * Set to true only by initializeIapUtils, after the start-up inventory query succeeds; a
     * failed query leaves it false.
     */
    public static void setIabReady(boolean ready) {
        iabReady.set(ready);
    }

    public static boolean isIabReady() {
        return iabReady.get();
    }


    /**
     * Each pidName is matched against the packageName of a server purchase package. The same
     * strings are the keys of purchaseIdMap and pick plans out of iapStateItems.
     */
    public enum purchaseIdType
    {
        ONE_MONTH("1 Month"),
        TWELVE_MONTH("12 Month"),
        CANCELLED_SUBSCRIBER("canSubscriber"),
        CANCEL_FREE_TRIAL("freeTrialCan"),
        AB_ONE_MONTH("ABTesting_1 Month"),
        AB_TWELVE_MONTH("ABTesting_12 Month");

        public final String pidName;

        purchaseIdType(String pidName)
        {
            this.pidName = pidName;
        }
    }

    /**
     * One billing connection per instance, built with the app context and the license key from
     * SubscriptionSkus. The static flows below call dispose on their own instances once a query
     * has answered.
     */
    public final BillingManager billingManager = new BillingManager(
            Globals.getAppContext(),
            SubscriptionSkus.getLicenseKey());

    /**
     * The network check comes first, so with no connection the no-connection message shows
     * whatever the code is. Otherwise code 4 and code 6 each map to their own message, and any
     * other code shows nothing.
     */
    public static void showPurchaseError(int code)
    {
        if (!NetworkUtils.isNetworkAvailable())
        {
            ToastUtils.show(Globals.getAppContext().getString(R.string.no_connect_to_google_play));
        }
        else if (4 == code)
        {
            ToastUtils.show(Globals.getAppContext().getString(R.string.purchase_error));
        }
        else if (6 == code) {
            ToastUtils.show(Globals.getAppContext().getString(R.string.account_no_purchase));
        }
    }

    /**
     * The toast is shown before the runnable runs. A null runnable only shows the message.
     */
    public static void showErrorAndRun(@Nullable Runnable runnable, int errResId)
    {
        ToastUtils.show(Globals.getAppContext().getString(errResId));
        if (runnable != null)
        {
            runnable.run();
        }
    }

    /**
     * Passes straight through to queryPurchases and forwards either answer to listener; a null
     * listener drops the result. Unlike initBilling, it changes neither IAPInfo nor the stored
     * preferences.
     */
    @UiThread
    public void queryInventory(@NonNull final ArrayList<String> skus, final InventoryListener listener)
    {
        billingManager.queryPurchases(
                skus,
                new InventoryListener()
                {
                    @Override
                    public void onInventory(Inventory iap)
                    {
                        if (listener != null)
                        {
                            listener.onInventory(iap);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode)
                    {
                        if (listener != null)
                        {
                            listener.onFailure(errorCode);
                        }
                    }
                });
    }

    /**
     * Queries purchases for skus and brings IAPInfo and the stored subscription preferences in
     * line with the result before notifying listener. runInBackground is passed on as isInitialize
     * to checkBcAndNotify, which consults IapSubscriptionManager before answering in the
     * no-subscription and failure cases.
     */
    @UiThread
    public void initBilling(final boolean runInBackground,
                            @NonNull final ArrayList<String> skus,
                            final InventoryListener listener)
    {
        billingManager.queryPurchases(
                skus,
                new InventoryListener()
                {
                    // -1 means that no error code is passed on
                    private final int defaultErrorCode = -1;

                    // A null inventory skips all reconciliation and is passed as null to listener.
                    @Override
                    public void onInventory(Inventory iap)
                    {
                        if (iap != null)
                        {
                            boolean isSubscription;
                            final ArrayList<Purchase> purchases = new ArrayList<>();
                            // Taken before the loop because the loop overwrites the subscribed
                            // flag for the main SKU. It lets only a newly found main-SKU purchase
                            // reach logRestore.
                            boolean hasSubscriptionBeforeCheckInventory = IAPInfo.getInstance().isSubscribed();
                            String orderId = null, token = null, productId = null;
                            // Read before updatePurchase runs, so it can be compared with the
                            // value read afterwards to detect that a subscription appeared or
                            // ended.
                            boolean hasSubscribedIdBefore = IAPPrefHelper.hasPurchaseSubscribedId();
                            // The main SKU only sets the IAPInfo subscribed flag. Any other owned
                            // SKU supplies productId, orderId and token; if several are owned, the
                            // last one in skus order wins.
                            for (String sku : skus)
                            {
                                Purchase purchase = iap.getPurchase(sku);
                                isSubscription = purchase != null;
                                if (sku.equals(SubscriptionSkus.getMainSku()))
                                {
                                    IAPInfo.getInstance().setSubscribed(isSubscription);
                                    if (!hasSubscriptionBeforeCheckInventory && isSubscription)
                                    {
                                        purchases.add(purchase);
                                    }
                                }
                                else if (isSubscription)
                                {
                                    orderId = purchase.getOrderId();
                                    token = purchase.getToken();
                                    productId = sku;
                                    // The purchase is logged and its time stored only when no
                                    // subscribed id was stored before this query, that is, the
                                    // first time it is seen.
                                    if (!hasSubscribedIdBefore)
                                    {
                                        purchases.add(purchase);
                                        // update lastSubscribedTime
                                        IAPPrefHelper.setSubscribeTime(purchase.getPurchaseTime());
                                    }
                                }
                            }
                            // The list may be empty when nothing new was found.
                            billingManager.logRestore(purchases);
                            // Receives nulls when no non-main SKU is owned. The stored subscribed
                            // id is read again right after to see what this call changed.
                            IAPInfo.getInstance().updatePurchase(productId, orderId);
                            boolean hasSubscribedIdAfter = IAPPrefHelper.hasPurchaseSubscribedId();
                            // A subscription existed before and no longer does: promotion and
                            // category counters are reset, the account-hold request time is
                            // zeroed, and live retouch intensities are cleared. A case that
                            // matches none of the three branches falls through to the listener
                            // below.
                            if (hasSubscribedIdBefore && !hasSubscribedIdAfter)
                            {
                                IAPPrefHelper.resetPromoteAndCategoryTimes();
                                IAPPrefHelper.setAccountHoldRequestTime(0L);
                                ToastHelper.show("Subscription is disable");
                                Log.debug("IAPUtils", "Subscription is disable");
                                RetouchHelper.clearLiveRetouchIntensities();
                            }
                            else if (hasSubscribedIdAfter && !StringUtils2.isEmpty(productId) && !StringUtils2.isEmpty(token))
                            {
                                // Stores the SKU and token as JSON. Later SKU lists from
                                // initializeIapUtils and appendSubscriptionSkus fall back to this
                                // SKU once no subscribed id is stored.
                                AccountHoldInfo info = new AccountHoldInfo(productId, token);
                                IAPPrefHelper.setAccountHoldInfo(info.toJson());
                                Log.debug("IAPUtils", "Subscription is enable");
                            }
                            else if (!hasSubscribedIdAfter && IAPPrefHelper.getAccountHoldInfo() == null)
                            {
                                IAPPrefHelper.setDisplayAccountHoldDialog(false);
                                Log.debug("IAPUtils", "No subscribe");
                                // The listener is reached from checkBcAndNotify asynchronously on
                                // the main thread. The return stops it from also being called
                                // directly below.
                                checkBcAndNotify(iap, defaultErrorCode, runInBackground);
                                return;
                            }
                        }
                        if (listener != null)
                        {
                            listener.onInventory(iap);
                        }
                    }

                    @Override
                    public void onFailure(final int errorCode)
                    {
                        // Purchase and subscribed state are cleared only when the network is up. A
                        // failure while offline leaves IAPInfo as it was.
                        if (NetworkUtils.isNetworkAvailable())
                        {
                            IAPInfo.getInstance().updatePurchase(null, null);
                            IAPInfo.getInstance().setSubscribed(false);
                        }
                        checkBcAndNotify(null, errorCode, runInBackground);
                    }

                    // Runs IapSubscriptionManager.checkIapStatus on a computation thread and
                    // answers on the main thread. listener gets onInventory when the check
                    // finished, or when the code is defaultErrorCode, which is what the inventory
                    // path passes. Otherwise it gets onFailure with the billing code: a failure
                    // with code 3 and an unfinished check gives onFailure(3). If the check itself
                    // errors, the error is only logged and listener is never called.
                    @SuppressLint("CheckResult")
                    public final void checkBcAndNotify(Inventory inventory, int errorCode, boolean isInitialize)
                    {
                        IapSubscriptionManager.INSTANCE.checkIapStatus(isInitialize)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(finished -> {
                                    Log.infoWithCode("Check BC done result:", finished);
                                    if (listener !=null) {
                                        if (finished || errorCode == defaultErrorCode) {
                                            listener.onInventory(inventory);
                                        } else {
                                            listener.onFailure(errorCode);
                                        }
                                    }
                                }, ErrorConsumers.errorLogger);
                    }
                });
    }

    /** The same as dispose(): the screen is done with its billing. */
    public void release()
    {
        dispose();
    }

    /**
     * Releases the BillingManager. The churn check, start-up and non-restore inventory reload call
     * this on their own instances once their query answers.
     */
    public void dispose()
    {
        billingManager.dispose();
    }

    /**
     * Starts the billing flow for productId from activity and forwards the outcome to listener; a
     * null listener drops it.
     */
    @UiThread
    public void purchase(@NonNull Activity activity,
                         @NonNull String productId,
                         boolean isSubscription,
                         final PurchaseListener listener)
    {
        billingManager.purchase(
                activity,
                productId,
                isSubscription,
                new PurchaseListener()
                {
                    @Override
                    public void onPurchased(Purchase purchase)
                    {
                        if (listener != null)
                        {
                            listener.onPurchased(purchase);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode)
                    {
                        if (listener != null)
                        {
                            listener.onFailure(errorCode);
                        }
                    }
                });
    }

    /**
     * Asks the billing manager to replace the purchase identified by oldToken with productId,
     * forwarding the outcome to listener like purchase.
     */
    @UiThread
    public void upgrade(@NonNull final Activity activity,
                        @NonNull final String productId,
                        @NonNull final String oldToken,
                        final boolean isSubscription,
                        final PurchaseListener listener)
    {

        billingManager.upgrade(
                activity,
                productId,
                oldToken,
                isSubscription,
                new PurchaseListener()
                {
                    @Override
                    public void onPurchased(Purchase purchase)
                    {
                        if (listener != null)
                        {
                            listener.onPurchased(purchase);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode)
                    {
                        if (listener != null)
                        {
                            listener.onFailure(errorCode);
                        }
                    }
                });
    }

    /**
     * Queries only the main SKU and consumes its purchase if one is owned. A null inventory is
     * ignored and failures are only logged.
     */
    public void consumePendingPurchase()
    {
        billingManager.queryPurchases(
                Lists.newArrayList(SubscriptionSkus.getMainSku()),
                new InventoryListener()
                {
                    @Override
                    public void onInventory(Inventory iap)
                    {
                        if (iap == null)
                        {
                            return;
                        }
                        Purchase purchase = iap.getPurchase(SubscriptionSkus.getMainSku());
                        if (purchase != null)
                        {
                            billingManager.consume(purchase);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode)
                    {
                        Log.error("IAPUtils", "onError code=" + errorCode);
                    }
                });
    }

    /**
     * Hands an activity result to the billing manager and passes its boolean answer straight back.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return billingManager.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Single static receiver for checkChurnRecovery results, replaced by setChurnCallback. When it
     * is null, results are dropped.
     */
    public static ChurnQueryCallback churnCallback;

    public interface ChurnQueryCallback
    {
        void onFailure(int errorCode);

        void onSuccess(@NonNull SubscriptionChurnRecoveryData data);
    }

    public static void setChurnCallback(ChurnQueryCallback callback)
    {
        churnCallback = callback;
    }

    /**
     * Based on purchase history (subscribedSkus), not on the IAPInfo subscribed flag that
     * initBilling sets.
     */
    public static boolean hasSubscription()
    {
        return !subscribedSkus.isEmpty();
    }

    public static boolean isSubscribedSku(@NonNull String sku)
    {
        return subscribedSkus.contains(sku);
    }

    /** The outcome of a purchase flow: whether the item is bought now. */
    public static final class PurchaseResult
    {
        public final boolean purchased;

        public PurchaseResult(boolean purchased)
        {
            this.purchased = purchased;
        }
    }

    /**
     * found means the look holds premium content. When found through a collection, collectionGuid
     * is set and modes is empty; when found through its own elements, collectionGuid is empty and
     * modes lists the premium modes.
     */
    public static final class IapCheckResult
    {
        public final boolean found;
        public final String collectionGuid;
        public final List<BeautyMode> modes;

        public IapCheckResult(boolean found, String collectionGuid, List<BeautyMode> modes)
        {
            this.found = found;
            this.collectionGuid = collectionGuid;
            this.modes = modes;
        }
    }

    /**
     * Whether the premium content of a look is paid for. isPurchased holds only when the real check
     * passes: the user has paid (IAPInfo.checkPurchaseState), or the look or its collection was
     * granted free. hasCoupon: the look has premium content (couponCode then names the collection
     * to try it from); hasCollection/collectionGuid: the collection the look belongs to.
     */
    public static final class AvailabilityResult
    {
        /**
         * getAvailable compares identity, so only this instance counts as unavailable; a new
         * instance with the same values would report true.
         */
        public static final AvailabilityResult NONE = new AvailabilityResult(false, false, "", false);

        public final boolean isPurchased;
        public final boolean hasCollection;
        public final String collectionGuid;
        public final boolean hasCoupon;
        public final String couponCode;

        public AvailabilityResult(boolean isPurchased, boolean hasCollection, String collectionGuid, boolean hasCoupon)
        {
            this.isPurchased = isPurchased;
            this.hasCollection = hasCollection;
            // A null guid is stored as an empty string, so collectionGuid and couponCode are never
            // null.
            this.collectionGuid = collectionGuid != null ? collectionGuid : "";
            this.hasCoupon = hasCoupon;
            // couponCode is the same string as collectionGuid.
            this.couponCode = this.collectionGuid;
        }

        /** Whether the look holds premium content (NONE holds none). */
        public boolean getAvailable()
        {
            return this != NONE;
        }
    }

    /** The availability of the look's premium content (a look without any is not purchased: nothing was bought). */
    public static ListenableFuture<AvailabilityResult> checkAvailability(@Nullable final MakeupLookSettings look)
    {
        // Chains the collection match, then the element check, then toAvailability, each transform
        // using CallingThread.ANY as its executor. A failed collection load fails the returned
        // future.
        return FluentFuture.from(checkPremiumModesAsync(look))
                .transform(new Function<IapCheckResult, AvailabilityResult>() {
                    @Override
                    public AvailabilityResult apply(@NonNull IapCheckResult input)
                    {
                        return toAvailability(look, input);
                    }
                }, CallingThread.ANY);
    }

    /** Whether the look's premium content is paid for: the availability check's isPurchased, as a PurchaseResult. */
    public static ListenableFuture<PurchaseResult> queryPurchaseStatus(@Nullable MakeupLookSettings look)
    {
        // Narrows the availability result to its isPurchased flag, so a look without premium
        // content yields purchased=false.
        return FluentFuture.from(checkAvailability(look))
                .transform(new Function<AvailabilityResult, PurchaseResult>() {
                    @Override
                    public PurchaseResult apply(@NonNull AvailabilityResult input)
                    {
                        return new PurchaseResult(input.isPurchased);
                    }
                }, CallingThread.ANY);
    }

    /**
     * Same future as checkAvailability.
     */
    public static ListenableFuture<AvailabilityResult> getAvailability(@Nullable MakeupLookSettings look)
    {
        return checkAvailability(look);
    }

    /**
     * Returns NONE for a null look or when nothing premium was found. Paid is checked in order:
     * the full purchase state, the collection being in the free collections, then the look guid
     * being in the free premium looks. Example: a look in collection "c1", listed as free, with no
     * subscription gives isPurchased true, hasCollection true and couponCode "c1".
     */
    public static AvailabilityResult toAvailability(@Nullable MakeupLookSettings look, @NonNull IapCheckResult check)
    {
        if (look == null || !check.found)
        {
            return AvailabilityResult.NONE;
        }
        boolean inCollection = !TextUtils.isEmpty(check.collectionGuid);
        boolean paid = IAPInfo.getInstance().checkPurchaseState()
                || (inCollection && PreferenceHelper.getFreeMakeupCollections().contains(check.collectionGuid))
                || (!TextUtils.isEmpty(look.getLookGuid()) && PreferenceHelper.getFreePremiumLooks().contains(look.getLookGuid()));
        return new AvailabilityResult(paid, inCollection, check.collectionGuid, true);
    }

    /** The look's premium effects the user may use: all of them once paid, else the ones granted free. */
    @WorkerThread
    public static List<String> getPurchasedItems(@Nullable MakeupLookSettings look)
    {
        // Reads the pattern database for each effect, so it belongs off the main thread.
        List<String> premium = getAvailableEffectIds(look);
        if (IAPInfo.getInstance().checkPurchaseState())
        {
            return premium;
        }
        // Keeps premium ids that are also free patterns, in the premium list's order and with its
        // duplicates: premium [a, b] with free {b} gives [b].
        List<String> owned = new ArrayList<>(premium);
        owned.retainAll(PreferenceHelper.getFreePremiumPatterns());
        return owned;
    }

    /**
     * Reads trialIds, so it returns false for every SKU until applyTrialStateSync has filled them.
     */
    public static boolean isTrialAvailable(@Nullable String sku)
    {
        return !TextUtils.isEmpty(sku) && trialIds.contains(sku);
    }

    /**
     * A null or empty list, or a null or empty sku, gives false.
     */
    public static boolean containsSku(@Nullable String sku, @Nullable List<String> skuList)
    {
        return !CollectionUtils.isEmpty(skuList) && !TextUtils.isEmpty(sku) && skuList.contains(sku);
    }
    /**
     * The upsell button reads "Subscribe now" instead of offering a trial when no plan can start
     * one.
     */
    public static boolean shouldShowSubscribeNow()
    {
        return noTrialAvailable();
    }

    /**
     * Returns false when getActiveStateItems finds no complete plan pair. Otherwise it scans all
     * of iapStateItems, not just the active pair, so a trial on either the regular or the test
     * package of either length keeps it false. It returns true only when none of those four
     * packages has a purchase id with canTrial.
     */
    public static boolean noTrialAvailable()
    {
        List<IAPStruct.IapStateItem> items = getActiveStateItems();
        if (items.isEmpty())
            return false;
        for (IAPStruct.IapStateItem iapItem : iapStateItems)
        {
            if (!purchaseIdType.ONE_MONTH.pidName.equals(iapItem.packageName) &&
                    !purchaseIdType.TWELVE_MONTH.pidName.equals(iapItem.packageName) &&
                    !purchaseIdType.AB_ONE_MONTH.pidName.equals(iapItem.packageName) &&
                    !purchaseIdType.AB_TWELVE_MONTH.pidName.equals(iapItem.packageName))
                continue;
            for (IAPStruct.PurchaseId purchaseId : iapItem.purchaseIds)
            {
                if (purchaseId.canTrial)
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A new list, so callers can iterate or change it without touching the shared one; the items
     * inside are the same objects.
     */
    @NonNull
    public static List<IAPStruct.IapStateItem> copyStateItems() {
        return new ArrayList<>(iapStateItems);
    }

    /**
     * Allows at most one query per user type at a time: the type is added before querying and
     * removed in finish after either answer. Empty skus, a null type or a query already running
     * return without calling the callback. Each query uses its own IAPUtils, which finish
     * disposes.
     */
    public static void checkChurnRecovery(final ArrayList<String> skus, final YMKChurnRecoveryEvent.UserType userType)
    {
        if (CollectionUtils.isEmpty(skus) || userType == null || churnQueriedTypes.contains(userType))
        {
            return;
        }
        churnQueriedTypes.add(userType);
        final IAPUtils iapInstance = new IAPUtils();
        iapInstance.queryInventory(skus, new InventoryListener()
        {
            @Override
            public void onFailure(final int code)
            {
                if (getChurnCallback() != null)
                {
                    getChurnCallback().onFailure(code);
                }
                finish();
            }

            @Override
            public void onInventory(final Inventory inventory)
            {
                // Filled SKU by SKU from SkuDetails. Prices arrive in micro-units and are
                // formatted with the default-locale currency format set to that SKU's currency.
                SubscriptionChurnRecoveryData subscriptionChurnRecoveryData = new SubscriptionChurnRecoveryData();
                subscriptionChurnRecoveryData.userStatus = userType;
                // Defaults to true, and only the SKU matching the stored subscribed id can change
                // it.
                boolean isAutoRenew = true;
                if (inventory != null)
                {
                    for (String sku : skus)
                    {
                        SkuDetails skuDetails = inventory.getSkuDetails(sku);
                        if (skuDetails != null)
                        {
                            Currency currency = Currency.getInstance(skuDetails.getPriceCurrencyCode());
                            NumberFormat format = NumberFormat.getCurrencyInstance();
                            format.setCurrency(currency);
                            if (sku.equals(IAPPrefHelper.getPurchaseSubscribedId()))
                            {
                                Purchase purchase = inventory.getPurchase(sku);
                                if (purchase != null)
                                {
                                    isAutoRenew = purchase.getIsAutoRenewing();
                                }
                            }
                            // purchaseIdMap is filled by fetchSubscriptionInfo; before that every
                            // lookup returns null and no SKU matches these branches.
                            if (sku.equals(purchaseIdMap.get(purchaseIdType.CANCELLED_SUBSCRIBER.pidName))
                                    || sku.equals(purchaseIdMap.get(purchaseIdType.CANCEL_FREE_TRIAL.pidName)))
                            {
                                subscriptionChurnRecoveryData.purchaseId = sku;
                                // Micro-units to currency units: a value of "29990000" gives
                                // 29.99.
                                subscriptionChurnRecoveryData.priceValue = (double) Double.parseDouble(skuDetails.getPriceAmountMicros()) / 1E06;
                                subscriptionChurnRecoveryData.price = format.format(subscriptionChurnRecoveryData.priceValue);
                                // The introductory price is set only when its micro amount is
                                // present and non-empty; otherwise those fields stay unset.
                                if (skuDetails.getIntroductoryPriceAmountMicros() != null &&
                                        !skuDetails.getIntroductoryPriceAmountMicros().isEmpty())
                                {
                                    subscriptionChurnRecoveryData.introductionPriceValue = (double) Double.parseDouble(skuDetails.getIntroductoryPriceAmountMicros()) / 1E06;
                                    subscriptionChurnRecoveryData.introductionPrice = format.format(Double.parseDouble(skuDetails.getIntroductoryPriceAmountMicros()) / 1E06);
                                }
                            }
                            else if (sku.equals(purchaseIdMap.get(purchaseIdType.ONE_MONTH.pidName)))
                            {
                                subscriptionChurnRecoveryData.oneMonthPriceValue = (double) Double.parseDouble(skuDetails.getPriceAmountMicros()) / 1E06;
                                subscriptionChurnRecoveryData.oneMonthPrice = format.format((double) Double.parseDouble(skuDetails.getPriceAmountMicros()) / 1E06);
                            }
                        }
                    }
                }
                // The callback fires only when a recovery SKU and the one-month price were both
                // found with non-zero values. It does not fire for a cancelled free-trial user
                // whose subscription still auto-renews.
                if (subscriptionChurnRecoveryData.purchaseId != null && subscriptionChurnRecoveryData.price != null
                        && subscriptionChurnRecoveryData.priceValue != 0 && subscriptionChurnRecoveryData.oneMonthPrice != null
                        && subscriptionChurnRecoveryData.oneMonthPriceValue != 0
                        && !(userType == YMKChurnRecoveryEvent.UserType.cancel_free_trial && isAutoRenew))
                {
                    // Percent saved against twelve monthly payments, truncated to an int. Monthly
                    // 5.99 gives 71.88 a year; a recovery price of 29.99 gives (71.88 - 29.99) /
                    // 71.88 * 100 = 58.27, so 58, which the code below turns into "60".
                    int discountValue = (int) ((subscriptionChurnRecoveryData.oneMonthPriceValue * 12 - subscriptionChurnRecoveryData.priceValue) / (subscriptionChurnRecoveryData.oneMonthPriceValue * 12) * 100);
                    // round the discount up to a multiple of 5
                    if (discountValue % 5 != 0)
                    {
                        subscriptionChurnRecoveryData.discount = String.valueOf(5 * (1 + discountValue / 5));
                    }
                    else
                    {
                        subscriptionChurnRecoveryData.discount = String.valueOf(discountValue);
                    }
                    if (getChurnCallback() != null)
                    {
                        getChurnCallback().onSuccess(subscriptionChurnRecoveryData);
                    }
                }
                finish();
            }

            // Called after both failure and success, so the billing connection is released and the
            // user type can be queried again later.
            public final void finish()
            {
                iapInstance.dispose();
                getChurnQueriedTypes().remove(userType);
            }
        });
    }

    /**
     * A null response or null purchases list keeps the previous list. canTrial is read from
     * trialIds at build time, so trialIds must be filled first, as applyTrialStateSync does.
     */
    public static void buildStateItems(@Nullable PurchaseResponse res)
    {
        if (res == null || res.getPurchases() == null) {
            return;
        }
        List<IAPStruct.IapStateItem> iapStateItems = new ArrayList<>();
        for (PurchaseResponse.PurchasePackage purchase : res.getPurchases()) {
            IAPStruct.IapStateItem stateItem = new IAPStruct.IapStateItem();
            stateItem.highlight = purchase.isHighlight();
            stateItem.packageName = purchase.getPackageName();
            List<IAPStruct.PurchaseId> purchaseIds = new ArrayList<>();
            for (PurchaseResponse.PurchaseOption option: purchase.getPurchaseIds()) {
                IAPStruct.PurchaseId ids = new IAPStruct.PurchaseId();
                ids.id = option.getId();
                ids.main = option.isMain();
                ids.freeTrialday = option.getFreeTrialDay();
                ids.canTrial = isTrialAvailable(ids.id);
                ids.expiredHours = option.getExpiredHours();
                purchaseIds.add(ids);
            }
            stateItem.purchaseIds = purchaseIds;
            iapStateItems.add(stateItem);
        }
        // The new list is fully built before the shared one is cleared and refilled.
        IAPUtils.iapStateItems.clear();
        IAPUtils.iapStateItems.addAll(iapStateItems);
    }

    /**
     * Synchronized on the class so two responses cannot interleave their writes. trialIds go first
     * because buildStateItems reads them. A null res throws at res.getPurchases() after trialIds
     * was cleared; the throwable is swallowed, so trialIds stays empty and stateLoaded is left
     * unchanged. A null purchaseIds ends the same way after subscribedSkus is cleared.
     */
    public static synchronized void applyTrialStateSync(PurchaseResponse res, List<String> purchaseIds) {
        try {
            trialIds.clear();
            trialIds.addAll(findUnsubscribedTrialIds(res.getPurchases(), purchaseIds));
            subscribedSkus.clear();
            subscribedSkus.addAll(purchaseIds);
            buildStateItems(res);
            stateLoaded.set(true);
        } catch (Throwable ignore) { }
    }

    public static final List<BeautyMode> premiumModes = ImmutableList.of(
            BeautyMode.LIP_ART,
            BeautyMode.FACE_ART,
            BeautyMode.FACE_ART_LAYER_2,
            BeautyMode.EARRINGS,
            BeautyMode.HAIR_BAND,
            BeautyMode.EYE_WEAR,
            BeautyMode.NECKLACE
    );

    /**
     * Set by applyTrialStateSync; once it is true, loadSubscriptionIds completes without reading
     * the cache.
     */
    public static final AtomicBoolean stateLoaded = new AtomicBoolean(false);

    /**
     * Maps a package name to a purchase id. When a package lists several ids, each put overwrites
     * the previous one, so the last id stays.
     */
    public static final Map<String, String> purchaseIdMap = new HashMap<>();

    /**
     * Shared "nothing premium" answer, used for a null look, a free build, a look with no premium
     * modes and a guid that matches no collection.
     */
    public static final IapCheckResult noResult = new IapCheckResult(false, "", Collections.emptyList());

    /**
     * User types whose churn query is in flight; checkChurnRecovery adds a type and its finish
     * removes it.
     */
    public static final Set<YMKChurnRecoveryEvent.UserType> churnQueriedTypes = new HashSet<>();

    /** The collection was given free (a promotion): its looks stay usable without a purchase. */
    public static void markAsFree(String collectionGuid)
    {
        PreferenceHelper.addFreeMakeupCollection(collectionGuid);
    }

    /**
     * Does nothing for paying users. The look is marked free only if it has at least one premium
     * effect and every one of them is already a free pattern; an empty list leaves it unmarked.
     */
    @WorkerThread
    public static void markFreeLookIfOwned(String lookGuid)
    {
        if (IAPInfo.getInstance().checkPurchaseState())
        {
            return;
        }
        MakeupLookSettings look = MakeupLookSettings.fromLookId(lookGuid);
        boolean isFreePremium = false;
        List<String> paidEffectIds = getAvailableEffectIds(look);
        if (!CollectionUtils.isEmpty(paidEffectIds)) {
            if (PreferenceHelper.getFreePremiumPatterns().containsAll(paidEffectIds)) {
                isFreePremium = true;
            }
        }
        if (isFreePremium)
        {
            PreferenceHelper.addFreePremiumLook(lookGuid);
        }
    }

    @WorkerThread
    public static void markFreePatternsIfOwned(String lookGuid) {
        if (IAPInfo.getInstance().checkPurchaseState()) {
            return;
        }
        List<String> effects = getAvailableEffectIds(MakeupLookSettings.fromLookId(lookGuid));
        for (String effect : effects) {
            PreferenceHelper.addFreePremiumPattern(effect);
        }
    }

    /**
     * Runs initializeIapUtils on a computation thread; onErrorComplete swallows its errors. force
     * starts it again even after an earlier start.
     */
    public static void startInitialize(boolean force)
    {
        if (initStarted.get() && !force)
            return;

        initStarted.set(true);
        io.reactivex.Completable
                .fromAction(IAPUtils::initializeIapUtils)
                .onErrorComplete()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe();
    }

    /**
     * The SKU list is the main SKU plus the stored subscribed id, or else the account-hold SKU if
     * one is stored, the same list appendSubscriptionSkus builds. initBilling is posted to the UI
     * thread, as its annotation requires.
     */
    public static void initializeIapUtils() throws Exception
    {
        Log.debug("IAPUtils", "iapUtilsInitialize start");
        final IAPUtils iapUtils = new IAPUtils();
        final ArrayList<String> preloadSkus = new ArrayList<>();
        preloadSkus.add(SubscriptionSkus.getMainSku());
        if (IAPPrefHelper.hasPurchaseSubscribedId()) {
            preloadSkus.add(IAPPrefHelper.getPurchaseSubscribedId());
        } else {
            AccountHoldInfo accountHoldInfo = IAPPrefHelper.getAccountHoldInfo();
            if (accountHoldInfo != null) {
                preloadSkus.add(accountHoldInfo.getPurchaseId());
            }
        }
        PfCommons.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iapUtils.initBilling(false, preloadSkus, new InventoryListener() {
                    @Override
                    public void onInventory(Inventory inventory) {
                        // The instance is disposed on both answers. Ready state, account update,
                        // premium settings and events happen only on success.
                        iapUtils.dispose();
                        setIabReady(true);
                        IapSubscriptionManager.INSTANCE.updateIapAccount(IAPPrefHelper.hasPurchaseSubscribedId());
                        // Premium settings are applied only when IAPInfo says purchasing is
                        // possible.
                        if (IAPInfo.getInstance().canPurchase()) {
                            IAPWebStoreHelper.applyPremiumSettings();
                        }
                        new SessionSubscriberEvent.Builder("launch").send();
                        Log.debug("IAPUtils", "iapUtilsInitialize onCompleted");
                        AccountHoldUtils.INSTANCE.check();
                        CjEventHelper.prepareCjPurchaseEvent();
                    }

                    @Override
                    public void onFailure(int code) {
                        iapUtils.dispose();
                        Log.debug("IAPUtils", "iapUtilsInitialize onError");
                    }
                });
                IapSubscriptionManager.INSTANCE.registerAccountListener();
                Log.debug("IAPUtils", "iapUtilsInitialize end");
            }
        });
        IapSubscriptionManager.INSTANCE.registerAccountListener();
        Log.debug("IAPUtils", "iapUtilsInitialize end");
    }

    /**
     * The future completes with a match or noResult, or with the exception if loading collections
     * fails. The load and match run on an io thread.
     */
    public static ListenableFuture<IapCheckResult> queryCollectionByGuid(CharSequence guid)
    {
        final SettableFuture<IapCheckResult> future = SettableFuture.create();
        IAPListingHelper.loadCollections()
                .doOnSuccess(collections -> matchCollectionGuid(guid, future, collections))
                .doOnError(future::setException)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(SingleObservers.empty());

        return future;
    }

    /**
     * A null look completes at once with noResult. Otherwise the element check runs only when no
     * collection contains the look's guid.
     */
    public static ListenableFuture<IapCheckResult> checkPremiumModesAsync(@Nullable MakeupLookSettings look)
    {
        if (look == null)
        {
            return Futures.immediateFuture(noResult);
        }
        return FluentFuture.from(queryCollectionByGuid(look.getLookGuid()))
                .transform(new Function<IapCheckResult, IapCheckResult>() {
                    @Override
                    public IapCheckResult apply(@NonNull IapCheckResult input)
                    {
                        if (input.found)
                        {
                            return input;
                        }
                        else
                        {
                            // Check elements individually by its own guid
                            return checkPremiumModes(new MakeupLookSettings(look));
                        }
                    }
                }, CallingThread.ANY);
    }

    @WorkerThread
    public static IapCheckResult checkPremiumModes(MakeupLookSettings look)
    {
        // Free builds never treat anything as premium.
        if (PackageUtils.isFreeBuild())
        {
            return noResult;
        }
        List<BeautyMode> modes = getPremiumBeautyModes(look);
        if (!CollectionUtils.isEmpty(modes))
        {
            return new IapCheckResult(true, "", modes);
        }
        return noResult;
    }

    /**
     * Once stateLoaded is true this completes at once. Otherwise it reads the cached subscription
     * response on an io thread and applies it on the main thread together with the cached purchase
     * SKUs. Errors from the cache read reach the subscriber.
     */
    public static io.reactivex.Completable loadSubscriptionIds()
    {
        return stateLoaded.get() ? io.reactivex.Completable.complete() : io.reactivex.Single
                .fromCallable(CacheProviders.JSONCacheProviders.INSTANCE.subscriptionIdsByCountryHelper::get)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(IAPUtils::applySubscriptionResponse);
    }

    public static io.reactivex.CompletableSource applySubscriptionResponse(PurchaseResponse res) throws Exception
    {
        // Uses the purchase SKUs that queryPurchaseHistory cached earlier, so trial state can be
        // rebuilt without a billing query.
        applyTrialStateSync(res, IAPPrefHelper.getCachedPurchaseSkus());
        return io.reactivex.Completable.complete();
    }

    /**
     * Loads the subscription ids, refreshed when refresh is true, fills purchaseIdMap from every
     * package, then runs queryPurchaseHistory with the same response. It completes when purchase
     * history answers and errors if it fails.
     */
    public io.reactivex.Completable fetchSubscriptionInfo(boolean refresh)
    {
        final String TAG = "getSubscriptionInfoAndQueryPurchaseHistoryAsync";
        Log.debug("IAPUtils", TAG + " start");
        return Factory.getSubscriptionIdsByCountry(refresh)
                .doOnSuccess(res -> {
                    for (PurchaseResponse.PurchasePackage purchase : res.getPurchases())
                    {
                        for (PurchaseResponse.PurchaseOption option : purchase.getPurchaseIds())
                        {
                            purchaseIdMap.put(purchase.getPackageName(), option.getId());
                            Log.debug("IAPUtils", "GetSubscriptionIdsByCountryResponse id: " + option.getId() + ", freeTrialDay: " + option.getFreeTrialDay());
                        }
                    }
                })
                .flatMapCompletable(this::queryPurchaseHistory);
    }

    public static void applyTrialState(PurchaseResponse res, List<String> purchaseIds)
    {
        applyTrialStateSync(res, purchaseIds);
    }

    /**
     * applyTrialState already rebuilds the state items, so the following call in
     * queryPurchaseHistory rebuilds them from the same response with trialIds unchanged.
     */
    public static void refreshStateItems(PurchaseResponse res) {
        buildStateItems(res);
    }

    /**
     * The first collection with a sub-item whose guid equals the given one wins, and its
     * collection guid is returned with an empty mode list. No match completes the future with
     * noResult.
     */
    public static void matchCollectionGuid(CharSequence guid, SettableFuture<IapCheckResult> future, Collection<IAPListingHelper.CollectionEntry> list) throws Exception {
        for (IAPListingHelper.CollectionEntry m : list) {
            List<IAPWebStoreHelper.SubItemInfo> subItemInfos = m.getPayload().subItems;
            for (IAPWebStoreHelper.SubItemInfo subItemInfo : subItemInfos) {
                if (TextUtils.equals(subItemInfo.guid, guid))
                {
                    future.set(new IapCheckResult(true, m.getPayload().collectionGUID, Collections.emptyList()));
                    return;
                }
            }
        }
        future.set(noResult);
    }

    /**
     * The default original look returns no premium modes when it is not empty. Otherwise effects
     * are mapped from pattern guid to mode (a repeated guid keeps the last mode) and checked in
     * one database query; those whose details report isFlagA add their mode, so a mode can appear
     * more than once. Color effect, background and the four reshape modes are checked after that.
     */
    @WorkerThread
    public static List<BeautyMode> getPremiumBeautyModes(MakeupLookSettings look)
    {
        if (TextUtils.equals(look.getLookGuid(), "default_original_looks")) {
            if (!look.isEmpty()) {
                return Collections.emptyList();
            }
        }

        List<YMKPrimitiveData.Effect> effects = ShareLookTemplates.collectEffects(look);
        Map<String, BeautyMode> effectIdToModeMap = new HashMap<>();
        for (YMKPrimitiveData.Effect effect : effects)
        {
            if (effect != null && !TextUtils.isEmpty(effect.patternGuid))
            {
                effectIdToModeMap.put(effect.patternGuid, effect.getBeautyMode());
            }
        }
        List<BeautyMode> modes = new ArrayList<>();
        if (!CollectionUtils.isEmpty(effectIdToModeMap))
        {
            Map<String, ItemDetails> effectIdToItemDetailsMap = PatternRepository.getItemDetailsMap(
                    YmkDatabase.getReadableDatabase(), new ArrayList<>(effectIdToModeMap.keySet()));

            if (!CollectionUtils.isEmpty(effectIdToItemDetailsMap))
            {
                for (String effectId : effectIdToItemDetailsMap.keySet())
                {
                    ItemDetails itemDetails = effectIdToItemDetailsMap.get(effectId);
                    if (itemDetails != null && itemDetails.isFlagA())
                    {
                        modes.add(effectIdToModeMap.get(effectId));
                    }
                }
            }
        }
        //ColorEffect
        MakeupLookSettings.EffectSetting colorEffect = look.getColorEffect();
        if (colorEffect != null && colorEffect.isPremium())
        {
            modes.add(BeautyMode.COLOR_EFFECT);
        }
        //Background
        MakeupLookSettings.BackgroundSetting bgSetting = look.getBackground();
        if (bgSetting != null && bgSetting.isPremium()) {
            modes.add(BeautyMode.BACKGROUND);
        }
        //AdvancedBeautyMode: FACE_RESHAPE, EYE_SIZE, NOSE_SIZE, LIP_SIZE
        BeautyMode mode = BeautyMode.FACE_RESHAPE;
        if (PremiumFeatureFreeTrialUtils.isPremiumFeatureUsed(look, mode, false)) {
            modes.add(mode);
        }

        mode = BeautyMode.EYE_SIZE;
        if (PremiumFeatureFreeTrialUtils.isPremiumFeatureUsed(look, mode, false)) {
            modes.add(mode);
        }

        mode = BeautyMode.NOSE_SIZE;
        if (PremiumFeatureFreeTrialUtils.isPremiumFeatureUsed(look, mode, false)) {
            modes.add(mode);
        }

        mode = BeautyMode.LIP_SIZE;
        if (PremiumFeatureFreeTrialUtils.isPremiumFeatureUsed(look, mode, false)) {
            modes.add(mode);
        }
        return modes;
    }

    /**
     * One database lookup per effect. Effect ids whose details report isFlagA are kept in effect
     * order, duplicates included.
     */
    @WorkerThread
    public static List<String> getAvailableEffectIds(@Nullable MakeupLookSettings look)
    {
        final List<YMKPrimitiveData.Effect> effects = ShareLookTemplates.collectEffects(look);
        final List<String> paidEffectIds = new ArrayList<>();
        for (YMKPrimitiveData.Effect effect : effects) {
            if (effect != null && !TextUtils.isEmpty(effect.patternGuid)) {
                String effectId = effect.patternGuid;
                ItemDetails itemDetails = PatternRepository.getItemDetails(
                        YmkDatabase.getReadableDatabase(), effectId);
                if (itemDetails != null && itemDetails.isFlagA()) {
                    paidEffectIds.add(effectId);
                }
            }
        }
        return paidEffectIds;
    }

    /**
     * Strips premium effects from the look in place. Necklace, eyewear, hair band, earrings and
     * lip art are cleared whole; face art keeps only its unpaid materials. Other modes are left as
     * they are.
     */
    @WorkerThread
    public static void clearUnsubscribedEffects(MakeupLookSettings look)
    {
        final List<YMKPrimitiveData.Effect> effects = ShareLookTemplates.collectEffects(look);

        for (YMKPrimitiveData.Effect effect : effects) {
            if (effect != null && !TextUtils.isEmpty(effect.patternGuid)) {
                String effectId = effect.patternGuid;
                ItemDetails itemDetails = PatternRepository.getItemDetails(
                        YmkDatabase.getReadableDatabase(), effectId);
                if (itemDetails != null && itemDetails.isFlagA()) {
                    switch (effect.getBeautyMode()) {
                        case NECKLACE:
                            look.setNecklace(null);
                            break;
                        case FACE_ART:
                        case FACE_ART_LAYER_2:
                            MakeupLookSettings.FaceArtSetting setting = look.getFaceArt();
                            if (setting != null)
                            {
                                // Removal happens on a copy while the loop walks the setting's own
                                // list.
                                List<String> effectIdList = new ArrayList<>(setting.getMaterialIds());
                                List<String> materialIdList = setting.getMaterialIds();

                                for (String materialId : materialIdList) {
                                    YMKPrimitiveData.PatternData primitiveItem = PanelDataCenter.getPaletteDefault(materialId);

                                    // A material with no palette default is kept.
                                    if (primitiveItem == null) {
                                        continue;
                                    }
                                    if (primitiveItem.isPaid()) {
                                        effectIdList.remove(materialId);
                                    }
                                }
                                if (CollectionUtils.isEmpty(effectIdList)) {
                                    setting = null;
                                } else {
                                    setting.setMaterialIds(effectIdList);
                                }
                            }
                            // Receives null when every material was paid, else the trimmed
                            // setting.
                            look.setFaceArt(setting);
                            break;
                        case EYE_WEAR:
                            look.setEyewear(null);
                            break;
                        case HAIR_BAND:
                            look.setVelleZo(null);
                            break;
                        case EARRINGS:
                            look.setEarring(null);
                            break;
                        case LIP_ART:
                            look.setLipArt(null);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns ids of options with a positive free-trial day count that are not in purchaseIds. An
     * unparsable day count is logged and treated as 0. A null purchaseIds matches nothing, so
     * every trial option is kept. Example: options A (7 days) and B (0 days) with history [A] give
     * an empty list.
     */
    @NonNull
    public static List<String> findUnsubscribedTrialIds(@Nullable List<PurchaseResponse.PurchasePackage> purchases, @Nullable List<String> purchaseIds)
    {
        if (CollectionUtils.isEmpty(purchases))
        {
            return Collections.emptyList();
        }

        List<String> trialIds = new ArrayList<>();

        for (PurchaseResponse.PurchasePackage purchase : purchases)
        {
            for (PurchaseResponse.PurchaseOption purchaseOption : purchase.getPurchaseIds())
            {
                int freeTrialDay = 0;
                try
                {
                    freeTrialDay = Integer.parseInt(purchaseOption.getFreeTrialDay());
                }
                catch (Throwable ex)
                {
                    Log.errorThrowable("IAPUtils", "findUnSubscribedAndCanBeTriedIds", ex);
                }

                if (freeTrialDay > 0 && !containsSku(purchaseOption.getId(), purchaseIds))
                {
                    trialIds.add(purchaseOption.getId());
                }
            }
        }

        return trialIds;
    }

    /**
     * Resets the auto-restore flag, builds the SKU list on a computation thread, then starts the
     * inventory query on the main thread. Errors in this chain are dropped by the empty consumer.
     */
    @SuppressLint("CheckResult")
    public static void reloadIapInventory(@NonNull final ArrayList<String> preloadSkus, final RestoreCallback callback, final boolean isRestore, final IAPUtils iapInstance)
    {
        PreferenceHelper.resetAutoRestoreFirstTime();
        io.reactivex.Single.just(0)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(ignored -> appendSubscriptionSkus(preloadSkus, ignored))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(arrayList -> startInventoryQuery(iapInstance, isRestore, callback, arrayList), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public static BillingManager getBillingManager(IAPUtils iapUtils) {
        return iapUtils.billingManager;
    }

    /**
     * Copies preloadSkus so the caller's list is unchanged. Duplicates stay if it already holds
     * the main SKU or the stored id.
     */
    public static ArrayList appendSubscriptionSkus(ArrayList preloadSkus, Integer ignored) throws Exception {
        ArrayList<String> newList = new ArrayList<>(preloadSkus);
        newList.add(SubscriptionSkus.getMainSku());
        if (IAPPrefHelper.hasPurchaseSubscribedId()) {
            newList.add(IAPPrefHelper.getPurchaseSubscribedId());
        } else {
            AccountHoldInfo accountHoldInfo = IAPPrefHelper.getAccountHoldInfo();
            if (accountHoldInfo != null) {
                newList.add(accountHoldInfo.getPurchaseId());
            }
        }
        return newList;
    }

    /**
     * In restore mode the instance stays open and callback is told that restore is done; otherwise
     * the instance is disposed and callback is not used.
     */
    public static void startInventoryQuery(IAPUtils iapInstance, boolean isRestore, RestoreCallback callback, ArrayList arrayList) throws Exception {
        final String TAG = "iapUtilsInitialize";
        iapInstance.initBilling(false, arrayList, new InventoryListener() {
            @Override
            public void onInventory(Inventory inventory) {
                IapSubscriptionManager.INSTANCE.updateIapAccount(IAPPrefHelper.hasPurchaseSubscribedId());
                Log.debug("IAPUtils", TAG + " onCompleted");
                AccountHoldUtils.INSTANCE.check();
                if (isRestore) {
                    callback.onFinished();
                } else {
                    iapInstance.dispose();
                }
            }
            @Override
            public void onFailure(int code) {
                if (isRestore) {
                    callback.onFinished();
                } else {
                    iapInstance.dispose();
                }
                Log.error("IAPUtils", TAG + " onError errorCode: " + code);
            }
        });
    }

    /**
     * A successful SKU load starts a restore reload with those SKUs.
     */
    public static void onSkusLoaded(RestoreCallback callback, IAPUtils iapInstance, ArrayList skusList) throws Exception {
        reloadIapInventory(skusList, callback, true, iapInstance);
    }

    /**
     * A failed SKU load still restores, with an empty list, so only the main and stored SKUs are
     * queried.
     */
    public static void onSkusError(RestoreCallback callback, IAPUtils iapInstance, Throwable throwable) throws Exception {
        reloadIapInventory(new ArrayList<String>(), callback, true, iapInstance);
    }

    /**
     * Entry point for restore: loads the subscription SKUs, then reloads the inventory in restore
     * mode whether or not the load succeeded.
     */
    @SuppressLint("CheckResult")
    public static void fetchAndRefresh(final RestoreCallback callback, final IAPUtils iapInstance) {
        Factory.getSubscriptionSkus()
                .subscribe(skusList -> onSkusLoaded(callback, iapInstance, skusList), throwable -> onSkusError(callback, iapInstance, throwable));
    }

    public static ChurnQueryCallback getChurnCallback() {
        return churnCallback;
    }

    public static Set<YMKChurnRecoveryEvent.UserType> getChurnQueriedTypes() {
        return churnQueriedTypes;
    }

    /**
     * Returns either exactly two items, monthly then yearly, or none. Price group "B" with both
     * test packages present gets the test pair; otherwise the regular pair is used when both are
     * present. If only one package of a pair exists, the list is empty. A repeated package name
     * keeps the last item.
     */
    @NonNull
    public static List<IAPStruct.IapStateItem> getActiveStateItems() {
        List<IAPStruct.IapStateItem> iapStateItemList = new ArrayList<>();
        IAPStruct.IapStateItem oneMonth = null;
        IAPStruct.IapStateItem twelveMonth = null;
        IAPStruct.IapStateItem oneMonthTest = null;
        IAPStruct.IapStateItem twelveMonthTest = null;
        for (IAPStruct.IapStateItem iapStateItem : iapStateItems) {
            if (purchaseIdType.ONE_MONTH.pidName.equals(iapStateItem.packageName)) {
                oneMonth = iapStateItem;
            } else if (purchaseIdType.TWELVE_MONTH.pidName.equals(iapStateItem.packageName)) {
                twelveMonth = iapStateItem;
            } else if (purchaseIdType.AB_ONE_MONTH.pidName.equals(iapStateItem.packageName)) {
                oneMonthTest = iapStateItem;
            } else if (purchaseIdType.AB_TWELVE_MONTH.pidName.equals(iapStateItem.packageName)) {
                twelveMonthTest = iapStateItem;
            }
        }
        if ("B".equals(LauncherUtil.getPriceABGroup()) && oneMonthTest != null && twelveMonthTest != null) {
            iapStateItemList.add(oneMonthTest);
            iapStateItemList.add(twelveMonthTest);
        } else {
            if (oneMonth != null && twelveMonth != null) {
                iapStateItemList.add(oneMonth);
                iapStateItemList.add(twelveMonth);
            }
        }
        return iapStateItemList;
    }

    /**
     * Price group "B" with a test yearly package gets that package; otherwise the regular yearly
     * package is returned, or null when there is none.
     */
    @Nullable
    public static IAPStruct.IapStateItem getYearlyStateItem() {
        IAPStruct.IapStateItem twelveMonth = null;
        IAPStruct.IapStateItem twelveMonthTest = null;
        for (IAPStruct.IapStateItem iapStateItem : iapStateItems) {
            if (purchaseIdType.TWELVE_MONTH.pidName.equals(iapStateItem.packageName)) {
                twelveMonth = iapStateItem;
            }  else if (purchaseIdType.AB_TWELVE_MONTH.pidName.equals(iapStateItem.packageName)) {
                twelveMonthTest = iapStateItem;
            }
        }
        if ("B".equals(LauncherUtil.getPriceABGroup()) && twelveMonthTest != null) {
            return twelveMonthTest;
        } else {
            return twelveMonth;
        }
    }

    /**
     * Turns the callback into a Completable through a CompletableSubject. The billing query starts
     * when this method is called, not on subscribe, and the subject keeps its terminal event for
     * late subscribers.
     */
    public final io.reactivex.Completable queryPurchaseHistory(final PurchaseResponse res) {
        final CompletableSubject subject = CompletableSubject.create();
        billingManager.queryPurchaseHistory(true,
                new PurchaseHistoryListener() {
                    @Override
                    public void onPurchaseHistory(@NonNull final List<String> purchaseIds) {
                        for (String sku : purchaseIds) {
                            Log.debug("IAPUtils", "mInAppBilling.queryPurchaseHistoryAsync, onCompleted, sku: " + sku);
                        }
                        // Caching the SKUs first lets loadSubscriptionIds rebuild trial state
                        // later without a billing query.
                        IAPPrefHelper.setCachedPurchaseSkus(purchaseIds);
                        applyTrialState(res, purchaseIds);
                        refreshStateItems(res);
                        subject.onComplete();
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        Log.error("IAPUtils", "mInAppBilling.queryPurchaseHistoryAsync onError, errorCode: " + errorCode);
                        subject.onError(new Throwable("queryPurchaseHistoryAsync errorCode=" + errorCode));
                    }
                });
        return subject;
    }
}
