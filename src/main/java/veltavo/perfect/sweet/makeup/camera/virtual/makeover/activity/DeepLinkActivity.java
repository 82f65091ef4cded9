/*
 * Routes an incoming intent's data URL to another screen once the GDPR prompt resolves either way,
 * then closes itself with no animation. onCreate drops intents without data, intents arriving
 * while leave mode is active, and the same URL repeated within 500 ms. handleIntent records push
 * and notification data, then openDeepLink starts the target. After a successful launch, the
 * activity finishes on onStop, on a second onResume, or after 4 seconds, whichever comes first.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.os.Bundle;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.push.PushListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;

import com.torletro.beautycircle.utility.GdprCallbacks;
import com.pf.common.utility.Log;

import app.ui.GdprManager;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import app.dau.DauPromoteScheduler;

import app.analytics.cj.CjEventHelper;

import app.beauty2.AppLog;

public class DeepLinkActivity extends BaseFragmentActivity {

    /** Rejects the same URL when it arrives again within 500 ms. */
    public static final class DebounceGate {
        public final AtomicLong lastTimeMillis = new AtomicLong(0L);
        public String lastUrl = "";

        /**
         * Only accepted URLs update the state. Example: "a" at 1000 ms passes; "a" at 1400 ms
         * fails; "a" at 1600 ms passes, since 600 ms have passed since 1000. A different URL
         * always passes.
         */
        public final boolean isFreshUrl(String url) {
            long now = System.currentTimeMillis();
            boolean duplicate =
                    Objects.equals(url, lastUrl) &&
                            (now - lastTimeMillis.get()) < 500L;
            if (duplicate) return false;
            lastTimeMillis.set(now);
            lastUrl = url;
            return true;
        }

        public static boolean allowUrl(DebounceGate d, String url) {
            return d.isFreshUrl(url);
        }
    }

    public final Runnable finishTask = new Runnable() {
        // This flag turns repeat runs into no-ops, so the timer and cancelAndFinish can both call
        // run.
        public boolean finished;

        @Override
        public void run() {
            if (!finished) {
                finish();
                overridePendingTransition(0, 0);
                finished = true;
            }
        }
    };

    /**
     * True only when openDeepLink returned true; without it, cancelAndFinish does nothing.
     */
    public boolean launched;
    /**
     * The first onResume only sets this flag; a later onResume means the user came back to this
     * activity.
     */
    public boolean resumed;

    public final void cancelAndFinish() {
        if (launched) {
            // The pending timer is removed before finishing now, so it does not fire later.
            Globals.cancelTask(finishTask);
            finishTask.run();
        }
    }

    public final void handleIntent(Intent intent) {
        PushListener.checkIntent(intent);
        PushListener.trackIntent(intent);
        DauPromoteScheduler.onNotificationReceived(intent);
        launched = openDeepLink(intent);
        if (launched) {
            // Finish anyway if the launched screen never stops this activity.
            Globals.postDelayed(finishTask, 4000L);
        }
    }

    /**
     * Returns false for a null intent or data, and for any Throwable from parsing or launching, so
     * no timer is posted. On error, handleDeeplinkError receives finishTask.
     */
    public final boolean openDeepLink(Intent intent) {
        if (intent != null && intent.getData() != null) {
            try {
                CjEventHelper.parseCjParameter(intent.getData().toString(), false);
                ActionUrlHelper.startActivityByActionUrl(intent.getData().toString(), this, intent, false);
                return true;
            } catch (Throwable ex) {
                Log.errorThrowable("DeepLinkActivity", "ActionUrlHelper.startActivityByActionUrl failed", ex);
                AppLog.warnWithError("DeepLinkActivity", "ActionUrlHelper.startActivityByActionUrl failed", ex);
                ActionUrlHelper.handleDeeplinkError(this, ex, finishTask);
                return false;
            }
        }
        return false;
    }

    /**
     * Static, so the 500 ms window spans all instances of this activity.
     */
    public static final DebounceGate debouncer = new DebounceGate();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null && !BaseFragmentActivity.Support.isLeaveModeActive()) {
            if (DebounceGate.allowUrl(debouncer, intent.getData().toString())) {
                // Both the ready callback and the fallback callback reach handleIntent.
                GdprManager.show(
                        this,
                        GdprCallbacks.create(this, () -> onReady(intent)),
                        () -> onFallback(intent));
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumed) {
            cancelAndFinish();
        }
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelAndFinish();
    }

    private void onReady(Intent intent) {
        handleIntent(intent);
    }

    private void onFallback(Intent intent) {
        handleIntent(intent);
    }
}
