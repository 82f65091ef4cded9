/*
 * Adds a register-promotion overlay to a paging fragment. setPromoteVisible shows or hides
 * promoteContainer and, when showing, sets up the PromoteRegisterView inside it with the title,
 * message and autoRegister values. onPageShown refreshes that view while the promotion is marked
 * shown.
 */
package com.torletro.beautycircle.controller.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.view.widgetpool.common.PromoteRegisterView;

import app.resources.ViewIds;

// ---- This class implements the promotion of register

public abstract class PromoteRegisterFragment extends BasePagingFragment {
    /**
     * Static, so one flag is shared by every instance. It is recorded even when the container or
     * activity is null, so it can disagree with this fragment's view.
     */
    public static boolean promoteShown = false;
    public RelativeLayout promoteContainer = null;
    public View promoteBackground = null;
    public String promoteTitle = null;
    public String promoteMessage = null;
    public boolean autoRegister = false;
    public PromoteRegisterView promoteView = null;

    public void setPromoteVisible(boolean visible) {
        FragmentActivity activity = getActivity();
        promoteShown = visible;

        if (promoteContainer != null && activity != null) {
            if (visible) {
                // The view is looked up on each show, so promoteTitle, promoteMessage and
                // autoRegister must be set before calling with true.
                promoteView = (PromoteRegisterView) promoteContainer.findViewById(ViewIds.bc_promote_register_view);
                if (promoteView != null) {
                    promoteView.setup(activity, promoteTitle, promoteMessage, autoRegister);
                }
                promoteContainer.setVisibility(View.VISIBLE);
            } else {
                promoteContainer.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onPageShown(int pageIdx) {
        super.onPageShown(pageIdx);

        // ---- refresh the promotion view if it is currently shown
        if (promoteView != null) {
            // promoteView is non-null only after an earlier visible call found it, so pages that
            // never showed the promotion skip the refresh.
            if (promoteShown) {
                promoteView.refresh();
            }
        }
    }
}
