/*
 * Base fragment that connects a paging list (a RecyclerView or a ListView) to a
 * PfPagingArrayAdapter, a bidirectional swipe-refresh layout, optional header and footer views, an
 * empty-state layout, and floating scroll-to-top and create-post buttons. A subclass calls
 * setupViews to find the list and refresh layout and attach listeners, then setupButtons and
 * setEmptyView to configure the buttons and empty layout. Pull and load-next gestures go through
 * onRefresh and onLoadNextPage into the adapter. The adapter reports back through AdapterCallback,
 * which toggles the footer spinner, the refresh indicator and the empty layout. ScrollListener
 * serves both list kinds; isScrollingToTop is shared between scrollToTop and the fade logic so the
 * button stays hidden during a programmatic scroll.
 */
package com.torletro.beautycircle.controller.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.appinfo.PfCommons;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.controller.clflurry.BC_CreatePost_From_UsageEvent;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.view.widgetpool.common.BiDirectionSwipeRefreshLayout;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;

public abstract class BasePagingFragment extends BaseFragment {
    private static final String TAG = "PageableListViewFragment";
    /**
     * Holds whatever view setupViews found under bc_list_view; the rest of the class checks its
     * runtime class to choose RecyclerView or ListView handling.
     */
    public ViewGroup listView;  // RecyclerView or ListView
    public PfPagingArrayAdapter<?, ?> adapter;
    /**
     * Null when the layout has no bc_pull_to_refresh_layout, so every use checks for null first.
     */
    public BiDirectionSwipeRefreshLayout swipeRefreshLayout;

    public View headerView;
    public View footerView;
    /**
     * Spinner inside the footer that setFooterLoading shows or hides; it is looked up in
     * setupViews or again when the adapter hands over a footer through onActionClicked.
     */
    public View footerWaitingCursor;
    public View footerPanel;

    public View scrollToTopButton;
    public View createPostButton;
    /**
     * Message shown by the empty layout while the network is on; setEmptyView stores it and
     * updateEmptyState applies it again.
     */
    public int emptyMessageRes;
    public boolean needsReload;
    /**
     * Remembered so that a footer supplied later through onActionClicked gets the same panel
     * visibility as one set earlier.
     */
    public boolean footerPanelVisible = true;
    /**
     * Set by scrollToTop and cleared by updateScrollToTopButton once the first visible item is 0;
     * while it is true, fadeViewVisibility keeps the button hidden.
     */
    public boolean isScrollingToTop = false;
    public View emptyLayout = null;

    public class AdapterCallback implements PostAdapterListener {
        /**
         * Last hasNoData value from onEmptyStateChanged, applied again to a footer that arrives
         * later in onActionClicked.
         */
        public boolean isFooterLoading = false;

        @Override
        public void onLoadStateChanged(final boolean isLoading, final boolean networkOff) {
            Log.infoArgs(BasePagingFragment.this.getClass().getSimpleName(), ": ", isLoading);
            // The empty layout is made visible while isLoading is true and gone otherwise, and its
            // message depends on networkOff.
            updateEmptyState(isLoading, networkOff);
        }

        @Override
        public void onRefresh() {
            // Shows the footer spinner only when the pull-to-refresh indicator is not already
            // spinning, so two loading indicators are not shown together.
            if (swipeRefreshLayout == null || swipeRefreshLayout.isRefreshing() == false) {
                setFooterLoading(true);
            }
        }

        @Override
        public void onLoadMore() {
            Log.infoArgs(BasePagingFragment.this.getClass().getSimpleName());

            setRefreshing(false);
            // Hides the scroll-to-top button while the ListView is still showing its header rows;
            // for a RecyclerView this has no effect.
            updateFooterVisibility(listView, scrollToTopButton);
        }

        @Override
        public void onPostSelected(Post post) {
            if (post == null) {
                return;
            }
            Log.infoArgs(BasePagingFragment.this.getClass().getSimpleName(), ": ", post.postId);
            Activity activity = getActivity();
            // Only hosts of type BaseArcMenuActivity handle the selection; with any other host the
            // tap is ignored.
            if (activity instanceof BaseArcMenuActivity) {
                ((BaseArcMenuActivity) activity).handlePostSelected(post);
            }
        }

        @Override
        public void onActionClicked(View footer) {
            // Storing the new footer and resolving its cursor and panel again keeps
            // setFooterLoading and setFooterPanelVisible working on the views now shown.
            footerView = footer;
            if (footerView != null) {
                footerWaitingCursor = footerView.findViewById(ViewIds.bc_footer_waiting_cursor);

                footerPanel = footerView.findViewById(ViewIds.bc_footer_panel);
                if (footerPanel != null) {
                    footerPanel.setVisibility(footerPanelVisible ? View.VISIBLE : View.GONE);
                }
            }
            // Applies the last empty-state loading flag to the newly bound cursor.
            setFooterLoading(isFooterLoading);
        }

        @Override
        public void onEmptyStateChanged(final boolean hasNoData) {
            isFooterLoading = hasNoData;

            Log.infoArgs(BasePagingFragment.this.getClass().getSimpleName(), ": ", hasNoData);
            setFooterLoading(hasNoData);
        }

        /**
         * Called by the adapter to notify the current count of items.
         */
        @Override
        public void onCountChanged(int count) {
            Log.infoArgs(BasePagingFragment.this.getClass().getSimpleName(), ": ", count);
        }
    }

    public final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            BasePagingFragment.this.onRefresh();
        }
    };

    public final BiDirectionSwipeRefreshLayout.OnLoadNextListener loadNextListener = new BiDirectionSwipeRefreshLayout.OnLoadNextListener() {
        @Override
        public void onLoadNext() {
            onLoadNextPage();
        }
    };

    /**
     * Skips the reload while the adapter is already loading, so repeated pull gestures do not
     * start duplicate requests.
     */
    public void onRefresh() {
        PfPagingArrayAdapter<?, ?> adp = getAdapter();
        if (adp != null) {
            if(!adp.isLoading())
                adp.reload();
        }
    }

    /**
     * When no next page remains, the load-next gesture reloads from the start instead of doing
     * nothing.
     */
    public void onLoadNextPage() {
        PfPagingArrayAdapter<?, ?> adp = getAdapter();
        if (adp != null) {
            if(adp.hasNextPage())
                adp.loadNextPage(true);
            else
                adp.reload();
        }
    }

    /**
     * Reads the adapter field directly, so a subclass override of getAdapter is bypassed here.
     */
    public void retryLoad() {
        PfPagingArrayAdapter<?, ?> adp = adapter;
        if (adp != null) {
            adp.reload();
        }
    }

    /**
     * Example: with first visible position 40, the list jumps to 4 and then smooth-scrolls from 4
     * to 0, so the animation stays short; after 300 ms setSelection(0) puts the list exactly at
     * the top in case the smooth scroll stopped short.
     */
    public final void scrollToTop(final ListView list) {
        if (list == null) {
            return;
        }
        final int firstVisibleItem = list.getFirstVisiblePosition();
        // Set before scrolling so the scroll callbacks fired by the jump do not fade the button
        // back in.
        isScrollingToTop = true;
        if (firstVisibleItem > 4) { // Quickly jump to app position close to the top
            list.setSelection(4);
        }
        list.smoothScrollToPosition(0);
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                list.setSelection(0);
            }
        }, 300);
    }

    /**
     * Hook called on the UI thread each time the footer spinner's visibility is updated and the
     * spinner exists.
     */
    public void onFooterShown() {
    }

    public void openLoginPage() {
        Intents.startLoginActivity(getActivity(), null, false);
    }

    public class ScrollListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener {
        public boolean isScrolling = false;

        /**
         * Does nothing unless the user is scrolling, rows are visible and the button exists.
         * Example: firstVisibleItem 0 hides the button and ends the scroll-to-top state;
         * firstVisibleItem 3 fades it in unless isScrollingToTop is set.
         */
        public final void updateScrollToTopButton(int firstVisibleItem, int visibleItemCount) {
            if (!isScrolling || visibleItemCount <= 0 || scrollToTopButton == null) {
                return;
            }
            boolean visible = firstVisibleItem != 0;
            if (!visible) {
                isScrollingToTop = false;
            }
            fadeViewVisibility(scrollToTopButton, visible);
        }

        public void updateCreatePostButton(int state) {
            // AbsListView and RecyclerView both use 0 for the idle state, so one comparison serves
            // both listener types; any other state counts as scrolling.
            isScrolling = state != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            if (createPostButton != null) {
                // Outside the main and companion apps the visibility is left unchanged; inside
                // them, INVISIBLE during a scroll keeps the button's layout space.
                if (!attached) {
                    createPostButton.setVisibility(View.GONE);
                } else if (PackageUtils.isMainApp() || PackageUtils.isCompanionApp()) {
                    createPostButton.setVisibility(isScrolling ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }

        ////////////////////////////////////////////////////////////////////////
        //                   RecyclerView.OnScrollListener                    //
        ////////////////////////////////////////////////////////////////////////

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                Log.warn(TAG, "[onScrolled] LayoutManager is null.");
                return;
            }
            // Layout managers other than staggered or grid leave this at 0, which
            // updateScrollToTopButton treats as being at the top.
            int firstVisibleItem = 0;
            // The attached child count is only compared against 0 to confirm that something is
            // visible.
            int visibleItemCount = layoutManager.getChildCount();
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                // Each span reports its own first visible position, and the smallest is the
                // topmost item; for example, spans reporting [5, 3] give 3.
                int minNo = Integer.MAX_VALUE;
                int[] posList = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                for (int pos : posList) {
                    minNo = Math.min(minNo, pos);
                }
                firstVisibleItem = minNo;
            } else if (layoutManager instanceof GridLayoutManager) {
                firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
            updateScrollToTopButton(firstVisibleItem, visibleItemCount);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            updateCreatePostButton(newState);
        }

        ////////////////////////////////////////////////////////////////////////
        //                   AbsListView.OnScrollListener                     //
        ////////////////////////////////////////////////////////////////////////

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            updateCreatePostButton(scrollState);
        }

        @Override
        public void onScroll(AbsListView v,
                             int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            updateScrollToTopButton(firstVisibleItem, visibleItemCount);
        }
    }

    public ScrollListener scrollListener = new ScrollListener();

    public boolean isLoadingEnabled() {
        return false;
    }

    /**
     * The message is chosen on the calling thread, and only the visibility change is posted to the
     * UI thread.
     */
    public void updateEmptyState(final boolean isLoading, final boolean networkOff) {
        if (emptyLayout == null) {
            return;
        }
        if (networkOff) {
            DialogUtils.updateEmptyMessage(emptyLayout, StringResources.bc_error_network_off);
        } else {
            DialogUtils.updateEmptyMessage(emptyLayout, emptyMessageRes);
        }
        // Posting through PfCommons.runOnUiThread lets the visibility change run on the UI thread
        // whichever thread delivered the adapter callback.
        PfCommons.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void setFooterPanelVisible(boolean isVisible) {
        footerPanelVisible = isVisible;
        if (footerPanel != null) {
            footerPanel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Example with one header: a first visible position of 1 is below 2, so the button is GONE; at
     * position 2 it becomes VISIBLE. The type check reads the listView field, but the positions
     * are read from the list argument.
     */
    public void updateFooterVisibility(final View list, final View button) {
        if (list == null || button == null) {
            return;
        }
        // Posting delays the position check until after pending layout work on the button's
        // thread.
        button.post(new Runnable() {
            @Override
            public void run() {
                if (ListView.class.isAssignableFrom(listView.getClass())) {
                    if (((ListView) list).getFirstVisiblePosition() < ((ListView) list).getHeaderViewsCount() + 1) {
                        button.setVisibility(View.GONE);
                    } else {
                        button.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Repeated calls with an unchanged state do nothing, so frequent scroll callbacks do not
     * restart the 300 ms fade-in. Hiding is immediate and uses INVISIBLE rather than GONE.
     */
    public void fadeViewVisibility(View view, boolean isVisible) {
        boolean isVisibleAdjusted = isVisible;
        if (isScrollingToTop) {
            isVisibleAdjusted = false;
        }
        if (isVisibleAdjusted) {
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);

                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                        .setDuration(300)
                        .start();
            }
        } else {
            if (view != null && view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public View.OnClickListener scrollToTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a ListView can be scrolled to the top here; with a RecyclerView the click has
            // no effect.
            if (listView != null && ListView.class.isAssignableFrom(listView.getClass())) {
                scrollToTop((ListView) listView);
            }
        }
    };

    public View.OnClickListener createPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The source string is passed to openCreatePost, which sends it with the usage event.
            BasePagingFragment.this.openCreatePost(activity, "trending");
        }
    };

    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            retryLoad();
        }
    };

    public void onFirstLoad() {
    }

    /**
     * Returns without effect when the fragment has no activity, for example after it is detached.
     * Otherwise the update runs on the UI thread and calls onFooterShown before each change.
     */
    public void setFooterLoading(final boolean isLoading) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (footerWaitingCursor != null) {
                    onFooterShown();
                    footerWaitingCursor.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Same activity guard and UI-thread posting as setFooterLoading, and it does nothing if there
     * is no refresh layout.
     */
    public void setRefreshing(final boolean isRefresh) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(isRefresh);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Releases the adapter before the base class tears down the view.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroyView();
    }

    public void openCreatePost(Activity activity, String from) {
        Intents.startCreatePostActivity(activity, true);
        BC_CreatePost_From_UsageEvent.send(from);
    }

    /**
     * rootParent must not be null. If empty_layout is not found, emptyLayout stays null and
     * updateEmptyState later returns early.
     */
    public void setEmptyView(View rootParent, int emptyMsgId, boolean isHideAnimated) {
        emptyLayout = rootParent.findViewById(ViewIds.empty_layout);

        emptyMessageRes = emptyMsgId;

        DialogUtils.setupEmptyLayout(emptyLayout, emptyMsgId, isHideAnimated, retryClickListener);
    }

    /**
     * Copies the flags into the base-class fields that updateCreatePostButton reads later.
     * scrollToTopButton must already be assigned, and it starts INVISIBLE until a scroll reveals
     * it; createPostButton is looked up again on each call.
     */
    public void setupButtons(View root, boolean isLoaded, boolean isAttached, boolean isDirty) {
        dirty = isDirty;
        loaded = isLoaded;
        attached = isAttached;

        if (scrollToTopButton != null) {
            scrollToTopButton.setVisibility(View.INVISIBLE);
            scrollToTopButton.setOnClickListener(scrollToTopClickListener);
        }

        createPostButton = root.findViewById(ViewIds.create_post_btn);
        if (createPostButton != null) {
            if (!attached) {
                createPostButton.setVisibility(View.GONE);
            } else if(PackageUtils.isMainApp() || PackageUtils.isCompanionApp()) {
                createPostButton.setVisibility(View.VISIBLE);
                createPostButton.setOnClickListener(createPostClickListener);
            } else {
                createPostButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If the inflater, root or list is missing, the method stops early, and the refresh layout,
     * header and footer are left unset.
     */
    public void setupViews(LayoutInflater inflater, View rootView, Integer listHeaderRes, Integer listFooterRes) {
        if (inflater == null || rootView == null) {
            Log.debug(TAG, "The inflater or rootView is null");
            return;
        }

        listView = (ViewGroup) rootView.findViewById(ViewIds.bc_list_view);
        if (listView == null) {
            Log.debug(TAG, "The mListView is null, the rootView: " + rootView);
            return;
        }

        swipeRefreshLayout = (BiDirectionSwipeRefreshLayout) rootView.findViewById(ViewIds.bc_pull_to_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.bc_color_main_style,
                    R.color.bc_color_main_style,
                    R.color.bc_color_main_style,
                    R.color.bc_color_main_style);
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(refreshListener);
            swipeRefreshLayout.setOnLoadNextListener(loadNextListener);
        }

        // A RecyclerView gets its header in the separate bc_pf_header_layout, which is cast
        // without a null check and cleared first so repeated setup does not add duplicate headers.
        // listFooterRes is ignored in this branch.
        if (RecyclerView.class.isAssignableFrom(listView.getClass())) { // RecyclerView
            final LinearLayout headerLayout = (LinearLayout) rootView.findViewById(ViewIds.bc_pf_header_layout);
            headerLayout.removeAllViews();
            if (listHeaderRes != null) {
                headerView = inflater.inflate(listHeaderRes, headerLayout, false);
            }
            if (listHeaderRes != null && headerView != null) {
                headerLayout.addView(headerView, 0);
            }
            ((RecyclerView) listView).addOnScrollListener(scrollListener);
        } else { // ExpandableListView, AbsListView
            // Inflating with listView as parent gives the views list layout params without
            // attaching them. Only a ListView adds them and gets the scroll listener; other
            // AbsListView kinds inflate the views but leave them unattached.
            if (listHeaderRes != null) {    // RecyclerView only setup the header panel
                headerView = inflater.inflate(listHeaderRes, listView, false);
            }
            if (listFooterRes != null) {
                footerView = inflater.inflate(listFooterRes, listView, false);
            }
            if (ListView.class.isAssignableFrom(listView.getClass())) {
                if (listHeaderRes != null && headerView != null) {
                    ((ListView) listView).addHeaderView(headerView, null, false);
                }
                if (listFooterRes != null && footerView != null) {
                    ((ListView) listView).addFooterView(footerView, null, false);
                }
                ((ListView) listView).setOnScrollListener(scrollListener);
            }

            if (swipeRefreshLayout != null) {
                // The refresh layout's target is set only in this non-RecyclerView branch.
                swipeRefreshLayout.setTarget(listView);
            }
        }

        // For a RecyclerView, footerView is non-null here only if it was assigned earlier, for
        // example through onActionClicked.
        if (footerView != null) {
            footerWaitingCursor = footerView.findViewById(ViewIds.bc_footer_waiting_cursor);
        }
    }

    /**
     * onRefresh and onLoadNextPage go through this method, so a subclass can override it to supply
     * a different adapter.
     */
    public PfPagingArrayAdapter<?, ?> getAdapter() {
        return adapter;
    }
}
