package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ad.dialog.LeaveAdPresentDialog;
import app.about.ProductInfo;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.controller.fragment.BasePagingFragment;
import com.pf.common.utility.Log;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.NetworkBaseActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtil;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LowMemoryRestriction;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController;

/**
 * The home screen. It shows the launcher fragment the A/B setting picks (LauncherFragment, or
 * LauncherFragment2 for group "B") in R.id.launcherContainer. Leaving it with the back key first
 * offers the leave ad when one was preloaded, and never while the subscription promotion is up.
 * Opened before the splash has set the app up for this version (My_New_Splashing's Let's Start),
 * it restarts the app through the splash (NetworkBaseActivity), which comes back here.
 */
public class LauncherActivity extends NetworkBaseActivity {
    private static final String TAG = "LauncherActivity";
    private static final String FRAGMENT_TAG = "launcherFragment";

    /** The subscription promotion page was opened from here and has not been left yet. */
    private boolean promoteSubscribeShowing;
    @Nullable
    private LeaveAdPresentDialog leaveAdDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            // Restarting through the splash: on a phone the process ends here.
            return;
        }
        setContentView(R.layout.activity_launcher);
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            Class<? extends Fragment> fragmentClass = LauncherUtil.getLauncherFragmentClass2();
            Log.debug(TAG, "launcher fragment " + fragmentClass.getSimpleName());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.launcherContainer, fragmentClass, getIntent().getExtras(), FRAGMENT_TAG)
                    .commitNow();
        }
        // The launcher is the only page here: it starts its page work (tiles, banners, popups)
        // once shown, which BaseFragment runs when the fragment is resumed.
        Fragment fragment = getLauncherFragment();
        if (fragment instanceof BasePagingFragment) {
            ((BasePagingFragment) fragment).setPageIndex(0);
            // The one page is the one the user sees (what a pager host tells its shown page):
            // LauncherFragment2 loads its banners and reports its show once told.
            fragment.setUserVisibleHint(true);
        }
        if (savedInstanceState == null) {
            enterConsultationFromLink(getIntent());
        }
    }

    /**
     * A ymk://consultation link (ActionUrlHelper) names the brand to enter the in-store consultation
     * mode with, the server it is on, whether the device is activated for it (its licence date) and
     * the app version it needs; an older app takes the link's update-needed path instead.
     */
    private void enterConsultationFromLink(Intent intent) {
        String brandId = intent.getStringExtra("BrandId");
        if (TextUtils.isEmpty(brandId)) {
            return;
        }
        if (VersionUtils.parseVersion(intent.getStringExtra("requiredAppVer")).isNewerThan(VersionUtils.parseVersion(ProductInfo.getVersionName()))) {
            ActionUrlHelper.handleDeeplinkError(this, new ActionUrlHelper.NeedUpdateException(), null);
            return;
        }
        boolean testBed = ConsultationModeUnit.Server.fromName(intent.getStringExtra("Server")).isTestBed();
        ConsultationModeUnit.enterConsultationModeWithConfig(this, getSupport(), brandId, new ConsultationModeUnit.ActivationConfig.Builder()
                .setSkuEnabled(true)
                .setPromotionEnabled(intent.getBooleanExtra("Activate", true))
                .setCollageEnabled(testBed)
                .setTestBed(testBed)
                .build());
    }


    @Nullable
    public Fragment getLauncherFragment() {
        return getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    /** The launcher content is on screen: added, visible and not being removed. */
    public boolean isLauncherFragmentShown() {
        Fragment fragment = getLauncherFragment();
        return fragment != null && fragment.isAdded() && fragment.isVisible() && !fragment.isRemoving();
    }

    public void setPromoteSubscribeShowing(boolean showing) {
        promoteSubscribeShowing = showing;
    }

    public boolean isPromoteSubscribeShowing() {
        return promoteSubscribeShowing;
    }

    /**
     * Builds the leave ad dialog once, which starts loading its ad, so that a later back press can
     * show it at once. Nothing is prepared where ads are off or the device is restricted.
     */
    public void preloadLeaveAd() {
        if (leaveAdDialog != null || isFinishing() || !AdController.isAdEnabled()
                || LowMemoryRestriction.isBackKeyAdRestricted()) {
            return;
        }
        leaveAdDialog = new LeaveAdPresentDialog(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back here means the promotion page has been left.
        promoteSubscribeShowing = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        enterConsultationFromLink(intent);
        Fragment fragment = getLauncherFragment();
        if (fragment instanceof LauncherFragment) {
            ((LauncherFragment) fragment).onNewIntent(intent);
        } else if (fragment instanceof LauncherFragment2) {
            ((LauncherFragment2) fragment).onNewIntent(intent);
        }

    }

    @Override
    public void handleBackPress() {
        if (!promoteSubscribeShowing && leaveAdDialog != null && !isFinishing() && !leaveAdDialog.isShowing()) {
            leaveAdDialog.show();
            return;
        }
        exitLauncher();
    }

    /** Opens the beauty circle on the tab with this index (MainActivity.TabPage's index). */
    public void switchToBeautyCircle(int tabIndex) {
        for (MainActivity.TabPage page : MainActivity.TabPage.values()) {
            if (page.index == tabIndex) {
                Intents.startMainActivity(this, page);
                return;
            }
        }
    }

    /** Leaves the app from the home screen. */

    public void exitLauncher() {
        LeaveAdPresentDialog dialog = leaveAdDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        finish();
    }

    @Override
    public void onDestroy() {
        LeaveAdPresentDialog dialog = leaveAdDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        leaveAdDialog = null;
        super.onDestroy();
    }
}
