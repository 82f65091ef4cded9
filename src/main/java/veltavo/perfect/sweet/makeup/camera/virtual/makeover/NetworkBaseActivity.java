/*
 * Base activity that shows a blocking loading circle in the layout's dialogContainer. At creation,
 * it resets network state when the saved language code differs from the current locale.
 * showLoading creates the circle only once and returns a new LoadingHandle on each call. Closing
 * any handle removes the circle, so overlapping callers share one view and the first close hides
 * it for all.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import android.os.Bundle;
import android.view.ViewGroup;

import app.editflow.Session;

import app.util.LocaleNames;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SplashActivity;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import w.LoadingCircleView;

public class NetworkBaseActivity extends BaseFragmentActivity {
    public boolean pendingSync = false;
    public LoadingCircleView loadingView;

    public Session showLoading() {
        if (loadingView == null) {
            ViewGroup dialogContainer = (ViewGroup) findViewById(R.id.dialogContainer);
            loadingView = LoadingCircleView.create(this, dialogContainer);
            dialogContainer.addView(loadingView);
            // A clickable container takes the touches itself, so views underneath can't be tapped
            // while the circle shows.
            dialogContainer.setClickable(true);
            loadingView.show();
        }

        return new LoadingHandle();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        SplashActivity.restartIfNotInitialized(this);
        super.onCreate(savedInstanceState);
        if (!PreferenceHelper.getLanguageCode("").equals(LocaleNames.getCurrentLocaleName())) {
            pendingSync = true;
            YMKNetworkAPI.resetOnLocaleChange();
        }
    }

    public class LoadingHandle implements Session {
        @Override
        public void close() {
            if (loadingView != null) {
                ViewGroup dialogContainer = (ViewGroup) findViewById(R.id.dialogContainer);
                dialogContainer.removeAllViews();
                dialogContainer.setClickable(false);
                loadingView = null;
            }
        }
    }
}
