package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import app.beauty.settings.BeautyEffectBuilder;
import app.ids.YmkDatabase;
import app.content.dao.CursorUtils;
import rx.ErrorConsumers;
import eventtemplate.EventTemplate;
import eventtemplate.EventTemplateRepository;
import favorite.FavoriteLook;
import favorite.FavoriteLookDao;
import favorite.FavoriteLookQuery;
import app.futures.FutureCallbacks;
import app.content.DeviceTierHelper;
import app.content.ToastUtils;
import json.GsonHelper;
import app.zendemex.ZendeMex;
import app.zendemex.ItemDetails;
import app.zendemex.LookParams;
import lookparams.LookParamsDao;
import makeup.collection.MakeupCollection;
import makeup.collection.MakeupCollectionDao;
import makeup.collection.MakeupCollectionSubItem;
import makeup.collection.MakeupCollectionSubItemDao;
import makeupitem.MakeupItemApi;
import pattern.PatternData;
import makeup.pattern.PatternLookup;
import makeup.pattern.PatternRepository;
import skuname.SkuNameLookup;
import app.dalvetro.DalveTro;
import app.threading.ThreadChecks;
import app.tracing.TraceSections;
import app.util.CollectionUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.FunStickerTemplate;
import com.pf.ymk.template.TemplateConsts;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

/**
 * Static helpers that read look, pattern and SKU data from the YMK database and hand it to
 * LiveSettings and BeautyEffectBuilder. Methods marked WorkerThread query the database directly,
 * so keep them off the main thread.
 */
public final class PanelDataCenter {

    public enum SupportMode {
        EDIT("Edit"),
        LIVE("Live"),
        ALL("All");

        private final String xml;

        SupportMode(String xml) {
            this.xml = xml;
        }

        /**
         * Matches ignoring case. Null or unknown text falls back to EDIT, never to LIVE or ALL.
         */
        public static SupportMode fromXml(String xml) {
            for (SupportMode supportMode : SupportMode.values()) {
                if (supportMode.xml.equalsIgnoreCase(xml)) {
                    return supportMode;
                }
            }
            return EDIT;
        }

        public String getXml() {
            return xml;
        }
    }


    /**
     * Look type, stored by its key.
     */
    public enum LookType {

        NATURAL("Natural"),
        COSTUME("Costume"),
        PREMIUM("Premium"),
        USERMADE("UserMade"),
        BC_DOWNLOAD("BCDownload"),
        NONE("None");

        private final String key;

        LookType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * The list includes NONE.
         */
        public static List<String> getAllNames() {
            final LookType[] values = values();
            ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
            for (LookType lookType : values) {
                builder.add(lookType.getKey());
            }
            return builder.build();
        }

        /**
         * Every key except USERMADE's, with NONE included.
         */
        public static List<String> getDownloadableKeys() {
            final LookType[] values = values();
            ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
            for (LookType lookType : values) {
                if (lookType != USERMADE) {
                    builder.add(lookType.getKey());
                }
            }
            return builder.build();
        }

        /**
         * Exact, case-sensitive match. Null or unknown keys give NONE.
         */
        public static LookType fromKey(String key) {
            for (LookType lookType : LookType.values()) {
                if (lookType.getKey().equals(key)) {
                    return lookType;
                }
            }
            return LookType.NONE;
        }
    }

    /**
     * The tagline wins, then the name found by guid and subtitle, then the one found by item name
     * and subtitle. With no item details, or no name found, the default group name is returned.
     */
    @WorkerThread
    public static String getSkuName(String skuGuid, NetworkTaskHelper.NetworkTaskContext context) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(context);
        String result = YMKPrimitiveData.PrimitiveGroup.DEFAULT_GROUP.getDefaultName();
        ItemDetails itemDetail = PatternRepository.getItemDetails(db, skuGuid);
        if (itemDetail == null) {
            return result;
        }
        if (!itemDetail.getTagline().isEmpty()) {
            return itemDetail.getTagline();
        }
        String name = SkuNameLookup.lookupSkuName(db, skuGuid, itemDetail.getSubtitle());
        if (!TextUtils.isEmpty(name)) {
            result = name;
        } else {
            name = SkuNameLookup.lookupSkuNameFallback(db, itemDetail.getName(), itemDetail.getSubtitle());
            if (!TextUtils.isEmpty(name)) {
                result = name;
            }
        }
        return result;
    }

    @WorkerThread
    public static void prepareLookEffects(YMKPrimitiveData.LookData lookData, NetworkTaskHelper.NetworkTaskContext context) {
        ThreadChecks.assertWorkerThread();

        TraceSections.TraceSection section = TraceSections.beginSection("PanelDataCenter", "prepareEffectsOfLook");
        applyLookEffects(lookData, context);
        section.close();

        // In the both-test configuration no effects are dropped for unsupported modes, and
        // prepareEffects collects no HDR effects.
        boolean isBothTest = DeviceTierHelper.isBothTestConfig();
        if (!isBothTest) {
            Set<BeautyMode> supportedModes = DeviceTierHelper.getSupportedModes();
            Collection<YMKPrimitiveData.Effect> notSupportedEffects = filterEffectsByMode(lookData, supportedModes);
            if (!CollectionUtils.isEmpty(notSupportedEffects)) {
                removeEffects(lookData, notSupportedEffects);
                // The toast shows only when filtering removed something and neither group effect
                // is left afterwards.
                if (!hasFirstGroupEffect(lookData) && !hasSecondGroupEffect(lookData)) {
                    ToastUtils.showRes(R.string.live_look_with_hair_dye_device_not_supported_message);
                }
            }
        }
        TraceSections.TraceSection section4 = TraceSections.beginSection("PanelDataCenter", "prepareMakeupCamXXX");
        final Collection<YMKPrimitiveData.Effect> hdrEffects = new ArrayList<>();

        // Effects are grouped by beauty mode and each group is prepared in turn.
        FutureCallbacks.getUninterruptiblyOrThrow(
            Observable.fromIterable(lookData.getEffects())
                .T(effect -> isNotPeltaRel(isBothTest, effect))
                .k0(effect -> getEffectMode(effect))
                .d0(Observable::toList)
                .U(byMode -> prepareEffectsAsync(context, isBothTest, hdrEffects, byMode))
                .S0().k0()
        );
        // This must come after the blocking wait above. prepareEffects fills hdrEffects while the
        // groups are prepared, and only then are those effects taken out of the look.
        removeEffects(lookData, hdrEffects);
        section4.close();
    }

    @WorkerThread
    public static int getPatternInt(String patternGuid, String skuGuid, NetworkTaskHelper.NetworkTaskContext context) {
        String intValue = PatternLookup.getIntensityValue(YmkDatabase.getReadableDatabaseFor(context), patternGuid, skuGuid);
        // -1 marks a missing or empty value. A non-numeric value throws NumberFormatException.
        return (intValue != null && !intValue.isEmpty()) ? Integer.parseInt(intValue) : -1;
    }

    @WorkerThread
    public static boolean isLiveSupported(String patternGuid, NetworkTaskHelper.NetworkTaskContext context) {
        MakeupItemMetadata metadata = MakeupItemApi.getMetadata(YmkDatabase.getReadableDatabaseFor(context), patternGuid);
        if (metadata != null && metadata.supportsLive()) {
            return true;
        }
        
        FavoriteLook look = FavoriteLookDao.getByGuid(YmkDatabase.getReadableDatabaseFor(context), patternGuid);
        if (look == null) {
            return false;
        } else {
            // Reached only when the item metadata is missing or does not support live. The stored
            // type is compared, case-sensitively, to the constant names LIVE and ALL.
            return look.getSupportType().equals(SupportMode.LIVE.name()) || look.getSupportType().equals(SupportMode.ALL.name());
        }
    }

    /**
     * Returns TRUE whenever setFeatureFlag returns; its exceptions propagate to the caller.
     */
    public static Boolean setSupportFlagResult(String patternGuid, boolean flag) throws Exception {
        setFeatureFlag(patternGuid, flag);
        return Boolean.TRUE;
    }

    @WorkerThread
    public static void applyPatternMasks(BeautyMode mode, String patternGuid, NetworkTaskHelper.NetworkTaskContext context) {
        TraceSections.TraceSection section = TraceSections.beginSection("PanelDataCenter", "TemplateUtils::getPatternMasks");
        List<YMKPrimitiveData.Mask> masks = getMasksForMode(mode, patternGuid, context);
        section.close();
        // An empty result leaves whatever masks LiveSettings already holds for this pattern.
        if (!CollectionUtils.isEmpty(masks)) {
            LiveSettings.getInstance().putMasks(patternGuid, masks);
        }
    }

    @WorkerThread
    public static List<String> getPatternNames(String fileName, NetworkTaskHelper.NetworkTaskContext context) {
        List<PatternData> patterns = PatternLookup.getPatterns(YmkDatabase.getReadableDatabaseFor(context), fileName);
        if (!CollectionUtils.isEmpty(patterns)) {
            // Only the first pattern counts. The result always has exactly one element, so index 0
            // can be read.
            return Collections.singletonList(patterns.get(0).getPaletteColorIndex());
        }
        return Collections.singletonList("");
    }

    @WorkerThread
    public static LookType getLookType2(String lookName) {
        // Asserts the worker thread before delegating to getLookType.
        ThreadChecks.assertWorkerThread();
        return getLookType(lookName);
    }

    /**
     * Returns TRUE whenever setFeatureFlagState returns; its exceptions propagate to the caller.
     */
    public static Boolean setLiveFlagResult(String patternGuid, boolean flag) throws Exception {
        setFeatureFlagState(patternGuid, flag);
        return Boolean.TRUE;
    }

    @WorkerThread
    public static void applyEffectToCamera(BeautyMode mode, String skuGuid, NetworkTaskHelper.NetworkTaskContext context) {
        // No pattern info means nothing is stored. The listed modes all store the same analysis,
        // and other modes store nothing.
        YMKPrimitiveData.PrimitiveItem primitiveItem = getPatternInfo(skuGuid, context);
        if (primitiveItem == null) {
            return;
        }

        switch (mode) {
            case LIP_ART:
                LiveSettings.getInstance().putAnalysis(skuGuid, primitiveItem);
                break;
            case EYE_BROW:
                LiveSettings.getInstance().putAnalysis(skuGuid, primitiveItem);
                break;
            case FACE_ART:
            case FACE_ART_LAYER_2:
                LiveSettings.getInstance().putAnalysis(skuGuid, primitiveItem);
                break;
            case HAIR_DYE:
                LiveSettings.getInstance().putAnalysis(skuGuid, primitiveItem);
                break;
            case FACE_CONTOUR:
                LiveSettings.getInstance().putAnalysis(skuGuid, primitiveItem);
                break;
            case HAIR_BAND:
                LiveSettings.getInstance().putAnalysis(skuGuid, primitiveItem);
                break;
            case EARRINGS:
                LiveSettings.getInstance().putAnalysis(skuGuid, primitiveItem);
                break;
            case EYE_WEAR:
                LiveSettings.getInstance().putAnalysis(skuGuid, primitiveItem);
                break;
            case NECKLACE:
                LiveSettings.getInstance().putAnalysis(skuGuid, primitiveItem);
                break;
            case HAT:
                LiveSettings.getInstance().putAnalysis(skuGuid, primitiveItem);
                break;
            default:
                break;
        }
    }

    public static Single<List<String>> observeFilterNames(String filterGuid) {
        return Single.fromCallable(() -> getNamesAgain(filterGuid))
            .e0(YmkDatabase.queryScheduler);
    }

    public static io.reactivex.disposables.Disposable subscribeLookType(String lookName, io.reactivex.functions.Consumer<LookType> consumer) {
        return observeLookType(lookName)
            .Q(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .c0(consumer, ErrorConsumers.errorLogger);
    }

    public static Single<Boolean> observeSkuSupport(String skuGuid, NetworkTaskHelper.NetworkTaskContext context) {
        return Single.fromCallable(() -> checkItemExists(skuGuid, context))
            .e0(YmkDatabase.queryScheduler);
    }

    /**
     * Stored intensities win. Otherwise they come from the color swatches, narrowed to the
     * selected indices when there are any.
     */
    @WorkerThread
    public static List<Integer> getEffectIntensities(YMKPrimitiveData.PrimitiveGroup group) {
        List<Integer> array = group.getIntensities();
        if (!CollectionUtils.isEmpty(array)) {
            return array;
        }
        List<Integer> defaultIntensities;
        if (group.getColorSwatches() != null) {
            defaultIntensities = getEffectIds(group.getColorSwatches());
        } else {
            defaultIntensities = Collections.emptyList();
        }
        // Selected indices pick from the swatch intensities. For example, intensities [40, 60, 80]
        // with selected [2, 0] give [80, 40]. Each index must be below the swatch count, or the
        // get throws.
        if (!CollectionUtils.isEmpty(group.getSelectedIndices())) {
            List<Integer> collectedIntensities = new ArrayList<>();
            for (Integer index : group.getSelectedIndices()) {
                collectedIntensities.add(defaultIntensities.get(index));
            }
            return collectedIntensities;
        }
        return defaultIntensities;
    }

    public static Single<LookType> observeLookType(String lookName) {
        return Single.fromCallable(() -> getLookTypeFor(lookName))
            .e0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static boolean allResourcesExist(Iterable<String> guids, SQLiteDatabase db) {
        for (String guid : guids) {
            if (!FavoriteLookDao.isDownloaded(db, guid)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prepares one mode's effects in list order and returns the list it was given. For most modes
     * only the first effect is used, because the loop breaks after it.
     */
    public static List prepareEffects(List byMode, NetworkTaskHelper.NetworkTaskContext context, boolean isBothTest, Collection hdrEffects) throws Exception {
        boolean hasEyeShadowSku = false;
        for (YMKPrimitiveData.Effect effect : (List<YMKPrimitiveData.Effect>) byMode) {
            if (effect.getTemplate() != null) {
                TraceSections.TraceSection section = TraceSections.beginSection("PanelDataCenter", "prepareMakeupCamEffectData");
                applyMakeupCamEffect(effect.getMode(), effect.getTemplate(), context);
                section.close();

                // HDR effects are gathered only for effects that have a template, and only outside
                // the both-test configuration.
                if (!isBothTest) {
                    collectHdrEffect(effect, hdrEffects);
                }
            }
            TraceSections.TraceSection section = TraceSections.beginSection("PanelDataCenter", "prepareMakeupCamSkuData");
            if (effect.getMode() == BeautyMode.FACE_CONTOUR) {
                ArrayList colorSwatches = new ArrayList<>((Collection) loadMasksAsync(getPalette(effect.getGuid(), false, context), context).f());
                LiveSettings.getInstance().putEffectsByKey(effect.getGuid(), colorSwatches);
                // A mask index of -1 means no mask was chosen, so both the highlight and the
                // contour SKU are applied. Otherwise the index must fall inside the mask list that
                // LiveSettings holds under this effect's template. Only a HIGHLIGHT or CONTOUR
                // position applies anything.
                if (effect.getMaskIndex() != -1) {
                    YMKPrimitiveData.Mask.Position pos = ((YMKPrimitiveData.Mask) LiveSettings.getInstance().getMasks(effect.getTemplate()).get(effect.getMaskIndex())).getPosition();
                    switch (pos) {
                        case HIGHLIGHT:
                            applySkuSubType(effect.getMode(), effect.getGuid(), ItemSubType.HIGHLIGHT, context);
                            break;
                        case CONTOUR:
                            applySkuSubType(effect.getMode(), effect.getGuid(), ItemSubType.CONTOUR, context);
                            break;
                        default:
                            break;
                    }
                } else {
                    applySkuSubType(effect.getMode(), effect.getGuid(), ItemSubType.HIGHLIGHT, context);
                    applySkuSubType(effect.getMode(), effect.getGuid(), ItemSubType.CONTOUR, context);
                }
            } else if (effect.getMode() == BeautyMode.EYE_SHADOW) {
                ArrayList colorSwatches = new ArrayList<>((Collection) loadMasksAsync(getPalette(effect.getGuid(), false, context), context).f());
                LiveSettings.getInstance().putEffectsByKey(effect.getGuid(), colorSwatches);
                // Only the first eye-shadow effect sets the default SKU. Later ones still store
                // their own swatches.
                if (!hasEyeShadowSku) {
                    // usesSkuTemplate decides whether the template or the effect guid names the
                    // SKU.
                    applySkuTemplate(effect.getMode(), SkuTemplateUtils.usesSkuTemplate(effect.getMode()) ? effect.getTemplate() : effect.getGuid(), context);
                    hasEyeShadowSku = true;
                }
            } else if (effect.getMode() == BeautyMode.HAIR_DYE) {
                ArrayList colorSwatches = new ArrayList<>((Collection) loadMasksAsync(getPalette(effect.getGuid(), false, context), context).f());
                LiveSettings.getInstance().putEffectsByKey(effect.getGuid(), colorSwatches);
                // Without a hair-dye SKU guid the effect goes down the same path as any other
                // mode. With one, the SKU set is looked up, and SkuManager2.perfectSkuMetadata is
                // used when none is found.
                if (effect.getPeltaRel() == null || TextUtils.isEmpty(effect.getPeltaRel().getSkuGuid())) {
                    applySkuTemplate(effect.getMode(), SkuTemplateUtils.usesSkuTemplate(effect.getMode()) ? effect.getTemplate() : effect.getGuid(), context);
                } else {
                    String itemGuid = effect.getPeltaRel().getSkuGuid();
                    Optional<DalveTro> dalveTro = (Optional<DalveTro>) DalveTroSyncTasks.findDalveTroAsync(itemGuid, context).f();
                    SkuMetadata sku = dalveTro.isPresent() ?
                        veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder.toSkuMetadata(dalveTro.get()) : SkuManager2.perfectSkuMetadata;
                    LiveSettings.getInstance().putTertiaryColor(effect.getMode(), effect.getPeltaRel().getSkuGuid());
                    saveSkuMetadata(effect.getMode(), sku);
                }
            } else {
                applySkuTemplate(effect.getMode(), SkuTemplateUtils.usesSkuTemplate(effect.getMode()) ? effect.getTemplate() : effect.getGuid(), context);
            }
            section.close();

            // Only face art, face contour, eye shadow and hair dye go on past their first effect.
            if (effect.getMode() != BeautyMode.FACE_ART &&
                effect.getMode() != BeautyMode.FACE_CONTOUR &&
                effect.getMode() != BeautyMode.EYE_SHADOW &&
                effect.getMode() != BeautyMode.HAIR_DYE) {
                break;
            }
        }
        return byMode;
    }

    @WorkerThread
    public static void applySkuTemplate(BeautyMode mode, String skuTemplateGuid, NetworkTaskHelper.NetworkTaskContext context) {
        ThreadChecks.assertWorkerThread();
        BeautyEffectBuilder.putDefaultSku(
            mode,
            SkuManager2.getSkuDaoFor(context).findSkuMetadata(
                skuTemplateGuid,
                veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.getSkuIdWhiteList()
            ));
    }

    /**
     * Collects each swatch's intensity in swatch order. Null gives an empty list.
     */
    public static List<Integer> getEffectIds(Iterable<YMKPrimitiveData.ColorSwatch> colorSwatches) {
        if (colorSwatches == null) {
            return Collections.emptyList();
        }
        List<Integer> ids = new ArrayList<>();
        for (YMKPrimitiveData.ColorSwatch colorSwatch: colorSwatches) {
            ids.add(colorSwatch.getIntensity());
        }
        return ids;
    }

    public static Single<List<String>> observeAllLookNames() {
        return Single.fromCallable(() -> getLiveNames())
            .e0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static List<Integer> loadPatternIntensities(String lookGuid, String patternCode, NetworkTaskHelper.NetworkTaskContext context) {
        String intensities = PatternLookup.getPatternPaletteIntensities(YmkDatabase.getReadableDatabaseFor(context), lookGuid, patternCode);
        if (TextUtils.isEmpty(intensities)) {
            return Collections.emptyList();
        }

        // One element that fails to parse empties the whole result rather than giving a partial
        // list. "30, 50,70" gives [30, 50, 70], but "30,,70" gives an empty list and a logged
        // error.
        try {
            List<Integer> intensityArray = new ArrayList<>();
            String[] split = intensities.split(",");
            for (String value : split) {
                intensityArray.add(Integer.parseInt(value.trim()));
            }
            return intensityArray;
        } catch (Throwable e) {
            Log.error("PanelDataCenter", "getPatternPaletteIntensities", e);
            return Collections.emptyList();
        }
    }

    public static ObservableSource prepareEffectsAsync(NetworkTaskHelper.NetworkTaskContext context, boolean isBothTest, Collection hdrEffects, List byMode) throws Exception {
        return Observable.fromCallable(() -> prepareEffects(byMode, context, isBothTest, hdrEffects)).K0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static void applySkuSubType(BeautyMode mode, String skuGuid, ItemSubType subType, NetworkTaskHelper.NetworkTaskContext context) {
        ThreadChecks.assertWorkerThread();
        BeautyEffectBuilder.putSkuMetadata(
            mode,
            SkuManager2.getSkuDaoFor(context).findSkuMetadata(
                skuGuid,
                veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.getSkuIdWhiteList()
            ), subType);
    }

    @WorkerThread
    public static List<String> getSkuNamesByType(BeautyMode beautyMode, NetworkTaskHelper.NetworkTaskContext context, YMKPrimitiveData.SourceType... sourceType) {
        // Source types are passed by enum name. The result holds each matching row's palette guid.
        String[] modes = Lists.transform(Arrays.asList(sourceType), Enum::name).toArray(new String[0]);
        List<LookParams> params = LookParamsDao.getLookParams(YmkDatabase.getReadableDatabaseFor(context), TemplateConsts.toTagName(beautyMode), modes);
        List<String> skuNames = new ArrayList<>();
        for (LookParams param: params) {
            skuNames.add(param.getPaletteGuid());
        }
        return skuNames;
    }

    public static Single<List<String>> observeFilteredLookNames(@NonNull List<String> filterNames) {
        return Single.fromCallable(() -> getLiveNamesAgain())
            .L(liveLookNames -> filterSupportedLooks(filterNames, liveLookNames))
            .e0(YmkDatabase.queryScheduler);
    }

    public static String getMetadataName(String look) throws Exception {
        FavoriteLook lookItem = FavoriteLookDao.getByGuid(YmkDatabase.getReadableDatabase2(), look);
        // Returns the stored look's guid, or an empty string when no look matches.
        String result = lookItem != null? lookItem.getGuid() : "";
        return result;
    }

    /**
     * The lookup runs on the query executor. Its exceptions reach callers through the future.
     */
    public static ListenableFuture<String> getMetadataNameAsync(String look) {
        ListenableFutureTask<String> future = ListenableFutureTask.create(() -> getMetadataName(look));
        YmkDatabase.queryExecutor.submit(future);
        return future;
    }

    @Nullable
    @WorkerThread
    public static String resolveTemplateName(
        YMKPrimitiveData.PrimitiveGroup group, String patternCode, YMKPrimitiveData.PrimitiveItem item, List<YMKPrimitiveData.ColorSwatch> colorSwatches) {
        // The palette is added inside one transaction on the writable database. Any failure is
        // logged and returned as null.
        try {
            SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
            String templateCodeName = CursorUtils.runInTransaction(
                db,
                () -> addCustomEyeshadowPalette(group, colorSwatches, db, patternCode, item)
            );
            return templateCodeName;
        } catch (Throwable e) {
            Log.error("PanelDataCenter", e.getMessage(), e);
            return null;
        }
    }

    public static Single<MakeupCollection> observeTemplateMetadata(String templateId) {
        return Single.fromCallable(() -> getSkuRecord(templateId))
            .e0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static List<Integer> loadPatternPaletteIntensities(String lookGuid, String patternCode, String colorCode, NetworkTaskHelper.NetworkTaskContext context) {
        String intensities = PatternLookup.getPaletteColorIntensities(YmkDatabase.getReadableDatabaseFor(context), lookGuid, patternCode, colorCode);
        if (TextUtils.isEmpty(intensities)) {
            return Collections.emptyList();
        }
        // Same parsing rule as loadPatternIntensities: blanks are trimmed, and any bad element
        // yields an empty list.
        try {
            List<Integer> intensityArray = new ArrayList<>();
            String[] split = intensities.split(",");
            for (String value : split) {
                intensityArray.add(Integer.parseInt(value.trim()));
            }
            return intensityArray;
        } catch (Throwable e) {
            Log.error("PanelDataCenter", "getPatternPaletteIntensities", e);
            return Collections.emptyList();
        }
    }

    // A bundle is complete when every sub item of its payload is stored and available.
    @WorkerThread
    public static Boolean isIapBundleComplete(String collectionId) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase2();
        MakeupCollection item = MakeupCollectionDao.getById(YmkDatabase.getReadableDatabase2(), collectionId);
        IAPWebStoreHelper.Payload payload = item != null
            ? GsonHelper.JsonCodec.parse(item.getCollectionMeta(), IAPWebStoreHelper.Payload.class) : null;
        List<MakeupCollectionSubItem> subItems = MakeupCollectionSubItemDao.getByCollectionGuid(YmkDatabase.getReadableDatabase2(), collectionId);
        // The bundle is incomplete when the collection or its payload is missing, when there are
        // no stored sub items, or when their count differs from the payload's.
        if (CollectionUtils.isEmpty(subItems) || payload == null || payload.subItems.size() != subItems.size()) {
            return Boolean.FALSE;
        }
        IAPWebStoreHelper.ProductIdGroups groups = IAPWebStoreHelper.groupProductIds(subItems);
        // The checks run in this order and stop at the first one that fails.
        boolean result = true;
        result = result && checkSkuAvailability(groups.skuPids);
        result = result && allResourcesExist(groups.lookIds, db);
        result = result && allDownloaded(groups.premiumIds, db);
        result = result && allExistIn(groups.makeupItemIds, db);
        return result;
    }

    public static List getBackgroundFilterNames(String lookId) throws Exception {
        Collection<Pair<String, String>> tagItems = FavoriteLookQuery.getPairsByCategory(
            YmkDatabase.getReadableDatabase2(), "background_filter");
        List<String> matchedLooks = new ArrayList<>();

        // Pairs whose settings come back null are skipped. TextUtils.equals also matches a null
        // lookId to a null item guid.
        for (Pair<String, String> pair : tagItems) {
            ZendeMex.ColorSettings settings = ZendeMex.ColorSettings.fromJson(pair.second);
            if (settings != null && TextUtils.equals(lookId, settings.getItemGuid())) {
                matchedLooks.add(pair.first);
            }
        }
        return matchedLooks;
    }

    /**
     * Returns FunStickerTemplate.EMPTY when the look is missing, has no guid, or has no event
     * template. Otherwise it reads sticker_template.json from the event template's location.
     */
    public static FunStickerTemplate loadFunStickerTemplate(NetworkTaskHelper.NetworkTaskContext context, String lookGuid, int mode) throws Exception {
        FunStickerTemplate template = FunStickerTemplate.EMPTY;

        FavoriteLook item = FavoriteLookDao.getByGuid(YmkDatabase.getReadableDatabaseFor(context), lookGuid);
        if (item != null && !TextUtils.isEmpty(item.getGuid())) {
            EventTemplate eventTemplate = EventTemplateRepository.getTemplate(
                YmkDatabase.getReadableDatabaseFor(context), item.getGuid());
            if (eventTemplate == null) {
                return template;
            }

            return FunStickerTemplate.fromFile(
                eventTemplate.getLocation().asFile().getAbsolutePath(),
                "sticker_template.json",
                mode,
                TemplateUtils.DEFAULT_STICKER_OPTIONS);
        }
        return template;
    }
}
