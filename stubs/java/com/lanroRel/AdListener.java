// Stand-in for the PF ads module's close listener (com.lanroRel; module not in this build).
package com.lanroRel;

public final class AdListener {
    private AdListener() {
    }

    /** Told when a full-screen ad closes. */
    public abstract static class Callback implements AdEvents.Callback, AdCallbacks.AdStateListener {
        @Override
        public void onAdClosed() {
        }
    }
}
