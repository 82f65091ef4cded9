/*
 * Shows a paged list of ended live streams for the channel id passed in the arguments, fetched
 * twenty at a time, and opens the matching post when a row is tapped. onCreateView either starts a
 * first fetch or, when items from an earlier view are still held, rebuilds the adapters from them
 * at once. A successful first fetch, from creation or from pull-to-refresh, replaces liveItems and
 * builds the RecyclerView with a load-more wrapper. The load-more listener then appends further
 * pages, using the current row count as the offset. liveItems, liveAdapter and concatAdapter are
 * shared by all these paths, and concatAdapter is assigned only when setupRecyclerView runs.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.futures.FutureCallbacks;
import app.recycler2.ItemClickHelper;
import app.recycler2.LiveUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import app.util.BooleanUtils;
import app.util.CollectionUtils;
import app.util.HangupListeners;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.adapter.LiveListAdapter;
import com.torletro.beautycircle.controller.adapter.LivePastStreamingAdapter;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.DialogUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

import ycl.daltarex.model.Live;

public class LivePastStreamingFragment extends BasePagingFragment {

    /**
     * Adapter holding the rows. onCreateView or setupAdapter makes a new instance, and
     * setupRecyclerView wraps whichever instance is current.
     */
    private LivePastStreamingAdapter liveAdapter;
    private View rootView;
    /**
     * Wrapper that adds the load-more row around liveAdapter. It is assigned only in
     * setupRecyclerView, so the load-more callback can reach it only after a list has been built.
     */
    private app.loadmore.LoadMoreAdapter concatAdapter;
    /**
     * Row list kept in the fragment, so it survives view re-creation. A fresh load clears and
     * refills it, load-more appends to it, and the same list object is handed to liveAdapter.
     */
    private List<LiveListAdapter.LiveItem> liveItems;
    private boolean showNoRecentVideo;
    /**
     * Channel id sent with every fetch. It stays 0 when no argument was passed.
     */
    private long privateChannel = 0;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both keys fall back to defaults, so a fragment made without arguments fetches with
            // channel 0 and hides the no-recent-video view.
            privateChannel = bundle.getLong("private_channel", 0);
            showNoRecentVideo = bundle.getBoolean("show_no_recent_video", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.daltarex_unit_past_streaming, container, false);
        refreshLayout = rootView.findViewById(R.id.past_streaming_swipe_refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(R.color.bc_color_main_style, R.color.bc_color_main_style,
                    R.color.bc_color_main_style, R.color.bc_color_main_style);
            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(refreshListener);
        }
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            TopBarFragment topBarFragment = baseActivity.getTopBarFragment();
            topBarFragment.setButtonStyles(Integer.MIN_VALUE, TopBarFragment.ButtonStyle.DEFAULT, 0, 0);
            baseActivity.setTopBarTitle(R.string.bc_past_streaming_title);
        }
        setupButtons(rootView, true, false, false);
        // With no held items the view starts empty and waits for loadLiveVideos to build the list.
        // With held items the list is rebuilt right away, with no network call.
        if (liveItems == null || liveItems.isEmpty()) {
            liveAdapter = new LivePastStreamingAdapter(getActivity());
            loadLiveVideos();
        } else {
            setupAdapter();
            setupRecyclerView();
        }
        // This view's visibility depends only on the argument flag, not on whether the fetch
        // returns any rows.
        rootView.findViewById(R.id.past_streaming_no_upcoming_live).setVisibility(showNoRecentVideo ? View.VISIBLE : View.GONE);
        attachBottomBar();
        return rootView;
    }

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner is cleared on the UI thread as soon as the request is sent, not when it
            // finishes. The old rows are replaced only if the refresh returns at least one item.
            loadLiveVideos();
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    };

    private void setupAdapter() {
        liveAdapter = new LivePastStreamingAdapter(getActivity());
        liveAdapter.setItems(liveItems);
    }

    /**
     * True only for a non-null, non-empty list.
     */
    private boolean hasLiveItems() {
        return liveItems != null && !liveItems.isEmpty();
    }

    private final app.loadmore.LoadMoreAdapter.OnLoadMoreListener loadMoreListener = new app.loadmore.LoadMoreAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Uses the same empty state list and page size of 20 as loadLiveVideos, with only the
            // offset changed.
            List<String> stateSet = new ArrayList<>();
            // The third argument is the number of rows currently shown. With 20 rows it passes
            // 20.
            LiveUtils.fetchEndedLives(stateSet, 20L, liveAdapter.getItemCount(), privateChannel).
                    chainTo(new PromisedTask.ResultTask<Live.ListLiveResponse>() {
                        @Override
                        public void onResult(final Live.ListLiveResponse listResponse) {
                            // The result is handed to the main thread through an already-completed
                            // future, and the callback is wrapped with the activity handle taken
                            // here.
                            final HangupListeners.ActivityHandle activityHandle = HangupListeners.activityAlive(getActivity());
                            FutureCallbacks.addCallbackOn(
                                    Futures.immediateFuture((Object) null),
                                    HangupListeners.filterFutureCallback(activityHandle, new FutureCallback<Object>() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            if (listResponse != null && !CollectionUtils.isEmpty(listResponse.results)) {
                                                // The list can still be null here. New rows go after
                                                // the existing ones, so 20 held rows plus a batch of
                                                // 20 gives 40, and the next offset grows to match.
                                                if (liveItems == null) {
                                                    liveItems = new ArrayList<>();
                                                }
                                                for (Live.GetLiveInfoResponse liveInfo : listResponse.results) {
                                                    liveItems.add(new LiveListAdapter.LiveItem(liveInfo));
                                                }
                                                if (hasLiveItems() && getActivity() != null) {
                                                    // setItems gets the same list object each time, so
                                                    // the adapter sees the appended rows.
                                                    liveAdapter.setItems(liveItems);
                                                }
                                                // A non-empty batch passes true to setLoadMoreEnabled.
                                                // A missing or empty batch passes false.
                                                concatAdapter.setLoadMoreEnabled(true);
                                            } else {
                                                // onFailure below does nothing, so a failed request
                                                // leaves load-more in whatever state it was.
                                                concatAdapter.setLoadMoreEnabled(false);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                        }
                                    }),
                                    CallingThread.MAIN);
                        }
                    });
        }
    };

    private void setupRecyclerView() {
        // Binds the list view to a new click helper and a new load-more wrapper around the current
        // liveAdapter. This runs after every successful first-page load and replaces the wrapper
        // each time.
        RecyclerView upComingListView = rootView.findViewById(R.id.past_streaming_vertical_recyclerview);
        ItemClickHelper clickHelper = new ItemClickHelper(upComingListView);
        clickHelper.setClickCallback(new ItemClickHelper.ClickCallback() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View v) {
                // The tapped row's post id is turned into a long and the full post is fetched. The
                // post is opened with the "Video_Wall" source label only once it arrives.
                NetworkPost.queryCompletePost(null, BooleanUtils.longValue(liveAdapter.getItem(position).getInfo().postId), null)
                        .chainTo(new PromisedTask.ResultTask<CompletePost>() {
                            @Override
                            public void onResult(CompletePost result) {
                                Intents.openPost(getActivity(), result.mainPost, null, "Video_Wall");
                            }

                            @Override
                            public void onErrorCode(int code) {
                                // Error 524 shows the post-not-found dialog. Every other error
                                // code shows the generic network error dialog.
                                if (code == 524) {
                                    DialogUtils.showPostNotFoundDialog(getActivity(), false);
                                } else {
                                    showNetworkErrorDialog(true);
                                }
                            }
                        });
            }
        });

        upComingListView.setAdapter(concatAdapter = new app.loadmore.LoadMoreAdapter(getActivity(), liveAdapter, loadMoreListener));
    }

    /**
     * Fetches the first page (offset 0, 20 items). Only when that page holds at least one item
     * does it replace all held rows and rebuild the list view. A null or empty result leaves the
     * current rows and adapters untouched.
     */
    private void loadLiveVideos() {
        List<String> stateSet = new ArrayList<>();

        LiveUtils.fetchEndedLives(stateSet, 20L, 0, privateChannel).
                chainTo(new PromisedTask.ResultTask<Live.ListLiveResponse>() {
                    @Override
                    public void onResult(Live.ListLiveResponse result) {
                        if (result != null && !CollectionUtils.isEmpty(result.results)) {
                            // The adapter is cleared before the shared list is emptied and
                            // refilled, then given the list back below.
                            liveAdapter.setItems(null);
                            if (liveItems == null) {
                                liveItems = new ArrayList<>();
                            } else {
                                liveItems.clear();
                            }
                            for (Live.GetLiveInfoResponse liveInfo : result.results) {
                                liveItems.add(new LiveListAdapter.LiveItem(liveInfo));
                            }
                            if (hasLiveItems() && getActivity() != null) {
                                liveAdapter.setItems(liveItems);
                                setupRecyclerView();
                            }
                        }
                    }
                });
    }
}
