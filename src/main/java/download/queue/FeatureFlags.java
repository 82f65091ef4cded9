/*
 * One process-wide on/off switch; volatile makes each write visible to every thread.
 */
package download.queue;

public final class FeatureFlags {
    public static volatile boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }
}
