/*
 * A live-camera panel fragment that shows backgrounds in a horizontal list and also serves as the
 * pager's item loader. loadItems turns a page of keys into items, and onPageLoaded redraws the
 * list. The three fixed keys become built-in or photo-pick items. Every other key is looked up as
 * a stored background guid in one database query, and the row's usage type chooses a free or
 * premium item. The adapter is created in onActivityCreated, so composition has to be set before
 * then; onDestroy shuts down the paging executor.
 */
package app.background;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.beauty.settings.LiveBaseFragment;
import app.ids.YmkDatabase;
import app.threading.ThreadFactories;
import background.BackgroundInfo;
import background.BackgroundInfoDao;
import io.reactivex.android.schedulers.AndroidSchedulers;
import rx.ErrorConsumers;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.BackgroundAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.BackgroundItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.background.BackgroundUsageType;
import w.paging.PagingUtils;

/**
 * The camera's background list: the original (no background), the photo picker, the composition's
 * own image and the stored backgrounds, paged in through the adapter's pager.
 */
public class BackgroundPanel extends LiveBaseFragment implements
        PagingUtils.PagedItemListLoader<String, BackgroundItem.BaseBackgroundItem>,
        PagingUtils.PageListener<String, BackgroundItem.BaseBackgroundItem> {
    private static final String TAG = "BackgroundPanel";

    /** The file the cut-out person is saved under (removal and background compose with it). */
    public static final String CUTOUT_FILE_NAME = "cutout.png";

    /**
     * These keys are matched by loadItems; any other key is taken to be a stored background's
     * guid.
     */
    public static final String ORIGINAL_KEY = "default_original_background";
    public static final String PICK_KEY = "PICK_ITEM_BUTTON";
    public static final String CUSTOM_IMAGE_KEY = "Background_custom_image";

    /**
     * One worker and an unbounded queue, with the idle thread ending after 30 seconds. Because the
     * queue never fills, DiscardPolicy only drops tasks submitted after shutdown.
     */
    private final ThreadPoolExecutor pagingExecutor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), ThreadFactories.named(TAG), new ThreadPoolExecutor.DiscardPolicy());

    private View panelView;
    private RecyclerView recyclerView;
    /**
     * Stays null until onActivityCreated, which is why onPageLoaded checks it.
     */
    public BackgroundAdapter<BackgroundItem.BaseBackgroundItem> adapter;
    /** Whether the list offers the composition's own image. */
    public boolean composition;

    public Executor getPagingExecutor() {
        return pagingExecutor;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        panelView = inflater.inflate(R.layout.panel_paging_looks, container, false);
        // Null if the layout lacks this id, in which case onActivityCreated skips wiring the list
        // but still creates the adapter and loads.
        recyclerView = panelView.findViewById(R.id.recyclerView);
        return panelView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The second argument only logs how many backgrounds arrived.
        adapter = new BackgroundAdapter<>(this, items -> Log.debug(TAG, "backgrounds: " + items.size()));
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
        }
        // composition is read here, once. The subscription goes to addDisposable; the refresh is
        // observed on the main thread and errors are only logged.
        addDisposable(adapter.loadBackgrounds(composition)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::notifyDataSetChanged, ErrorConsumers.LOG));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running page load and drops queued ones; anything submitted
        // later is discarded silently.
        pagingExecutor.shutdownNow();
    }

    /** The page's rows: the fixed keys by kind, the stored backgrounds by their database rows. */
    @NonNull
    @Override
    public Map<String, BackgroundItem.BaseBackgroundItem> loadItems(List<String> keys) {
        Map<String, BackgroundItem.BaseBackgroundItem> items = new HashMap<>();
        List<String> stored = new ArrayList<>();
        for (String key : keys) {
            if (ORIGINAL_KEY.equals(key)) {
                items.put(key, new BackgroundItem.BuildInNamedItem(key));
            } else if (PICK_KEY.equals(key) || CUSTOM_IMAGE_KEY.equals(key)) {
                // Both the pick key and the custom-image key become photo-pick items, built with a
                // null second argument.
                items.put(key, new BackgroundItem.PhotoPickBackgroundItem(key, null));
            } else {
                // For example, keys [ORIGINAL_KEY, "g1", PICK_KEY] give two fixed items here and
                // leave ["g1"] for the query below.
                stored.add(key);
            }
        }
        if (!stored.isEmpty()) {
            // A single query covers all stored guids. Each row is keyed by its own guid, and a
            // guid with no row gets no entry, so the map can hold fewer entries than there were
            // keys.
            for (BackgroundInfo info : BackgroundInfoDao.INSTANCE.getByGuids(YmkDatabase.getReadableDatabase(), stored)) {
                // Only FREE usage gives a free item; every other usage type becomes a premium
                // item.
                items.put(info.guid, info.usageType == BackgroundUsageType.FREE
                        ? new BackgroundItem.FreeBackgroundItem(info) : new BackgroundItem.PremiumBackgroundItem(info));
            }
        }
        return items;
    }

    @Override
    public void onPageLoaded(Map<String, BackgroundItem.BaseBackgroundItem> pageItems) {
        // Ignores pages that arrive before onActivityCreated has created the adapter. Otherwise
        // the whole list is redrawn, not just the page's range.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageFailed(PagingUtils.PageFailedException exception) {
        // Only logged; the list keeps whatever it was already showing.
        Log.errorThrowable(TAG, "page load failed: " + exception, exception);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BACKGROUND;
    }

    @Override
    public View getContentView() {
        return panelView;
    }

    @Override
    public String getPageName() {
        return "livecam_background_panel";
    }
}
