/*
 * Registers the account provider with the config once per process, using double-checked locking on
 * a volatile flag. It then passes the live init response's domain URL into the config as its
 * client id, after making sure registration has happened.
 */
package com.torletro.beautycircle.utility;

import app.daltarex.DaltaRexConfig;
import com.torletro.beautycircle.model.network.Key;

public final class ApiInitializer {
    public static volatile boolean initialized;
    public static final Object lock = new Object();

    /**
     * Registers the account provider with DaltaRexConfig at most once per process.
     */
    public static void ensureInitialized() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    DaltaRexConfig.setHost(new AccountInfoProvider());
                    initialized = true;
                }
            }
        }
    }

    public static void setDomainUrl(Key.Init.Response.Live live) {
        ensureInitialized();
        DaltaRexConfig.setClientId(live.domainUrl);
    }
}
