/*
 * Reacts to Custom Tabs events for a browser tab opened from a promotion. It counts shows not yet
 * matched by hides. The first show registers the callback as active with BrowserCallbackBase, and
 * the count returning to zero unregisters it. Each show starts an analytics session, and each hide
 * ends one after a one-second delay. Navigation start and finish send LOADING and LOADED
 * browser-status events, record live-video timing when a start time was given, and on finish
 * report push data. onServiceLost winds the count back down when the browser service goes away.
 */
package app.content;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;
import androidx.browser.customtabs.CustomTabsCallback;

import analytics.LiveVideoEvent;

import intents.ActivityLauncher;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKClickFeatureRoomPromotionButtonEvent;

import com.pf.common.utility.Log;

import app.browser.CustomTabHelper.BrowserCallbackBase;

public class TabSessionCallback extends BrowserCallbackBase {
    private final String tag = "BaseCallback";
    /**
     * Set to null once LOADED is sent, so no later navigation event sends a status.
     */
    private YMKClickFeatureRoomPromotionButtonEvent.Builder event;
    /**
     * Number of TAB_SHOWN events not yet matched by TAB_HIDDEN. The guards below keep it from
     * going negative.
     */
    private int sessionCount;
    /**
     * Set by startTrackingOnce so that its onEndSession call happens only on the first invocation.
     */
    private boolean tabTracked;
    private long startTime;
    /**
     * Bound to the main looper, so the delayed session ends run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ActivityLauncher.PushNotificationData loadCallback;

    public TabSessionCallback(YMKClickFeatureRoomPromotionButtonEvent.Builder event, long startTime,
                              ActivityLauncher.PushNotificationData loadCallback) {
        this.event = event;
        this.startTime = startTime;
        this.loadCallback = loadCallback;
    }

    @CallSuper
    @Override
    public void handleNavigationEvent(int eventId, Bundle bundle) {
        // Event ids not listed here are ignored.
        switch (eventId) {
            case CustomTabsCallback.TAB_SHOWN:
                Log.verbose(tag, "TAB_SHOWN");
                ++sessionCount;
                // Only the step from zero to one shows registers the callback as active.
                if (sessionCount == 1) {
                    BrowserCallbackBase.addActive(this);
                }
                CLFlurryAgentHelper.onStartSession(getAppContext());
                startTrackingOnce();
                break;
            case CustomTabsCallback.TAB_HIDDEN:
                Log.verbose(tag, "TAB_HIDDEN");
                decrementSession();
                break;
            case CustomTabsCallback.NAVIGATION_FINISHED:
                if (null != event) {
                    event.setBrowserType(YMKClickFeatureRoomPromotionButtonEvent.BrowserType.CHROMETAB);
                    event.setBrowserStatus(YMKClickFeatureRoomPromotionButtonEvent.BrowserStatus.LOADED).build().send();
                    event = null;
                }
                // A startTime of 0 means no timing was requested, so no live-video event is
                // created.
                if (0 != startTime) {
                    new LiveVideoEvent(LiveVideoEvent.updateLastTime(System.currentTimeMillis()),
                            startTime, "loaded");
                }
                ActivityLauncher.trackPushData(loadCallback);
                break;
            case CustomTabsCallback.NAVIGATION_STARTED:
                // LOADING is skipped when the builder already carries that status, so repeated
                // navigation starts do not resend it.
                if (null != event && YMKClickFeatureRoomPromotionButtonEvent.BrowserStatus.LOADING != event.getBrowserStatus()) {
                    event.setBrowserType(YMKClickFeatureRoomPromotionButtonEvent.BrowserType.CHROMETAB);
                    event.setBrowserStatus(YMKClickFeatureRoomPromotionButtonEvent.BrowserStatus.LOADING).build().send();
                }
                if (0 != startTime) {
                    new LiveVideoEvent(LiveVideoEvent.updateLastTime(System.currentTimeMillis()),
                            startTime, "loading");
                }
                break;
        }
    }

    @Override
    public void onServiceLost() {
        // Example: with a count of 3, the loop ends two sessions at once and leaves 1.
        // decrementSession then takes it to 0, unregisters, and posts the third end.
        if (sessionCount <= 0) {
            return;
        }
        Log.debug(tag, "Service lost. Recover the session counter. (counter=" + sessionCount + ")");
        while (sessionCount > 1) {
            CLFlurryAgentHelper.onEndSession(getAppContext());
            --sessionCount;
        }
        decrementSession();
        startTrackingOnce();
    }

    private void startTrackingOnce() {
        if (tabTracked) {
            return;
        }
        tabTracked = true;
        CLFlurryAgentHelper.onEndSession(Globals.getContext().getApplicationContext());
    }

    private void decrementSession() {
        // Guard so an extra TAB_HIDDEN neither drives the count negative nor ends a session that
        // was never started.
        if (sessionCount <= 0) {
            return;
        }
        --sessionCount;
        if (sessionCount == 0) {
            BrowserCallbackBase.removeActive(this);
        }
        // A session end is posted one second later on every decrement, even when the count stays
        // above zero.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CLFlurryAgentHelper.onEndSession(getAppContext());
            }
        }, 1000);
    }

    private Context getAppContext() {
        return Globals.getContext();
    }
}
