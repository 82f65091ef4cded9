/*
 * Splash screen that, when launched with LEAVE_SPECIAL_MODE set to true, starts the intent passed
 * in LEAVE_SPECIAL_MODE_BACK_INTENT and finishes instead of following the usual splash flow.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;

public final class SplashActivityForLeave extends SplashActivity{

    @Override
    public void gotoNextActivity() {
        Intent intent = getIntent();
        // A missing extra counts as false and leads to the normal splash path.
        boolean leaveSpecialMode = intent.getBooleanExtra("LEAVE_SPECIAL_MODE", false);
        if (leaveSpecialMode) {
            returnToLeaveIntent();
        } else {
            super.gotoNextActivity();
        }
    }

    private void returnToLeaveIntent() {
        startActivity((Intent) getIntent().getParcelableExtra("LEAVE_SPECIAL_MODE_BACK_INTENT"));
        finish();
    }

}
