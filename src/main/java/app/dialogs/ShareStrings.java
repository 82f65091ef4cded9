/*
 * Holds the share message, read from app resources when the class is first loaded, so Globals must
 * already be set up by then.
 */
package app.dialogs;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public final class ShareStrings {
    public static final String SHARE_MESSAGE = Globals.getInstance().getResources().getString(R.string.Share_Share_Message);
}
