/*
 * Stores purchase, subscription, promotion and tracking state under fixed keys in one preference
 * store, "YOUCAMMAKEUP_IAP", which is created on the first getPreferences call. Most members are
 * getter and setter pairs. The "due" checks compare a stored timestamp with a period, usually one
 * day; their mark methods store the current time and their reset methods store 0. Subscription
 * data is encoded with XorCodec on write and decoded on read. JSON-backed getters return null when
 * the value is absent or fails to parse, and the clear methods remove related keys in groups.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.PremiumUpgradeInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.cj.CjRequestParam;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionDataResponse;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import analytics.AnalyticsHelper;
import app.appinfo.PfCommons;
import app.util.XorCodec;
import app.content.AppGuard;
import app.util.PreferencesWrapper;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class IAPPrefHelper {
    public static PreferencesWrapper getPreferences() {
        return PrefStoreHolder.PREFERENCES;
    }

    /**
     * this encapsulate the logic to avoid eagerly instantiate.
     */
    public static class PrefStoreHolder {
        /**
         * The JVM initializes this nested class only on the first access to PREFERENCES, and class
         * initialization is thread-safe, so concurrent first calls still share one store.
         */
        public static final PreferencesWrapper PREFERENCES = new PreferencesWrapper("YOUCAMMAKEUP_IAP");
    }

    public static String getPurchaseOrderIdWithSequential() {
        // Null means no order id has been stored.
        return getPreferences().getString("PURCHASE_ORDER_ID_WITH_SEQUENTIAL", null);
    }

    public static void setPurchaseOrderIdWithSequential(String value) {
        getPreferences().edit().putString("PURCHASE_ORDER_ID_WITH_SEQUENTIAL", value).apply();
    }

    public static boolean isPurchasePro() {
        return getPreferences().getBoolean("PURCHASE_PRO", false);
    }

    public static void setPurchasePro(boolean value) {
        getPreferences().setBoolean("PURCHASE_PRO", value);
    }

    public static boolean isPurchaseStartFromTrial() {
        return getPreferences().getBoolean("PURCHASE_START_FROM_TRIAL", false);
    }

    public static void setPurchaseStartFromTrial(boolean value) {
        getPreferences().edit().putBoolean("PURCHASE_START_FROM_TRIAL", value).apply();
    }

    public static void setCjPurchaseSubscriptionId(String mValue) {
        getPreferences().edit().putString("CJ_PURCHASE_SUBSCRIPTION_ID", mValue).apply();
    }

    public static void setCjPurchaseEvent(String event) {
        getPreferences().edit().putString("CJ_PURCHASE_EVENT", event).apply();
    }

    public static String getCjPurchaseEvent() {
        // An empty string is returned when no event has been stored.
        return getPreferences().getString("CJ_PURCHASE_EVENT", "");
    }

    public static String getCjPurchaseSubscriptionId() {
        return getPreferences().getString("CJ_PURCHASE_SUBSCRIPTION_ID", "");
    }

    public static void setCjPurchaseOrderId(String orderId) {
        getPreferences().setString("CJ_PURCHASE_ORDER_ID", orderId);
    }

    public static String getCjPurchaseOrderId() {
        // Null means nothing was stored; after resetCjPrefs this returns an empty string instead.
        return getPreferences().getString("CJ_PURCHASE_ORDER_ID", null);
    }

    public static void setCjPurchaseParam(String jsonParam) {
        getPreferences().edit().putString("CJ_PURCHASE_PARAM", jsonParam).apply();
    }

    public static void setCjInstallEvent(String metaValue) {
        getPreferences().edit().putString("CJ_INSTALL_EVENT", metaValue).apply();
    }

    public static boolean isCjNeedHandleInstall() {
        return getPreferences().getBoolean("CJ_NEED_HANDLE_INSTALL", false);
    }

    public static void setCjNeedHandleInstall(boolean needHandleInstall) {
        getPreferences().edit().putBoolean("CJ_NEED_HANDLE_INSTALL", needHandleInstall).apply();
    }

    public static boolean isCjHasSetHandleInstall() {
        return getPreferences().getBoolean("CJ_HAS_SET_HANDLE_INSTALL", false);
    }

    public static void setCjHasSetHandleInstall(boolean isHasSetHandleInstall) {
        getPreferences().edit().putBoolean("CJ_HAS_SET_HANDLE_INSTALL", isHasSetHandleInstall).apply();
    }

    public static String getCjInstallEvent() {
        return getPreferences().getString("CJ_INSTALL_EVENT", "");
    }

    public static void resetCjPrefs() {
        // Writes empty strings instead of removing the keys, so getCjPurchaseOrderId then returns
        // "" rather than null and getCjPurchaseParam returns null.
        setCjPurchaseEvent("");
        setCjPurchaseSubscriptionId("");
        setCjPurchaseOrderId("");
        setCjPurchaseParam("");
    }

    @Nullable
    public static CjRequestParam getCjPurchaseParam() {
        String json;
        try {
            // Null is returned when the stored JSON is empty, or when reading or parsing it throws
            // anything.
            json = getPreferences().getString("CJ_PURCHASE_PARAM", "");
            if (!StringUtils2.isNullOrEmpty(json)) {
                return Model.parseFromJSON(CjRequestParam.class, json);
            }
        } catch (Throwable ignore) {
        }

        return null;
    }

    public static long getEnterResultPageTimes() {
        return getPreferences().getLong("ENTER_RESULT_PAGE_TIMES", 0L);
    }

    public static void setEnterResultPageTimes(long time) {
        getPreferences().edit().putLong("ENTER_RESULT_PAGE_TIMES", time).apply();
    }

    @Nullable
    public static GetSubscriptionDataResponse getSubscriptionData() {
        try {
            String json = getPreferences().getString("SUBSCRIPTION_DATA", "");
            if (!StringUtils2.isNullOrEmpty(json)) {
                // Decodes with the same key that setSubscriptionData encodes with; an empty value
                // or any decoding or parsing exception yields null.
                return Model.parseFromJSON(GetSubscriptionDataResponse.class, XorCodec.decodeBase64Xor(json, "CODEC_KEY_PLACEHOLDER"));
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    public static long getSubscribeTime() {
        return getPreferences().getLong("SUBSCRIBE_TIME", 0L);
    }

    public static void setSubscribeTime(long subscribeTime) {
        getPreferences().edit().putLong("SUBSCRIBE_TIME", subscribeTime).apply();
    }

    public static boolean isDisplayAccountHoldDialog() {
        return getPreferences().getBoolean("DISPLAY_ACCOUNT_HOLD_DIALOG", false);
    }

    public static void setDisplayAccountHoldDialog(boolean isDisplay) {
        getPreferences().edit().putBoolean("DISPLAY_ACCOUNT_HOLD_DIALOG", isDisplay).apply();
    }

    public static void setSubscriptionData(String subscriptionData) {
        // A null or empty value is ignored, so this cannot clear stored data;
        // clearSubscriptionInfo removes it instead.
        if (!StringUtils2.isNullOrEmpty(subscriptionData)) {
            getPreferences().edit()
                    .putString("SUBSCRIPTION_DATA", XorCodec.encodeXorBase64(subscriptionData, "CODEC_KEY_PLACEHOLDER"))
                    .apply();
        }
    }

    public static boolean isSubscriptionDataStale() {
        long lastRequestTime = getPreferences().getLong("SUBSCRIPTION_DATA_LAST_REQUEST_TIME", 0);
        long now = System.currentTimeMillis();

        // Stale when no request was ever recorded (0), or when the last request is in the past and
        // AppGuard.isExpired reports a day gone. A last-request time later than now counts as
        // fresh: last = 1000 and now = 500 give false.
        if (lastRequestTime != 0) {
            if ((now > lastRequestTime) && AppGuard.isExpired(lastRequestTime, TimeUnit.DAYS.toMillis(1))) {
                return true;
            }
        }
        else {
            return true;
        }
        return false;
    }

    public static void setSubscriptionDataRequestTime(long refreshTime) {
        getPreferences().edit().putLong("SUBSCRIPTION_DATA_LAST_REQUEST_TIME", refreshTime).apply();
    }

    // animation category ids
    public static boolean isAnimationCategoryDue() {
        long lastCheckFuturePromotion = getPreferences().getLong("LAST_REQUEST_ANIMATION_CATEGORY", 0L);
        // A stored 0 (never requested, or after resetAnimationCategoryTime) is passed to
        // AppGuard.isExpired as is.
        return AppGuard.isExpired(lastCheckFuturePromotion, TimeUnit.DAYS.toMillis(1));
    }

    public static void markAnimationCategoryRequested() {
        // Stores the current time; the reset method below stores 0 instead.
        getPreferences().edit().putLong("LAST_REQUEST_ANIMATION_CATEGORY", System.currentTimeMillis()).apply();
    }

    public static void resetAnimationCategoryTime() {
        getPreferences().edit().putLong("LAST_REQUEST_ANIMATION_CATEGORY", 0).apply();
    }

    public static void setAnimationLang(String lang) {
        getPreferences().edit().putString("LAST_REQUEST_ANIMATION_LANG", lang).apply();
    }

    public static String getAnimationLang() {
        return getPreferences().getString("LAST_REQUEST_ANIMATION_LANG", "");
    }

    public static boolean isHotAnimationCategoryDue() {
        long lastCheckFuturePromotion = getPreferences().getLong("LAST_REQUEST_ANIMATION_HOT_CATEGORY", 0L);
        // Same check as for animation categories, with its own timestamp key.
        return AppGuard.isExpired(lastCheckFuturePromotion, TimeUnit.DAYS.toMillis(1));
    }

    public static void markHotAnimationCategoryRequested() {
        getPreferences().edit().putLong("LAST_REQUEST_ANIMATION_HOT_CATEGORY", System.currentTimeMillis()).apply();
    }

    public static void resetHotAnimationCategoryTime() {
        getPreferences().edit().putLong("LAST_REQUEST_ANIMATION_HOT_CATEGORY", 0).apply();
    }

    public static void setHotAnimationLang(String lang) {
        getPreferences().edit().putString("LAST_REQUEST_ANIMATION_HOT_LANG", lang).apply();
    }

    public static String getHotAnimationLang() {
        return getPreferences().getString("LAST_REQUEST_ANIMATION_HOT_LANG", "");
    }

    // promote animation sticker
    public static boolean isPromoteStickerRequestDue() {
        long lastCheck = getPreferences().getLong("LAST_REQUEST_PROMOTE_ANIMATION_STICKER", 0L);
        // Uses the timestamp written by markPromoteStickerRequested and cleared by
        // resetPromoteStickerRequestTime.
        return AppGuard.isExpired(lastCheck, TimeUnit.DAYS.toMillis(1));
    }

    public static void markPromoteStickerRequested() {
        getPreferences().edit().putLong("LAST_REQUEST_PROMOTE_ANIMATION_STICKER", System.currentTimeMillis()).apply();
    }

    public static void resetPromoteStickerRequestTime() {
        getPreferences().edit().putLong("LAST_REQUEST_PROMOTE_ANIMATION_STICKER", 0).apply();
    }

    public static void setPromoteStickerListOrder(String order) {
        getPreferences().edit().putString("PROMOTE_ANIMATION_STICKER_LIST_ORDER", order).apply();
    }

    // promote animation sticker Order
    public static IAPStruct.PromoteOrFreeTryPackOrder getPromoteStickerOrder() {
        // Reads the JSON written by setPromoteStickerListOrder.
        return readPromoteOrder("PROMOTE_ANIMATION_STICKER_LIST_ORDER");
    }

    public static void setUnusedPromoteStickerListOrder(String unusedOrder) {
        getPreferences().edit().putString("UNUSED_PROMOTE_ANIMATION_STICKER_LIST_ORDER", unusedOrder).apply();
    }

    // promote animation effect
    public static boolean isPromoteEffectRequestDue() {
        long lastCheck = getPreferences().getLong("LAST_REQUEST_PROMOTE_ANIMATION_EFFECT", 0L);
        return AppGuard.isExpired(lastCheck, TimeUnit.DAYS.toMillis(1));
    }

    public static void markPromoteEffectRequested() {
        getPreferences().edit().putLong("LAST_REQUEST_PROMOTE_ANIMATION_EFFECT", System.currentTimeMillis()).apply();
    }

    public static void resetPromoteEffectRequestTime() {
        getPreferences().edit().putLong("LAST_REQUEST_PROMOTE_ANIMATION_EFFECT", 0).apply();
    }

    public static void setPromoteEffectListOrder(String order) {
        getPreferences().edit().putString("PROMOTE_ANIMATION_EFFECT_LIST_ORDER", order).apply();
    }

    // promote animation effect Order
    public static IAPStruct.PromoteOrFreeTryPackOrder getPromoteEffectOrder() {
        // Reads the JSON written by setPromoteEffectListOrder.
        return readPromoteOrder("PROMOTE_ANIMATION_EFFECT_LIST_ORDER");
    }

    public static void setUnusedPromoteEffectListOrder(String unusedOrder) {
        getPreferences().edit().putString("UNUSED_PROMOTE_ANIMATION_EFFECT_LIST_ORDER", unusedOrder).apply();
    }

    // read the data structure where to show promotion animation sticker/animation effect
    public static IAPStruct.PromoteOrFreeTryPackOrder readPromoteOrder(String promoteKey) {
        // A missing key is passed to the parser as an empty string; any parsing exception yields
        // null.
        try {
            return Model.parseFromJSON(
                    IAPStruct.PromoteOrFreeTryPackOrder.class,
                    getPreferences().getString(promoteKey, "")
            );
        }
        catch (Exception ignore) {
        }
        return null;
    }

    public static boolean needsCancelFreeTrialDialog() {
        IAPInfo iapInfo = IAPInfo.getInstance();
        // the checks are evaluated, but the result is always false
        if (!iapInfo.canStartTrial() && !isFreeTrialEnded() && AppGuard.shouldRequestToday(getCancelFreeTrialShownTime())) {
        }

        return false;
    }

    public static long getCancelFreeTrialShownTime() {
        return getPreferences().getLong("LAST_SHOW_CANCEL_FREE_TRIAL", 0L);
    }

    public static void setCancelFreeTrialShownTime(long shownTime) {
        getPreferences().edit().putLong("LAST_SHOW_CANCEL_FREE_TRIAL", shownTime).apply();
    }

    public static void markFreeTrialPurchaseTime() {
        getPreferences().edit().putLong("FREE_TRIAL_PURCHASE_TIME", System.currentTimeMillis()).apply();
    }

    public static void setFreeTrialDurationInDay(long durationDay) {
        getPreferences().edit().putLong("FREE_TRIAL_DURATION_IN_DAY", durationDay).apply();
    }

    public static boolean isFreeTrialEnded() {
        // Ended when the duration is 0 or less (including never set), or when a purchase time
        // exists and that many days have passed. For example, 7 days bought 8 days ago gives true,
        // while 7 days with no purchase time (-1) gives false. A purchase time later than now also
        // counts as ended, because isTimeElapsed returns true then.
        long purchaseTime = getPreferences().getLong("FREE_TRIAL_PURCHASE_TIME", -1L);
        long freeTrialDurationInDay = getPreferences().getLong("FREE_TRIAL_DURATION_IN_DAY", 0L);
        return freeTrialDurationInDay <= 0
                || (purchaseTime != -1 && isTimeElapsed(purchaseTime, freeTrialDurationInDay * 86400000L));
    }

    public static boolean needsSubscriptionRefresh() {
        IAPInfo iapInfo = IAPInfo.getInstance();
        // the checks are evaluated, but the result is always false
        if (iapInfo.canStartTrial() && !getCachedPurchaseSkus().isEmpty()
                && isTimeElapsed(getCancelledSubscriberShownTime(), TimeUnit.DAYS.toMillis(7))) {
        }

        return false;
    }

    public static long getCancelledSubscriberShownTime() {
        return getPreferences().getLong("LAST_SHOW_CANCELLED_SUBSCRIBER", 0L);
    }

    public static void setLastShowCancelledSubscriberTime(long shownTime) {
        // Rounding down to local midnight means later elapsed checks count from the start of the
        // day it was shown.
        shownTime = getStartOfDay(shownTime);
        getPreferences().edit().putLong("LAST_SHOW_CANCELLED_SUBSCRIBER", shownTime).apply();
    }

    public static boolean isTimeElapsed(long lastTime, long threshold) {
        // True when lastTime is 0 or less (never set), when the clock reads at or before lastTime,
        // or when at least threshold ms have passed. For example, lastTime = now − 86400000 with a
        // one-day threshold gives true.
        long now = System.currentTimeMillis();
        return lastTime <= 0
                || now <= lastTime
                || (now - lastTime) >= threshold;
    }

    public static long getStartOfDay(long timeInMilliseconds) {
        // Calendar.getInstance uses the default time zone and locale; zeroing each field from
        // milliseconds to the hour turns 14:35:20.123 into 00:00:00.000 of the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMilliseconds);

        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        return calendar.getTimeInMillis();
    }

    public static String getPurchaseOrderId() {
        return getPreferences().getString("PURCHASE_ORDER_ID", null);
    }

    public static void setPurchaseOrderId(String id) {
        getPreferences().edit().putString("PURCHASE_ORDER_ID", id).apply();
    }

    public static void setPurchaseSubscribedId(String subscribedId) {
        // clean makeup collection only if we use to have one, and not any longer.
        setNeedToDeleteMakeupCollection(!TextUtils.isEmpty(getPurchaseSubscribedId()) && TextUtils.isEmpty(subscribedId));
        getPreferences().edit().putString("PURCHASE_SUBSCRIBED_ID", subscribedId).apply();
    }

    public static void setNeedToDeleteMakeupCollection(boolean isNeedToDeleteMakeupCollection) {
        getPreferences().setBoolean("IS_NEED_TO_DELETE_MAKEUP_COLLECTION", isNeedToDeleteMakeupCollection);
    }

    public static boolean isNeedToDeleteMakeupCollection() {
        return getPreferences().getBoolean("IS_NEED_TO_DELETE_MAKEUP_COLLECTION", false);
    }

    public static boolean isIapBcSubscribe() {
        return getPreferences().getBoolean("IAP_BC_SUBSCRIBE", false);
    }

    public static void setIapBcSubscribe(boolean value) {
        getPreferences().edit().putBoolean("IAP_BC_SUBSCRIBE", value).apply();
    }

    public static int getIapIdStatus() {
        // 0 is returned when no status has been stored.
        return getPreferences().getInt("IAP_ID_STATUS", 0);
    }

    public static boolean isDeviceSubscribeReportDue() {
        long lastCheck = getPreferences().getLong("LAST_REPORT_SUBSCRIBE_DEVICE_TIME", 0L);
        // Uses the timestamp written by markDeviceSubscribeReported.
        return AppGuard.isExpired(lastCheck, TimeUnit.DAYS.toMillis(1));
    }

    public static void markDeviceSubscribeReported() {
        getPreferences().edit().putLong("LAST_REPORT_SUBSCRIBE_DEVICE_TIME", System.currentTimeMillis()).apply();
    }

    public static boolean hasPurchaseSubscribedId() {
        return !TextUtils.isEmpty(getPurchaseSubscribedId());
    }

    public static String getPurchaseSubscribedId() {
        return getPreferences().getString("PURCHASE_SUBSCRIBED_ID", "");
    }

    public static void setCachedPurchaseSkus(List<String> purchaseSkus) {
        try {
            // The HashSet drops duplicates and order. A null list throws inside the try block and
            // is silently ignored, so nothing is stored.
            Set<String> set = new HashSet<>(purchaseSkus);
            getPreferences().edit().putStringSet("CACHE_PURCHASE_SKU_LIST", set).apply();
        }
        catch (Throwable ignore) {
        }
    }

    public static List<String> getCachedPurchaseSkus() {
        // Always returns a new mutable list, empty when nothing is stored or reading fails; its
        // order follows the set's iteration and is not defined.
        List<String> purchaseSkus = new ArrayList<>();
        try {
            final Set<String> purchaseDalveTro = getPreferences().getStringSet("CACHE_PURCHASE_SKU_LIST", null);
            if (purchaseDalveTro != null) {
                purchaseSkus.addAll(purchaseDalveTro);
            }
        }
        catch (Throwable ignore) {
        }
        return purchaseSkus;
    }

    public static boolean hasHighTierSubscription() {
        List<String> skus = getCachedPurchaseSkus();
        // Needs an exact match of the whole SKU string in the cached list.
        return skus.contains("subscribe_iap_12_months_high");
    }

    @Nullable
    public static AccountHoldInfo getAccountHoldInfo() {
        try {
            // Null is returned when nothing is stored; a parse failure is logged and also yields
            // null.
            String json = getPreferences().getString("ACCOUNT_HOLD_INFO", null);
            if (json != null) {
                return AccountHoldInfo.Companion.fromJson(json);
            }
        }
        catch (Exception ex) {
            Log.errorThrowable("IAPPrefHelper", "getAccountHoldInfo exception", ex);
        }

        return null;
    }

    public static void setAccountHoldInfo(String data) {
        getPreferences().edit().putString("ACCOUNT_HOLD_INFO", data).apply();
    }

    public static boolean hasAccountHold() {
        // A stored hold counts only while no subscribed id is present.
        return !hasPurchaseSubscribedId() &&
                getAccountHoldInfo() != null;
    }

    public static boolean isAccountHoldRequestDue() {
        long lastRequestTime = getPreferences().getLong("ACCOUNT_HOLD_LAST_REQUEST_TIME", 0);
        // The interval comes from remote config and is checked through isTimeElapsed, so a time of
        // 0 or one later than now makes the request due.
        return isTimeElapsed(lastRequestTime, getAccountHoldRequestDuration());
    }

    public static void setAccountHoldRequestTime(long refreshTime) {
        getPreferences().edit().putLong("ACCOUNT_HOLD_LAST_REQUEST_TIME", refreshTime).apply();
    }

    public static long getAccountHoldRequestDuration() {
        try {
            // Reads the remote config string as milliseconds; an empty or non-numeric value makes
            // Long.valueOf throw, and the method falls back to 432000000 ms, which is five days.
            return Long.valueOf(
                    AnalyticsHelper.getRemoteConfigString(
                            PfCommons.isDebuggable(),
                            R.xml.remote_config_defaults,
                            "AN_ACCOUNT_HOLD_REQUEST_DURATION",
                            ""
                    )
            );
        }
        catch (Exception ignore) {
        }

        return 432000000L;
    }

    public static void resetSubscriptionIdRequestTime() {
        getPreferences().setLong("LAST_REQUEST_GET_SUBSCRIPTION_ID", 0L);
    }

    public static void setSubscriptionIdRequestTime(long requestTime) {
        getPreferences().setLong("LAST_REQUEST_GET_SUBSCRIPTION_ID", requestTime);
    }

    public static void resetPromoteAndCategoryTimes() {
        // Writes 0 to each of the five timestamps; the subscription id check then returns true
        // because isTimeElapsed treats 0 as never requested.
        resetSubscriptionIdRequestTime();
        resetPromoteEffectRequestTime();
        resetAnimationCategoryTime();
        resetHotAnimationCategoryTime();
        resetPromoteStickerRequestTime();
    }

    public static boolean isSubscriptionIdRequestDue() {
        long lastCheck = getPreferences().getLong("LAST_REQUEST_GET_SUBSCRIPTION_ID", 0L);
        // Uses the timestamp written by setSubscriptionIdRequestTime or setLastQueryTime.
        return isTimeElapsed(lastCheck, TimeUnit.DAYS.toMillis(1));
    }

    public static boolean isBcServerSubscribeDue() {
        long lastCheck = getPreferences().getLong("LAST_REQUEST_SUBSCRIBE_BC_SERVER", 0L);
        // Uses the timestamp written by markBcServerSubscribeRequested.
        return isTimeElapsed(lastCheck, TimeUnit.DAYS.toMillis(1));
    }

    public static void markBcServerSubscribeRequested() {
        getPreferences().edit().putLong("LAST_REQUEST_SUBSCRIBE_BC_SERVER", System.currentTimeMillis()).apply();
    }

    public static Long getBcServerSubscribeUserId() {
        // -1 means no user id is stored; the boxed result is never null here.
        return getPreferences().getLong("LAST_USERID_SUBSCRIBE_WITH_BC_SERVER", -1L);
    }

    public static void setBcServerSubscribeUserId(@Nullable Long bcUserId) {
        // A null id is stored as -1, which the getter returns as well.
        getPreferences().edit().putLong("LAST_USERID_SUBSCRIBE_WITH_BC_SERVER", bcUserId == null ? -1L : bcUserId).apply();
    }

    public static long getUpgradePremiumInfoUpdateTime() {
        return getPreferences().getLong("LAST_UPDATE_UPGRADE_PREMIUM_INFO", 0L);
    }

    public static void setUpgradePremiumInfoUpdateTime(long timeInMillis) {
        getPreferences().edit().putLong("LAST_UPDATE_UPGRADE_PREMIUM_INFO", timeInMillis).apply();
    }

    public static PremiumUpgradeInfo getPremiumUpgradeInfo() {
        try {
            // Any parse failure, including one on the empty default, is swallowed and yields null.
            String json = getPreferences().getString("PREMIUM_UPGRADE_DATA", "");
            if (json != null) {
                return Model.parseFromJSON(PremiumUpgradeInfo.class, json);
            }
        }
        catch (Throwable ignore) {
        }

        return null;
    }

    public static void setPremiumUpgradeInfo(PremiumUpgradeInfo premiumUpgradeInfo) {
        // The getter parses this string as JSON, so a round trip needs toString to produce JSON;
        // null is passed straight to putString.
        String json = premiumUpgradeInfo != null ? premiumUpgradeInfo.toString() : null;
        getPreferences().edit().putString("PREMIUM_UPGRADE_DATA", json).apply();
    }

    /** When the subscription ids were last asked for (0: ask again). */
    public static void setLastQueryTime(long time) {
        // Writes the same key as setSubscriptionIdRequestTime, so the time it stores drives
        // isSubscriptionIdRequestDue.
        setSubscriptionIdRequestTime(time);
    }

    /** Forgets the purchase kept on this device (its order, product and trial start). */
    public static void clearPurchaseInfo() {
        // After removal the getters return their defaults, for example null order ids, false for
        // pro and trial, "" for the subscribed id and an empty SKU list; the delete-collection
        // flag is left unchanged.
        getPreferences().removeKeys("PURCHASE_ORDER_ID", "PURCHASE_ORDER_ID_WITH_SEQUENTIAL", "PURCHASE_PRO",
                "PURCHASE_START_FROM_TRIAL", "PURCHASE_SUBSCRIBED_ID", "CACHE_PURCHASE_SKU_LIST");
    }

    /** Forgets the subscription data, its times and the account hold kept for it. */
    public static void clearSubscriptionInfo() {
        // Removing the data and its request time makes isSubscriptionDataStale true and
        // hasAccountHold false; the trial keys going back to defaults makes isFreeTrialEnded true.
        getPreferences().removeKeys("SUBSCRIPTION_DATA", "SUBSCRIPTION_DATA_LAST_REQUEST_TIME", "SUBSCRIBE_TIME",
                "IAP_BC_SUBSCRIBE", "ACCOUNT_HOLD_INFO", "ACCOUNT_HOLD_LAST_REQUEST_TIME", "FREE_TRIAL_PURCHASE_TIME",
                "FREE_TRIAL_DURATION_IN_DAY");
    }

    /** Forgets the promoted packs and categories and when they were asked for. */
    public static void clearPromotionInfo() {
        // The list orders then fail to read as stored values and the request timestamps go back to
        // their unset state.
        getPreferences().removeKeys("LAST_REQUEST_PROMOTE_ANIMATION_EFFECT", "LAST_REQUEST_PROMOTE_ANIMATION_STICKER",
                "PROMOTE_ANIMATION_EFFECT_LIST_ORDER", "PROMOTE_ANIMATION_STICKER_LIST_ORDER",
                "UNUSED_PROMOTE_ANIMATION_EFFECT_LIST_ORDER", "UNUSED_PROMOTE_ANIMATION_STICKER_LIST_ORDER",
                "LAST_REQUEST_ANIMATION_CATEGORY", "LAST_REQUEST_ANIMATION_HOT_CATEGORY");
    }

    /** Guids of purchased items taken back (an ended subscription's), kept out of the lists. */
    public static Set<String> getRemovedGuids() {
        Set<String> guids = getPreferences().getStringSet("IAP_REMOVED_GUIDS", null);
        // Returns a copy, empty when nothing is stored, so callers can change it without touching
        // the stored set.
        return guids == null ? new HashSet<String>() : new HashSet<>(guids);
    }
}
