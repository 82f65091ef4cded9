package shop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

import java.util.Map;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.lookspanel.MakeupStoreShoppingHelper;

/**
 * Looks that sell their products: the looks with a shopping link (MakeupStoreShoppingHelper), the
 * one whose shop was opened last, and opening a look's shop page.
 */
public final class LookShopHelper {

    private static final String TAG = "LookShopHelper";
    private static volatile String currentLook = "";

    private LookShopHelper() {
    }

    /** Loads the shopping links into MakeupStoreShoppingHelper; the future ends with them. */
    public static ListenableFuture<Map<String, String>> loadShopLooks() {
        final SettableFuture<Map<String, String>> future = SettableFuture.create();
        MakeupStoreShoppingHelper.loadLinks().subscribe(links -> {
            MakeupStoreShoppingHelper.shoppingLinks.clear();
            MakeupStoreShoppingHelper.shoppingLinks.putAll(links);
            future.set(links);
        }, future::setException);
        return future;
    }

    public static boolean isShopLook(@Nullable String lookGuid) {
        return !TextUtils.isEmpty(lookGuid) && MakeupStoreShoppingHelper.hasLink(lookGuid);
    }

    /** The look's shopping page; Uri.EMPTY for a look without one. */
    public static Uri getShopUrl(@Nullable String lookGuid) {
        String link = TextUtils.isEmpty(lookGuid) ? null : MakeupStoreShoppingHelper.getLink(lookGuid);
        return TextUtils.isEmpty(link) ? Uri.EMPTY : Uri.parse(link);
    }

    /** Opens the look's shopping page in the browser and remembers the look. */
    public static void openShop(@Nullable Activity activity, String lookGuid) {
        Uri uri = getShopUrl(lookGuid);
        if (activity == null || Uri.EMPTY.equals(uri)) {
            return;
        }
        setCurrentLook(lookGuid);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.errorThrowable(TAG, "openShop " + uri, e);
        }
    }

    public static String getCurrentLook() {
        return currentLook;
    }

    public static void setCurrentLook(@Nullable String lookGuid) {
        currentLook = lookGuid != null ? lookGuid : "";
    }

    /** Forgets the link of a removed look. */
    public static void removeLook(String lookGuid) {
        MakeupStoreShoppingHelper.shoppingLinks.remove(lookGuid);
        if (lookGuid.equals(currentLook)) {
            currentLook = "";
        }
    }
}
