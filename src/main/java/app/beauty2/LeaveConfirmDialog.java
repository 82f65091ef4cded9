/*
 * Builds a title-less alert that asks the user to confirm leaving, with an optional retry button.
 * Listeners are set through chained setters before build or show. Each build call creates a fresh
 * dialog from the current listeners, and show builds one and displays it at once.
 */
package app.beauty2;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import java.util.Objects;

import w.dialogs.AlertDialog;

public final class LeaveConfirmDialog {

    private final Activity activity;
    private final CharSequence message;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Throws NullPointerException when either argument is null, so build can rely on both.
     */
    public LeaveConfirmDialog(@NonNull Activity activity, @NonNull CharSequence message) {
        this.activity = Objects.requireNonNull(activity);
        this.message = Objects.requireNonNull(message);
    }

    /**
     * @param listener The listener for the negative button.
     */
    public LeaveConfirmDialog setRetryListener(@Nullable DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        return this;
    }

    /**
     * @param listener The listener for the positive button
     */
    public LeaveConfirmDialog setConfirmListener(@Nullable DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        return this;
    }

    public AlertDialog build() {
        AlertDialog.Builder builder = new AlertDialog.StyledBuilder(activity).setNoTitle()
                .setMessage(message)
                .setPositiveButtonRes(R.string.confirm_leave, positiveListener);
        // The confirm button is always added, even with a null listener, while the retry button
        // appears only when a retry listener was set.
        if (negativeListener != null) {
            builder.setNegativeButtonRes(R.string.more_retry, negativeListener);
        }
        return builder.create();
    }

    public void show() {
        build().show();
    }

}
