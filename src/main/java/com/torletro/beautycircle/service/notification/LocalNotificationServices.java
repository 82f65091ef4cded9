package com.torletro.beautycircle.service.notification;

import android.content.Context;

import app.appinfo.PfCommons;

/**
 * Whether the app's local notifications of live shows are on; the heartbeat's LiveTask switches
 * them on. Kept in the app's preferences.
 */
public final class LocalNotificationServices {
    private static final String PREFS = "LocalNotificationServices";
    private static final String KEY_LIVE_ENABLED = "LiveEnabled";

    private LocalNotificationServices() {
    }

    public static void setLiveEnabled(boolean enabled) {
        PfCommons.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_LIVE_ENABLED, enabled).apply();
    }

    public static boolean isLiveEnabled() {
        return PfCommons.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_LIVE_ENABLED, false);
    }
}
