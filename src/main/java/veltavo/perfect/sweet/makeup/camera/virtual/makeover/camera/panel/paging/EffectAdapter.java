/*
 * Serves a FlexibleAdapter list of makeup effect packs, taking its row count and row lookup from a
 * PagingUtils keyed by pack GUID. subscribePacks waits for the purchase check and loads the pack
 * order off the main thread through loadPacks and applyPage. On the main thread, setPackItems then
 * rebuilds the paging with a built-in first key and tries to restore the earlier selection. A flat
 * row position puts each pack row before its visible sub-items, and getItemCount,
 * flatToPackPosition, getItem and findPosition all walk the paging in key order to convert between
 * the two. PagingUtils reports loaded and changed items back through onItemsLoaded and
 * onItemChanged, and the mode fixed by the constructor picks which host type is cast.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.effectPack.EffectPackOrderUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import com.google.common.base.Optional;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;

import app.ids.YmkDatabase;

import app.effect.EffectPackItemInfo;
import app.effect.EffectPackItemMetadata;

import app.effectpanel.EffectPanelFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import app.util2.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.store.CheckPurchaseTask;

import w.paging.PagingUtils;

/**
 * Also acts as the PagingUtils item listener, so the paging it creates calls back into
 * onItemsLoaded and onItemChanged.
 */
public class EffectAdapter<T extends EffectItem.BaseEffectItem>
        extends FlexibleAdapter<EffectItem.BaseEffectItem>
        implements PagingUtils.ItemListener<EffectItem.BaseEffectItem> {

    /**
     * Null until setPackItems first runs; the counting and lookup methods treat null as zero
     * packs.
     */
    public PagingUtils<String, EffectItem.BaseEffectItem> pagingUtils;
    /**
     * An EffectPanelFragment in EDIT mode and an EffectsPanel in LIVE mode; dispatchItemClick and
     * setPackItems cast it by mode, so host type and mode must stay matched.
     */
    public final Fragment host;
    public final EffectAdapter.Mode mode;
    /**
     * GUIDs added by markLoading or selectItem and removed by unmarkLoading; isLoading reads it.
     * Unlike packUnits, it is not synchronized.
     */
    public final Set<String> loadingPackIds = new HashSet<>();
    public final EffectAdapter.ItemsListener itemsListener;
    /**
     * Pack order from the latest page, replaced as a whole by applyPage; applyPage and
     * findPackUnit hold its lock while replacing or iterating it.
     */
    public final List<EffectPackOrderUnit.PackOrderResult.PackUnit> packUnits =
            Collections.synchronizedList(new LinkedList<>());
    /**
     * Set only by the live constructor, so in EDIT mode it stays null and the sponsorship clause
     * in loadPacks is false.
     */
    public LiveCameraHost panelCallback;
    /**
     * Swapped as a whole by applyPage; getPackLooks and getPackExtras look up these maps by key.
     */
    public Map<String, List<EffectPackItemInfo>> packLooksByKey = new HashMap<>();
    public Map<String, List<EffectPackItemMetadata>> packExtrasByKey = new HashMap<>();
    /**
     * Starts as NO_OP, which never consumes a touch, so readers need no null check unless null is
     * passed to setTouchListener.
     */
    public EffectAdapter.TouchListener touchListener = EffectAdapter.TouchListener.NO_OP;
    /** Off: scrollToItem loads no page. */
    public boolean pagingEnabled = true;

    /** Constructor for edit mode. */
    public EffectAdapter(
            @NonNull EffectPanelFragment host, EffectAdapter.ItemsListener itemsListener) {
        // FlexibleAdapter starts with an empty list; rows come from the overridden getItemCount
        // and getItem, which read pagingUtils.
        super(new ArrayList<>());
        this.host = host;
        this.mode = EffectAdapter.Mode.EDIT;
        this.itemsListener = itemsListener;
    }

    /** Constructor for live camera mode. */
    public EffectAdapter(
            @NonNull EffectsPanel host,
            EffectAdapter.ItemsListener itemsListener,
            LiveCameraHost panelCallback) {
        super(new ArrayList<>());
        this.host = host;
        this.mode = EffectAdapter.Mode.LIVE;
        this.itemsListener = itemsListener;
        this.panelCallback = panelCallback;
    }

    public List<EffectPackItemInfo> getPackLooks(String key) {
        return packLooksByKey.get(key);
    }

    public List<EffectPackItemMetadata> getPackExtras(String key) {
        return packExtrasByKey.get(key);
    }

    public final int getPagingCount() {
        return pagingUtils != null ? pagingUtils.getSize() : 0;
    }

    /**
     * Takes the first entry of the selection list, or -1 with nothing selected; any further
     * selected positions are ignored.
     */
    public int getSelectedPosition() {
        if (getSelectedItemCount() > 0) {
            return ((Integer) getSelectedPositions().get(0)).intValue();
        } else {
            return -1;
        }
    }

    public boolean isLoading(String guid) {
        return loadingPackIds.contains(guid);
    }

    /**
     * True for every index except 0, so the built-in first pack never adds sub-item rows in
     * getItemCount, and row 0 never scans sub-items in findPosition.
     */
    public final boolean hasPrevious(int index) {
        return index > 0;
    }

    public boolean isEditMode() {
        return mode == EffectAdapter.Mode.EDIT;
    }

    /**
     * Compares the unit's index with the last index; a unit that is not in the list gives -1,
     * which matches only when the list is empty.
     */
    public boolean isLastPack(EffectPackOrderUnit.PackOrderResult.PackUnit packUnit) {
        return packUnits.indexOf(packUnit) == packUnits.size() - 1;
    }

    /**
     * Replaces the pack units under the list lock, swaps in the page's look and extra maps, then
     * emits the pack GUIDs in pack-unit order for setPackItems.
     */
    private io.reactivex.SingleSource applyPage(EffectPackOrderUnit.PackOrderResult.PackPage page) throws Exception {
        synchronized (packUnits) {
            packUnits.clear();
            packUnits.addAll(page.getPackUnits());
        }
        packLooksByKey = page.getPackLooks();
        packExtrasByKey = page.getPackExtras();

        List<String> packList = new ArrayList<>();
        for (EffectPackOrderUnit.PackOrderResult.PackUnit unit : packUnits) {
            packList.add(unit.getPackGuid());
        }
        return io.reactivex.Single.just(packList);
    }

    /**
     * Packs are requested as free for the China store, outside the main app package, or when the
     * live host is sponsored and no purchase is recorded. Live mode asks for a preview size of 1
     * and edit mode for 4. The free flag is computed when this method is called, not when the
     * Single is subscribed.
     */
    public io.reactivex.Single<List<String>> loadPacks() {
        boolean isChina = StoreProvider.CURRENT.isChina();
        boolean isFree =
                isChina
                        || !PackageUtils.isMainAppPackage()
                        || (this.panelCallback != null
                                && this.panelCallback.isSponsored()
                                && !IAPInfo.getInstance().checkPurchaseState());

        int previewSize = 1;
        if (mode != Mode.LIVE) {
            previewSize = 4;
        }
        EffectAdapter adapter = this;
        return EffectPackOrderUnit.loadPackOrder(previewSize, isFree)
                .flatMap(page -> adapter.applyPage(page));
    }

    /**
     * Copies the loaded items into FlexibleAdapter's own list first, then tells itemsListener.
     */
    @Override
    public void onItemsLoaded(List<EffectItem.BaseEffectItem> items) {
        updateDataSet(items);
        Log.debug("CameraEffectPanel", "onItemUpdate.");
        itemsListener.onItemsLoaded(items);
    }

    /**
     * Counts one row per pack plus the visible sub-items of expandable packs after index 0.
     * Example: packs [built-in, A expandable with 2 visible, B] give 1 + (1 + 2) + 1 = 4. A pack
     * whose page is not loaded counts as a single row.
     */
    @Override
    public int getItemCount() {
        if (pagingUtils == null) {
            return 0;
        }
        int count = 0;
        for (int index = 0; index < pagingUtils.getSize(); ++index) {
            if (this.hasPrevious(index)) {
                Optional<EffectItem.BaseEffectItem> baseEffectItem = pagingUtils.getItem(index);
                EffectItem.BaseEffectItem curItem;
                if (baseEffectItem.isPresent()) {
                    curItem = baseEffectItem.get();
                } else {
                    curItem = null;
                }

                if (null != curItem) {
                    if (curItem.isExpandable()) {
                        count += ((EffectItem.ExpandableItem) curItem).getVisibleSubItemCount();
                    }
                }
            }
            ++count;
        }
        return count;
    }

    /**
     * Sub-item rows return the sub-item. Pack rows return the loaded pack, or a BuiltInPackItem
     * placeholder for that key while its page is unloaded. Negative positions and any throwable
     * fall back to a placeholder for the built-in key.
     */
    @Override
    public EffectItem.BaseEffectItem getItem(int position) {
        Pair<Integer, Integer> pos = this.flatToPackPosition(position);
        if (pos.first >= 0) {
            Optional<EffectItem.BaseEffectItem> pack = pagingUtils.getItem(pos.first);
            if (pos.second >= 0 && pack.isPresent() && pack.get() instanceof EffectItem.ExpandableItem) {
                EffectItem.ExpandableItem expandablePackItem = (EffectItem.ExpandableItem) pack.get();
                return (EffectItem.BaseEffectItem) expandablePackItem.getSubItems().get(pos.second.intValue());
            }

            try {
                return pack.isPresent()
                        ? pack.get()
                        : new EffectItem.BuiltInPackItem(
                                this.isValidPosition(pos.first.intValue())
                                        ? (String) pagingUtils.getKeys().get(pos.first.intValue())
                                        : "default_original_looks");
            } catch (Throwable t) {
                Log.debugThrowable("CameraEffectPanel", "", t);
                return new EffectItem.BuiltInPackItem("default_original_looks");
            }
        } else {
            return new EffectItem.BuiltInPackItem("default_original_looks");
        }
    }

    /**
     * Finds the row by the old item's GUID and replaces it with the new item; a null old item is
     * ignored.
     */
    @Override
    public void onItemChanged(EffectItem.BaseEffectItem old, EffectItem.BaseEffectItem newItem) {
        if (null != old) {
            int position = this.findPosition(old.getGuid());
            this.updateItem(position, newItem, null);
            Log.debug("CameraEffectPanel", "onItemUpdate at position: " + position);
        }
    }

    /** Maps a flat adapter position to (pack index, sub-item index or -1). */
    public final Pair<Integer, Integer> flatToPackPosition(int flatPosition) {
        // indexOffset holds the flat row of the current pack. Example: packs [P0, P1 expandable
        // with 2 visible, P2] give flat 0 → (0,-1), 1 → (1,-1), 2 → (1,0), 3 → (1,1) and 4 →
        // (2,-1). A position past the end gives (-1,-1).
        int indexOffset = 0;

        for (int index = 0; index < this.getPagingCount(); ++index) {
            Optional<EffectItem.BaseEffectItem> item = pagingUtils.getItem(index);
            EffectItem.BaseEffectItem curItem;
            if (item.isPresent()) {
                curItem = item.get();
            } else {
                curItem = null;
            }

            if (curItem instanceof EffectItem.ExpandableItem) {
                EffectItem.ExpandableItem expandableItem = (EffectItem.ExpandableItem) curItem;
                // Covers both the pack row itself, where an offset equal to the position gives
                // sub-index -1, and the visible sub-items that follow it.
                if (indexOffset + expandableItem.getVisibleSubItemCount() >= flatPosition) {
                    return new Pair<>(index, -1 + (flatPosition - indexOffset));
                }

                indexOffset += expandableItem.getVisibleSubItemCount();
            }

            if (indexOffset == flatPosition) {
                return new Pair<>(index, -1);
            }

            ++indexOffset;
        }

        return new Pair<>(-1, -1);
    }

    /**
     * Pack keys are matched against the key list even when their pages are unloaded; sub-item
     * GUIDs are matched only in loaded, expanded packs after row 0. Example: packs [P0, P1
     * expanded with s1, s2, P2] give P1 → 1, s2 → 3, P2 → 4. Returns -1 when nothing matches or
     * the paging is null or empty.
     */
    public int findPosition(String itemId) {
        if (pagingUtils != null && pagingUtils.getSize() > 0) {
            int position = 0;

            for (int index = 0; index < pagingUtils.getSize(); ++index) {
                if (ObjectUtils.equals(itemId, pagingUtils.getKeys().get(index))) {
                    return position;
                }

                if (this.hasPrevious(position)) {
                    Optional<EffectItem.BaseEffectItem> item = pagingUtils.getItem(index);
                    EffectItem.BaseEffectItem curItem;
                    if (item.isPresent()) {
                        curItem = item.get();
                    } else {
                        curItem = null;
                    }

                    if (curItem instanceof EffectItem.ExpandableItem) {
                        EffectItem.ExpandableItem expandableItem = (EffectItem.ExpandableItem) curItem;
                        if (expandableItem.isExpanded()) {
                            for (EffectItem.BaseEffectItem subItem : expandableItem.getSubItems()) {
                                ++position;
                                if (ObjectUtils.equals(subItem.getGuid(), itemId)) {
                                    return position;
                                }
                            }
                        }
                    }
                }

                ++position;
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * The pack order is subscribed only after the purchase check completes. It runs on the
     * database query scheduler, while setPackItems runs on the main thread because it changes the
     * adapter. setPackItems' boolean is dropped, so a failed rebuild still completes.
     */
    public io.reactivex.Completable subscribePacks() {
        EffectAdapter adapter = this;
        return CheckPurchaseTask.INSTANCE
                .getCompletable()
                .andThen(
                        this.loadPacks()
                                .subscribeOn(YmkDatabase.queryScheduler)
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .map(list -> adapter.setPackItems(list))
                                .ignoreElement());
    }

    /**
     * Marks the id as loading and passes the caller's subscription to the host's addDisposable;
     * nothing here unmarks it.
     */
    public void selectItem(io.reactivex.disposables.Disposable disposable, String itemId) {
        this.markLoading(itemId);
        this.dispatchItemClick(disposable);
    }

    /**
     * The host cast is chosen by mode, so a host of the other type would throw ClassCastException.
     */
    public void dispatchItemClick(io.reactivex.disposables.Disposable disposable) {
        if (mode == Mode.LIVE) {
            ((EffectsPanel) this.host).addDisposable(disposable);
        } else {
            ((EffectPanelFragment) this.host).addDisposable(disposable);
        }
    }

    /**
     * The selected GUID is read before the new paging replaces the old one; findPosition then
     * looks it up in the new key list, and selectPosition reselects it or clears the selection.
     * The built-in key always comes first, so n pack ids give n + 1 keys. Any throwable is logged
     * and gives false.
     */
    public final boolean setPackItems(List<String> packItemIds) {
        try {
            if (pagingUtils != null) {
                pagingUtils.dispose();
            }

            EffectItem.BaseEffectItem selectedItem = null;
            if (getSelectedPosition() != -1) {
                selectedItem = getItem(getSelectedPosition());
            }

            String selectedGuid = "";
            if (selectedItem != null) {
                selectedGuid = selectedItem.getGuid();
            }

            List<String> packGuids = new LinkedList<>();
            packGuids.add("default_original_looks");
            packGuids.addAll(packItemIds);

            if (mode == Mode.LIVE) {
                this.setPagingForLive(packGuids, (EffectsPanel) this.host);
            } else {
                this.setPagingForEdit(packGuids, (EffectPanelFragment) this.host);
            }

            // An empty GUID means no row was selected, so there is nothing to restore.
            if (!TextUtils.isEmpty(selectedGuid)) {
                int position = findPosition(selectedGuid);
                this.selectPosition(position);
            }
            notifyDataSetChanged();
            return true;
        } catch (Throwable t) {
            Log.warnThrowable("CameraEffectPanel", "setPackItems failed! ", t);
            return false;
        }
    }

    @Nullable
    public EffectPackOrderUnit.PackOrderResult.PackUnit findPackUnit(String packId) {
        synchronized (packUnits) {
            for (EffectPackOrderUnit.PackOrderResult.PackUnit pack : packUnits) {
                if (TextUtils.equals(pack.getPackGuid(), packId)) {
                    return pack;
                }
            }
        }
        return null;
    }

    /**
     * Bounds are checked against the flat row count, not the pack count.
     */
    public boolean isValidPosition(int position) {
        return position > -1 && position < getItemCount();
    }

    /**
     * An out-of-range position, including -1 from findPosition, clears the selection. An in-range
     * position is toggled, so calling this on a row that is already selected deselects it.
     */
    public void selectPosition(int position) {
        if (!this.isValidPosition(position)) {
            this.clearSelection();
        } else {
            this.toggleSelection(position);
            this.notifyDataSetChanged();
        }
    }

    public void markLoading(String packId) {
        this.loadingPackIds.add(packId);
    }

    public void unmarkLoading(String packId) {
        this.loadingPackIds.remove(packId);
    }

    /**
     * The panel goes into the PagingUtils constructor along with its executor and also becomes the
     * page listener. This adapter becomes the item listener, so loads arrive at onItemsLoaded and
     * onItemChanged.
     */
    public final void setPagingForLive(List<String> guidList, EffectsPanel panel) {
        this.pagingUtils = new PagingUtils<>(guidList, panel, panel.getExecutor());
        this.pagingUtils.setPageListener(panel);
        this.pagingUtils.setItemListener(this);
    }

    /**
     * Same wiring as setPagingForLive, for the edit fragment.
     */
    public final void setPagingForEdit(List<String> guidList, EffectPanelFragment panel) {
        this.pagingUtils = new PagingUtils<>(guidList, panel, panel.getExecutor());
        this.pagingUtils.setPageListener(panel);
        this.pagingUtils.setItemListener(this);
    }

    /**
     * Converts the flat row to its pack index and asks the paging to load that pack; a row past
     * the end maps to -1 and loads nothing.
     */
    public void scrollToItem(int flatPosition) {
        Pair<Integer, Integer> pos = this.flatToPackPosition(flatPosition);
        if (pagingEnabled && pos.first >= 0) {
            pagingUtils.loadItem(pos.first.intValue());
        }
    }

    /** The live panel told of page loads; a paging made later gets it from setPagingForLive. */
    public void setPagingListener(EffectsPanel panel) {
        if (pagingUtils != null) {
            pagingUtils.setPageListener(panel);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    public void setTouchListener(EffectAdapter.TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface TouchListener {
        EffectAdapter.TouchListener NO_OP =
                (v, event, pos) -> {
                    boolean consumed = false;
                    return consumed;
                };

        boolean onTouch(View v, MotionEvent event, int pos);
    }

    public interface ItemsListener {
        void onItemsLoaded(List<EffectItem.BaseEffectItem> items);
    }

    /**
     * Fixed by whichever constructor ran; it picks the host cast, the paging setup and the preview
     * size.
     */
    public static enum Mode {
        EDIT,
        LIVE;

        private Mode() {}
    }
}
