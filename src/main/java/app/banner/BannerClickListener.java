/*
 * Handles a tap on an image banner by logging the click through the base listener and then opening
 * the banner's click URL. Links the AI helper recognizes run through
 * VellezoAIHelper.runOrFallback, with ClickRunnable as the fallback. Any other link is opened at
 * once.
 */
package app.banner;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.VellezoAIHelper;

import com.torletro.beautycircle.Intents;

import app.editflow.Session;

import app.util.HangupListeners;

/**
 * Opens the banner's click URL. Vellezo links go through VellezoAIHelper, with ClickRunnable as
 * the fallback.
 */
public class BannerClickListener extends LauncherBanner.BaseClickListener {

    private final LauncherBanner banner;
    final Activity activity;

    public BannerClickListener(LauncherBanner banner, Activity activity) {
        banner.super();
        this.banner = banner;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (VellezoAIHelper.isVellezoLink(banner.getClickUrl())) {
            // The cast requires the activity to be a LauncherActivity. The session made here is
            // closed by whichever path finally runs: the task or the fallback.
            Session currentHelper = ((LauncherActivity) activity).createEmptyAction();
            Runnable task = () -> {
                runAfterCheck(activity, currentHelper);
            };
            // The task opens the URL only while the activity is alive, and closes the session
            // either way.
            VellezoAIHelper.runOrFallback(task, new ClickRunnable(this, task, currentHelper));
        } else {
            Intents.openUri(activity, Uri.parse(banner.getClickUrl()), "ymk", "launcher_banner");
        }
    }

    private void runAfterCheck(Activity activity, Session currentHelper) {
        if (HangupListeners.isActivityAlive(activity)) {
            Intents.openUri(activity, Uri.parse(banner.getClickUrl()), "ymk", "launcher_banner");
        }
        currentHelper.close();
    }
}
