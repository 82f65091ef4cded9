package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

/**
 * The tip that points at sharing the look just applied in the editor. Like the other one-time
 * tips it shows until it is turned off (PreferenceHelper's per-tip flag).
 */
public final class LookTipDialog {
    static final String TIP_ID = "LOOK_SHARE";

    private LookTipDialog() {
    }

    public static boolean shouldShow() {
        return PreferenceHelper.shouldShowAutoDetectTip(TIP_ID);
    }
}
