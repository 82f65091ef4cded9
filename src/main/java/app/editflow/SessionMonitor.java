/*
 * Listens to SessionTracker. When a session ends it sends a SessionSourceEvent, and when one
 * starts it fires the DAU promote query and resets exclusive mode if it is active.
 */
package app.editflow;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;

import app.dau.DauPromoteScheduler;
import io.reactivex.internal.functions.Functions;
import rx.ErrorConsumers;
import session.SessionTracker;
import analytics2.SessionSourceEvent;

public class SessionMonitor implements SessionTracker.Listener {

    @Override
    public void onSessionEnd(String caller, String handler) {
        (new SessionSourceEvent()).send();
    }

    @Override
    public void onSessionStart(String caller, String handler) {
        // The query runs in the background with default error handling.
        DauPromoteScheduler.queryDauPromoteObservable("YMKSessionMonitor").subscribe(Functions.EMPTY_ACTION, ErrorConsumers.DEFAULT);
        // An active exclusive mode is reset at each session start.
        if (ExclusiveModeUnit.isActive()) {
            ExclusiveModeUnit.reset();
        }
    }

}
