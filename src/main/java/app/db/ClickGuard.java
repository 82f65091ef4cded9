package app.db;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Style ids under the names DialogFactory and the album's video grid use. */
public final class ClickGuard {
    public static final int UDialogBaseTheme = R.style.UDialogBaseTheme;
    public static final int PfNonFullScreenAppTheme = R.style.PfNonFullScreenAppTheme;

    private ClickGuard() {
    }
}
