/*
 * Typed getters and setters over the shared DaltaRexConfig preferences store. Each value sits
 * under a fixed string key with a default used when nothing is stored. The shopping cart is kept
 * as JSON under one key and its id under another, and each save or clear pushes the cart to
 * shoppingCartSubject for live observers. saveShoppingCart writes the id, then the JSON, then
 * emits. clearShoppingCart goes only through persistShoppingCart, so the stored cart id keeps its
 * value.
 */
package app.daltarex;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.renvivel.model.network.store.BaseQueryShoppingCartResponse;

import io.reactivex.subjects.PublishSubject;

import app.cpu.DebugFlags;
import io.reactivex.Observable;

public final class DaltaRexPrefs {
    /**
     * A PublishSubject gives subscribers only carts emitted after they subscribe. A late
     * subscriber must call getShoppingCart for the current state.
     */
    public static final PublishSubject<BaseQueryShoppingCartResponse> shoppingCartSubject = PublishSubject.create();

    public static boolean isFeatureEnabled() {
        // Always true; no stored setting is read.
        return true;
    }

    public static boolean isDeveloperDumpLivePlayerLog() {
        // Until a value is set explicitly, the default follows debug mode. Renaming any key here,
        // with or without the DaltaRex prefix, orphans values already stored.
        return DaltaRexConfig.getPrefs().getBoolean("DaltaRexPREF_KEY_DEVELOPER_DUMP_LIVE_PLAYER_LOG", DebugFlags.isDebugMode());
    }

    /**
     * Shares its key with setDeveloperDumpMessageLog. The default also follows debug mode.
     */
    public static boolean isDeveloperDumpMessageLog() {
        return DaltaRexConfig.getPrefs().getBoolean("DaltaRexPREF_KEY_DEVELOPER_DUMP_MESSAGE_LOG", DebugFlags.isDebugMode());
    }

    public static void setDeveloperDumpLivePlayerLog(boolean value) {
        DaltaRexConfig.getPrefs().setBoolean("DaltaRexPREF_KEY_DEVELOPER_DUMP_LIVE_PLAYER_LOG", value);
    }

    public static Observable<BaseQueryShoppingCartResponse> getShoppingCartObservable() {
        // Exposed as Observable, so callers holding this type can only subscribe, not emit.
        return shoppingCartSubject;
    }

    public static BaseQueryShoppingCartResponse getShoppingCart() {
        String json = DaltaRexConfig.getPrefs().getString("DaltaRexPREF_KEY_SHOPPING_CART", "");
        // A missing or empty stored value gives null rather than an empty cart.
        return TextUtils.isEmpty(json) ? null : Model.parseFromJSON(BaseQueryShoppingCartResponse.class, json);
    }

    public static void saveShoppingCart(BaseQueryShoppingCartResponse shoppingCart) {
        // A null cart stores "" as its id, the same value getShoppingCartId returns when nothing
        // is stored.
        DaltaRexConfig.getPrefs().setString("DaltaRexPREF_KEY_SHOPPING_CART_ID", shoppingCart != null ? shoppingCart.cartId : "");
        persistShoppingCart(shoppingCart);
    }

    public static void persistShoppingCart(BaseQueryShoppingCartResponse shoppingCart) {
        // A null cart is stored as "", which getShoppingCart then reads back as null.
        DaltaRexConfig.getPrefs().setString("DaltaRexPREF_KEY_SHOPPING_CART", shoppingCart != null ? Model.toJson(shoppingCart) : "");
        if (shoppingCart == null) {
            // RxJava 2 subjects reject null in onNext, so a cleared cart is sent as a placeholder
            // with cartId "" and totalQuantity -1. Observers can test for -1 to detect the cleared
            // state.
            shoppingCart = new BaseQueryShoppingCartResponse();
            shoppingCart.cartId = "";
            shoppingCart.totalQuantity = -1;
        }

        // PublishSubject delivers on the calling thread before this method returns.
        shoppingCartSubject.onNext(shoppingCart);
    }

    public static void clearShoppingCart() {
        persistShoppingCart(null);
    }

    public static void setDeveloperShowPlayerStatusView(boolean value) {
        DaltaRexConfig.getPrefs().setBoolean("DaltaRexPREF_KEY_DEVELOPER_SHOW_PLAYER_STATUS_VIEW", value);
    }

    public static boolean isDeveloperShowPlayerStatusView() {
        return DaltaRexConfig.getPrefs().getBoolean("DaltaRexPREF_KEY_DEVELOPER_SHOW_PLAYER_STATUS_VIEW", false);
    }

    public static void setDeveloperShowTrainingLive(boolean value) {
        DaltaRexConfig.getPrefs().setBoolean("DaltaRexPREF_KEY_DEVELOPER_SHOW_TRAINING_LIVE", value);
    }

    public static boolean isDeveloperShowTrainingLive() {
        return DaltaRexConfig.getPrefs().getBoolean("DaltaRexPREF_KEY_DEVELOPER_SHOW_TRAINING_LIVE", false);
    }

    public static void setDeveloperVideoWallLargeItemCount(int count) {
        DaltaRexConfig.getPrefs().setInt("DaltaRexPREF_KEY_DEVELOPER_VIDEO_WALL_LARGE_ITEM_COUNT", count);
    }

    public static int getDeveloperVideoWallLargeItemCount() {
        // Defaults to 0 when never set.
        return DaltaRexConfig.getPrefs().getInt("DaltaRexPREF_KEY_DEVELOPER_VIDEO_WALL_LARGE_ITEM_COUNT", 0);
    }

    public static void setDeveloperVideoWallTestCase(String seed) {
        DaltaRexConfig.getPrefs().setString("DaltaRexPREF_KEY_DEVELOPER_VIDEO_WALL_TEST_CASE", seed);
    }

    public static String getDeveloperVideoWallTestCase() {
        return DaltaRexConfig.getPrefs().getString("DaltaRexPREF_KEY_DEVELOPER_VIDEO_WALL_TEST_CASE", "");
    }

    public static void setDeveloperDumpMessageLog(boolean value) {
        DaltaRexConfig.getPrefs().setBoolean("DaltaRexPREF_KEY_DEVELOPER_DUMP_MESSAGE_LOG", value);
    }

    public static void setEverPopTrylookDialogLive(boolean value) {
        // This key has no DaltaRex prefix; the matching getter below reads the same unprefixed
        // string.
        DaltaRexConfig.getPrefs().setBoolean("PREF_KEY_EVER_POP_TRYLOOK_DIALOG_LIVE", value);
    }

    public static boolean isEverPopTrylookDialogLive() {
        return DaltaRexConfig.getPrefs().getBoolean("PREF_KEY_EVER_POP_TRYLOOK_DIALOG_LIVE", false);
    }

    public static void setEverPopTrylookDialogReplay(boolean value) {
        DaltaRexConfig.getPrefs().setBoolean("PREF_KEY_EVER_POP_TRYLOOK_DIALOG_REPLAY", value);
    }

    public static boolean isEverPopTrylookDialogReplay() {
        return DaltaRexConfig.getPrefs().getBoolean("PREF_KEY_EVER_POP_TRYLOOK_DIALOG_REPLAY", false);
    }

    public static void markShareLiveSuccess() {
        // One-way flag: nothing in this class sets it back to false.
        DaltaRexConfig.getPrefs().setBoolean("DaltaRexPREF_KEY_HAS_SHARE_LIVE_SUCCESS", true);
    }

    public static boolean hasShareLiveSuccess() {
        return DaltaRexConfig.getPrefs().getBoolean("DaltaRexPREF_KEY_HAS_SHARE_LIVE_SUCCESS", false);
    }

    public static String getShoppingCartId() {
        return DaltaRexConfig.getPrefs().getString("DaltaRexPREF_KEY_SHOPPING_CART_ID", "");
    }

    /** Whether live shows show their speech captions (on unless the user turned them off). */
    public static boolean isCaptionEnabled() {
        return DaltaRexConfig.getPrefs().getBoolean("DaltaRexPREF_KEY_CAPTION_ENABLED", true);
    }

    public static int getCaptionFuzzyMode() {
        // Defaults to 0. There is no setter in this class, so the value changes only if written
        // elsewhere under this key.
        return DaltaRexConfig.getPrefs().getInt("PREF_KEY_CAPTION_FUZZY_MODE", 0);
    }

    public static int getCaptionFuzzyThreshold() {
        // Defaults to 80 under the same rule.
        return DaltaRexConfig.getPrefs().getInt("PREF_KEY_CAPTION_FUZZY_THRESHOLD", 80);
    }
}
