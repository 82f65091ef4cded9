package com.torletro.beautycircle;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.pf.common.utility.Log;

import android.app.ProgressDialog;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.ui.ToastHelper;

/**
 * Base of the community screens and of the settings and developer pages built like them: the
 * page's own layout sits under a TopBarFragment (R.id.fragment_topbar_panel) that shows the page
 * title and a back button.
 */
public class BaseActivity extends BaseFragmentActivity implements TopBarFragment.TopBarListener {

    /**
     * Puts the layout into the content panel of bc_activity_base, under the top bar.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View root = getLayoutInflater().inflate(R.layout.bc_activity_base, null);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) root.findViewById(R.id.bc_content_panel), true);
        setContentView(root);
    }

    /**
     * Null before setContentView has run.
     */
    public TopBarFragment getTopBarFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_topbar_panel);
        return fragment instanceof TopBarFragment ? (TopBarFragment) fragment : null;
    }

    /** Shows the title in the top bar; the page hears the bar's buttons (TopBarListener). */
    public void initTopBar(String title) {
        setTopBarTitle(title);
        listenToTopBar();
    }

    public void listenToTopBar() {
        TopBarFragment topBarFragment = getTopBarFragment();
        if (topBarFragment != null) {
            topBarFragment.addTopBarListener(this);
        }
    }

    /** False for pages that set their top bar up themselves (initTopBar) instead of on start. */
    public boolean enableAutoSetup = true;

    @Override
    public void onStart() {
        super.onStart();
        if (enableAutoSetup) {
            listenToTopBar();
        }
    }

    public void setTopBarTitle(@StringRes int titleId) {
        setTopBarTitle(getString(titleId));
    }

    public void setTopBarTitle(String title) {
        TopBarFragment topBarFragment = getTopBarFragment();
        if (topBarFragment != null) {
            topBarFragment.setTitle(title);
        }
    }

    /**
     * The busy dialog shows at once; each call needs one hideBusyIndicator.
     */
    public void showBusyIndicator() {
        getSupport().showBusyIndicator(0L, 0, 0L);
    }

    // ---- where the community's pages are opened from, reported with their events

    /** The app that opened the community ("ymk", ...). */
    @Nullable
    public static String sourceApp;
    /** The kind of page (or link) a page was opened from, and its id. */
    @Nullable
    public static String sourceType;
    @Nullable
    public static String sourceId;
    /** The page on screen before the current one. */
    @Nullable
    public static String sourcePage;
    /** A community page (link) to open once the app is up. */
    @Nullable
    public static String bcViewUrl;

    @Nullable
    public static String getSourceApp() {
        return sourceApp;
    }

    public static void setSourceApp(@Nullable String app) {
        sourceApp = app;
    }

    @Nullable
    public static String getSourcePage() {
        return sourcePage;
    }

    public static void setSourceType(@Nullable String type) {
        sourceType = type;
    }

    public static void setSourceId(@Nullable String id) {
        sourceId = id;
    }

    @Nullable
    public static String getCurrentSourceId() {
        return sourceId;
    }

    public static void setSource(@Nullable String type, @Nullable String id) {
        sourceType = type;
        sourceId = id;
    }

    @Nullable
    public static String getBcViewUrl() {
        return bcViewUrl;
    }

    public static void setBcViewUrl(@Nullable String url) {
        bcViewUrl = url;
    }

    @Override
    public void onResume() {
        super.onResume();
        sourcePage = getClass().getSimpleName();
    }

    /**
     * The community's default back behavior: back on the last page of the task opens the
     * community's main page instead of leaving the app. Pages that are their own entry (lists
     * opened from the camera or a call) turn it off in onCreate.
     */
    public boolean defaultBehaviorEnabled = true;

    @Override
    public void handleBackPress() {
        if (defaultBehaviorEnabled && isTaskRoot() && !(this instanceof MainActivity)) {
            goHome();
            return;
        }
        super.handleBackPress();
    }

    // ---- page helpers

    public void setTopBarVisible(boolean visible) {
        TopBarFragment topBar = getTopBarFragment();
        if (topBar != null && topBar.getView() != null) {
            topBar.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** A search page shows its keyword as the title. */
    public void setSearchKeyword(@Nullable String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            setTopBarTitle(keyword);
        }
    }

    /** Opens the community's main page and leaves this one. */
    public void goHome() {
        Intents.startMainActivity(this, MainActivity.TabPage.DISCOVERY);
        finish();
    }

    @Nullable
    public ProgressDialog progressDialog;

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A community request failed with a server code: 420 (the sign-in expired) signs out and asks
     * to sign in again, 524 says the post is gone; other codes are only logged.
     */
    public void handleErrorCode(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                switch (errorCode) {
                    case 420:
                        AccountManager.clearAccount(true, false, BcLib.getSavedServerMode());
                        Intents.startLoginActivity(BaseActivity.this, null, false);
                        break;
                    case 524:
                        DialogUtils.showPostNotFoundDialog(BaseActivity.this, false);
                        break;
                    default:
                        Log.warn("BaseActivity", "server error " + errorCode);
                        ToastHelper.showResText(R.string.bc_error_network_error);
                        break;
                }
            }
        });
    }
}
