package com.pf.common.rx.hangup;

/**
 * Hang-up conditions: work tied to a screen checks its condition and drops its results once the
 * screen is gone.
 */
public final class Hangup {

    private Hangup() {
    }

    /** Alive while the owner (an activity, a fragment) can still take results. */
    public interface Condition {
        boolean isAlive();
    }
}
