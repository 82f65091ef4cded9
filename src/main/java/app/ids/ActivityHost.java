package app.ids;

import androidx.annotation.UiThread;

import app.editflow.ActionFactory;

import app.util.ViewThrottler;

/**
 * One host contract: throttling, action creation, activity access and disposable tracking.
 */
public interface ActivityHost extends ViewThrottler.ThrottleHost, ActionFactory, ActivityProvider, DisposableListener {

    @UiThread
    boolean postToUiThread(Runnable r);

    /** The host's click throttler (getThrottler) under the name the dialogs use. */
    default ViewThrottler getClickGuard() {
        return getThrottler();
    }

    /** A busy indicator until the session is closed (createEmptyAction) under the name the share dialog uses. */
    default app.editflow.Session acquireSession() {
        return createEmptyAction();
    }

    /** A busy window after delayMs with the message (createAction) under the name the share dialog uses. */
    default app.editflow.Session showProgressWindow(long delayMs, int messageRes) {
        return createAction(delayMs, messageRes);
    }
}
