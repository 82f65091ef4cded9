/*
 * Shows the chat module's dialogs and toasts, each only when it has somewhere to show. A dialog
 * needs a live activity that is not finishing, and a toast needs a non-null context. Calls that
 * lack either return quietly, so callers need not check first.
 */
package com.torletro.you.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/** The chat module's dialogs and toasts. */
public final class UiUtils {
    private UiUtils() {
    }

    /** A confirmation dialog (title, message, positive and negative buttons); nothing shows for a closing activity. */
    public static void showAlertDialog(Activity activity, @StringRes int title, @StringRes int message, @StringRes int positive,
                                       @StringRes int negative, @Nullable DialogInterface.OnClickListener onPositive,
                                       @Nullable DialogInterface.OnClickListener onNegative) {
        // A finishing activity's window is going away, so the dialog is skipped rather than built
        // on it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative)
                .show();
    }

    /** A message with an OK button. */
    public static void showMessage(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The OK button's null listener means a tap only closes the dialog.
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showToast(Context context, String message) {
        // A null context shows nothing; the toast stays up for the short duration.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
