package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker;

import android.content.DialogInterface;

/**
 * Clears the fragment's reference on every dismissal, so the next update creates a fresh dialog.
 */
public class DismissCallback implements DialogInterface.OnDismissListener {
        public final DownloadProgressTask task;

        public DismissCallback(DownloadProgressTask task) {
            this.task = task;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            task.fragment.progressDialog = null;
        }
    }
