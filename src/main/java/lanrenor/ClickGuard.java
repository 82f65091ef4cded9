package lanrenor;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Style ids under the names the save-media dialog and the custom toast use. */
public final class ClickGuard {
    public static final int PfFullScreenAppTheme = R.style.PfFullScreenAppTheme;
    public static final int PfFullTranslucentScreenAppTheme = R.style.PfFullTranslucentScreenAppTheme;
    public static final int USaveMediaDialogFadeOutAnimation = R.style.USaveMediaDialogFadeOutAnimation;
    public static final int FullScreenWindow = R.style.FullScreenWindow;
    public static final int NonFullScreenWindow = R.style.NonFullScreenWindow;

    private ClickGuard() {
    }
}
