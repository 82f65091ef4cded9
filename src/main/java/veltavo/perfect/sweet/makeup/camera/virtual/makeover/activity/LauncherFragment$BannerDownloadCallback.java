package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import app.editflow.Session;
import app.futures.DefaultFutureCallback;

import java.io.File;

/**
 * Both outcomes are posted to the UI thread. The done flag is read and written only there, so a
 * non-volatile boolean is enough.
 */
public class LauncherFragment$BannerDownloadCallback extends DefaultFutureCallback<File> {

    public final LauncherFragment fragment;
    public final Session session;
    public boolean done = false;

    public LauncherFragment$BannerDownloadCallback(LauncherFragment aFragment, Session aSession) {
        this.fragment = aFragment;
        this.session = aSession;
    }

    @Override
    public void onSuccess(final File file) {
        Globals.runOnUiThread(new LauncherFragment$BannerDownloadCallback$DownloadSuccessTask(this));
    }

    @Override
    public void onFailure(final Throwable t) {
        Globals.runOnUiThread(new LauncherFragment$BannerDownloadCallback$DownloadFailureTask(this, t));
    }

}
