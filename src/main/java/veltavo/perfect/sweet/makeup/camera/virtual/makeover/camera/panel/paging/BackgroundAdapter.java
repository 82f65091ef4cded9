/*
 * Drives a paged list of background choices: loadBackgrounds waits for the purchase check, loads
 * the saved background order, and then rebuilds the pager from a fixed key prefix plus that order.
 * The PagingUtils pager holds the key list and loads items page by page, and its loaded pages come
 * back through onItemsLoaded into FlexibleAdapter's data set. The current selection is restored by
 * key after each rebuild. Most lookups (getItem, indexOfItem, getItemCount) read the pager, so
 * they return fallbacks or 0 until initPager has run.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import background.BackgroundInfo;
import app.ids.YmkDatabase;
import app.store.CheckPurchaseTask;
import app.background.BackgroundPanel;
import checks.Preconditions2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.background.BackgroundOrderUnit;

import com.google.common.base.Optional;
import com.pf.common.utility.Log;

import w.paging.PagingUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BackgroundAdapter<T extends BackgroundItem.BaseBackgroundItem> extends FlexibleAdapter<BackgroundItem.BaseBackgroundItem> implements PagingUtils.ItemListener<BackgroundItem.BaseBackgroundItem> {
    public interface ItemUpdateListener {
        void onItemsUpdated(List<BackgroundItem.BaseBackgroundItem> items);
    }

    // Keys of selected items
    public final Set<String> selectedKeys = new HashSet<>();
    /**
     * Starts as a listener that returns false for every touch, so it never handles a touch until
     * setTouchListener replaces it.
     */
    public TouchListener touchListener = TouchListener.DEFAULT;
    public final Fragment fragment;

    public final ItemUpdateListener listener;
    public PagingUtils<String, BackgroundItem.BaseBackgroundItem> pager;
    /**
     * Filled by updateOrderUnits on the database query scheduler and read by findOrderUnit, hence
     * the synchronized wrapper.
     */
    public final List<BackgroundOrderUnit.Order.Item> orderUnits = Collections.synchronizedList(new LinkedList<>());

    public BackgroundAdapter(@NonNull BackgroundPanel fragment, ItemUpdateListener listener) {
        super(new ArrayList<>());
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Replaces every stored order unit with the new list and emits their keys in the same order;
     * these keys become the tail of the pager's key list in setBackgroundItems.
     */
    private io.reactivex.SingleSource<List<String>> updateOrderUnits(ArrayList<BackgroundOrderUnit.Order.Item> list) throws Exception {
        orderUnits.clear();
        orderUnits.addAll(list);
        List<String> removedNames = new ArrayList<>();
        for (Object unit : orderUnits) {
            removedNames.add(((BackgroundOrderUnit.Order.Item) unit).getKey());
        }

        return io.reactivex.Single.just(removedNames);
    }

    /**
     * Attaches the info only when the pager already holds a loaded custom item at that position;
     * other item types and unloaded positions are ignored.
     */
    public void setItemCallback(int position, BackgroundInfo backgroundInfo) {
        if (position >= 0) {
            Optional<BackgroundItem.BaseBackgroundItem> item = this.pager.getItem(position);
            if (item.isPresent()) {
                if (item.get() instanceof BackgroundItem.CustomBackgroundItem) {
                    ((BackgroundItem.CustomBackgroundItem) item.get()).item = backgroundInfo;
                }
            }
        }
    }

    @Nullable
    public BackgroundOrderUnit.Order.Item findOrderUnit(String key) {
        for (BackgroundOrderUnit.Order.Item unit : orderUnits) {
            if (TextUtils.equals(unit.getKey(), key)) {
                return unit;
            }
        }
        return null;
    }

    public boolean isValidPosition(int position) {
        return position > -1 && position < getItemCount();
    }

    @Override
    public BackgroundItem.BaseBackgroundItem getItem(int position) {
        // A present pager item wins; otherwise the key at that position is wrapped as a built-in
        // named item, and negative positions, out-of-range positions and thrown errors all fall
        // back to the "default_original_looks" item.
        if (position >= 0) {
            Optional<BackgroundItem.BaseBackgroundItem> item = pager.getItem(position);
            try {
                if (item.isPresent()) {
                    return item.get();
                }
                return new BackgroundItem.BuildInNamedItem(isValidPosition(position) ? (String) pager.getKeys().get(position) : "default_original_looks");
            } catch (Throwable e) {
                Log.debugThrowable("BackgroundAdapter", "", e);
                return new BackgroundItem.BuildInNamedItem("default_original_looks");
            }
        }
        return new BackgroundItem.BuildInNamedItem("default_original_looks");
    }

    /**
     * Returns the key's index in the pager key list, or -1 when the pager is missing, empty or has
     * no match; for example, "a" in [default_original_background, PICK_ITEM_BUTTON, a] gives 2.
     */
    public int indexOfItem(String key) {
        int position = 0;

        if (this.pager != null && this.pager.getSize() > 0) {
            for (int i = 0; i < this.pager.getSize(); i++) {
                if (Preconditions2.equal(key, this.pager.getKeys().get(i))) {
                    return position;
                }
                position++;
            }
        }

        return -1;
    }

    public boolean isSelected(String key) {
        return this.selectedKeys.contains(key);
    }
    
    @Override
    public void onItemChanged(BackgroundItem.BaseBackgroundItem oldItem, BackgroundItem.BaseBackgroundItem newItem) {

    }

    @Override
    public void onItemsLoaded(List<BackgroundItem.BaseBackgroundItem> newItems) {
        // Hands each loaded page to FlexibleAdapter before telling the listener, so the listener
        // sees a data set that already holds the new items.
        super.updateDataSet((List)newItems);
        Log.debug("BackgroundAdapter", "onItemUpdate.");

        this.listener.onItemsUpdated(newItems);
    }

    public void onDownloadSelected(io.reactivex.disposables.Disposable disposable, String downloadKey) {
        // The key is recorded first, and then the panel takes the download's disposable so it can
        // cancel it along with its own.
        addSelectedKey(downloadKey);
        requestDownload(disposable);
    }

    public int getSelectedPosition() {
        // Takes the first of FlexibleAdapter's selected positions, or -1 when nothing is selected.
        return this.getSelectedItemCount() > 0 ? (Integer) this.getSelectedPositions().get(0) : -1;
    }

    public void selectPosition(int position) {
        if (!isValidPosition(position)) {
            this.clearSelection();
            return;
        }

        // toggleSelection flips the state, so calling this on a position that is already selected
        // deselects it; callers that want a fresh selection clear it first.
        this.toggleSelection(position);
        this.notifyDataSetChanged();
    }

    public void addSelectedKey(String key) {
        selectedKeys.add(key);
    }

    public void removeSelectedKey(String key) {
        selectedKeys.remove(key);
    }

    public io.reactivex.Completable loadBackgrounds(final boolean isComposition) {
        // fetchOrderedNames runs while this chain is built, so the old pager is disposed at once,
        // even before the purchase check completes.
        final BackgroundAdapter<T> self = BackgroundAdapter.this;
        return CheckPurchaseTask.INSTANCE.getCompletable()
                .andThen(self.fetchOrderedNames()
                        .subscribeOn(YmkDatabase.queryScheduler)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .map((item) -> self.applyBackgroundItems(isComposition, item))
                        .ignoreElement()
                );
    }

    public final io.reactivex.Single<List<String>> fetchOrderedNames() {
        final BackgroundAdapter<T> self = this;
        if (this.pager != null)
            this.pager.dispose();

        return BackgroundOrderUnit.getOrder().flatMap(list -> self.updateOrderUnits(list));
    }

    private Boolean applyBackgroundItems(boolean isCompostion, List<String> itemList) throws Exception {
        return setBackgroundItems(itemList, isCompostion);
    }

    public final void initPager(List<String> keys, BackgroundPanel panel) {
        // The panel supplies the executor and gets page events, and this adapter gets item events,
        // so pages arrive in onItemsLoaded.
        this.pager = new PagingUtils<>(keys, panel, panel.getPagingExecutor());
        this.pager.setPageListener(panel);
        this.pager.setItemListener(this);

    }

    public final boolean setBackgroundItems(List<String> orderedList, boolean isComposition) {
        try {
            // The selected item's guid is captured before the pager is replaced, because after
            // initPager the old position may point at a different key.
            BackgroundItem.BaseBackgroundItem selectedItem = getSelectedPosition() != -1 ? getItem(getSelectedPosition()) : null;
            String selectedName = selectedItem != null ? selectedItem.getGuid() : "";

            List<String> keys = new LinkedList<>();
            keys.add("default_original_background");
            keys.add("PICK_ITEM_BUTTON");

            // With isComposition true and an order of [a, b], the keys become
            // [default_original_background, PICK_ITEM_BUTTON, Background_custom_image, a, b], so a
            // sits at position 3; without it, a sits at 2.
            if (isComposition) {
                keys.add("Background_custom_image");
            }

            keys.addAll(orderedList);

            initPager(keys, (BackgroundPanel) fragment);

            if (!TextUtils.isEmpty(selectedName)) {
                // The selection is cleared before re-selecting because selectPosition toggles; if
                // the guid is no longer among the keys, indexOfItem gives -1 and selectPosition
                // leaves nothing selected.
                this.clearSelection();
                selectPosition(indexOfItem(selectedName));
            }

            this.notifyDataSetChanged();
            return true;
        } catch (Throwable e) {
            Log.warnThrowable("BackgroundAdapter", "setBackgroundItems failed! ", e);
            return false;
        }
    }

    public void requestDownload(io.reactivex.disposables.Disposable disposable) {
        ((BackgroundPanel) fragment).addDisposable(disposable);
    }

    public void setTouchListener(TouchListener l) {
        this.touchListener = l;
    }

    @Override
    public int getItemCount() {
        // Reports no rows until initPager has run; afterwards it counts up to the pager's size, so
        // it equals pager.getSize().
        if (this.pager == null)
            return 0;

        int total = 0;
        for (int i = 0; i < this.pager.getSize(); i++)
            total++;
        return total;
    }

    public interface TouchListener {
        TouchListener DEFAULT = (v, event, position) -> {
            return TouchListener.defaultTouch(v, event, position);
        };

        static boolean defaultTouch(View v, MotionEvent event, int position) {
            return false;
        }

        boolean onTouch(View view, MotionEvent motionEvent, int position);
    }
}
