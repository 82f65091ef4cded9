/*
 * Routes a cancel of the progress dialog, such as a back press, to the task's cancel listener, the
 * same one its cancel button uses, passing the fragment's current dialog and 0.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker;

import android.content.DialogInterface;

public class CancelCallback implements DialogInterface.OnCancelListener {
        public final DownloadProgressTask task;

        public CancelCallback(DownloadProgressTask task) {
            this.task = task;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            task.cancelListener.onClick(task.fragment.progressDialog, 0);
        }
    }
