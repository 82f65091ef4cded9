/*
 * Fragment that lists live-camera looks in a horizontal RecyclerView and selects or applies them.
 * A reload runs lookAdapter.loadLooks on the single-worker loadExecutor and hands the ids back to
 * the main thread. loadItems, the pager loader, then builds page items with getLookItemById and
 * caches them. Selection goes through pendingLook: reloadLooks and onPageLoaded pass it to
 * commitLookSelection, which calls selectItem, and that can call applyLookAt. applyLookAt checks
 * the premium gate, downloads a look that is not loaded, or sets LiveSettings and applies the look
 * through LiveCameraCtrl. onActivityCreated must set the host, then create the adapter, then bind
 * the views, in that order.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.beauty.settings.LiveBaseFragment;
import app.editflow.Session;
import app.threading.ThreadFactories;
import app.util.CollectionUtils;
import intents.ActivityLauncher;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import rx.ErrorConsumers;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import w.paging.PagingUtils;

import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.camera.looks.CameraLookAdapter;

/**
 * Live camera looks panel that pages its looks: the adapter holds only look ids, and the items of
 * a page are built on the load executor when the list reaches them. CameraLookPanel adds look
 * categories, premium and favorite entries on top of this one.
 */
public class PagingPanel extends LiveBaseFragment implements
        PagingUtils.PagedItemListLoader<String, LookEffectItem.BaseItem>,
        PagingUtils.PageListener<String, LookEffectItem.BaseItem> {
    /**
     * Log tag for category changes and page failures.
     */
    private static final String TAG = "LookEffectPanel";

    /**
     * Root view inflated in onCreateView and returned by getContentView.
     */
    public View mPanel;
    /**
     * Null when the layout has no recyclerView id; initPanel and selectItem check for that.
     */
    public RecyclerView lookRecyclerView;
    /**
     * Null when the layout has no moreButton id; every use checks it first.
     */
    public View moreButton;
    /**
     * Set in onActivityCreated before createLookController passes it to the adapter; PremiumGate
     * and AdvisorState treat null as not sponsored and not capturing.
     */
    public MakeupCamBaseCtrl mCameraUiInterface;
    /**
     * Null until createLookController runs; most methods guard against null, but initPanel
     * dereferences it directly.
     */
    public LookEffectAdapter<LookEffectItem.BaseItem> lookAdapter;
    /**
     * Look to select after the next reload or page load; commitLookSelection clears it once the
     * look is selected, and onPanelClosed also clears it.
     */
    public PendingLook pendingLook;
    /**
     * When false, onTapSelect ignores taps and canAddLook returns false.
     */
    public boolean lookEnabled = true;
    public boolean editing;
    public boolean customEnabled;
    public boolean favoriteRedDotVisible;

    // Id lists LookEffectAdapter fills when it loads looks; getSelectedIds orders them.
    public final List<IAPListingHelper.CollectionEntry> collectionEntries = new CopyOnWriteArrayList<>();
    public final List<String> downloadedIds = new CopyOnWriteArrayList<>();
    public final List<String> ownedIds = new CopyOnWriteArrayList<>();
    public final List<String> defaultIds = new CopyOnWriteArrayList<>();
    public final List<String> liveIds = new CopyOnWriteArrayList<>();
    // Lists CameraLookAdapter fills for the premium and favorite entries.
    public final List<IAPListingHelper.CollectionEntry> makeupCollections = new CopyOnWriteArrayList<>();
    /**
     * A guid in this list makes getLookItemById build a DownloadedPremiumItem, and
     * handleLookSelected may block that look behind a purchase.
     */
    public final List<String> premiumLooks = new CopyOnWriteArrayList<>();
    public final List<String> favoriteLooks = new CopyOnWriteArrayList<>();
    public final List<String> cloudShopLooks = new CopyOnWriteArrayList<>();
    public final List<String> downloadLooks = new CopyOnWriteArrayList<>();
    /**
     * Concurrent set filled by onFavoriteAdded, emptied by onFavoriteRemoved and
     * refreshCategoryState.
     */
    public final Set<String> favoriteGuids = Collections.newSetFromMap(new ConcurrentHashMap<>());

    // Items built by getLookItemById, kept so a page that is loaded again is not rebuilt.
    public final Map<String, String> lookGuidCache = new ConcurrentHashMap<>();
    /**
     * In this class, only updateLookName removes entries, so a cached item keeps its type and data
     * until then.
     */
    public final Map<String, LookEffectItem.BaseItem> lookItemCache = new ConcurrentHashMap<>();
    /**
     * Metadata saved by downloadLook under the look's guid.
     */
    public final Map<String, MakeupItemMetadata> lookHeaderCache = new ConcurrentHashMap<>();
    /**
     * Filled by getLookItemById when a key matches a collection entry.
     */
    public final Map<String, IAPWebStoreHelper.Payload> collectionHeaderCache = new ConcurrentHashMap<>();
    public final List<String> collectionLanteTor = new CopyOnWriteArrayList<>();

    /** The busy indicator a reload shows; whoever ends the reload closes it. */
    public final Session.SessionHolder busyHolder = new Session.SessionHolder();
    public final LookSource lookSource = new LookSource();
    public final AdvisorState advisorState = new AdvisorState();
    public final TipHelper tipHelper = new TipHelper();
    public final PremiumGate premiumGate = new PremiumGate();

    /**
     * One worker, so pages load in the order they are asked for.
     */
    public final ThreadPoolExecutor loadExecutor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), ThreadFactories.named("PagingPanel"), new ThreadPoolExecutor.DiscardPolicy());

    public static TipHelper getTipHelper(PagingPanel panel) {
        return panel.tipHelper;
    }

    public static boolean isLookEnabled(PagingPanel panel) {
        return panel.lookEnabled;
    }

    /**
     * Returns the host stored in onActivityCreated; null before that call.
     */
    public static LiveCameraHost getHost(PagingPanel panel) {
        return panel.mCameraUiInterface;
    }

    /**
     * Asks the inherited getCameraCtrl each time rather than returning the stored
     * mCameraUiInterface.
     */
    public static MakeupCamBaseCtrl getCameraCtrl(PagingPanel panel) {
        return panel.getCameraCtrl();
    }

    public static PremiumGate getPremiumGate(PagingPanel panel) {
        return panel.premiumGate;
    }

    /**
     * Throws ClassCastException unless lookAdapter currently holds a CameraLookAdapter, for
     * example one installed with setCameraLookAdapter.
     */
    public CameraLookAdapter getCameraLookAdapter() {
        return (CameraLookAdapter) lookAdapter;
    }

    public void setCameraLookAdapter(CameraLookAdapter adapter) {
        lookAdapter = adapter;
    }

    /**
     * After onDestroy shuts this executor down, the DiscardPolicy drops any new task without an
     * error.
     */
    public ExecutorService getLoadExecutor() {
        return loadExecutor;
    }

    /**
     * onCreateView looks up recyclerView and moreButton in this layout; a layout that lacks them
     * leaves those fields null.
     */
    public int getLayoutId() {
        return R.layout.panel_paging_looks;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is attached by the framework, not by
        // this inflate call.
        mPanel = inflater.inflate(getLayoutId(), container, false);
        lookRecyclerView = mPanel.findViewById(R.id.recyclerView);
        moreButton = mPanel.findViewById(R.id.moreButton);
        return mPanel;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: the adapter receives mCameraUiInterface, initPanel needs a non-null
        // lookAdapter, and the intent is read before the first reload so a downloaded template is
        // already pending when that reload finishes.
        super.onActivityCreated(savedInstanceState);
        mCameraUiInterface = getCameraCtrl();
        createLookController();
        initPanel();
        // With select false and no pending look, the first reload selects nothing.
        addDisposable(handleIntent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> reloadLooks(false), ErrorConsumers.LOG));
    }

    /**
     * Binds the look list and the more button; safe to call again, it only rebinds.
     */
    public void initPanel() {
        if (lookRecyclerView != null) {
            // Binding runs only when the view exists; the touch listener below is set either way.
            lookRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            lookRecyclerView.setAdapter(lookAdapter);
        }
        // Each call creates a new LookTouchHandler for the adapter.
        lookAdapter.setTouchListener(new LookTouchHandler(this));
        if (moreButton != null) {
            moreButton.setOnClickListener(getPremiumClickListener());
        }
        updatePremiumVisibility();
    }

    public void createLookController() {
        // Runs after mCameraUiInterface is set, so the adapter gets the live host.
        lookAdapter = new LookEffectAdapter<>(this, mCameraUiInterface);
    }

    @Override
    public View getContentView() {
        return mPanel;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.UNDEFINED;
    }

    @Override
    public String getPageName() {
        return "looks";
    }

    @Override
    public void onDestroyView() {
        // Clears the applying flag so a new view is not blocked by an apply that never finished,
        // and closes any busy indicator that showBusy left open.
        super.onDestroyView();
        lookSource.setApplyingLook(false);
        busyHolder.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued page loads finish; later submissions are discarded.
        loadExecutor.shutdown();
    }

    public void onPanelClosed() {
        // Dropping the pending look here stops a later reload from selecting it.
        pendingLook = null;
        lookSource.setApplyingLook(false);
    }

    public void onCameraPanelShown() {
        updatePremiumVisibility();
    }

    // ---- store and premium ------------------------------------------------------------------

    public Intent newStoreIntent(Activity activity) {
        return ActivityLauncher.createEditOrExtraIntent(activity, IAPWebStoreHelper.buildLivePreviewUrl("look", "livecam_look"), true);
    }

    @Nullable
    public View.OnClickListener getPremiumClickListener() {
        // The activity is read at click time, so a click after detaching does nothing.
        return v -> {
            Activity activity = getActivity();
            if (activity != null) {
                startActivity(newStoreIntent(activity));
            }
        };
    }

    public void updatePremiumVisibility() {
        if (moreButton != null) {
            // Hidden when checkPurchaseState reports a purchase, shown otherwise.
            moreButton.setVisibility(IAPInfo.getInstance().checkPurchaseState() ? View.GONE : View.VISIBLE);
        }
    }

    public void refreshPremiumLooks() {
        // In this class this is a full reload that selects the current live look.
        refreshLookCategories();
    }

    public boolean isPremiumSelected() {
        // Always false here, so onFavoriteRemoved never reloads from this class.
        return false;
    }

    public boolean isFavoriteSelected() {
        return false;
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isCustomEnabled() {
        return customEnabled;
    }

    public boolean isSortEnabled() {
        return true;
    }

    public boolean isFilterEnabled() {
        return true;
    }

    public YMKPrimitiveData.SourceType getSourceType() {
        return YMKPrimitiveData.SourceType.DOWNLOAD;
    }

    // ---- categories (the base panel has none) -------------------------------------------------

    @Nullable
    public LookCategoryUnit.CategoryMetadata getSelectedCategory() {
        return null;
    }

    @Nullable
    public LookCategoryUnit.CategoryType getCategoryType() {
        return null;
    }

    public void onCategoryChanged(int position, String name) {
        // Logs the change, then clears favoriteGuids through refreshCategoryState.
        Log.debug(TAG, "category changed to " + position + " " + name);
        refreshCategoryState();
    }

    public void openCategory(CategoryRequest request) {
        // The look is pending with toFirst false, so commitLookSelection drops it if the reloaded
        // list lacks it.
        setPendingSelection(new PendingLook.Builder(request.guid, false).build(), request.apply);
        refreshLookCategories();
    }

    public Completable syncLookCategories() {
        // Completes at once, so downloadCompletable in this class only reloads.
        return Completable.complete();
    }

    public Completable prepareLookCategory(@Nullable String lookId) {
        return Completable.complete();
    }

    public void refreshLookCategories() {
        reloadLooks(true);
    }

    public void refreshCameraPanel() {
        if (lookAdapter != null) {
            lookAdapter.notifyDataSetChanged();
        }
    }

    public void refreshPanelState() {
        updatePremiumVisibility();
        if (moreButton != null) {
            moreButton.setOnClickListener(getPremiumClickListener());
        }
    }

    public void refreshCategoryState() {
        // The favorite set is emptied before the premium button is refreshed.
        favoriteGuids.clear();
        refreshPanelState();
    }

    public void setPremiumOrFavorite(boolean premiumOnly, boolean skipLookSelection) {
        // skipLookSelection true reloads without reselecting the live look.
        reloadLooks(!skipLookSelection);
    }

    public void updateFavoriteRedDot(boolean visible) {
        // Only stores the flag; nothing in this class redraws for it.
        favoriteRedDotVisible = visible;
    }

    public void setRedDotVisible(boolean visible) {
        updateFavoriteRedDot(visible);
    }

    public void setFavoriteRedDotState(boolean visible) {
        updateFavoriteRedDot(visible);
    }

    @Nullable
    public View getLookAreaView() {
        return lookRecyclerView;
    }

    public boolean hasMoreLooksAfter(@Nullable IAPListingHelper.CollectionEntry data) {
        if (data == null) {
            return false;
        }
        // indexOf matches by equals and returns the first match. With 3 entries, index 1 gives 1 <
        // 2, so true; index 2 gives false; a missing entry gives -1, so false.
        int index = collectionEntries.indexOf(data);
        return index != -1 && index < collectionEntries.size() - 1;
    }

    // ---- loading ----------------------------------------------------------------------------

    /**
     * Reloads the look ids and rebuilds the pager; the pending look, or with select the current
     * live look, is selected afterwards.
     */
    public void reloadLooks(boolean select) {
        // Before createLookController runs there is nothing to reload.
        if (lookAdapter == null) {
            return;
        }
        addDisposable(reloadCompletable()
                .subscribe(() -> {
                    // A pending look takes priority: with pendingLook set and select true, the
                    // pending look is committed and the live look is not selected.
                    if (pendingLook != null) {
                        commitLookSelection(pendingLook);
                    } else if (select) {
                        selectLook(LiveSettings.getInstance().getCurrentLookGuid());
                    }
                }, ErrorConsumers.LOG));
    }

    public Completable reloadCompletable() {
        // loadLooks runs on the single worker, so a reload queued behind page loads waits for
        // them; reloadLookItems runs on the main thread and its result is dropped.
        return lookAdapter.loadLooks()
                .subscribeOn(Schedulers.from(loadExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .map(lookAdapter::reloadLookItems)
                .ignoreElement();
    }

    public Completable downloadCompletable() {
        // Categories are synced before the reload starts.
        return syncLookCategories().andThen(reloadCompletable());
    }

    public Completable handleIntent() {
        Activity activity = getActivity();
        // Without an activity or intent there is nothing to handle.
        if (activity == null || activity.getIntent() == null) {
            return Completable.complete();
        }
        Intent intent = activity.getIntent();
        if (intent.hasExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE")) {
            return handleDownloadedTemplate(intent).ignoreElement();
        }
        return Completable.complete();
    }

    /**
     * A template downloaded from the store is selected after the next reload.
     */
    public Single<Boolean> handleDownloadedTemplate(Intent intent) {
        String guid = intent.getStringExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        // The extra is removed so a later handleIntent on the same intent does not set the
        // template again.
        intent.removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        if (TextUtils.isEmpty(guid)) {
            return Single.just(false);
        }
        // toFirst is true so the look stays pending if the first reload does not list it yet.
        pendingLook = new PendingLook.Builder(guid, true).build();
        return Single.just(true);
    }

    @NonNull
    @Override
    @WorkerThread
    public Map<String, LookEffectItem.BaseItem> loadItems(List<String> keys) {
        // Collection guids are gathered once per page, not once per key.
        List<String> collectionIds = new ArrayList<>();
        for (IAPListingHelper.CollectionEntry entry : collectionEntries) {
            collectionIds.add(entry.payload.collectionGUID);
        }
        // LinkedHashMap keeps the result in key order, for example keys [a, b] give entries a then
        // b.
        Map<String, LookEffectItem.BaseItem> items = new LinkedHashMap<>();
        for (String key : keys) {
            items.put(key, getLookItemById(key, collectionIds));
        }
        return items;
    }

    /**
     * Builds the list item for one pager key: the empty look, the divider, a promoted collection,
     * a premium look, or a downloaded look. Runs on the load executor.
     */
    @WorkerThread
    public LookEffectItem.BaseItem getLookItemById(@Nullable String lookId, @Nullable Collection<String> collectionIds) {
        // A null, empty or EMPTY_LOOK id gets a new OriginalLooksItem each time; neither it nor
        // the divider is cached.
        if (TextUtils.isEmpty(lookId) || LookEffectAdapter.EMPTY_LOOK.equals(lookId)) {
            return new LookEffectItem.OriginalLooksItem();
        }
        if ("collection_divider".equals(lookId)) {
            return new LookEffectItem.DividerItem();
        }
        // The cache is checked only after the special keys, so those are never stored.
        LookEffectItem.BaseItem cached = lookItemCache.get(lookId);
        if (cached != null) {
            return cached;
        }
        LookEffectItem.BaseItem item = null;
        // If collectionEntries changed after the ids were gathered and no entry matches, item
        // stays null and the id falls back to a downloaded item.
        if (collectionIds != null && collectionIds.contains(lookId)) {
            for (IAPListingHelper.CollectionEntry entry : collectionEntries) {
                if (lookId.equals(entry.payload.collectionGUID)) {
                    collectionHeaderCache.put(lookId, entry.payload);
                    item = new LookEffectItem.CollectionItem(entry.payload);
                    break;
                }
            }
        }
        if (item == null) {
            // Premium membership is checked only when the item is built; because the item is
            // cached, a later change to premiumLooks does not affect it.
            item = premiumLooks.contains(lookId) ? new LookEffectItem.DownloadedPremiumItem(lookId) : new LookEffectItem.DownloadedItem(lookId);
        }
        lookItemCache.put(lookId, item);
        // Maps the id to itself.
        lookGuidCache.put(lookId, lookId);
        return item;
    }

    @Override
    public void onPageLoaded(Map<String, LookEffectItem.BaseItem> pageItems) {
        if (lookAdapter != null) {
            // Rebinds the whole list rather than only the loaded range.
            lookAdapter.notifyDataSetChanged();
        }
        // The pending look is committed only when this page holds its target; commitLookSelection
        // then finds its adapter index.
        if (pendingLook != null && pageItems.containsKey(pendingLook.target)) {
            commitLookSelection(pendingLook);
        }
    }

    @Override
    public void onPageFailed(PagingUtils.PageFailedException exception) {
        // Failures are only logged; this method does not retry the page.
        Log.errorThrowable(TAG, "page load failed: " + exception, exception);
    }

    /**
     * Downloads a look the list does not hold yet and inserts it after the empty look.
     */
    public void addLookItem(@NonNull String guid, LookDownloads.DownloadCallbacks listener) {
        // Marks the guid pending with toFirst true and reloads, so the reloaded list or a later
        // page selects it.
        pendingLook = new PendingLook.Builder(guid, true).build();
        reloadLooks(false);
    }

    public void loadLookCategoryItems(@NonNull String guid, LookDownloads.DownloadCallbacks listener) {
        addLookItem(guid, listener);
    }

    public void insertLookItem(@NonNull MakeupItemMetadata metadata, LookDownloads.DownloadCallbacks listener, @Nullable Runnable onDone) {
        downloadLook(metadata, listener, onDone);
    }

    /**
     * Starts the download of one look; the row shows its progress through the callbacks, and the
     * list is reloaded once the files are in.
     */
    public void downloadLook(@NonNull MakeupItemMetadata metadata, LookDownloads.DownloadCallbacks listener, @Nullable Runnable onDone) {
        // The guid is marked active before the download starts, so applyLookAt will not start a
        // second download for it.
        lookHeaderCache.put(metadata.getGuid(), metadata);
        lookAdapter.addActiveKey(metadata.getGuid());
        // The reload after the download selects the look if applyLookAt set it as pending.
        addDisposable(LookDownloads.createDownloadTask(metadata, getSourceType()).observeDefault()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(files -> reloadLooks(false), ErrorConsumers.LOG));
        // Redraws the row so it can show its download state.
        lookAdapter.notifyItemChanged(lookAdapter.indexOfKey(metadata.getGuid()));
        if (onDone != null) {
            // onDone runs right away, before the download finishes.
            onDone.run();
        }
    }

    // ---- selection --------------------------------------------------------------------------

    public void setPendingSelection(PendingLook look, boolean apply) {
        // look must not be null; apply replaces the builder's default of true.
        pendingLook = look;
        pendingLook.apply = apply;
    }

    /**
     * Selects the pending look when the list holds it; a look still missing from the list stays
     * pending when it is to be put first, so the next reload selects it.
     */
    public void commitLookSelection(@Nullable PendingLook look) {
        // A null look clears the pending selection and reselects the current live look.
        if (look == null) {
            pendingLook = null;
            selectLook(LiveSettings.getInstance().getCurrentLookGuid());
            return;
        }
        int index = lookAdapter.indexOfKey(look.target);
        if (index < 0) {
            // For example, a template from handleDownloadedTemplate (toFirst true) that is not
            // listed yet stays pending, while an openCategory request (toFirst false) is dropped.
            pendingLook = look.toFirst ? look : null;
            return;
        }
        // Cleared before selectItem because applyLookAt may set a new pending look for an unloaded
        // item; clearing afterwards would erase it.
        pendingLook = null;
        selectItem(index, look.apply, false);
    }

    public void selectLook(@Nullable String lookGuid) {
        // An empty guid gives index 0; a guid not in the list gives -1, which Math.max turns into
        // 0.
        int index = TextUtils.isEmpty(lookGuid) ? 0 : lookAdapter.indexOfKey(lookGuid);
        selectItem(Math.max(index, 0), false, false);
    }

    public void selectLookAt(int position, boolean apply) {
        selectItem(position, apply, false);
    }

    public void selectItem(int position, boolean apply, boolean autoSelected) {
        // The adapter selection is set even for an invalid position; scrolling only happens for a
        // valid one.
        lookAdapter.selectItem(position);
        if (lookRecyclerView != null && lookAdapter.isValidPosition(position)) {
            lookRecyclerView.scrollToPosition(position);
        }
        if (apply) {
            applyLookAt(position, autoSelected);
        }
    }

    public void resetLookState() {
        // Stores EMPTY_LOOK as the live look and clears the applying flag.
        LiveSettings.getInstance().setLookGuid(LookEffectAdapter.EMPTY_LOOK);
        lookSource.setApplyingLook(false);
    }

    public void onTapSelect(View view, int position) {
        // Taps are ignored while looks are off or an apply is running.
        if (!lookEnabled || lookSource.isApplyingLook()) {
            return;
        }
        selectItem(position, true, false);
    }

    public void notifyLookChanged(int position) {
        selectItem(position, true, false);
        // The applying flag is cleared after the select and apply.
        lookSource.setApplyingLook(false);
    }

    /**
     * A look may be applied when handleLookSelected allows it; a look that is not in yet is
     * downloaded first.
     */
    public void applyLookAt(int position, boolean autoSelected) {
        // getLookAt returns null for an invalid position, so nothing happens.
        LookEffectItem.BaseItem item = lookSource.getLookAt(position);
        if (item == null || !handleLookSelected(item.getGuid(), item.getMetadata(), position, autoSelected)) {
            return;
        }
        if (!item.isLoaded()) {
            // applied once it is in: the reload after its download selects it again
            setPendingSelection(new PendingLook.Builder(item.getGuid(), true).build(), true);
            MakeupItemMetadata metadata = item.getMetadata();
            // A download starts only when none is running for the item or registered in the
            // adapter.
            if (metadata != null && !item.isDownloading() && !lookAdapter.hasActiveKey(metadata.getGuid())) {
                downloadLook(metadata, new LookDownloads.DownloadCallbacks(lookAdapter), null);
            }
            return;
        }
        YMKPrimitiveData.LookData look = item.getLook();
        // The live setting is stored before the camera applies the look; the second argument is
        // true for every position after the first.
        LiveSettings.getInstance().setLookGuid(look.getGuid());
        if (getCameraCtrl() instanceof LiveCameraCtrl) {
            ((LiveCameraCtrl) getCameraCtrl()).applyLookWithPopup(look, position > 0);
        }
    }

    /**
     * Premium looks apply only when purchased or when the premium gate is open.
     */
    public boolean handleLookSelected(@NonNull String guid, @Nullable MakeupItemMetadata metadata, int position, boolean isAutoSelected) {
        // Example: a premium guid, a required gate and no purchase show the tip for 2000 ms (a
        // short toast) and return false.
        if (premiumLooks.contains(guid) && premiumGate.isRequired() && !IAPInfo.getInstance().checkPurchaseState()) {
            tipHelper.show(getActivity(), 2000, false);
            return false;
        }
        return true;
    }

    public void onFavoriteAdded(String guid) {
        favoriteGuids.add(guid);
        updateFavoriteRedDot(true);
        // Redraws the row that holds this guid.
        lookAdapter.notifyItemChanged(lookAdapter.indexOfKey(guid));
    }

    public void onFavoriteRemoved(String guid, boolean removed, boolean showRedDot) {
        favoriteGuids.remove(guid);
        updateFavoriteRedDot(showRedDot);
        // Because isFavoriteSelected is always false here, this class always takes the row-redraw
        // branch.
        if (removed && isFavoriteSelected()) {
            reloadLooks(true);
        } else {
            lookAdapter.notifyItemChanged(lookAdapter.indexOfKey(guid));
        }
    }

    // ---- the selected look, for the look info bar ---------------------------------------------

    @Nullable
    public LookEffectItem.BaseItem getSelectedLook() {
        // Null without an adapter or when the selected index is invalid.
        return lookAdapter != null ? lookSource.getLookAt(lookAdapter.getSelectedIndex()) : null;
    }

    /** A new look may go into the list: looks are on and none is being applied. */
    public boolean canAddLook() {
        return lookEnabled && lookAdapter != null && !lookSource.isApplyingLook();
    }

    /** A real look (not the empty one) is selected and loaded. */
    public boolean isShareAvailable() {
        LookEffectItem.BaseItem look = getSelectedLook();
        return look != null && look.isLoaded() && !LookEffectAdapter.EMPTY_LOOK.equals(look.getGuid());
    }

    /** As isShareAvailable, and a premium look only when premium is open to this user. */
    public boolean isLookMakeupAvailable() {
        LookEffectItem.BaseItem look = getSelectedLook();
        // isShareAvailable is checked first, so look is non-null when its type is read.
        return isShareAvailable() && (look.type != LookType.PREMIUM || !premiumGate.isRequired() || IAPInfo.getInstance().checkPurchaseState());
    }

    public boolean containsLook(String guid) {
        return lookAdapter != null && lookAdapter.indexOfKey(guid) >= 0;
    }

    /** Deletes the selected look; the empty look is selected afterwards. */
    public void deleteSelectedLook() {
        if (lookAdapter == null) {
            return;
        }
        // After the delete, position 0 is selected and applied.
        lookAdapter.deleteItemAt(lookAdapter.getSelectedIndex(), () -> selectLookAt(0, true));
    }

    /** The selected look has a how-to (consultation brands only). */
    public boolean hasHowTo() {
        LookEffectItem.BaseItem look = getSelectedLook();
        // Requires metadata as well as the how-to check on the guid.
        return look != null && look.getMetadata() != null && LookEffectItem.BaseItem.isHowToEnabled(look.getGuid());
    }

    /** The item id of the selected look's how-to post. */
    public long getHowToInfo() {
        LookEffectItem.BaseItem look = getSelectedLook();
        // -1 when there is no selected look or it has no metadata.
        return look != null && look.getMetadata() != null ? look.getMetadata().getId() : -1L;
    }

    public MakeupCamBaseCtrl getUiCtrl() {
        return mCameraUiInterface;
    }

    public void updateFavoriteLook(String guid) {
        onFavoriteAdded(guid);
    }

    public void updateUnfavoritedLook(String guid, boolean showRedDotAfterDelete, boolean showRedDotAfterHide) {
        // The red dot is shown if either flag is set.
        onFavoriteRemoved(guid, true, showRedDotAfterDelete || showRedDotAfterHide);
    }

    /** The look was renamed: its row is built again with the new name. */
    public Completable updateLookName(String guid) {
        // Nothing happens until the Completable is subscribed; the action then runs on the main
        // thread.
        return Completable.fromAction(() -> {
            // Removing the cache entry forces getLookItemById to build the row again on the next
            // load.
            lookItemCache.remove(guid);
            if (lookAdapter != null) {
                lookAdapter.notifyItemChanged(lookAdapter.indexOfKey(guid));
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    public void showBusy() {
        Activity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            // The holder keeps the indicator so onDestroyView can close it.
            busyHolder.set(((BaseFragmentActivity) activity).showBusyIndicator(0L, 0));
        }
    }

    public void showTip(int messageRes) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- nested types -----------------------------------------------------------------------

    /**
     * Reads items out of the adapter for the touch handlers, and keeps the flag that blocks a
     * second apply while one is running.
     */
    public class LookSource {
        /**
         * volatile makes a write from one thread visible to readers on others.
         */
        private volatile boolean applyingLook;

        @Nullable
        public LookEffectItem.BaseItem getLookAt(int position) {
            // Null when there is no adapter or the position is invalid.
            return lookAdapter != null && lookAdapter.isValidPosition(position) ? lookAdapter.getItem(position) : null;
        }

        public boolean isApplyingLook() {
            return applyingLook;
        }

        public void setApplyingLook(boolean applying) {
            applyingLook = applying;
        }
    }

    /**
     * In a video consultation the advisor picks the looks; taps on the list only show a tip.
     */
    public class AdvisorState {
        public boolean isAdvisorActive() {
            // True while VideoConsultationUtility reports a meeting.
            return VideoConsultationUtility.isInMeeting();
        }

        public boolean isAdvisorBusy() {
            // False without a host; otherwise true while the host is capturing.
            return mCameraUiInterface != null && mCameraUiInterface.isCapturing();
        }
    }

    /**
     * Sponsored sessions open the premium looks; elsewhere a premium look needs a purchase.
     */
    public class PremiumGate {
        public boolean isRequired() {
            // A null host counts as not sponsored, so premium looks stay gated until a sponsored
            // host is present.
            return mCameraUiInterface == null || !mCameraUiInterface.isSponsored();
        }
    }

    public static class TipHelper {
        /**
         * Tells the user a premium look needs a purchase; duration under 2.5 s is a short toast
         * unless longToast is set.
         */
        public void show(@Nullable Activity activity, int durationMs, boolean longToast) {
            if (activity != null && !activity.isFinishing()) {
                // Finishing activities are skipped. Example: 2000 ms gives a short toast, 3000 ms
                // gives a long one, and longToast true always gives a long one.
                Toast.makeText(activity, R.string.premium_look_tip, longToast || durationMs > 2500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A look to select once the list holds it. toFirst: the look was not in the list yet.
     */
    public static class PendingLook {
        public final String target;
        public final boolean toFirst;
        @Nullable
        public final String collectionGuid;
        /**
         * Mutable so setPendingSelection can override the default of true.
         */
        public boolean apply = true;

        PendingLook(Builder builder) {
            this.target = builder.target;
            this.toFirst = builder.toFirst;
            this.collectionGuid = builder.collectionGuid;
        }

        public static class Builder {
            private final String target;
            private final boolean toFirst;
            private String collectionGuid;

            public Builder(String target, boolean toFirst) {
                this.target = target;
                this.toFirst = toFirst;
            }

            public Builder withCollectionGuid(@Nullable String collectionGuid) {
                // Optional; this class never reads it.
                this.collectionGuid = collectionGuid;
                return this;
            }

            public PendingLook build() {
                return new PendingLook(this);
            }
        }
    }

    /**
     * Opens the list at a look; apply: also apply it.
     */
    public static class CategoryRequest {
        /**
         * openCategory makes this guid the pending look and copies apply onto it.
         */
        public final String guid;
        public final boolean apply;

        CategoryRequest(String guid, boolean apply) {
            this.guid = guid;
            this.apply = apply;
        }

        public static class Builder {
            private final String guid;
            private final boolean apply;

            public Builder(String guid, boolean apply) {
                this.guid = guid;
                this.apply = apply;
            }

            public CategoryRequest build() {
                return new CategoryRequest(guid, apply);
            }
        }
    }
}
