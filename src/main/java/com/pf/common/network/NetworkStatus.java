package com.pf.common.network;

/** The device's network state, as NetworkMonitor reports its changes. */
public final class NetworkStatus {
    private NetworkStatus() {
    }

    /** A change of the default network: one became usable, or the last one went away. */
    public enum Event {
        CONNECTED,
        DISCONNECTED
    }
}
