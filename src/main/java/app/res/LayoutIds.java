package app.res;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Layout ids under the names app.ui's dialogs use. */
public final class LayoutIds {
    public static final int bc_dialog_gdpr = R.layout.bc_dialog_gdpr;
    public static final int pf_alert_dialog_ig_copy_tag = R.layout.pf_alert_dialog_ig_copy_tag;

    private LayoutIds() {
    }
}
