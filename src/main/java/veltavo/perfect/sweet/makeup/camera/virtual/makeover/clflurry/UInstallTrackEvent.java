package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

/**
 * Whether this install was reported to the community (U) module yet; the status is kept in the
 * preferences (PreferenceHelper.setUInstallTrackStatus).
 */
public final class UInstallTrackEvent {
    public enum STATUS {
        NOT_TRACKED,
        TRACKED
    }

    private UInstallTrackEvent() {
    }
}
