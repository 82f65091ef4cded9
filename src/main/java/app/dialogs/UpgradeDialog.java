/*
 * Dialog that shows a message with Cancel and Upgrade Now buttons and reports the outcome to an
 * optional UpgradeListener. Each button sets resultReported before it dismisses, so the dismiss
 * listener installed in onCreate skips a second report. Any other dismissal reports onCancel. The
 * flag is cleared after every dismissal, so the dialog can be shown again. setOnDismissListener is
 * blocked so that this cancel reporting cannot be replaced.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import ad.dialog.BaseDialog;

import app.appinfo.PfCommons;
import app.content.RatingHelper;
import app.util.HangupListeners;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

public class UpgradeDialog extends BaseDialog {
    public final Activity activity;

    public UpgradeListener listener;

    public final String message;

    /**
     * True only between a button click and the dismissal that click triggers.
     */
    private boolean resultReported;

    /**
     * Reports onCancel on every dismissal whose result was not already reported by a button
     * click.
     */
    public final DialogInterface.OnDismissListener dismissListener =
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    if (listener != null && !resultReported)
                        listener.onCancel();
                    // Cleared so the next time the dialog is shown it starts unreported.
                    resultReported = false;
                }
            };

    public UpgradeDialog(final Activity activity, final String message) {
        super(activity, R.layout.need_upgrade_dialog);
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TextView upgradeMessage = (TextView) findViewById(R.id.MessageDialogText);
        final View cancel = findViewById(R.id.MessageDialogButton2);
        final View upgrade = findViewById(R.id.MessageDialogButton1);

        upgradeMessage.setText(message);
        ((TextView) cancel).setText(getContext().getString(R.string.dialog_Cancel));
        ((TextView) upgrade).setText(getContext().getString(R.string.dialog_Upgrade_Now));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                resultReported = true;
                dismiss();
            }
        });

        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A dead activity dismisses without setting resultReported, so the dismiss
                // listener reports onCancel instead of onUpgrade.
                if (!HangupListeners.isActivityAlive(activity)) {
                    dismiss();
                    return;
                }

                // Uses the app context rather than the activity; a true result records the
                // HAS_RATE_THIS_APP preference.
                final boolean hasRated = RatingHelper.openStorePage(PfCommons.getAppContext());
                if (hasRated) {
                    PreferenceHelper.putBooleanPreference("HAS_RATE_THIS_APP", true);
                }

                resultReported = true;
                if (listener != null)
                    listener.onUpgrade();
                dismiss();
            }
        });

        // The super setter is called because this class's own override throws.
        super.setOnDismissListener(dismissListener);
    }

    public void setListener(@Nullable final UpgradeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Throwing keeps dismissListener in place, which the cancel reporting depends on.
        throw new UnsupportedOperationException("Cannot override the listener.");
    }

    public interface UpgradeListener {
        void onUpgrade();
        void onCancel();
    }
}
