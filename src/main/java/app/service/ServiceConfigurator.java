package app.service;

import androidx.annotation.Nullable;

/**
 * Holds the service configuration init last applied (null before init has answered).
 */
public final class ServiceConfigurator {
    @Nullable
    public static volatile ServiceConfig current;

    private ServiceConfigurator() {
    }

    public static void apply(ServiceConfig config) {
        current = config;
    }

    @Nullable
    public static ServiceConfig current() {
        return current;
    }
}
