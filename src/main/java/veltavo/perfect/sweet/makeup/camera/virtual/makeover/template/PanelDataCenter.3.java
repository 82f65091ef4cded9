package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import app.content.dao.CursorUtils;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import makeup.collection.MakeupCollectionDao;
import makeup.collection.MakeupCollectionSubItem;
import makeup.collection.MakeupCollectionSubItemDao;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.FaceContourSetting;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;

import background.BackgroundInfoDao;
import app.effect.EffectPackInfoDao;
import extrainfo.ExtraInfo;
import extrainfo.ExtraInfoDao;
import app.ids.YmkDatabase;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import look.EffectInfoDao;
import favorite.look.db.FavoriteLookInfo;
import favorite.look.db.FavoriteLookInfoDao;
import look.LookItemDao;
import look.LookItemInfo;
import look.LookSupportDao;
import look.LookSupportInfo;
import lookinfo.LookInfo;
import lookinfo.LookInfoDao;
import lookparams.LookParamsRepository;
import makeupitem.MakeupItemDao;
import mask.MaskRepository;
import palette.PaletteStyle;
import palette.PaletteStyleLookup;
import palette.PaletteStyleRepository;
import pattern.PatternData;
import makeup.pattern.PatternLookup;
import makeup.pattern.PatternRepository;
import setinfo.SetInfo;
import setinfo.SetInfoDao;
import shape.ShapeInfo;
import shape.ShapeInfoDao;
import zenlavia.ZenlaViaInfo;
import zenlavia.ZenlaViaInfoDao;
import app.zendemex.ZendeMex;
import app.zendemex.Item;
import app.zendemex.ItemDetails;
import app.zendemex.LookParams;
import templatedata.MaskData;
import app.threading.ThreadChecks;
import app.tracing.TraceSections;
import app.util.ConsultationLabels;
import app.util.CollectionUtils;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import io.reactivex.Observable;
import io.reactivex.Single;

public final class PanelDataCenter {
    private static final String TAG = "PanelDataCenter";

    public static final class EffectFunctions {
        public static Function<YMKPrimitiveData.Effect, String> idFunction() {
            return GetIdFunction.INSTANCE;
        }

        /**
         * A stateless single-instance function, used as the sort key in loadEffectsForLook.
         */
        public enum GetIdFunction implements Function<YMKPrimitiveData.Effect, String> {
            INSTANCE;

            @Override
            public String apply(YMKPrimitiveData.Effect effect) {
                return effect.getId();
            }
        }
    }

    public enum SupportMode {
        EDIT("Edit"),
        LIVE("Live"),
        ALL("All");

        private final String xml;

        SupportMode(String xml) {
            this.xml = xml;
        }

        // Falls back to EDIT when no mode matches
        public static SupportMode fromXml(String value) {
            for (SupportMode mode : values()) {
                if (mode.xml.equalsIgnoreCase(value)) {
                    return mode;
                }
            }
            return EDIT;
        }

        public String getXml() {
            return xml;
        }
    }

    @WorkerThread
    public static void saveTemplateBundle(SQLiteDatabase db, TemplateUtils.TemplateBundle bundle) {
        for (ItemDetails details : bundle.contents.details) {
            // A pattern item with no patterns still gets saved, with an empty list.
            List<PatternData> itemPatterns = bundle.contents.detailPatterns.get(details.getId());
            if (itemPatterns == null) {
                itemPatterns = Collections.emptyList();
            }
            PatternRepository.savePatterns(db, details, itemPatterns);
        }
        for (Item item : Iterables.concat(bundle.contents.items, bundle.contents.extraItems)) {
            // Regular and extra items share one pattern map keyed by item id.
            List<PatternData> itemPatterns = bundle.contents.itemPatterns.get(item.getId());
            if (itemPatterns == null) {
                itemPatterns = Collections.emptyList();
            }
            PaletteStyleRepository.savePalette(db, item, itemPatterns);
        }
        for (MaskData maskData : bundle.contents.maskItems) {
            MaskRepository.saveMask(db, maskData);
        }
        for (ShapeInfo shapeInfo : bundle.contents.shapes) {
            ShapeInfoDao.save(db, shapeInfo);
        }
        for (LookParams lookParams : bundle.contents.lookParams) {
            LookParamsRepository.save(db, lookParams);
        }
        for (LookParams lookParams : bundle.contents.lookParamsExtra) {
            LookParamsRepository.save(db, lookParams);
        }
        for (LookSupportInfo lookSupportInfo : bundle.contents.favorites) {
            LookSupportDao.save(db, lookSupportInfo);
        }
        for (LookItemInfo lookInfo : bundle.contents.lookItems) {
            LookItemDao.save(db, lookInfo);
        }
        for (ZendeMex item : bundle.contents.colorLooks) {
            // A color look's params are saved before the look itself.
            for (LookParams lookParams : bundle.contents.lookParamsByKey.get(item.getKey())) {
                LookParamsRepository.save(db, lookParams);
            }
            EffectInfoDao.saveLook(db, item);
        }
        for (SetInfo item : bundle.contents.sets) {
            SetInfoDao.save(db, item);
        }
        for (ExtraInfo item : bundle.contents.extras) {
            ExtraInfoDao.save(db, item);
        }
        for (PaletteStyle item : bundle.contents.paletteStyles) {
            PaletteStyleLookup.save(db, item);
        }
    }

    public static io.reactivex.Completable saveColorSetBindingAsync(String patternID, String paletteID, PatternData.PatternParams patternParams) {
        return io.reactivex.Completable.fromRunnable(() -> saveColorSetBinding(patternID, paletteID, patternParams)).R(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static void deleteEffectPacks(@NonNull SQLiteDatabase database, Collection<String> effectIds) {
        EffectPackInfoDao.INSTANCE.deleteByGuids(database, effectIds);
        BackgroundInfoDao.INSTANCE.deleteByGuids(database, effectIds);
    }

    public static Single<FavoriteLookInfo> getFavoriteLookAsync(String lookGuid) {
        return Single.fromCallable(() -> getFavoriteLookInfo(lookGuid)).e0(YmkDatabase.queryScheduler);
    }

    public static Boolean clearOrDeleteTemplate(boolean isUtility, String templateId, NetworkTaskHelper.NetworkTaskContext networkTaskContext)
            throws Exception {
        // Utility templates only have their pattern and flag cleared, while others are deleted
        // with their items. Any failure propagates, and success always returns TRUE.
        if (isUtility) {
            clearPatternAndFlag(templateId, true, networkTaskContext);
        } else {
            deleteTemplateAndItems(templateId, true, networkTaskContext);
        }
        return Boolean.TRUE;
    }

    @WorkerThread
    public static void applyFavoriteGuids(String favoriteGuid, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        // ImmutableList.copyOf rejects null elements, so every returned id must be non-null. The
        // color list is applied before the refresh.
        List<String> paletteStyleGuids = ImmutableList.copyOf(EffectInfoDao.getIdsByGuid(YmkDatabase.getReadableDatabaseFor(networkTaskContext), favoriteGuid));
        applyColorList(paletteStyleGuids);
        TemplateUtils.refresh();
    }

    // Drops items whose guid is listed in the preferences or in the IAP list
    public static List<MakeupCollectionSubItem> removeExcludedItems(List<MakeupCollectionSubItem> items) {
        List<MakeupCollectionSubItem> result = new ArrayList<>();
        for (MakeupCollectionSubItem item : items) {
            // Both removed-guid sets are read again for every item. The input list is left
            // unchanged and the order is kept.
            if (!PreferenceHelper.getRemovedGuids().contains(item.getGuid())
                    && !IAPPrefHelper.getRemovedGuids().contains(item.getGuid())) {
                result.add(item);
            }
        }
        return result;
    }

    @NonNull
    @WorkerThread
    public static YMKPrimitiveData.LookData getBeautyModeInfoSafe(String modeGuid, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        // The thread is checked before the database is touched.
        ThreadChecks.assertWorkerThread();
        return getBeautyModeInfo(modeGuid, networkTaskContext);
    }

    public static Single<List<String>> getPaletteColorsAsync(String paletteId,
                                                          @Nullable YMKPrimitiveData.SourceType sourceType,
                                                          NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        return Single.fromCallable(() -> getPaletteColorsByType(paletteId, sourceType, networkTaskContext)).e0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static void saveZenlaVia(ZenlaViaInfo sharedUserCreatedLookInfo) {
        SQLiteDatabase database = YmkDatabase.getWritableDatabase2();
        // The record is saved inside a single transaction.
        CursorUtils.runInTransaction(database, () -> saveZenlaViaRecord(sharedUserCreatedLookInfo, database));
    }

    @WorkerThread
    public static void loadEffectsForLook(YMKPrimitiveData.LookData beautyMode, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        // A look that is already loaded is left untouched, so its effects are never re-read here.
        if (!beautyMode.loaded) {
            TraceSections.TraceSection traceSection = TraceSections.beginSection(TAG, "EffectInfoDao::getIdsByLookId");
            List<String> idOrder = new ArrayList<>();
            idOrder.addAll(EffectInfoDao.getIdsByLookId(YmkDatabase.getReadableDatabaseFor(networkTaskContext), beautyMode.getGuid()));
            traceSection.close();
            Collection<YMKPrimitiveData.Effect> effects = new ArrayList<>();
            // Effects are loaded one by one in the stored order, so each id costs a separate
            // lookup.
            for (String id : idOrder) {
                effects.add(loadEffect(id, networkTaskContext));
            }
            // Ordering.explicit needs every id in idOrder to be distinct and every loaded effect's
            // id to be one of them, or it throws. The sort keeps the effects in the order the look
            // lists them.
            beautyMode.setEffects(Ordering.explicit(idOrder).onResultOf(EffectFunctions.idFunction()).immutableSortedCopy(effects));
        }
    }

    public static io.reactivex.Completable updatePatternIntensitiesAsync(String patternGuid, String paletteGuid, List<Integer> intensities,
                                                       NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        return io.reactivex.Completable.fromRunnable(() -> updatePatternIntensities(patternGuid, networkTaskContext, paletteGuid, intensities)).R(YmkDatabase.queryScheduler);
    }

    public static List<String> filterPurchasableLooks(List<String> guids) {
        if (!IAPListingHelper.isEnabled()) {
            return guids;
        }
        // The filter keeps the input order and returns a new list. When IAP listing is off, the
        // caller's own list comes back.
        return Lists.newArrayList(Collections2.filter(guids, guid -> isLookPurchasable(guid)));
    }

    @WorkerThread
    public static List<Pair<String, String>> getLookPairs(Collection<String> guids, List<String> brandKeys,
                                                          YMKPrimitiveData.SourceType... sources) {
        Collection<String> sourceNames = new ArrayList<>();
        for (YMKPrimitiveData.SourceType source : sources) {
            sourceNames.add(source.name());
        }
        List<Pair<String, String>> pairs = LookSupportDao.getGuidPairs(YmkDatabase.getReadableDatabase2(), guids, brandKeys, sourceNames);
        // Lists.transform gives a lazy view. When IAP listing is off, the filter returns that same
        // view rather than a copy.
        List<String> availableGuids = filterPurchasableLooks(Lists.transform(pairs, new Function<Pair<String, String>, String>() {
            @Override
            @NullableDecl
            public String apply(@NullableDecl Pair<String, String> pair) {
                return pair.first;
            }
        }));
        List<Pair<String, String>> result = new ArrayList<>();
        for (Pair<String, String> pair : pairs) {
            // contains is a linear scan, so this loop grows with the square of the pair count.
            // Duplicate pairs are kept as long as their first guid passes.
            if (availableGuids.contains(pair.first)) {
                result.add(pair);
            }
        }
        return result;
    }

    public static Single<List<String>> getPaletteColorIdsAsync(String paletteId,
                                                            String patternId,
                                                            List<Integer> intensities,
                                                            @Nullable YMKPrimitiveData.SourceType sourceType) {
        return Single.fromCallable(() -> getPaletteColorIds(paletteId, patternId, intensities, sourceType)).e0(YmkDatabase.queryScheduler);
    }

    public static io.reactivex.Completable saveZenlaViaAsync(ZenlaViaInfo sharedUserCreatedLookInfo) {
        return io.reactivex.Completable.fromCallable(() -> saveZenlaViaSync(sharedUserCreatedLookInfo)).R(YmkDatabase.queryScheduler);
    }

    // Returns null when the look is already recorded
    public static FavoriteLookInfo getFavoriteLookInfo(String lookGuid) throws Exception {
        // An existing record yields null instead of a second insert.
        if (FavoriteLookInfoDao.existsByGuid(YmkDatabase.getWritableDatabase2(), lookGuid)) {
            return null;
        }
        return FavoriteLookInfoDao.insertByGuid(YmkDatabase.getWritableDatabase2(), lookGuid);
    }

    public static List<String> filterPurchasableItems(List<String> guids) {
        if (!IAPListingHelper.isEnabled()) {
            return guids;
        }
        // The filter keeps the input order and returns a new list. When IAP listing is off, the
        // caller's own list comes back.
        return Lists.newArrayList(Collections2.filter(guids, guid -> isItemPurchasable(guid)));
    }

    public static Single<List<Pair<String, String>>> loadPairsSingle(Collection<String> guids, List<String> brandKeys,
                                                                  YMKPrimitiveData.SourceType... sources) {
        return Single.defer(() -> loadPairsAsync(guids, brandKeys, sources)).e0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static List<String> getPatternGuidsByMode(BeautyMode mode, YMKPrimitiveData.SourceType sourceType) {
        String typeName = TemplateConsts.getTypeName(mode);
        // A null source type is passed on as null.
        return PatternRepository.getGuidsByType(YmkDatabase.getReadableDatabase2(), typeName, sourceType != null ? sourceType.name() : null);
    }

    @WorkerThread
    public static boolean lookInfoExists(String guid, boolean include) {
        SQLiteDatabase database = YmkDatabase.getWritableDatabase2();
        // An empty or null guid returns false without a lookup.
        return !TextUtils.isEmpty(guid) && LookInfoDao.INSTANCE.exists(database, guid, include);
    }

    public static void saveZenlaViaRecord(ZenlaViaInfo zenlaViaInfo, SQLiteDatabase database) {
        // Incomplete info is only logged and never written.
        if (zenlaViaInfo.isComplete()) {
            ZenlaViaInfoDao.INSTANCE.save(database, zenlaViaInfo);
        } else {
            Log.error(TAG, "sharedUserCreatedLookInfo isn't valid" + zenlaViaInfo.toString());
        }
    }

    @WorkerThread
    public static void savePatternRecord(YMKPrimitiveData.PrimitiveGroup itemData,
                                         YMKPrimitiveData.PrimitiveItem pattern,
                                         List<Integer> intensityList,
                                         NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        // Intensities are joined with a bare comma and no space. Three intensities become three
        // comma-separated values, unlike the ", " joining used for color ids.
        String intensityListStr = Joiner.on(',').join(Lists.transform(intensityList, intensity -> toIntensityValue(intensity)));

        PatternLookup patternLookup =
                PatternLookup.findLookup(YmkDatabase.getWritableDatabaseFor(networkTaskContext), pattern.getGuid(), itemData.getGuid());
        // A pattern and palette pair with no lookup row yet gets a new row that also carries its
        // source and color count.
        if (patternLookup == null) {
            PatternData patternData = new PatternData.PatternDataBuilder()
                    .setPatternGuid(pattern.getGuid())
                    .setPaletteGuid(itemData.getGuid())
                    .setSource(itemData.getSourceType().name())
                    .setColorCount(itemData.getColorCount())
                    .setColorIntensities(intensityListStr)
                    .build();
            PatternLookup.insertLookup(YmkDatabase.getWritableDatabaseFor(networkTaskContext), patternData);
        } else {
            // With no color ids, only the intensity string of the existing lookup is rewritten.
            if (CollectionUtils.isEmpty(itemData.getColorIds())) {
                PatternLookup.updateIndices(YmkDatabase.getWritableDatabaseFor(networkTaskContext), pattern.getGuid(), itemData.getGuid(), intensityListStr);
            } else {
                StringBuilder colorIds = new StringBuilder();
                for (int colorId : itemData.getColorIds()) {
                    // The prefix is empty only while the builder is still empty. Color ids 3 and 7
                    // give "3, 7", with a space after each comma.
                    String prefix = TextUtils.isEmpty(colorIds.toString()) ? "" : ", ";
                    colorIds.append(prefix).append(colorId);
                }

                PatternLookup.updateIntensities(YmkDatabase.getWritableDatabaseFor(networkTaskContext), pattern.getGuid(), itemData.getGuid(), colorIds.toString(), intensityListStr);
            }
        }
    }

    @WorkerThread
    public static List<String> getAvailableLookItems(List<String> guids, List<String> brandKeys, YMKPrimitiveData.SourceType... sources) {
        String[] sourceNames = new String[sources.length];
        for (int i = 0; i < sources.length; i++) {
            sourceNames[i] = sources[i].name();
        }
        List<String> result = new ArrayList<>();
        // Purchasability is filtered first, then each remaining look must also be valid. The DAO's
        // order is kept.
        for (String guid : filterPurchasableLooks(LookItemDao.getLookGuids(YmkDatabase.getReadableDatabase2(), guids, brandKeys, sourceNames))) {
            if (isLookItemValid(guid)) {
                result.add(guid);
            }
        }
        return result;
    }

    public static Single<Boolean> setFlagSingle(String id, boolean visible) {
        return Single.fromCallable(() -> setFlagAsync(id, visible)).e0(YmkDatabase.queryScheduler);
    }

    // First: whether the look is recorded; second: whether no edit/live look is usable
    public static Pair checkFavoriteState(String lookGuid) throws Exception {
        boolean contained = FavoriteLookInfoDao.contains(YmkDatabase.getWritableDatabase2(), lookGuid);
        Collection<String> liveGuids = FavoriteLookInfoDao.getGuidsByModes(YmkDatabase.getWritableDatabase2(), ImmutableList.of(SupportMode.ALL, SupportMode.LIVE));
        Collection<String> usableGuids = new ArrayList<>();
        for (String liveGuid : liveGuids) {
            // Usability is checked with the flag set to false for every look.
            if (FavoriteLookInfoDao.isUsable(YmkDatabase.getWritableDatabase2(), liveGuid, false)) {
                usableGuids.add(liveGuid);
            }
        }
        // True when no ALL or LIVE look passes the usability check, including when there are none.
        boolean noneUsable = CollectionUtils.isEmpty(usableGuids);
        return Pair.create(contained, noneUsable);
    }

    public static Object saveZenlaViaSync(ZenlaViaInfo zenlaViaInfo) throws Exception {
        saveZenlaVia(zenlaViaInfo);
        return io.reactivex.Completable.complete();
    }

    @WorkerThread
    public static void prepareSkuEffect(BeautyMode mode, ApplyEffectCtrl.EffectSetting setting, SkuMetadata metadata,
                                        NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        prepareMakeupCamEffect(mode, setting.patternGuid, networkTaskContext);
        applySkuMetadata(mode, metadata);
    }

    public static Single<List<MakeupCollectionSubItem>> getAllDownloadsAsync() {
        return Single.fromCallable(() -> getAllDownloads()).e0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static List<String> getLookGuids(List<YMKPrimitiveData.SourceType> sources, List<SupportMode> modes) {
        // Sources and modes are passed by enum name, the same form isEditSupported compares
        // against.
        return filterPurchasableLooks(LookSupportDao.getGuidsBySourcesAndModes(YmkDatabase.getReadableDatabase2(), Lists.transform(sources, Enum::name), Lists.transform(modes, Enum::name)));
    }

    @Nullable
    @WorkerThread
    public static ItemDetails getPatternDetails(String patternGuid) {
        return PatternRepository.getDetails(YmkDatabase.getReadableDatabase2(), patternGuid);
    }

    @WorkerThread
    public static void preparePatternEffect(BeautyMode mode, ApplyEffectCtrl.EffectSetting setting,
                                            NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        // The thread is checked before any pattern is read.
        ThreadChecks.assertWorkerThread();
        if (!CollectionUtils.isEmpty(setting.patternGuids)) {
            // Each listed pattern is prepared under its own beauty mode, and patterns that cannot
            // be found are skipped.
            for (String patternGuid : setting.patternGuids) {
                YMKPrimitiveData.PrimitiveItem pattern = getPatternInfo(patternGuid, networkTaskContext);
                if (pattern != null) {
                    prepareMakeupCamEffect(pattern.getBeautyMode(), patternGuid, networkTaskContext);
                }
            }
        } else {
            prepareMakeupCamEffect(mode, setting.patternGuid, networkTaskContext);
        }
        // For modes that use the pattern guid, the pattern guid stands in for the palette id. The
        // palette is prepared with the caller's mode even when several pattern guids were handled
        // above.
        prepareMakeupCamPalette(mode, SkuTemplateUtils.usesPatternGuid(mode) ? setting.patternGuid : setting.paletteGuid, networkTaskContext);
    }

    public static Single<List<String>> getLookSourceAsync(List<String> mLooks, List<String> brandKeys, YMKPrimitiveData.SourceType... sources) {
        return Single.defer(() -> getLookSource(mLooks, brandKeys, sources)).e0(YmkDatabase.queryScheduler);
    }

    public static Observable<Boolean> observeLoadedPanel(LookEffectItem item) {
        return item.getLookObservable().K0(YmkDatabase.queryScheduler).U(lookData -> loadPanelSingle(lookData));
    }

    public static void deleteTemplate(String templateId) {
        List<MakeupCollectionSubItem> list = MakeupCollectionSubItemDao.getByCollectionGuid(YmkDatabase.getReadableDatabase2(), templateId);
        // Rows are removed only when the template has no sub-items, yet saveSkuItems runs in both
        // cases.
        if (CollectionUtils.isEmpty(list)) {
            SQLiteDatabase database = YmkDatabase.getWritableDatabase2();
            // The removal runs inside a single transaction.
            CursorUtils.runInTransaction(database, () -> removeItemById(database, templateId));
        }
        saveSkuItems(list);
    }

    @WorkerThread
    public static List<String> getLipstickStyleGuids(int count, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        List<String> guids = new ArrayList<>();
        for (YMKPrimitiveData.LipstickStyle.Style style : YMKPrimitiveData.LipstickStyle.Style.values()) {
            // NONE is skipped, and each remaining style contributes up to count guids.
            if (style != YMKPrimitiveData.LipstickStyle.Style.NONE) {
                guids.addAll(getLipstickGuidsByStyle(style, count, networkTaskContext));
                if (!style.isAscending()) {
                    Collections.reverse(guids);
                }
            }
        }
        return guids;
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getUnmappedMasks(String sourceGuid, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        Collection<MaskData> maskItems = new ArrayList<>();
        for (MaskData mask : MaskRepository.getMasks(YmkDatabase.getReadableDatabaseFor(networkTaskContext), sourceGuid)) {
            // A mask is kept only when no look params refer to its guid.
            if (LookParamsRepository.getByMaskGuid(YmkDatabase.getReadableDatabaseFor(networkTaskContext), mask.getGuid()).isEmpty()) {
                maskItems.add(mask);
            }
        }
        return toMasks(maskItems);
    }

    public static Observable<Boolean> observePanelItem(veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookEffectItem item) {
        return item.observeLookData().K0(YmkDatabase.queryScheduler).U(lookData -> getPanelItem(lookData));
    }

    public static void removeStoreItems(IAPWebStoreHelper.RemovalResult removal, SQLiteDatabase database, List items) {
        // SKU and look deletions are skipped when their guid lists are empty.
        if (!CollectionUtils.isEmpty(removal.skuGuids)) {
            SkuManager2.removeSkus(removal.skuGuids, ConsultationLabels.defaults());
        }
        if (!CollectionUtils.isEmpty(removal.lookGuids)) {
            LookSupportDao.deleteByGuids(database, removal.lookGuids);
        }
        for (String guid : removal.patternGuids) {
            PatternRepository.deleteByGuid(database, guid);
        }
        for (String guid : removal.paletteGuids) {
            PaletteStyleRepository.deleteByGuid(database, guid);
        }
        // Collection rows are deleted before their sub-item rows.
        MakeupCollectionDao.deleteItems(database, items);
        MakeupCollectionSubItemDao.deleteItems(database, items);
    }

    @WorkerThread
    public static void prepareContourEffect(BeautyMode mode, FaceContourSetting setting,
                                            NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        // The thread is checked before any pattern is read.
        ThreadChecks.assertWorkerThread();
        if (setting.getHighlight() != null) {
            prepareMakeupCamEffect(mode, setting.getHighlight().getPatternGuid(), networkTaskContext);
            // Highlight and contour are prepared independently, each skipped when absent, and each
            // palette is tagged with its own subtype.
            prepareMakeupCamSubTypePalette(mode, SkuTemplateUtils.usesPatternGuid(mode) ? setting.getHighlight().getPatternGuid() : setting.getHighlight().getPaletteGuid(), ItemSubType.HIGHLIGHT, networkTaskContext);
        }
        if (setting.getContour() != null) {
            prepareMakeupCamEffect(mode, setting.getContour().getPatternGuid(), networkTaskContext);
            boolean usesPatternGuid = SkuTemplateUtils.usesPatternGuid(mode);
            FaceContourSetting.Part contour = setting.getContour();
            prepareMakeupCamSubTypePalette(mode, usesPatternGuid ? contour.getPatternGuid() : contour.getPaletteGuid(), ItemSubType.CONTOUR, networkTaskContext);
        }
    }

    public static Single<List<String>> getBackgroundFilterNamesAsync(String bgGuid) {
        return Single.fromCallable(() -> getBackgroundFilterNames(bgGuid)).e0(YmkDatabase.queryScheduler);
    }

    public static Single<List<YMKPrimitiveData.Mask>> getMasksByNameAsync(String maskName) {
        return Single.fromCallable(() -> getMasksByName(maskName)).e0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static boolean isEditSupported(String guid, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        MakeupItemMetadata metadata = MakeupItemDao.getMetadata(YmkDatabase.getReadableDatabaseFor(networkTaskContext), guid);
        // Item metadata wins: an item that supports edit returns true without consulting the look
        // support table.
        if (metadata != null && metadata.supportsEdit()) {
            return true;
        }
        LookSupportInfo lookSupportInfo = LookSupportDao.getByGuid(YmkDatabase.getReadableDatabaseFor(networkTaskContext), guid);
        if (lookSupportInfo == null) {
            return false;
        }
        // The stored support mode is matched against the enum name ("EDIT", "ALL"), not the xml
        // form ("Edit"). Values saved in xml form would not count as edit support.
        return lookSupportInfo.getSupportMode().equals(SupportMode.EDIT.name()) || lookSupportInfo.getSupportMode().equals(SupportMode.ALL.name());
    }

    public static void saveVisibleItems(List items) {
        // An empty list skips saving entirely.
        if (items.isEmpty()) {
            return;
        }
        saveSkuItems(removeExcludedItems(items));
    }

    public static Boolean effectPackExists(String effectPackId, boolean include) throws Exception {
        SQLiteDatabase database = YmkDatabase.getWritableDatabase2();
        return EffectPackInfoDao.INSTANCE.exists(database, effectPackId, include);
    }

    public static Observable<LookInfo> observeLookData(String modeGuid, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        return Observable.fromCallable(() -> getLookInfo(networkTaskContext, modeGuid)).K0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static List<String> getLocalizedLookNames(YMKPrimitiveData.SourceType sourceType,
                                                     NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        List<String> names = new ArrayList<>();
        for (String name : LookSupportDao.getNamesBySource(YmkDatabase.getReadableDatabaseFor(networkTaskContext), sourceType.name())) {
            // Each stored name is resolved to its localized text.
            names.add(new LocalizedString(name).getLocalizedText());
        }
        return names;
    }

    public static Single<Boolean> effectPackExistsAsync(String effectPackId, boolean include) {
        return Single.fromCallable(() -> effectPackExists(effectPackId, include)).e0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static void prepareMakeupCamEffect(BeautyMode mode, String patternGuid,
                                              NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        // A null pattern guid prepares nothing. The pattern is prepared before its masks.
        if (patternGuid != null) {
            TraceSections.TraceSection patternSection = TraceSections.beginSection(TAG, "prepareMakeupCamPattern");
            prepareMakeupCamPattern(mode, patternGuid, networkTaskContext);
            patternSection.close();
            TraceSections.TraceSection maskSection = TraceSections.beginSection(TAG, "prepareMakeupCamMasks");
            prepareMakeupCamMasks(mode, patternGuid, networkTaskContext);
            maskSection.close();
        }
    }

    public static Single<Boolean> checkItemAvailableAsync(String mItemId) {
        return Single.fromCallable(() -> checkItemAvailable(mItemId)).e0(YmkDatabase.queryScheduler);
    }

    // Deletes the given looks except those the preferences keep
    public static void deleteLooks(Collection lookGuids) {
        // This mutates the caller's collection, which must therefore allow removal. Guids the
        // preferences keep are dropped before anything is deleted.
        for (String guid : PreferenceHelper.getKeptLookGuids()) {
            lookGuids.remove(guid);
        }
        if (!CollectionUtils.isEmpty(lookGuids)) {
            // A copy is passed so the DAO does not hold the caller's collection.
            LookSupportDao.deleteByGuids(YmkDatabase.getWritableDatabase2(), Lists.newArrayList(lookGuids));
        }
    }
}
