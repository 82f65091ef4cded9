/*
 * Closes the hosting activity when OK is pressed on the missing-user dialog, leaving a profile
 * that could not be loaded.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.DialogInterface;

public class FinishActivityClickListener implements DialogInterface.OnClickListener {
    private final ShowErrorDialogRunnable runnable;

    public FinishActivityClickListener(ShowErrorDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.task.fragment.getActivity().finish();
    }
}
