/*
 * Holds the share-options label, read once from string resources through Globals when the class
 * first loads.
 */
package app.dialogs;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public final class ShareOptionsText {
    public static final String shareOptionsText;
    static {
        shareOptionsText = Globals.getInstance().getResources().getString(R.string.Share_Share_Options);
    }
}
