package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker;

import android.content.DialogInterface;

/**
 * Clears the fragment's reference when its current dialog is dismissed, so the next update creates a fresh dialog.
 */
public class DismissCallback implements DialogInterface.OnDismissListener {
        public final DownloadProgressTask task;

        public DismissCallback(DownloadProgressTask task) {
            this.task = task;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (task.fragment.progressDialog == dialog) {
                task.fragment.progressDialog = null;
            }
        }
    }
