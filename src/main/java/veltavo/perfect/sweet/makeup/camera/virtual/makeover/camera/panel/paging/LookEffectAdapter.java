/*
 * Feeds a paged list of looks into a FlexibleAdapter, in which some pager entries are collections
 * whose children are flattened into extra rows. reloadLookItems builds the pager from an ordered
 * key list that loadLooks assembles from the panel's lists. EMPTY_LOOK is always placed first,
 * followed by promoted collections, a divider key, then downloaded, owned and default looks.
 * getPositionPair, getItem, indexOfKey and the two count methods translate between adapter rows
 * and pager indexes by walking the pager and adding child counts at collection positions.
 * Deletions update the pager and the rows together, and checkLookStatus rebuilds the expected key
 * list off the main thread to see whether a reload is needed.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import io.reactivex.disposables.Disposable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationLookHowToUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.InplaceHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.MakeupCollectionDownloader;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import app.preferences.BrandCampaignPreferences;

import checks.Preconditions2;

import io.reactivex.internal.functions.Functions;
import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.schedulers.Schedulers;

import rx.ErrorConsumers;

import app.util.CollectionUtils;

import app.zenvolia.ZenvoLiaUnit;

import app.lantetor.LookCategoryCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.store.TaskQueues;

import w.paging.PagingUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class LookEffectAdapter<T extends LookEffectItem.BaseItem> extends FlexibleAdapter<LookEffectItem.BaseItem> implements PagingUtils.ItemListener<LookEffectItem.BaseItem> {
    public static final String EMPTY_LOOK = "default_original_looks";
    /**
     * Owns the shared id lists, such as collectionEntries, downloadedIds and ownedIds, that this
     * adapter both fills and reads back.
     */
    public final PagingPanel panel;
    public final LiveCameraHost host;
    /**
     * Stays null until the first reloadLookItems; methods that guard against null report 0 or -1
     * before then, while the others assume the pager exists.
     */
    public PagingUtils<String, LookEffectItem.BaseItem> pager;
    public ConsultationLookHowToUnit.HowToListener howToListener;
    /**
     * Starts at EMPTY_LOOK and is replaced by the selected key when selection mode is entered;
     * getDefaultLookIndex maps it back to a row.
     */
    public String defaultLookGuid = EMPTY_LOOK;
    /**
     * GUIDs with an operation in flight; trackDownload adds them and the download callbacks remove
     * them when the download finishes or its files are removed.
     */
    public final Set<String> activeKeys = new HashSet<>();
    /**
     * Volatile because collectLookIds reads it on an io thread through checkLookStatus, while the
     * setter may run on another thread.
     */
    public volatile boolean promotionEnabled = true;
    public TouchListener touchListener = TouchListener.NO_OP;
    public boolean selectionMode;

    public LookEffectAdapter(@NonNull PagingPanel panel, LiveCameraHost host) {
        super(new ArrayList<LookEffectItem.BaseItem>());
        this.panel = panel;
        this.host = host;
    }

    public static boolean isCustomLook(@NonNull YMKPrimitiveData.LookData look) {
        return look.getSourceType() == YMKPrimitiveData.SourceType.CUSTOM;
    }

    public void setPromotionEnabled(boolean enabled) {
        promotionEnabled = enabled;
    }

    public boolean isPromotionEnabled() {
        return promotionEnabled;
    }

    public void resetState() {
    }

    public int getPagerSize() {
        // Counts pager entries only; collection children are not included, unlike getItemCount.
        return pager != null ? pager.getSize() : 0;
    }

    @NonNull
    public PagingPanel getPanel() {
        return panel;
    }

    public int getDefaultLookIndex() {
        return LookEffectAdapter.this.indexOfKey(defaultLookGuid);
    }

    public int getSelectedIndex() {
        // Only the first selected position is reported, and -1 means nothing is selected.
        return getSelectedItemCount() > 0 ? getSelectedPositions().get(0) : -1;
    }

    public String getKeyAt(int position) {
        // getItem returns a placeholder rather than null for out-of-range rows, so this yields the
        // placeholder's key in that case.
        return Preconditions2.checkNotNull(getItem(position)).getGuid();
    }

    public boolean isCollectionPosition(int position) {
        // Row 0 holds EMPTY_LOOK, so the promoted collections occupy pager indexes 1 through
        // collectionEntries.size(); with 2 entries, indexes 1 and 2 qualify and 0 and 3 do not.
        return !app.util.CollectionUtils.isEmpty(panel.collectionEntries) && position > 0 && position <= panel.collectionEntries.size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean hasGuid(LookEffectItem item) {
        // Items with a null or empty GUID are never removed from the pager by the delete paths.
        if (TextUtils.isEmpty(item.getGuid())) {
            return false;
        }
        return true;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // On entering selection mode, the current selection's key becomes the default look so it
        // can be located again later; the selected row index is used directly as a pager key
        // index.
        if (selectionMode && !app.util.CollectionUtils.isEmpty(pager.getKeys())) {
            int lastSelectedIndex = getSelectedIndex();
            if (lastSelectedIndex > -1 && lastSelectedIndex < pager.getSize()) {
                this.defaultLookGuid = (String) pager.getKeys().get(lastSelectedIndex);
            }
        }

        // Switches the FlexibleAdapter selection mode according to the flag, then redraws every
        // row because each row's look depends on the mode.
        setMode(selectionMode ? 0 : 1);
        notifyDataSetChanged();
    }

    public boolean isSelectionEnabled() {
        // Returns false in this class, so clearSelectionAt returns at once unless a subclass
        // overrides this.
        return false;
    }

    public void setItemSelected(int position, boolean selected) {
        Preconditions2.checkNotNull(getItem(position)).updateSelection(selected);
    }

    public void trackDownload(Disposable operator, String key) {
        // The key is marked active before the disposable is handed to the panel, which ties the
        // operation's lifetime to the panel.
        addActiveKey(key);
        panel.addDisposable(operator);
    }

    public void addActiveKey(String key) {
        activeKeys.add(key);
    }

    public void removeActiveKey(String key) {
        activeKeys.remove(key);
    }

    public boolean hasActiveKey(String key) {
        return activeKeys.contains(key);
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public void setHowToListener(ConsultationLookHowToUnit.HowToListener howToListener) {
        this.howToListener = howToListener;
    }

    public boolean isValidPosition(int position) {
        return position > -1 && position < getItemCount();
    }

    public void deleteItemAt(int position, @NonNull DoneCallback callback) {
        LookEffectItem.BaseItem item = getItem(position);
        if (item == null) {
            // A row that resolves to nothing still completes the callback, so callers waiting on
            // it are not left hanging.
            callback.onDone();
            return;
        }

        if (item.type == LookType.MAKEUP_COLLECTION) {
            deleteMakeupCollection(item, position, callback);
        } else {
            deleteSingleLook(item, position, callback);
        }
    }

    public void deleteSingleLook(LookEffectItem item, int position, @NonNull DoneCallback callback) {
        // The delete result pair's second value says whether the red dot can be hidden. doFinally
        // runs after success, error or disposal, so the row cleanup and the callback happen in
        // every case.
        panel.addDisposable(PanelDataCenter.deleteLook(item.getGuid()).map(result -> result.second)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> onDeleteComplete(item, position, callback))
                .subscribe(this::onDeleteResult, LookEffectAdapter::logDeleteError));
    }

    public void deleteMakeupCollection(LookEffectItem item, int position, @NonNull DoneCallback callback) {
        // Collections are removed as local templates rather than as looks, and errors are only
        // logged; the cleanup still runs through doFinally.
        panel.addDisposable(PanelDataCenter.removeLocalTemplate(item.getGuid())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> onLookDeleteComplete(item, position, callback))
                .subscribe(Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
    }

    private void onDeleteResult(Boolean aBoolean) throws Exception {
        Log.debug("LookEffectAdapter", "deleteItem succeed hide red dot: " + aBoolean);
        if (aBoolean) {
            panel.setRedDotVisible(false);
        }
    }

    private static void logDeleteError(Throwable throwable) throws Exception {
        Log.errorThrowable("LookEffectAdapter", "deleteItem error: ", throwable);
    }

    private void onDeleteComplete(LookEffectItem item, int position, DoneCallback callback) throws Exception {
        item.setFavorite(false);
        // The row is removed only when the pager actually dropped the key, which keeps the adapter
        // rows and the pager entries in step.
        if (hasGuid(item) && pager.remove3(item.getGuid())) {
            removeItem(position);
        }
        // A deleted shop or tree item that is still enabled is put back into the recent list.
        if (item.isShopOrTree() && ZenvoLiaUnit.isItemEnabled(item.getGuid())) {
            ZenvoLiaUnit.addRecentItem(item.getGuid());
        }
        if (panel.isEditing()) {
            removeDividerIfNeeded();
        }
        callback.onDone();
    }

    private void onLookDeleteComplete(LookEffectItem item, int position, DoneCallback callback) throws Exception {
        if (hasGuid(item) && pager.remove3(item.getGuid())) {
            removeItem(position);
        }
        // Unlike the single-look path, the divider check runs whether or not the panel is editing,
        // since removing a collection can leave the divider with nothing before it.
        removeDividerIfNeeded();
        PreferenceHelper.removeInplacePromoteCollectionId(item.getGuid());
        callback.onDone();
    }

    public void selectItem(int position) {
        if (!isValidPosition(position)) {
            // An out-of-range position clears every selection instead of toggling one.
            clearSelection();
            return;
        }

        toggleSelection(position);
        notifyDataSetChanged();

        // Notify listener anyway
        LookEffectItem.BaseItem itemAt = getItem(position);
        // The listener is told even when the toggle deselected the row; an unresolved item reports
        // an empty key.
        String key = itemAt != null ? itemAt.getGuid() : "";
        if (howToListener != null) {
            howToListener.onLookSelected(key);
        }
    }

    public void refreshPromotions() {
        // Cleared first so a purchase or a hidden-collection state leaves no stale promotions
        // behind.
        panel.collectionEntries.clear();
        if (!IAPInfo.getInstance().checkPurchaseState() && isCollectionVisible()) {
            panel.collectionEntries.addAll(InplaceHelper.getDownloadsByPlace(ShopItem.PromotionPlace.PROMOTE_NATURAL));
        }
    }

    @Override
    public void onItemsLoaded(List<LookEffectItem.BaseItem> items) {
        updateDataSet(items);
    }

    @Override
    public int getItemCount() {
        // The total is the number of pager entries plus the child count of each collection found
        // at a collection position. For example, with a pager of 4 entries and collections of 3
        // and 2 children at indexes 1 and 2, the count is 4 + 3 + 2 = 9.
        if (pager == null) {
            return 0;
        }

        int differenceCount = 0;
        for (int pos = 0; pos < pager.getSize(); pos++) {
            if (isCollectionPosition(pos)) {
                LookEffectItem.CollectionItem collectionItem = pager.getItem(pos).isPresent() && pager.getItem(pos).get() instanceof LookEffectItem.CollectionItem
                        ? ((LookEffectItem.CollectionItem) pager.getItem(pos).get()) : null;
                if (collectionItem != null) {
                    differenceCount += collectionItem.getChildCount();
                }
            }
            differenceCount++;
        }

        return differenceCount;
    }

    public List<String> getSelectedIds() {
        // The key order here defines the pager layout: promoted collection GUIDs, then a
        // "collection_divider" key only if any collections exist, then downloaded, owned and
        // default ids. reloadLookItems puts EMPTY_LOOK in front of all of them.
        List<String> ids = new LinkedList<>();
        if (promotionEnabled) {
            for (IAPListingHelper.CollectionEntry entry : panel.collectionEntries) {
                ids.add(entry.getPayload().collectionGUID);
            }

            if (!app.util.CollectionUtils.isEmpty(panel.collectionEntries)) {
                ids.add("collection_divider");
            }
        }

        ids.addAll(panel.downloadedIds);
        ids.addAll(panel.ownedIds);
        ids.addAll(panel.defaultIds);
        return ids;
    }

    @WorkerThread
    public Single<List<String>> loadLooks() {
        if (pager != null) {
            // The old pager is disposed before the new load begins, so it stops loading pages
            // while the key list is rebuilt.
            pager.dispose();
        }

        LookLists lookLists = new LookLists();
        // Each step passes on a flag while filling the same LookLists. Shop items are fetched
        // first, then the collections are synced with any sync error ignored, then the filtered
        // favourite look names fill liveIds, and finally loadLookIds writes the panel lists and
        // returns the key order.
        return Single.defer(ZenvoLiaUnit::fetchShopItemsObservable)
                .flatMap(viewedItems -> loadAvailableLookIds(lookLists, viewedItems))
                .flatMap(isSubscriber -> loadFilteredLooks(lookLists, isSubscriber))
                .flatMap(isSubscriber -> loadLookIds(lookLists, isSubscriber));
    }

    public void removeDividerIfNeeded() {
        int dividerIndex = indexOfKey("collection_divider");
        // The check only applies when the divider sits beyond row 1, so there is a row before it
        // that might be a collection.
        if (dividerIndex - 1 > 0) {
            LookEffectItem.BaseItem lastItem = getItem(dividerIndex - 1);
            if (lastItem != null && lastItem.type == LookType.MAKEUP_COLLECTION) {
                LookEffectItem.CollectionItem coll = (LookEffectItem.CollectionItem) lastItem;
                // A collection directly before the divider may end with a DIVIDER child of its
                // own; that child is removed so the divider is not drawn twice.
                LookEffectItem.BaseItem findChild = (LookEffectItem.BaseItem) coll.getSubItems().get(coll.getSubItems().size() - 1);
                if (findChild.type == LookType.DIVIDER) {
                    coll.getSubItems().remove(findChild);
                }
            }
        }

        // The divider key is dropped when it is the last pager key, so no looks follow it, or when
        // it sits at index 1 right after EMPTY_LOOK, so no collections precede it. This requires a
        // non-empty pager.
        if (Preconditions2.equal(pager.getKeys().get(pager.getSize() - 1), "collection_divider")
                || pager.getKeys().size() > 1 && Preconditions2.equal(pager.getKeys().get(1), "collection_divider")) {
            pager.remove3("collection_divider");
            removeItem(dividerIndex);
        }
    }

    public List<String> getFavoriteLookSourceTypes() {
        // Custom looks are counted among the favourite sources only when the panel allows custom
        // looks.
        if (panel.isCustomEnabled()) {
            return Lists.newArrayList(YMKPrimitiveData.SourceType.DEFAULT.name(), YMKPrimitiveData.SourceType.DOWNLOAD.name(), YMKPrimitiveData.SourceType.CUSTOM.name());
        }
        return Lists.newArrayList(YMKPrimitiveData.SourceType.DEFAULT.name(), YMKPrimitiveData.SourceType.DOWNLOAD.name());
    }

    @Override
    public LookEffectItem.BaseItem getItem(int position) {
        // Rows map to a pager index plus a child index; a child index of -1 means the pager entry
        // itself.
        Pair<Integer, Integer> pair = getPositionPair(position);
        if (pair.first >= 0) {

            Optional<LookEffectItem.BaseItem> item = pager.getItem(pair.first);
            // A non-negative child index resolves into the collection's sub-items instead of the
            // collection entry.
            if (pair.second >= 0 && item.isPresent() && item.get() instanceof LookEffectItem.CollectionItem) {
                return (LookEffectItem.BaseItem) ((LookEffectItem.CollectionItem) item.get()).getSubItems().get(pair.second);
            }
            try {
                // A page that has not loaded yet shows a placeholder keyed by its pager key. The
                // bounds test uses the adapter row count, and any failure while resolving falls
                // back to an EMPTY_LOOK placeholder.
                return item.isPresent() ? item.get() : new LookEffectItem.PlaceholderItem(isValidPosition(pair.first) ? (String) pager.getKeys().get(pair.first) : EMPTY_LOOK);
            } catch (Throwable e) {
                Log.debugThrowable("LookEffectAdapter", "", e);
                return new LookEffectItem.PlaceholderItem(EMPTY_LOOK);
            }
        } else {
            return new LookEffectItem.PlaceholderItem(EMPTY_LOOK);
        }
    }

    @Override
    public void onItemChanged(LookEffectItem.BaseItem oldTemplate, LookEffectItem.BaseItem newTemplate) {
    }

    /**
     * Walks the pager while diff holds the adapter row of the current entry. With pager
     * [EMPTY_LOOK, C, L], where C is at collection index 1 with 2 children, rows map as 0→(0,-1),
     * 1→(1,-1), 2→(1,0), 3→(1,1) and 4→(2,-1). Rows past the end give (-1,-1).
     */
    public final Pair<Integer, Integer> getPositionPair(int position) {
        int diff = 0;
        for (int i = 0; i < getPagerSize(); i++) {
            if (isCollectionPosition(i)) {
                Optional<LookEffectItem.BaseItem> currentItem = pager.getItem(i);
                LookEffectItem.CollectionItem collectionItem = currentItem.isPresent() && currentItem.get() instanceof LookEffectItem.CollectionItem
                        ? ((LookEffectItem.CollectionItem) currentItem.get()) : null;
                if (collectionItem != null) {
                    // The collection header sits at row diff and its children at diff+1 through
                    // diff+childCount, so position-diff-1 gives -1 for the header and 0-based
                    // child indexes for the rest.
                    if (diff + collectionItem.getChildCount() >= position) {
                        return new Pair<>(i, position - diff - 1);
                    }
                    diff += collectionItem.getChildCount();
                }
            }
            if (diff == position) {
                return new Pair<>(i, -1);
            }
            diff++;
        }

        return new Pair<>(-1, -1);
    }

    /**
     * Returns the adapter row of a pager key or of a child GUID. Only expanded collections add
     * their children to the row count here, whereas getPositionPair and getItemCount count the
     * children regardless.
     */
    public int indexOfKey(String key) {
        int pos = 0;
        if (pager == null || pager.getSize() <= 0) {
            return -1;
        }
        for (int i = 0; i < pager.getSize(); i++) {
            if (Preconditions2.equal(key, pager.getKeys().get(i))) {
                return pos;
            }
            if (isCollectionPosition(i)) {
                Optional<LookEffectItem.BaseItem> item = pager.getItem(i);
                LookEffectItem.CollectionItem collectionItem = item.isPresent() && item.get() instanceof LookEffectItem.CollectionItem ? ((LookEffectItem.CollectionItem) item.get()) : null;
                // Children of a collapsed collection are neither counted nor matched, so their
                // GUIDs give -1.
                if (collectionItem != null && collectionItem.isExpanded()) {
                    for (LookEffectItem.BaseItem baseItem : collectionItem.getSubItems()) {
                        pos++;
                        if (Preconditions2.equal(baseItem.getGuid(), key)) {
                            return pos;
                        }
                    }
                }
            }
            pos++;
        }
        return -1;
    }

    /**
     * Rebuilds, on the calling thread, the key list that a reload would produce, so
     * checkLookStatus can compare its size with the current rows. Promotions and shop items are
     * included only when no brand id is set.
     */
    private Collection collectLookIds() throws Exception {
        Collection<String> lookIds = new ArrayList<>();
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            if (promotionEnabled && !IAPInfo.getInstance().checkPurchaseState()) {
                List<String> promotionIds = collectOwnedKeys(InplaceHelper.getDownloadsByPlace(ShopItem.PromotionPlace.PROMOTE_NATURAL));
                lookIds.addAll(promotionIds);
                if (!app.util.CollectionUtils.isEmpty(promotionIds)) {
                    // The divider is added only when promotions exist, matching getSelectedIds.
                    lookIds.add("collection_divider");
                }
            }
            lookIds.addAll(getShopItemIds());
        }

        List<String> downloadableKeys = PanelDataCenter.LookType.getDownloadableKeys();
        lookIds.addAll(ZenvoLiaUnit.removeOwnedItemIds(PanelDataCenter.getLookIdsByType(
                downloadableKeys,
                ImmutableList.of(PanelDataCenter.SupportMode.ALL.name(), PanelDataCenter.SupportMode.LIVE.name()),
                YMKPrimitiveData.SourceType.DOWNLOAD
        )));

        lookIds.addAll(PanelDataCenter.getDefaultTemplateIds(
                ImmutableList.of(YMKPrimitiveData.SourceType.DEFAULT),
                ImmutableList.of(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.LIVE)
        ));
        return lookIds;
    }

    /**
     * Collects each collection's GUID, plus those of its children whose downloaded state matches
     * isLoaded(). checkDownloadedAsync is awaited with blockingGet, so this must not run on the
     * main thread.
     */
    public final List<String> collectOwnedKeys(Iterable<IAPListingHelper.CollectionEntry> listings) {
        List<String> ownedOrDownloadedIds = new ArrayList<>();
        for (IAPListingHelper.CollectionEntry collectionEntry : listings) {
            ownedOrDownloadedIds.add(collectionEntry.getPayload().collectionGUID);
            int keyPos = indexOfKey(collectionEntry.getPayload().collectionGUID);
            // getItem returns a placeholder for keys with no row (index -1), so only resolved
            // collections are inspected for children.
            if (!(getItem(keyPos) instanceof LookEffectItem.PlaceholderItem)) {
                LookEffectItem.CollectionItem collectionItem = ((LookEffectItem.CollectionItem) getItem(keyPos));
                if (collectionItem != null) {
                    for (LookEffectItem.BaseItem childItem : collectionItem.getSubItems()) {
                        if (((Boolean) MakeupCollectionDownloader.checkDownloadedAsync(childItem.getGuid()).blockingGet()).booleanValue() == childItem.isLoaded()) {
                            ownedOrDownloadedIds.add(childItem.getGuid());
                        }
                    }
                }
            }
        }
        return ownedOrDownloadedIds;
    }

    /**
     * Like getItemCount, but it counts each collection's sub-item list size instead of
     * getChildCount.
     */
    public int getTotalCount() {
        if (pager == null) {
            return 0;
        }

        int total = 0;
        for (int pos = 0; pos < pager.getSize(); pos++) {
            if (isCollectionPosition(pos)) {
                Optional<LookEffectItem.BaseItem> item = pager.getItem(pos);
                LookEffectItem.CollectionItem collectionItem = item.isPresent() && item.get() instanceof LookEffectItem.CollectionItem ? ((LookEffectItem.CollectionItem) item.get()) : null;
                if (collectionItem != null) {
                    total += collectionItem.getSubItems().size();
                }
            }
            total++;
        }

        return total;
    }

    public static Collection<String> getShopItemIds() {
        // Keeps the order in which ZenvoLiaUnit returns the visible shop items.
        Collection<String> shopIds = new ArrayList<>();
        for (ShopItem shopItem : ZenvoLiaUnit.getVisibleShopItems()) {
            shopIds.add(shopItem.getGuid());
        }
        return shopIds;
    }

    public Single<List<String>> fetchLookIds() {
        return PanelDataCenter.fetchLookIdsByType(
                PanelDataCenter.LookType.getDownloadableKeys(),
                ImmutableList.of(PanelDataCenter.SupportMode.ALL.name(), PanelDataCenter.SupportMode.LIVE.name()),
                YMKPrimitiveData.SourceType.DOWNLOAD
        );
    }

    public Completable syncCollections() {
        return InplaceHelper.syncIfNeeded();
    }

    public Single<Boolean> checkLookStatus() {
        // collectLookIds runs on io because collectOwnedKeys blocks; the result is true when a
        // reload is needed.
        return Single.fromCallable(this::collectLookIds)
                .subscribeOn(Schedulers.io())
                .flatMap(this::checkLookCount);
    }

    private Single<Boolean> checkLookCount(Collection collection) throws Exception {
        // The -1 discounts the EMPTY_LOOK row, which collectLookIds does not produce. If the
        // counts match, the selected look's contents are compared next.
        if (collection.size() != getTotalCount() - 1) {
            return Single.just(true);
        }
        return Single.fromCallable(this::isLookChanged);
    }

    private SingleSource<Boolean> loadAvailableLookIds(LookLists lookLists, Collection viewedItems) throws Exception {
        if (ZenvoLiaUnit.isZenvoLiaEnabled()) {
            // Shop item ids are added as downloaded ids only when the feature is enabled.
            lookLists.downloadedIds.addAll(getShopItemIds());
        }
        // Sync errors are swallowed so that a failed sync never stops the look list from loading;
        // true is then passed on as the subscriber flag.
        return syncCollections().onErrorComplete().andThen(Single.just(true));
    }

    private SingleSource<Boolean> loadFilteredLooks(LookLists lookLists, Boolean isSubscriber) throws Exception {
        return PanelDataCenter.observeFilteredLookNames(getFavoriteLookSourceTypes()).map(looks -> addLooksToList(lookLists, isSubscriber, looks));
    }

    private Single<List<String>> loadLookIds(LookLists lookLists, Boolean subscriber) throws Exception {
        // Promotions are refreshed first so that getSelectedIds below sees the current collection
        // entries.
        refreshPromotions();
        return fetchLookIds().observeOn(Schedulers.io()).map(activeGuids -> {
            List<String> defaultLooks = new ArrayList<>();
            defaultLooks.addAll(LookCategoryCache.getNonBlockedLookGuids());
            defaultLooks.addAll(isCollectionVisible() ? PanelDataCenter.getDefaultTemplateIds(
                    ImmutableList.of(YMKPrimitiveData.SourceType.DEFAULT),
                    ImmutableList.of(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.LIVE)
            ) : Collections.emptyList());
            // While custom looks are enabled or the panel is editing, the panel lists are kept as
            // they are and their current order is returned.
            if (panel.isCustomEnabled() || panel.isEditing()) {
                return getSelectedIds();
            }
            panel.downloadedIds.clear();
            panel.downloadedIds.addAll(lookLists.downloadedIds);
            panel.liveIds.clear();
            panel.liveIds.addAll(lookLists.liveIds);
            panel.ownedIds.clear();
            // Owned look ids are the fetched DOWNLOAD ids with ZenvoLiaUnit's owned items removed.
            panel.ownedIds.addAll(ZenvoLiaUnit.removeOwnedItemIds(activeGuids));
            panel.defaultIds.clear();
            panel.defaultIds.addAll(defaultLooks);
            return getSelectedIds();
        });
    }

    private SingleSource<Boolean> compareWithCurrent(List<String> ownedGuids) throws Exception {
        // Reports a change when the counts differ or any current live id is missing; duplicates in
        // either list can hide a change.
        return ownedGuids.size() != panel.liveIds.size() || !ownedGuids.containsAll(panel.liveIds) ? Single.just(true) : Single.just(false);
    }

    public Single<Boolean> updateLookIds() {
        return PanelDataCenter.observeFilteredLookNames(getFavoriteLookSourceTypes()).flatMap(this::compareWithCurrent);
    }

    /**
     * Rebuilds the pager from scratch and then selects the previously selected look again by its
     * key rather than by its row. It returns false, after logging, on any failure.
     */
    public final boolean reloadLookItems(List<String> lookIds) {
        try {
            resetState();
            LookEffectItem.BaseItem selectedItem = getSelectedIndex() != -1 ? getItem(getSelectedIndex()) : null;
            String selectedGuid = selectedItem != null ? selectedItem.getGuid() : "";
            List<String> allIds = new LinkedList<>();
            allIds.add(EMPTY_LOOK);
            allIds.addAll(lookIds);
            // The panel serves as both the page loader and the page listener, while this adapter
            // receives loaded items through onItemsLoaded.
            pager = new PagingUtils<>(allIds, this.panel, panel.getLoadExecutor());
            pager.setPageListener(panel);
            pager.setItemListener(this);
            if (!TextUtils.isEmpty(selectedGuid)) {
                selectItem(indexOfKey(selectedGuid));
            }
            notifyDataSetChanged();
            return true;
        } catch (Throwable th) {
            Log.warnThrowable("LookEffectAdapter", "setLookItems failed! ", th);
            return false;
        }
    }

    private static Boolean addLooksToList(LookLists lookLists, Boolean subscriber, List items) {
        lookLists.liveIds.addAll(items);
        return subscriber;
    }

    @WorkerThread
    public boolean isLookChanged() {
        LookEffectItem.BaseItem filteredLookItem = getItem(getSelectedIndex());
        if (filteredLookItem == null) {
            return false;
        }
        // True when the selected look differs from its stored color set source.
        // False when nothing resolves.
        return !filteredLookItem.getLook().equals(PanelDataCenter.getColorSetSource(filteredLookItem.getGuid()));
    }

    public static boolean isCollectionVisible() {
        // Collections show when there is no brand id or the brand shows categories, and never
        // while brand campaign mode is on.
        return (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() || ConsultationModeUnit.getCurrentBrandSetting().showCategories) && !BrandCampaignPreferences.getInstance().isBrandCampaignMode();
    }

    public Completable reloadLooksSingle() {
        // The load runs on io and the pager swap on the main thread, all as one task on the shared
        // TaskQueues queue.
        return TaskQueues.INSTANCE.getQueue().enqueue(loadLooks().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(this::reloadLookItems).toCompletable());
    }

    public void clearSelectionAt(int position) {
        if (!isSelectionEnabled())
            return;
        LookEffectItem.BaseItem pickerItem = getItem(position);
        if (pickerItem == null) {
            return;
        }
        pickerItem.setFavorite(false);
        // The row is removed only if the pager actually dropped the key.
        if (hasGuid(pickerItem) && pager.remove3(pickerItem.getGuid())) {
            removeItem(position);
            notifyDataSetChanged();
        }
    }

    public interface TouchListener {
        /**
         * Claims no touch, so rows keep their default handling until a real listener is set.
         */
        TouchListener NO_OP = (v, event, position) -> none(v, event, position);

        static boolean none(View view, MotionEvent event, int position) {
            return false;
        }

        boolean onTouch(View v, MotionEvent event, int position);
    }

    public interface DoneCallback {
        void onDone();
    }

    /**
     * Only looks whose item says so can be deleted; CameraLookAdapter narrows this by look type.
     */
    public boolean isDeletable(LookEffectItem effectItem) {
        return effectItem instanceof LookEffectItem.BaseItem && ((LookEffectItem.BaseItem) effectItem).isDeletable();
    }

    /**
     * The lists one load of the premium or favorite entry fills; copied into the panel while that
     * entry is still selected.
     */
    public static class LookItemList {
        public final List<IAPListingHelper.CollectionEntry> makeupCollections = new ArrayList<>();
        public final List<String> premiumLooks = new ArrayList<>();
        public final List<String> favoriteLooks = new ArrayList<>();
        public final List<String> cloudShopLooks = new ArrayList<>();
        public final List<String> downloadLooks = new ArrayList<>();
    }

    /**
     * Scratch lists for one loadLooks run: shop and filtered results are gathered here and copied
     * into the panel only at the end of loadLookIds.
     */
    public static class LookLists {
        public List<String> defaultIds = new ArrayList<>();
        public List<String> customIds = new ArrayList<>();
        public List<String> downloadedIds = new ArrayList<>();
        public List<String> liveIds = new ArrayList<>();
        public List<IAPListingHelper.CollectionEntry> promotionItems = new ArrayList<>();
        public List<String> pendingIds = new ArrayList<>();
    }
}
