/*
 * Gives each update one static check and one static mark over a boolean key in
 * QuickLaunchPreferenceHelper. A flag reads false until its mark method sets it true, and no
 * method here sets it back to false.
 */
package app.preferences;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

/**
 * Hosts flags that indicate whether each update has been run.
 */
public final class UpdateRunFlags {
    /**
     * These strings are the stored keys, so renaming one makes an update that was already marked
     * read as not run again.
     */
    private static final String HAS_RUN_4_6_UPDATE = "HAS_RUN_4_6_UPDATE";
    private static final String HAS_RUN_4_8_UPDATE = "HAS_RUN_4_8_UPDATE";
    private static final String HAS_RUN_4_11_UPDATE = "HAS_RUN_4_11_UPDATE";
    private static final String HAS_RUN_4_14_UPDATE = "HAS_RUN_4_14_UPDATE";
    private static final String HAS_RUN_5_1_UPDATE = "HAS_RUN_5_1_UPDATE";

    /**
     * An absent key reads false, so the update counts as not run.
     */
    public static boolean hasRun4_6Update() {
        return QuickLaunchPreferenceHelper.getBoolean(HAS_RUN_4_6_UPDATE, false);
    }

    public static boolean hasRun4_8Update() {
        return QuickLaunchPreferenceHelper.getBoolean(HAS_RUN_4_8_UPDATE, false);
    }

    public static boolean hasRun4_11Update() {
        return QuickLaunchPreferenceHelper.getBoolean(HAS_RUN_4_11_UPDATE, false);
    }

    public static boolean hasRun4_14Update() {
        return QuickLaunchPreferenceHelper.getBoolean(HAS_RUN_4_14_UPDATE, false);
    }

    public static boolean hasRun5_1Update() {
        return QuickLaunchPreferenceHelper.getBoolean(HAS_RUN_5_1_UPDATE, false);
    }

    /**
     * Writes true for this update's key; calling it again leaves the flag unchanged.
     */
    public static void markRun4_6Update() {
        QuickLaunchPreferenceHelper.setBoolean(HAS_RUN_4_6_UPDATE, true);
    }

    public static void markRun4_8Update() {
        QuickLaunchPreferenceHelper.setBoolean(HAS_RUN_4_8_UPDATE, true);
    }

    public static void markRun4_11Update() {
        QuickLaunchPreferenceHelper.setBoolean(HAS_RUN_4_11_UPDATE, true);
    }

    public static void markRun4_14Update() {
        QuickLaunchPreferenceHelper.setBoolean(HAS_RUN_4_14_UPDATE, true);
    }

    public static void markRun5_1Update() {
        QuickLaunchPreferenceHelper.setBoolean(HAS_RUN_5_1_UPDATE, true);
    }
}
