package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import background.BackgroundInfo;
import background.BackgroundInfoDao;
import backgrounds.DefaultBackgrounds;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.background.BackgroundUsageType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.ColoringSection;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.PeltaRel;
import com.pf.makeupcam.camera.HighlightContour;
import com.pf.makeupcam.camera.ItemSettings;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;
import app.ids.YmkDatabase;
import app.content.dao.CursorUtils;
import peltarel.PeltaRelUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import look.ColorLookDao;
import favorite.look.db.FavoriteLookInfoDao;
import look.LookDao;
import look.LookRecord;
import look.LookTypeDao;
import lookdata.EffectInfo;
import app.zendemex.LookParams;
import lookdata.PaletteInfo;
import lookparams.LookParamsDao;
import palette.PaletteDao;
import pattern.PatternPaletteDao;
import pattern.PatternPaletteInfo;
import makeup.pattern.PatternRepository;
import app.makeup.background.BackgroundSetting;
import setting.EffectSetting;
import setting.IntensitySetting;
import setting.LipstickSetting;
import setting.ReshapeSetting;
import setting.SideSetting;
import zenlavia.ZenlaViaInfo;
import zenlavia.ZenlaViaInfoDao;
import app.store.CheckPurchaseTask;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Static entry points over the YMK database for looks, palettes, patterns and effect settings.
 * Methods marked WorkerThread query the database directly and must not run on the main thread.
 */
public final class PanelDataCenter {

    // Modes whose effects are checked for HDR files next to their masks
    public static final Set<BeautyMode> beautyModeSet;

    // Modes whose effect settings are built even without a palette id
    public static final List<BeautyMode> effectModes;

    public enum LookType {
        NATURAL("Natural"),
        COSTUME("Costume"),
        PREMIUM("Premium"),
        USERMADE("UserMade"),
        BC_DOWNLOAD("BCDownload"),
        NONE("None");

        private final String key;

        public String getKey() {
            return key;
        }

        LookType(String key) {
            this.key = key;
        }

        /**
         * A null or unknown key maps to NONE instead of throwing.
         */
        public static LookType fromKey(String key) {
            for (LookType t : LookType.values()) {
                if (t.getKey().equals(key)) {
                    return t;
                }
            }
            return NONE;
        }

        /**
         * The keys come in declaration order, NONE included, as an immutable list.
         */
        public static List<String> getAllNames() {
            LookType[] values = LookType.values();
            ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();

            for (LookType t : values) {
                builder.add(t.getKey());
            }
            return builder.build();
        }

        // Returns the keys of all look types except USERMADE.
        public static List<String> getDownloadableKeys() {
            LookType[] values = LookType.values();
            ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();

            for (LookType t : values) {
                if (t != LookType.USERMADE) {
                    builder.add(t.getKey());
                }
            }
            return builder.build();
        }
    }

    public static enum SupportMode {

        EDIT("Edit"),
        LIVE("Live"),
        ALL("All");

        private final String xml;

        private SupportMode(String xml) {
            this.xml = xml;
        }

        /**
         * The match ignores case, so "live" gives LIVE. A null or unknown value gives EDIT.
         */
        public static SupportMode fromXml(String xml) {
            for (SupportMode m : SupportMode.values()) {
                if (m.xml.equalsIgnoreCase(xml)) {
                    return m;
                }
            }
            return SupportMode.EDIT;
        }

        public String getXml() {
            return xml;
        }
    }

    @WorkerThread
    public static YMKPrimitiveData.PaletteData getPalette(String paletteId,
                                                          Boolean withColors,
                                                          NetworkTaskContext c) {
        // The FALLBACK and PLACEHOLDER sentinels are matched before any query and returned as the
        // same instances.
        if (YMKPrimitiveData.PaletteData.FALLBACK.getGuid().equals(paletteId)) {
            return YMKPrimitiveData.PaletteData.FALLBACK;
        }
        if (YMKPrimitiveData.PaletteData.PLACEHOLDER.getGuid().equals(paletteId)) {
            return YMKPrimitiveData.PaletteData.PLACEHOLDER;
        }
        PaletteInfo paletteInfo = PaletteDao.get(YmkDatabase.getReadableDatabase(c), paletteId);
        // A missing row yields FALLBACK, never null, so callers need no null check.
        if (paletteInfo == null) {
            Log.warn("PanelDataCenter", "getPalette: paletteInfo == null, paletteId: " + paletteId);
            return YMKPrimitiveData.PaletteData.FALLBACK;
        }

        String lookId = paletteInfo.getGuid();
        String name = paletteInfo.getName();
        int index = paletteInfo.getIndex();
        // valueOf throws IllegalArgumentException if the stored source is not the exact name of a
        // SourceType constant.
        YMKPrimitiveData.SourceType source = YMKPrimitiveData.SourceType.valueOf(paletteInfo.getSource());
        Boolean enable = paletteInfo.isEnabled();
        float rank = paletteInfo.getRank();
        LocalizedString localizedName = new LocalizedString(paletteInfo.getLocalizedName());
        String type = paletteInfo.getType();
        String previewIconUrl = paletteInfo.getPreviewIconUrl();
        String tagList = paletteInfo.getTagList();
        String category = paletteInfo.getCategory();
        BeautyMode beautyMode = TemplateConsts.modeFromTagName(paletteInfo.getBeautyModeTag());

        return new YMKPrimitiveData.PaletteData(lookId, name, index, localizedName, type, previewIconUrl, source, rank, enable, tagList, category, beautyMode);
    }

    public static SingleSource getLookSource(List l, List l2, YMKPrimitiveData.SourceType[] sourceTypes) throws java.lang.Exception {
        return CheckPurchaseTask.instance.getCompletable().W(filterLookIds(l, l2, sourceTypes));
    }

    @WorkerThread
    public static void deleteDefaultsInTransaction() {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        // All clearing happens inside a single transaction on the writable database.
        CursorUtils.runInTransaction(db, () -> clearDatabase(db));
    }

    /**
     * Adds the effect to the collector when its mode is checked and an HDR file lies beside its first mask.
     */
    public static void collectHdrEffect(@NonNull YMKPrimitiveData.Effect effect, @NonNull Collection<YMKPrimitiveData.Effect> collector) {
        // Only the first mask of the pattern is checked. The effect is added once when any file in
        // that mask's folder ends in ".hdr", and a mode outside beautyModeSet is never added.
        if (beautyModeSet.contains(effect.getBeautyMode())) {
            // check mask existance
            List<YMKPrimitiveData.Mask> maskList = LiveSettings.getInstance().getMasks(effect.getPatternGuid());
            // A missing mask list, an empty list or an empty first path ends the check without
            // adding the effect.
            if (CollectionUtils.isEmpty(maskList) || TextUtils.isEmpty(maskList.get(0).getMaskPath())) {
                return;
            }
            File mask = new File(maskList.get(0).getMaskPath());
            if (!mask.exists()) {
                return;
            }

            // check hdr existance
            File folder = mask.getParentFile();
            if (folder == null) {
                return;
            }
            String[] fileNames = folder.list();
            // File.list returns null when the folder cannot be read or is not a directory, and
            // that is treated as having no HDR file.
            if (fileNames == null) {
                return;
            }
            for (String name : fileNames) {
                if (name != null && name.endsWith(".hdr")) {
                    collector.add(effect);
                    // The break keeps the effect from being added once per HDR file.
                    break;
                }
            }
        }
    }

    public static Single<List<String>> loadAllLookGuids() {
        return Single.fromCallable(() -> getAllLookGuids()).e0(YmkDatabase.queryScheduler);
    }

    public static void applyEffectDetails(@NonNull YMKPrimitiveData.PaletteData paletteData, @NonNull YMKPrimitiveData.PatternData pattern, String t, BeautyMode mode) {
        // The pattern palette is updated before the template info. The template info is only
        // touched when t is non-empty.
        updatePatternPalette(paletteData, pattern);
        if (!TextUtils.isEmpty(t)) {
            updateTemplateInfo(mode, t, paletteData);
        }
    }

    public static Completable removeLooksCompletable(final Collection<String> collection) {
        return Completable.fromRunnable(() -> saveCollection(collection)).R(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static YMKPrimitiveData.Effect loadEffect(final String t, NetworkTaskContext f) {
        EffectInfo t2 = ColorLookDao.get(YmkDatabase.getReadableDatabase(f), t);
        BeautyMode m = TemplateConsts.modeFromTagName(t2.getLabel());
        String s = t2.getKind();
        List<LookParams> list = LookParamsDao.getByEffectId(YmkDatabase.getReadableDatabase(f), t2.getImageUrl());
        EffectInfo.ColorSettings colorSettings = EffectInfo.ColorSettings.fromJson(t2.getIconPath());
        EffectInfo.BrowSettings browSettings = EffectInfo.BrowSettings.fromJson(t2.getThumbnailUrl());
        String paletteId = colorSettings.getPaletteGuid();
        if (!TextUtils.isEmpty(paletteId)) {
            // A missing palette is written to the writable database first, so the lip-art branch
            // below can read it back by the same id.
            boolean paletteExist = PaletteDao.exists(YmkDatabase.getReadableDatabase(f), paletteId);
            if (!paletteExist) {
                addPalette(YmkDatabase.getWritableDatabase(f), t2, list, colorSettings);
            }
        }

        List<YMKPrimitiveData.ColorData> colors;
        if (m == BeautyMode.LIP_ART) {
            PaletteInfo paletteInfo = PaletteDao.get(YmkDatabase.getReadableDatabase(f), paletteId);
            colors = getEffectsForItem(paletteInfo.getName());
            List<PatternPaletteInfo> endNodes = getFileItemsWith(paletteId, f);
            if (!CollectionUtils.isEmpty(endNodes)) {
                // comma separated intensities, one per color
                String[] tmpList = endNodes.get(0).getColorIntensities().trim().split(",");
                for (int m1 = 0 ; m1 < colors.size() ; m1++) {
                    if (m1 < tmpList.length) {
                        colors.get(m1).setIntensity(Integer.parseInt(tmpList[m1]));
                    }
                }
            } else {
                Log.wtf("PanelDataCenter", "PatternPaletteInfo can't find", new Throwable("PatternPaletteInfo can't find"));
            }
        } else {
            colors = getMaskList(t2.getImageUrl(), f);
        }
        return new YMKPrimitiveData.Effect(t, m, s, colors, browSettings, t2.getFlags(), colorSettings);
    }

    @WorkerThread
    public static List<String> getAllLookIds(BeautyMode t, boolean pre, NetworkTaskContext c) {
        List<String> list = new ArrayList<>();
        List<String> downList = getTemplateIdsFrom(t, YMKPrimitiveData.SourceType.DOWNLOAD, pre, c);
        List<String> defList = getTemplateIdsFrom(t, YMKPrimitiveData.SourceType.DEFAULT, pre, c);
        // Download ids are added in reverse query order, ahead of the defaults. For example,
        // downloads [a, b] and defaults [c] give [b, a, c]. Collection and premium ids are
        // appended only when the purchase state check passes.
        for (int i = downList.size() - 1 ; i > -1 ; i--) {
            list.add(downList.get(i));
        }
        list.addAll(defList);
        if(IAPInfo.getInstance().checkPurchaseState()){
            List<String> collectionList = getTemplateIdsFrom(t, YMKPrimitiveData.SourceType.MAKEUP_COLLECTION, pre, c);
            List<String> premiumList = getTemplateIdsFrom(t, YMKPrimitiveData.SourceType.MAKEUP_PREMIUM, pre, c);
            list.addAll(collectionList);
            list.addAll(premiumList);
        }
        return list;
   }

    @WorkerThread
    public static boolean allExistIn(Iterable<String> elements, SQLiteDatabase db) {
        // An empty iterable returns true. The loop stops at the first id the pattern repository
        // lacks.
        for (String item : elements) {
            if (!PatternRepository.exists(db, item)) {
                return false;
            }
        }
        return true;
    }

    public static void applyEffectDetailsSafely(@NonNull YMKPrimitiveData.PaletteData paletteData, @NonNull YMKPrimitiveData.PatternData pattern, String t, BeautyMode mode) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        try {
            CursorUtils.runInTransaction(db, () -> applyEffectDetails(paletteData, pattern, t, mode));
        } catch (Throwable throwable) {
            Log.wtfThrowable("PanelDataCenter", throwable);
        }
    }

    /**
     * Applies the look selections on a database worker.
     * @param lPrivate,      the set of private looks
     * @param lFavorite,     the set of personal favorite looks
     * @param lRandomPublic, the set of daily share looks
     * @param lColorPages,   the set of color collections
     * @param context,       the network task context
     * @return completable
     */
    public static Completable saveLookSelections(@NonNull final List<String> lPrivate, @NonNull final List<String> lFavorite, @NonNull final List<String> lRandomPublic, @NonNull final List<String> lColorPages, @NonNull final NetworkTaskContext context) {
        return Completable.fromRunnable(() -> applyTemplateChangesSafely(lPrivate, lFavorite, lRandomPublic, lColorPages, context)).R(YmkDatabase.queryScheduler);
    }

    public static Single<List<String>> loadLookTemplate(final String key) {
        return Single.fromCallable(() -> getEffectFilterIds(key)).e0(YmkDatabase.queryScheduler);
    }

    /**
     * Marks a user-made look that now comes from a download source as a BC download look.
     */
    public static void convertDownloadedLook(@NonNull SQLiteDatabase db, @NonNull String lookId) {
        LookRecord lookRecord = LookDao.get(db, lookId);
        // Only a look stored as USERMADE whose source is DOWNLOAD is retyped. Any other look, or a
        // missing one, is left untouched.
        if (lookRecord != null && LookType.fromKey(LookTypeDao.getType(db, lookId)) == LookType.USERMADE
                && YMKPrimitiveData.SourceType.valueOf(lookRecord.getSource()) == YMKPrimitiveData.SourceType.DOWNLOAD) {
            LookTypeDao.setType(db, lookId, LookType.BC_DOWNLOAD.getKey());
        }
    }

    /**
     * Set the new order of the Looks
     * @param lookOrder the order of the processed looks
     */
    @WorkerThread
    public static void saveLookOrder(@NonNull List<String> lookOrder) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        LookDao.updateOrder(db, lookOrder);
        // The cache is invalidated after the write so later template reads see the new order.
        TemplateUtils.invalidateCache();
    }

    @NonNull
    public static Collection<YMKPrimitiveData.Effect> filterEffectsByMode(@NonNull YMKPrimitiveData.LookData lookData, @NonNull Set<BeautyMode> effectModeSet) {
        List<YMKPrimitiveData.Effect> o = lookData.getEffects();
        Collection<YMKPrimitiveData.Effect> result = new ArrayList<>();
        // Null or empty effects give an empty list. Matching effects keep their order from the
        // look.
        if (!CollectionUtils.isEmpty(o)) {
            for (YMKPrimitiveData.Effect effect : o) {
                if (effectModeSet.contains(effect.getBeautyMode())) {
                    result.add(effect);
                }
            }
        }
        return result;
    }

    @WorkerThread
    public static String getDefaultPaletteId(NetworkTaskContext c) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase(c);
        int nCustomPalettes = PaletteDao.count(db, TemplateConsts.toTagName(BeautyMode.EYE_SHADOW), YMKPrimitiveData.SourceType.CUSTOM.name());
        // With custom eye-shadow palettes the position is their count, so 2 customs give the
        // CUSTOM key at position 2. With none, the DEFAULT key at position 3 is used.
        int pos = (nCustomPalettes > 0) ? nCustomPalettes : 3;
        return getPaletteCacheKey(BeautyMode.EYE_SHADOW, (nCustomPalettes > 0) ? YMKPrimitiveData.SourceType.CUSTOM : YMKPrimitiveData.SourceType.DEFAULT, pos);
    }

    public static void convertDownloadedLookInTransaction(NetworkTaskContext context, String lookId) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase(context);
        CursorUtils.runInTransaction(db, () -> convertDownloadedLook(db, lookId));
    }

    public static Completable deleteCollectionCompletable(@NonNull final Collection<String> collection) {
        return Completable.fromRunnable(() -> saveCollectionToDb(collection)).R(YmkDatabase.queryScheduler);
    }

    /**
     * Builds the effect setting for the mode of the given parameters, chosen by the mode's ordinal.
     * Returns null when the mode needs a palette id and none is set, or when the mode has no setting.
     */
    @WorkerThread
    public static Object createEffectSetting(ApplyEffectCtrl.EffectParams params, NetworkTaskContext context, String folderName) {
        // Modes outside effectModes need a palette id, and without one they get null. Modes in
        // effectModes continue even when the palette id is null.
        if (!effectModes.contains(params.getBeautyMode()) && params.getPaletteId() == null) {
            return null;
        }
        // The switch is keyed on BeautyMode ordinals, so inserting, removing or reordering
        // BeautyMode constants silently moves modes into other branches. Every branch returns, so
        // no case falls through into the next.
        switch (params.getBeautyMode().ordinal()) {
            case 18:
                return new ReshapeSetting.Builder().setIntensity(params.getReshapeIntensity()).setWidth(params.getReshapeWidth())
                        .setHeight(params.getReshapeHeight()).setTop(params.getReshapeTop()).setBottom(params.getReshapeBottom())
                        .setHorizontal(params.getReshapeLeft()).setHorizontal(params.getReshapeRight()).build();
            case 6:
                return new HighlightContour.Builder().setHighlightIntensity(params.getHighlightIntensity())
                        .setContourIntensity(params.getContourIntensity()).setContourStyle(params.getContourStyle()).build();
            case 62:
                return new PeltaRel.Builder()
                        .setColors(PeltaRel.createColors(params.getHairColors(), params.getHairColorIntensities(), params.getHairColorShines()))
                        .setCoverage(params.getCoverage()).setBlendStrength(params.getBlendStrength()).setShineIntensity(params.getShineIntensity())
                        .setTopSection(!TextUtils.isEmpty(params.getColoringSection())
                                && TextUtils.equals(params.getColoringSection(), ColoringSection.TOP.getKey()))
                        .setStartPoint(params.getStartPoint()).setEndPoint(params.getEndPoint())
                        .setMode(PeltaRelUtils.toMode(params.getPeltaRelMode())).build();
            case 25: {
                PatternPaletteInfo.Entry entry = PatternPaletteDao.getEntry(YmkDatabase.getReadableDatabase(context), params.getPatternId(), params.getPaletteId());
                YMKPrimitiveData.LipstickStyle style = getPatternLipstickStyle(entry, context);
                return new LipstickSetting(style, entry.getGloss(),
                        new UIShimmer(entry.getShimmerColor(), entry.getShimmerIntensity(), entry.getShimmerGranularity(), entry.getShimmerDensity()),
                        entry.getPatternGuid());
            }
            case 66:
                return new SideSetting(params.getLeftIntensity(), params.getRightIntensity());
            case 24: {
                YMKPrimitiveData.LipstickStyle textureStyle = null;
                if (!TextUtils.isEmpty(params.getStylePaletteId())) {
                    textureStyle = getLipstickStyle(params.getStylePaletteId(), context);
                }
                YMKPrimitiveData.LipstickStyle style = getPaletteLipstickStyle(params.getPaletteId(), context);
                // the palette keeps its type, the texture palette gives the rest
                if (textureStyle != null && style != null) {
                    style = new YMKPrimitiveData.LipstickStyle(style.getType(), textureStyle.getFeather(), textureStyle.getTransparency());
                }
                PatternPaletteInfo.Entry entry = PatternPaletteDao.getEntry(YmkDatabase.getReadableDatabase(context), params.getPatternId(), params.getPaletteId());
                return new LipstickSetting(style == null ? YMKPrimitiveData.LipstickStyle.DEFAULT : style, entry.getGloss(),
                        new UIShimmer(entry.getShimmerColor(), entry.getShimmerIntensity(), entry.getShimmerGranularity(), entry.getShimmerDensity()),
                        params.getPatternId());
            }
            case 15:
                return new ItemSettings.Builder().setLevel(params.getLevel()).build();
            case 75: {
                String backgroundGuid = params.getBackgroundGuid();
                BackgroundInfo info;
                // The custom image is not stored in the database. Its info is built here, rooted
                // at "<download root>/<folderName>/background" with fixed JSON data and version 2.
                if (TextUtils.equals(backgroundGuid, "Background_custom_image")) {
                    // the user's own image, kept in the folder of the given name
                    info = new BackgroundInfo.Builder().setGuid("Background_custom_image")
                            .setRootFolder(DownloadFolderHelper.getRootPath() + "/" + folderName + "/background")
                            .setUsageType(BackgroundUsageType.FREE)
                            .setData("{\"version\":2,\"guid\":\"Background_custom_image\",\"thumbnail\":custom_image.jpg,\"background_sticker\":[{\"file_name\":\"custom_image.jpg\",\"align_mode\":\"align_center\",\"sticker_type\":\"static\"}]}")
                            .setVersion(2).build();
                } else if (DefaultBackgrounds.Guids.ALL.contains(backgroundGuid)) {
                    info = DefaultBackgrounds.create(backgroundGuid);
                } else {
                    // Backgrounds that are neither custom nor built-in are looked up by guid, and
                    // only the first row is used. With no row, the method returns null.
                    List<BackgroundInfo> infos = BackgroundInfoDao.instance.getByGuids(YmkDatabase.getReadableDatabase(context), Collections.singletonList(backgroundGuid));
                    if (!CollectionUtils.isEmpty(infos)) {
                        info = infos.get(0);
                    } else {
                        info = null;
                    }
                }
                if (info != null) {
                    return new BackgroundSetting.Builder()
                            .setSource(new BackgroundSetting.Source(info.guid, info.rootFolder, info.data, info.version, info.getUsageType(), info.getThumbnailPath()))
                            .build();
                }
                return null;
            }
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 5:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            // All of these modes take only a plain intensity setting.
            case 52: {
                EffectSetting setting = new IntensitySetting.Default();
                setting.setIntensity(params.getIntensity());
                return setting;
            }
            default:
                return null;
        }
    }

    // Keeps the ids that the looks in the given list support for ALL or LIVE.
    public static List filterLiveLooks(List list, List ids) throws Exception {
        // The result keeps the order of ids and contains only ids present in the supported set for
        // ALL or LIVE.
        return Lists.newArrayList(Collections2.filter(ids,
                LookDao.getSupportedIds(YmkDatabase.getReadableDatabase2(), list, ImmutableList.of(SupportMode.ALL.name(), SupportMode.LIVE.name()))::contains));
    }

    public static void resetIfNotLoaded(YMKPrimitiveData.LookData lookData, Boolean loaded) throws Exception {
        // This only ever marks data unavailable. A loaded value of true leaves availability as it
        // was.
        if (!loaded) {
            lookData.setAvailable(Boolean.FALSE);
        }
    }

    @WorkerThread
    public static void removePaletteById(@NonNull String paletteId) {
        PaletteDao.remove(YmkDatabase.getWritableDatabase2(), paletteId);
        // The cache is dropped after the removal so no cached template still lists the palette.
        TemplateUtils.invalidateCache();
    }

    @NonNull
    @WorkerThread
    public static List<YMKPrimitiveData.Effect> prepareAndGetEffects(@NonNull YMKPrimitiveData.LookData look, @NonNull NetworkTaskContext context) {
        // Effects are loaded into the look before being read, so the returned list reflects this
        // load.
        loadLookEffects(look, context);
        return look.getEffects();
    }

    public static void onLoadError(YMKPrimitiveData.LookData data, Throwable thr) throws Exception {
        Log.warnThrowable("PanelDataCenter", "", thr);
        // The error is logged and the look is marked unavailable instead of the error being passed
        // on.
        data.setAvailable(Boolean.FALSE);
    }

    @WorkerThread
    public static void removePatternById(@NonNull String patternId) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        PatternRepository.remove(db, patternId);
        TemplateUtils.invalidateCache();
    }

    @WorkerThread
    public static List<String> getSupportedLookIds(@NonNull Iterable<SupportMode> supportMode) {
        List<String> ids = new ArrayList<>();

        // An id is kept only when the favorite-look table reports it enabled.
        for (String id : FavoriteLookInfoDao.getIds(YmkDatabase.getReadableDatabase2(), supportMode)) {
            if (FavoriteLookInfoDao.isEnabled(YmkDatabase.getReadableDatabase2(), id, false)) {
                ids.add(id);
            }
        }
        return ids;
    }

    @WorkerThread
    public static ZenlaViaInfo getLook(String name) {
        // This throws when called on the main thread, in addition to the WorkerThread annotation.
        ThreadChecks.checkNotMainThread();
        SQLiteDatabase db = YmkDatabase.getReadableDatabase2();
        return ZenlaViaInfoDao.instance.getByGuid(db, name);
    }

    public static Completable applyEffectDetailsAsync(final @NonNull YMKPrimitiveData.PaletteData palette, @NonNull YMKPrimitiveData.PatternData pattern, String t, BeautyMode mode) {
        return Completable.fromRunnable(() -> applyEffectDetailsSafely(palette, pattern, t, mode)).R(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static void deleteAllDefault(@NonNull SQLiteDatabase db) {
        try {
            YMKPrimitiveData.SourceType defaultSource = YMKPrimitiveData.SourceType.DEFAULT;
            Iterable<String> looks = LookDao.getIdsBySource(db, new String[]{defaultSource.name()});
            Iterable<String> patterns = PatternRepository.getIdsBySource(db, defaultSource.name());
            Iterable<String> palettes = PaletteDao.getIdsBySource(db, defaultSource.name());

            // Looks go first, then patterns, then palettes, and last the DEFAULT look params. Null
            // ids are logged and skipped so the rest still get deleted.
            for (String s : looks) {
                if (s == null) {
                    Log.wtfThrowable("PanelDataCenter", new NullPointerException("deleteAllDefault: lookId == null"));
                    continue;
                }
                LookDao.delete(db, s);
            }

            for (String s : patterns) {
                if (s == null) {
                    Log.wtfThrowable("PanelDataCenter", new NullPointerException("deleteAllDefault: patternId == null"));
                    continue;
                }
                PatternRepository.delete(db, s);
            }

            for (String s : palettes) {
                if (s == null) {
                    Log.wtfThrowable("PanelDataCenter", new NullPointerException("deleteAllDefault: paletteId == null"));
                    continue;
                }
                PaletteDao.delete(db, s);
            }

            LookParamsDao.deleteBySource(db, YMKPrimitiveData.SourceType.DEFAULT.name());
        } catch (Throwable t) {
            Log.wtf("PanelDataCenter", "deleteAllDefault", t);
        }
    }

    public static Single<ZenlaViaInfo> loadLook(final String key) {
        return Single.fromCallable(() -> getItemByName(key)).e0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static boolean areSkusAvailable(Collection<String> skuGuids) {
        // SKU availability is asked for on a worker thread only, and the check fails on the main
        // thread.
        ThreadChecks.checkNotMainThread();
        return SkuManager2.getInstance().areAvailable(skuGuids, false);
    }

    public static Completable loadAllLooks() {
        return getCollectionItems().C(list -> removeColorListAsync(list))
                .e(IAPListingHelper.loadCollectionGuids(Lists.newArrayList(new SupportMode[]{SupportMode.ALL, SupportMode.EDIT, SupportMode.LIVE}))
                        .w(collection -> removeCollectionInTransaction(collection)).i0())
                .R(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static List<String> getPaletteIds(BeautyMode mode, int count, NetworkTaskContext context) {
        // Only the first count palettes from offset 0 are returned. Premium palettes are included
        // only when the purchase state check passes.
        return queryPaletteIds(mode, new PaletteDao.Query.Builder(TemplateConsts.toTagName(mode)).setLimit(count).setOffset(0)
                .setIncludePremium(IAPInfo.getInstance().checkPurchaseState()).build(), context);
    }

    @WorkerThread
    public static Map<String, List<String>> getPaletteIdMap(SQLiteDatabase db, List<String> ids) {
        // The main-thread guard runs before the palette query.
        ThreadChecks.checkNotMainThread();
        return PaletteDao.getIdMap(db, ids);
    }
}
