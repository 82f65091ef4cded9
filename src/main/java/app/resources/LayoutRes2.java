package app.resources;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Layout ids under the names the code reads them by; each is R.layout's.
 */
public final class LayoutRes2 {
    public static final int pf_preference_view = R.layout.pf_preference_view;
    public static final int normal_toast_layout = R.layout.normal_toast_layout;

    private LayoutRes2() {
    }
}
