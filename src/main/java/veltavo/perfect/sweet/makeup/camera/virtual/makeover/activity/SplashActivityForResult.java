/*
 * Splash screen that, instead of opening a next screen, reports RESULT_OK to its caller and
 * finishes.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.app.Activity;

public final class SplashActivityForResult extends SplashActivity{
    @Override
    public void gotoNextActivity() {
        setResult(Activity.RESULT_OK);

        finish();
    }
}
