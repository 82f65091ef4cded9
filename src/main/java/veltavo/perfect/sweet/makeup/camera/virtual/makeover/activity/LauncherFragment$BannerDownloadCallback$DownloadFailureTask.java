package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.banner.LauncherBannerRequest;
import app.util.HangupListeners;

import w.dialogs.AlertDialog;

public class LauncherFragment$BannerDownloadCallback$DownloadFailureTask implements Runnable {

        public final LauncherFragment$BannerDownloadCallback callback;
        public final Throwable t;

        public LauncherFragment$BannerDownloadCallback$DownloadFailureTask(LauncherFragment$BannerDownloadCallback aCallback, Throwable aThrowable) {
            this.callback = aCallback;
            this.t = aThrowable;
        }

        @Override
        public void run() {
            // Set first so that any later success task does nothing. The dialog, showing the test
            // banner id and the throwable, appears only while the activity is alive. The session
            // is closed either way.
            callback.done = true;
            if (HangupListeners.isActivityAlive(callback.fragment.getActivity())) {
                new AlertDialog.StyledBuilder(callback.fragment.getActivity())
                        .setMessage("Error happens while downloading banner '"
                                + LauncherBannerRequest.getTestBannerId() + "'\n" + t)
                        .setPositiveButtonRes(R.string.dialog_Ok, null)
                        .show10();
            }
            callback.session.close();
        }
    }
