package app.version;

/**
 * Whether this process is the app's first run after install (set once the version history is
 * first written).
 */
public final class VersionTracker {
    private static volatile boolean firstRun;

    private VersionTracker() {
    }

    public static void setFirstRun(boolean isFirstRun) {
        firstRun = isFirstRun;
    }

    public static boolean isFirstRun() {
        return firstRun;
    }
}
