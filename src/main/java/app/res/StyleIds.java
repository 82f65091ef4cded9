package app.res;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Style ids under the names the GDPR dialog uses. */
public final class StyleIds {
    public static final int FullScreenWindow = R.style.FullScreenWindow;

    private StyleIds() {
    }
}
