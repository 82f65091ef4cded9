package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import quavirio.AnimatedCategoryTemplateDao;
import background.BackgroundInfoDao;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.PanelItemHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper;
import app.beauty.settings.BeautyEffectBuilder;
import cache.CacheDao;
import makeup.collection.MakeupCollection;
import makeup.collection.MakeupCollectionDao;
import makeup.collection.MakeupCollectionSubItemDao;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.FunStickerTemplate;
import com.pf.ymk.template.TemplateConsts;
import app.ids.YmkDatabase;
import dbutil.DbTransactions;
import app.effect.EffectPackInfoDao;
import favorite.FavoriteLookEntry;
import favorite.FavoriteLookHelper;
import favorite.look.db.FavoriteLookInfoDao;
import favorite.FavoriteLookMapper;
import favorite.FavoriteLookRepository;
import makeupitem.MakeupItemApi;
import pattern.PatternData;
import makeup.pattern.PatternLookup;
import makeup.pattern.PatternRepository;
import app.store.CheckPurchaseTask;
import templates.TemplateDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

/**
 * Static entry point for panel and template queries. Methods without an accessor parameter resolve
 * NetworkTaskHelper.currentContext() at call time and delegate to the matching "With" variant.
 * Methods that call getReadableDatabase() or getWritableDatabase() directly ignore any context.
 */
public final class PanelDataCenter {

    /**
     * Ordered mask-to-colors pairs. Index lookups return null for any index outside 0..size()-1
     * instead of throwing, so callers must null-check.
     */
    public static class ColoredMaskList {
        /**
         * Public and mutable, so size() and isValidIndex reflect whatever has been added or
         * removed directly on this list.
         */
        public final List<Pair<YMKPrimitiveData.Mask, List<YMKPrimitiveData.ColorData>>> entries = new ArrayList<>();

        public List<YMKPrimitiveData.ColorData> getColors(int index) {
            if (!isValidIndex(index)) {
                return null;
            }
            return entries.get(index).second;
        }

        public YMKPrimitiveData.Mask getMask(int index) {
            if (!isValidIndex(index)) {
                return null;
            }
            return entries.get(index).first;
        }

        public void add(YMKPrimitiveData.Mask mask, List<YMKPrimitiveData.ColorData> colors) {
            entries.add(Pair.create(mask, colors));
        }

        public int size() {
            return entries.size();
        }

        public boolean isValidIndex(int index) {
            return index >= 0 && index < size();
        }
    }

    public enum LookType {
        NATURAL("Natural"),
        COSTUME("Costume"),
        PREMIUM("Premium"),
        USERMADE("UserMade"),
        BC_DOWNLOAD("BCDownload"),
        NONE("None"),
        ;

        /**
         * Keys come back in declaration order in an immutable list. Adding a constant changes this
         * list.
         */
        public static List<String> getAllNames() {
            ImmutableList.Builder<String> b = new ImmutableList.Builder<>();
            for (LookType lookType : values()) {
                b.add(lookType.getKey());
            }
            return b.build();
        }

        /**
         * Only USERMADE is excluded. NONE is still returned as a downloadable key.
         */
        public static List<String> getDownloadableKeys() {
            ImmutableList.Builder<String> b = new ImmutableList.Builder<>();
            for (LookType lookType : values()) {
                if (lookType != USERMADE) {
                    b.add(lookType.getKey());
                }
            }
            return b.build();
        }

        /**
         * Matching is case-sensitive. An unknown or null key yields NONE rather than an exception,
         * so NONE also means "unrecognised".
         */
        public static LookType fromKey(String key) {
            for (LookType lookType : values()) {
                if (lookType.getKey().equals(key)) {
                    return lookType;
                }
            }
            return NONE;
        }

        private final String key;

        LookType(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

    public enum SupportMode {
        EDIT("Edit"),
        LIVE("Live"),
        ALL("All"),
        ;

        private final String xml;

        SupportMode(String xml) {
            this.xml = xml;
        }

        /**
         * Case-insensitive match. Null or unknown values fall back to EDIT, so missing data is
         * treated as edit-only.
         */
        public static SupportMode fromXml(String xml) {
            for (SupportMode mode : values()) {
                if (mode.xml.equalsIgnoreCase(xml)) {
                    return mode;
                }
            }
            return EDIT;
        }

        public String getXml() {
            return this.xml;
        }
    }

    public static ObservableSource getPanelItemsObservable(YMKPrimitiveData.LookData look) throws Exception {
        // Observable.just evaluates getPanelItems immediately, on the caller's thread, before
        // anyone subscribes. Any exception is thrown from this method, not delivered through
        // onError.
        return Observable.just(PanelItemHelper.getPanelItems(look));
    }

    @WorkerThread
    public static List<String> getNamesBySource(YMKPrimitiveData.SourceType type) {
        return getNamesBySourceWith(type, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static void applyModeItem(BeautyMode mode, String itemId) {
        applyModeItemWith(mode, itemId, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static String getPatternPath(String id, String subId, NetworkTaskContext accessor) {
        return PatternLookup.findPatternPath(YmkDatabase.getReadableDatabaseFor(accessor), id, subId);
    }

    public static CompletableSource updateItemsAsync(List list) throws Exception {
        // fromAction defers updateItems until subscription, but with no subscribeOn the work runs
        // on whichever thread subscribes.
        return Completable.fromAction(() -> updateItems(list));
    }

    public static Boolean hasFavoriteInfo(String guid) throws Exception {
        return FavoriteLookInfoDao.hasLook(YmkDatabase.getReadableDatabase(), guid);
    }

    @WorkerThread
    public static String getSkuName(String id) {
        return getSkuNameWith(id, NetworkTaskHelper.currentContext());
    }

    /**
     * Context is resolved here, on the calling thread, when the Observable is built, not later on
     * the query scheduler. Assembling the Observable on a thread with a different current context
     * therefore changes which database is read.
     */
    public static Observable<YMKPrimitiveData.LookData> getLookAsync(String guid) {
        return getLookAsyncWith(guid, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static PatternData.Entry getPatternEntry(String id, String subId) {
        return getPatternEntryWith(id, subId, NetworkTaskHelper.currentContext());
    }

    public static Boolean checkItemExists(String guid, NetworkTaskContext accessor) throws Exception {
        return itemExistsWith(guid, accessor);
    }

    @WorkerThread
    public static void removeBeautyItem(YMKPrimitiveData.LookData lookData) {
        removeBeautyItemWith(lookData, NetworkTaskHelper.currentContext());
    }

    public static Observable<YMKPrimitiveData.LookData> getLookAsyncWith(String guid, NetworkTaskContext accessor) {
        // fromCallable defers loadLook until subscription and runs it on
        // YmkDatabase.queryScheduler. Nothing is read when this method returns, and the accessor
        // is captured for later use.
        return Observable.fromCallable(() -> loadLook(guid, accessor)).subscribeOn(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static PatternData.Entry getPatternEntryWith(String id, String subId, NetworkTaskContext accessor) {
        return PatternLookup.findPatternEntry(YmkDatabase.getReadableDatabaseFor(accessor), id, subId);
    }

    @WorkerThread
    public static boolean itemExists(String guid) {
        return itemExistsWith(guid, NetworkTaskHelper.currentContext());
    }

    public static void clearCollection(Collection collection) throws Exception {
        // All clearing for the collection runs inside one transaction on the writable database.
        DbTransactions.runInTransaction(YmkDatabase.getWritableDatabase(), () -> clearCollectionItems(collection));
    }

    public static Boolean checkLookReady(String guid) throws Exception {
        return isLookReady(guid);
    }

    @WorkerThread
    public static List<String> getNamesForItem(String itemId) {
        return getNamesForItemWith(itemId, NetworkTaskHelper.currentContext());
    }

    @Deprecated
    @WorkerThread
    public static LookType getLookType(String guid) {
        // Reads through the default readable database, not a task context. Unknown type names map
        // to NONE via fromKey.
        return LookType.fromKey(FavoriteLookMapper.getLookTypeName(YmkDatabase.getReadableDatabase(), guid));
    }

    public static Boolean checkFileEntries(String id, NetworkTaskContext accessor) throws Exception {
        return hasFileEntries(id, accessor);
    }

    @WorkerThread
    public static List<PatternData> getFileItems(String id) {
        return getFileItemsWith(id, NetworkTaskHelper.currentContext());
    }

    public static Single<Boolean> getItemFuture(String guid) {
        return observeSkuSupport(guid, NetworkTaskHelper.currentContext());
    }

    public static boolean isNotPeltaRel(boolean tryOn, YMKPrimitiveData.Effect effect) throws Exception {
        // When tryOn is true, effect is never dereferenced, so a null effect is accepted in that
        // case. Otherwise, only a HAIR_DYE effect yields false.
        return tryOn || BeautyMode.HAIR_DYE != effect.getBeautyMode();
    }

    @WorkerThread
    public static List<PatternData> getFileItemsWith(String id, NetworkTaskContext accessor) {
        return PatternLookup.findPatterns(YmkDatabase.getReadableDatabaseFor(accessor), id);
    }

    public static boolean isNotInCostumeSet(String collectionGuid) {
        // True when the guid is absent from the costume set held by CheckPurchaseTask.instance.
        return !CheckPurchaseTask.instance.getCollectionGuid().costumes.contains(collectionGuid);
    }

    public static BeautyMode getEffectMode(YMKPrimitiveData.Effect effect) throws Exception {
        return effect.getBeautyMode();
    }

    public static void saveSkuMetadata(BeautyMode mode, SkuMetadata metadata) {
        BeautyEffectBuilder.putDefaultSku(mode, metadata);
    }

    @WorkerThread
    public static List<Integer> getPatternIntensities(String pathName1, String pathName2) {
        return loadPatternIntensities(pathName1, pathName2, NetworkTaskHelper.currentContext());
    }

    public static boolean isNotInDefaultSet(String collectionGuid) {
        // True when the guid is absent from the completable set, the counterpart of
        // isNotInCostumeSet.
        return !CheckPurchaseTask.instance.getCollectionGuid().completable.contains(collectionGuid);
    }

    @WorkerThread
    public static boolean containsLook(String guid) {
        return containsLookWith(guid, NetworkTaskHelper.currentContext());
    }

    public static List getAllTemplates() throws Exception {
        return MakeupCollectionDao.getAll(YmkDatabase.getReadableDatabase());
    }

    @WorkerThread
    public static List<Integer> getPatternPaletteIntensities(String pathName1, String pathName2, String pathName3) {
        return loadPatternPaletteIntensities(pathName1, pathName2, pathName3, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static boolean containsLookWith(String guid, NetworkTaskContext accessor) {
        // A null or empty guid returns false without opening the database.
        return !TextUtils.isEmpty(guid) && FavoriteLookHelper.containsLook(YmkDatabase.getReadableDatabaseFor(accessor), guid);
    }

    public static List getAllDownloads() throws Exception {
        return MakeupCollectionSubItemDao.getAll(YmkDatabase.getReadableDatabase());
    }

    @WorkerThread
    public static ColoredMaskList getMaskGroup(String lookGuid) {
        return getMaskGroupWith(lookGuid, NetworkTaskHelper.currentContext());
    }

    public static ListenableFuture<FunStickerTemplate> loadFunSticker(String guid, int index) {
        return loadFunStickerWith(guid, index, NetworkTaskHelper.currentContext());
    }

    public static Single<List<Integer>> getPatternIntensitiesAsync(String pathName1, String pathName2) {
        return loadPatternIntensitiesAsync(pathName1, pathName2, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static boolean hasFileRecords(String id, NetworkTaskContext accessor) {
        // True when at least one cache row matches the key.
        return !CacheDao.findByKey(YmkDatabase.getReadableDatabaseFor(accessor), id).isEmpty();
    }

    public static FavoriteLookEntry getSkuInfo(String guid) throws Exception {
        return FavoriteLookHelper.getLookEntry(YmkDatabase.getReadableDatabase(), guid);
    }

    @WorkerThread
    public static List<YMKPrimitiveData.ColorData> getEffectsForItem(String lookId) {
        return getEffectsForItemWith(lookId, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static MakeupItemMetadata getMakeupMetadata(NetworkTaskContext accessor, String itemId) {
        return MakeupItemApi.getMetadata(YmkDatabase.getReadableDatabaseFor(accessor), itemId);
    }

    public static boolean isDefaultSource(YMKPrimitiveData.LookData source) {
        // DEFAULT is the receiver of equals, so a null source returns false.
        return YMKPrimitiveData.LookData.DEFAULT.equals(source);
    }

    public static List getNamesAgain(String sku) throws Exception {
        return getNamesForItem(sku);
    }

    public static boolean isDefaultOriginalLook(String lookId) {
        // Literal-first equals keeps a null lookId returning false.
        return "default_original_looks".equals(lookId);
    }

    public static Boolean getItemFlag(String itemId) throws Exception {
        // Goes through the writable database, so calling this is not read-only.
        return MakeupCollectionDao.setIsRead(YmkDatabase.getWritableDatabase(), itemId);
    }

    @WorkerThread
    public static List<YMKPrimitiveData.ColorData> getEffectsForGroup(YMKPrimitiveData.PaletteData palette) {
        return getEffectsForGroupWith(palette, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static int getItemIndex(String id, String subId) {
        return getItemIndexWith(id, subId, NetworkTaskHelper.currentContext());
    }

    public static List getSupportedEditNames() throws Exception {
        // ALL is included so items marked for every mode appear alongside edit-only ones. For
        // example, an item tagged "All" shows up both here and in getLiveNames.
        return getSupportedNames(ImmutableList.of(SupportMode.ALL, SupportMode.EDIT));
    }

    public static void clearDatabase(SQLiteDatabase db) {
        // Only the animated category template table is recreated on the given db. Other tables are
        // untouched.
        AnimatedCategoryTemplateDao.instance.recreateTable(db);
    }

    @WorkerThread
    public static boolean hasTemplate(String guid) {
        return hasTemplateWith(guid, NetworkTaskHelper.currentContext());
    }

    public static void saveCollection(Collection collection) {
        // Passes false as the deleted flag for every guid in the collection.
        BackgroundInfoDao.instance.setDeletedByGuids(YmkDatabase.getReadableDatabase(), collection, false);
    }

    public static Single<List<YMKPrimitiveData.ColorData>> getEffectsAsync(YMKPrimitiveData.PaletteData palette) {
        return loadMasksAsync(palette, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static YMKPrimitiveData.PaletteData getBeautyGroup(String setId) {
        // Uses FALSE for the isOriginal flag. Callers wanting the original group go through
        // getBeautyGroupWithFlag.
        return getBeautyGroupWithFlag(setId, Boolean.FALSE);
    }

    @WorkerThread
    public static boolean hasTemplateWith(String guid, NetworkTaskContext accessor) {
        // Empty or null guid short-circuits to false before any query.
        return !TextUtils.isEmpty(guid) && TemplateDao.exists(YmkDatabase.getReadableDatabaseFor(accessor), guid);
    }

    public static Single<Boolean> getAvailabilityFuture(@NonNull String id) {
        // Runs getItemFlag on queryScheduler at subscription. That call opens the writable
        // database, not the readable one.
        return Single.fromCallable(() -> getItemFlag(id)).subscribeOn(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static YMKPrimitiveData.PaletteData getBeautyGroupWithFlag(String setId, Boolean isOriginal) {
        return getBeautyGroupWith(setId, isOriginal, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static List<String> getLookIds(BeautyMode mode) {
        return getLookIdsWith(mode, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static List<String> getLookIdsWith(BeautyMode mode, NetworkTaskContext accessor) {
        // Always queries the non-live look ids. Use getAllLookIdsWith for live mode.
        return getAllLookIdsWith(mode, false, accessor);
    }

    public static Observable<Boolean> isLookReadyAsync(String guid) {
        return Observable.fromCallable(() -> checkLookReady(guid)).subscribeOn(YmkDatabase.queryScheduler);
    }

    public static void saveCollectionToDb(Collection collection) {
        // Same false deleted flag as saveCollection, applied to effect packs.
        EffectPackInfoDao.instance.setDeleted(YmkDatabase.getReadableDatabase(), collection, false);
    }

    @WorkerThread
    public static List<String> getNamesByTypeWithAccessor(BeautyMode mode, YMKPrimitiveData.SourceType type, int index, NetworkTaskContext accessor) {
        // The mode is converted to its tag name, and the source type is passed by its enum name().
        return TemplateDao.getNamesByTypeSlot(YmkDatabase.getReadableDatabaseFor(accessor), TemplateConsts.toTagName(mode), type.name(), index);
    }

    @WorkerThread
    public static List<String> getAllLookIds(BeautyMode mode, boolean isLive) {
        return getAllLookIdsWith(mode, isLive, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static boolean isItemInStore(String guid, NetworkTaskContext accessor) {
        // Looks up by name, not by guid column, despite the parameter name. Empty input returns
        // false.
        return !TextUtils.isEmpty(guid) && TemplateDao.existsByName(YmkDatabase.getReadableDatabaseFor(accessor), guid);
    }

    public static YMKPrimitiveData.LookData loadLook(String guid, NetworkTaskContext accessor) throws Exception {
        return getLook(guid, accessor);
    }

    public static YMKPrimitiveData.LookData copyLook(YMKPrimitiveData.LookData look) {
        // Copy made through the LookData copy constructor, so the argument is not returned itself.
        return new YMKPrimitiveData.LookData(look);
    }

    public static Single<List<YMKPrimitiveData.ColorData>> getEffectsForGroupAsync(YMKPrimitiveData.PaletteData palette) {
        // No subscribeOn here, so loadEffectsForGroup runs on the subscribing thread, unlike the
        // queryScheduler-bound variants.
        return Single.fromCallable(() -> loadEffectsForGroup(palette));
    }

    public static LookType getLookTypeFor(String guid) throws Exception {
        return findLookType(guid);
    }

    @WorkerThread
    public static Object getEffectResult(ApplyEffectCtrl.EffectRequest request) {
        return getEffectResultWith(request, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static List<String> getNamesForModeDefault(BeautyMode mode) {
        return getNamesForModeWithAccessor(mode, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static List<String> getLipstickNames(YMKPrimitiveData.LipstickStyle.Style style, int index, NetworkTaskContext accessor) {
        // Support mode comes from IAPInfo at call time, and the result passes through filterNames
        // before it is returned.
        return filterNames(TemplateDao.getNamesByStyle(YmkDatabase.getReadableDatabaseFor(accessor), style.getName(), IAPInfo.getInstance().getSupportMode(), index));
    }

    @WorkerThread
    public static boolean hasPattern(String id) {
        return hasPatternWith(id, NetworkTaskHelper.currentContext());
    }

    public static List getLiveNames() throws Exception {
        // ALL plus LIVE, mirroring getSupportedEditNames for the live camera.
        return getSupportedNames(ImmutableList.of(SupportMode.ALL, SupportMode.LIVE));
    }

    @WorkerThread
    public static Object getEffectResultWith(ApplyEffectCtrl.EffectRequest request, NetworkTaskContext accessor) {
        return resolveEffectResult(request, accessor, "");
    }

    @WorkerThread
    public static List<String> getNamesForModeWithAccessor(BeautyMode mode, NetworkTaskContext accessor) {
        // Results depend on IAPInfo's current support mode, so the same mode can return different
        // names as that setting changes.
        return TemplateDao.getNamesByMode(YmkDatabase.getReadableDatabaseFor(accessor), TemplateConsts.toTagName(mode), IAPInfo.getInstance().getSupportMode());
    }

    @WorkerThread
    public static boolean hasPatternWith(String id, NetworkTaskContext accessor) {
        // Null or empty id returns false without a database lookup.
        return !TextUtils.isEmpty(id) && PatternRepository.hasPattern(YmkDatabase.getReadableDatabaseFor(accessor), id);
    }

    public static List getLiveNamesAgain() throws Exception {
        // Same mode set as getLiveNames, so both return the same names.
        return getSupportedNames(ImmutableList.of(SupportMode.ALL, SupportMode.LIVE));
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Effect> getEffectsForSource(YMKPrimitiveData.LookData lookData) {
        return getEffectsForSourceWith(lookData, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static List<String> getNamesByTypeIndex(BeautyMode mode, YMKPrimitiveData.SourceType type, int index) {
        return getNamesByTypeAndIndex(mode, type, index, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static List<String> getFavoriteNames(String setGuid) {
        return getNamesFromMap(setGuid, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static boolean hasFileEntries(String id, NetworkTaskContext accessor) {
        // True when at least one favorite entry exists for the id.
        return !FavoriteLookRepository.findFavorites(YmkDatabase.getReadableDatabaseFor(accessor), id).isEmpty();
    }

    @WorkerThread
    public static ApplyEffectCtrl.EffectProvider getEffectProvider() {
        return getEffectProviderWith(NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static List<String> getNamesByTypeAndIndex(BeautyMode mode, YMKPrimitiveData.SourceType type, int index, NetworkTaskContext accessor) {
        return TemplateDao.getNamesByType(YmkDatabase.getReadableDatabaseFor(accessor), TemplateConsts.toTagName(mode), type.name(), index);
    }

    @WorkerThread
    public static List<String> getNamesFromMap(String setGuid, NetworkTaskContext accessor) {
        // Raw cast, so the element type is not checked here. Non-String entries surface only when
        // read.
        return (List) FavoriteLookRepository.getFavorites(YmkDatabase.getReadableDatabaseFor(accessor), setGuid);
    }

    public static Observable<Boolean> hasFileEntriesAsync(String id) {
        return hasFileEntriesAsyncWith(id, NetworkTaskHelper.currentContext());
    }

    public static MakeupCollection getSkuRecord(String guid) throws Exception {
        return MakeupCollectionDao.getById(YmkDatabase.getReadableDatabase(), guid);
    }

    @WorkerThread
    public static ApplyEffectCtrl.EffectProvider getEffectProviderWith(NetworkTaskContext accessor) {
        // Nothing is queried when the provider is created. Each invocation runs provideEffect with
        // the accessor captured now, even if the current context has changed since.
        return query -> provideEffect(accessor, query);
    }

    @WorkerThread
    public static List<String> getPatternNames(String id) {
        return getNamesForPath(id, NetworkTaskHelper.currentContext());
    }

    public static Observable<Boolean> hasFileEntriesAsyncWith(String id, NetworkTaskContext accessor) {
        // Deferred to subscription on queryScheduler. The accessor passed in is captured, so the
        // thread that subscribes does not affect the context.
        return Observable.fromCallable(() -> checkFileEntries(id, accessor)).subscribeOn(YmkDatabase.queryScheduler);
    }

    public static List getSupportedSkuIds(NetworkTaskContext accessor) throws Exception {
        return MakeupCollectionSubItemDao.getAllSkuIds(YmkDatabase.getReadableDatabaseFor(accessor));
    }

    public static Boolean checkItemBoolean(String guid, boolean loaded) throws Exception {
        return setBooleanSetting(guid, loaded);
    }

    @WorkerThread
    public static List<String> getNamesByModeIndex(BeautyMode mode, int index) {
        return getNamesByModeIndexWith(mode, index, NetworkTaskHelper.currentContext());
    }

    @WorkerThread
    public static List<String> getNamesForPath(String id, NetworkTaskContext accessor) {
        // Null subId asks PatternLookup for names across the id without narrowing to a sub-entry.
        return PatternLookup.findPatternNames(YmkDatabase.getReadableDatabaseFor(accessor), id, null);
    }

    public static String getListingCollectionGuid(IAPListingHelper.Entry entry) {
        return entry.getItem().collectionGUID;
    }

    public static MakeupLookSettings createLookSettings(String guid) throws Exception {
        return MakeupLookSettings.fromGuid(guid, null);
    }

    public static Completable getEffectsObservable(YMKPrimitiveData.PaletteData palette, String source, BeautyMode mode) {
        // Always applies with PatternSetting.DEFAULT. No custom pattern setting can be passed
        // through this method.
        return applyEffectDetailsAsync(palette, YMKPrimitiveData.PatternSetting.DEFAULT, source, mode);
    }

    @Deprecated
    @NonNull
    @WorkerThread
    public static List<String> getNamesForSku(SkuMetadata metadata, Iterable<ItemSubType> hardItemType) {
        // Context is taken from the calling thread. The result is annotated NonNull.
        return getNotOwnedItemIds(metadata, hardItemType, NetworkTaskHelper.currentContext());
    }

    public static String getEntryCollectionGuid(IAPListingHelper.Entry entry) {
        // Same value as getListingCollectionGuid.
        return entry.getItem().collectionGUID;
    }
}
