/*
 * Holds a set of activities backed by a WeakIdentityMap, a factory for a named single-thread
 * executor, and a startup step that checks that the native engine is loaded.
 */
package app.ids;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

import app.appinfo.NativeEngine;

import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;

import app.collect.WeakIdentityMap;

public final class Workarounds {

    public static final Set<Activity> activeActivities = Collections.newSetFromMap(new WeakIdentityMap<Activity, Boolean>());

    public static Executor createFacebookExecutor() {
        return PfThreadPoolExecutor.newSingleThreadExecutor(ThreadFactories.withName("ForFacebook"));
    }

    public static void applyDeviceWorkarounds() {
        NativeEngine.checkLoaded();
    }

}
