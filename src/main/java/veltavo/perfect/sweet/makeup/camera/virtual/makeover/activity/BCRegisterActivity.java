/*
 * Shows a sign-up screen and sends each button to the BcLib registration flow. onCreate wires
 * buttons to the listener fields. The email, Weibo, WeChat, Facebook and have-account listeners
 * each send a popup-download event, mark the first-time state done, start registration with their
 * own three integers and build a usage event with their own label. The back button and the back
 * key both leave through finishIfAllowed. A matching activity result runs the pending registration
 * action and closes the screen.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKPopupDownloadEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.BCRegistrationUtils;

import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.utility.DialogUtils;

import app.util.LocaleUtils2;

import analytics.RegisterJoinPageViewEvent;
import analytics.RegisterJoinUsageEvent;

public class BCRegisterActivity extends BaseFragmentActivity {
    /**
     * Passes 0, 0, 0 to startRegistration; the Weibo, WeChat and Facebook listeners below differ
     * only in the operation they send, the three integers and the usage label.
     */
    public View.OnClickListener emailLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.SIGN_UP).send();

            // Runs before registration starts and whatever its outcome, since nothing here waits
            // for a result.
            BcLib.markFirstTimeDone();
            Intents.startRegistration(
                    BCRegisterActivity.this,
                    0,
                    0,
                    0
            );
            new RegisterJoinUsageEvent("email");
        }
    };

    public View.OnClickListener weiboLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.CONNECT_WITH_SOCIAL).send();

            BcLib.markFirstTimeDone();
            Intents.startRegistration(
                    BCRegisterActivity.this,
                    2,
                    2,
                    0
            );
            new RegisterJoinUsageEvent("weibo");
        }
    };

    /**
     * Shared by the three "more" buttons; unlike the direct logins it neither marks the first-time
     * state nor starts registration, and only opens the options dialog with false as its flag.
     */
    public View.OnClickListener moreLoginOptionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.OTHERS).send();

            DialogUtils.showMoreLoginOptions(BCRegisterActivity.this, false);
        }
    };

    public View.OnClickListener wechatLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.CONNECT_WITH_SOCIAL).send();

            BcLib.markFirstTimeDone();
            Intents.startRegistration(
                    BCRegisterActivity.this,
                    2,
                    5,
                    0
            );
            new RegisterJoinUsageEvent("wechat");
        }
    };

    public View.OnClickListener facebookLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.CONNECT_WITH_SOCIAL).send();

            BcLib.markFirstTimeDone();
            Intents.startRegistration(
                    BCRegisterActivity.this,
                    2,
                    1,
                    0
            );
            new RegisterJoinUsageEvent("facebook");
        }
    };

    /**
     * Follows the same steps as the sign-up listeners, but sends the LOG_IN operation and passes 1
     * as the first startRegistration argument.
     */
    public View.OnClickListener haveAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.LOG_IN).send();

            BcLib.markFirstTimeDone();
            Intents.startRegistration(
                    BCRegisterActivity.this,
                    1,
                    0,
                    0
            );
            new RegisterJoinUsageEvent("log_in_here");
        }
    };

    public View.OnClickListener backButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // finishIfAllowed sends the CANCEL event before the usage event below is built.
            finishIfAllowed();
            new RegisterJoinUsageEvent("back");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this exact request and result pair; any other pair gets just the base
        // handling, and the pending action runs before the screen closes.
        if (requestCode == 48144 && resultCode == 48256) {
            BCRegistrationUtils.runPendingAction();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bc_register);

        findViewById(R.id.bc_email_login).setOnClickListener(emailLoginListener);
        findViewById(R.id.bc_weibo_login).setOnClickListener(weiboLoginListener);
        findViewById(R.id.bc_weibo_more).setOnClickListener(moreLoginOptionsListener);
        findViewById(R.id.bc_wechat_login).setOnClickListener(wechatLoginListener);
        findViewById(R.id.bc_wechat_more).setOnClickListener(moreLoginOptionsListener);
        findViewById(R.id.bc_fb_login).setOnClickListener(facebookLoginListener);

        final View fbMoreBtn = findViewById(R.id.bc_fb_more);
        fbMoreBtn.setOnClickListener(moreLoginOptionsListener);

        findViewById(R.id.bc_have_an_account).setOnClickListener(haveAccountListener);

        // With a Chinese default locale, WeChat is the only one of the three social panels left
        // visible; otherwise only Facebook stays, and the Weibo panel is hidden in both branches.
        if(LocaleUtils2.isDefaultChinese()) {
            findViewById(R.id.bc_fb_login_panel).setVisibility(View.GONE);
            findViewById(R.id.bc_weibo_login_panel).setVisibility(View.GONE);

        }else {
            findViewById(R.id.bc_weibo_login_panel).setVisibility(View.GONE);
            findViewById(R.id.bc_wechat_login_panel).setVisibility(View.GONE);
        }
        findViewById(R.id.bcRegisterBackBtn).setOnClickListener(backButtonListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Consumes only the first down event of the back key and starts tracking it, so onKeyUp
        // can require a press that began on this screen; repeats from a held key go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)  {
        // Finishes only when no fragment is on the back stack and the tracked press was not
        // canceled; otherwise the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled()) {
            finishIfAllowed();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        // Set before super.onPause and cleared after super.onResume, so Globals names this screen
        // only while it is paused.
        Globals.getInstance().setPausedActivity("bcRegisterActivity");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Globals.getInstance().setPausedActivity(null);
        // Sent on every resume, including a return from registration, not only on the first
        // display.
        new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.SHOW).send();

        new RegisterJoinPageViewEvent(false);
    }

    @Override
    public boolean canFinishTaskRoot() {
        // Start launcher activity.
        startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
        // Reports true unconditionally once the launcher start has been requested.
        return true;
    }

    @Override
    @Deprecated
    public boolean finishIfAllowed() {
        new YMKPopupDownloadEvent(YMKPopupDownloadEvent.Operation.CANCEL).send();

        // If the base class does not end the task, finish still closes this screen, and the method
        // reports true in either case.
        boolean endTask = super.finishIfAllowed();
        if (!endTask) {
            finish();
        }
        return true;
    }
}
