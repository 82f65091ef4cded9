/*
 * Tracks a Custom Tab's visibility and page loads and ties them to analytics sessions and a
 * promotion-button event. Shown and hidden events move visibleCount, register this callback as
 * active on the first show and unregister it when the count reaches zero. Sessions are opened and
 * closed through SessionManager2. Navigation events send LOADING and LOADED through the event
 * builder, and after the first finished load the builder is dropped.
 */
package com.torletro.beautycircle.utility;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;
import androidx.browser.customtabs.CustomTabsCallback;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import com.pf.common.utility.Log;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import app.browser.CustomTabHelper.BrowserCallbackBase;

public class CustomTabCallback extends BrowserCallbackBase {

    /**
     * Tied to the main looper, so the delayed session end runs on the UI thread whichever thread
     * reports the hide.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set once by startSessionOnce and never reset here, so its leave call happens at most once
     * per instance.
     */
    public boolean sessionStarted;
    /**
     * How many shows have not yet been matched by a hide; endSession never lets it go below zero.
     */
    public int visibleCount;

    /**
     * Builder for the promotion analytics event; it is set to null after the first finished
     * navigation, so later navigation events send nothing.
     */
    public YMKClickFeatureRoomPromotionButtonEvent.Builder listener;

    public CustomTabCallback(YMKClickFeatureRoomPromotionButtonEvent.Builder listener) {
        this.listener = listener;
    }

    @Override
    @CallSuper
    public void onNavigationEvent(final int event, final Bundle extras) {
        switch (event) {
            case CustomTabsCallback.TAB_SHOWN:
                Log.verbose("BaseCallback", "TAB_SHOWN");
                // Only the 0-to-1 step registers this callback, so repeated shows do not add it
                // twice.
                if (++visibleCount == 1) {
                    addActive(this);
                }
                SessionManager2.enter();
                startSessionOnce();
                break;
            case CustomTabsCallback.TAB_HIDDEN:
                Log.verbose("BaseCallback", "TAB_HIDDEN");
                endSession();
                break;
            case CustomTabsCallback.NAVIGATION_STARTED:
                if (listener != null) {
                    // Skips the send while the builder is already LOADING, so a redirect chain
                    // reports loading only once.
                    if (!(listener.getBrowserStatus() == YMKClickFeatureRoomPromotionButtonEvent.BrowserStatus.LOADING)) {
                        listener.setBrowserType(YMKClickFeatureRoomPromotionButtonEvent.BrowserType.CHROMETAB);
                        listener.setBrowserStatus(YMKClickFeatureRoomPromotionButtonEvent.BrowserStatus.LOADING).build().send();
                    }
                }
                break;
            case CustomTabsCallback.NAVIGATION_FINISHED:
                if (listener != null) {
                    listener.setBrowserType(YMKClickFeatureRoomPromotionButtonEvent.BrowserType.CHROMETAB);
                    listener.setBrowserStatus(YMKClickFeatureRoomPromotionButtonEvent.BrowserStatus.LOADED).build().send();
                    // Dropping the builder means a later NAVIGATION_STARTED or NAVIGATION_FINISHED
                    // sends no further events.
                    listener = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onServiceDisconnected() {
        // With no open shows there is no count to repair.
        if (visibleCount <= 0) {
            return;
        }

        Log.debug("BaseCallback", "Service lost. Recover the session counter. (counter=" + visibleCount + ')');
        // Trims the count to 1 with one leave per extra show; for example, with a count of 3 there
        // are two leaves, then endSession takes it to 0 and posts one more leave.
        while (visibleCount > 1) {
            SessionManager2.leave();
            --visibleCount;
        }
        endSession();
        startSessionOnce();
    }

    /**
     * The first call flags the session and calls leave once; every later call does nothing.
     */
    public final void startSessionOnce() {
        if (!sessionStarted) {
            sessionStarted = true;
            SessionManager2.leave();
        }
    }

    public final void endSession() {
        // Guards against a hide with no matching show, which keeps the count from going negative.
        if (visibleCount <= 0) {
            return;
        }

        if (--visibleCount == 0) {
            removeActive(this);
        }

        // The session ends after 1000 ms instead of at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SessionManager2.leave();
            }
        }, 1000L);
    }

    /** The analytics session a shown tab keeps open (the app counts as in use while it shows). */
    static final class SessionManager2 {
        private SessionManager2() {
        }

        /**
         * Starts an analytics session on the global application context.
         */
        static void enter() {
            CLFlurryAgentHelper.onStartSession(Globals.getContext());
        }

        /**
         * Ends an analytics session on the same global context.
         */
        static void leave() {
            CLFlurryAgentHelper.onEndSession(Globals.getContext());
        }
    }
}
