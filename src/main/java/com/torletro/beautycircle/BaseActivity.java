package com.torletro.beautycircle;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.controller.fragment.TopBarFragment;

/**
 * Base of the community screens and of the settings and developer pages built like them: the
 * page's own layout sits under a TopBarFragment (R.id.fragment_topbar_panel) that shows the page
 * title and a back button.
 */
public class BaseActivity extends BaseFragmentActivity {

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
}
