package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import app.util.HangupListeners;

public class LauncherFragment$BannerDownloadCallback$DownloadSuccessTask implements Runnable {
        public final LauncherFragment$BannerDownloadCallback callback;

        public LauncherFragment$BannerDownloadCallback$DownloadSuccessTask(LauncherFragment$BannerDownloadCallback aCallback) {
            this.callback = aCallback;
        }

        @Override
        public void run() {
            // Runs at most once, and only while the activity is alive. The session is closed only
            // on this path.
            if (!callback.done && HangupListeners.activityAlive(callback.fragment.getActivity()).isAlive()) {
                callback.done = true;
                LauncherFragment.onBannerDownloaded(callback.fragment);
                callback.session.close();
            }
        }
    }
