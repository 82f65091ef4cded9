package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.PanelItemFactory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPurchaseHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import colordb.ColorDao;
import colormodel.ColorRecord;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditSession;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManager;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.EffectSetting;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;

import app.ids.YmkDatabase;
import history.HistoryDao;
import history.HistoryRecord;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import json.GsonHelper;
import look.LookDao;
import makeupinfo.MakeupInfo;
import org.json.JSONObject;
import org.w3c.dom.Node;
import overlay.OverlayDao;
import overlay.OverlayItem;
import palette.PaletteDao;
import pattern.PatternDao;
import pattern.PatternInfo;
import pattern.PatternItemDao;
import purchase.PurchaseEntry;
import purchase.PurchaseRecord;
import purchase.PurchaseRecordDao;
import purchase.PurchaseSubItemDao;
import app.threading.ThreadChecks;
import transaction.TransactionHelper;
import app.util.CollectionUtils;
import app.util.Exceptions;
import util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

public final class PanelDataCenter {

    /**
     * Adds no behavior over LocalizedText.
     */
    @Deprecated
    public static class DeprecatedLocalizedText extends LocalizedText {
        public DeprecatedLocalizedText() {}

        public DeprecatedLocalizedText(String text) {
            super(text);
        }

        public DeprecatedLocalizedText(Node node) {
            super(node);
        }
    }

    @Deprecated
    public static class LocalizedText {
        public final LocalizedString localizedString;

        public LocalizedText() {
            localizedString = new LocalizedString();
        }

        public LocalizedText(String text) {
            localizedString = new LocalizedString(text);
        }

        public LocalizedText(Node node) {
            localizedString = new LocalizedString(node);
        }

        public final String getText() {
            return localizedString.get();
        }

        public final void setText(String v) {
            localizedString.set(v);
        }

        public final JSONObject toJson() {
            return localizedString.toJson();
        }
    }

    public static Single<Boolean> checkPurchasedItem(String guid, @Nullable String subItemGuid) {
        // The lookup runs on the database scheduler, not on the subscribing thread.
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                SQLiteDatabase database = YmkDatabase.getReadable();
                PurchaseRecord record = PurchaseRecordDao.get(YmkDatabase.getReadable(), guid);
                IAPWebStoreHelper.Payload payload;
                if (record != null) {
                    payload = GsonHelper.GSON.l(record.getPayload(), IAPWebStoreHelper.Payload.class);
                } else {
                    payload = null;
                }
                // A purchase counts only when sub items are recorded for the guid and a payload
                // was parsed from a stored record. Any other case falls through to false.
                if (!CollectionUtils.isEmpty(PurchaseSubItemDao.getSubItems(YmkDatabase.getReadable(), guid)) && payload != null) {
                    if (!StringUtils.isEmpty(subItemGuid)) {
                        return LookDao.isAvailable(database, subItemGuid);
                    }
                    return LookDao.isAvailable(database, payload.subItems.get(0).guid);
                }
                return Boolean.FALSE;
            }
        }).e0(YmkDatabase.SCHEDULER);
    }

    @WorkerThread
    public static boolean setDisplayName(String guid, String name) {
        // The plain name is wrapped in a localized text and stored as its JSON form.
        LocalizedText text = new DeprecatedLocalizedText();
        text.setText(name);
        return setDisplayNameJson(guid, text.toJson().toString());
    }

    public static List<String> getFeatureSpecifiedPaletteIds(BeautyMode mode, PaletteDao.Query query,
            NetworkTaskManager.NetworkTaskContext context) {
        List<String> paletteIds = filterPaletteIds(PaletteDao.getPaletteIds(YmkDatabase.getReadableFor(context), query));
        Log.debug("PanelDataCenter", "getFeatureSpecifiedPaletteIDs(" + mode + ", " + query.name + "), count: " + paletteIds.size());
        // When nothing matched for a given mode, this block only logs diagnostics: the DEFAULT ids
        // at index 1 and whether the preloaded template asset opens. The returned list is
        // unaffected.
        if (mode != null && paletteIds.isEmpty()) {
            YMKPrimitiveData.SourceType type = YMKPrimitiveData.SourceType.DEFAULT;
            Log.info("PanelDataCenter", "getFeatureSpecifiedPaletteIDs paletteIDs=" + getPaletteIds(mode, type, 1, context));
            Log.info("PanelDataCenter", "getFeatureSpecifiedPaletteIDs paletteColorSetIDs=" + getPaletteColorSetIds(mode, type, 1, context));
            Log.info("PanelDataCenter", "getFeatureSpecifiedPaletteIDs colorSetIds=" + getColorSetIds(mode, context, type));
            // Only checks whether the preloaded template can be opened.
            InputStream stream = null;
            try {
                stream = Globals.getInstance().getAssets().open("makeup/makeup_template.xml");
                Log.debug("PanelDataCenter", "getFeatureSpecifiedPaletteIDs, has preload template.");
            } catch (Throwable t) {
                Log.errorThrowable("PanelDataCenter", "getFeatureSpecifiedPaletteIDs, open preload template exception", t);
            } finally {
                // The stream is closed whether the open succeeded or failed.
                IO.closeQuietly(stream);
            }
        }
        return paletteIds;
    }

    @NonNull
    @WorkerThread
    public static List<String> getSkuPaletteIds(SkuMetadata metadata, Iterable<ItemSubType> subTypes,
            NetworkTaskManager.NetworkTaskContext context) {
        String skuGuid = metadata.getSkuGuid();
        List<String> typeNames = new ArrayList<>();
        // Type names from every subtype are merged into one query, so palettes are fetched in a
        // single database call.
        for (ItemSubType type : subTypes) {
            typeNames.addAll(type.getTypeNames());
        }
        // Collections2.filter returns a live view, so it is copied into a new list. Ids that are
        // null or hidden for this SKU are dropped.
        return Lists.newArrayList(Collections2.filter(
                PaletteDao.getPaletteIdsBySubTypes(YmkDatabase.getReadableFor(context), skuGuid, typeNames),
                id -> isVisibleItem(skuGuid, id)));
    }

    @WorkerThread
    public static Map<String, List<Pair<String, List<String>>>> getPatternPalettes(SQLiteDatabase database,
            Map<String, List<String>> patternsByKey) {
        // Throws when called on the main thread, because the queries below hit the database.
        ThreadChecks.assertWorkerThread();
        List<String> patternIds = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : patternsByKey.entrySet()) {
            patternIds.addAll(entry.getValue());
        }
        // All patterns across all keys are looked up in one batched query, then regrouped per key
        // below.
        Map<String, List<String>> palettesByPattern = PatternDao.getPaletteIdsByPatterns(database, patternIds);
        // HashMap, so the key order of the input map is not kept. Pattern order within each key is
        // kept.
        Map<String, List<Pair<String, List<String>>>> result = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : patternsByKey.entrySet()) {
            List<String> value = entry.getValue();
            List<Pair<String, List<String>>> pairs = new ArrayList<>();
            for (String patternId : value) {
                List<String> paletteIds = palettesByPattern.get(patternId);
                // Patterns with no palettes are left out. A key whose patterns all lack palettes
                // is omitted from the result, so the map may be empty.
                if (!CollectionUtils.isEmpty(paletteIds)) {
                    pairs.add(Pair.create(patternId, paletteIds));
                }
            }
            if (!CollectionUtils.isEmpty(pairs)) {
                result.put(entry.getKey(), pairs);
            }
        }
        return result;
    }

    public static io.reactivex.Completable updateSourceTypeIfPurchased(SQLiteDatabase database, String guid,
            IAPUtils.PurchaseResult result) throws Exception {
        // Only CUSTOM looks are promoted to MAKEUP_PREMIUM, and only when the result says
        // purchased. Enum valueOf throws IllegalArgumentException if the stored name matches no
        // SourceType.
        if (YMKPrimitiveData.SourceType.valueOf(LookDao.get(database, guid).getSourceType()) == YMKPrimitiveData.SourceType.CUSTOM && result.purchased) {
            LookDao.updateSourceType(database, guid, YMKPrimitiveData.SourceType.MAKEUP_PREMIUM.name());
        }
        // Completes whether or not the source type was changed.
        return io.reactivex.Completable.complete();
    }

    @WorkerThread
    public static void updateColorDatabase(String guid, List<YMKPrimitiveData.ColorEntry> colors, boolean keepIntensity) {
        SQLiteDatabase database = YmkDatabase.getWritable();
        List<ColorRecord> records = ColorDao.getColors(database, guid);
        // Incoming colors are matched to stored rows by position, so the update runs only when
        // both lists have the same length. A null list or a count mismatch logs a warning and
        // leaves the rows untouched.
        if (colors != null && colors.size() == records.size()) {
            try {
                // All rows for the guid are deleted before the rewritten ones are inserted. A
                // failure after this point is rethrown unchecked once the delete has already been
                // issued.
                ColorDao.deleteColors(database, guid);
                for (int i = 0; i < colors.size(); i++) {
                    // The mask keeps only the low 24 bits, so alpha is dropped, and %06X pads with
                    // zeros to six uppercase hex digits. For example, 0xFF112233 becomes "112233"
                    // and 0x0000ABCD becomes "00ABCD".
                    String color = String.format("%06X", Integer.valueOf(0xffffff & colors.get(i).color));
                    ColorRecord record = records.get(i);
                    // A shimmer intensity of -1 keeps the stored extra text as is. Any other value
                    // requires the stored extra to parse as a JSON object. Both shimmer fields are
                    // written as strings.
                    String extra = colors.get(i).getShimmerIntensity() != -1
                            ? new JSONObject(record.getExtra()).put("shimmer_intensity", String.valueOf(colors.get(i).getShimmerIntensity()))
                            .put("is_shimmer", String.valueOf(colors.get(i).isShimmer())).toString() : record.getExtra();
                    // Each new row is built from the old record, so fields other than color,
                    // intensity and extra carry over. With keepIntensity the stored intensity
                    // string is reused instead of the incoming number.
                    ColorDao.insert(database,
                            new ColorRecord.Builder(record).setColor(color).setIntensity(keepIntensity ? records.get(i).getIntensity() : "" + colors.get(i).getIntensity()).setExtra(extra)
                            .build());
                }
            } catch (Throwable t) {
                throw Exceptions.asRuntime(t);
            }
            return;
        }
        Log.warn("PanelDataCenter", "updateColorDatabase failed");
    }

    public static String getCollectionGuid(IAPPurchaseHelper.PurchaseItem item) {
        return item.getPayload().collectionGUID;
    }

    public static io.reactivex.CompletableSource updateSourceTypeInTransaction(SQLiteDatabase database, String guid,
            IAPUtils.PurchaseResult result) throws Exception {
        // Deferred so the source type check and update run inside a transaction on the given
        // database, one per subscription.
        return TransactionHelper.deferInTransaction(database, () -> updateSourceTypeIfPurchased(database, guid, result));
    }

    public static io.reactivex.Completable prepareItem(String guid) {
        // Overloads without a context use the network task manager's default context.
        return prepareItem(guid, NetworkTaskManager.defaultContext());
    }

    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.Palette findPalette(String guid) {
        return findPalette(guid, NetworkTaskManager.defaultContext());
    }

    @WorkerThread
    public static List<String> getPaletteIdsByIndexes(String guid, List<Integer> indexes) {
        return getPaletteIdsByIndexes(guid, indexes, NetworkTaskManager.defaultContext());
    }

    @WorkerThread
    public static String getPaletteId(BeautyMode mode, YMKPrimitiveData.SourceType type, int index) {
        // Offset 0 means the palette at the given index is taken without shifting.
        return getPaletteId(mode, type, index, 0);
    }

    @WorkerThread
    public static List<String> getPaletteIdsByIndexes(String guid, List<Integer> indexes,
            NetworkTaskManager.NetworkTaskContext context) {
        return PatternDao.getIdsByIndexes(YmkDatabase.getReadableFor(context), guid, indexes);
    }

    public static ListenableFuture applyExportedSession(EditSession session, Exporter.Result result)
            throws Exception {
        return applySessionInfo(session.getSessionInfo());
    }

    /**
     * Entries are matched by guid, so the set must hold guid strings.
     */
    public static boolean isNotInSet(Set set, PurchaseEntry entry) {
        return !set.contains(entry.getGuid());
    }

    public static void updatePatternValue(String guid, String key, String value) {
        PatternDao.updateValue(YmkDatabase.getWritable(), guid, key, value);
    }

    @WorkerThread
    public static String getPaletteId(BeautyMode mode, YMKPrimitiveData.SourceType type, int index, int offset) {
        return getPaletteId(mode, type, index, offset, NetworkTaskManager.defaultContext());
    }

    @WorkerThread
    public static YMKPrimitiveData.Palette getPalette(String guid) {
        return getPalette(guid, NetworkTaskManager.defaultContext());
    }

    public static void updatePatternAttributes(String guid, String key, PatternInfo.Attributes attributes) {
        PatternDao.updateAttributes(YmkDatabase.getReadable(), guid, key, attributes);
    }

    @WorkerThread
    public static String getPaletteId(BeautyMode mode, YMKPrimitiveData.SourceType type, int index, int offset,
            NetworkTaskManager.NetworkTaskContext context) {
        // The mode is stored by feature name and the source type by its enum name, so renaming
        // either enum constant changes which rows match.
        return PaletteDao.getPaletteId(YmkDatabase.getReadableFor(context), TemplateConsts.getFeatureName(mode), type.name(), index, offset);
    }

    @WorkerThread
    public static List<OverlayItem> getOverlayItems(String guid, NetworkTaskManager.NetworkTaskContext context) {
        return OverlayDao.getItems(YmkDatabase.getReadableFor(context), guid);
    }

    public static Integer identity(Integer integer) {
        return integer;
    }

    @WorkerThread
    public static boolean updateLookFlag(String guid, boolean flag) {
        // The flag is stored as the text "true" or "false".
        return LookDao.updateFlag(YmkDatabase.getWritable(), guid, String.valueOf(flag));
    }

    public static Single<YMKPrimitiveData.Palette> getPaletteAsync(String guid) {
        return getPaletteAsync(guid, NetworkTaskManager.defaultContext());
    }

    /**
     * A null item id is treated as not visible.
     */
    public static boolean isVisibleItem(String skuGuid, String itemGuid) {
        return itemGuid != null && !SkuManager2.getInstance().isHidden(skuGuid, itemGuid);
    }

    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getLipstickStyle(String guid) {
        return getLipstickStyle(guid, NetworkTaskManager.defaultContext());
    }

    public static YMKPrimitiveData.Palette loadPalette(String guid, NetworkTaskManager.NetworkTaskContext context)
            throws Exception {
        return getPalette(guid, context);
    }

    @WorkerThread
    public static List<String> getPatternIds(BeautyMode mode, YMKPrimitiveData.SourceType type) {
        return getPatternIds(mode, type, false);
    }

    public static List loadColorSetIdsByIndexes(String guid, String key, List indexes, YMKPrimitiveData.SourceType type) throws Exception {
        return getColorSetIdsByIndexes(guid, key, indexes, type);
    }

    @WorkerThread
    public static void deleteItems(List<String> guids) {
        deleteItems(guids, NetworkTaskManager.defaultContext());
    }

    @WorkerThread
    public static void updatePaletteFlag(String guid, boolean flag) {
        updatePaletteFlag(guid, flag, NetworkTaskManager.defaultContext());
    }

    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getPaletteLipstickStyle(String guid) {
        return getPaletteLipstickStyle(guid, NetworkTaskManager.defaultContext());
    }

    public static List loadPatternPaletteIds(String guid, YMKPrimitiveData.SourceType type,
            NetworkTaskManager.NetworkTaskContext context) throws Exception {
        return getPatternPaletteIds(guid, type, context);
    }

    public static List loadMasks(String guid) throws Exception {
        return getMasks(guid);
    }

    public static YMKPrimitiveData.LipstickStyle getLipstickStyle(PatternInfo.Attributes attributes) {
        return getLipstickStyle(attributes, NetworkTaskManager.defaultContext());
    }

    @NonNull
    @WorkerThread
    public static List<String> getPatternPaletteIds(String guid, @Nullable YMKPrimitiveData.SourceType type) {
        return getPatternPaletteIds(guid, type, NetworkTaskManager.defaultContext());
    }

    public static List loadLinkedPaletteIds(String guid, String key, NetworkTaskManager.NetworkTaskContext context)
            throws Exception {
        return getLinkedPaletteIds(guid, key, context);
    }

    @WorkerThread
    public static boolean setPaletteState(String guid, boolean state) {
        return setPaletteState(guid, state, NetworkTaskManager.defaultContext());
    }

    @WorkerThread
    public static void updatePatternFlag(String guid, boolean flag) {
        updatePatternFlag(guid, flag, NetworkTaskManager.defaultContext());
    }

    @NonNull
    @WorkerThread
    public static List<String> getPatternPaletteIds(String guid, @Nullable YMKPrimitiveData.SourceType type,
            NetworkTaskManager.NetworkTaskContext context) {
        // A null or empty guid returns a new empty list without touching the database.
        return !TextUtils.isEmpty(guid) ? PatternDao.getPaletteIds(YmkDatabase.getReadableFor(context), guid, type) : new ArrayList<>();
    }

    @WorkerThread
    public static boolean hasPalettes(BeautyMode mode, YMKPrimitiveData.SourceType type) {
        // True when at least one palette exists for the mode's feature name and this source type.
        return PaletteDao.countPalettes(YmkDatabase.getReadable(), TemplateConsts.getFeatureName(mode), type.name()) > 0;
    }

    public static List loadPaletteIdsByKeys(String first, String second, String third) throws Exception {
        return getPaletteIdsByKeys(first, second, third);
    }

    @WorkerThread
    public static boolean setPaletteState(String guid, boolean state, NetworkTaskManager.NetworkTaskContext context) {
        // The flag is stored as the text "true" or "false".
        return PaletteDao.updateFlag(YmkDatabase.getWritableFor(context), guid, String.valueOf(state));
    }

    /**
     * Returns 0 for lipstick types without a pattern name. Android never issues 0 as a resource
     * id, so callers must check for it before looking the string up. A null type throws
     * NullPointerException at the switch.
     */
    public static int getLipstickPatternNameResId(YMKPrimitiveData.LipstickType type) {
        switch (type) {
            case THICK:
                return R.string.lipstick_pattern_matte;
            case BRIGHT:
                return R.string.lipstick_pattern_satin;
            case GLOSS:
                return R.string.lipstick_pattern_sheer;
            case ESTEE_HIGH_GLOSS:
                return R.string.lipstick_pattern_gloss;
            case ESTEE_WET_PEARL:
                return R.string.lipstick_pattern_shimmer;
            case TOM_FORD_METALLIC:
                return R.string.lipstick_pattern_metallic;
            case HOLOGRAPHIC:
                return R.string.lipstick_pattern_holographic;
            default:
                return 0;
        }
    }

    @WorkerThread
    public static List<String> getSubPaletteIds(String guid, String key, @Nullable YMKPrimitiveData.SourceType type) {
        // A null or empty guid returns a new empty list without querying.
        return !TextUtils.isEmpty(guid) ? PatternDao.getSubPaletteIds(YmkDatabase.getReadable(), guid, key, type) : new ArrayList<>();
    }

    public static io.reactivex.CompletableSource deleteLooksCompletable(List list) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> deleteLooks(list));
    }

    public static MakeupInfo loadMakeupInfo(String guid) throws Exception {
        return getMakeupInfo(guid);
    }

    @WorkerThread
    public static void removePalette(String guid) {
        removePalette(guid, NetworkTaskManager.defaultContext());
    }

    @WorkerThread
    public static List<String> getColorSetIdsByIndexes(String guid, String key, List<Integer> indexes, @Nullable YMKPrimitiveData.SourceType type) {
        return getColorSetIdsByIndexes(guid, key, indexes, type, NetworkTaskManager.defaultContext());
    }

    public static List loadPaletteIdsByIndexes(String guid, List indexes) throws Exception {
        return getPaletteIdsByIndexes(guid, indexes);
    }

    @WorkerThread
    public static boolean updatePatternState(String guid, boolean state) {
        // The state is stored as the text "true" or "false".
        return PatternItemDao.updateState(YmkDatabase.getWritable(), guid, String.valueOf(state));
    }

    @WorkerThread
    public static List<String> getColorSetIdsByIndexes(String guid, String key, List<Integer> indexes, @Nullable YMKPrimitiveData.SourceType type,
            NetworkTaskManager.NetworkTaskContext context) {
        // A null or empty guid returns a new empty list without querying.
        return !TextUtils.isEmpty(guid) ? PatternDao.getColorSetIds(YmkDatabase.getReadableFor(context), guid, key, type, indexes, null) : new ArrayList<>();
    }

    public static void deleteCollectionItemsInTransaction(Collection collection) throws Exception {
        TransactionHelper.runInTransaction(YmkDatabase.getWritable(), () -> deleteCollectionItems(collection));
    }

    public static Boolean isNotEmptyList(List list) throws Exception {
        return !CollectionUtils.isEmpty(list);
    }

    @WorkerThread
    public static void removePattern(String guid) {
        removePattern(guid, NetworkTaskManager.defaultContext());
    }

    @NonNull
    @WorkerThread
    public static YMKPrimitiveData.Look getLook(String guid) {
        return getLook(guid, NetworkTaskManager.defaultContext());
    }

    public static Single<List<String>> getPatternPaletteIdsAsync(String guid, @Nullable YMKPrimitiveData.SourceType type) {
        return getPatternPaletteIdsAsync(guid, type, NetworkTaskManager.defaultContext());
    }

    public static Boolean hasElements(List list) throws Exception {
        return !CollectionUtils.isEmpty(list);
    }

    public static io.reactivex.Completable updateColors(String guid, String key, List<Integer> colors) {
        return updateColors(guid, key, colors, NetworkTaskManager.defaultContext());
    }

    public static void clearItemAction(String guid, boolean flag) {
        clearItem(guid, flag);
    }

    public static void insertRecord(SQLiteDatabase database, HistoryRecord record) {
        HistoryDao.INSTANCE.insert(database, record);
    }

    public static void clearItem(String guid) {
        clearItem(guid, false);
    }

    @WorkerThread
    public static void fillEffectParams(BeautyMode mode, ApplyEffectCtrl.EffectParams params) {
        fillEffectParams(mode, params, NetworkTaskManager.defaultContext());
    }

    @WorkerThread
    public static void updatePatternPalette(YMKPrimitiveData.Pattern pattern, YMKPrimitiveData.Palette palette, List<Integer> colors) {
        updatePatternPalette(pattern, palette, colors, NetworkTaskManager.defaultContext());
    }

    public static io.reactivex.CompletableSource clearItemCompletable(String guid) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> clearItem(guid));
    }

    @WorkerThread
    public static void fillEffectParams(BeautyMode mode, ApplyEffectCtrl.EffectParams params, SkuMetadata metadata) {
        fillEffectParams(mode, params, metadata, NetworkTaskManager.defaultContext());
    }

    public static Single<List<PurchaseRecord>> getPurchaseRecordsAsync() {
        // The query runs on the database scheduler.
        return Single.fromCallable(() -> getPurchaseRecords()).e0(YmkDatabase.SCHEDULER);
    }

    @WorkerThread
    public static List<String> getPatternIdsBySource(String guid, YMKPrimitiveData.SourceType type) {
        // A null type is passed through as a null source name.
        return (List) PatternDao.getIdsBySource(YmkDatabase.getReadable(), guid, type != null ? type.name() : null);
    }

    public static boolean isDefaultLook(@NonNull YMKPrimitiveData.Look look) {
        return look.getSourceType() == YMKPrimitiveData.SourceType.DEFAULT;
    }

    public static void deletePurchaseRecord(SQLiteDatabase database, String guid) {
        PurchaseRecordDao.delete(database, Collections.singletonList(guid));
    }

    public static Boolean loadItemFlag(String guid, boolean flag) throws Exception {
        return hasItemFlag(guid, flag);
    }

    @WorkerThread
    public static List<String> getFeatureIds(int value) {
        return getFeatureIds(value, NetworkTaskManager.defaultContext());
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getMasks(String guid) {
        return getMasks(guid, NetworkTaskManager.defaultContext());
    }

    public static ObservableSource toLookObservable(YMKPrimitiveData.Look look) throws Exception {
        return Observable.just(PanelItemFactory.createItem(look));
    }

    @WorkerThread
    public static void fillEffectSetting(BeautyMode mode, EffectSetting setting) {
        fillEffectSetting(mode, setting, NetworkTaskManager.defaultContext());
    }

    public static String getLookDisplayName(YMKPrimitiveData.Look look) {
        // The original look shows the localized "original" label instead of its stored name.
        return isOriginalLook(look.getGuid()) ? Globals.getInstance().getResources().getString(R.string.common_original) : look.getName().get();
    }
}
