/*
 * Base fragment for pages in a swipeable pager. It tracks visibility and lifecycle flags, and
 * turns page-index assignment plus resume into onPageShown calls. setPageIndex fires onPageShown
 * at once when the fragment is resumed; otherwise it sets pendingShow so that onResume fires it
 * later. Subclasses override the empty hooks for first load, back press, touch interception and
 * bottom-bar attach/detach. attachBottomBar and detachBottomBar reach the bottom bar only through
 * a MainActivity host, and a network-error dialog is shown at most once at a time, guarded by
 * errorDialogShown.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.DialogInterface;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.pf.common.utility.Log;

import app.resources.StringResources;
import w.dialogs.AlertDialog;

// ---- Common methods for Fragment class
// You can implement the fragment's UI logic for swipe page views, etc.

public class BaseFragment extends Fragment {
    /**
     * Index last given through setPageIndex. onResume passes it to a deferred onPageShown, and
     * onPageHidden logs it.
     */
    public int pageIndex;

    // ---- State flags
    public boolean pendingShow = false;
    /**
     * True between onPageShown and onPageHidden in this base class. Overrides that skip super
     * leave it unchanged.
     */
    public boolean shown = false;
    /**
     * True only while onResume is dispatching a deferred onPageShown, so an override can tell that
     * path apart from a direct setPageIndex call.
     */
    public boolean resuming = false;
    /**
     * Keeps showNetworkErrorDialog from stacking dialogs. It is reset only when the dialog's
     * positive button is clicked.
     */
    public boolean errorDialogShown;
    public boolean loaded = false;
    public boolean attached = false;
    public boolean dirty = false;

    // ---- Callbacks when UI logic should start/stop
    public void onFirstLoad() {
    }

    public void onPageShown(int pageIdx) {
        Log.infoArgs("[" + pageIdx + "] " + this.getClass().getSimpleName());
        shown = true;
    }

    public void onPageHidden() {
        Log.infoArgs("[" + pageIndex + "] " + this.getClass().getSimpleName());
        shown = false;
    }

    @Override
    public void onDestroyView() {
        // The detach hook runs before super.onDestroyView, while the view still exists.
        detachBottomBar();
        super.onDestroyView();
    }

    public void attachBottomBar() {
       FragmentActivity activity = getActivity();
        // A host that is not a MainActivity, or a null bottom bar, skips the hook without any
        // effect.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity)activity;
            BottomBarFragment bottomBar = mainActivity.getBottomBarFragment();
            if (bottomBar != null) {
                onBottomBarAttached(bottomBar);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onBottomBarAttached(BottomBarFragment fragment) {
    }

    public void detachBottomBar() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity)activity;
            BottomBarFragment bottomBar = mainActivity.getBottomBarFragment();
            if (bottomBar != null) {
                onBottomBarDetached(bottomBar);
            }
        }
    }

    // ---- Methods to cause onPageShown events
    public void setPageIndex(int pageIdx) {
        // Example: setPageIndex(2) on a fragment not yet resumed stores 2 and sets pendingShow;
        // the next onResume then calls onPageShown(2).
        pageIndex = pageIdx;
        // ---- Trigger onPageShown() to cause UI logic to start if OK
        if (isResumed()) {
            onPageShown(pageIdx);
        } else {
            pendingShow = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resuming = true;
        if (pendingShow) {
            pendingShow = false;
            onPageShown(pageIndex);
        }
        resuming = false;
    }

    public boolean handleBackPress() {
        return false;
    }

    public boolean onInterceptTouch(MotionEvent e) {
        return false;
    }

    // ---- Handle dirty state for data caching
    public void markAdapterDirty() {
        // Only paging fragments own an adapter. Just the forceRefresh flag is set here; no reload
        // is started.
        if (this instanceof BasePagingFragment) {
            PfPagingArrayAdapter adapter = ((BasePagingFragment)this).adapter;
            if (adapter != null) {
                adapter.forceRefresh = true;
            }   
        }
    }

    public void onBottomBarDetached(BottomBarFragment bottomBar) {
    }

    // ---- Show common error dialog for errors of network
    public void showNetworkErrorDialog(final boolean canLeave) {
        // A second call while a dialog is up, or a call with no host activity, does nothing.
        if (!errorDialogShown) {
            if (getActivity() != null) {
                errorDialogShown = true;
                new AlertDialog.StyledBuilder(getActivity())
                        .setNoTitle()
                        .setPositiveButtonRes(
                                canLeave ? StringResources.bc_dialog_button_leave : StringResources.bc_dialog_button_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        errorDialogShown = false;
                                        // With canLeave the button uses the leave label and routes
                                        // through handleBackPress, which returns false here unless
                                        // a subclass overrides it.
                                        if (canLeave) {
                                            handleBackPress();
                                        }
                                    }
                                }
                        )
                        .setMessage(String.format(getResources().getString(StringResources.bc_error_network_off)))
                        .show10();
            }
        }
    }
}
