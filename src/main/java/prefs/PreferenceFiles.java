package prefs;

import androidx.annotation.Nullable;

import java.io.File;

import app.appinfo.PfCommons;

/** The app's SharedPreferences files (the developer screen's preference reader dumps them). */
public final class PreferenceFiles {
    private PreferenceFiles() {
    }

    /** The files in the app's shared_prefs folder; null when the folder can't be listed. */
    @Nullable
    public static File[] listFiles() {
        File dir = new File(PfCommons.getContext().getApplicationInfo().dataDir, "shared_prefs");
        return dir.listFiles();
    }
}
