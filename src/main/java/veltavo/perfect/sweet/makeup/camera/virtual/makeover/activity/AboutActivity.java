/*
 * About screen. It shows the current version, and optionally the newest known version with a store
 * link. It also has rows that open the legal-information dialog and open the terms and privacy
 * pages in WebViewerExActivity. Back is handled on key-up, and only when no fragment is on the
 * back stack. A hidden button carries a SecretTapListener that opens the test settings screen.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.about.LicenseFragment;
import app.about.ProductInfo;
import app.content.ListItemBinder;
import app.content.RatingHelper;
import app.util.HangupListeners;
import app.util.LocaleUtils2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.Log;

public class AboutActivity extends BaseFragmentActivity
{
	
	/**
	 * The top-bar button and a tracked back-key release both go through handleBack.
	 */
	public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleBack();
        }
    };

    public View.OnClickListener latestVersionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RatingHelper.openStorePage(AboutActivity.this);
        }
    };

    /**
     * Keeps one LicenseFragment across clicks; a new one is created when none exists yet or when
     * the current one is visible.
     */
    public View.OnClickListener legalInfoClickListener = new View.OnClickListener() {
        public LicenseFragment licenseFragment;

        public final void showLegalDialog() {
            // Returns early when the activity is no longer alive or the fragment manager is
            // destroyed, so no dialog is shown in either case.
            if (!HangupListeners.activityAlive(AboutActivity.this).isAlive())
                return;

            final FragmentManager fm = getSupportFragmentManager();
            if (fm == null || fm.isDestroyed())
                return;

            FragmentTransaction transaction = fm.beginTransaction();
            // Any earlier dialog with the same tag is removed in the same transaction, so at most
            // one legal dialog stays attached.
            Fragment prev = fm.findFragmentByTag("LegalDialog");
            if (prev != null) {
                transaction.remove(prev);
            }

            // After onSaveInstanceState, committing a fragment transaction throws
            // IllegalStateException, so the dialog is not shown in that state.
            if (fm.isStateSaved())
                return;

            // Putting the dialog on the back stack makes the back-stack count non-zero, so onKeyUp
            // leaves back presses alone while the dialog is shown.
            transaction.addToBackStack(null);
            licenseFragment.show(transaction, "LegalDialog");
        }

        @Override
        public void onClick(View view) {
            if (licenseFragment == null || licenseFragment.isVisible()) {
                licenseFragment = new LicenseFragment();
            }

            showLegalDialog();
        }
    };

    public final View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The current locale tag is formatted into the terms URL resource; the privacy row
            // does the same with its own resource.
            openWebViewer(AboutActivity.this, String.format(getResources().getString(R.string.bc_url_terms_of_service), LocaleUtils2.getLocaleTag()), getString(R.string.bc_user_profile_terms));
        }
    };

    public final View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openWebViewer(AboutActivity.this, String.format(getResources().getString(R.string.bc_url_privacy_policy), LocaleUtils2.getLocaleTag()), getString(R.string.bc_user_profile_privacy));
        }
    };

    public final void initViews() {
        findViewById(R.id.aboutBackBtn).setOnClickListener(backClickListener);

        // Shows the version name followed by the version code in parentheses.
        TextView currentVersionLabel = ListItemBinder.bindGotoItem(findViewById(R.id.currentVersionBtn), R.string.about_page_current_version, null);
        String tag = ProductInfo.getVersionName();
        currentVersionLabel.setText(tag + " (" + ProductInfo.getVersionCode() + ")");
        showLatestVersion(tag);

        ListItemBinder.bindGotoItem(findViewById(R.id.legalInfoBtn), R.string.about_page_legal_information, legalInfoClickListener);
        ListItemBinder.bindGotoItem(findViewById(R.id.termsOfServiceBtn), R.string.bc_user_profile_terms,termsClickListener);
        ListItemBinder.bindGotoItem(findViewById(R.id.privacyPolicyBtn), R.string.bc_user_profile_privacy, privacyClickListener);
    }

    public final void showLatestVersion(String currentBuildTag) {
        // Nothing about the latest version is shown when the SDK check is disabled.
        if (VersionUtils.isSdkCheckDisabled())
            return;

        String updatedBuildTag = QuickLaunchPreferenceHelper.getLatestVersion();
        // The row is bound and made visible only when a latest version is stored and non-empty,
        // and VersionUtils.isBuildUpToDate returns true for the current tag against the stored
        // one; clicking it opens the store page.
        if (updatedBuildTag != null && !updatedBuildTag.isEmpty() && VersionUtils.isBuildUpToDate(currentBuildTag, updatedBuildTag)) {
            View latestVersionBtn = findViewById(R.id.latestVersionBtn);
            TextView latestVersionLabel = ListItemBinder.bindGotoItem(latestVersionBtn, R.string.about_page_latest_version, latestVersionClickListener);
            latestVersionLabel.setText(updatedBuildTag);
            findViewById(R.id.latestVersionBtn).setVisibility(View.VISIBLE);
        }
    }

    public final void startWebViewer(String webUrl, String title) {
        Log.debug("AboutActivity", "startWebViewerActivity. url" + webUrl);
        Intent webViewerIntent = new Intent(getApplicationContext(), WebViewerExActivity.class);
        webViewerIntent.putExtra("RedirectUrl", webUrl);
        webViewerIntent.putExtra("Title", title);
        webViewerIntent.putExtra("TopBarStyle", 2);
        startActivity(webViewerIntent);
    }

    @Override
	public void onCreate(Bundle savedInstanceData)
    {
        super.onCreate(savedInstanceData);
        setContentView(R.layout.activity_about);
        initViews();
		setupLauncherTestSetting();
    }
	
	@Override
	public void onPause()
	{
		// Marks this page as paused before the base class pauses; onResume clears the mark after
		// the base class resumes.
		Globals.getInstance().setPausedPage("aboutPage");
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Globals.getInstance().setPausedPage(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back down event is tracked and consumed, so key repeats go to the base
		// class and onKeyUp can recognize a complete press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Acts only on a tracked, uncanceled press while the back stack is empty; in every other
		// case the base class handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled()) {
			// trigger back event
			handleBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean openParentPage()
	{
		// Returning true reports that the parent settings page was opened.
		Intent mainMenu = new Intent(getApplicationContext(), SettingActivity.class);
		startActivity(mainMenu);

		return true;
	}

    /**
     * Set up the secret UI for launcher-related testing.
     */
    public final void setupLauncherTestSetting() {
        @Nullable final View view = findViewById(R.id.launcherTestSettingBtn);
        // Touches on this button are counted by SecretTapListener, which opens the test settings
        // once enough taps arrive.
        view.setOnTouchListener(new SecretTapListener(this));
    }

    public static void openWebViewer(AboutActivity aboutActivity, String url, String title) {
        aboutActivity.startWebViewer(url, title);
    }
}
