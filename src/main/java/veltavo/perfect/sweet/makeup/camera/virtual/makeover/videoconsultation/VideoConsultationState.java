package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

/**
 * Whether a call screen (VideoConsultationActivity) is open: set when it is created.
 */
public final class VideoConsultationState {
    private static volatile boolean active;

    private VideoConsultationState() {
    }

    public static void setActive(boolean active) {
        VideoConsultationState.active = active;
    }
}
