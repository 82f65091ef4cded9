/*
 * Shows a warning dialog saying the user does not exist, with the OK button tinted in the app's
 * main style color. Pressing OK finishes the activity through FinishActivityClickListener.
 */
package com.torletro.beautycircle.controller.fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import app.resources.StringResources;
import app.util.ResourceUtils;
import w.dialogs.AlertDialog;

public class ShowErrorDialogRunnable implements Runnable {
    /**
     * Kept package-visible so the click listener can reach the fragment's activity.
     */
    final UserInfoTask task;

    public ShowErrorDialogRunnable(UserInfoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        new AlertDialog.StyledBuilder(task.fragment.getActivity())
                .setTitleRes(StringResources.bc_dialog_title_warning)
                .setPositiveButtonTextColor(ResourceUtils.getColor(R.color.bc_color_app_main_style))
                .setPositiveButtonRes(StringResources.bc_dialog_button_ok, new FinishActivityClickListener(this))
                .setMessageRes(StringResources.bc_user_user_does_not_exist)
                .show10();
    }
}
