package app.resources;

import app.ids.YmkGlobals;

/**
 * The app's once-only start-up work (YmkGlobals: analytics, version history, network manager,
 * locale, cloud settings). The splash runs it; screens that can be opened without the splash
 * (camera pages from deep links or shortcuts) call init() first. Later calls do nothing more.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init() {
        YmkGlobals.getInstance();
    }
}
