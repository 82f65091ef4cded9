/*
 * Information dialog that shows the manual-adjust layout and closes when its content is tapped.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import ad.dialog.BaseDialog;

public class ManualAdjustInfoDialog extends BaseDialog {
    public ManualAdjustInfoDialog(Activity activity) {
        super(activity, R.layout.manual_adjust_info_dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole content view acts as one dismiss target, so a tap anywhere on it closes the
        // dialog.
        getContentView().setOnClickListener(dismissListener);
    }

    public final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
