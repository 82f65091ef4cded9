/*
 * Shows the template post list in the general paging layout. When hosted by a BaseActivity, it
 * titles the top bar, sets its button styles and installs a top bar listener. That listener's only
 * active callback is the right button, which opens tag search; the other callbacks do nothing and
 * the default title is null. The list then uses a TemplatePostListAdapter with load-more disabled
 * that reloads straight away.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.controller.adapter.TemplatePostListAdapter;

import app.resources.LayoutRes2;
import app.resources.StringResources;

public class TemplateZoneFragment extends BasePagingFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(LayoutRes2.bc_fragment_pf_general, container, false);
        FragmentActivity activity = getActivity();
        // Outside a BaseActivity the top bar is left untouched and only the list is set up.
        if (activity instanceof BaseActivity) {
            final BaseActivity actionBarActivity = (BaseActivity) activity;
            actionBarActivity.setTopBarTitle(StringResources.bc_template_zone_title);

            actionBarActivity.getTopBarFragment().setButtonStyles(
                    -1006632958,
                    TopBarFragment.ButtonStyle.DEFAULT,
                    TopBarFragment.ButtonStyle.SEARCH,
                    0);
            actionBarActivity.getTopBarFragment().setTopBarListener(new TopBarFragment.TopBarListener() {
                @Override public void onTitleClick() {

                }

                @Override public void onEditCancel() {

                }

                @Override public void onEditDone() {

                }

                @Override public void onTitleEdited(String newTitle) {

                }

                // Returns null for every requested default, whatever user name is passed.
                @Override public String getDefaultTitle(String userDefaultName) {
                    return null;
                }

                @Override public void onTitleFocusChange(View view, boolean hasFocus) {

                }

                @Override public void onRightBtnClick(View right) {
                    Intents.startTagSearchActivity(getActivity(), true, null, false, "search");
                }

                @Override
                public void onRightSubBtnClick(final View v) {

                }
            });
        }
        setupViews(inflater, view, null, LayoutRes2.bc_view_footer);
        // A new adapter is built on each onCreateView, so a recreated view gets a fresh list that
        // reloads at once.
        adapter = new TemplatePostListAdapter(getActivity(), listView, LayoutRes2.bc_view_item_discover_list, itemAdapter);
        adapter.setFooterLayout(LayoutRes2.bc_view_pf_footer);
        adapter.setLoadMoreEnabled(false);
        adapter.reload();

        return view;
    }

    /**
     * Initialised when the fragment is constructed, so it is already set when onCreateView hands
     * it to the adapter.
     */
    public final PostAdapterListener itemAdapter = new BasePagingFragment.AdapterCallback();
}
