/*
 * Three equivalent switches, each asking PfCommons.isDebuggable() anew on every call, so callers
 * may use any of the names.
 */
package app.cpu;

import app.appinfo.PfCommons;

/**
 * Developer switches: on in debuggable builds only.
 */
public final class DebugFlags {

    private DebugFlags() {
    }

    public static boolean isEnabled() {
        return PfCommons.isDebuggable();
    }

    public static boolean isDebug() {
        return isEnabled();
    }

    public static boolean isDebugMode() {
        return isEnabled();
    }
}
