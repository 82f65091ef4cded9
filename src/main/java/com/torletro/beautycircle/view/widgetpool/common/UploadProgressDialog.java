/*
 * Keeps message, max, progress and indeterminate as public fields and pushes all of them into the
 * views through apply, which every setter calls after changing its field. The content view is set
 * in the constructor, so the cancel button and the initial values are wired before show, and
 * onCreate applies them again. The cancel button reports BUTTON_NEGATIVE to its listener and then
 * cancels the dialog.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * A dialog with a message, a progress bar (0..max, or turning while the progress is not known)
 * and a cancel button. Its layout (bc_dialog_upload_progress unless another is given) has
 * bc_upload_dialog_message, bc_upload_dialog_progress and bc_upload_dialog_cancel_btn.
 */
public class UploadProgressDialog extends Dialog {
    @LayoutRes
    public final int layoutId;
    @Nullable
    public CharSequence message;
    public int max = 100;
    public int progress;
    public boolean indeterminate = true;
    @Nullable
    public DialogInterface.OnClickListener cancelClickListener;

    public UploadProgressDialog(Context context) {
        this(context, 0);
    }

    public UploadProgressDialog(Context context, @LayoutRes int layoutId) {
        super(context);
        // 0 means the default layout is used.
        this.layoutId = layoutId != 0 ? layoutId : R.layout.bc_dialog_upload_progress;
        setContentView(this.layoutId);
        findViewById(R.id.bc_upload_dialog_cancel_btn).setOnClickListener(v -> {
            if (cancelClickListener != null) {
                // The listener runs before cancel, so it sees the dialog still open; a cancel
                // listener set on the dialog itself runs after it.
                cancelClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            cancel();
        });
        apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apply();
    }

    public void setMessageText(CharSequence message) {
        this.message = message;
        apply();
    }

    public void setOnCancelClickListener(@Nullable DialogInterface.OnClickListener listener) {
        cancelClickListener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        // Setting a max or a progress switches the bar to determinate.
        indeterminate = false;
        apply();
    }

    /** Also the "Progress" property animators set. */
    public void setProgress(int progress) {
        // Clamped to 0..max; with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        indeterminate = false;
        apply();
    }

    public int getProgress() {
        return progress;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public final void apply() {
        TextView text = findViewById(R.id.bc_upload_dialog_message);
        // The null checks let a custom layout leave out the message or the bar.
        if (text != null) {
            text.setText(message);
        }
        ProgressBar bar = findViewById(R.id.bc_upload_dialog_progress);
        if (bar != null) {
            bar.setIndeterminate(indeterminate);
            bar.setMax(max);
            bar.setProgress(progress);
        }
    }
}
