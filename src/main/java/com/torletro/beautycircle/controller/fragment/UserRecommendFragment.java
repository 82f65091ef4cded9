/*
 * Recommended users to follow, shown in a RecyclerView. newInstance stores the list type, the user
 * id and the limit in the arguments, and onCreateView reads them back to build the adapter and
 * start loading it with refresh(). A listener may be set before or after the view exists: it is
 * kept in a field and handed to the adapter whenever one is present. The adapter lives only from
 * onCreateView to onDestroyView, so getAdapter returns null outside that span.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.controller.adapter.PfUserRecommendListAdapter;
import com.torletro.beautycircle.model.network.NetworkUser;

/**
 * Users to follow, as the community server recommends them for a page (the type says which page:
 * RECOMMENDATION_IN_NOTIFICATION is the notifications page's).
 */
public class UserRecommendFragment extends Fragment {
    private static final String ARG_TYPE = "UserRecommendFragment_TYPE";
    private static final String ARG_USER = "UserRecommendFragment_USER";
    private static final String ARG_LIMIT = "UserRecommendFragment_LIMIT";

    @Nullable
    private PfUserRecommendListAdapter adapter;
    @Nullable
    private PfUserRecommendListAdapter.UserRecommendListener listener;

    /** limit: how many to show (below 1: the server's page). */
    public static UserRecommendFragment newInstance(NetworkUser.UserListType type, long userId, int limit) {
        UserRecommendFragment fragment = new UserRecommendFragment();
        Bundle args = new Bundle();
        // Stored by enum name, and compared by name in onCreateView.
        args.putString(ARG_TYPE, type.name());
        args.putLong(ARG_USER, userId);
        args.putInt(ARG_LIMIT, limit);
        fragment.setArguments(args);
        return fragment;
    }

    public void setUserRecommendListener(@Nullable PfUserRecommendListAdapter.UserRecommendListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setUserRecommendListener(listener);
        }
    }

    @Nullable
    public PfUserRecommendListAdapter getAdapter() {
        return adapter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Any other type, or missing arguments, gives "search".
        String page = NetworkUser.UserListType.RECOMMENDATION_IN_NOTIFICATION.name().equals(args.getString(ARG_TYPE)) ? "notification" : "search";
        adapter = new PfUserRecommendListAdapter(requireActivity(), list, page, args.getLong(ARG_USER));
        // A missing limit reads as -1. For example, a limit of 5 sets pageSize to 5, while 0 or -1
        // leaves the adapter's own pageSize.
        int limit = args.getInt(ARG_LIMIT, -1);
        if (limit > 0) {
            adapter.pageSize = limit;
        }
        // Applies a listener that was set before the view was created.
        adapter.setUserRecommendListener(listener);
        adapter.refresh();
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // The adapter is released before its reference is dropped, and a new one is made if
            // the view is created again.
            adapter.release();
        }
        adapter = null;
    }
}
