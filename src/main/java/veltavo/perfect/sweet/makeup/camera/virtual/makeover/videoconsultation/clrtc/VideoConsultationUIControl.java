package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc;

import androidx.annotation.StringRes;

/**
 * What the call's messages may do to the call screen: show a short status line (sending,
 * applied...), hide the loading icon when an answer came, tell whether the advisor is teaching,
 * and switch the preview between the user's own camera and the shared one.
 */
public interface VideoConsultationUIControl {
    void showStatusMessage(@StringRes int messageRes);

    void hideLoadingIcon();

    boolean isTeachingMode();

    void showNormalPreview();

    void showSwitchedPreview();
}
