/*
 * Brings the fragment's shared progress dialog in line with one download update, and is meant to
 * run on the UI thread. If the dialog's determinate mode no longer fits the request, it dismisses
 * the dialog. If no dialog exists, it builds, wires and shows a new one. For a non-null progress
 * it then animates the bar to the new value, and the end of that animation runs progressCheckTask
 * through AnimationEndCallback.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.view.widgetpool.common.UploadProgressDialog;

public class DownloadProgressTask implements Runnable {

        public final LibraryViewFragment fragment;
        /**
         * A fraction from 0 to 1. Null skips the bar animation and keeps an existing dialog only
         * if that dialog is indeterminate.
         */
        public final Float progress;
        public final Activity activity;
        public final int messageResId;
        /**
         * When this is null, the new dialog is built as not cancelable and gets no cancel
         * handlers.
         */
        public final DialogInterface.OnClickListener cancelListener;
        public final Runnable progressCheckTask;

        public DownloadProgressTask(final LibraryViewFragment fragment,
                                    final Float progress,
                                    final Activity activity,
                                    final int messageResId,
                                    final DialogInterface.OnClickListener cancelListener,
                                    final Runnable progressCheckTask) {
            this.fragment = fragment;
            this.progress = progress;
            this.activity = activity;
            this.messageResId = messageResId;
            this.cancelListener = cancelListener;
            this.progressCheckTask = progressCheckTask;
        }

        /**
         * XOR trace: progress given and dialog determinate gives true ^ true = false, so the
         * dialog is kept. Progress given and dialog indeterminate gives true ^ false = true, so it
         * is rebuilt. Null progress with a determinate dialog also gives true and rebuilds.
         */
        @Override
        public void run() {
            // Recreate the dialog when its progress mode does not match the requested one
            if (fragment.progressDialog != null && (progress != null ^ !((UploadProgressDialog)fragment.progressDialog).isIndeterminate())) {
                Log.w("LibraryViewFragment", "[showDownloadProgress] dismiss current ProgressDialog");
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }

            if (fragment.progressDialog == null) {
                fragment.progressDialog = new UploadProgressDialog(activity);
                fragment.progressDialog.findViewById(R.id.bc_upload_dialog_cancel_btn).setBackground(fragment.getResources().getDrawable(R.drawable.image_selector_tutorial_get_stared_btn));
                ((UploadProgressDialog)fragment.progressDialog).setMessageText(fragment.getString(messageResId));
                fragment.progressDialog.setOnDismissListener(new DismissCallback(this));
                if (cancelListener != null) {
                    fragment.progressDialog.setCancelable(true);
                    ((UploadProgressDialog)fragment.progressDialog).setOnCancelClickListener(cancelListener);
                    // Makes a back press or outside cancel go through the same cancel handling as
                    // the dialog's cancel button.
                    fragment.progressDialog.setOnCancelListener(new CancelCallback(this));
                } else {
                    fragment.progressDialog.setCancelable(false);
                }
                ((UploadProgressDialog)fragment.progressDialog).setMax(100);
                fragment.progressDialog.show();
            }

            if (progress != null) {
                // With a single target value, ObjectAnimator reads the start from getProgress and
                // calls setProgress on the dialog. For example, a progress of 0.75 animates the
                // bar to 75 over 200 ms.
                ObjectAnimator progressAnimator = ObjectAnimator.ofInt(fragment.progressDialog, "Progress", (int)(progress * 100));
                progressAnimator.setDuration(200);
                progressAnimator.setInterpolator(new DecelerateInterpolator());
                progressAnimator.addListener(new AnimationEndCallback(this));
                progressAnimator.start();
            }
        }
    }
