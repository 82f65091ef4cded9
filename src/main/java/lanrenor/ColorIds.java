package lanrenor;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Colour ids under the names the custom toast uses. */
public final class ColorIds {
    public static final int you_alert_dialog_background_color_pink = R.color.you_alert_dialog_background_color_pink;

    private ColorIds() {
    }
}
