package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import background.BackgroundInfoDao;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPTemplateHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.collageBasicView.CollageTemplateSource;
import app.zendemex.ZendeMex;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;

import app.content.dao.CursorUtils;
import app.effect.EffectPackInfoDao;
import eventtemplate.EventTemplate;
import app.eventtemplate.EventTemplateDao;
import eventtemplate.EventTemplateInfoDao;
import favoritelook.FavoriteZendeMexDao;
import favoritelook.FavoriteLookDao;
import favoritelook.FavoriteLookRecord;
import lipstick.LipstickStyleDao;
import lipstick.LipstickStyleRecord;
import makeup.collection.MakeupCollection;
import makeup.collection.MakeupCollectionDao;
import makeup.collection.MakeupCollectionSubItem;
import makeup.collection.MakeupCollectionSubItemDao;
import paletteinfo.PaletteInfoDao;
import paletteinfo.PaletteStyle;
import paletteinfo.PaletteStyleLookup;
import patterninfo.PatternInfo;
import patterninfo.PatternInfoDao;
import patterninfo.PatternPaletteInfoDao;
import templateinfo.TemplateInfo;
import app.tracing.TraceSections;
import app.util.CollectionUtils;
import app.util.StringUtils2;
import app.ids.YmkDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Single;

public final class PanelDataCenter {
    public static final Set<BeautyMode> beautyModeSet;
    public static final List<BeautyMode> firstBeautyModes;
    public static final List<BeautyMode> effectModes;

    public enum SupportMode {
        EDIT("Edit"),
        LIVE("Live"),
        ALL("All");

        private final String xml;

        SupportMode(String xml) {
            this.xml = xml;
        }

        /**
         * Falls back to {@link #EDIT} when no mode matches.
         */
        public static SupportMode of(String value) {
            // Matching ignores case, so "live" and "LIVE" both give LIVE. A null value matches
            // nothing and falls through to EDIT.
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
    public static Collection<CollageTemplateSource.CollageTemplate> loadCollageTemplates(String templateID) {
        // An empty or null id returns an empty set without opening the database.
        if (TextUtils.isEmpty(templateID)) {
            return Collections.emptySet();
        }
        SQLiteDatabase db = YmkDatabase.getReadableDatabase2();
        Collection<String> ids = EventTemplateDao.queryTemplateGuids(db, templateID);
        if (ids.isEmpty()) {
            return Collections.emptySet();
        }
        Collection<CollageTemplateSource.CollageTemplate> ret = new HashSet<>();
        for (String id : ids) {
            EventTemplate record = EventTemplateInfoDao.getByGuid(db, id);
            CollageTemplateSource.CollageTemplate template = CollageTemplateSource.getInstance().fromRecord(record);
            // Records that map to UNKNOWN are dropped. Collecting into a HashSet also removes
            // duplicate templates.
            if (template != CollageTemplateSource.CollageTemplate.UNKNOWN) {
                ret.add(template);
            }
        }
        return ret;
    }

    public static void savePayload(IAPWebStoreHelper.Payload payload) {
        SQLiteDatabase database = YmkDatabase.getWritableDatabase2();
        // The whole collection save commits or fails as a unit.
        CursorUtils.runInTransaction(database, () -> saveIapCollection(payload, database));
    }

    public static void updatePatternSelection(String paletteId,
            NetworkTaskHelper.NetworkTaskContext networkTaskContext, String patternId,
            List effectIntensities) {
        // Nothing is written unless both the palette and the pattern resolve.
        YMKPrimitiveData.PaletteData paletteData = getPalette(paletteId, Boolean.FALSE, networkTaskContext);
        YMKPrimitiveData.PatternData patternData = getPatternInfo(patternId, networkTaskContext);
        if (paletteData != null && patternData != null) {
            setColorSetItems(paletteData, patternData, effectIntensities);
        }
    }

    public static Observable<Boolean> saveTemplateFlagRx(String lookName, boolean checked) {
        return Observable.fromCallable(() -> checkItemBoolean(lookName, checked)).K0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static void saveSkuItems(Iterable<MakeupCollectionSubItem> skuItems) {
        IAPWebStoreHelper.ProductIdGroups groups = IAPWebStoreHelper.groupProductIds(skuItems);
        // ImmutableSet drops repeated collection guids but keeps their first-seen order.
        List collectionGuidList = ImmutableSet.copyOf(
                Iterables.transform(skuItems, MakeupCollectionSubItem::getCollectionGuid)).asList();
        SQLiteDatabase database = YmkDatabase.getWritableDatabase2();
        // Grouping and guid extraction happen before the transaction opens. Only the cache sync
        // runs inside it.
        CursorUtils.runInTransaction(database, () -> syncPayloadCache(groups, database, collectionGuidList));
    }

    public static Single<YMKPrimitiveData.PatternData> loadPaletteAsync(String lookId,
            NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        return Single.fromCallable(() -> getColorSetSync(lookId, networkTaskContext)).e0(YmkDatabase.queryScheduler);
    }

    public static void saveCustomBackground(String lookName, MakeupLookSettings makeupLookSettings) {
        // The millisecond prefix keeps repeated saves of the same look name from overwriting one
        // file.
        String ts = System.currentTimeMillis() + "_" + lookName;
        String dstName = "favorite_" + ts + "_custom_image.jpg";
        // The new path is set before the copy. A failed copy is only logged, so the settings keep
        // this name either way.
        makeupLookSettings.getCustomBackground().setImagePath(dstName);
        String dstFolder = DownloadFolderHelper.getBackgroundFolder(NetworkTaskHelper.getDefaultContext());
        String src = PreferenceHelper.getLatestBackgroundCustomImagePath();
        String dst = dstFolder + "/" + dstName;
        try {
            Files.copy(new File(src), new File(dst));
        } catch (Throwable t) {
            Log.errorThrowable("PanelDataCenter", "Copy custom background failed", t);
        }
    }

    public static void saveSubItem(IAPWebStoreHelper.Payload payload, String subItemGuid, SQLiteDatabase db) {
        String collectionGuid = payload.collectionGUID;
        IAPWebStoreHelper.SubItemInfo subItemInfo = payload.findSubItem(subItemGuid);
        if (subItemInfo == null) {
            // A look guid missing from the payload aborts the caller's transaction through this
            // exception.
            throw new NullPointerException("Can't find subitem in playload using look guid=" + subItemGuid);
        }
        // Upserts the collection row and marks it read, storing the payload's string form.
        if (MakeupCollectionDao.getById(db, collectionGuid) != null) {
            MakeupCollectionDao.update(db, new MakeupCollection(collectionGuid, "" + payload, true));
        } else {
            MakeupCollectionDao.insert(db, new MakeupCollection(collectionGuid, "" + payload, true));
        }
        // Deleting first makes the insert replace the sub-item, so repeated saves do not add
        // duplicate rows for the same collection and guid.
        if (MakeupCollectionSubItemDao.getByCollectionGuidAndGuid(db, collectionGuid, subItemGuid) != null) {
            MakeupCollectionSubItemDao.deleteByCollectionIdAndGuid(db, collectionGuid, subItemGuid);
        }
        // Null guid fields are stored as empty strings, not nulls.
        MakeupCollectionSubItemDao.insert(db, new MakeupCollectionSubItem(payload.collectionGUID, subItemInfo.apiType, subItemInfo.type, subItemInfo.guid != null ? subItemInfo.guid : "", subItemInfo.skuGUID != null ? subItemInfo.skuGUID : "", subItemInfo.skuItemGUID != null ? subItemInfo.skuItemGUID : "", "" + subItemInfo));
    }

    @WorkerThread
    public static void deleteTemplates(Collection<String> lookNames, List<String> exceptJChatIdList) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        // Rows are only flagged as deleted, not removed. The cache is cleared last so it does not
        // serve the flagged templates.
        BackgroundInfoDao.INSTANCE.setDeletedByGuids(db, lookNames, true);
        // The color list step is skipped when the id list is null or empty.
        if (!CollectionUtils.isEmpty(exceptJChatIdList)) {
            applyColorList(exceptJChatIdList);
        }
        TemplateUtils.clearCache();
    }

    @WorkerThread
    public static boolean updateTemplateByName(String oldName, String newName) {
        // Reads through the readable handle and writes through the writable one. A missing old
        // name returns false without writing.
        FavoriteLookRecord oldLookRecord = FavoriteLookDao.getByName(YmkDatabase.getReadableDatabase2(), oldName);
        if (oldLookRecord == null) {
            return false;
        }
        // Copies every field of the old record and changes only the name.
        FavoriteLookRecord newLookRecord = new FavoriteLookRecord.Builder(oldLookRecord).setName(newName).build();
        return FavoriteLookDao.update(YmkDatabase.getWritableDatabase2(), oldName, newLookRecord);
    }

    public static io.reactivex.Completable loadAllTemplates() {
        return loadAllTemplatesAsync().C(subItems -> collectInBackground(subItems))
                .e(IAPTemplateHelper.queryLookNames(Lists.newArrayList(SupportMode.ALL, SupportMode.EDIT, SupportMode.LIVE))
                        .w(lookNames -> clear(lookNames)).i0())
                .R(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getLipstickStyle(String templateName,
            NetworkTaskHelper.NetworkTaskContext networkContext) {
        LipstickStyleRecord record = LipstickStyleDao.getByName(YmkDatabase.getReadableDatabaseFor(networkContext), templateName);
        // Intensity and gloss are stored as strings. A non-numeric value makes parseInt throw
        // NumberFormatException instead of returning null.
        return record != null
                ? new YMKPrimitiveData.LipstickStyle(record.getName(),
                Integer.parseInt(record.getIntensity()),
                Integer.parseInt(record.getGloss()))
                : null;
    }

    public static Single<Boolean> checkLookIdsAsync() {
        return loadLookIds().L(lookIds -> checkLookIds(lookIds)).e0(YmkDatabase.queryScheduler);
    }

    public static void saveSkuItemAsync(IAPWebStoreHelper.Payload payload, String itemGuid) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        CursorUtils.runInTransaction(db, () -> saveSubItem(payload, itemGuid, db));
    }

    public static io.reactivex.Completable loadTemplateAsync(String lookName, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        SQLiteDatabase database = YmkDatabase.getWritableDatabaseFor(networkTaskContext);
        // The database handle is taken when the chain is built, not when it is subscribed.
        return Single.fromCallable(() -> getDataEditCenter(lookName)).e0(YmkDatabase.queryScheduler)
                .B(settings -> createIapTask(settings))
                .C(availability -> updateSourceTypeAsync(database, lookName, availability));
    }

    @WorkerThread
    public static List<String> getPatternIds(BeautyMode mode, YMKPrimitiveData.SourceType type, boolean z) {
        String typeName = TemplateConsts.getTypeName(mode);
        // A null source type is passed to the query as null, not as a type name.
        return (List<String>) PatternInfoDao.getIdsByType(YmkDatabase.getReadableDatabase2(), typeName, type != null ? type.name() : null, z);
    }

    public static boolean hasPeltaRelEffect(YMKPrimitiveData.LookData lookData) {
        List<YMKPrimitiveData.Effect> effects = lookData.getEffects();
        if (!CollectionUtils.isEmpty(effects)) {
            // Null or empty effect lists give false.
            for (YMKPrimitiveData.Effect effect : effects) {
                if (BeautyMode.HAIR_DYE == effect.getBeautyMode()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void saveCollectionIfAbsent(IAPWebStoreHelper.Payload payload, SQLiteDatabase db) {
        String collectionGuid = payload.collectionGUID;
        MakeupCollection collection = MakeupCollectionDao.getById(db, collectionGuid);
        if (collection == null) {
            // This branch runs only when no row exists, so the read flag is false here and a new
            // collection always starts unread. An existing row is left unchanged.
            MakeupCollectionDao.insert(db, new MakeupCollection(collectionGuid, "" + payload, collection != null && collection.isRead()));
        }
    }

    @WorkerThread
    public static void saveTemplateIds(List<String> templateIds, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        FavoriteLookDao.saveAll(YmkDatabase.getWritableDatabaseFor(networkTaskContext), templateIds);
        // The cache is cleared after the save so later reads pick up the new looks.
        TemplateUtils.clearCache();
    }

    public static io.reactivex.Completable updateTemplateAsync(String lookName, String value,
            NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        SQLiteDatabase database = YmkDatabase.getWritableDatabaseFor(networkTaskContext);
        // callInTransaction runs updateTemplate right away, on the calling thread and inside the
        // transaction. Only subscription to the returned completable moves to queryScheduler.
        return ((io.reactivex.Completable) CursorUtils.callInTransaction(database, () -> updateTemplate(database, lookName, value)))
                .R(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static void deletePalette(String paletteId, boolean checkLooks,
            NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        // Look ids are read before the palette row is removed. With checkLooks, each non-default
        // look among them is re-saved on its own.
        List<String> lookIds = getLookIdsByPalette(paletteId, networkTaskContext);
        clearPaletteInfo(paletteId, networkTaskContext);
        if (checkLooks) {
            for (String lookId : lookIds) {
                // Looks with the default source type are skipped and not saved again.
                if (!isDefaultSourceType(getLookInfo(lookId, networkTaskContext))) {
                    saveTemplateIds(Collections.singletonList(lookId), networkTaskContext);
                }
            }
        }
    }

    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getPaletteLipstickStyle(String paletteId,
            NetworkTaskHelper.NetworkTaskContext networkContext) {
        PaletteStyle style = PaletteStyleLookup.get(YmkDatabase.getReadableDatabaseFor(networkContext), paletteId);
        return style != null ? new YMKPrimitiveData.LipstickStyle(style.getName(), style.getIntensity(), style.getGloss()) : null;
    }

    @WorkerThread
    public static List<String> queryPatternIds(BeautyMode mode, YMKPrimitiveData.SourceType type, boolean z,
            NetworkTaskHelper.NetworkTaskContext networkContext) {
        String typeName = TemplateConsts.getTypeName(mode);
        // Same as getPatternIds, but reads from the database chosen for the given network context.
        return (List<String>) PatternInfoDao.getIdsByType(YmkDatabase.getReadableDatabaseFor(networkContext), typeName, type != null ? type.name() : null, z);
    }

    public static Single<Boolean> checkLookNamesAsync() {
        return observeAllLookNames().L(lookNames -> checkLookNames(lookNames)).e0(YmkDatabase.queryScheduler);
    }

    public static void saveCollection(IAPWebStoreHelper.Payload payload) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        CursorUtils.runInTransaction(db, () -> saveCollectionIfAbsent(payload, db));
    }

    @WorkerThread
    public static void deleteTemplatesByName(String templateName) {
        for (String name : FavoriteZendeMexDao.getNames(YmkDatabase.getReadableDatabase2(), templateName)) {
            // A name with no stored color look is skipped without error.
            ZendeMex zendeMex = FavoriteZendeMexDao.getByName(YmkDatabase.getReadableDatabase2(), name);
            if (zendeMex != null) {
                applyColorSet(zendeMex.getIconPath());
            }
        }
        TemplateUtils.clearCache();
    }

    @WorkerThread
    public static void updatePatternPalette(YMKPrimitiveData.PaletteData paletteData, YMKPrimitiveData.PatternData patternData) {
        updateColorDatabase(paletteData.getGuid(), paletteData.getColors(), false);
        // The color database is updated in every case. Set items are rewritten only when both
        // names are non-empty.
        if (!TextUtils.isEmpty(patternData.getName()) && !TextUtils.isEmpty(paletteData.getName())) {
            setColorSetItems(paletteData, patternData, getEffectIntensities(paletteData));
        }
    }

    public static Observable<Boolean> updateSupportFlagRx(String templateName, boolean flag) {
        return Observable.fromCallable(() -> setSupportFlagResult(templateName, flag)).K0(YmkDatabase.queryScheduler);
    }

    public static boolean hasFirstGroupEffect(YMKPrimitiveData.LookData lookData) {
        List<YMKPrimitiveData.Effect> effects = lookData.getEffects();
        if (!CollectionUtils.isEmpty(effects)) {
            for (YMKPrimitiveData.Effect effect : effects) {
                // True as soon as any effect's mode is in firstBeautyModes. Null or empty lists
                // give false.
                if (firstBeautyModes.contains(effect.getBeautyMode())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ApplyEffectCtrl.EffectResolver.MapperResult buildApplyEffectParams(
            NetworkTaskHelper.NetworkTaskContext networkTaskContext, ApplyEffectCtrl.EffectGroup effectGroup) {
        ApplyEffectCtrl.EffectResolver.MapperResult.MapperResultBuilder resultBuilder =
                new ApplyEffectCtrl.EffectResolver.MapperResult.MapperResultBuilder();
        // An empty group, and every mode other than HAIR_DYE, returns an unchanged default result.
        if (CollectionUtils.isEmpty(effectGroup.getEffects())) {
            return resultBuilder.build();
        }
        switch (effectGroup.getMode()) {
            case HAIR_DYE: {
                // Only the first effect's item guid is checked. The group is assumed to share one
                // hair dye SKU.
                String skuItemGuid = ((YMKPrimitiveData.Effect) effectGroup.getEffects().get(0)).getItem().getGuid();
                // Only a hair dye whose SKU set is not stored yet gets exported effects
                if (!TextUtils.isEmpty(skuItemGuid)
                        && !((Optional<?>) DalveTroSyncTasks.findDalveTroAsync(skuItemGuid, networkTaskContext).f()).isPresent()) {
                    resultBuilder.setEnabled(true);
                    resultBuilder.setLabel((String) DalveTroSyncTasks.exportEffectsWithManager(effectGroup.getEffects(), networkTaskContext).f());
                }
                return resultBuilder.build();
            }
            default:
                return resultBuilder.build();
        }
    }

    @WorkerThread
    public static void deleteZendeMexTemplates(Collection<String> lookNames, List<String> lookIds) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        // Flags effect packs as deleted instead of removing them. Clearing the cache afterwards
        // drops stale copies.
        EffectPackInfoDao.INSTANCE.setDeleted(db, lookNames, true);
        if (!CollectionUtils.isEmpty(lookIds)) {
            applyColorList(lookIds);
        }
        TemplateUtils.clearCache();
    }

    public static YMKPrimitiveData.LipstickStyle toLipstickStyle(PatternInfo.PatternParams patternParams,
            NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        YMKPrimitiveData.LipstickStyle result = YMKPrimitiveData.LipstickStyle.DEFAULT;
        // A pattern with no lipstick style name always yields the shared DEFAULT style. No lookup
        // is done.
        if (!StringUtils2.isEmpty(patternParams.getLipstickStyle())) {
            final int defaultIntensity = 50;
            final int defaultGloss = 50;
            YMKPrimitiveData.LipstickStyle lipstickStyle = getLipstickStyle(patternParams.getLipstickStyle(), networkTaskContext);
            // An explicit inner ratio wins, then the stored style's intensity, then 50. For
            // example, "30" gives 30, empty with a style at 70 gives 70, and empty with no style
            // gives 50. A non-numeric ratio makes parseInt throw NumberFormatException.
            final int innerRatio = TextUtils.isEmpty(patternParams.getInnerRatio()) && lipstickStyle != null
                    ? lipstickStyle.getIntensity()
                    : TextUtils.isEmpty(patternParams.getInnerRatio()) ? defaultIntensity
                    : Integer.parseInt(patternParams.getInnerRatio());
            // Same precedence as the inner ratio, with gloss as the middle fallback. For example,
            // "" with a style gloss of 40 gives 40.
            final int featherStrength = TextUtils.isEmpty(patternParams.getFeatherStrength()) && lipstickStyle != null
                    ? lipstickStyle.getGloss()
                    : TextUtils.isEmpty(patternParams.getFeatherStrength()) ? defaultGloss
                    : Integer.parseInt(patternParams.getFeatherStrength());
            return new YMKPrimitiveData.LipstickStyle(patternParams.getLipstickStyle(), innerRatio, featherStrength);
        }
        return result;
    }

    public static void saveSkuItemsList(List skuItemsLists) {
        // Returns early on an empty list, so no writable database or transaction is opened.
        if (skuItemsLists.isEmpty()) {
            return;
        }
        saveSkuItems(distinctSubItems(skuItemsLists));
    }

    @WorkerThread
    public static void clearPaletteInfo(String paletteId, NetworkTaskHelper.NetworkTaskContext context) {
        // The cache is cleared after each delete so readers do not see the removed palette.
        PaletteInfoDao.deleteByGuid(YmkDatabase.getWritableDatabaseFor(context), paletteId);
        TemplateUtils.clearCache();
    }

    @WorkerThread
    public static void clearPatternAndFlag(String patternId, boolean checkRemain,
            NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        clearPatternInfo(patternId, networkTaskContext);
        // The flag cleanup runs only after the pattern row is already deleted, and only when
        // checkRemain is set.
        if (checkRemain) {
            clearPatternsFlag(patternId);
        }
    }

    public static boolean hasSecondGroupEffect(YMKPrimitiveData.LookData lookData) {
        List<YMKPrimitiveData.Effect> effects = lookData.getEffects();
        if (!CollectionUtils.isEmpty(effects)) {
            for (YMKPrimitiveData.Effect effect : effects) {
                // Same check as the first group, against effectModes.
                if (effectModes.contains(effect.getBeautyMode())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static io.reactivex.Completable saveTemplateAsync(String lookName, String supportMode, String isLive) {
        return io.reactivex.Completable.fromRunnable(() -> saveColorSetValue(lookName, supportMode, isLive)).R(YmkDatabase.queryScheduler);
    }

    public static Observable<Boolean> updateSecondFlagRx(String templateName, boolean isSecond) {
        return Observable.fromCallable(() -> setLiveFlagResult(templateName, isSecond)).K0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static List<YMKPrimitiveData.PaletteData> getPalettesByModeIndex(BeautyMode mode, int index) {
        List<YMKPrimitiveData.PaletteData> palettes = new ArrayList<>();
        for (String name : getNamesByModeIndex(mode, index)) {
            YMKPrimitiveData.PatternData patternData = queryPatternInfo(name, NetworkTaskHelper.getDefaultContext());
            // Index 2 leaves out two-color pigment hair dye patterns
            if (index == 2 && patternData != null && patternData != YMKPrimitiveData.PatternData.NONE
                    && YMKPrimitiveData.PeltaRelPatternType.TWO_COLOR_PIGMENT == patternData.getPeltaRelPatternType()) {
                continue;
            }
            palettes.add(queryPalette(name, Boolean.FALSE));
        }
        return palettes;
    }

    @WorkerThread
    public static void saveTemplateInfo(TemplateInfo templateInfo) {
        SQLiteDatabase database = YmkDatabase.getWritableDatabase2();
        // The record save runs in a single transaction.
        CursorUtils.runInTransaction(database, () -> saveRecord(database, templateInfo));
    }

    public static void saveTemplateIdsCollection(Collection templateIds) {
        // Null or empty input skips the database entirely.
        if (!CollectionUtils.isEmpty(templateIds)) {
            FavoriteLookDao.saveAll(YmkDatabase.getWritableDatabase2(), Lists.newArrayList(templateIds));
        }
    }

    @WorkerThread
    public static void clearPatternInfo(String patternId, NetworkTaskHelper.NetworkTaskContext networkContext) {
        // The cache is cleared after each delete so readers do not see the removed pattern.
        PatternInfoDao.deleteByGuid(YmkDatabase.getWritableDatabaseFor(networkContext), patternId);
        TemplateUtils.clearCache();
    }

    /**
     * Deletes the patterns and palettes of the given SKUs, with the ones they relate to,
     * except the ids in {@code excludedIds}.
     */
    @WorkerThread
    public static boolean deleteSkuTemplates(SQLiteDatabase database, List<String> skuIds, Collection<String> excludedIds) {
        try {
            // Stages run in a fixed order. Palette ids are gathered from the SKUs before their
            // related patterns are looked up, and the related palettes are looked up last, from
            // the full pattern list. Moving a step earlier shrinks the set that is deleted.
            return CursorUtils.callInTransaction(database, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    ArrayList<String> patternIds = new ArrayList<>();
                    ArrayList<String> paletteIds = new ArrayList<>();
                    TraceSections.Section section = TraceSections.begin("PanelDataCenter", "deleteSkuTemplates::PatternInfoDao.getIdsBySkuId");
                    addIfNotExcluded(patternIds, PatternInfoDao.getIdsBySkuId(database, skuIds));
                    section.close();
                    TraceSections.Section section1 = TraceSections.begin("PanelDataCenter", "deleteSkuTemplates::PaletteInfoDao.getIdsBySkuId");
                    addIfNotExcluded(paletteIds, PaletteInfoDao.getIdsBySkuId(database, skuIds));
                    section1.close();
                    TraceSections.Section section2 = TraceSections.begin("PanelDataCenter",
                            "deleteSkuTemplates::PatternPaletteInfoDao.getRelativePatternIds");
                    addIfNotExcluded(patternIds, PatternPaletteInfoDao.getRelativePatternIds(database, paletteIds));
                    section2.close();
                    TraceSections.Section section3 = TraceSections.begin("PanelDataCenter",
                            "deleteSkuTemplates::PatternPaletteInfoDao.getRelativePaletteIds");
                    addIfNotExcluded(paletteIds, PatternPaletteInfoDao.getRelativePaletteIds(database, patternIds));
                    section3.close();
                    TraceSections.Section section4 = TraceSections.begin("PanelDataCenter", "deleteSkuTemplates::PatternInfoDao.delete");
                    PatternInfoDao.delete(database, patternIds);
                    section4.close();
                    TraceSections.Section section5 = TraceSections.begin("PanelDataCenter", "deleteSkuTemplates::PaletteInfoDao.delete");
                    PaletteInfoDao.delete(database, paletteIds);
                    section5.close();
                    return Boolean.TRUE;
                }

                // Runs on every id list, including the related-id lookups, so an excluded id is
                // never deleted even when it is reached only through a pattern–palette relation.
                public void addIfNotExcluded(Collection<String> collection, Iterable<String> ids) {
                    for (String id : ids) {
                        if (!excludedIds.contains(id)) {
                            collection.add(id);
                        }
                    }
                }
            }).booleanValue();
        } catch (Throwable t) {
            Log.printThrowable("PanelDataCenter", t);
            return false;
        }
    }

    @Deprecated
    @NonNull
    @WorkerThread
    public static YMKPrimitiveData.LookData getBeautyModeInfo(String lookName, NetworkTaskHelper.NetworkTaskContext context) {
        // Never returns null. An empty name gives EMPTY, and an unknown name falls back to the
        // default look.
        if (TextUtils.isEmpty(lookName)) {
            return YMKPrimitiveData.LookData.EMPTY;
        }
        if (isDefaultOriginalLook(lookName)) {
            return TemplateUtils.defaultLook();
        }
        if (lookName.equals("default_switcher_looks")) {
            return TemplateUtils.defaultSwitcherLook();
        }
        FavoriteLookRecord record = FavoriteLookDao.getByName(YmkDatabase.getReadableDatabaseFor(context), lookName);
        if (record == null) {
            return TemplateUtils.defaultLook();
        }
        // valueOf throws IllegalArgumentException if the stored source type name matches no
        // constant.
        YMKPrimitiveData.SourceType sourceType = YMKPrimitiveData.SourceType.valueOf(record.getSourceTypeName());
        Boolean isDefaultLook = record.getDefaultFlag();
        LocalizedString title = new LocalizedString(record.getTitle());
        LocalizedString subtitle = new LocalizedString(record.getSubtitle());
        float opacity = record.getIntensity();
        YMKPrimitiveData.LookData lookData = new YMKPrimitiveData.LookData(lookName, record.getPaletteGuid(), record.getPatternGuid(), opacity, title, subtitle, sourceType, isDefaultLook);
        // The premium flag is touched only for collection and premium sources. Other looks keep
        // the LookData default.
        if (sourceType == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION || sourceType == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM) {
            lookData.setPremium(!TextUtils.equals(record.getPremiumFlag(), "true"));
        }
        return lookData;
    }
}
