/*
 * Manages sets of SKUs for one beauty mode. Static helpers take set ids from the brand setting or
 * the server, request their details in batches of 30, and store them through PanelDataCenter; if
 * that fails, the sync still succeeds when sets are already stored locally. An instance loads the
 * stored sets for its mode once through getCompletable and registers each one into concurrent maps
 * keyed by vendor and by set id. Each DalveTroState starts loading its items when created and
 * loads patterns on demand. The current state and pattern item are written under a fair read-write
 * lock, and setState also refreshes an on-screen debug text when that test option is on.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.response.GsonBaseResponse;
import zenratro.ProductListResponse;
import app.response.DalveTroListResponse;
import app.dalvetro.DalveTro;
import app.dalvetro.DalveTroItem;
import app.dalvetro.DalveTroSupportedPattern;
import app.util.CollectionUtils;
import app.util.Exceptions;
import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.DalveTroProductItemInfoUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfoFactory;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import rx.SingleObservers;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public class DalveTroHolder {
    private static final String TAG = "DalveTroUnit";
    public static final String MENU_IMAGE_PNG = SkuTemplateUtils.getImagePath("img_menu_hair_pf_l.png");
    public static final String MENU_IMAGE_JPG = SkuTemplateUtils.getImagePath("img_menu_hair_pf_l.jpg");
    public static final String PATTERN_IMAGE_JPG = SkuTemplateUtils.getImagePath("patten_haircolor_01.jpg");
    @SuppressLint("StaticFieldLeak") // The empty instance holds no activity.
    public static final DalveTroHolder EMPTY = new DalveTroHolder.Builder(null, BeautyMode.UNDEFINED).build();

    /**
     * A plain HashSet shared by all holders. IDs added here count as exclusive in
     * isExclusiveDalveTro, even when exclusive mode is off.
     */
    public static final Set<String> WHITE_LIST = new HashSet<>();

    /**
     * Volatile for the double-checked creation in getCompletable. It holds the cached load, so
     * each holder lists and registers its sets only once.
     */
    public volatile Completable cachedCompletable;

    /**
     * All three maps are filled only by registerDalveTro.
     */
    public final Map<String, List<SkuMetadata>> metadataByVendor = new ConcurrentHashMap<>();
    /**
     * Per vendor, the states in the order their sets arrive from the stored list.
     */
    public final Map<String, List<DalveTroState>> statesByVendor = new ConcurrentHashMap<>();
    /**
     * Keyed by set id. Registering a repeated id replaces the earlier state in this map.
     */
    public final Map<String, DalveTroState> stateById = new ConcurrentHashMap<>();

    // all write must in lock
    @GuardedBy("rwLock")
    public SkuUnit2.PatternItem patternItem = SkuUnit2.PatternItem.EMPTY;

    /**
     * The set currently in use; EMPTY means none. getCurrentState reads it under the read lock.
     */
    @GuardedBy("rwLock")
    public DalveTroState state = DalveTroState.EMPTY;

    @NonNull
    public final BeautyMode beautyMode;

    /**
     * Fair mode makes waiting threads acquire the lock roughly in arrival order. The write lock is
     * reentrant, which reset relies on.
     */
    public final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    public final Lock readLock = rwLock.readLock();
    public final Lock writeLock = rwLock.writeLock();
    /**
     * Guards only the one-time creation of cachedCompletable.
     */
    public final Object stateLock = new Object();

    @NonNull
    public final MetadataCallback metadataCallback;

    @Nullable
    public final Activity activity;

    /**
     * The callback defaults to NO_OP, so a built holder never has a null callback.
     */
    public static class Builder {
        @NonNull
        public final BeautyMode beautyMode;
        @NonNull
        public MetadataCallback callback = MetadataCallback.NO_OP;
        @Nullable
        public final Activity activity;

        public Builder(@Nullable Activity context, @NonNull BeautyMode beautyMode) {
            this.beautyMode = beautyMode;
            this.activity = context;
        }

        @NonNull
        public DalveTroHolder build() {
            return create(beautyMode);
        }

        /**
         * HAIR_DYE gets a PeltaRelHolder; every other mode gets the base class. build passes the
         * builder's own mode.
         */
        public final DalveTroHolder create(@NonNull BeautyMode beautyMode) {
            switch (beautyMode) {
                case HAIR_DYE:
                    return new PeltaRelHolder(this);

                default:
                    return new DalveTroHolder(this);
            }
        }

        @NonNull
        public Builder setCallback(@Nullable MetadataCallback metadataCallback) {
            if (metadataCallback == null) {
                this.callback = MetadataCallback.NO_OP;
            } else {
                this.callback = metadataCallback;
            }
            return this;
        }
    }

    public DalveTroHolder(@NonNull Builder builder) {
        beautyMode = builder.beautyMode;
        metadataCallback = builder.callback;
        activity = builder.activity;
    }

    public static Observable<List<String>> brandDalveTroIds() {
        Log.debug(TAG, "getDalveTroIDListFromBrandSetting");
        // fromCallable delays reading the brand setting until subscription, and runs it on
        // whatever scheduler subscribes.
        return Observable.fromCallable(() -> readBrandDalveTroIds());
    }

    public static Observable<List<String>> serverDalveTroIds() {
        Log.debug(TAG, "getDalveTroIDListFromServer");
        // Sends one list request and maps the response to its set ids, in response order.
        return new Factory.DalveTroListRequest().get().toObservable().map(DalveTroHolder::toDalveTroIds);
    }

    public static List<String> exclusiveDalveTroIds() {
        // Returns a fresh mutable list on each call, empty when exclusive mode is off.
        // isExclusiveDalveTro can therefore append the whitelist to it.
        List<String> dalveTroIds = new ArrayList<>();
        if (ExclusiveModeUnit.isActive()) {
            dalveTroIds.addAll(ExclusiveModeUnit.getItemGuids(ExclusiveModeUnit.ItemType.SKU_SET));
        }
        return dalveTroIds;
    }

    public static void addWhiteList(Collection<String> setIds) {
        WHITE_LIST.addAll(setIds);
    }

    public static void clearWhiteList() {
        WHITE_LIST.clear();
    }

    public static boolean isExclusiveDalveTro(String dalveTroId) {
        // Example: with exclusive mode off and WHITE_LIST holding "a", the list becomes ["a"], so
        // the result is true for "a" and false for anything else.
        List<String> dalveTroIds = exclusiveDalveTroIds();
        dalveTroIds.addAll(WHITE_LIST);
        return dalveTroIds.contains(dalveTroId);
    }

    public static boolean shouldShowNonDeletedSkuSets() {
        Log.debug(TAG, "check is need to show NonDeletedDalveTro ExclusiveModeUnit enable " + ExclusiveModeUnit.isActive() + " VideoConsultationUtility enable " + VideoConsultationUtility.isInMeeting());
        // True only when neither exclusive mode nor a video meeting is active.
        return !ExclusiveModeUnit.isActive() && !VideoConsultationUtility.isInMeeting();
    }

    public static List<String> toDalveTroIds(@NonNull DalveTroListResponse response) throws Exception {
        List<String> setIds = new ArrayList<>();
        for (DalveTroListResponse.DalveTroEntry set : response.getSkuSets()) {
            setIds.add(set.dalveTroId);
        }
        return setIds;
    }

    public static List<List<String>> partitionIntoBatches(List<String> dalveTroIds) throws Exception {
        // Lists.partition returns consecutive views of at most 30 ids. For example, 65 ids give
        // batches of 30, 30 and 5, and an empty list gives no batches.
        return Lists.partition(dalveTroIds, 30);
    }

    public static SingleSource<ProductListResponse<ProductListResponse.Product2>> fetchSkuSetsBatch(List<String> subIds) throws Exception {
        // Sends one detail request per batch of ids.
        return new Factory.DalveTroInfoRequest(subIds).get();
    }

    public static CompletableSource syncWithServer(List<ProductListResponse.Product2> collection) throws Exception {
        for (ProductListResponse.Product2 product : collection) {
            Log.debug(TAG, "getDalveTroList, dalveTroId: " + product.dalveTroId);
        }
        // Every product from every batch reaches this single sync call together.
        return PanelDataCenter.DalveTroSyncTasks.syncDalveTroWithServer(collection);
    }

    public static CompletableSource completeOrError(Throwable error, Map<?, ?> localData) throws Exception {
        // A null or empty local store passes the original error on. Otherwise the error is dropped
        // and the sync completes normally.
        final boolean hasLocalData = localData != null && !localData.isEmpty();

        return hasLocalData ? Completable.complete() : Completable.error(error);
    }

    public static CompletableSource fallbackOnError(Throwable error) throws Exception {
        // Reads every stored set so completeOrError can decide whether the failed sync still
        // counts as done.
        return PanelDataCenter.DalveTroSyncTasks
                .getAllSkuSets()
                .flatMapCompletable(localData -> completeOrError(error, localData));
    }

    /**
     * Gets the sku set ids.
     *
     * @param hasBrandID when true, get from setting, else from the server
     * @return an Observable of DalveTroID list
     */
    public static ObservableSource<List<String>> chooseDalveTroIds(Boolean hasBrandID) throws Exception {
        // The Boolean is unboxed here; it comes from Observable.just in syncSkuSets.
        return hasBrandID ? brandDalveTroIds() : serverDalveTroIds();
    }

    /**
     * Starts the sku set sync in the background (the home screen does this on start); a failure is
     * only logged.
     */
    public static void reload() {
        // Subscribes on the io scheduler and returns at once. Errors go to the logging consumer.
        syncSkuSets().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, rx.ErrorConsumers.errorLogger);
    }

    /** The sku sets synced before consultation mode starts (see syncSkuSets). */
    public static Completable initialize() {
        return syncSkuSets();
    }

    /**
     * Fetches the sku sets in batches of 30 ids and syncs them; on failure completes
     * normally if sku sets are already stored locally.
     */
    public static Completable syncSkuSets() {
        // These ids are only logged. When a brand id is set, chooseDalveTroIds reads the same
        // setting again through readBrandDalveTroIds.
        List<String> dalveTroIds = ConsultationModeUnit.getCurrentBrandSetting().getShareItemGuids();
        for (String id : dalveTroIds) {
            Log.debug(TAG, "DalveTroID: " + id);
        }
        // concatMapSingle sends one batch request at a time, in batch order. toList gathers all
        // products before a single sync. An error at any step, from reading ids to syncing, goes
        // to fallbackOnError.
        return Observable.just(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId())
                .flatMap(DalveTroHolder::chooseDalveTroIds)
                .map(DalveTroHolder::partitionIntoBatches)
                .concatMapIterable(io.reactivex.internal.functions.Functions.identity())
                .concatMapSingle(DalveTroHolder::fetchSkuSetsBatch)
                .concatMapIterable(ProductListResponse::getProducts)
                .toList()
                .flatMapCompletable(DalveTroHolder::syncWithServer)
                .onErrorResumeNext(DalveTroHolder::fallbackOnError);
    }


    public static void runLockedVoid(@NonNull Lock lock, @NonNull Runnable task) {
        // Wraps the Runnable in a Callable that returns null, so runLocked can run it.
        runLocked(lock, () -> runVoid(task));
    }

    public static Void runVoid(Runnable task) throws Exception {
        task.run();
        return null;
    }

    // Runs the task while holding the lock and rethrows any failure unchecked.
    public static <T> T runLocked(@NonNull Lock lock, @NonNull Callable<T> task) {
        // The lock is released in the finally block whether the task returns or throws.
        try {
            lock.lock();
            return task.call();
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        } finally {
            lock.unlock();
        }
    }

    @NonNull
    @WorkerThread
    public static List<YMKPrimitiveData.ColorData> getColorsFromPattern(@Nullable DalveTroSupportedPattern pattern) {
        if (pattern == null) {
            return Collections.emptyList();
        }

        String json = pattern.getDetails().colorReferences;

        Type type = new com.google.gson.reflect.TypeToken<ArrayList<DalveTroSupportedPattern.PaletteColor>>() {
        }.getType();
        List<DalveTroSupportedPattern.PaletteColor> colors = GsonBaseResponse.gson.fromJson(json, type);

        if (CollectionUtils.isEmpty(colors)) {
            return Collections.emptyList();
        }

        List<YMKPrimitiveData.ColorData> allColors = new ArrayList<>();
        for (DalveTroSupportedPattern.PaletteColor psc : colors) {
            List<YMKPrimitiveData.ColorData> groupColors = PanelDataCenter.getEffectsForGroup(PanelDataCenter.getBeautyGroup(psc.paletteGuid));
            for (YMKPrimitiveData.ColorData color : groupColors) {
                color.setColorIntensity(psc.colorIntensity);
                color.setShineIntensity(psc.shineIntensity);
            }
            allColors.addAll(groupColors);
        }
        return allColors;
    }

    /**
     * Holds one set's data. Item loading starts when the state is created, patterns load on
     * demand, and the selected pattern and product items are set by callers.
     */
    public static class DalveTroState {
        /**
         * EMPTY and NOT_READY are both built by the no-arg constructor, with DalveTro.EMPTY and no
         * items query, so callers can tell them apart only by identity.
         */
        public static final DalveTroState EMPTY = new DalveTroState();
        /** Marks a set whose SKU items are not all downloaded yet (compared by identity). */
        public static final DalveTroState NOT_READY = new DalveTroState();

        public final DalveTro dalveTro;
        /**
         * Stays null for states built on DalveTro.EMPTY; getItemsSingle then returns an empty list
         * instead.
         */
        public volatile Single<Collection<DalveTroItem>> itemsSingle;
        public volatile Collection<DalveTroSupportedPattern> patterns;
        public volatile Completable patternsCompletable;
        @Nullable
        public volatile DalveTroSupportedPattern selectedPattern;
        public final List<DalveTroProductItemInfoUnit.DalveTroProductItemInfoAdapter.DalveTroItem> productItems = new ArrayList<>();
        /**
         * Guards the creation of patternsCompletable and the storing of loaded patterns.
         */
        public final Object lock = new Object();

        public DalveTroState() {
            this.dalveTro = DalveTro.EMPTY;
        }

        public DalveTroState(@NonNull DalveTro set) {
            dalveTro = set;
            // An empty set skips the items query, so itemsSingle stays null.
            if (dalveTro == DalveTro.EMPTY) {
                return;
            }
            itemsSingle = PanelDataCenter.DalveTroSyncTasks.listDalveTroItemsAsync(dalveTro.getDalveTroId()).cache();
            // cache() together with this empty subscription starts the query now and keeps its
            // result. Later subscribers share that one result without querying again.
            itemsSingle.subscribe(SingleObservers.empty());
        }

        public Collection<DalveTroSupportedPattern> getPatterns() {
            return patterns;
        }

        /**
         * Parses the same JSON as getColorsFromPattern but returns only the palette guids, in
         * order. A null pattern or an empty parse gives an empty list.
         */
        public static List<String> getPaletteGuids(@Nullable DalveTroSupportedPattern pattern) {
            if (pattern == null) {
                return Collections.emptyList();
            }

            String json = pattern.getDetails().colorReferences;
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<DalveTroSupportedPattern.PaletteColor>>() {
            }.getType();
            List<DalveTroSupportedPattern.PaletteColor> colors = GsonBaseResponse.gson.fromJson(json, type);

            if (CollectionUtils.isEmpty(colors)) {
                return Collections.emptyList();
            }

            List<String> guids = new ArrayList<>();
            for (DalveTroSupportedPattern.PaletteColor psc : colors) {
                guids.add(psc.paletteGuid);
            }
            return guids;
        }

        public void setPatterns(Collection<DalveTroSupportedPattern> patterns) {
            this.patterns = patterns;
        }

        private Collection<DalveTroSupportedPattern> storePatterns(Collection<DalveTroSupportedPattern> patterns) throws Exception {
            // Used as the map step of loadPatterns, so loaded patterns are written under the
            // state's lock.
            synchronized (lock) {
                this.patterns = patterns;
                return patterns;
            }
        }

        public Completable loadPatterns() {
            // The first call made while no patterns are stored creates the cached query. Later
            // calls return that same Completable, so each state queries its patterns at most once.
            if (dalveTro == DalveTro.EMPTY) {
                return Completable.complete();
            }
            if (CollectionUtils.isEmpty(patterns) && patternsCompletable == null) {
                synchronized (lock) {
                    if (patternsCompletable == null) {
                        // Because of cache(), the query runs on the first subscription rather than
                        // here, and its result is shared with every later subscriber.
                        return patternsCompletable = PanelDataCenter.DalveTroSyncTasks.listDalveTroPatternsAsync(dalveTro.getDalveTroId())
                                .map(this::storePatterns)
                                .ignoreElement()
                                .cache();
                    }
                }
            }
            return patternsCompletable;
        }

        @Nullable
        public DalveTroSupportedPattern getFirstPattern() {
            // Null until patterns are stored, and null when the stored collection is empty.
            Collection<DalveTroSupportedPattern> current = patterns;
            if (CollectionUtils.isEmpty(current)) {
                return null;
            }
            // Takes the first pattern in the collection's iteration order.
            return Iterables.get(current, 0);
        }

        public Single<Collection<DalveTroItem>> getItemsSingle() {
            // States without an items query, such as EMPTY and NOT_READY, yield an empty
            // collection.
            return itemsSingle == null ? Single.just(Collections.emptyList()) : itemsSingle;
        }

        public Single<Collection<DalveTroItem>> getItemSingles() {
            return getItemsSingle();
        }

        public Single<Collection<DalveTroItem>> getDalveTroItems() {
            return getItemsSingle();
        }

        public Collection<DalveTroSupportedPattern> getSupportedPatterns() {
            return patterns;
        }

        /** The pattern a panel picked for this set; the set's first pattern until one is picked. */
        @Nullable
        public DalveTroSupportedPattern getSelectedPattern() {
            // Reads the volatile field once, so the null check and the return use the same value.
            DalveTroSupportedPattern picked = selectedPattern;
            return picked != null ? picked : getFirstPattern();
        }

        @Nullable
        public DalveTroSupportedPattern getPattern() {
            return getSelectedPattern();
        }

        public void setSelectedPattern(@Nullable DalveTroSupportedPattern pattern) {
            selectedPattern = pattern;
        }

        /** The palette guids the pattern's color references name (see getPaletteGuids). */
        public static List<String> getColorReferences(@Nullable DalveTroSupportedPattern pattern) {
            return getPaletteGuids(pattern);
        }

        public DalveTro getDalveTro() {
            return dalveTro;
        }

        public void setProductItems(List<DalveTroProductItemInfoUnit.DalveTroProductItemInfoAdapter.DalveTroItem> productItems) {
            // Replaces the contents but keeps the same list instance. Views returned earlier by
            // getProductItems therefore show the new items.
            this.productItems.clear();
            this.productItems.addAll(productItems);
        }

        public List<DalveTroProductItemInfoUnit.DalveTroProductItemInfoAdapter.DalveTroItem> getProductItems() {
            // Returns a read-only live view of the list, not a copy.
            return Collections.unmodifiableList(productItems);
        }
    }


    @WorkerThread
    public static List<String> readBrandDalveTroIds() throws Exception {
        // Reads the same brand-setting source that syncSkuSets logs. It is marked for worker
        // threads.
        return ConsultationModeUnit.getCurrentBrandSetting().getShareItemGuids();
    }


    public static SkuMetadata toSkuMetadataFromState(@NonNull DalveTroState state) {
        return toSkuMetadata(state.getDalveTro());
    }

    public static SkuMetadata getMetadata(@NonNull DalveTroState state) {
        return toSkuMetadataFromState(state);
    }

    public static SkuMetadata toSkuMetadata(DalveTro dalveTro) {
        // Every set maps to metadata with the same fixed SKU id; only type, last-modified time and
        // vendor differ between them.
        return new SkuMetadata.SkuMetadataBuilder("SKU_SET_SKU_ID")
                .setType(dalveTro.getType())
                .setLastModified(dalveTro.getLastModified())
                .setVendor(dalveTro.getVendor())
                .build();
    }

    public void notifyMetadataChanged(@NonNull SkuMetadata metadata, boolean deleted) {
        // Calls whatever callback the builder set, which is NO_OP when none was given.
        metadataCallback.onChanged(this, metadata, deleted);
    }

    @FunctionalInterface
    public interface MetadataCallback {
        MetadataCallback NO_OP = (holder, metadata, isDeleted) -> {
        };

        void onChanged(@NonNull DalveTroHolder holder, @NonNull SkuMetadata metadata, boolean isDeleted);
    }

    public Completable getCompletable() {
        // Double-checked under stateLock. The volatile field makes the assigned Completable
        // visible to other threads, and only the first caller creates it.
        if (cachedCompletable == null) {
            synchronized (stateLock) {
                if (cachedCompletable == null) {
                    return cachedCompletable = createDalveTroCompletable();
                }
            }
        }
        return cachedCompletable;
    }

    public final Completable createDalveTroCompletable() {
        // Lists the stored sets for this mode's feature type and registers each one.
        // ignoreElements keeps only completion or error. cache() makes registration run once, on
        // the first subscription.
        return PanelDataCenter.DalveTroSyncTasks
                .listSkuSetsAsync(beautyMode.getFeatureType().toString())
                .flattenAsObservable(io.reactivex.internal.functions.Functions.identity())
                .map(this::registerDalveTro)
                .ignoreElements()
                .cache();
    }

    @Nullable
    public List<DalveTroState> getDalveTroStates(@NonNull String vendor) {
        return statesByVendor.get(vendor);
    }


    /**
     * Metadata is created only for the first set seen from a vendor, so each vendor's metadata
     * list holds one entry. A state, however, is created and added for every set.
     */
    private Boolean registerDalveTro(DalveTro dalveTro) throws Exception {
        String vendor = dalveTro.getVendor();
        List<SkuMetadata> metadataList = metadataByVendor.get(vendor);
        if (metadataList == null) {
            metadataList = Lists.newArrayList(toSkuMetadata(dalveTro));
            metadataByVendor.put(vendor, metadataList);
        }

        DalveTroState state = new DalveTroState(dalveTro);
        stateById.put(dalveTro.getDalveTroId(), state);
        List<DalveTroState> stateList = statesByVendor.get(vendor);
        if (stateList != null) {
            stateList.add(state);
            statesByVendor.put(vendor, stateList);
        } else {
            statesByVendor.put(vendor, Lists.newArrayList(state));
        }
        // The returned value exists only to feed map and is discarded by ignoreElements.
        return Boolean.TRUE;
    }

    @Nullable
    public List<SkuMetadata> getMetadataList(@NonNull String vendor) {
        return metadataByVendor.get(vendor);
    }

    public void setState(@NonNull DalveTroState state) {
        // The assignment happens under the write lock. refreshDebugInfo runs after the lock is
        // released.
        runLocked(writeLock, () -> assignState(state));
        refreshDebugInfo();
    }

    public void setPatternItem(@NonNull SkuUnit2.PatternItem patternItem) {
        runLocked(writeLock, () -> assignPatternItem(patternItem));
    }

    public void reset() {
        // Holding the write lock across both assignments means readers never see the new state
        // paired with the old pattern item. The nested setState and setPatternItem take the same
        // write lock again, which works because it is reentrant.
        runLockedVoid(writeLock, this::resetState);
    }

    private void resetState() {
        setState(DalveTroState.EMPTY);
        setPatternItem(SkuUnit2.PatternItem.EMPTY);
    }

    private SkuUnit2.PatternItem assignPatternItem(@NonNull SkuUnit2.PatternItem patternItem) throws Exception {
        return this.patternItem = patternItem;
    }

    private DalveTroState assignState(DalveTroState state) throws Exception {
        this.state = state;
        return state;
    }

    public final void refreshDebugInfo() {
        // Runs only when the sku debug option is on and the activity is alive, and only if the
        // layout has the debug text view.
        if (TestConfigHelper.getInstance().isShowSkuDebugInfo() && HangupListeners.isActivityAlive(activity)) {
            final TextView skuDebugInfoText = (TextView) activity.findViewById(R.id.sku_debug_info_text);
            if (skuDebugInfoText != null) {
                // Takes a snapshot of the state. When the items arrive on the main thread, they
                // are shown only if the state has not changed in the meantime.
                DalveTroState currentState = state;
                if (currentState != DalveTroState.EMPTY) {
                    currentState.getItemsSingle()
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(SingleObservers.forSuccess(items -> {
                                if (state == currentState) {
                                    showDebugInfo(skuDebugInfoText, items);
                                }
                            }));
                }
            }
        }
    }

    private void showDebugInfo(TextView skuDebugInfoText, Collection<DalveTroItem> items) throws Exception {
        skuDebugInfoText.setVisibility(View.VISIBLE);
        // Builds one header line with the set id, then one line per item with its SKU guid and
        // item guid.
        StringBuilder stringBuilder = new StringBuilder("sku set id: " + state.getDalveTro().getDalveTroId() + "\n");
        for (DalveTroItem item : items) {
            stringBuilder.append("sku guid: " + item.getSkuGuid() + ", sku item guid: " + item.getItemGuid()).append("\n");
        }
        skuDebugInfoText.setText(stringBuilder.toString());
    }

    @Nullable
    public DalveTroState getDalveTroState(@NonNull final String dalveTroId) {
        return stateById.get(dalveTroId);
    }

    public DalveTroState getCurrentState() {
        // Many threads can read at the same time, but a read waits while setState or reset holds
        // the write lock.
        return runLocked(readLock, this::readState);
    }

    private DalveTroState readState() throws Exception {
        return state;
    }

    public DalveTroState getState() {
        return getCurrentState();
    }

    public DalveTroState getCurrentDalveTro() {
        return getCurrentState();
    }

    @NonNull
    public static SkuInfo getSkuInfo(@NonNull SkuMetadata skuMetadata) {
        // Builds an empty SkuInfo from the given metadata.
        return SkuInfoFactory.createEmptySkuInfo(skuMetadata);
    }

    /**
     * Adds nothing to the base class; Builder.create returns it for HAIR_DYE.
     */
    public static class PeltaRelHolder extends DalveTroHolder {

        public PeltaRelHolder(@NonNull Builder builder) {
            super(builder);
        }
    }
}
