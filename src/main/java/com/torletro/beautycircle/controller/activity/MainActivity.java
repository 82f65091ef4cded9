/*
 * Hosts the community tabs as fragments in one panel, each tagged with its tab's name and shown or
 * hidden rather than replaced, so a tab's page survives switching. The tab comes from saved state
 * on re-creation, else from the intent's TabPage extra, and a new intent switches again. switchTab
 * is the single path that adds, shows and hides pages, records currentPage and updates the bottom
 * bar. The back key goes first to the current tab's page.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.fragment.BaseFragment;
import com.torletro.beautycircle.controller.fragment.BottomBarFragment;
import com.torletro.beautycircle.controller.fragment.DebugPanelFragment;
import com.torletro.beautycircle.controller.fragment.DiscoverFragment;
import com.torletro.beautycircle.controller.fragment.PfPageNotificationsFragment;
import com.torletro.beautycircle.controller.fragment.PfPageSearchFragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The community's main page: one page per tab of the bottom bar (discover, search, notifications,
 * me); the add tab opens the post editor instead. The tab comes from the "TabPage" extra, also on a
 * new intent to the running page.
 */
public class MainActivity extends BaseArcMenuActivity {

    /** The tabs of the main page; index is the page's position in the bar. */
    public enum TabPage {
        /**
         * Each index matches the tab's slot in the bottom bar and is passed to the shown page
         * through setPageIndex.
         */
        DISCOVERY(0), SEARCH(1), ADD(2), NOTIFICATION(3), ME(4);

        public final int index;

        TabPage(int index) {
            this.index = index;
        }

        /**
         * An index that no tab has yields DISCOVERY, so 7 or -1 both map to the first tab.
         */
        public static TabPage fromIndex(int index) {
            for (TabPage page : values()) {
                if (page.index == index) {
                    return page;
                }
            }
            return DISCOVERY;
        }
    }

    /**
     * Null until the first switchTab completes; the ADD branch uses that to tell whether a page is
     * already on screen.
     */
    public TabPage currentPage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(getLayoutInflater().inflate(R.layout.bc_activity_main, null));
        // A restored tab wins over the intent, so after re-creation the last tab returns even if
        // the launching intent named another.
        TabPage page = savedInstanceState != null ? (TabPage) savedInstanceState.getSerializable("TabPage") : null;
        switchTab(page != null ? page : pageOf(getIntent()));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        switchTab(pageOf(intent));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("TabPage", currentPage);
    }

    public static TabPage pageOf(@Nullable Intent intent) {
        // A null intent, a missing extra or an extra of another type all fall back to DISCOVERY.
        Object page = intent != null ? intent.getSerializableExtra("TabPage") : null;
        return page instanceof TabPage ? (TabPage) page : TabPage.DISCOVERY;
    }

    @Nullable
    public BottomBarFragment getBottomBarFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_bottombar_panel);
        return fragment instanceof BottomBarFragment ? (BottomBarFragment) fragment : null;
    }

    /**
     * ADD has no page of its own and, like DISCOVERY, maps to DiscoverFragment through the default
     * branch.
     */
    public static Class<? extends Fragment> pageClass(TabPage page) {
        switch (page) {
            case SEARCH:
                return PfPageSearchFragment.class;
            case NOTIFICATION:
                return PfPageNotificationsFragment.class;
            case ME:
                return DebugPanelFragment.class;
            default:
                return DiscoverFragment.class;
        }
    }

    /**
     * Shows the tab's page (made once, then kept hidden while another tab shows). The add tab keeps
     * the page and opens the post editor.
     */
    public void switchTab(TabPage page) {
        // Every ADD opens the post editor. If a page is already showing, the tabs stay as they
        // are; on first launch DISCOVERY is shown beneath it. Example: launched with ADD and no
        // saved state, currentPage is null, so DiscoverFragment is added with tag DISCOVERY and
        // currentPage becomes DISCOVERY.
        if (page == TabPage.ADD) {
            Intents.startCreatePostActivity(this, true);
            if (currentPage != null) {
                return;
            }
            page = TabPage.DISCOVERY;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment shown = null;
        for (TabPage each : TabPage.values()) {
            Fragment fragment = manager.findFragmentByTag(each.name());
            if (each == page) {
                if (fragment == null) {
                    try {
                        // Pages are made by reflection, so each page class needs a public
                        // no-argument constructor; a failure is rethrown as IllegalStateException.
                        fragment = pageClass(each).newInstance();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    transaction.add(R.id.fragment_main_panel, fragment, each.name());
                } else {
                    transaction.show(fragment);
                }
                shown = fragment;
            } else if (fragment != null && !fragment.isHidden()) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onPageHidden();
                }
                transaction.hide(fragment);
            }
        }
        // Committing at once, with state loss allowed, lets a switch from onNewIntent go through
        // after state was saved, and attaches the page before setPageIndex runs.
        transaction.commitNowAllowingStateLoss();
        currentPage = page;
        if (shown instanceof BaseFragment) {
            ((BaseFragment) shown).setPageIndex(page.index);
        }
        BottomBarFragment bottomBar = getBottomBarFragment();
        if (bottomBar != null) {
            bottomBar.setSelectedTab(BottomBarFragment.Tab.of(page));
        }
    }

    @Override
    public void handleBackPress() {
        // The current tab's page may consume the back press; otherwise the base handling runs.
        Fragment page = currentPage != null ? getSupportFragmentManager().findFragmentByTag(currentPage.name()) : null;
        if (page instanceof BaseFragment && ((BaseFragment) page).handleBackPress()) {
            return;
        }
        super.handleBackPress();
    }
}
