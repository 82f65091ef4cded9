package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPromotionHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStoreData;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import makeup.collection.MakeupCollection;
import makeup.collection.MakeupCollectionDao;
import makeup.collection.MakeupCollectionSubItem;
import makeup.collection.MakeupCollectionSubItemDao;
import color.LookParamsDao;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;
import com.pf.ymk.model.YMKPrimitiveData.EyebrowMode;
import com.pf.ymk.model.YMKPrimitiveData.PeltaRelPatternType;
import com.pf.ymk.model.YMKPrimitiveData.PaletteData;
import com.pf.ymk.model.YMKPrimitiveData.PatternData;
import com.pf.ymk.model.YMKPrimitiveData.SourceType;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;
import app.ids.YmkDatabase;
import app.zendemex.Item;
import info.LookItem;
import app.zendemex.LookParams;
import info.PatternInfo;
import look.LookCategory;
import look.LookCategoryDao;
import look.LookInfo;
import look.LookInfoDao;
import look.LookItemDao;
import look.LookMeta;
import look.LookMetaDao;
import pattern.PatternPalette;
import pattern.PatternPaletteDao;
import makeup.pattern.PatternRepository;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.ShareLookTemplates;
import app.store.IapCategoryPromotionHelper;
import app.util.CollectionUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONObject;
import io.reactivex.Observable;
import io.reactivex.Single;

public final class PanelDataCenter {

    /**
     * Fallback for both the 2D and 3D eyebrow modes in getPattern.
     */
    public static final EyebrowMode defaultEyebrowMode = EyebrowMode.ORIGINAL;
    /**
     * All three modes also appear in firstBeautyModes.
     */
    public static final Set<BeautyMode> beautyModeSet = ImmutableSet.of(BeautyMode.EYE_WEAR, BeautyMode.HAIR_BAND, BeautyMode.HAT);

    public static final List<BeautyMode> firstBeautyModes = ImmutableList.of(
            BeautyMode.EYE_SHADOW,
            BeautyMode.EYE_LINES,
            BeautyMode.EYE_LASHES,
            BeautyMode.EYE_BROW,
            BeautyMode.EYE_CONTACT,
            BeautyMode.LIP_STICK,
            BeautyMode.BLUSH,
            BeautyMode.SKIN_TONER,
            BeautyMode.FACE_CONTOUR,
            BeautyMode.WIG,
            BeautyMode.HAIR_DYE,
            BeautyMode.DOUBLE_EYELID,
            BeautyMode.FACE_ART,
            BeautyMode.EYE_WEAR,
            BeautyMode.HAIR_BAND,
            BeautyMode.NECKLACE,
            BeautyMode.EARRINGS,
            BeautyMode.HAT
    );

    /**
     * No mode here appears in firstBeautyModes.
     */
    public static final List<BeautyMode> effectModes = ImmutableList.of(
            BeautyMode.LIP_SIZE,
            BeautyMode.LIP_WIDTH,
            BeautyMode.LIP_HEIGHT,
            BeautyMode.LIP_HEIGHT_UPPER,
            BeautyMode.LIP_HEIGHT_LOWER,
            BeautyMode.LIP_PEAK,
            BeautyMode.LIP_PLUMPER,
            BeautyMode.LIP_WRINKLE,

            BeautyMode.FACE_RESHAPE,
            BeautyMode.FACE_RESHAPE_LEFT,
            BeautyMode.FACE_RESHAPE_RIGHT,
            BeautyMode.CHIN_RESHAPE,
            BeautyMode.CHIN_RESHAPE_LEFT,
            BeautyMode.CHIN_RESHAPE_RIGHT,
            BeautyMode.CHIN_LENGTH,
            BeautyMode.FACE_WIDTH,
            BeautyMode.APPLE_CHEEK,
            BeautyMode.FACE_CHEEKBONE,
            BeautyMode.FACE_JAW,
            BeautyMode.FACE_FOREHEAD,
            BeautyMode.CONTOUR_NOSE,
            BeautyMode.NOSE_SIZE,
            BeautyMode.NOSE_LENGTH,
            BeautyMode.NOSE_BRIDGE,
            BeautyMode.NOSE_TIP,
            BeautyMode.NOSE_WING,
            BeautyMode.NOSE_WIDTH,
            BeautyMode.EYE_SIZE,
            BeautyMode.EYE_SIZE_LEFT,
            BeautyMode.EYE_SIZE_RIGHT,
            BeautyMode.EYE_WIDTH,
            BeautyMode.EYE_HEIGHT,
            BeautyMode.EYE_DISTANCE,
            BeautyMode.EYE_SLANT
    );

    public enum LookType {
        NATURAL("Natural"),
        COSTUME("Costume"),
        PREMIUM("Premium"),
        USERMADE("UserMade"),
        BC_DOWNLOAD("BCDownload"),
        NONE("None");

        private final String key;

        LookType(String type_) {
            key = type_;
        }

        /**
         * Keys in declaration order, NONE included.
         */
        public static List<String> getAllNames() {
            LookType[] lookTypeArray = values();
            ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
            for (LookType type : lookTypeArray) {
                builder.add(type.getKey());
            }
            return builder.build();
        }

        /**
         * Declaration order, every type except USERMADE; NONE is included.
         */
        public static List<String> getDownloadableKeys() {
            LookType[] lookTypeArray = values();
            ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
            for (LookType type : lookTypeArray) {
                if (type == USERMADE) continue;
                builder.add(type.getKey());
            }
            return builder.build();
        }

        /**
         * Exact, case-sensitive match on the key. A null or unknown key gives NONE rather than
         * throwing.
         */
        public static LookType fromKey(String str) {
            for (LookType type : values()) {
                if (type.getKey().equals(str)) {
                    return type;
                }
            }
            return NONE;
        }

        public String getKey() {
            return key;
        }
    }

    public enum SupportMode {
        EDIT("Edit"),
        LIVE("Live"),
        ALL("All");

        private final String xml;

        SupportMode(final String xml) {
            this.xml = xml;
        }

        /**
         * Case-insensitive match on the xml string. A null or unknown value gives EDIT.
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
            return xml;
        }
    }

    @WorkerThread
    public static List<String> getPatternIds(final BeautyMode mode,
                                             final NetworkTaskHelper.NetworkTaskContext context) {
        String tagName = TemplateConsts.toTagName(mode);
        return PatternRepository.listPatternIds(YmkDatabase.getReadableDatabaseFor(context), tagName);
    }

    @WorkerThread
    public static List<PaletteData> buildTemplateList(BeautyMode mode, int index) {
        // Searching template names
        List<String> templateNames = getNamesByModeIndex(mode, index);

        // One entry per template name, in name order; an empty name list gives an empty list.
        List<PaletteData> paletteDataList = new ArrayList<>();
        for (String templateName : templateNames) {
            PaletteData data = getBeautyGroupWith(templateName, false);
            paletteDataList.add(data);
        }
        return paletteDataList;
    }

    @WorkerThread
    public static List<PaletteData> getTemplateInfos(BeautyMode mode, SourceType sourceType,
                                                     int index) {
        // Searching template names
        List<String> templateNames = getNamesByTypeIndex(
                mode,
                sourceType,
                index
        );

        // One entry per template name, in name order; an empty name list gives an empty list.
        List<PaletteData> paletteDataList = new ArrayList<>();
        for (String templateName : templateNames) {
            PaletteData data = getBeautyGroup(templateName);
            paletteDataList.add(data);
        }
        return paletteDataList;
    }

    /**
     * Writes one LookParams row per color under a new item id, then the palette and one pattern
     * row per pattern of the source palette. Returns the new id, or null on any failure.
     */
    public static String addCustomEyeshadowPalette(PaletteData paletteData,
                                                   List<ColorData> effectList,
                                                   SQLiteDatabase database,
                                                   String patternGuid,
                                                   PatternData pattern) throws Exception {

        // Fresh guids each call, so saving the same palette twice creates two separate palettes.
        String paletteId = TemplateUtils.generateGuid();
        String itemId = TemplateUtils.generateGuid();
        String sourceType = SourceType.CUSTOM.name();

        int effectCount = paletteData.getCount();
        // The loop runs paletteData.getCount() times and indexes effectList directly, so
        // effectList must hold at least that many colors or get(i) throws.
        for (int i = 0; i < effectCount; ++i) {
            String baseColors = TemplateUtils.toColorString(effectList.get(i).getHex());
            JSONObject hueSat = ColorData.Json.toJson(
                    0,
                    0,
                    effectList.get(i).getRed(),
                    effectList.get(i).getGreen(),
                    "",
                    effectList.get(i).getBlue(),
                    "");
            LookParams params = new LookParams(itemId,
                        "eye_shadow",
                        baseColors,
                        "0",
                        sourceType,
                        hueSat.toString(),
                        "",
                        ""
                    );
            Long result = LookParamsDao.insert(database, params);
            // A null insert result ends the method with null; later colors are not inserted.
            if (result == null) {
                return null;
            }
        }

        // Unboxed by floatValue() below, so a null intensity throws here rather than storing a
        // default.
        Float intensity = paletteData.getIntensity();
        Item item = new Item(paletteId,
                itemId,
                effectCount,
                "",
                paletteData.getName(),
                sourceType,
                intensity.floatValue(),
                0,
                false,
                "",
                "eye_shadow",
                "",
                ""
        );

        List<String> patterns = getPaletteColorsOfType(paletteData.getGuid(), patternGuid, null);
        // Joins one value per color with ", ", e.g. three colors with 40, 60 and 80 give "40, 60,
        // 80". The string is empty only if effectList is empty or holds one color whose value
        // prints as empty.
        String itemIntensities = FluentIterable.from(effectList)
                .transform(colorData -> getIntensityValue(colorData))
                .join(Joiner.on(", "));

        List<PatternPalette> subItems = new ArrayList<>();

        // With no intensities, no palette or pattern rows are written and the method returns null;
        // the LookParams rows inserted above remain.
        if (!itemIntensities.isEmpty()) {
            String patternId = pattern.getId();
            for (String patternId2 : patterns) {
                PatternPalette.Params p = getFilePathForItem(patternId2, paletteData.getGuid());
                PatternPalette pD;
                // Only the pattern being edited gets the new intensities. Every other pattern of
                // the palette keeps its existing values from getIntegerIdsWith, joined the same
                // way, e.g. [30, 50] becomes "30, 50".
                if (TextUtils.equals(patternId, patternId2)) {
                    pD = new PatternPalette(patternId2,
                            paletteId,
                            patternGuid,
                            sourceType,
                            effectCount,
                            itemIntensities,
                            "",
                            "",
                            p
                    );
                    subItems.add(pD);
                } else {
                    List<Integer> integerIDs = getIntegerIdsWith(patternId2, paletteData.getGuid(), patternGuid);
                    String intensity2 = Joiner.on(", ").join(integerIDs);
                    pD = new PatternPalette(patternId2,
                            paletteId,
                            patternGuid,
                            sourceType,
                            effectCount,
                            intensity2,
                            "",
                            "",
                            p
                    );
                    subItems.add(pD);
                }
            }

            // A null from addPalette becomes a null result; otherwise the returned item's id is
            // used.
            item = ShareLookTemplates.addPalette(database, item, subItems);
            return item != null ? item.getId() : null;
        } else {
            Log.error("PanelDataCenter", "addCustomEyeshadowPalette: null intensities.");
            return  null;
        }
    }

    @WorkerThread
    public static void removeFromCache(String lookGuid, boolean isLook) {
        // Only looks drop their local template; colors are reapplied for the guid in both cases.
        if (isLook) {
            removeLocalTemplateSync(lookGuid);
        }
        applyColorList(Collections.singletonList(lookGuid));
    }

    public static Single<String> getLookNameAsync(final String guid) {
        return Single.fromCallable(() -> getLookName(guid))
                .e0(YmkDatabase.queryScheduler);
    }

    /**
     * Stores a user-made look under the given lookGuid with source type CUSTOM, including its
     * items, their params, the category, the meta and the info rows.
     */
    public static void addUserMadeLook(String lookGuid,
                                       Iterable items,
                                       SQLiteDatabase database,
                                       LocalizedString name,
                                       String thumbnail,
                                       SupportMode supportMode,
                                       String skuGuid) {
        SourceType sourceType = SourceType.CUSTOM;
        CustomLookItems.Result result = CustomLookItems.create(lookGuid, items, sourceType);
        // Each item is written before its params, and the category, meta and info rows follow, all
        // keyed by lookGuid.
        for (LookItem lookItem : result.items) {
            LookItemDao.insert(database, lookItem);
            for (LookParams params : result.colorsByItemId.get(lookItem.getId())) {
                LookParamsDao.insert(database, params);
            }
        }
        // Every user-made look gets an empty localized description.
        String description = new LocalizedString().toJson().toString();
        LookMeta meta = new LookMeta.Builder(lookGuid)
                .setVersion(TemplateUtils.CURRENT_VERSION)
                .setName(name.toJson().toString())
                .setDescription(description)
                .setThumbnail(thumbnail)
                .setPreview("")
                .setSourceType(sourceType.name())
                .setSupportMode(supportMode.name())
                .setHidden(false)
                .setExtra("")
                .setSkuGuid(skuGuid)
                .build();
        // USERMADE is the one type left out of getDownloadableKeys.
        LookType lookType = LookType.USERMADE;
        LookCategoryDao.insert(database,
                new LookCategory(lookGuid, lookType.getKey(), lookType.getKey(), null, null, null, null));
        LookMetaDao.insert(database, meta);
        LookInfoDao.insert(database, new LookInfo.Builder(lookGuid).build());
    }

    public static Set getPromotedGuids() throws Exception {
        Collection<IAPStoreData.Product> naturalItems =
                IAPPromotionHelper.getItems(ShopItem.PromotionPlace.PROMOTE_NATURAL);
        Collection<IAPStoreData.Product> costumeItems =
                IAPPromotionHelper.getItems(ShopItem.PromotionPlace.PROMOTE_COSTUME);
        Collection<IAPStoreData.Product> categoryItems = IapCategoryPromotionHelper.getPromotedItems();
        Collection<IAPStoreData.Product> storeItems = IAPStoreHelper.getItems();
        // Guids from the four promotion sources are merged into one set, so a guid promoted in
        // several places appears once; order is not kept.
        Set<String> guids = new HashSet<>();
        guids.addAll(Collections2.transform(naturalItems, product -> guidOfNaturalPromotion(product)));
        guids.addAll(Collections2.transform(costumeItems, product -> guidOfCostumePromotion(product)));
        guids.addAll(Collections2.transform(categoryItems, product -> guidOfPromotedItem(product)));
        guids.addAll(Collections2.transform(storeItems, product -> guidOfStoreItem(product)));
        return guids;
    }

    @WorkerThread
    @Nullable
    public static List<String> getFullColorPeltaRelIds(final NetworkTaskHelper.NetworkTaskContext context) {
        final BeautyMode mode = BeautyMode.HAIR_DYE;
        String tagName = TemplateConsts.toTagName(mode);
        ShareLookTemplates.Query component = new ShareLookTemplates.Query.Builder(tagName)
                .setLookType(1)
                .setSupportType(0)
                .setPremiumState(IAPInfo.getInstance().getPurchaseType())
                .setPatternType(PeltaRelPatternType.FULL_COLORS.getValue())
                .build();

        List<String> ids = getFeaturePaletteIds(mode, component, context);
        List<String> fullColor = new ArrayList<>();
        for (String id : ids) {
            PatternData patternData = getPatternInfo(id, context);
            if (patternData == null) {
                continue;
            }
            // The query already asks for FULL_COLORS, but each id is checked again against its own
            // pattern. getPatternInfo falls back to PatternData.DEFAULT when a palette has no
            // pattern rows, so a null here comes only from getPatternById.
            if (patternData.getPeltaRelType() == PeltaRelPatternType.FULL_COLORS) {
                fullColor.add(id);
            }
        }
        return fullColor;
    }

    public static Observable<Boolean> fetchPatternStatus(final boolean isPalette,
                                                  final String id,
                                                  final NetworkTaskHelper.NetworkTaskContext context) {
        return Observable.fromCallable(() -> fetchPatternStatusSync(isPalette, id, context))
                .K0(YmkDatabase.queryScheduler);
    }

    public static io.reactivex.Completable updateSupportMode(
            final SQLiteDatabase db,
            final String lookGuid,
            String supportMode) throws Exception {
        // fromXml ignores case, so values stored with name(), such as "LIVE", still parse; a null
        // or unknown stored value reads as EDIT. Only an empty or null supportMode on a look not
        // already at ALL causes a write, and that write is always ALL.
        SupportMode currentSupportMode = SupportMode.fromXml(LookMetaDao.getSupportMode(db, lookGuid));
        if (currentSupportMode != SupportMode.ALL) {
            if (TextUtils.isEmpty(supportMode)) {
                LookMetaDao.updateSupportMode(db, lookGuid, SupportMode.ALL.name());
            }
        }
        return io.reactivex.Completable.complete();
    }

    public static io.reactivex.Completable deleteTemplateAsync(final String lookGuid,
                                             final NetworkTaskHelper.NetworkTaskContext context) {
        return io.reactivex.Completable.fromRunnable(() -> convertDownloadedLookById(context, lookGuid))
                .R(YmkDatabase.queryScheduler);
    }

    public static Single<Boolean> downloadTemplateAsync(final String guid,
                                                     final boolean checkServerIfExists,
                                                     final boolean isFrom3dEffects) {
        return io.reactivex.Completable.fromRunnable(() -> setFeatureValue(guid, isFrom3dEffects))
                .g(checkServerIfExists ? hasAllTemplateIds() : Single.just(Boolean.FALSE))
                .e0(YmkDatabase.queryScheduler);
    }

    @Nullable
    @WorkerThread
    public static PatternData getPattern(String id, NetworkTaskHelper.NetworkTaskContext context) {
        // The three built-in patterns are matched by id before any database read, so they resolve
        // even with no pattern rows stored.
        PatternData defaultPattern = PatternData.DEFAULT;
        if (defaultPattern.getId().equals(id)) {
            return defaultPattern;
        }
        PatternData nonePattern = PatternData.NONE;
        if (nonePattern.getId().equals(id)) {
            return nonePattern;
        }
        PatternData originalPattern = PatternData.ORIGINAL;
        if (originalPattern.getId().equals(id)) {
            return originalPattern;
        }
        PatternInfo patternInfo = PatternRepository.getPatternInfo(YmkDatabase.getReadableDatabaseFor(context), id);
        // An id that is neither built in nor stored returns null. The stack is logged so the
        // caller that asked can be traced.
        if (patternInfo == null) {
            Log.error("PanelDataCenter", "getPattern, patternInfo == null, id=" + id, new Throwable());
            return null;
        }
        BeautyMode mode = TemplateConsts.toBeautyMode(patternInfo.getTagName());
        String thumbnail = patternInfo.getThumbnail();
        // Enum.valueOf throws for a source type string that matches no SourceType constant, and
        // that exception is not caught here.
        SourceType sourceType = SourceType.valueOf(patternInfo.getSourceType());
        boolean deletable = patternInfo.isDeletable();
        String extraInfo = patternInfo.getExtraInfo();
        LocalizedString name = new LocalizedString(patternInfo.getName());
        float version = patternInfo.getVersion();
        String preview = patternInfo.getPreview();
        String skuGuid = patternInfo.getSkuGuid();
        YMKPrimitiveData.TextureSupportedMode textureSupportedMode =
                YMKPrimitiveData.TextureSupportedMode.of(patternInfo.getTextureSupportedMode());
        YMKPrimitiveData.HiddenInRoom hiddenInRoom = YMKPrimitiveData.HiddenInRoom.of(patternInfo.getHiddenInRoom());
        boolean isNew = patternInfo.isNew();
        boolean isHot = patternInfo.isHot();
        // These defaults hold if extraInfo is not valid JSON or the parse fails before reaching
        // the field; absent keys are passed to each of() as "".
        YMKPrimitiveData.LipstickType lipstickType = YMKPrimitiveData.LipstickType.NONE;
        EyebrowMode eyebrowMode = defaultEyebrowMode;
        EyebrowMode eyebrowMode3d = defaultEyebrowMode;
        YMKPrimitiveData.WigColoringMode wigColoringMode = YMKPrimitiveData.WigColoringMode.NONE;
        YMKPrimitiveData.FaceArtLayer2 faceArtLayer2 = YMKPrimitiveData.FaceArtLayer2.NO;
        YMKPrimitiveData.WigModelMode wigModelMode = YMKPrimitiveData.WigModelMode.NONE;
        PeltaRelPatternType peltaRelPatternType = PeltaRelPatternType.NONE;
        float ombreRange = -1.0F;
        float ombreLineOffset;
        try {
            JSONObject object = new JSONObject(extraInfo);
            lipstickType = YMKPrimitiveData.LipstickType.of(object.optString("lipstick_type"));
            eyebrowMode = EyebrowMode.of(object.optString("eyebrow_mode"));
            eyebrowMode3d = EyebrowMode.of(object.optString("eyebrow_mode_3d"));
            wigColoringMode = YMKPrimitiveData.WigColoringMode.of(object.optString("wig_coloring_mode"));
            faceArtLayer2 = YMKPrimitiveData.FaceArtLayer2.of(object.optString("face_art_layer2"));
            wigModelMode = YMKPrimitiveData.WigModelMode.of(object.optString("wig_model_mode"));
            peltaRelPatternType = PeltaRelPatternType.of(object.optString("type"));
            // A missing "ombre_range" key leaves -1 and a missing "ombre_line_offset" key gives
            // -2, but a failed parse gives -1 for both, so callers cannot treat -2 and -1 as the
            // same "unset" value.
            ombreRange = (float) object.optDouble("ombre_range", -1.0);
            ombreLineOffset = (float) object.optDouble("ombre_line_offset", -2.0);
        } catch (Throwable e) {
            // Values parsed before the failure are kept; the line offset falls back to -1.
            Log.warn("PanelDataCenter", e.getMessage(), e);
            ombreLineOffset = -1.0F;
        }
        return new PatternData(id, version, mode, sourceType, deletable, thumbnail, preview,
                new YMKPrimitiveData.LipstickInfo(lipstickType), name, eyebrowMode, skuGuid,
                textureSupportedMode, hiddenInRoom, Boolean.FALSE, wigColoringMode, faceArtLayer2, wigModelMode,
                eyebrowMode3d, peltaRelPatternType, ombreRange, ombreLineOffset, isNew, isHot);
    }

    @WorkerThread
    public static void applyPaletteToLook(BeautyMode mode, String lookGuid, PaletteData paletteData) {
        String tagName = TemplateConsts.toTagName(mode);
        for (String itemGuid : LookItemDao.getItemGuids(YmkDatabase.getDefaultDatabase(), lookGuid)) {
            LookItem lookItem = LookItemDao.get(YmkDatabase.getDefaultDatabase(), itemGuid);
            // Only the first item whose tag matches the mode is updated; the break skips any later
            // matching items.
            if (lookItem != null && lookItem.getTagName().equals(tagName)) {
                updatePaletteColors(lookItem.getGuid(), paletteData.getColors(), true);
                break;
            }
        }
    }

    public static io.reactivex.Completable clearFeatureValuesAsync(Iterable<String> guids) {
        return Observable.fromIterable(guids).Y(guid -> clearFeatureValueAsync(guid))
                .R(YmkDatabase.queryScheduler);
    }

    public static Single<List<String>> findPaletteGuidsAsync(String guid, List<Integer> ids) {
        return Single.fromCallable(() -> findPaletteGuids(guid, ids))
                .e0(YmkDatabase.queryScheduler);
    }

    public static void resetItemPalette(SQLiteDatabase database,
                                        LookItem lookItem,
                                        Collection colors,
                                        LookItem.Palette palette) {
        // All params of the item are deleted first, so afterwards the item holds exactly the given
        // colors and no leftovers.
        LookParamsDao.deleteByItemGuid(database, lookItem.getGuid());
        // Unchecked cast: every element of colors must be a LookParams or iteration throws
        // ClassCastException.
        for (LookParams params : (Collection<LookParams>) colors) {
            LookParamsDao.insert(database, params);
        }
        // Written with the DEFAULT source type and an empty sub-item list, so no pattern rows are
        // attached to this palette.
        ShareLookTemplates.addPalette(database,
                new Item(palette.getGuid(), lookItem.getGuid(), colors.size(),
                        new LocalizedString().toJson().toString(), "", SourceType.DEFAULT.name(),
                        palette.getIntensity(), 0, false, "", lookItem.getTagName(), "", ""),
                Collections.emptyList());
    }

    public static List filterPromoted(List subItems, Set promotedGuids) throws Exception {
        // Each element is cast to MakeupCollectionSubItem. The result is an immutable copy and,
        // like any ImmutableList, cannot hold null.
        return ImmutableList.copyOf(Collections2.filter(subItems,
                subItem -> isPromoted(promotedGuids, (MakeupCollectionSubItem) subItem)));
    }

    public static io.reactivex.disposables.Disposable subscribeDownload(YMKPrimitiveData.Template template, boolean force) {
        return observeDownload(template.getGuid(), force)
                .G0(result -> onDownloadSuccess(template, result), error -> onDownloadFailure(template, error));
    }

    public static Single<Pair<Boolean, Boolean>> checkTemplateStateAsync(String guid) {
        return Single.fromCallable(() -> checkTemplateStateSync(guid))
                .e0(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static PatternData getPatternInfo(String paletteGuid, NetworkTaskHelper.NetworkTaskContext context) {
        List<PatternPalette> palettes =
                PatternPaletteDao.getByPaletteGuid(YmkDatabase.getReadableDatabaseFor(context), paletteGuid);
        // Only the first pattern row of the palette is used. With no rows, PatternData.DEFAULT is
        // returned instead of null.
        if (!CollectionUtils.isEmpty(palettes)) {
            return getPatternById(palettes.get(0).getPatternGuid());
        }
        return PatternData.DEFAULT;
    }

    public static void saveCollection(IAPWebStoreHelper.Payload payload, SQLiteDatabase database) {
        String collectionGUID = payload.collectionGUID;
        // Re-saving a known collection keeps its flagged state and replaces all of its sub-items,
        // so repeated saves never duplicate rows. A new collection starts unflagged.
        MakeupCollection existing = MakeupCollectionDao.get(database, collectionGUID);
        if (existing != null) {
            MakeupCollectionDao.update(database,
                    new MakeupCollection(collectionGUID, "" + payload, existing.isFlagged()));
            MakeupCollectionSubItemDao.deleteByCollectionGuids(database, Collections.singletonList(collectionGUID));
        } else {
            MakeupCollectionDao.insert(database, new MakeupCollection(collectionGUID, "" + payload, false));
        }
        // Null guid and SKU fields are stored as "" rather than null.
        for (IAPWebStoreHelper.SubItemInfo info : payload.subItems) {
            MakeupCollectionSubItemDao.insert(database,
                    new MakeupCollectionSubItem(payload.collectionGUID, info.apiType, info.type,
                            info.guid != null ? info.guid : "",
                            info.skuGUID != null ? info.skuGUID : "",
                            info.skuItemGUID != null ? info.skuItemGUID : "",
                            "" + info));
        }
    }

    public static List loadPaletteColors(PaletteData paletteData) throws Exception {
        List<ColorData> colors = getColorsOfPalette(paletteData.getPaletteId());
        // The returned list is a read-only view over the same list handed to setColors.
        paletteData.setColors(colors);
        return Collections.unmodifiableList(colors);
    }

    public static io.reactivex.Completable removeTemplateAsync(String guid) {
        return io.reactivex.Completable.fromRunnable(() -> removeTemplate(guid))
                .R(YmkDatabase.queryScheduler);
    }

}
