package app.editflow;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;

import app.dau.DauPromoteScheduler;
import rx.ErrorConsumers;
import app.schedulers.ComputationSchedulers;
import app.session.SessionManager;
import analytics2.SessionSourceEvent;

/**
 * Reacts to session boundaries: it sends a source event at the end and does housekeeping at the
 * start.
 */
public class SessionMonitor implements SessionManager.SessionListener {

    @Override
    public void onSessionEnd(String caller, String handler) {
        (new SessionSourceEvent()).send();
    }

    @Override
    public void onSessionStart(String caller, String handler) {
        // The query runs on the computation scheduler with default error handling.
        DauPromoteScheduler.queryDauPromoteObservable("YMKSessionMonitor").P(ComputationSchedulers.DEFAULT, ErrorConsumers.DEFAULT);
        // Any active exclusive mode is cleared at every session start.
        if (ExclusiveModeUnit.isActive()) {
            ExclusiveModeUnit.reset();
        }
    }

}
