// Stand-in for the native skin-care detection engine (acne / skin analysis over the live camera
// frames). The engine is not available here: it detects nothing, and reset() only clears the
// frame count it keeps.
package com.pf.makeupcam.camera;

public final class SkinCareDetector {
    private static final SkinCareDetector INSTANCE = new SkinCareDetector();

    private int framesSeen;

    private SkinCareDetector() {
    }

    public static SkinCareDetector getInstance() {
        return INSTANCE;
    }

    /** Forgets what was detected so far (a new analysis starts). */
    public synchronized void reset() {
        framesSeen = 0;
    }
}
