package ycl.daltarex.clflurry;

import android.content.Context;

import com.torletro.uma.UMA;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import app.appinfo.PfCommons;
import app.threading.ThreadFactories;

import event.LiveConfig;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import session.SessionTracker;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

/**
 * An enum with no constants cannot be instantiated, so this only holds static helpers.
 */
public enum CLFlurryAgentHelper  {
    ;

    /**
     * Events are built and logged on this one thread, in the order they were handed over.
     */
    public static final Scheduler SCHEDULER = Schedulers.from(Executors.newSingleThreadExecutor(ThreadFactories.named("CLFlurryAgentHelper")));
    public static final Scheduler scheduler = SCHEDULER;
    public static final Scheduler eventScheduler = SCHEDULER;
    public static final Scheduler EVENT_SCHEDULER = SCHEDULER;
    public static final Scheduler logConsumer = SCHEDULER;

    /**
     * Set while a brand's consultation mode is on; event names then carry "BrandMode_".
     */
    public static volatile boolean brandMode;

    private static int sessionCount;
    private static final List<FlurryEvent> delayedEvents = new ArrayList<>();

    static {
        SessionTracker.addListener(FlurryEvent.sessionListener);
    }

    /**
     * Logs the event with the parameters every event shares; the event's own parameters win.
     */
    public static void logEvent(FlurryEvent event) {
        final Map<String, String> params = event.buildParams();
        if (event.getExtraParams() != null) {
            params.putAll(event.getExtraParams());
        }
        UMA.logEventWithParameters(event.getEventName(), params, 1);
    }

    public static void logEvent(LiveConfig liveConfig) {
        recordEvent(liveConfig);
    }

    public static void logEventAsync(final FlurryEvent event) {
        SCHEDULER.scheduleDirect(() -> logEvent(event));
    }

    /**
     * Logged at once during a session; before the first session starts, kept until it does.
     */
    public static void logEventDelayed(FlurryEvent event) {
        synchronized (delayedEvents) {
            if (sessionCount == 0) {
                delayedEvents.add(event);
                return;
            }
        }
        logEventAsync(event);
    }

    /**
     * Sessions nest (each screen or custom tab that comes to the front starts one); the analytics
     * session runs from the first start to the last end.
     */
    public static void onStartSession(Context context) {
        final List<FlurryEvent> pending;
        synchronized (delayedEvents) {
            if (sessionCount++ > 0) {
                return;
            }
            pending = new ArrayList<>(delayedEvents);
            delayedEvents.clear();
        }
        SessionTracker.start();
        UMA.onStart();
        for (FlurryEvent event : pending) {
            logEventAsync(event);
        }
    }

    public static void onEndSession(Context context) {
        synchronized (delayedEvents) {
            if (sessionCount == 0 || --sessionCount > 0) {
                return;
            }
        }
        SessionTracker.end();
        UMA.onStop();
    }

    public static void logCustomTabOpened(Context context) {
        UMA.logEventWithParameters("YMK_CustomTab", Collections.singletonMap("operation", "open"), 1);
    }

    public static void logCustomTabFailed(Context context) {
        UMA.logEventWithParameters("YMK_CustomTab", Collections.singletonMap("operation", "fail"), 1);
    }

    /**
     * Entering or leaving a brand's consultation mode changes which name the events go under.
     */
    public static void refreshApiKey() {
        brandMode = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId();
        Log.info(CLFlurryAgentHelper.class.getSimpleName(), "brand mode: " + brandMode);
    }

    public static void recordEvent(LiveConfig liveConfig) {
        // Logged before the build check, so debug and alt-store builds still show every event
        // locally.
        Log.debug(CLFlurryAgentHelper.class.getSimpleName(), "recordEvent name=" + liveConfig.getName() + ", Parameters is "+ liveConfig.getParameters()+", Count: "+liveConfig.getCount());
        // Debuggable and alt-store builds never send events to UMA.
        if(PfCommons.isDebuggable() || PackageUtils.isAltStoreBuild()){
            return;
        }


        // With no parameters, only the event name is sent and getCount() is dropped.
        if(liveConfig.getParameters() == null){
            Log.warn(CLFlurryAgentHelper.class.getSimpleName(), "Parameters is null");
            UMA.logEvent(liveConfig.getName());
        }else{
            UMA.logEventWithParameters(liveConfig.getName(),liveConfig.getParameters(),liveConfig.getCount());
        }
    }
}
