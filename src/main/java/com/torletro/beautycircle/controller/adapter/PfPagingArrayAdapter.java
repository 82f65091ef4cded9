package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.utility.RefreshManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.appinfo.PfCommons;
import app.network.response.BaseResponse;

/**
 * A list that loads its items a page at a time: the first page on refresh(), the next when the
 * list scrolls near its end (or on loadNextPage). Pages are fetched off the UI thread by
 * queryPage and added on it. It drives a RecyclerView (as its adapter, with the layout manager
 * createLayoutManager gives) or a ListView (through getListAdapter), with an optional footer row
 * that shows while more pages load. The listener hears when loading starts and stops, when the
 * list is empty and how many items it has. When made with sync, the list is marked dirty on the
 * community's post, like and follow events, so its page reloads it when shown again.
 */
public abstract class PfPagingArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "PfPagingArrayAdapter";
    public static final int VIEW_TYPE_FOOTER = Integer.MIN_VALUE;
    /** How long loaded items count as fresh. */
    public static long refreshIntervalMs = 10 * 60 * 1000L;
    /** One loader thread for all lists, so pages arrive in the order they were asked for. */
    public static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    public final Activity activity;
    /** The activity, as the context rows and layout managers are made in. */
    public final android.content.Context context;
    @Nullable
    public ViewGroup parentView;
    @LayoutRes
    public final int layoutId;
    public int pageSize;
    @Nullable
    public String cacheKey;
    @Nullable
    public PostAdapterListener listener;
    public final boolean sync;

    public final ArrayList<T> items = new ArrayList<>();
    /** The server's paging key of the next page, when the list pages by key rather than offset. */
    @Nullable
    public String nextPageKey;
    public boolean hasNext = true;
    public boolean loading;
    /** Set when the shown items are known to be out of date. */
    public boolean dirty;
    public boolean forceRefresh;
    /** Whether the rows show their posts whole (the event pages) rather than as tiles. */
    public boolean expanded;
    public boolean networkOff;
    public boolean useCache = true;
    public boolean loadMoreEnabled = true;
    public boolean autoLoad = true;
    public long lastRefreshTime;
    @LayoutRes
    public int footerLayoutId;
    @Nullable
    public View footerView;
    /** Counts refreshes; a page asked for before the latest refresh is dropped. */
    public int generation;
    public boolean released;
    @Nullable
    public ItemListAdapter listAdapter;

    public final RefreshManager.RefreshListener syncListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle data) {
            dirty = true;
        }
    };

    public PfPagingArrayAdapter(Activity activity, @Nullable ViewGroup parentView, @LayoutRes int layoutId, int pageSize, @Nullable String cacheKey,
                                @Nullable PostAdapterListener listener, boolean sync) {
        this.activity = activity;
        this.context = activity;
        this.layoutId = layoutId;
        this.pageSize = pageSize > 0 ? pageSize : 20;
        this.cacheKey = cacheKey;
        this.listener = listener;
        this.sync = sync;
        if (sync) {
            RefreshManager.newPostEvent.addListener(syncListener);
            RefreshManager.likeChange.addListener(syncListener);
            RefreshManager.followChangeEvent.addListener(syncListener);
        }
        if (parentView != null) {
            attachTo(parentView);
        }
    }

    // ---- what a list supplies

    /** Fetches a page (runs off the UI thread); null when it failed. */
    @Nullable
    public abstract BaseResponse<T> queryPage(int offset, int limit, boolean refresh);

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(VH holder, T item, int position);

    public int getItemViewTypeOf(int position) {
        return 0;
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(activity);
    }

    public View inflateItem(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    // ---- attaching

    /** Shows the list in view: a RecyclerView takes this adapter, a ListView its list adapter. */
    public void attachTo(ViewGroup view) {
        parentView = view;
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(createLayoutManager());
            recyclerView.setAdapter(this);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    if (dy > 0 && !rv.canScrollVertically(1)) {
                        onScrolledToEnd();
                    }
                }
            });
        } else if (view instanceof ListView) {
            ListView listView = (ListView) view;
            listView.setAdapter(getListAdapter());
        }
    }

    public ItemListAdapter getListAdapter() {
        if (listAdapter == null) {
            listAdapter = new ItemListAdapter();
        }
        return listAdapter;
    }

    /** The row under the items while more pages load. */
    public void setFooterLayout(@LayoutRes int footerLayoutId) {
        this.footerLayoutId = footerLayoutId;
        footerView = null;
        notifyDataSetChanged();
    }

    @Nullable
    public View getFooterView(ViewGroup parent) {
        if (footerView == null && footerLayoutId != 0) {
            footerView = LayoutInflater.from(parent.getContext()).inflate(footerLayoutId, parent, false);
            if (listener != null) {
                listener.onActionClicked(footerView);
            }
        }
        return footerView;
    }

    public boolean hasFooter() {
        return footerLayoutId != 0 && showFooter;
    }

    /** Whether the footer row is shown (a set footer layout can be hidden until needed). */
    public boolean showFooter = true;

    public void setShowFooter(boolean show) {
        if (showFooter != show) {
            showFooter = show;
            notifyDataSetChanged();
        }
    }

    // ---- loading

    public boolean isLoading() {
        return loading;
    }

    public boolean hasNextPage() {
        return hasNext;
    }

    /** Reloads from the first page; the shown items stay until it arrives unless the cache is off. */
    public void refresh() {
        generation++;
        loading = false;
        hasNext = true;
        nextPageKey = null;
        if (!useCache) {
            items.clear();
            notifyChanged();
        }
        load(true);
    }

    /** Reloads from the first page, dropping what is shown at once. */
    /** The key the server gave for the next page (what the next request continues from). */
    public void setNextPostKey(String key) {
        nextPageKey = key;
    }

    /** Whether pages are read from and kept in the cache. */
    public void setCacheEnabled(boolean enabled) {
        useCache = enabled;
    }

    public void reload() {
        boolean keep = useCache;
        useCache = false;
        refresh();
        useCache = keep;
    }

    /** Forgets the pages loaded, without loading. */
    public void reset() {
        generation++;
        loading = false;
        hasNext = true;
        nextPageKey = null;
        items.clear();
        notifyChanged();
    }

    /** Loads the page after the last one (userAction: asked for, not by scrolling). */
    public void loadNextPage(boolean userAction) {
        if (!hasNext || loading) {
            return;
        }
        load(false);
    }

    public void onScrolledToEnd() {
        if (loadMoreEnabled && autoLoad) {
            loadNextPage(false);
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** Whether reaching the end of the list loads the next page by itself. */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /** Whether a refresh keeps showing the items it replaces until the new page comes. */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setNetworkOff(boolean networkOff) {
        this.networkOff = networkOff;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setCacheKey(@Nullable String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /** Loaded items are older than the refresh interval. */
    public boolean isRefreshExpired() {
        return lastRefreshTime == 0 || System.currentTimeMillis() - lastRefreshTime > refreshIntervalMs;
    }

    /** Whether the list is of users, loaded whole by its page, rather than paged posts. */
    public boolean shouldLoadUsers() {
        return false;
    }

    /** Nothing is loaded (or left after a refresh). */
    public boolean isEmpty() {
        return getCount() == 0;
    }

    public boolean needsRefresh() {
        return forceRefresh || dirty || isRefreshExpired();
    }

    public void load(final boolean first) {
        if (released) {
            return;
        }
        final int requestGeneration = generation;
        final int offset = first ? 0 : items.size();
        loading = true;
        networkOff = !NetworkUtils.isNetworkAvailable();
        notifyLoadState(true);
        if (first && listener != null) {
            listener.onRefresh();
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                BaseResponse<T> page = null;
                try {
                    page = queryPage(offset, pageSize, first);
                } catch (RuntimeException e) {
                    Log.errorThrowable(TAG, "queryPage", e);
                }
                final BaseResponse<T> result = page;
                PfCommons.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestGeneration == generation && !released) {
                            onPageLoaded(result, first);
                        }
                    }
                });
            }
        });
    }

    /** A page came (null: it failed): it is added, or replaces the items when it is the first. */
    public void onPageLoaded(@Nullable BaseResponse<T> page, boolean first) {
        loading = false;
        if (page != null) {
            if (first) {
                items.clear();
                lastRefreshTime = System.currentTimeMillis();
                dirty = false;
                forceRefresh = false;
            }
            List<T> results = page.results != null ? page.results : Collections.<T>emptyList();
            items.addAll(results);
            nextPageKey = page.seq;
            hasNext = !results.isEmpty() && (page.totalSize == null || items.size() < page.totalSize);
            notifyChanged();
            if (!first && listener != null) {
                listener.onLoadMore();
            }
        } else {
            hasNext = false;
        }
        notifyLoadState(false);
    }

    /** The list's state for its screen: empty once a load has ended with nothing (the empty views show), and loading. */
    public void notifyLoadState(boolean isLoading) {
        if (listener != null) {
            listener.onLoadStateChanged(!isLoading && items.isEmpty(), networkOff);
            listener.onEmptyStateChanged(isLoading);
            listener.onCountChanged(items.size());
        }
    }

    public void notifyChanged() {
        notifyDataSetChanged();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /** Stops loading and listening; the list can't load again. */
    public void release() {
        released = true;
        if (sync) {
            RefreshManager.newPostEvent.removeListener(syncListener);
            RefreshManager.likeChange.removeListener(syncListener);
            RefreshManager.followChangeEvent.removeListener(syncListener);
        }
        listener = null;
    }

    // ---- items

    public int getCount() {
        return items.size();
    }

    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<T> getItems() {
        return items;
    }

    public void add(T item) {
        items.add(item);
        notifyChanged();
    }

    public void addAll(Collection<? extends T> newItems) {
        items.addAll(newItems);
        notifyChanged();
    }

    public void remove(T item) {
        if (items.remove(item)) {
            notifyChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyChanged();
    }

    public void sort(Comparator<? super T> comparator) {
        Collections.sort(items, comparator);
        notifyChanged();
    }

    // ---- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        return items.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? VIEW_TYPE_FOOTER : getItemViewTypeOf(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            View footer = getFooterView(parent);
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < items.size()) {
            onBindItemViewHolder((VH) holder, items.get(position), position);
        }
    }

    /** The same items for a ListView: each row keeps its view holder as the view's tag. */
    public class ItemListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemViewTypeOf(position);
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VH holder;
            if (convertView == null || !(convertView.getTag() instanceof RecyclerView.ViewHolder)) {
                holder = onCreateItemViewHolder(parent, getItemViewTypeOf(position));
                holder.itemView.setTag(holder);
            } else {
                holder = (VH) convertView.getTag();
            }
            onBindItemViewHolder(holder, items.get(position), position);
            if (position == items.size() - 1) {
                onScrolledToEnd();
            }
            return holder.itemView;
        }
    }
}
