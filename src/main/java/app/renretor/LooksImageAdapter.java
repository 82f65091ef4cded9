/*
 * A RecyclerView adapter that shows makeup looks as a grid of rows and reports row clicks to
 * listeners. The current LookMode supplies three RxJava Singles: default guids, the tab's own
 * guids and collections. startLoad combines them into LookSections, and applySections sorts these
 * into typed lists, joins them and drops hidden guids into the top-level list. rows() then
 * flattens that list, inserting the children of each expanded collection, and every position-based
 * query rebuilds it. Selection, pending downloads and favourites live in adapter fields and are
 * redrawn through notify calls. A static initial position is shared by all instances and consumed
 * by the next successful load.
 */
package app.renretor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar;

import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.ids.YmkDatabase;
import app.util.ViewThrottler;
import app.content.MakeupImageLoader;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.zenvolia.ZenvoLiaUnit;
import response.HowToPostMappingResponse;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem;
import java.util.Locale;
import java.util.Map;

/**
 * The look grid of the photo-edit and camera look panels (also named lookgrid.LooksAdapter): one row per look,
 * plus the children of each expanded collection. A LookMode (tab) loads the look guids; the items are kept in
 * typed lists (front special, custom, premium, deletable) and shown in that order. Clicks and long clicks go to
 * the listeners with the adapter position; the selected row is checked.
 */
public class LooksImageAdapter<T extends LooksImageAdapter.LookItem> extends RecyclerView.Adapter<LooksImageAdapter.ViewHolder> {

    /**
     * Log tag for load failures in startLoad.
     */
    private static final String TAG = "LooksImageAdapter";

    /**
     * Shared tab instances: the name is what toString returns, and the type filters guids and
     * builds the toolbar tab.
     */
    public static final LookMode NATURAL_TAB = new TypeLookMode("natural", PanelDataCenter.LookType.NATURAL);
    public static final LookMode COSTUME_TAB = new TypeLookMode("costume", PanelDataCenter.LookType.COSTUME);
    public static final LookMode MY_LOOKS_TAB = new TypeLookMode("my_looks", PanelDataCenter.LookType.USERMADE);
    public static final LookMode PREMIUM_TAB = new TypeLookMode("premium", PanelDataCenter.LookType.PREMIUM);

    /** Position the next adapter selects once its looks are loaded (-1: none). */
    private static int initialPosition = -1;

    /**
     * Falls back to the grid's own context when the caller passes null.
     */
    public final Context mContext;
    public final RecyclerView gridView;
    public final OnItemClickListener clickListener;
    public final OnItemLongClickListener longClickListener;
    public final ViewThrottler throttle;

    /**
     * Filled by applySections and joined in this order by getAllLooks; membership checks use
     * contains, which compares by equals, and LookItem does not override it.
     */
    public final List<LookItem> frontSpecialLooks = new ArrayList<>();
    public final List<LookItem> customLooks = new ArrayList<>();
    public final List<LookItem> premiumLooks = new ArrayList<>();
    public final List<LookItem> deletableLooks = new ArrayList<>();
    /**
     * setLooks skips these guids, so isHiddenAt can only be true for a guid added here after the
     * last setLooks.
     */
    public final List<String> hiddenGuids = new ArrayList<>();
    /**
     * Top-level rows after hidden filtering; rows() expands collections from this list, not from
     * the typed lists.
     */
    private final List<LookItem> looks = new ArrayList<>();
    /**
     * Guids marked as downloading; onBindViewHolder reads this set to show the progress bar.
     */
    private final Set<String> pendingGuids = new HashSet<>();
    /**
     * Insertion order is kept, so favourites come back in the order they were added.
     */
    private final Set<String> favoriteGuids = new LinkedHashSet<>();

    @Nullable
    public LoadListener dataListener;
    @Nullable
    public OnItemClickListener deleteClickListener;
    @Nullable
    public OnDownloadListener downloadListener;
    @Nullable
    public OnHowToClickListener howToClickListener;
    /**
     * Starts on the natural tab; changing it has no effect until the next startLoad.
     */
    private LookMode lookMode = NATURAL_TAB;
    /**
     * A row index into rows(), -1 for none; it keeps pointing at whichever row sits there after a
     * later expand, collapse or reload.
     */
    private int selectedPosition = -1;
    /**
     * Set only through setAppliedPosition, which also moves the selection.
     */
    private int appliedPosition = -1;
    private boolean editMode;
    private boolean compact;
    /**
     * Read by the click lambdas at click time, so toggling it needs no redraw.
     */
    private boolean interactive = true;
    /** The community's how-to post of each look (lowercased look guid), loaded with the looks. */
    private Map<String, HowToPostMappingResponse.Entry> howToPosts = Collections.emptyMap();

    public LooksImageAdapter(@Nullable Context context, @NonNull RecyclerView gridView, OnItemClickListener clickListener,
            OnItemLongClickListener longClickListener, ViewThrottler throttle) {
        // Uses the grid's context when none is given, so mContext is non-null whenever gridView
        // is.
        this.mContext = context != null ? context : gridView.getContext();
        this.gridView = gridView;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.throttle = throttle;
    }

    // ---- looks and modes ----

    public LookMode getLookMode() {
        return lookMode;
    }

    public void setLookMode(@NonNull LookMode mode) {
        // Does not reload; call startLoad afterwards to show the new tab's looks.
        lookMode = mode;
    }

    /** Alias used by the toolbar: switches the tab and reloads, once the toolbar has made the tab's handler current. */
    public void setTab(@NonNull LookMode mode) {
        lookMode = mode;
        // Posting defers the load until the current main-thread message finishes, so whatever the
        // caller does after setTab returns runs before startLoad.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(this::startLoad);
    }

    public MakeupLooksBottomToolbar.LookTab getLookTab() {
        // For BaseLookMode tabs this builds a new LookTab on every call.
        return lookMode.getToolbarState();
    }

    public PanelDataCenter.LookType getLookType() {
        return lookMode.getType();
    }

    /** Alias of setLookMode (the edit panel's name). */
    public void setMode(@NonNull LookMode mode) {
        lookMode = mode;
    }

    /** The tab the toolbar shows for the current mode. */
    public MakeupLooksBottomToolbar.LookTab getLookData() {
        return lookMode.getToolbarState();
    }

    public void setDataListener(@Nullable LoadListener listener) {
        dataListener = listener;
    }

    /** The looks in display order: front special, custom, premium, then deletable ones. */
    public List<T> getAllLooks() {
        // Sized to the exact total; a new list each call, so editing the result does not touch the
        // adapter's lists.
        List<LookItem> all = new ArrayList<>(frontSpecialLooks.size() + customLooks.size() + premiumLooks.size() + deletableLooks.size());
        all.addAll(frontSpecialLooks);
        all.addAll(customLooks);
        all.addAll(premiumLooks);
        all.addAll(deletableLooks);
        // An unchecked cast: the elements are plain LookItem objects and are not checked against
        // T.
        return cast(all);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> cast(List<?> list) {
        return (List<T>) list;
    }

    public void setLooks(@NonNull List<? extends LookItem> items) {
        // Copying first matters when items is the looks list itself, as the clear below would
        // otherwise empty the source before it is read.
        List<LookItem> copy = new ArrayList<>(items);
        looks.clear();
        for (LookItem item : copy) {
            // Hidden guids are dropped here only; the typed lists still hold them.
            if (!hiddenGuids.contains(item.getGuid())) {
                looks.add(item);
            }
        }
        // A full redraw, since both the row count and the order can change.
        notifyDataSetChanged();
    }

    /** Alias of setLooks. */
    public void setItems(@NonNull List<? extends LookItem> items) {
        setLooks(items);
    }

    public void clearLists() {
        // Does not notify; applySections follows with setLooks, which does.
        frontSpecialLooks.clear();
        customLooks.clear();
        premiumLooks.clear();
        deletableLooks.clear();
        looks.clear();
    }

    /**
     * Default guids first, then the mode's own guids; collections of the mode come last as collection items.
     */
    public Single<LookSections> loadSectionsFromMode(boolean forceUpdateCollection) {
        // The mode is captured once, so all three loads come from the same tab even if lookMode
        // changes while they run.
        final LookMode mode = lookMode;
        // The loads run in sequence, defaults then own guids then collections; an error in any one
        // fails the whole Single.
        return mode.loadDefaultGuids().flatMap(defaults -> mode.loadGuids().flatMap(guids -> mode.loadCollections().map(collections -> {
            LookSections sections = new LookSections();
            sections.defaultLooks.addAll(buildLooks(defaults));
            List<String> own = new ArrayList<>(guids);
            // A guid in both lists stays only in the default section: defaults [a] and guids [a,
            // b] leave own as [b].
            own.removeAll(defaults);
            sections.looks.addAll(buildLooks(own));
            // Copied into a List because buildCollectionItems takes a List, not a Collection.
            sections.collections.addAll(buildCollectionItems(new ArrayList<>(collections)));
            return sections;
        })));
    }

    @SuppressLint("CheckResult")
    public void startLoad() {
        if (dataListener != null) {
            // onLoadStart is always called here; onLoadFinish follows on both success and error.
            dataListener.onLoadStart();
        }
        // Runs independently of the section load, so how-to lookups may still see the old map when
        // the new rows first show.
        loadHowToPosts();
        loadSectionsFromMode(false)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applySections, e -> {
                    // On failure the lists are left as they were; only the listener is told the
                    // load ended.
                    android.util.Log.e(TAG, "startLoad", e);
                    if (dataListener != null) {
                        dataListener.onLoadFinish();
                    }
                });
    }

    private void applySections(LookSections sections) {
        clearLists();
        frontSpecialLooks.addAll(sections.defaultLooks);
        for (LookItem item : sections.looks) {
            // Looks with the CUSTOM source type go to customLooks; every other own look counts as
            // deletable.
            if (item.getLookData().getSourceType() == YMKPrimitiveData.SourceType.CUSTOM) {
                customLooks.add(item);
            } else {
                deletableLooks.add(item);
            }
        }
        // Collections are placed in premiumLooks, so in display order they come before the
        // deletable looks.
        premiumLooks.addAll(sections.collections);
        // Rebuilds the visible rows: front special, custom, collections, then deletable, with
        // hidden guids removed.
        setLooks(getAllLooks());
        // A pending initial position is applied once and cleared; because it is static, whichever
        // adapter finishes a load first takes it.
        if (initialPosition >= 0) {
            setSelectedPosition(initialPosition);
            initialPosition = -1;
        }
        if (dataListener != null) {
            dataListener.onLoadFinish();
        }
    }

    private void loadHowToPosts() {
        // Only a successful load replaces the map; until then lookups use the previous map, empty
        // at first.
        FutureCallbacks.addCallback(MakeupImageLoader.loadMakeupItemMap(),
                new DefaultFutureCallback<Map<String, HowToPostMappingResponse.Entry>>() {
                    @Override
                    public void onSuccess(Map<String, HowToPostMappingResponse.Entry> map) {
                        howToPosts = map;
                    }
                });
    }

    public boolean hasHowToPost(@Nullable String lookGuid) {
        // Lowercasing with Locale.US gives locale-independent case rules, so a mixed-case guid
        // matches the lowercased keys.
        return lookGuid != null && howToPosts.containsKey(lookGuid.toLowerCase(Locale.US));
    }

    /** The id of the look's how-to post; 0 when it has none. */
    public long getPostId(@Nullable String lookGuid) {
        HowToPostMappingResponse.Entry entry = lookGuid != null ? howToPosts.get(lookGuid.toLowerCase(Locale.US)) : null;
        // The entry's tutorialLink is returned as the post id, or 0 when there is no entry or the
        // guid is null.
        return entry != null ? entry.tutorialLink : 0L;
    }

    /** The shop-the-look item of the look (its hot-sale products), null when it has none. */
    @Nullable
    public ShopItem getShopInfo(@Nullable String lookGuid) {
        // Delegates to ZenvoLiaUnit; a null guid is passed on as is.
        return ZenvoLiaUnit.findShopItem(lookGuid);
    }

    /** Flat rows: each look, then the children of an expanded collection. */
    private List<LookItem> rows() {
        // Rebuilt on every call, so getItem, getCount and indexOfGuid each walk all looks. For
        // looks [A, C expanded with children x and y, B] the rows are [A, C, x, y, B], and
        // position 2 is x.
        List<LookItem> rows = new ArrayList<>();
        for (LookItem look : looks) {
            rows.add(look);
            if (look instanceof CollectionLookItem && ((CollectionLookItem) look).isExpanded()) {
                // Only one level is flattened: children are added as they are, even if a child is
                // itself an expanded collection.
                rows.addAll(((CollectionLookItem) look).getChildren());
            }
        }
        return rows;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        List<LookItem> rows = rows();
        // Positions outside the rows give null rather than throwing.
        return position >= 0 && position < rows.size() ? (T) rows.get(position) : null;
    }

    public int getCount() {
        return rows().size();
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public YMKPrimitiveData.LookData getLookAt(int position) {
        LookItem item = getItem(position);
        // An invalid position yields LookData.EMPTY, so this and its aliases never return null.
        return item != null ? item.getLookData() : YMKPrimitiveData.LookData.EMPTY;
    }

    @Nullable
    public YMKPrimitiveData.LookData getLookData(int position) {
        return getLookAt(position);
    }

    public boolean isCustom(int position) {
        return isCustomLook(position);
    }

    public YMKPrimitiveData.LookData getLook(int position) {
        return getLookAt(position);
    }

    @Nullable
    public String getGuidAt(int position) {
        LookItem item = getItem(position);
        return item != null ? item.getGuid() : null;
    }

    public int indexOfGuid(@Nullable String guid) {
        List<LookItem> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            // A null guid never matches and gives -1; when a guid appears more than once, the
            // first row wins.
            if (rows.get(i).getGuid().equals(guid)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(@Nullable String guid) {
        return indexOfGuid(guid);
    }

    public boolean removeLook(@Nullable String guid) {
        boolean removed = false;
        // Also clears the top-level list, so the row disappears without a setLooks; children
        // inside collections are not searched.
        for (List<LookItem> list : Collections.unmodifiableList(java.util.Arrays.asList(frontSpecialLooks, customLooks, premiumLooks, deletableLooks, looks))) {
            // Walking backwards keeps indices valid after a removal and removes every duplicate.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getGuid().equals(guid)) {
                    list.remove(i);
                    removed = true;
                }
            }
        }
        // Redraws only when something was actually removed.
        if (removed) {
            notifyDataSetChanged();
        }
        return removed;
    }

    public boolean isHiddenAt(int position) {
        LookItem item = getItem(position);
        return item != null && hiddenGuids.contains(item.getGuid());
    }

    /** A collection row heads its children: it has no look of its own. */
    public boolean isHeader(int position) {
        return getItem(position) instanceof CollectionLookItem;
    }

    public boolean isUndeletable(int position) {
        LookItem item = getItem(position);
        // Positions with no item count as undeletable; an item is deletable only if it sits in the
        // deletable or custom list.
        return item == null || !(deletableLooks.contains(item) || customLooks.contains(item));
    }

    public boolean isSavable(int position) {
        LookItem item = getItem(position);
        // Collection rows, dividers and looks that still need buying cannot be saved.
        return item != null && item.isSelectable() && !item.isGroup() && !item.requiresPurchase();
    }

    /** The rows in display order (what setItems takes back after the lists changed). */
    public List<T> buildItems() {
        return getAllLooks();
    }

    public boolean hasDeletableItems() {
        return !deletableLooks.isEmpty() || !customLooks.isEmpty();
    }

    public boolean isCustomLook(int position) {
        LookItem item = getItem(position);
        return item != null && customLooks.contains(item);
    }

    public boolean isDownloadable(int position) {
        LookItem item = getItem(position);
        // True only for a look that can be downloaded and is not yet on the device.
        return item != null && item.getLookData().isDownloadable() && !item.getLookData().isDownloaded();
    }

    // ---- selection and state ----

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Redraws only the old and new rows; when both are the same index, that row is redrawn
        // twice.
        int old = selectedPosition;
        selectedPosition = position;
        // -1 (no selection) is skipped so no invalid row is notified.
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Nullable
    public YMKPrimitiveData.LookData getSelectedLook() {
        // With no selection this returns LookData.EMPTY, not null.
        return getLookAt(selectedPosition);
    }

    public void setAppliedPosition(int position) {
        appliedPosition = position;
        // Applying a look always selects it as well.
        setSelectedPosition(position);
    }

    public int getAppliedPosition() {
        return appliedPosition;
    }

    public static void setInitialPosition(int position) {
        // Static: the next adapter to finish a load selects this row and resets it to -1.
        initialPosition = position;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // A full redraw so every row rebinds after the flag changes.
        notifyDataSetChanged();
    }

    public boolean isCompact() {
        return compact;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
        notifyDataSetChanged();
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setLoadListener(@Nullable LoadListener listener) {
        dataListener = listener;
    }

    public void setOnDownloadListener(@Nullable OnDownloadListener listener) {
        downloadListener = listener;
    }

    public void setOnHowToClickListener(@Nullable OnHowToClickListener listener) {
        howToClickListener = listener;
    }

    public void setOnDeleteClickListener(@Nullable OnItemClickListener listener) {
        deleteClickListener = listener;
    }

    // ---- downloads and favourites ----

    public void markDownloading(@NonNull String guid) {
        // The guid is added even if it has no row yet; the progress bar shows once a row for it is
        // bound.
        pendingGuids.add(guid);
        notifyItemChanged(indexOfGuid(guid));
    }

    public boolean isDownloading(@Nullable String guid) {
        return pendingGuids.contains(guid);
    }

    public void cancelDownloading(@Nullable String guid) {
        // A full redraw, because the look's row may have moved since the download began.
        removePending(guid);
        notifyDataSetChanged();
    }

    public boolean isPending(@Nullable String guid) {
        return pendingGuids.contains(guid);
    }

    public void removePending(@Nullable String guid) {
        // Does not redraw; cancelDownloading adds the redraw.
        pendingGuids.remove(guid);
    }

    /** Shows the download progress (0..1) on the row of the look, if it is on screen. */
    public void updateDownloadProgress(@Nullable String guid, @Nullable RecyclerView view, double progress) {
        // Updates only an on-screen holder directly, with no notify; any rebind sets the bar's
        // visibility again from pendingGuids.
        int position = indexOfGuid(guid);
        if (view == null || position < 0) {
            return;
        }
        RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(position);
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).setProgress(progress);
        }
    }

    public boolean isFavorite(@Nullable String guid) {
        return favoriteGuids.contains(guid);
    }

    public boolean isFavorite(int position) {
        return isFavorite(getGuidAt(position));
    }

    /** The favourite look guids of the edit modes, read on the calling thread (subscribe on io). */
    public Single<FavoriteResult> loadFavorites(boolean deleted) {
        // fromCallable queries the database on the subscribing thread; the deleted flag is just
        // carried into the result.
        return Single.fromCallable(() -> new FavoriteResult(favorite.look.db.FavoriteLookInfoDao.getGuidsBySupportModes(
                YmkDatabase.getReadableDatabase(),
                java.util.Arrays.asList(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.EDIT)), deleted));
    }

    public void setFavoriteResult(@NonNull FavoriteResult result) {
        // Replaces the whole set rather than merging, then redraws every row.
        favoriteGuids.clear();
        favoriteGuids.addAll(result.guids);
        notifyDataSetChanged();
    }

    public void addFavorite(@NonNull String guid) {
        // Adds one guid and redraws only its row.
        favoriteGuids.add(guid);
        notifyItemChanged(indexOfGuid(guid));
    }

    // ---- collections ----

    public List<CollectionLookItem> getGroups() {
        // Only top-level collections are returned; children are never scanned for groups.
        List<CollectionLookItem> groups = new ArrayList<>();
        for (LookItem look : looks) {
            if (look instanceof CollectionLookItem) {
                groups.add((CollectionLookItem) look);
            }
        }
        return groups;
    }

    public List<CollectionLookItem> getExpandedGroups() {
        List<CollectionLookItem> groups = new ArrayList<>();
        for (CollectionLookItem group : getGroups()) {
            if (group.isExpanded()) {
                groups.add(group);
            }
        }
        return groups;
    }

    public void expandGroup(@NonNull CollectionLookItem group) {
        group.setExpanded(true);
        // A full redraw, because expanding inserts the children as new rows and shifts every later
        // position.
        notifyDataSetChanged();
    }

    /**
     * Non-collection positions and invalid positions are ignored.
     */
    public void expandGroupAt(int position) {
        LookItem item = getItem(position);
        if (item instanceof CollectionLookItem) {
            expandGroup((CollectionLookItem) item);
        }
    }

    public void collapseGroupAt(int position) {
        LookItem item = getItem(position);
        if (item instanceof CollectionLookItem) {
            ((CollectionLookItem) item).setExpanded(false);
            notifyDataSetChanged();
        }
    }

    /** Expands or collapses the collection at the position. */
    public void updateGroupState(int position, boolean expanded) {
        LookItem item = getItem(position);
        if (item instanceof CollectionLookItem) {
            ((CollectionLookItem) item).setExpanded(expanded);
            notifyDataSetChanged();
        }
    }

    /** Forgets which collections were open, without redrawing (the next setItems does). */
    public void clearExpandState() {
        // Changes the flags only; the row count stays stale until something notifies.
        for (CollectionLookItem group : getGroups()) {
            group.setExpanded(false);
        }
    }

    /** Marks the look at the position applied; scroll asks the grid to bring it into view. */
    public void notifyLookApplied(int position, boolean scroll) {
        // The position is a row index into rows(); applying also moves the selection.
        setAppliedPosition(position);
        if (scroll && position >= 0) {
            // Scrolls only on request and only for a real row index.
            gridView.smoothScrollToPosition(position);
        }
    }

    public void collapseAll() {
        for (CollectionLookItem group : getGroups()) {
            group.setExpanded(false);
        }
        notifyDataSetChanged();
    }

    // ---- views ----

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A single view type: every row, collection headers included, uses the same cell.
        return new ViewHolder(ViewHolder.createView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A position with no item leaves the holder as it was last bound.
        LookItem item = getItem(position);
        if (item == null) {
            return;
        }
        // The row is shown selected when its index equals selectedPosition.
        holder.bind(item, position == selectedPosition, isDownloading(item.getGuid()));
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not at bind time, because rows can
            // shift after binding; NO_POSITION means the row is being removed or laid out.
            int p = holder.getAdapterPosition();
            if (interactive && p != RecyclerView.NO_POSITION && clickListener != null) {
                clickListener.onItemClick(v, p);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int p = holder.getAdapterPosition();
            // Returns false when not interactive or unhandled, so the click is not treated as
            // consumed.
            return interactive && p != RecyclerView.NO_POSITION && longClickListener != null && longClickListener.onItemLongClick(v, p);
        });
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <VH extends RecyclerView.ViewHolder> VH findViewHolder(@Nullable RecyclerView view, int position) {
        // An unchecked cast: a holder of another type fails at the caller's assignment, not here.
        return view != null ? (VH) view.findViewHolderForAdapterPosition(position) : null;
    }

    /** One look item per guid, the look data read from the template tables. */
    public static List<LookItem> buildLooks(@NonNull Collection<String> guids) {
        // One item per guid, in the given order; duplicate guids give duplicate items.
        List<LookItem> items = new ArrayList<>(guids.size());
        for (String guid : guids) {
            items.add(new LookItem(PanelDataCenter.getColorSetSource(guid)));
        }
        return items;
    }

    /** One collection item per entry; its looks are its children, added later by the mode. */
    public static List<LookItem> buildCollectionItems(@NonNull List<IAPListingHelper.CollectionEntry> entries) {
        List<LookItem> items = new ArrayList<>(entries.size());
        for (IAPListingHelper.CollectionEntry entry : entries) {
            // Each item starts with no children and collapsed.
            items.add(new CollectionLookItem(entry));
        }
        return items;
    }

    // ---- nested types ----

    public interface OnItemClickListener {
        /**
         * The position is the adapter position at click time, an index into rows().
         */
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * Returning true consumes the long click.
         */
        boolean onItemLongClick(View view, int position);
    }

    public interface OnHowToClickListener {
        void onHowToClick(String lookGuid);
    }

    /** Raw touches on a row (the toolbar's long-press tracking). */
    public interface OnItemTouchListener {
        boolean onTouch(View view, android.view.MotionEvent event, int position);
    }

    public interface LoadListener {
        /**
         * Called before the section load starts; onLoadFinish follows on success or error.
         */
        void onLoadStart();

        void onLoadFinish();
    }

    public interface OnDownloadListener {
        void onDownload(View view, int position);
    }

    /** A tab of the look panel: where its looks come from. */
    public interface LookMode {
        /**
         * loadSectionsFromMode subscribes to loadDefaultGuids, loadGuids and loadCollections in
         * that order.
         */
        Single<List<String>> loadDefaultGuids();

        Single<Collection<IAPListingHelper.CollectionEntry>> loadCollections();

        Single<List<String>> loadGuids();

        /** The collections the tab shows (its premium packs). */
        Single<Collection<IAPListingHelper.CollectionEntry>> getCollections();

        /**
         * For BaseLookMode tabs this depends only on loadGuids, not on default guids or
         * collections.
         */
        Single<Boolean> isEmpty();

        boolean shouldHighlightMore();

        MakeupLooksBottomToolbar.LookTab getToolbarState();

        PanelDataCenter.LookType getType();
    }

    public abstract static class BaseLookMode implements LookMode {
        public final String name;

        protected BaseLookMode(String name) {
            this.name = name;
        }

        /** The looks shown first: those a link left pending (LookCategoryCache), as the camera lists them, of the tab's type and made for photos (as the tab's own list keeps). */
        @Override
        public Single<List<String>> loadDefaultGuids() {
            return Single.fromCallable(() -> {
                List<String> pending = app.lantetor.LookCategoryCache.getNonHiddenLookGuids();
                // Keeps only guids of this tab's type that support edit mode; the list returned by
                // the cache must be mutable for removeIf.
                pending.removeIf(guid -> PanelDataCenter.getLookType(guid) != getType()
                        || !PanelDataCenter.isEditSupported(guid, com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.defaultContext()));
                return pending;
            }).subscribeOn(YmkDatabase.queryScheduler);
        }

        @Override
        public Single<Collection<IAPListingHelper.CollectionEntry>> loadCollections() {
            // By default a tab has no collections.
            return Single.just(Collections.emptyList());
        }

        @Override
        public Single<List<String>> loadGuids() {
            return Single.just(Collections.emptyList());
        }

        @Override
        public Single<Collection<IAPListingHelper.CollectionEntry>> getCollections() {
            // By default the same Single as loadCollections.
            return loadCollections();
        }

        @Override
        public Single<Boolean> isEmpty() {
            // A tab counts as empty when its own guids are empty, even if it has default looks.
            return loadGuids().map(List::isEmpty);
        }

        public boolean hasRedIcon() {
            return false;
        }

        @Override
        public boolean shouldHighlightMore() {
            // Highlights only when hasRedIcon is true, which is false unless a subclass overrides
            // it.
            return hasRedIcon();
        }

        @Override
        public MakeupLooksBottomToolbar.LookTab getToolbarState() {
            // Builds the toolbar tab from this mode's type.
            return new MakeupLooksBottomToolbar.LookTab(getType());
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The looks of one look type supported in edit mode. */
    public static class TypeLookMode extends BaseLookMode {
        private final PanelDataCenter.LookType type;

        public TypeLookMode(String name, PanelDataCenter.LookType type) {
            super(name);
            this.type = type;
        }

        @Override
        public Single<List<String>> loadGuids() {
            // The NONE type has no looks of its own.
            if (type == PanelDataCenter.LookType.NONE) {
                return Single.just(Collections.emptyList());
            }
            // Nothing is queried until subscribed; the Single only describes the download-source
            // query.
            final Single<List<String>> downloaded = loadGuids(YMKPrimitiveData.SourceType.DOWNLOAD);
            // My Looks: the user's own looks, then the user-made looks downloaded (a shared look's link).
            return type != PanelDataCenter.LookType.USERMADE ? downloaded : loadGuids(YMKPrimitiveData.SourceType.CUSTOM)
                    .zipWith(downloaded, (mine, shared) -> { mine.addAll(shared); return mine; });
        }

        private Single<List<String>> loadGuids(YMKPrimitiveData.SourceType source) {
            // Filters by type name, by the ALL and EDIT support mode names, and by the given
            // source.
            return PanelDataCenter.getLookIdsSingle(Collections.singletonList(type.name()),
                    java.util.Arrays.asList(PanelDataCenter.SupportMode.ALL.name(), PanelDataCenter.SupportMode.EDIT.name()), source);
        }

        @Override
        public PanelDataCenter.LookType getType() {
            return type;
        }
    }

    public static final class FavoriteResult {
        public final List<String> guids;
        /** Whether the load follows a deletion. */
        public final boolean deleted;

        public FavoriteResult(@NonNull Collection<String> guids, boolean deleted) {
            // Copies the guids so later changes to the caller's collection do not reach the
            // result.
            this.guids = new ArrayList<>(guids);
            this.deleted = deleted;
        }
    }

    public static final class LookSections {
        /**
         * Filled once by loadSectionsFromMode and read once by applySections.
         */
        public final List<LookItem> defaultLooks = new ArrayList<>();
        public final List<LookItem> looks = new ArrayList<>();
        public final List<LookItem> collections = new ArrayList<>();
    }

    /** One row: a look. */
    public static class LookItem {
        private final YMKPrimitiveData.LookData lookData;
        @Nullable
        private android.net.Uri thumbnail;

        public LookItem(@NonNull YMKPrimitiveData.LookData lookData) {
            // The look data is fixed for the item's lifetime; only the thumbnail can change.
            this.lookData = lookData;
        }

        public YMKPrimitiveData.LookData getData() {
            return getLookData();
        }

        public YMKPrimitiveData.LookData getLookData() {
            return lookData;
        }

        public String getGuid() {
            return lookData.getGuid();
        }

        @Nullable
        public android.net.Uri getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(@Nullable android.net.Uri thumbnail) {
            this.thumbnail = thumbnail;
        }

        public boolean isPremium() {
            return lookData.isPremium();
        }

        public boolean requiresPurchase() {
            return lookData.requiresPurchase();
        }

        public boolean isGroup() {
            // Only CollectionLookItem overrides this to true.
            return false;
        }

        /** A premium look offered to try without buying it. */
        public boolean isFreeSample() {
            // True for a premium look that does not need buying; a premium look that needs buying
            // gives false.
            return lookData.isPremium() && !lookData.requiresPurchase();
        }

        /** A look shown under its premium collection. */
        public boolean isCollectionMember() {
            // Based on the runtime type, so only PremiumItem rows count.
            return this instanceof PremiumItem;
        }

        public boolean isSelectable() {
            return true;
        }

        public boolean isUserMade() {
            // Matches the same CUSTOM test applySections uses to fill customLooks.
            return lookData.getSourceType() == YMKPrimitiveData.SourceType.CUSTOM;
        }
    }

    /** A premium collection: expands into its looks. */
    public static class CollectionLookItem extends LookItem {
        private final IAPListingHelper.CollectionEntry entry;
        private final List<LookItem> children = new ArrayList<>();
        private boolean expanded;

        public CollectionLookItem(IAPListingHelper.CollectionEntry entry) {
            // Uses EMPTY look data, so its name, source type and download state come from EMPTY.
            super(YMKPrimitiveData.LookData.EMPTY);
            this.entry = entry;
        }

        @Override
        public String getGuid() {
            // The row's guid is the collection guid, which indexOfGuid and removeLook compare
            // against.
            return getCollectionGuid();
        }

        public String getCollectionGuid() {
            // An empty string when the entry, its payload or the payload's guid is null.
            return entry != null && entry.getPayload() != null && entry.getPayload().collectionGUID != null
                    ? entry.getPayload().collectionGUID : "";
        }

        public veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper.Payload getPayload() {
            // Reads the entry directly, so it requires a non-null entry.
            return entry.getPayload();
        }

        public IAPListingHelper.CollectionEntry getEntry() {
            return entry;
        }

        public List<LookItem> getChildren() {
            // The live list: changes show up on the next rows() call.
            return children;
        }

        public void addChild(@NonNull LookItem child) {
            children.add(child);
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            // Changes only the flag; the adapter methods that call it do the redraw.
            this.expanded = expanded;
        }

        @Override
        public boolean isGroup() {
            return true;
        }

        @Override
        public boolean isPremium() {
            // Collections always count as premium, whatever their look data says.
            return true;
        }
    }

    /** A look of a premium collection, shown under it. */
    public static class PremiumItem extends LookItem {
        private final String collectionGuid;

        public PremiumItem(@NonNull YMKPrimitiveData.LookData lookData, @NonNull String collectionGuid) {
            super(lookData);
            this.collectionGuid = collectionGuid;
        }

        public String getCollectionGuid() {
            return collectionGuid;
        }

        @Override
        public boolean isPremium() {
            return true;
        }
    }

    /** The divider closing an expanded collection: not selectable. */
    public static class DividerItem extends LookItem {
        public DividerItem(@NonNull YMKPrimitiveData.LookData lookData) {
            super(lookData);
        }

        @Override
        public boolean isSelectable() {
            // Disabled when bound, and isSavable rejects it.
            return false;
        }
    }

    /** An NFT look of the NFT category. */
    public static class NftLookItem extends LookItem {
        public NftLookItem(@NonNull YMKPrimitiveData.LookData lookData) {
            super(lookData);
        }
    }

    /** Saves a look's new name (the input dialog's callback); subclasses refresh their title after super. */
    public static class SaveLookNameValidator implements veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.SoftInputUtils.Callback {
        protected final YMKPrimitiveData.LookData lookData;

        public SaveLookNameValidator(YMKPrimitiveData.LookData lookData) {
            this.lookData = lookData;
        }

        public boolean isValid(@Nullable String name) {
            // Whitespace-only names are rejected: "  " trims to empty and fails.
            return name != null && !name.trim().isEmpty();
        }

        public void saveName(String name) {
            // An invalid name is ignored; a valid one is stored trimmed.
            if (isValid(name)) {
                PanelDataCenter.setDisplayName(lookData.getGuid(), name.trim());
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        public final android.widget.ImageView photoView;
        @Nullable
        public final android.widget.TextView nameView;
        @Nullable
        public final android.widget.ProgressBar progressView;
        @Nullable
        public final android.widget.ImageView downloadIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Expects the cell from createView: photo, name, progress and download icon as
            // children 0 to 3; another layout fails these casts.
            android.view.ViewGroup group = (android.view.ViewGroup) itemView;
            photoView = (android.widget.ImageView) group.getChildAt(0);
            nameView = (android.widget.TextView) group.getChildAt(1);
            progressView = (android.widget.ProgressBar) group.getChildAt(2);
            downloadIcon = (android.widget.ImageView) group.getChildAt(3);
        }

        /** A square cell: the thumbnail, the name at the bottom, a download progress bar over it. */
        static View createView(Context context) {
            android.widget.FrameLayout cell = new android.widget.FrameLayout(context);
            // Wraps its content; the cell's size comes from the grid's layout manager and its
            // children.
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            android.widget.ImageView photo = new android.widget.ImageView(context);
            photo.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            cell.addView(photo, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            android.widget.TextView name = new android.widget.TextView(context);
            name.setSingleLine(true);
            cell.addView(name, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
            // A horizontal bar with max 100, matching the scaling in setProgress.
            android.widget.ProgressBar progress = new android.widget.ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progress.setMax(100);
            progress.setVisibility(View.GONE);
            cell.addView(progress, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            android.widget.ImageView download = new android.widget.ImageView(context);
            download.setImageResource(android.R.drawable.stat_sys_download);
            download.setVisibility(View.GONE);
            // The download badge sits in the top end corner and starts hidden.
            cell.addView(download, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.END));
            return cell;
        }

        public void bind(@NonNull LookItem item, boolean selected, boolean downloading) {
            itemView.setSelected(selected);
            // Non-selectable items, such as dividers, are bound disabled.
            itemView.setEnabled(item.isSelectable());
            if (nameView != null) {
                nameView.setText(item.getLookData().getName());
            }
            // Without a thumbnail the image is cleared, so a recycled cell does not keep the
            // previous look's picture.
            if (photoView != null && item.getThumbnail() != null) {
                app.content.MakeupImageLoader.loadImage(item.getThumbnail(), photoView, 0);
            } else if (photoView != null) {
                photoView.setImageDrawable(null);
            }
            if (progressView != null) {
                progressView.setVisibility(downloading ? View.VISIBLE : View.GONE);
            }
            if (downloadIcon != null) {
                // The badge shows only when the look can be downloaded, is not downloaded and no
                // download is running.
                downloadIcon.setVisibility(!downloading && item.getLookData().isDownloadable()
                        && !item.getLookData().isDownloaded() ? View.VISIBLE : View.GONE);
            }
        }

        /** A download runs while its progress shows. */
        public boolean isDownloading() {
            // Reads the view's state, not pendingGuids, so it reflects the last bind or progress
            // update.
            return progressView != null && progressView.getVisibility() == View.VISIBLE;
        }

        public void hideDownloadIcon() {
            if (downloadIcon != null) {
                downloadIcon.setVisibility(View.GONE);
            }
        }

        /** A deleted store look is downloadable again: its download icon shows until the grid reloads. */
        public void setDeleted(boolean deleted) {
            if (downloadIcon != null) {
                downloadIcon.setVisibility(deleted ? View.VISIBLE : View.GONE);
            }
        }

        /** In consultation mode the look's how-to label stands in place of its name. */
        public void setHowToLabel(@Nullable CharSequence label) {
            // A null label keeps the name shown.
            if (nameView != null && label != null) {
                nameView.setText(label);
            }
        }

        public void setProgress(double progress) {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
                // Progress runs from 0 to 1 and is scaled to the bar's 0..100: 0.426 rounds to 43,
                // and ProgressBar clamps values outside its range.
                progressView.setProgress((int) Math.round(progress * 100));
            }
        }
    }
}
