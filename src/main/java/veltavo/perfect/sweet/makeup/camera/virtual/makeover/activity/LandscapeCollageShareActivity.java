/*
 * Redirects from this intermediate activity to a target page chosen from its intent, then finishes
 * itself when that page's dismiss callback fires. The screen is forced to landscape only while
 * consultation mode is enabled. Camera intents go through redirectToPageFromHairCam with a
 * one-thread executor, and every other intent goes through redirectToPage.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.CameraRedirectPageUnit;

import com.torletro.youcammakeup.kernelctrl.BeautifierManager;

import app.feedback.Marker;

import makeup.state.BeautifierStateHelper;

import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LandscapeCollageShareActivity extends BaseFragmentActivity implements Marker {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ConsultationModeUnit.getInstance().isEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Clears the pending record before redirecting.
        Globals.getInstance().setPendingRecord(null);
        CameraRedirectPageUnit.Page target = CameraRedirectPageUnit.Page.fromIntent(getIntent());
        final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dlg) {
                // On dismiss, refreshes the current image in BeautifierManager before finishing
                // this activity.
                BeautifierManager.getInstance().refreshImage(BeautifierStateHelper.statusManager.getImageId());
                LandscapeCollageShareActivity.this.finish();
            }
        };

        if (CameraCtrl.isCameraIntent(getIntent())) {
            // One core and one maximum thread with an unbounded queue, so tasks run one at a time
            // in order. DiscardPolicy silently drops tasks the executor rejects.
            PfThreadPoolExecutor executor = new PfThreadPoolExecutor(
                    1, 1, 0, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    ThreadFactories.named(LandscapeCollageShareActivity.class.getSimpleName()),
                    new ThreadPoolExecutor.DiscardPolicy(), getSupportFragmentManager()
            );
            CameraRedirectPageUnit.redirectToPageFromHairCam(target, this, executor, false, dismissListener);
        } else {
            CameraRedirectPageUnit.redirectToPage(target, this, dismissListener);
        }
    }
}
