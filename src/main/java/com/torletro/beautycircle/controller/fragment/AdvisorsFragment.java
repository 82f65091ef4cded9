/*
 * Shows the signed-in user's called advisors as a scrolling column of text rows. onCreateView
 * builds a ScrollView around a vertical LinearLayout. Each onResume calls load, which asks
 * DoNetworkUser.listCalledBA for at most 20 advisors and, if the fragment is still alive, replaces
 * every row. A tap serializes that advisor to JSON, URL-encodes it and starts the calling-history
 * component with it, along with the page name read from the fragment's arguments.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import app.util.HangupListeners;
import intents.ActivityLauncher;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationComponents;

/**
 * The beauty advisors the signed-in user has called, newest first: a tap opens the calls with
 * that advisor (CallingHistoryActivity, where the user can call or message them again). Shown as the one-on-one tab and under the
 * messages menu.
 */
public class AdvisorsFragment extends Fragment {

    /** Where the list shows. */
    public enum Page {
        /**
         * Each page has an int that travels in the arguments bundle and a name sent to the history
         * screen as "BackActivity".
         */
        ONE_ON_ONE_TAB(0, "one_to_one"), MENU_MESSAGE(1, "message");

        private final int value;
        private final String name;

        Page(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        /** The page's name in the consultation events (the page a call or history was opened from). */
        public String getName() {
            return name;
        }

        /**
         * Any value other than MENU_MESSAGE's 1 falls back to ONE_ON_ONE_TAB; for example, of(0)
         * and of(7) both give ONE_ON_ONE_TAB.
         */
        public static Page of(int value) {
            return value == MENU_MESSAGE.value ? MENU_MESSAGE : ONE_ON_ONE_TAB;
        }
    }

    private static final String ARG_PAGE = "AdvisorsFragment_PAGE";

    @Nullable
    private LinearLayout rows;

    /**
     * The page is passed as its int value (Page.getValue()) and stored in the arguments, which the
     * fragment keeps when it is re-created.
     */
    public static AdvisorsFragment newInstance(int page) {
        AdvisorsFragment fragment = new AdvisorsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    public Page getPage() {
        // Missing arguments read as 0, and so does a missing key because getInt defaults to 0;
        // both mean ONE_ON_ONE_TAB.
        return Page.of(getArguments() != null ? getArguments().getInt(ARG_PAGE) : 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        // rows is kept so load can refill it later; it stays null until the view is created.
        rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView refetches the list each time the fragment comes
        // back to the foreground.
        load();
    }

    private void load() {
        final String token = AccountManager.getAccountToken();
        // Without an account token no request is made, and the rows keep whatever they already
        // show.
        if (token == null) {
            return;
        }
        DoNetworkUser.listCalledBA(token, 20, null, true).chainTo(new PromisedTask.ResultTask<DoNetworkUser.Result<List<DoNetworkUser.BAInfo>>>() {
            @Override
            public void onResult(DoNetworkUser.Result<List<DoNetworkUser.BAInfo>> result) {
                // The result can arrive after the fragment is gone or before its view exists; it
                // is dropped in either case.
                if (!HangupListeners.isFragmentAlive(AdvisorsFragment.this) || rows == null) {
                    return;
                }
                // Old rows are cleared before the null check, so a failed or empty result leaves
                // an empty list rather than a stale one.
                rows.removeAllViews();
                if (result == null || result.getResults() == null) {
                    return;
                }
                for (DoNetworkUser.BAInfo advisor : result.getResults()) {
                    rows.addView(createRow(advisor));
                }
            }
        });
    }

    private View createRow(final DoNetworkUser.BAInfo advisor) {
        TextView row = new TextView(requireContext());
        // 16dp converted to pixels: at density 2.0 the padding is 32px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        final DoNetworkUser.Profile profile = advisor.getUserInfo();
        final String name = profile != null ? profile.getDisplayName() : "";
        // The text is the display name, followed by the brand in parentheses when one is set, e.g.
        // "Name (Brand)"; without a profile the name part is empty.
        row.setText(advisor.getBrandInfo() != null && advisor.getBrandInfo().getName() != null ? name + " (" + advisor.getBrandInfo().getName() + ")" : name);
        row.setOnClickListener(v -> {
            Activity activity = getActivity();
            // The click can come after the fragment is detached, and then there is no activity to
            // start from.
            if (activity == null) {
                return;
            }
            // the calls with this advisor (CallingHistoryActivity reads the BA as URL-encoded JSON); the page is
            // where the history was opened from (YMKOneToOneHistory's previous page)
            Intent history = new Intent().setComponent(VideoConsultationComponents.callingHistoryComponent);
            try {
                // UTF-8 is a charset every Java platform must support, so the catch exists only
                // for the checked exception; if it ever fires, the tap does nothing.
                ActivityLauncher.putStringIfNotEmpty(history, "BAInfo", URLEncoder.encode(new Gson().toJson(advisor), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return;
            }
            // "BackActivity" carries the page name, either "one_to_one" or "message".
            ActivityLauncher.putStringIfNotEmpty(history, "BackActivity", getPage().getName());
            activity.startActivity(history);
        });
        return row;
    }
}
