package app.resources;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Drawable ids under the names the code reads them by; each is R.drawable's.
 */
public final class DrawableIds {
    public static final int ic_photo_loading = R.drawable.ic_photo_loading;

    private DrawableIds() {
    }
}
