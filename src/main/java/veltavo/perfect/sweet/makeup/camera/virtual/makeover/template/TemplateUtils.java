package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.zendemex.LookParams;
import app.zendemex.ZendeMex;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import app.ids.YmkDatabase;

/**
 * Helpers of the makeup templates (the XML packages that describe looks, palettes, patterns and
 * their pictures): versions, new ids, paths of a template's files, colour strings, and the cache of
 * parsed templates. The template database is rebuilt when the built-in template version changes.
 */
public final class TemplateUtils {
    private static final String TAG = "TemplateUtils";

    /** Version of the built-in makeup templates; a newer one in the store needs an app update. */
    public static final float MAKEUP_VERSION = 62.0f;
    public static final float makeupVersion = MAKEUP_VERSION;
    /** Version of the template tree; the database is rebuilt when the stored one differs. */
    public static final float TEMPLATE_VERSION = 12.0f;
    public static final float version = TEMPLATE_VERSION;
    public static final float minVersion = TEMPLATE_VERSION;
    /** Version of the look description written into new looks. */
    public static final float CURRENT_VERSION = 1.0f;
    public static final float DEFAULT_VERSION = 1.0f;
    public static final float defaultVersion = DEFAULT_VERSION;
    /** Version of the content the server is asked for. */
    public static final Integer CONTENT_VERSION = 2;
    public static final int contentVersion = CONTENT_VERSION;
    public static final float DEFAULT_SCALE = 1.0f;

    /** The sticker features a template read for the editor may use: all of them. */
    public static final List<com.pf.ymk.template.FunStickerTemplate.SupportedFeature> DEFAULT_STICKER_OPTIONS =
            Collections.unmodifiableList(java.util.Arrays.asList(com.pf.ymk.template.FunStickerTemplate.SupportedFeature.values()));
    /** A normalized value (intensity, threshold) that was not given. */
    public static final float NONE_NORMALIZED_VALUE = -1.0f;
    /** The pack name of templates the user saved. */
    public static final String DEFAULT = "default";
    public static final String DEFAULT_ORIGINAL_LOOK = "default_original_looks";
    public static final String DEFAULT_SWITCHER_LOOK = "default_switcher_looks";
    private static final String TREE_VERSION_KEY = "MAKEUP_TREE_VERSION";
    private static final String CUSTOM_CATEGORY = "custom";

    private static final Map<String, Object> CACHE = Collections.synchronizedMap(new HashMap<String, Object>());
    private static volatile String currentLook = DEFAULT_ORIGINAL_LOOK;

    private TemplateUtils() {
    }

    // ---- data of one template parse ----

    /** A piece of a template still to download before the template can be used. */
    public static class DownloadComponent {
        public enum Type {
            MAKEUP, ID_SYSTEM, ACCESSORY
        }

        public final String guid;
        public final Type type;

        /** The mode the component is for and where it comes from, when its maker knows them. */
        @Nullable
        public final BeautyMode mode;
        @Nullable
        public final YMKPrimitiveData.SourceType sourceType;

        public DownloadComponent(String guid, Type type) {
            this(guid, type, null, null);
        }

        public DownloadComponent(String guid, Type type, @Nullable BeautyMode mode, @Nullable YMKPrimitiveData.SourceType sourceType) {
            this.guid = guid;
            this.type = type;
            this.mode = mode;
            this.sourceType = sourceType;
        }

        public String getGuid() {
            return guid;
        }

        public Type getType() {
            return type;
        }
    }

    /** Where a template lives: its folder, its file name and where it came from. */
    public static class TemplateInput {
        public YMKPrimitiveData.SourceType sourceType;
        public String folderPath;
        public String fileName;
    }

    public static class TemplatePaths {
        public String root = "";
        public String fileName = "";
    }

    public static class ParseParams {
        public String rootPath = "";
        public String fileName = "";
        public YMKPrimitiveData.SourceType sourceType;
        public boolean restrictSkus;
        public String selectedGuid;
        public List<String> excludedGuids = new ArrayList<>();
    }

    /** What a template parse produced, or its error. */
    public static class TemplateResult {
        @Nullable
        public Throwable exception;
        public final List<String> lookGuids = new ArrayList<>();
        public final List<DownloadComponent> downloadComponents = new ArrayList<>();

        @Nullable
        public Throwable getError() {
            return exception;
        }
    }

    public static class ParseResult extends TemplateResult {
        public TemplateData data = new TemplateData();
        @Nullable
        public Throwable error;

        @Override
        @Nullable
        public Throwable getError() {
            return error != null ? error : exception;
        }

        /** The looks the template describes (their LookInfo rows), in template order. */
        public List<look.LookInfo> getLooks() {
            final List<look.LookInfo> looks = new ArrayList<>();
            for (Object each : data.looks) {
                if (each instanceof look.LookInfo) {
                    looks.add((look.LookInfo) each);
                }
            }
            return looks;
        }
    }

    /** The patterns, masks, colors and palette rows of one ID-system download. */
    public static class PatternResult {
        private final TemplateData data = new TemplateData();

        public TemplateData getData() {
            return data;
        }
    }

    /**
     * What one download put in the database: its looks, and the palettes and patterns it brought
     * (LookDownloader un-deletes them by guid).
     */
    public static class ProcessResult extends TemplateResult {
        public final List<LookInfo> lookInfos = new ArrayList<>();
        public final List<PaletteInfo> paletteInfos = new ArrayList<>();
        public final List<PatternInfo> patternInfos = new ArrayList<>();

        /** Records lookGuids as lookInfos (a template parse names its looks by guid). */
        public void addLooks(List<String> guids) {
            for (String guid : guids) {
                LookInfo info = new LookInfo();
                info.guid = guid;
                lookInfos.add(info);
            }
        }
    }

    /** A palette a template download added. */
    public static class PaletteInfo {
        public String guid = "";
    }

    /** A pattern a template download added. */
    public static class PatternInfo {
        public String guid = "";
    }

    /** The parsed parts of a template. */
    public static class TemplateData {
        public final List<DownloadComponent> downloadComponents = new ArrayList<>();
        public final List<LookParams> colors = new ArrayList<>();
        public final List<LookParams> paletteColors = new ArrayList<>();
        public final Map<String, List<LookParams>> presetColors = new HashMap<>();
        public final Map<String, List<makeup.pattern.PatternData>> palettePatterns = new HashMap<>();
        public final Map<String, List<makeup.pattern.PatternData>> itemPatterns = new HashMap<>();
        public final Map<String, List<makeup.pattern.PatternData>> paletteMap = new HashMap<>();
        public final List<app.zendemex.Item> colorPalettes = new ArrayList<>();
        public final List<app.zendemex.Item> palettes = new ArrayList<>();
        public final List<app.zendemex.ItemDetails> items = new ArrayList<>();
        public final List<app.zendemex.ItemDetails> patterns = new ArrayList<>();
        public final List<makeup.mask.MaskInfo> masks = new ArrayList<>();
        public final List<makeup.mask.TattooMaskInfo> tattooMasks = new ArrayList<>();
        public final List<style.StyleItem> styles = new ArrayList<>();
        public final List<makeup.palette.PaletteStyle> paletteStyles = new ArrayList<>();
        public final List<translation.TranslationItem> translations = new ArrayList<>();
        public final List<Object> lookCategories = new ArrayList<>();
        public final List<Object> looks = new ArrayList<>();
        public final List<Object> lookEffects = new ArrayList<>();
        public final TemplateContent content = new TemplateContent();
    }

    /** The looks and presets of a template, by key. */
    public static class TemplateContent {
        public final Map<String, List<LookParams>> lookParamsByKey = new HashMap<>();
        /** The looks written as presets (LookInfo rows). */
        public final List<look.LookInfo> presets = new ArrayList<>();
        public final List<app.zendemex.ItemDetails> details = new ArrayList<>();
        public final Map<String, List<makeup.pattern.PatternData>> detailPatterns = new HashMap<>();
        /** Palettes (regular and extra) with their pattern rows by palette id. */
        public final List<app.zendemex.Item> items = new ArrayList<>();
        public final List<app.zendemex.Item> extraItems = new ArrayList<>();
        public final Map<String, List<makeup.pattern.PatternData>> itemPatterns = new HashMap<>();
        public final List<makeup.mask.MaskInfo> maskItems = new ArrayList<>();
        public final List<LookParams> lookParams = new ArrayList<>();
        public final List<LookParams> lookParamsExtra = new ArrayList<>();
        /** Looks (LookInfo rows), their category rows and their color looks (EffectInfo rows). */
        public final List<look.LookInfo> favorites = new ArrayList<>();
        public final List<look.LookCategory> lookItems = new ArrayList<>();
        /** The presets' category name in each language. */
        public final List<category.LookCategory> categories = new ArrayList<>();
        public final List<ZendeMex> colorLooks = new ArrayList<>();
        public final List<makeup.palette.PaletteStyle> paletteStyles = new ArrayList<>();
        /** Shapes, sets and extra data the template brings (none of the parsed templates has them yet). */
        public final List<shape.ShapeInfo> shapes = new ArrayList<>();
        public final List<setinfo.SetInfo> sets = new ArrayList<>();
        public final List<extrainfo.ExtraInfo> extras = new ArrayList<>();
        /** What a template generator writes for a single selection or a look: patterns, color looks, version. */
        public final List<app.zendemex.ItemDetails> itemDetails = new ArrayList<>();
        public final List<ZendeMex> looks = new ArrayList<>();
        public boolean customVersionEnabled;
        public float customVersion;
    }

    public static class TemplateBundle {
        public final TemplateContent contents = new TemplateContent();
    }

    /** What a template generator writes: the folder it writes into and the source of its data. */
    public static class GeneratorData {
        public String processFolderPath = "";
        /** Where the look's data was downloaded from (its database channel). */
        public NetworkTaskHelper.NetworkTaskContext channelId;
        /** The look entries of the feature. */
        public final List<ZendeMex> effects = new ArrayList<>();
        public final List<YMKPrimitiveData.PatternData> patterns = new ArrayList<>();
        public final List<YMKPrimitiveData.PaletteData> palettes = new ArrayList<>();
        /** The colours (with their levels) of each look entry, by the entry's key. */
        public final Map<String, List<LookParams>> lookParams = new HashMap<>();
        /** False when the feature can't be exported by this version. */
        public boolean supported = true;
    }

    /** What TemplateLookGenerator writes one look template from. */
    public static class GeneratorInfo extends GeneratorData {
        /** Folder the template XML goes to (ending with a separator) and the XML's file name. */
        public String outputDirectory = "";
        public String fileName = "";
        /** The look the template describes. */
        @Nullable
        public LookInfo firstLookInfo;
        /** The look's category name by locale, as a JSON object of texts. */
        public org.json.JSONObject localeCategories = new org.json.JSONObject();
        /** Each feature's generator data by its tag name, in the order they are written. */
        public final Map<String, GeneratorData> typeToProcessGeneratorDataMap = new java.util.LinkedHashMap<>();
        /** The stored records of the looks, by guid. */
        public final Map<String, LookRecord> lookRecords = new HashMap<>();

        @Nullable
        public LookRecord getLookRecord(String guid) {
            return lookRecords.get(guid);
        }
    }

    /** A look as a template preset names it; name and description are JSON objects of texts by locale. */
    public static class LookInfo {
        public String guid = "";
        public String thumbnail = "";
        public String previewImage = "";
        /** A PanelDataCenter.SupportMode name. */
        public String supportMode = "";
        public String name = "{}";
        public String description = "{}";
    }

    /** What the look database keeps about a look that the template repeats. */
    public static class LookRecord {
        public String lookType = "";
    }

    // ---- ids ----

    /** The palette of an effect: the one its colour settings (the JSON in iconPath) name. */
    public static String paletteIdOf(ZendeMex effect) {
        return ZendeMex.ColorSettings.fromJson(effect.getIconPath()).getPaletteGuid();
    }

    /** The colour set an effect's masks default to: its palette. */
    public static String getDefaultColorGuid(ZendeMex effect) {
        return paletteIdOf(effect);
    }

    /** The tattoo masks of a pattern in the app's own database. */
    public static List<PanelDataCenter.TattooMask> getTattooMasks(String patternId) {
        return getTattooMasks(patternId, null);
    }

    /**
     * The tattoo masks of a pattern, in their stored order, from the database of the channel the
     * look came from (the app's own when channel is null). Each row's ExtraData holds the mask's
     * anchor points ("x,y"), side, position, blend mode and intensity.
     */
    /** A downloadable look as a look list entry: its guid and name (no effects until it is installed). */
    public static YMKPrimitiveData.LookData toLookData(veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata metadata) {
        final com.pf.ymk.template.LocalizedString title = new com.pf.ymk.template.LocalizedString();
        title.setText(metadata.getName());
        final com.pf.ymk.template.LocalizedString subtitle = new com.pf.ymk.template.LocalizedString();
        subtitle.setText(metadata.getDescription());
        return new YMKPrimitiveData.LookData(metadata.getGuid(), null, null, 1.0f, title, subtitle,
                YMKPrimitiveData.SourceType.DOWNLOAD, Boolean.FALSE);
    }

    /** The same for a look of the category tree. */
    public static YMKPrimitiveData.LookData toTreeLookData(veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata metadata) {
        return toLookData(metadata);
    }

    public static List<PanelDataCenter.TattooMask> loadTattooMasks(String patternId, @Nullable NetworkTaskHelper.NetworkTaskContext channel) {
        return getTattooMasks(patternId, channel);
    }

    public static List<PanelDataCenter.TattooMask> getTattooMasks(String patternId, @Nullable NetworkTaskHelper.NetworkTaskContext channel) {
        List<PanelDataCenter.TattooMask> masks = new ArrayList<>();
        if (TextUtils.isEmpty(patternId)) {
            return masks;
        }
        SQLiteDatabase db = channel == null ? YmkDatabase.getReadableDatabase() : YmkDatabase.getReadableDatabaseFor(channel);
        try (Cursor cursor = db.query("TattooMaskInfo", new String[]{"TattooMaskOrder", "TattoMaskPath", "ExtraData"},
                "PatternId=?", new String[]{patternId}, null, null, "CAST(TattooMaskOrder AS INTEGER)")) {
            while (cursor.moveToNext()) {
                JSONObject info = new JSONObject(TextUtils.isEmpty(cursor.getString(2)) ? "{}" : cursor.getString(2));
                masks.add(new PanelDataCenter.TattooMask(patternId, cursor.getString(1),
                        PanelDataCenter.TattooMask.parsePosition(info.optString("position")),
                        toPoint(info.optString("eyeleft")), toPoint(info.optString("eyetop")),
                        toPoint(info.optString("eyeright")), toPoint(info.optString("eyebottom")),
                        PanelDataCenter.TattooMask.parseEyeShadowSide(info.optString("side")),
                        toPoint(info.optString("browhead")), toPoint(info.optString("browtop")), toPoint(info.optString("browtail")),
                        parseInt(cursor.getString(0), masks.size() + 1),
                        PanelDataCenter.TattooMask.parseEyeShadowSide(info.optString("side")),
                        PanelDataCenter.TattooMask.parseBlendMode(info.optString("blend_mode")),
                        parseInt(info.optString("intensity"), 100)));
            }
        } catch (Exception e) {
            Log.warn("TemplateUtils", "getTattooMasks " + patternId, e);
        }
        return masks;
    }

    /** "x,y" as a point; anything else gives (0, 0). */
    private static Point toPoint(String value) {
        String[] parts = value == null ? new String[0] : value.split(",");
        return parts.length == 2 ? new Point(parseInt(parts[0].trim(), 0), parseInt(parts[1].trim(), 0)) : new Point();
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Saves the settings' effects as a new user-made look (cover: the given path, else the
     * fallback) under a new guid in the channel's database, and returns the path of its template
     * package (LookTemplateExporter's zip). A null support mode saves it for every mode.
     */
    public static String saveLookTemplate(MakeupLookSettings settings, @Nullable PanelDataCenter.SupportMode supportMode,
                                          String coverPath, String name, @Nullable String skuGuid,
                                          NetworkTaskHelper.NetworkTaskContext context, String fallbackCover) throws IOException, org.json.JSONException {
        final String lookGuid = generateGuid();
        final SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(context);
        final com.pf.ymk.template.LocalizedString localizedName = new com.pf.ymk.template.LocalizedString();
        localizedName.setText(name);
        final String cover = !TextUtils.isEmpty(coverPath) ? coverPath : fallbackCover;
        app.content.dao.CursorUtils.runInTransaction(db, () -> PanelDataCenter.addUserMadeLook(lookGuid,
                ShareLookTemplates.collectEffects(settings), db, localizedName, cover,
                supportMode != null ? supportMode : PanelDataCenter.SupportMode.ALL, skuGuid));
        // The look's template package (its zip), which the share uploads as the look file.
        final MakeupLookSettings template = new MakeupLookSettings(settings);
        template.setLookGuid(lookGuid);
        return app.look.LookTemplateExporter.exportLookTemplate(template,
                supportMode != null ? supportMode : PanelDataCenter.SupportMode.ALL, cover, name, context);
    }

    public static String generateGuid() {
        return newGuid();
    }

    public static String createId() {
        return newGuid();
    }

    public static String newId() {
        return newGuid();
    }

    public static String generateLookGuid() {
        return newGuid();
    }

    public static String newTemplateGuid() {
        return newGuid();
    }

    // ---- versions and the template database ----

    /** The built-in templates are newer than the ones the database was built from. */
    public static boolean isTemplateVersionUpgraded() {
        return PreferenceHelper.getFloatPreference(TREE_VERSION_KEY, 0.0f) < TEMPLATE_VERSION;
    }

    public static boolean isDatabaseUpdateRequired() {
        return PreferenceHelper.getFloatPreference(TREE_VERSION_KEY, 0.0f) < minVersion;
    }

    public static boolean needsTemplateUpdate() {
        return isDatabaseUpdateRequired() || isTemplateVersionUpgraded();
    }

    /** A new database starts from the built-in templates' version. */
    public static void initTemplates(SQLiteDatabase db) {
        PreferenceHelper.putFloatPreference(TREE_VERSION_KEY, TEMPLATE_VERSION);
        clearCache();
    }

    public static void updateTemplates(SQLiteDatabase db) {
        initTemplates(db);
    }

    /**
     * Reads the template file under rootPath (rootPath + fileName) into a ParseResult; a parse
     * failure is kept in the result's error, not thrown. restrictSkus drops the SKU items when a
     * console series is active; selectedGuid marks that look selected; excluded looks are skipped.
     */
    public static ParseResult parseTemplate(String rootPath, String fileName, YMKPrimitiveData.SourceType sourceType,
                                            boolean restrictSkus, @Nullable String selectedGuid, @Nullable List<String> excludedGuids) {
        final ParseParams params = new ParseParams();
        params.rootPath = rootPath;
        params.fileName = fileName;
        params.sourceType = sourceType;
        params.restrictSkus = restrictSkus;
        params.selectedGuid = selectedGuid;
        if (excludedGuids != null) {
            params.excludedGuids.addAll(excludedGuids);
        }
        final ParseResult result = new ParseResult();
        new AddPhotoPanelBase(YmkDatabase.getReadableDatabase(), params, result).parse();
        return result;
    }

    /**
     * The looks a parse found become known: a parse result is written to the database in one
     * transaction (its colors, palettes and patterns with their rows and masks, styles, and each look with
     * its category rows and effects, replacing an older copy of the look) and its looks' guids go
     * in lookGuids; the cache of parsed templates is dropped.
     */
    public static TemplateResult finishTemplate(SQLiteDatabase db, TemplateResult result) {
        if (result instanceof ParseResult) {
            final TemplateData data = ((ParseResult) result).data;
            app.content.dao.CursorUtils.runInTransaction(db, () -> {
                final List<LookParams> colors = new ArrayList<>(data.colors);
                colors.addAll(data.paletteColors);
                for (List<LookParams> presetColors : data.presetColors.values()) {
                    colors.addAll(presetColors);
                }
                for (LookParams color : colors) {
                    makeup.look.LookRepository.insert(db, color);
                }
                final List<app.zendemex.Item> palettes = new ArrayList<>(data.colorPalettes);
                palettes.addAll(data.palettes);
                for (app.zendemex.Item palette : palettes) {
                    List<makeup.pattern.PatternData> patterns = data.palettePatterns.get(palette.getId());
                    makeup.palette.PaletteRepository.savePalette(db, palette,
                            patterns != null ? patterns : Collections.<makeup.pattern.PatternData>emptyList());
                }
                final List<app.zendemex.ItemDetails> patterns = new ArrayList<>(data.items);
                patterns.addAll(data.patterns);
                for (app.zendemex.ItemDetails pattern : patterns) {
                    List<makeup.pattern.PatternData> rows = data.itemPatterns.get(pattern.getId());
                    makeup.pattern.PatternRepository.savePatterns(db, pattern,
                            rows != null ? rows : Collections.<makeup.pattern.PatternData>emptyList());
                }
                // the patterns' masks (a blush shape's left and right), as insertToDatabase keeps them
                replaceMasks(db, patterns, data);
                for (style.StyleItem item : data.styles) {
                    style.StyleRepository.save(db, item);
                }
                for (makeup.palette.PaletteStyle paletteStyle : data.paletteStyles) {
                    makeup.palette.PaletteStyleLookup.save(db, paletteStyle);
                }
                for (look.LookInfo info : ((ParseResult) result).getLooks()) {
                    look.LookDao.delete(db, info.getGuid());
                    look.LookDao.insert(db, info);
                    result.lookGuids.add(info.getGuid());
                }
                for (Object category : data.lookCategories) {
                    look.LookCategoryDao.insert(db, (look.LookCategory) category);
                }
                for (Object effect : data.lookEffects) {
                    look.EffectInfoDao.insert(db, (ZendeMex) effect);
                }
            });
        }
        clearCache();
        return result;
    }

    /** The patterns' masks and tattoo masks replace the ones stored for them before. */
    private static void replaceMasks(SQLiteDatabase db, List<app.zendemex.ItemDetails> patterns, TemplateData data) {
        for (app.zendemex.ItemDetails pattern : patterns) {
            makeup.mask.MaskRepository.deleteByPattern(db, pattern.getId());
        }
        for (makeup.mask.MaskInfo mask : data.masks) {
            makeup.mask.MaskRepository.saveMask(db, mask);
        }
        for (makeup.mask.TattooMaskInfo mask : data.tattooMasks) {
            makeup.mask.MaskRepository.saveTattooMask(db, mask);
        }
    }

    public static void insertParseResult(SQLiteDatabase db, ParseResult result) {
        finishTemplate(db, result);
    }

    /**
     * Writes a downloaded pattern set in one transaction: its colors, then for each pattern its
     * masks and tattoo masks (replacing older ones) and its row with its palette rows.
     */
    public static void insertToDatabase(SQLiteDatabase db, PatternResult result) {
        final TemplateData data = result.getData();
        app.content.dao.CursorUtils.runInTransaction(db, () -> {
            for (LookParams color : data.colors) {
                makeup.look.LookRepository.insert(db, color);
            }
            replaceMasks(db, data.patterns, data);
            for (app.zendemex.ItemDetails pattern : data.patterns) {
                List<makeup.pattern.PatternData> palettes = data.paletteMap.get(pattern.getId());
                makeup.pattern.PatternRepository.savePatterns(db, pattern,
                        palettes != null ? palettes : Collections.<makeup.pattern.PatternData>emptyList());
            }
        });
        clearCache();
    }

    // ---- the cache of parsed templates ----

    public static void clearCache() {
        CACHE.clear();
    }

    public static void invalidateCache() {
        clearCache();
    }

    public static void refresh() {
        clearCache();
    }

    public static void refreshTemplateCache() {
        clearCache();
    }

    // ---- looks ----

    public static YMKPrimitiveData.LookData createEmptyLook() {
        return YMKPrimitiveData.LookData.EMPTY;
    }

    /** The look of "no makeup" (the original photo), which a look's fetch takes for "not stored". */
    public static YMKPrimitiveData.LookData defaultLook() {
        return YMKPrimitiveData.LookData.DEFAULT;
    }

    public static YMKPrimitiveData.LookData defaultSwitcherLook() {
        return YMKPrimitiveData.LookData.EMPTY;
    }

    public static String getCurrentLook() {
        return currentLook;
    }

    public static void setCurrentLook(String guid) {
        currentLook = TextUtils.isEmpty(guid) ? DEFAULT_ORIGINAL_LOOK : guid;
    }

    /**
     * A name for a look saved in a one-on-one consultation: "1on1 Look" and the first number from
     * 1 that no look of the user's own in the task context's database is named with.
     */
    public static io.reactivex.Single<String> generateOneOnOneLookName(NetworkTaskHelper.NetworkTaskContext context) {
        return io.reactivex.Single.fromCallable(() -> {
            final List<String> names = PanelDataCenter.getLocalizedLookNames(YMKPrimitiveData.SourceType.CUSTOM, context);
            int number = 1;
            while (names.contains("1on1 Look " + number)) {
                number++;
            }
            return "1on1 Look " + number;
        });
    }

    public static String getCustomCategoryName() {
        return CUSTOM_CATEGORY;
    }

    public static String getPaletteGuidOf(ZendeMex item) {
        return item == null ? "" : item.getKey();
    }

    // ---- files ----

    /** Where templates the user makes are kept. */
    public static String getDefaultFolder() {
        return new File(Globals.getInstance().getFilesDir(), "templates").getPath() + "/";
    }

    /** The template file of a look, in its own folder under the default folder. */
    public static String getTemplatePath(MakeupLookSettings settings, @Nullable PanelDataCenter.SupportMode mode, @Nullable String templateId) {
        final String id = TextUtils.isEmpty(templateId) ? newTemplateGuid() : templateId;
        final String suffix = mode == null ? "" : "_" + mode.name().toLowerCase(Locale.US);
        return getDefaultFolder() + id + "/template" + suffix + ".xml";
    }

    /**
     * A legacy pattern is left out of a written template when its look's mode has no products
     * (SkuTemplateUtils.isExcludedMode) or its texture has no 2D form.
     */
    public static boolean isExcluded(String mode, @Nullable YMKPrimitiveData.TextureSupportedMode textureMode) {
        return SkuTemplateUtils.isExcludedMode(SkuTemplateUtils.modeOf(mode)) || (textureMode != null && !textureMode.is2d());
    }

    public static boolean fileExists(@Nullable String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** The folder a palette's pictures go to: its label without characters a path can't hold. */
    public static String getFolderName(String label) {
        return label == null ? "" : label.replaceAll("[^A-Za-z0-9_.-]", "_");
    }

    /** The path of a picture inside a template, relative to the template's folder. */
    public static String getResourcePath(String mode, String src) {
        return mode + "/" + new File(src).getName();
    }

    /** Copies a picture into a template folder (its folder is made first). */
    public static boolean copyImage(String src, String dst) {
        final File dest = new File(dst);
        final File dir = dest.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            Log.error(TAG, "cannot make " + dir);
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            final byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.errorThrowable(TAG, "copy " + src, e);
            return false;
        }
    }

    // ---- look-template export: folders, copies and the paths written into the XML ----
    // An exported template keeps each feature's pictures in a folder named after the feature's
    // tag; the XML names a picture by that folder and the picture's file name. The serializers
    // call these helpers under several names, each listed with the helper it stands for.

    /** Makes dir and its parents; false when it cannot be made. */
    public static boolean ensureDirectory(@Nullable String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        final File folder = new File(dir);
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean ensureDir(@Nullable String dir) { return ensureDirectory(dir); }
    public static boolean createFolder(@Nullable String dir) { return ensureDirectory(dir); }
    public static boolean createDirectory(@Nullable String dir) { return ensureDirectory(dir); }
    public static boolean createDirectories(@Nullable String dir) { return ensureDirectory(dir); }
    public static boolean prepareFolder(@Nullable String dir) { return ensureDirectory(dir); }

    /**
     * Copies the file at src (a path, or "assets://name" for a built-in picture) into dir under
     * its own name. Nothing is copied for an empty src.
     */
    public static boolean copyFileToDirectory(@Nullable String src, @Nullable String dir) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dir) || !ensureDirectory(dir)) {
            return false;
        }
        final File dest = new File(dir, getFileName(src));
        if (src.startsWith(ASSET_PREFIX)) {
            try (InputStream in = Globals.getContext().getAssets().open(src.substring(ASSET_PREFIX.length()));
                 OutputStream out = new FileOutputStream(dest)) {
                final byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return true;
            } catch (IOException e) {
                Log.errorThrowable(TAG, "copy " + src, e);
                return false;
            }
        }
        return copyImage(src, dest.getPath());
    }

    private static final String ASSET_PREFIX = "assets://";

    public static boolean copyToDir(@Nullable String src, @Nullable String dir) { return copyFileToDirectory(src, dir); }
    public static boolean copyFile(@Nullable String src, @Nullable String dir) { return copyFileToDirectory(src, dir); }
    public static boolean copyToDirectory(@Nullable String src, @Nullable String dir) { return copyFileToDirectory(src, dir); }
    public static boolean copyFileTo(@Nullable String src, @Nullable String dir) { return copyFileToDirectory(src, dir); }
    public static boolean copyFileInto(@Nullable String src, @Nullable String dir) { return copyFileToDirectory(src, dir); }
    public static boolean copyToFolder(@Nullable String src, @Nullable String dir) { return copyFileToDirectory(src, dir); }
    public static boolean copyFileToDir(@Nullable String src, @Nullable String dir) { return copyFileToDirectory(src, dir); }
    public static boolean copyAssetTo(@Nullable String src, @Nullable String dir) { return copyFileToDirectory(src, dir); }
    public static boolean copyAsset(@Nullable String src, @Nullable String dir) { return copyFileToDirectory(src, dir); }
    public static boolean copyTemplateFile(@Nullable String src, @Nullable String dir) { return copyFileToDirectory(src, dir); }
    public static boolean copyFileToFolder(@Nullable String src, @Nullable String dir) { return copyFileToDirectory(src, dir); }

    /** The file name of a path ("a/b/c.png" gives "c.png"); empty for an empty path. */
    public static String getFileName(@Nullable String path) {
        return TextUtils.isEmpty(path) ? "" : new File(path).getName();
    }

    public static String toThumbnailName(@Nullable String path) { return getFileName(path); }
    public static String thumbnailName(@Nullable String path) { return getFileName(path); }
    public static String toThumbnailUrl(@Nullable String path) { return getFileName(path); }
    public static String toThumbnailPath(@Nullable String path) { return getFileName(path); }
    public static String thumbnailPath(@Nullable String path) { return getFileName(path); }
    public static String resolveThumbnail(@Nullable String path) { return getFileName(path); }
    public static String toThumbnailFileName(@Nullable String path) { return getFileName(path); }
    public static String thumbnailFileName(@Nullable String path) { return getFileName(path); }
    public static String getThumbnailName(@Nullable String path) { return getFileName(path); }
    public static String getMaskThumbnailName(@Nullable String path) { return getFileName(path); }
    public static String toExportPath(@Nullable String path) { return getFileName(path); }

    /** The path the XML gives a picture: folder/fileName, or the file name alone when there is no folder; empty without a picture. */
    public static String exportPath(@Nullable String folder, @Nullable String src) {
        final String name = getFileName(src);
        if (name.isEmpty() || TextUtils.isEmpty(folder)) {
            return name;
        }
        return folder + "/" + name;
    }

    /** The form a downloaded file's path is stored in the database: with '/' separators; empty for none. */
    public static String toDbPath(@Nullable String path) {
        return TextUtils.isEmpty(path) ? "" : path.replace(File.separatorChar, '/');
    }

    /** The mask a MaskInfo row describes. */
    public static YMKPrimitiveData.Mask toMask(makeup.mask.MaskInfo mask) {
        return mask.toMask();
    }

    public static String buildPath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String resolvePath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String buildSrcPath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String relativePath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String getMaskSrcPath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String toTemplatePath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String resourcePath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String resolveSrcPath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String getSourcePath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String buildExportPath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String getAssetPath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String resolveSourcePath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String prefixPath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String thumbnailPath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String getThumbnailPath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String buildThumbnailPath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String resolveThumbnail(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String resolveThumbnailPath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String patternThumbnailPath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String getThumbnailSrcPath(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }
    public static String exportedThumbnail(@Nullable String folder, @Nullable String src) { return exportPath(folder, src); }

    /** The folder an exported template keeps a feature's pictures in: the feature's tag. */
    public static String effectTypeToEffectExportName(@Nullable String effectType) {
        return effectType == null ? "" : effectType;
    }

    public static String getEffectExportName(@Nullable String effectType) { return effectTypeToEffectExportName(effectType); }
    public static String effectExportName(@Nullable String effectType) { return effectTypeToEffectExportName(effectType); }

    /** A colour as the template writes it ("RRGGBB"). */
    public static String getColorCode(@Nullable YMKPrimitiveData.ColorData color) {
        return color == null ? "" : color.getColorHex();
    }

    public static String formatColor(@Nullable YMKPrimitiveData.ColorData color) { return getColorCode(color); }
    public static String colorToHex(@Nullable YMKPrimitiveData.ColorData color) { return getColorCode(color); }

    // ---- colours and values ----

    /**
     * A template colour ("255,128,0" or "ff8000" or "#FF8000") as the hex string the database
     * keeps ("FF8000").
     */
    public static String convertColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return "";
        }
        final String c = color.trim();
        if (c.contains(",")) {
            final String[] parts = c.split(",");
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < Math.min(3, parts.length); i++) {
                sb.append(String.format(Locale.US, "%02X", Integer.parseInt(parts[i].trim()) & 0xff));
            }
            return sb.toString();
        }
        return (c.startsWith("#") ? c.substring(1) : c).toUpperCase(Locale.US);
    }

    /** Whether the colour at index of a template's shimmer list is a shimmer ("1"/"true"). */
    public static boolean isShimmer(@Nullable NodeList list, int index) {
        if (list == null || index < 0 || index >= list.getLength()) {
            return false;
        }
        final Node node = list.item(index);
        final String text = node == null ? null : node.getTextContent();
        return text != null && ("1".equals(text.trim()) || "true".equalsIgnoreCase(text.trim()));
    }

    public static String pointToString(Point point) {
        return point == null ? "" : point.x + "," + point.y;
    }

    /**
     * The colours of a palette as colour data. A colour row keeps its colour in position, its
     * intensity in coloringSection, its extra json in dalveTro and its guid in imagePath.
     */
    public static List<YMKPrimitiveData.ColorData> toColorDataList(List<LookParams> params) {
        final List<YMKPrimitiveData.ColorData> list = new ArrayList<>();
        if (params != null) {
            for (LookParams p : params) {
                list.add(new YMKPrimitiveData.ColorData(p.getImagePath(), p.getPosition(), p.getColoringSection(), p.getDalveTro()));
            }
        }
        return list;
    }

    /**
     * The colour of a hex string ("RRGGBB" or "#RRGGBB", an "AARRGGBB" alpha is dropped) as 0xRRGGBB;
     * 0 when the string is empty or not hex.
     */
    public static int toRgbInt(@Nullable String hex) {
        if (hex == null) {
            return 0;
        }
        String digits = hex.trim();
        if (digits.startsWith("#")) {
            digits = digits.substring(1);
        }
        try {
            return (int) (Long.parseLong(digits, 16) & 0xFFFFFFL);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The brand console's template of the SKU: the colours adjusted in the picker (ColorStore, by pattern and colour
     * index) with the console intensity, as JSON text for uploadTemplate.
     */
    @NonNull
    public static String exportTemplate(@NonNull String skuId, float consoleIntensity) {
        try {
            org.json.JSONArray patterns = new org.json.JSONArray();
            for (Map.Entry<String, Map<Integer, YMKPrimitiveData.ColorData>> entry
                    : app.colorpalette.ColorStore.getInstance().getEntries(skuId).entrySet()) {
                org.json.JSONArray colors = new org.json.JSONArray();
                for (Map.Entry<Integer, YMKPrimitiveData.ColorData> color : entry.getValue().entrySet()) {
                    colors.put(new JSONObject()
                            .put("index", color.getKey())
                            .put("color", color.getValue().getColorHex())
                            .put("intensity", color.getValue().getIntensity())
                            .put("extra", color.getValue().getExtra().toJson()));
                }
                patterns.put(new JSONObject().put("pattern", entry.getKey()).put("colors", colors));
            }
            return new JSONObject().put("skuId", skuId).put("intensity", consoleIntensity).put("patterns", patterns).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Uploads an exported template to the brand console (uploadSkuTemplate); completes when the server answers OK. */
    @NonNull
    public static io.reactivex.Completable uploadTemplate(@NonNull String template, float consoleIntensity) {
        return veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory.create(() -> {
            com.pf.common.utility.ApiRequest request = new com.pf.common.utility.ApiRequest(
                    com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI.serviceUrl("uploadSkuTemplate"));
            com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI.addStandardParams(request);
            request.addParam("template", template);
            request.addParam("intensity", String.valueOf(consoleIntensity));
            return request;
        }, json -> {
            try {
                app.response.ApiResponse response = new app.response.ApiResponse(json);
                if (response.getStatus() != com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI.ResponseStatus.OK) {
                    throw new IOException("uploadSkuTemplate status " + response.getStatus());
                }
                return response;
            } catch (IOException | org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }).submit(network.NetworkTaskProvider.getTaskManager(), null).ignoreElement();
    }
}
