/*
 * Splash-style activity that enters an exclusive mode from the EXCLUSIVE_MODE_ID intent extra, but
 * only when no consultation brand id is saved. In every other case, and when the intent or its
 * extras are missing, it finishes at once. While the mode is entered, loading dots are shown and
 * then hidden whatever the outcome. Success finishes the activity, and failure logs the error and
 * shows a dialog whose OK button opens the launcher and finishes.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import intents.ActivityLauncher;
import app.content.SkuDownloader;
import app.beauty2.AppLog;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.Log;

import w.dialogs.AlertDialog;

public class DataProcessingActivity extends BaseFragmentActivity {

    public final Handler handler = new Handler();
    /**
     * The dots animator shares this activity's Handler; its views are bound in onCreate after the
     * splash layout is set.
     */
    public final SplashActivity.LoadingDotsAnimator exclusiveModeHelper = new SplashActivity.LoadingDotsAnimator(this, handler);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Without an intent or extras there is no mode id to read, so the activity closes
        // immediately.
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        }

        exclusiveModeHelper.findViews(savedInstanceState);
        // An empty or missing id, or an already saved brand id, skips exclusive mode and closes
        // the activity.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("EXCLUSIVE_MODE_ID")) && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            enterExclusiveMode();
        } else {
            finish();
        }
    }

    public final void enterExclusiveMode() {
        exclusiveModeHelper.show();
        // Results are observed on the main thread because finish and the dialog need it; doFinally
        // hides the dots on success and on error.
        addDisposable(ExclusiveModeUnit.enterByCode(this, getIntent().getStringExtra("EXCLUSIVE_MODE_ID"))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(() -> exclusiveModeHelper.hide())
                        .subscribe(this::finish, (final Throwable throwable) -> {
                            Log.debugThrowable("DataProcessingActivity", "enterExclusiveMode failed", throwable);
                            AppLog.infoWithError("DataProcessingActivity", "enterExclusiveMode failed", throwable);
                            new AlertDialog.StyledBuilder(this)
                                    .setNoTitle()
                                    .setMessageRes(SkuDownloader.getErrorStringRes(throwable, R.string.Message_Dialog_unsupported_deeplink))
                                    .setPositiveButtonRes(R.string.dialog_Ok, (final DialogInterface dialog, final int which) -> {
                                        ActivityLauncher.startLauncher(this);
                                        finish();
                                    }).show10();
                        }));
    }

    public static SplashActivity.LoadingDotsAnimator getExclusiveModeHelper(DataProcessingActivity activity) {
        return activity.exclusiveModeHelper;
    }
}
