package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.NetworkBaseActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.OrderType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager;

/**
 * The base of the extras store's item grids: one DownloadGridItem per entry, entries filled page
 * by page (a page is asked for when the grid reaches its first unloaded entry), the metadata kept
 * by item id, and the item downloads run through a DownloadHelper.
 */
public abstract class SkuCacheHelper extends BaseAdapter {
    public static final int PAGE_SIZE = 30;

    /** The metadata the pages brought, by item id. */
    public static final class MetadataCache {
        private final Map<Long, MakeupItemMetadata> byId = new HashMap<>();

        public synchronized void add(@NonNull MakeupItemMetadata metadata) {
            byId.put(metadata.getId(), metadata);
        }

        @Nullable
        public synchronized MakeupItemMetadata get(long id) {
            return byId.get(id);
        }
    }

    public final NetworkBaseActivity activity;
    /** The screen keeps the page requests' subscriptions and shows their loading. */
    public final NetworkBaseActivity disposables;
    public final CategoryType category;
    public final long categoryId;
    public final OrderType orderType;
    public final View.OnClickListener viewMoreOnClick;
    public final View.OnClickListener syncOnClick;
    public final View.OnClickListener applyOnClick;
    public final MakeupItemTreeManager.DisplayMakeupType mode;
    public final DownloadItemUtility.DownloadHelper downloadHelper;
    public final List<DownloadItemUtility.ItemEntry> items = new ArrayList<>();
    /** The pages asked for, in order. */
    public final List<DownloadItemUtility.PageRequest> entries = new ArrayList<>();
    public final MetadataCache cacheManager = new MetadataCache();
    public int totalCount;

    public SkuCacheHelper(NetworkBaseActivity activity, CategoryType category, long categoryId, OrderType order,
                          View.OnClickListener viewMoreOnClick, View.OnClickListener syncOnClick, View.OnClickListener applyOnClick,
                          MakeupItemTreeManager.DisplayMakeupType mode, DownloadItemUtility.DownloadCallback downloadCallback) {
        this.activity = activity;
        this.disposables = activity;
        this.category = category;
        this.categoryId = categoryId;
        this.orderType = order;
        this.viewMoreOnClick = viewMoreOnClick;
        this.syncOnClick = syncOnClick;
        this.applyOnClick = applyOnClick;
        this.mode = mode;
        this.downloadHelper = new DownloadItemUtility.DownloadHelper(activity, downloadCallback);
    }

    /** An item's view was (re)bound at the position. */
    public abstract void onItemChanged(Long itemId, long position, DownloadGridItem view);

    /** Loads the page's items into the entries from request.offset on. */
    public abstract void loadNextPage(DownloadItemUtility.PageRequest request);

    /** Loads the first page again (and the total count). */
    public abstract void refresh();

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DownloadItemUtility.ItemEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).categoryItem.itemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadGridItem view = convertView instanceof DownloadGridItem ? (DownloadGridItem) convertView : new DownloadGridItem(activity);
        DownloadItemUtility.ItemEntry entry = items.get(position);
        if (entry.metadata != null) {
            view.bind(entry.metadata, downloadHelper, categoryId, category, DownloadMakeupHelper.isDownloaded(entry.metadata.getGuid()));
        } else {
            view.getStatus().setState(DownloadGridItem.DownloadState.Init);
            requestPageOf(position);
        }
        onItemChanged(entry.categoryItem.itemId, position, view);
        return view;
    }

    /** Asks for the page holding the position unless it was asked for already. */
    private void requestPageOf(int position) {
        int offset = position / PAGE_SIZE * PAGE_SIZE;
        for (DownloadItemUtility.PageRequest request : entries) {
            if (request.offset == offset && !request.failed) return;
        }
        DownloadItemUtility.PageRequest request = new DownloadItemUtility.PageRequest();
        request.offset = offset;
        request.start = offset;
        request.count = Math.min(PAGE_SIZE, items.size() - offset);
        entries.add(request);
        loadNextPage(request);
    }
}
