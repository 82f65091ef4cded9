/*
 * Drives the top bar fragment of a FragmentActivity. It finds the fragment by id, shows or hides
 * it through fragment transactions, and sets its title, style, buttons and search field for a few
 * screen states. It registers itself as the fragment's listener but reacts only to the left
 * button, whose pending action runs on the UI thread, while every other callback does nothing.
 * release detaches it and drops the action.
 */
package app.editflow;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.controller.fragment.TopBarFragment;

import app.appinfo.PfCommons;
import app.util.ResourceUtils;

public final class TopBarController implements TopBarFragment.TopBarListener {
    public final FragmentActivity activity;
    public final TopBarFragment topBarFragment;
    /**
     * This is set through setPendingAction, and while it is null a left-button click does nothing.
     */
    public Runnable pendingAction;

    public @Override void onLeftBtnClick() {
        if (pendingAction != null) {
            PfCommons.runOnUiThread(pendingAction);
        }
    }

    public @Override void onSearchCancel() {}
    public @Override void onTitleClick() {}
    public @Override void onRightSubBtnClick(View v) {}
    public @Override void onRightBtnClick(View v) {}
    public @Override void onSearchFocusChange(View v, boolean b) {}
    public @Override void onSearchSubmit(String s) {}
    public @Override String onSearchTextChange(String s) { return null; }

    public TopBarController(FragmentActivity activity) {
        this.activity = activity;
        // The fragment may be absent from the layout, so this can be null. setTopBarVisible,
        // setUrl and release check for that, while the show, title and listener methods need it to
        // be present.
        topBarFragment = (TopBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_topbar_panel);
        setTopBarVisible(true);
        if (topBarFragment != null) {
            topBarFragment.setTopBarListener(this);
        }
    }

    public void setTopBarVisible(boolean visible) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager != null && topBarFragment != null) {
            if (visible) {
                // commitAllowingStateLoss lets the show or hide go through even after the activity
                // has saved its state, though the change can then be lost on restore.
                fragmentManager.beginTransaction().show(topBarFragment).commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction().hide(topBarFragment).commitAllowingStateLoss();
            }
        }
    }

    public final void disableEditText(EditText etSearchField) {
        etSearchField.setEnabled(false);
    }
    /**
     * Title, style and buttons are set first, and then the whole bar is shown.
     */
    public void showShoppingCartTitle () {
        topBarFragment.setTitle(activity.getString(R.string.ycs_shopping_cart_title));
        topBarFragment.setTopBarStyle(2);
        topBarFragment.resetButtons();
        topBarFragment.setSearchBarVisible(false);
        setTopBarVisible(true);
    }

    public void showSearchBar(String text) {
        topBarFragment.setTitle("");
        topBarFragment.setButtonStyles(Integer.MIN_VALUE, TopBarFragment.ButtonStyle.DEFAULT, 0, 0);
        // The returned view is used as the search field and disabled at once, so the text set next
        // is shown but cannot be edited.
        EditText etSearchField = (EditText) topBarFragment.setSearchBarVisible(true);
        topBarFragment.setSearchText(text);
        disableEditText(etSearchField);
    }

    public void attachListener() {
        topBarFragment.addTopBarListener(this);
    }

    public void setPendingAction(Runnable action) {
        pendingAction = action;
    }

    public void setAppTitle(boolean visible) {
        // Passing false leaves the current title as it is.
        if (visible) {
            topBarFragment.setTitle(ResourceUtils.getString(R.string.app_name));
        }
    }

    /** A web page shows under the bar: its site is the bar's title. */
    public void setUrl(String url) {
        if (topBarFragment != null && url != null) {
            String host = android.net.Uri.parse(url).getHost();
            // A string with no host part, such as a bare path, falls back to the full string as
            // the title.
            topBarFragment.setTitle(host != null ? host : url);
        }
    }

    /** The bar no longer reports to this controller (its screen goes). */
    public void release() {
        pendingAction = null;
        if (topBarFragment != null) {
            topBarFragment.removeTopBarListener(this);
        }
    }
}
