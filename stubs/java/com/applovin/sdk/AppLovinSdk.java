// Stand-in for the AppLovin SDK (not served by the registry): the app only initializes it and
// names test devices; no ad network is reached.
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AppLovinSdk {
    private static AppLovinSdk instance;
    private final Settings settings = new Settings();
    private boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initializeSdk() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Settings getSettings() {
        return settings;
    }

    public static final class Settings {
        private List<String> testDeviceAdvertisingIds = new ArrayList<>();

        public List<String> getTestDeviceAdvertisingIds() {
            return testDeviceAdvertisingIds;
        }

        public void setTestDeviceAdvertisingIds(List<String> ids) {
            testDeviceAdvertisingIds = ids;
        }
    }
}
