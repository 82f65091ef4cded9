/*
 * Non-cancelable dialog that shows the save_palette_dialog layout with a fast fade and closes
 * itself one second after onCreate.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import ad.dialog.BaseDialog;

import app.util.HangupListeners;

import java.util.concurrent.TimeUnit;

public class SavePaletteDialog extends BaseDialog {

    public SavePaletteDialog(final Activity activity) {
        super(activity, R.layout.save_palette_dialog);
        final Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.WindowFadeInOutAnimationFast);
        }
        // The back button cannot close it, so only the timed dismissal in onCreate does.
        setCancelable(false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Globals.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dismissal is skipped if the activity is no longer alive when the second has
                // passed.
                if (HangupListeners.checkerFor(SavePaletteDialog.this.getActivity2()).isAlive()) {
                    SavePaletteDialog.this.dismiss();
                }
            }
        }, TimeUnit.SECONDS.toMillis(1));
    }
}
