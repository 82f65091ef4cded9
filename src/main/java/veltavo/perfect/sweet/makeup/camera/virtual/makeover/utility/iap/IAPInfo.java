package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import com.pf.common.android.PackageUtils;

/**
 * The user's purchase state as the billing queries last reported it: the main subscription, a
 * subscription product bought on this device (with its order), a one-time Pro purchase, and the
 * subscription the account server reports ({@link #trial}). The store and billing flows write it
 * (IAPUtils, IapSubscriptionManager); premium looks, features, watermarks and ads read it.
 */
public final class IAPInfo {

    public static final IAPInfo instance = new IAPInfo();

    private static final String KEY_SUBSCRIBED = "IAP_INFO_SUBSCRIBED";

    /**
     * The account server's answer for the signed-in user: true while it reports a subscription.
     */
    public boolean trial;

    private IAPInfo() {
    }

    public static IAPInfo getInstance() {
        return instance;
    }

    /**
     * True once the user has paid in any way: a subscription or the Pro purchase.
     */
    public boolean checkPurchaseState() {
        return isSubscribed() || isProUser();
    }

    public boolean isPremium() {
        return checkPurchaseState();
    }

    /**
     * The main subscription, a subscription product recorded by the last inventory query, or one
     * the account server reports.
     */
    public boolean isSubscribed() {
        return IAPPrefHelper.getPreferences().getBoolean(KEY_SUBSCRIBED, false) || isSubscribedPurchase() || trial;
    }

    public void setSubscribed(boolean subscribed) {
        IAPPrefHelper.getPreferences().edit().putBoolean(KEY_SUBSCRIBED, subscribed).apply();
    }

    /**
     * A subscription product bought through this device's store account.
     */
    public boolean isSubscribedPurchase() {
        return IAPPrefHelper.hasPurchaseSubscribedId();
    }

    public boolean isProUser() {
        return IAPPrefHelper.isPurchasePro();
    }

    /**
     * Records the subscription product and order the inventory query found; nulls clear them.
     */
    public void updatePurchase(String productId, String orderId) {
        IAPPrefHelper.setPurchaseSubscribedId(TextUtils.isEmpty(productId) ? "" : productId);
        IAPPrefHelper.setPurchaseOrderId(orderId);
    }

    public boolean isIapEnabled() {
        return PackageUtils.isIapEnabled();
    }

    /**
     * The store can sell something: purchases are on and the user has not paid yet.
     */
    public boolean canPurchase() {
        return isIapEnabled() && !checkPurchaseState();
    }

    public boolean needsPurchase() {
        return canPurchase();
    }

    /**
     * The free trial is offered to users who can buy and never held a subscription before.
     */
    public boolean canStartTrial() {
        return canPurchase() && !PackageUtils.isTrialDisabled()
                && IAPPrefHelper.getCachedPurchaseSkus().isEmpty() && !IAPPrefHelper.isPurchaseStartFromTrial();
    }

    /**
     * A purchase was made with the store account before (on this or another install), so
     * restoring it can unlock the app again.
     */
    public boolean canRestore() {
        return isIapEnabled() && (isSubscribedPurchase() || !IAPPrefHelper.getCachedPurchaseSkus().isEmpty()
                || !TextUtils.isEmpty(IAPPrefHelper.getPurchaseOrderId()));
    }

    /**
     * 1 when the paid content is unlocked, else 0: the premium level that template and look
     * queries may return as usable.
     */
    public int getPurchaseType() {
        return checkPurchaseState() ? 1 : 0;
    }

    public int getSupportMode() {
        return getPurchaseType();
    }

    /**
     * Try-before-you-buy previews run on the live camera, so they need a camera on the device.
     */
    public boolean isCameraAvailable() {
        return Globals.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
