package com.pf.common.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

/**
 * What the device's connectivity service says about the network.
 */
public final class NetworkUtils {
    /** The platform's broadcast for connectivity changes. */
    @SuppressWarnings("deprecation")
    public static final String CONNECTIVITY_ACTION = ConnectivityManager.CONNECTIVITY_ACTION;

    private NetworkUtils() {
    }

    @SuppressWarnings("deprecation")
    public static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(Globals.getAppContext());
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork(Globals.getAppContext());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressWarnings("deprecation")
    public static boolean isMobileConnected() {
        NetworkInfo info = activeNetwork(Globals.getAppContext());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "WIFI", "MOBILE" and so on, or "NONE" when not connected.
     */
    @SuppressWarnings("deprecation")
    public static String networkState() {
        NetworkInfo info = activeNetwork(Globals.getAppContext());
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    /**
     * True for a status that means the page could not be fetched: no connection (a negative
     * WebView error code or 0) or an HTTP error status.
     */
    public static boolean isNetworkError(int statusCode) {
        return statusCode <= 0 || statusCode >= 400;
    }

    public static void registerNetworkReceiver(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(CONNECTIVITY_ACTION));
    }

    /**
     * Does nothing for a receiver that is not registered.
     */
    public static void unregisterNetworkReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
            // not registered
        }
    }
}
