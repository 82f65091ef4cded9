package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import makeup.collection.MakeupCollection;
import makeup.collection.MakeupCollectionDao;
import makeup.collection.MakeupCollectionSubItem;
import makeup.collection.MakeupCollectionSubItemDao;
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
import com.pf.ymk.model.YMKPrimitiveData.SourceType;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;
import app.ids.YmkDatabase;
import app.zendemex.Item;
import info.LookItem;
import app.zendemex.LookParams;
import look.LookCategory;
import look.LookCategoryDao;
import look.LookInfo;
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
import androidx.annotation.NonNull;
import background.BackgroundInfoDao;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.collageBasicView.CollageTemplateSource;
import app.zendemex.ZendeMex;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import app.content.dao.CursorUtils;
import app.effect.EffectPackInfoDao;
import app.eventtemplate.EventTemplateRecord;
import app.eventtemplate.EventTemplateDao;
import quavirio.TemplateRecordDao;
import favorite.FavoriteLookDao;
import favorite.FavoriteLookRecord;
import style.StyleRepository;
import style.StyleItem;
import makeup.palette.PaletteRepository;
import makeup.palette.PaletteStyle;
import makeup.palette.PaletteStyleLookup;
import templateinfo.TemplateInfo;
import app.tracing.TraceSections;
import app.util.StringUtils2;
import java.io.File;
import java.util.concurrent.Callable;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.pf.makeupcam.camera.FaceContourSetting;
import com.pf.ymk.model.ItemSubType;
import extrainfo.ExtraInfo;
import extrainfo.ExtraInfoDao;
import look.EffectInfoDao;
import favorite.look.db.FavoriteLookInfo;
import favorite.look.db.FavoriteLookInfoDao;
import makeup.look.LookRepository;
import makeup.mask.MaskRepository;
import makeup.pattern.PatternData;
import makeup.pattern.PatternLookup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import setinfo.SetInfo;
import setinfo.SetInfoDao;
import shape.ShapeInfo;
import shape.ShapeInfoDao;
import zenlavia.ZenlaViaInfo;
import zenlavia.ZenlaViaInfoDao;
import app.zendemex.ItemDetails;
import makeup.mask.MaskInfo;
import app.threading.ThreadChecks;
import app.util.ConsultationLabels;
import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import app.beauty.settings.BeautyEffectBuilder;
import rx.ErrorConsumers;
import app.eventtemplate.EventTemplateDao;
import app.futures.FutureCallbacks;
import app.content.DeviceTierHelper;
import app.content.ToastUtils;
import json.GsonHelper;
import makeupitem.MakeupItemApi;
import skuname.SkuNameLookup;
import app.dalvetro.DalveTro;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.template.FunStickerTemplate;
import java.util.Arrays;
import io.reactivex.ObservableSource;
import android.graphics.Bitmap;
import app.sku2.SkuSelection;
import app.futures.ChainedFuture;
import app.store.CheckPurchaseTask;
import app.util.Exceptions;
import eventtemplate.EventTemplateItem;
import app.effect.EffectPackItemInfoDao;
import background.BackgroundInfo;
import makeup.state.BeautifierStateHelper;
import filerecord.SimpleFileRecord;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.CloudAlbumExporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.InplaceHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.PromotionHelper;
import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.io.IO;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Date;
import io.reactivex.Completable;
import io.reactivex.SingleSource;
import backgrounds.DefaultBackgrounds;
import app.makeup.background.IntensityHolder;
import app.makeup.background.LipstickParams;
import app.makeup.background.OffIntensity;
import app.makeup.background.RenderConfig;
import app.makeup.background.SideEnableState;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.background.BackgroundUsageType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.ColoringSection;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext;
import com.pf.makeupcam.camera.PeltaRel;
import com.pf.makeupcam.camera.HighlightContour;
import com.pf.makeupcam.camera.ItemSettings;
import java.util.Map;
import look.LookDao;
import makeup.palette.PaletteDao;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.BackgroundSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.EffectSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.PanelItemFactory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditSession;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import history.HistoryDao;
import history.HistoryRecord;
import java.io.InputStream;
import java.util.HashMap;
import json.GsonHelper;
import makeupitem.MakeupItemApi;
import org.w3c.dom.Node;
import overlay.OverlayDao;
import overlay.OverlayItem;
import quavirio.AnimatedCategoryTemplateDao;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.PanelItemHelper;
import app.cache2.CacheDao;
import makeup.pattern.TemplateDao;
import io.reactivex.CompletableSource;
import android.graphics.Point;
import com.pf.ymk.model.YMKPrimitiveData.Effect;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import zenratro.ProductListResponse.Pattern2;
import zenratro.ProductListResponse.Product2;
import zenratro.ProductListResponse.SkuItem;
import app.dalvetro.DalveTroDao;
import app.dalvetro.DalveTroItem;
import app.dalvetro.DalveTroItemDao;
import app.dalvetro.DalveTroSupportedPattern;
import app.dalvetro.DalveTroSupportedPatternDao;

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
        public static LookType fromKey(String key) {
            for (LookType type : values()) {
                if (type.getKey().equals(key)) {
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
        return PatternRepository.getGuidsByType(YmkDatabase.getReadableDatabaseFor(context), tagName, null);
    }

    /** The mode's pattern ids with a mask at the face position: 1 = highlight, 2 = contour. */
    @WorkerThread
    public static List<String> getPatternIds(BeautyMode mode, int position) {
        YMKPrimitiveData.Mask.Position wanted = position == 1 ? YMKPrimitiveData.Mask.Position.HIGHLIGHT
                : position == 2 ? YMKPrimitiveData.Mask.Position.CONTOUR : YMKPrimitiveData.Mask.Position.NONE;
        NetworkTaskHelper.NetworkTaskContext context = NetworkTaskHelper.currentContext();
        List<String> ids = new ArrayList<>();
        for (String id : getPatternIds(mode, context)) {
            for (YMKPrimitiveData.Mask mask : getPatternMasks(id, context)) {
                if (mask.getPosition() == wanted) {
                    ids.add(id);
                    break;
                }
            }
        }
        return ids;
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
                                                   YMKPrimitiveData.PatternData pattern) throws Exception {

        // Fresh guids each call, so saving the same palette twice creates two separate palettes.
        String paletteId = TemplateUtils.generateGuid();
        String itemId = TemplateUtils.generateGuid();
        String sourceType = SourceType.CUSTOM.name();

        int effectCount = paletteData.getCount();
        // The loop runs paletteData.getCount() times and indexes effectList directly, so
        // effectList must hold at least that many colors or get(i) throws.
        for (int i = 0; i < effectCount; ++i) {
            String baseColors = TemplateUtils.convertColor(effectList.get(i).getHex());
            JSONObject hueSat = effectList.get(i).getExtra().toJson();
            LookParams params = new LookParams(itemId,
                        "eye_shadow",
                        baseColors,
                        "0",
                        sourceType,
                        hueSat.toString(),
                        "",
                        ""
                    );
            Long result = LookRepository.insert(database, params);
            // A null insert result ends the method with null; later colors are not inserted.
            if (result == null) {
                return null;
            }
        }

        // Unboxed by floatValue() below, so a null intensity throws here rather than storing a
        // default.
        Float intensity = paletteData.getRank();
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

        List<String> patterns = PatternLookup.getPatternGuids(database, paletteData.getGuid(), patternGuid, null);
        // Joins one value per color with ", ", e.g. three colors with 40, 60 and 80 give "40, 60,
        // 80". The string is empty only if effectList is empty or holds one color whose value
        // prints as empty.
        String itemIntensities = FluentIterable.from(effectList)
                .transform(colorData -> getIntensityValue(colorData))
                .join(Joiner.on(", "));

        List<PatternData> subItems = new ArrayList<>();

        // With no intensities, no palette or pattern rows are written and the method returns null;
        // the LookParams rows inserted above remain.
        if (!itemIntensities.isEmpty()) {
            String patternId = pattern.getId();
            for (String patternId2 : patterns) {
                PatternData.PatternParams p = PatternLookup.getPatternParams(database, patternId2, paletteData.getGuid());
                PatternData pD;
                // Only the pattern being edited gets the new intensities. Every other pattern of
                // the palette keeps its existing values from getIntegerIdsWith, joined the same
                // way, e.g. [30, 50] becomes "30, 50".
                if (TextUtils.equals(patternId, patternId2)) {
                    pD = new PatternData(patternId2,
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
                    List<Integer> integerIDs = PatternLookup.getColorIntensityValues(database, patternId2, paletteData.getGuid(), patternGuid);
                    String intensity2 = Joiner.on(", ").join(integerIDs);
                    pD = new PatternData(patternId2,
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
                .subscribeOn(YmkDatabase.queryScheduler);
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
        ShareLookTemplates.ShareLookBundle result = ShareLookTemplates.buildFromEffects(lookGuid, (Iterable<YMKPrimitiveData.Effect>) items, sourceType);
        // Each item is written before its params, and the category, meta and info rows follow, all
        // keyed by lookGuid.
        for (ZendeMex lookItem : result.effects) {
            EffectInfoDao.insert(database, lookItem);
            for (LookParams params : result.effectsByGroup.get(lookItem.getKey())) {
                LookRepository.insert(database, params);
            }
        }
        // Every user-made look gets an empty localized description.
        String description = new LocalizedString().toJson().toString();
        LookInfo meta = new LookInfo.Builder(lookGuid)
                .setVersion(TemplateUtils.CURRENT_VERSION)
                .setName(name.toJson().toString())
                .setDescription(description)
                .setThumbnail(thumbnail)
                .setPreviewImage("")
                .setSource(sourceType.name())
                .setSupportMode(supportMode.name())
                .setHidden(false)
                .setExtraData("")
                .setSkuGuid(skuGuid)
                .build();
        // USERMADE is the one type left out of getDownloadableKeys.
        LookType lookType = LookType.USERMADE;
        LookCategoryDao.insert(database,
                new LookCategory(lookGuid, lookType.getKey(), lookType.getKey(), null, null, null, null));
        LookDao.insert(database, meta);
        FavoriteLookInfoDao.insert(database, new FavoriteLookInfo.Builder(lookGuid).build());
    }

    public static Set getPromotedGuids() throws Exception {
        Collection<IAPListingHelper.CollectionEntry> naturalItems =
                InplaceHelper.getDownloadsByPlace(ShopItem.PromotionPlace.PROMOTE_NATURAL);
        Collection<IAPListingHelper.CollectionEntry> costumeItems =
                InplaceHelper.getDownloadsByPlace(ShopItem.PromotionPlace.PROMOTE_COSTUME);
        Collection<IAPListingHelper.CollectionEntry> categoryItems = IapCategoryPromotionHelper.getPayloadInfos();
        Collection<IAPListingHelper.CollectionEntry> storeItems = PromotionHelper.getCollectionInfos();
        // Guids from the four promotion sources are merged into one set, so a guid promoted in
        // several places appears once; order is not kept.
        Set<String> guids = new HashSet<>();
        guids.addAll(Collections2.transform(naturalItems, product -> product.getPayload().collectionGUID));
        guids.addAll(Collections2.transform(costumeItems, product -> product.getPayload().collectionGUID));
        guids.addAll(Collections2.transform(categoryItems, product -> product.getPayload().collectionGUID));
        guids.addAll(Collections2.transform(storeItems, product -> product.getPayload().collectionGUID));
        return guids;
    }

    @WorkerThread
    @Nullable
    public static List<String> getFullColorPeltaRelIds(final NetworkTaskHelper.NetworkTaskContext context) {
        final BeautyMode mode = BeautyMode.HAIR_DYE;
        String tagName = TemplateConsts.toTagName(mode);
        PaletteDao.Query component = new PaletteDao.Query.Builder(tagName)
                .setIncludePremium(IAPInfo.getInstance().checkPurchaseState())
                .build();

        List<String> ids = queryPaletteIds(mode, component, context);
        List<String> fullColor = new ArrayList<>();
        for (String id : ids) {
            YMKPrimitiveData.PatternData patternData = getPatternInfo(id, context);
            if (patternData == null) {
                continue;
            }
            // The query lists every hair dye palette; FULL_COLORS is checked here against each id's own
            // pattern. getPatternInfo falls back to YMKPrimitiveData.PatternData.DEFAULT when a palette has no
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
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    public static io.reactivex.Completable updateSupportMode(
            final SQLiteDatabase db,
            final String lookGuid,
            String supportMode) throws Exception {
        // fromXml ignores case, so values stored with name(), such as "LIVE", still parse; a null
        // or unknown stored value reads as EDIT. Only an empty or null supportMode on a look not
        // already at ALL causes a write, and that write is always ALL.
        SupportMode currentSupportMode = SupportMode.fromXml(LookDao.getSupportMode(db, lookGuid));
        if (currentSupportMode != SupportMode.ALL) {
            if (TextUtils.isEmpty(supportMode)) {
                LookDao.updateSupportMode(db, lookGuid, SupportMode.ALL.name());
            }
        }
        return io.reactivex.Completable.complete();
    }

    public static io.reactivex.Completable deleteTemplateAsync(final String lookGuid,
                                             final NetworkTaskHelper.NetworkTaskContext context) {
        return io.reactivex.Completable.fromRunnable(() -> convertDownloadedLookById(context, lookGuid))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Single<Boolean> downloadTemplateAsync(final String guid,
                                                     final boolean checkServerIfExists,
                                                     final boolean isFrom3dEffects) {
        return io.reactivex.Completable.fromRunnable(() -> setFeatureValue(guid, isFrom3dEffects))
                .andThen(checkServerIfExists ? hasAllTemplateIds() : Single.just(Boolean.FALSE))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PatternData getPattern(String id, NetworkTaskHelper.NetworkTaskContext context) {
        // The three built-in patterns are matched by id before any database read, so they resolve
        // even with no pattern rows stored.
        YMKPrimitiveData.PatternData defaultPattern = YMKPrimitiveData.PatternData.DEFAULT;
        if (defaultPattern.getId().equals(id)) {
            return defaultPattern;
        }
        YMKPrimitiveData.PatternData nonePattern = YMKPrimitiveData.PatternData.NONE;
        if (nonePattern.getId().equals(id)) {
            return nonePattern;
        }
        YMKPrimitiveData.PatternData originalPattern = YMKPrimitiveData.PatternData.ORIGINAL;
        if (originalPattern.getId().equals(id)) {
            return originalPattern;
        }
        ItemDetails patternInfo = PatternRepository.getItemDetails(YmkDatabase.getReadableDatabaseFor(context), id);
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
        LocalizedString name = new LocalizedString(patternInfo.getLocalizedName());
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
        return new YMKPrimitiveData.PatternData(id, version, mode, sourceType, deletable, thumbnail, preview,
                new YMKPrimitiveData.LipstickInfo(lipstickType), name, eyebrowMode, skuGuid,
                textureSupportedMode, hiddenInRoom, Boolean.FALSE, wigColoringMode, faceArtLayer2, wigModelMode,
                eyebrowMode3d, peltaRelPatternType, ombreRange, ombreLineOffset, isNew, isHot);
    }

    @WorkerThread
    public static void applyPaletteToLook(BeautyMode mode, String lookGuid, PaletteData paletteData) {
        String tagName = TemplateConsts.toTagName(mode);
        for (String itemGuid : EffectInfoDao.getIdsByLookId(YmkDatabase.getReadableDatabase(), lookGuid)) {
            ZendeMex lookItem = EffectInfoDao.get(YmkDatabase.getReadableDatabase(), itemGuid);
            // Only the first item whose tag matches the mode is updated; the break skips any later
            // matching items.
            if (lookItem != null && lookItem.getLabel().equals(tagName)) {
                updatePaletteColors(lookItem.getImageUrl(), paletteData.getColors(), true);
                break;
            }
        }
    }

    public static io.reactivex.Completable clearFeatureValuesAsync(Iterable<String> guids) {
        return Observable.fromIterable(guids).flatMapCompletable(guid -> clearFeatureValueAsync(guid))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Single<List<String>> findPaletteGuidsAsync(String guid, List<Integer> ids) {
        return Single.fromCallable(() -> findPaletteGuids(guid, ids))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    public static void resetItemPalette(SQLiteDatabase database,
                                        LookItem lookItem,
                                        Collection colors,
                                        LookItem.Palette palette) {
        // All params of the item are deleted first, so afterwards the item holds exactly the given
        // colors and no leftovers.
        LookRepository.deleteBySetGuid(database, lookItem.getGuid());
        // Unchecked cast: every element of colors must be a LookParams or iteration throws
        // ClassCastException.
        for (LookParams params : (Collection<LookParams>) colors) {
            LookRepository.insert(database, params);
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

    public static io.reactivex.disposables.Disposable subscribeDownload(YMKPrimitiveData.PatternData template, boolean force) {
        return observeDownload(template.getGuid(), force)
                .subscribe(result -> onDownloadSuccess(template, result), error -> onDownloadFailure(template, error));
    }

    /** Downloads the item under the guid (again when force; a stored one is handed back at once): the downloaded guids. */
    private static Observable<List<String>> observeDownload(String guid, boolean force) {
        if (!force && DownloadMakeupHelper.isDownloaded(guid)) {
            return Observable.just(Collections.singletonList(guid));
        }
        return DownloadMakeupHelper.downloadGuids(Collections.singletonList(guid), SourceType.DOWNLOAD, true).toObservable();
    }

    /** The download stored new rows: templates are read again. */
    private static void onDownloadSuccess(YMKPrimitiveData.PatternData template, List<String> guids) {
        Log.debug(TAG, "downloaded " + template.getGuid() + ": " + guids);
        TemplateUtils.invalidateCache();
    }

    private static void onDownloadFailure(YMKPrimitiveData.PatternData template, Throwable error) {
        Log.errorThrowable(TAG, "download of " + template.getGuid() + " failed", error);
    }

    public static Single<Pair<Boolean, Boolean>> checkTemplateStateAsync(String guid) {
        return Single.fromCallable(() -> checkTemplateStateSync(guid))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static YMKPrimitiveData.PatternData getPatternInfo(String paletteGuid, NetworkTaskHelper.NetworkTaskContext context) {
        List<PatternData> palettes =
                PatternLookup.getPatternsForPalette(YmkDatabase.getReadableDatabaseFor(context), paletteGuid);
        // Only the first pattern row of the palette is used. With no rows, YMKPrimitiveData.PatternData.DEFAULT is
        // returned instead of null.
        if (!CollectionUtils.isEmpty(palettes)) {
            return getPatternById(palettes.get(0).getPatternGuid());
        }
        return YMKPrimitiveData.PatternData.DEFAULT;
    }

    public static void saveCollection(IAPWebStoreHelper.Payload payload, SQLiteDatabase database) {
        String collectionGUID = payload.collectionGUID;
        // Re-saving a known collection keeps its flagged state and replaces all of its sub-items,
        // so repeated saves never duplicate rows. A new collection starts unflagged.
        MakeupCollection existing = MakeupCollectionDao.getById(database, collectionGUID);
        if (existing != null) {
            MakeupCollectionDao.update(database,
                    new MakeupCollection(collectionGUID, "" + payload, existing.isRead()));
            MakeupCollectionSubItemDao.deleteByCollectionIds(database, Collections.singletonList(collectionGUID));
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
                .subscribeOn(YmkDatabase.queryScheduler);
    }



    @WorkerThread
    public static Collection<CollageTemplateSource.CollageTemplate> loadCollageTemplates(String templateID) {
        // An empty or null id returns an empty set without opening the database.
        if (TextUtils.isEmpty(templateID)) {
            return Collections.emptySet();
        }
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        Collection<String> ids = EventTemplateDao.queryTemplateGuids(db, templateID);
        if (ids.isEmpty()) {
            return Collections.emptySet();
        }
        Collection<CollageTemplateSource.CollageTemplate> ret = new HashSet<>();
        for (String id : ids) {
            quavirio.TemplateRecord record = TemplateRecordDao.findByGuid(db, id);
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
        SQLiteDatabase database = YmkDatabase.getWritableDatabase();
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
        return Observable.fromCallable(() -> checkItemBoolean(lookName, checked)).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static void saveSkuItems(List<MakeupCollectionSubItem> skuItems) {
        IAPWebStoreHelper.ProductIdGroups groups = IAPWebStoreHelper.groupProductIds(skuItems);
        // ImmutableSet drops repeated collection guids but keeps their first-seen order.
        List collectionGuidList = ImmutableSet.copyOf(
                Iterables.transform(skuItems, MakeupCollectionSubItem::getCollectionGuid)).asList();
        SQLiteDatabase database = YmkDatabase.getWritableDatabase();
        // Grouping and guid extraction happen before the transaction opens. Only the cache sync
        // runs inside it.
        CursorUtils.runInTransaction(database, () -> syncPayloadCache(groups, database, collectionGuidList));
    }

    /**
     * Rewrites the stored sub-items of each collection from its stored payload (as saveCollection
     * writes them), keeping only the payload's items that the groups name.
     */
    @WorkerThread
    private static void syncPayloadCache(IAPWebStoreHelper.ProductIdGroups groups, SQLiteDatabase database, List<String> collectionGuids) {
        Set<String> ids = new HashSet<>();
        ids.addAll(groups.skuPids);
        ids.addAll(groups.lookIds);
        ids.addAll(groups.premiumIds);
        ids.addAll(groups.makeupItemIds);
        for (String collectionGuid : collectionGuids) {
            MakeupCollection record = MakeupCollectionDao.getById(database, collectionGuid);
            IAPWebStoreHelper.Payload payload = record != null
                    ? GsonHelper.JsonCodec.fromJson(record.getCollectionMeta(), IAPWebStoreHelper.Payload.class) : null;
            if (payload == null || payload.subItems == null) {
                continue;
            }
            MakeupCollectionSubItemDao.deleteByCollectionIds(database, Collections.singletonList(collectionGuid));
            for (IAPWebStoreHelper.SubItemInfo info : payload.subItems) {
                if (ids.contains(info.guid) || ids.contains(info.skuGUID)) {
                    MakeupCollectionSubItemDao.insert(database,
                            new MakeupCollectionSubItem(collectionGuid, info.apiType, info.type,
                                    info.guid != null ? info.guid : "",
                                    info.skuGUID != null ? info.skuGUID : "",
                                    info.skuItemGUID != null ? info.skuItemGUID : "",
                                    "" + info));
                }
            }
        }
    }


    public static Single<YMKPrimitiveData.PatternData> loadPaletteAsync(String lookId,
            NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        return Single.fromCallable(() -> getColorSetSync(lookId, networkTaskContext)).subscribeOn(YmkDatabase.queryScheduler);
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
        SQLiteDatabase db = YmkDatabase.getWritableDatabase();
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
        FavoriteLookRecord oldLookRecord = FavoriteLookDao.getByName(YmkDatabase.getReadableDatabase(), oldName);
        if (oldLookRecord == null) {
            return false;
        }
        // Copies every field of the old record and changes only the name.
        FavoriteLookRecord newLookRecord = new FavoriteLookRecord.Builder(oldLookRecord).setName(newName).build();
        return FavoriteLookDao.update(YmkDatabase.getWritableDatabase(), oldName, newLookRecord);
    }


    public static io.reactivex.Completable loadAllTemplates() {
        return loadAllTemplatesAsync().flatMapCompletable(subItems -> collectInBackground(subItems))
                .andThen(IAPListingHelper.loadCollectionGuids(Lists.newArrayList(SupportMode.ALL, SupportMode.EDIT, SupportMode.LIVE))
                        .doOnSuccess(lookNames -> clearCollectionItems(lookNames)).toCompletable())
                .subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getLipstickStyle(String templateName,
            NetworkTaskHelper.NetworkTaskContext networkContext) {
        StyleItem record = StyleRepository.getByName(YmkDatabase.getReadableDatabaseFor(networkContext), templateName);
        // Intensity and gloss are stored as strings. A non-numeric value makes parseInt throw
        // NumberFormatException instead of returning null.
        return record != null
                ? new YMKPrimitiveData.LipstickStyle(record.getName(),
                Integer.parseInt(record.getIntensity()),
                Integer.parseInt(record.getGloss()))
                : null;
    }


    public static Single<Boolean> checkLookIdsAsync() {
        return loadLookIds().map(lookIds -> checkLookIds(lookIds)).subscribeOn(YmkDatabase.queryScheduler);
    }


    public static void saveSkuItemAsync(IAPWebStoreHelper.Payload payload, String itemGuid) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        CursorUtils.runInTransaction(db, () -> saveSubItem(payload, itemGuid, db));
    }


    public static io.reactivex.Completable loadTemplateAsync(String lookName, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        SQLiteDatabase database = YmkDatabase.getWritableDatabaseFor(networkTaskContext);
        // The database handle is taken when the chain is built, not when it is subscribed.
        return Single.fromCallable(() -> getDataEditCenter(lookName)).subscribeOn(YmkDatabase.queryScheduler)
                .flatMap(settings -> createIapTask(settings))
                .flatMapCompletable(availability -> updateSourceTypeAsync(database, lookName, availability));
    }


    @WorkerThread
    public static List<String> getPatternIds(BeautyMode mode, YMKPrimitiveData.SourceType type, boolean z) {
        String typeName = TemplateConsts.getTypeName(mode);
        // A null source type is passed to the query as null, not as a type name.
        return (List<String>) PatternRepository.getIdsByType(YmkDatabase.getReadableDatabase(), typeName, type != null ? type.name() : null, z);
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
                .subscribeOn(YmkDatabase.queryScheduler);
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
        return (List<String>) PatternRepository.getIdsByType(YmkDatabase.getReadableDatabaseFor(networkContext), typeName, type != null ? type.name() : null, z);
    }


    public static Single<Boolean> checkLookNamesAsync() {
        return observeAllLookNames().map(lookNames -> checkLookNames(lookNames)).subscribeOn(YmkDatabase.queryScheduler);
    }


    public static void saveCollection(IAPWebStoreHelper.Payload payload) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        CursorUtils.runInTransaction(db, () -> saveCollectionIfAbsent(payload, db));
    }


    @WorkerThread
    public static void deleteTemplatesByName(String templateName) {
        for (String name : EffectInfoDao.getIdsByLookId(YmkDatabase.getReadableDatabase(), templateName)) {
            // A name with no stored color look is skipped without error.
            ZendeMex zendeMex = EffectInfoDao.get(YmkDatabase.getReadableDatabase(), name);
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
        return Observable.fromCallable(() -> setSupportFlagResult(templateName, flag)).subscribeOn(YmkDatabase.queryScheduler);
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
                        && !((Optional<?>) DalveTroSyncTasks.findDalveTroAsync(skuItemGuid, networkTaskContext).blockingGet()).isPresent()) {
                    resultBuilder.setEnabled(true);
                    resultBuilder.setLabel((String) DalveTroSyncTasks.exportEffectsWithManager(effectGroup.getEffects(), networkTaskContext).blockingGet());
                }
                return resultBuilder.build();
            }
            default:
                return resultBuilder.build();
        }
    }


    @WorkerThread
    public static void deleteZendeMexTemplates(Collection<String> lookNames, List<String> lookIds) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        // Flags effect packs as deleted instead of removing them. Clearing the cache afterwards
        // drops stale copies.
        EffectPackInfoDao.INSTANCE.setDeleted(db, lookNames, true);
        if (!CollectionUtils.isEmpty(lookIds)) {
            applyColorList(lookIds);
        }
        TemplateUtils.clearCache();
    }


    public static YMKPrimitiveData.LipstickStyle toLipstickStyle(PatternData.PatternParams patternParams,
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
        PaletteRepository.delete(YmkDatabase.getWritableDatabaseFor(context), paletteId);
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
        return io.reactivex.Completable.fromRunnable(() -> saveColorSetValue(lookName, supportMode, isLive)).subscribeOn(YmkDatabase.queryScheduler);
    }


    public static Observable<Boolean> updateSecondFlagRx(String templateName, boolean isSecond) {
        return Observable.fromCallable(() -> setLiveFlagResult(templateName, isSecond)).subscribeOn(YmkDatabase.queryScheduler);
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
        SQLiteDatabase database = YmkDatabase.getWritableDatabase();
        // The record save runs in a single transaction.
        CursorUtils.runInTransaction(database, () -> saveRecord(database, templateInfo));
    }


    /** Keeps one file record per template guid: an older row of the guid is replaced. */
    @WorkerThread
    public static void saveRecord(SQLiteDatabase database, TemplateInfo templateInfo) {
        String table = YmkDatabase.queryString(database, TemplateInfo.TABLE);
        database.delete(table, "GUID=?", new String[]{templateInfo.guid});
        database.insert(table, null, templateInfo.toContentValues());
    }


    public static void saveTemplateIdsCollection(Collection templateIds) {
        // Null or empty input skips the database entirely.
        if (!CollectionUtils.isEmpty(templateIds)) {
            FavoriteLookDao.saveAll(YmkDatabase.getWritableDatabase(), Lists.newArrayList(templateIds));
        }
    }


    @WorkerThread
    public static void clearPatternInfo(String patternId, NetworkTaskHelper.NetworkTaskContext networkContext) {
        // The cache is cleared after each delete so readers do not see the removed pattern.
        PatternRepository.delete(YmkDatabase.getWritableDatabaseFor(networkContext), patternId);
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
                    addIfNotExcluded(patternIds, PatternRepository.getIdsBySkuId(database, skuIds));
                    section.close();
                    TraceSections.Section section1 = TraceSections.begin("PanelDataCenter", "deleteSkuTemplates::PaletteInfoDao.getIdsBySkuId");
                    addIfNotExcluded(paletteIds, PaletteRepository.getIdsBySkuId(database, skuIds));
                    section1.close();
                    TraceSections.Section section2 = TraceSections.begin("PanelDataCenter",
                            "deleteSkuTemplates::PatternPaletteInfoDao.getRelativePatternIds");
                    addIfNotExcluded(patternIds, PatternLookup.getPatternGuids(database, paletteIds));
                    section2.close();
                    TraceSections.Section section3 = TraceSections.begin("PanelDataCenter",
                            "deleteSkuTemplates::PatternPaletteInfoDao.getRelativePaletteIds");
                    addIfNotExcluded(paletteIds, PatternLookup.getPaletteGuids(database, patternIds));
                    section3.close();
                    TraceSections.Section section4 = TraceSections.begin("PanelDataCenter", "deleteSkuTemplates::PatternInfoDao.delete");
                    PatternRepository.delete(database, patternIds);
                    section4.close();
                    TraceSections.Section section5 = TraceSections.begin("PanelDataCenter", "deleteSkuTemplates::PaletteInfoDao.delete");
                    PaletteRepository.delete(database, paletteIds);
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
            Log.errorThrowable("PanelDataCenter", "", t);
            return false;
        }
    }


    /** The look stored under guid (its colour set and source type), read through the current network context. */
    @WorkerThread
    public static YMKPrimitiveData.LookData getColorSetSource(String guid) {
        return getBeautyModeInfo(guid, NetworkTaskHelper.currentContext());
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
        lookData.getInfo().setSupportMode(LookDao.getSupportMode(YmkDatabase.getReadableDatabaseFor(context), lookName));
        // The premium flag is touched only for collection and premium sources. Other looks keep
        // the LookData default.
        if (sourceType == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION || sourceType == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM) {
            lookData.setPremium(!TextUtils.equals(record.getPremiumFlag(), "true"));
        }
        return lookData;
    }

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
            PaletteRepository.savePalette(db, item, itemPatterns);
        }
        for (MaskInfo maskData : bundle.contents.maskItems) {
            MaskRepository.saveMask(db, maskData);
        }
        for (ShapeInfo shapeInfo : bundle.contents.shapes) {
            ShapeInfoDao.save(db, shapeInfo);
        }
        for (LookParams lookParams : bundle.contents.lookParams) {
            LookRepository.insert(db, lookParams);
        }
        for (LookParams lookParams : bundle.contents.lookParamsExtra) {
            LookRepository.insert(db, lookParams);
        }
        for (LookInfo lookSupportInfo : bundle.contents.favorites) {
            LookDao.insert(db, lookSupportInfo);
        }
        for (LookCategory lookInfo : bundle.contents.lookItems) {
            LookCategoryDao.insert(db, lookInfo);
        }
        for (ZendeMex item : bundle.contents.colorLooks) {
            // A color look's params are saved before the look itself.
            for (LookParams lookParams : bundle.contents.lookParamsByKey.get(item.getKey())) {
                LookRepository.insert(db, lookParams);
            }
            EffectInfoDao.insert(db, item);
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
        return io.reactivex.Completable.fromRunnable(() -> saveColorSetBinding(patternID, paletteID, patternParams)).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static void deleteEffectPacks(@NonNull SQLiteDatabase database, Collection<String> effectIds) {
        EffectPackInfoDao.INSTANCE.deleteByGuids(database, effectIds);
        BackgroundInfoDao.INSTANCE.deleteByGuids(database, effectIds);
    }


    public static Single<FavoriteLookInfo> getFavoriteLookAsync(String lookGuid) {
        return Single.fromCallable(() -> getFavoriteLookInfo(lookGuid)).subscribeOn(YmkDatabase.queryScheduler);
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
        List<String> paletteStyleGuids = ImmutableList.copyOf(EffectInfoDao.getIdsByLookId(YmkDatabase.getReadableDatabaseFor(networkTaskContext), favoriteGuid));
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
        return Single.fromCallable(() -> getPaletteColorsByType(paletteId, sourceType, networkTaskContext)).subscribeOn(YmkDatabase.queryScheduler);
    }


    /** Saves a shared look's info (a deep link carries it) on the database thread. */
    public static io.reactivex.Completable fetchZenlaVia(ZenlaViaInfo sharedUserCreatedLookInfo) {
        return io.reactivex.Completable.fromAction(() -> saveZenlaVia(sharedUserCreatedLookInfo)).subscribeOn(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static void saveZenlaVia(ZenlaViaInfo sharedUserCreatedLookInfo) {
        SQLiteDatabase database = YmkDatabase.getWritableDatabase();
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
        return io.reactivex.Completable.fromRunnable(() -> updatePatternIntensities(patternGuid, networkTaskContext, paletteGuid, intensities)).subscribeOn(YmkDatabase.queryScheduler);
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
        List<Pair<String, String>> pairs = LookDao.getGuidPairs(YmkDatabase.getReadableDatabase(), guids, brandKeys, sourceNames);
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
        return Single.fromCallable(() -> getPaletteColorIds(paletteId, patternId, intensities, sourceType)).subscribeOn(YmkDatabase.queryScheduler);
    }


    public static io.reactivex.Completable saveZenlaViaAsync(ZenlaViaInfo sharedUserCreatedLookInfo) {
        return io.reactivex.Completable.fromCallable(() -> saveZenlaViaSync(sharedUserCreatedLookInfo)).subscribeOn(YmkDatabase.queryScheduler);
    }


    // Returns null when the look is already recorded
    public static FavoriteLookInfo getFavoriteLookInfo(String lookGuid) throws Exception {
        // An existing record yields null instead of a second insert.
        if (FavoriteLookInfoDao.existsByGuid(YmkDatabase.getWritableDatabase(), lookGuid)) {
            return null;
        }
        return FavoriteLookInfoDao.insertByGuid(YmkDatabase.getWritableDatabase(), lookGuid);
    }


    public static List<String> filterPurchasableItems(List<String> guids) {
        if (!IAPListingHelper.isEnabled()) {
            return guids;
        }
        // The filter keeps the input order and returns a new list. When IAP listing is off, the
        // caller's own list comes back.
        return Lists.newArrayList(Collections2.filter(guids, guid -> isItemPurchasable(guid)));
    }

    /**
     * A stored look the user may have under in-app purchase: a free one, or a store (collection or
     * premium) look once the stored purchase state says purchased.
     */
    @WorkerThread
    private static boolean isLookPurchasable(String guid) {
        LookInfo look = LookDao.get(YmkDatabase.getReadableDatabase(), guid);
        if (look == null) {
            return false;
        }
        SourceType source = SourceType.of(look.getSource());
        boolean premium = source == SourceType.MAKEUP_COLLECTION || source == SourceType.MAKEUP_PREMIUM;
        return !premium || IAPInfo.getInstance().checkPurchaseState();
    }

    /** A stored item (pattern) the user may have: a free one, or a premium one once the stored purchase state says purchased. */
    @WorkerThread
    private static boolean isItemPurchasable(String guid) {
        ItemDetails item = PatternRepository.getItemDetails(YmkDatabase.getReadableDatabase(), guid);
        return item != null && (!item.isPremium() || IAPInfo.getInstance().checkPurchaseState());
    }


    public static Single<List<Pair<String, String>>> loadPairsSingle(Collection<String> guids, List<String> brandKeys,
                                                                  YMKPrimitiveData.SourceType... sources) {
        return Single.defer(() -> loadPairsAsync(guids, brandKeys, sources)).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static List<String> getPatternGuidsByMode(BeautyMode mode, YMKPrimitiveData.SourceType sourceType) {
        String typeName = TemplateConsts.getTypeName(mode);
        // A null source type is passed on as null.
        return PatternRepository.getGuidsByType(YmkDatabase.getReadableDatabase(), typeName, sourceType != null ? sourceType.name() : null);
    }


    @WorkerThread
    public static boolean lookInfoExists(String guid, boolean include) {
        SQLiteDatabase database = YmkDatabase.getWritableDatabase();
        // An empty or null guid returns false without a lookup.
        return !TextUtils.isEmpty(guid) && FavoriteLookInfoDao.existsByGuidFiltered(database, guid, include);
    }


    public static void saveZenlaViaRecord(ZenlaViaInfo zenlaViaInfo, SQLiteDatabase database) {
        // Incomplete info is only logged and never written.
        if (zenlaViaInfo.isComplete()) {
            ZenlaViaInfoDao.instance.save(database, zenlaViaInfo);
        } else {
            Log.error(TAG, "sharedUserCreatedLookInfo isn't valid" + zenlaViaInfo.toString());
        }
    }


    @WorkerThread
    public static void savePatternRecord(YMKPrimitiveData.PaletteData itemData,
                                         YMKPrimitiveData.PatternData pattern,
                                         List<Integer> intensityList,
                                         NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        // Intensities are joined with a bare comma and no space. Three intensities become three
        // comma-separated values, unlike the ", " joining used for color ids.
        String intensityListStr = Joiner.on(',').join(Lists.transform(intensityList, intensity -> toIntensityValue(intensity)));

        PatternData patternLookup =
                PatternLookup.getPattern(YmkDatabase.getWritableDatabaseFor(networkTaskContext), pattern.getGuid(), itemData.getGuid());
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
            PatternLookup.insert(YmkDatabase.getWritableDatabaseFor(networkTaskContext), patternData);
        } else {
            // With no color ids, only the intensity string of the existing lookup is rewritten.
            if (CollectionUtils.isEmpty(itemData.getColorIds())) {
                PatternLookup.updateColorIntensities(YmkDatabase.getWritableDatabaseFor(networkTaskContext), pattern.getGuid(), itemData.getGuid(), intensityListStr);
            } else {
                StringBuilder colorIds = new StringBuilder();
                for (int colorId : itemData.getColorIds()) {
                    // The prefix is empty only while the builder is still empty. Color ids 3 and 7
                    // give "3, 7", with a space after each comma.
                    String prefix = TextUtils.isEmpty(colorIds.toString()) ? "" : ", ";
                    colorIds.append(prefix).append(colorId);
                }

                PatternLookup.updateColorIntensities(YmkDatabase.getWritableDatabaseFor(networkTaskContext), pattern.getGuid(), itemData.getGuid(), colorIds.toString(), intensityListStr);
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
        for (String guid : filterPurchasableLooks(LookDao.getLookGuids(YmkDatabase.getReadableDatabase(), guids, brandKeys, sourceNames))) {
            if (isLookItemValid(guid)) {
                result.add(guid);
            }
        }
        return result;
    }


    public static Single<Boolean> setFlagSingle(String id, boolean visible) {
        return Single.fromCallable(() -> setFlagAsync(id, visible)).subscribeOn(YmkDatabase.queryScheduler);
    }


    // First: whether the look is recorded; second: whether no edit/live look is usable
    public static Pair checkFavoriteState(String lookGuid) throws Exception {
        boolean contained = FavoriteLookInfoDao.existsByGuid(YmkDatabase.getWritableDatabase(), lookGuid);
        Collection<String> liveGuids = FavoriteLookInfoDao.getGuidsBySupportModes(YmkDatabase.getWritableDatabase(), ImmutableList.of(SupportMode.ALL, SupportMode.LIVE));
        Collection<String> usableGuids = new ArrayList<>();
        for (String liveGuid : liveGuids) {
            // Usability is checked with the flag set to false for every look.
            if (FavoriteLookInfoDao.existsByGuidFiltered(YmkDatabase.getWritableDatabase(), liveGuid, false)) {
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
    public static void prepareSkuEffect(BeautyMode mode, ApplyEffectCtrl.Setting setting, SkuMetadata metadata,
                                        NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        prepareMakeupCamEffect(mode, setting.patternId, networkTaskContext);
        applySkuMetadata(mode, metadata);
    }


    public static Single<List<MakeupCollectionSubItem>> getAllDownloadsAsync() {
        return Single.fromCallable(() -> getAllDownloads()).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** The saved makeup collections (each with its store payload), read on the query scheduler. */
    public static Single<List<MakeupCollection>> getSavedItemsAsync() {
        return Single.fromCallable(() -> MakeupCollectionDao.getAll(YmkDatabase.getReadableDatabase())).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static List<String> getLookGuids(List<YMKPrimitiveData.SourceType> sources, List<SupportMode> modes) {
        // Sources and modes are passed by enum name, the same form isEditSupported compares
        // against.
        return filterPurchasableLooks(LookDao.getGuidsBySourcesAndModes(YmkDatabase.getReadableDatabase(), Lists.transform(sources, Enum::name), Lists.transform(modes, Enum::name)));
    }


    @Nullable
    @WorkerThread
    public static ItemDetails getPatternDetails(String patternGuid) {
        return PatternRepository.getItemDetails(YmkDatabase.getReadableDatabase(), patternGuid);
    }


    @WorkerThread
    public static void preparePatternEffect(BeautyMode mode, ApplyEffectCtrl.Setting setting,
                                            NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        // The thread is checked before any pattern is read.
        ThreadChecks.assertWorkerThread();
        if (!CollectionUtils.isEmpty(setting.patternIds)) {
            // Each listed pattern is prepared under its own beauty mode, and patterns that cannot
            // be found are skipped.
            for (String patternGuid : setting.patternIds) {
                YMKPrimitiveData.PatternData pattern = getPatternInfo(patternGuid, networkTaskContext);
                if (pattern != null) {
                    prepareMakeupCamEffect(pattern.getBeautyMode(), patternGuid, networkTaskContext);
                }
            }
        } else {
            prepareMakeupCamEffect(mode, setting.patternId, networkTaskContext);
        }
        // For modes that use the pattern guid, the pattern guid stands in for the palette id. The
        // palette is prepared with the caller's mode even when several pattern guids were handled
        // above.
        prepareMakeupCamPalette(mode, SkuTemplateUtils.usesPatternGuid(mode) ? setting.patternId : setting.paletteId, networkTaskContext);
    }


    public static Single<List<String>> getLookSourceAsync(List<String> mLooks, List<String> brandKeys, YMKPrimitiveData.SourceType... sources) {
        return Single.defer(() -> getLookSource(mLooks, brandKeys, sources)).subscribeOn(YmkDatabase.queryScheduler);
    }


    public static Observable<Boolean> observeLoadedPanel(LookEffectItem item) {
        return item.observeLookData().subscribeOn(YmkDatabase.queryScheduler).flatMap(lookData -> toLookObservable(lookData));
    }


    public static void deleteTemplate(String templateId) {
        List<MakeupCollectionSubItem> list = MakeupCollectionSubItemDao.getByCollectionGuid(YmkDatabase.getReadableDatabase(), templateId);
        // Rows are removed only when the template has no sub-items, yet saveSkuItems runs in both
        // cases.
        if (CollectionUtils.isEmpty(list)) {
            SQLiteDatabase database = YmkDatabase.getWritableDatabase();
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
                List<String> styleGuids = new ArrayList<>(getLipstickGuidsByStyle(style, count, networkTaskContext));
                if (!style.isAscending()) {
                    Collections.reverse(styleGuids);
                }
                guids.addAll(styleGuids);
            }
        }
        return guids;
    }


    /**
     * Every mask of a pattern, in stored order.
     */
    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getPatternMasks(String patternGuid, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        return toMasks(new ArrayList<MaskInfo>(MaskRepository.getMasks(YmkDatabase.getReadableDatabaseFor(networkTaskContext), patternGuid)));
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Mask> queryPatternMasks(String patternGuid) {
        return getPatternMasks(patternGuid, NetworkTaskHelper.currentContext());
    }

    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PatternData queryPattern(String patternGuid) {
        return getPattern(patternGuid, NetworkTaskHelper.currentContext());
    }

    /** The pattern from the current content source (queryPattern). */
    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PatternData getPattern(String patternGuid) {
        return queryPattern(patternGuid);
    }

    private static final java.util.Set<String> selectedPatternGuids = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Records whether a downloaded pattern is selected in a live pattern list (livemakeup.ColorItemAdapter). */
    public static void setPatternSelected(String patternGuid, boolean selected) {
        if (patternGuid == null) {
            return;
        }
        if (selected) {
            selectedPatternGuids.add(patternGuid);
        } else {
            selectedPatternGuids.remove(patternGuid);
        }
    }

    public static boolean isPatternSelected(String patternGuid) {
        return patternGuid != null && selectedPatternGuids.contains(patternGuid);
    }

    /** The pattern (with its default palette data) the analytics events describe; queryPattern. */
    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PatternData getPaletteDefault(String patternGuid) {
        return queryPattern(patternGuid);
    }

    /**
     * The extra parameters (shimmer, shine, brightness, lipstick style) a pattern has with one of
     * its palettes; empty parameters when the pair is not stored.
     */
    @WorkerThread
    public static makeup.pattern.PatternData.PatternParams getPaletteExtra(String patternGuid, String paletteGuid,
            NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        return PatternLookup.getPatternParams(YmkDatabase.getReadableDatabaseFor(networkTaskContext), patternGuid, paletteGuid);
    }

    /** The stored intensities of all the palette's colours when drawn with the pattern (StyleManager's template values). */
    @WorkerThread
    public static List<Integer> getIntegerIds(String patternGuid, String paletteGuid) {
        final makeup.pattern.PatternData row = PatternLookup.getPattern(YmkDatabase.getReadableDatabase(), patternGuid, paletteGuid);
        final List<Integer> stored = new ArrayList<>();
        if (row != null && !TextUtils.isEmpty(row.colorIntensities)) {
            for (String value : row.colorIntensities.split(",")) {
                stored.add(Integer.parseInt(value.trim()));
            }
        }
        return stored;
    }

    /**
     * Like getIntegerIds for a palette of a sub type: only the colours at the row's palette colour
     * indexes (all of them when the row names none).
     */
    @WorkerThread
    public static List<Integer> getIntegerIdsWith(String patternGuid, String paletteGuid, String subType) {
        final makeup.pattern.PatternData row = PatternLookup.getPattern(YmkDatabase.getReadableDatabase(), patternGuid, paletteGuid);
        if (row == null || TextUtils.isEmpty(row.paletteColorIndex)) {
            return getIntegerIds(patternGuid, paletteGuid);
        }
        return getColorIntensities(patternGuid, paletteGuid, row.paletteColorIndex, null);
    }

    /**
     * The stored intensities of the palette's colours at the given indexes ("0, 1") when drawn with
     * the pattern; an index without a stored intensity takes 100.
     */
    @WorkerThread
    public static List<Integer> getColorIntensities(String patternGuid, String paletteGuid, String paletteColorIndexes,
            NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        final makeup.pattern.PatternData row = PatternLookup.getPattern(YmkDatabase.getReadableDatabaseFor(networkTaskContext), patternGuid, paletteGuid);
        final List<Integer> stored = new ArrayList<>();
        if (row != null && !TextUtils.isEmpty(row.colorIntensities)) {
            for (String value : row.colorIntensities.split(",")) {
                stored.add(Integer.parseInt(value.trim()));
            }
        }
        final List<Integer> intensities = new ArrayList<>();
        for (String index : paletteColorIndexes.split(",")) {
            final int i = Integer.parseInt(index.trim());
            intensities.add(i < stored.size() ? stored.get(i) : 100);
        }
        return intensities;
    }

    /**
     * The payload the live engine draws a feature with: the layers of an eye shadow
     * (ItemSettings), the masks of a face contour (HighlightContour); the other features take the
     * mode's effect setting (a lipstick's LipstickParams...), as a look's features get it.
     */
    public static Object getEffectHandler(ApplyEffectCtrl.EffectConfig config) {
        if (!CollectionUtils.isEmpty(config.getLayers())) {
            return new ItemSettings(config.getLayers());
        }
        if (config.getPrimaryMask() != null || config.getSecondaryMask() != null) {
            return new HighlightContour.HighlightContourBuilder()
                    .setHighlight(config.getPrimaryMask())
                    .setContour(config.getSecondaryMask())
                    .build();
        }
        return createEffectSetting(config, NetworkTaskHelper.getDefaultContext(), "");
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getUnmappedMasks(String sourceGuid, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        Collection<MaskInfo> maskItems = new ArrayList<>();
        for (MaskInfo mask : MaskRepository.getMasks(YmkDatabase.getReadableDatabaseFor(networkTaskContext), sourceGuid)) {
            // A mask is kept only when no look params refer to its guid.
            if (LookRepository.getLookParams(YmkDatabase.getReadableDatabaseFor(networkTaskContext), mask.getGuid()).isEmpty()) {
                maskItems.add(mask);
            }
        }
        return toMasks(maskItems);
    }


    public static Observable<Boolean> observePanelItem(veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.LookEffectItem item) {
        return item.getLookObservable().toObservable().subscribeOn(YmkDatabase.queryScheduler).flatMap(lookData -> getPanelItemsObservable(lookData));
    }


    public static void removeStoreItems(IAPWebStoreHelper.RemovalResult removal, SQLiteDatabase database, List items) {
        // SKU and look deletions are skipped when their guid lists are empty.
        if (!CollectionUtils.isEmpty(removal.skuGuids)) {
            SkuManager2.removeSkusForLanguage(removal.skuGuids, ConsultationLabels.getLabel());
        }
        if (!CollectionUtils.isEmpty(removal.lookGuids)) {
            LookDao.delete(database, removal.lookGuids);
        }
        for (String guid : removal.patternGuids) {
            PatternRepository.delete(database, guid);
        }
        for (String guid : removal.paletteGuids) {
            PaletteRepository.delete(database, guid);
        }
        // Collection rows are deleted before their sub-item rows.
        MakeupCollectionDao.deleteByIds(database, items);
        MakeupCollectionSubItemDao.deleteByCollectionIds(database, items);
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
        return Single.fromCallable(() -> getBackgroundFilterNames(bgGuid)).subscribeOn(YmkDatabase.queryScheduler);
    }


    public static Single<List<YMKPrimitiveData.Mask>> getMasksByNameAsync(String maskName) {
        return Single.fromCallable(() -> getMasksByName(maskName)).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static boolean isEditSupported(String guid, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        MakeupItemMetadata metadata = MakeupItemApi.getMetadata(YmkDatabase.getReadableDatabaseFor(networkTaskContext), guid);
        // Item metadata wins: an item that supports edit returns true without consulting the look
        // support table.
        if (metadata != null && metadata.supportsPhoto()) {
            return true;
        }
        LookInfo lookSupportInfo = LookDao.get(YmkDatabase.getReadableDatabaseFor(networkTaskContext), guid);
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
        SQLiteDatabase database = YmkDatabase.getWritableDatabase();
        return EffectPackInfoDao.INSTANCE.exists(database, effectPackId, include);
    }


    public static Observable<LookInfo> observeLookData(String modeGuid, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        return Observable.fromCallable(() -> getLookInfo(networkTaskContext, modeGuid)).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static List<String> getLocalizedLookNames(YMKPrimitiveData.SourceType sourceType,
                                                     NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        List<String> names = new ArrayList<>();
        for (String name : LookDao.getNamesBySource(YmkDatabase.getReadableDatabaseFor(networkTaskContext), sourceType.name())) {
            // Each stored name is resolved to its localized text.
            names.add(new LocalizedString(name).getLocalizedText());
        }
        return names;
    }


    public static Single<Boolean> effectPackExistsAsync(String effectPackId, boolean include) {
        return Single.fromCallable(() -> effectPackExists(effectPackId, include)).subscribeOn(YmkDatabase.queryScheduler);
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
        return Single.fromCallable(() -> checkItemAvailable(mItemId)).subscribeOn(YmkDatabase.queryScheduler);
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
            LookDao.delete(YmkDatabase.getWritableDatabase(), Lists.newArrayList(lookGuids));
        }
    }


    /**
     * The tagline wins, then the name found by guid and subtitle, then the one found by item name
     * and subtitle. With no item details, or no name found, the default group name is returned.
     */
    @WorkerThread
    public static String getSkuName(String skuGuid, NetworkTaskHelper.NetworkTaskContext context) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(context);
        String result = YMKPrimitiveData.PaletteData.DEFAULT_GROUP.getDefaultName();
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
                .filter(effect -> isNotPeltaRel(isBothTest, effect))
                .groupBy(effect -> getEffectMode(effect))
                .flatMapSingle(Observable::toList)
                .flatMap(byMode -> prepareEffectsAsync(context, isBothTest, hdrEffects, byMode))
                .toList().toFuture()
        );
        // This must come after the blocking wait above. prepareEffects fills hdrEffects while the
        // groups are prepared, and only then are those effects taken out of the look.
        removeEffects(lookData, hdrEffects);
        section4.close();
    }


    @WorkerThread
    public static int getPatternInt(String patternGuid, String skuGuid, NetworkTaskHelper.NetworkTaskContext context) {
        String intValue = PatternLookup.getHiddenIntensity(YmkDatabase.getReadableDatabaseFor(context), patternGuid, skuGuid);
        // -1 marks a missing or empty value. A non-numeric value throws NumberFormatException.
        return (intValue != null && !intValue.isEmpty()) ? Integer.parseInt(intValue) : -1;
    }


    /** The brow radius stored for the pattern with the palette; -1 when missing or empty. */
    @WorkerThread
    public static int getPatternRadius(String patternGuid, String paletteGuid) {
        String value = PatternLookup.getRadius(YmkDatabase.getReadableDatabase(), patternGuid, paletteGuid);
        return !TextUtils.isEmpty(value) ? Integer.parseInt(value.trim()) : -1;
    }


    @WorkerThread
    public static boolean isLiveSupported(String patternGuid, NetworkTaskHelper.NetworkTaskContext context) {
        MakeupItemMetadata metadata = MakeupItemApi.getMetadata(YmkDatabase.getReadableDatabaseFor(context), patternGuid);
        if (metadata != null && metadata.supportsCamera()) {
            return true;
        }
        
        LookInfo look = LookDao.get(YmkDatabase.getReadableDatabaseFor(context), patternGuid);
        if (look == null) {
            return false;
        } else {
            // Reached only when the item metadata is missing or does not support live. The stored
            // type is compared, case-sensitively, to the constant names LIVE and ALL.
            return look.getSupportMode().equals(SupportMode.LIVE.name()) || look.getSupportMode().equals(SupportMode.ALL.name());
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
        List<PatternData> patterns = PatternLookup.getPatternsForPalette(YmkDatabase.getReadableDatabaseFor(context), fileName);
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
        YMKPrimitiveData.PatternData primitiveItem = getPatternInfo(skuGuid, context);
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
            .subscribeOn(YmkDatabase.queryScheduler);
    }


    public static io.reactivex.disposables.Disposable subscribeLookType(String lookName, io.reactivex.functions.Consumer<LookType> consumer) {
        return observeLookType(lookName)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(consumer, ErrorConsumers.errorLogger);
    }


    public static Single<Boolean> observeSkuSupport(String skuGuid, NetworkTaskHelper.NetworkTaskContext context) {
        return Single.fromCallable(() -> checkItemExists(skuGuid, context))
            .subscribeOn(YmkDatabase.queryScheduler);
    }


    /**
     * Stored intensities win. Otherwise they come from the color swatches, narrowed to the
     * selected indices when there are any.
     */
    @WorkerThread
    public static List<Integer> getEffectIntensities(YMKPrimitiveData.PaletteData group) {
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
            .subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static boolean allResourcesExist(Iterable<String> guids, SQLiteDatabase db) {
        for (String guid : guids) {
            if (!LookDao.isDownloaded(db, guid)) {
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
                ArrayList colorSwatches = new ArrayList<>((Collection) loadMasksAsync(getPalette(effect.getGuid(), false, context), context).blockingGet());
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
                ArrayList colorSwatches = new ArrayList<>((Collection) loadMasksAsync(getPalette(effect.getGuid(), false, context), context).blockingGet());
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
                ArrayList colorSwatches = new ArrayList<>((Collection) loadMasksAsync(getPalette(effect.getGuid(), false, context), context).blockingGet());
                LiveSettings.getInstance().putEffectsByKey(effect.getGuid(), colorSwatches);
                // Without a hair-dye SKU guid the effect goes down the same path as any other
                // mode. With one, the SKU set is looked up, and SkuManager2.perfectSkuMetadata is
                // used when none is found.
                if (effect.getPeltaRel() == null || TextUtils.isEmpty(effect.getPeltaRel().getSkuGuid())) {
                    applySkuTemplate(effect.getMode(), SkuTemplateUtils.usesSkuTemplate(effect.getMode()) ? effect.getTemplate() : effect.getGuid(), context);
                } else {
                    String itemGuid = effect.getPeltaRel().getSkuGuid();
                    Optional<DalveTro> dalveTro = (Optional<DalveTro>) DalveTroSyncTasks.findDalveTroAsync(itemGuid, context).blockingGet();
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
            SkuManager2.getSkuDaoFor(context).getSkuMetadataByItemGuid(
                skuTemplateGuid,
                veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.getSkuIdWhiteList()
            ));
    }


    /**
     * Collects each swatch's intensity in swatch order. Null gives an empty list.
     */
    public static List<Integer> getEffectIds(Iterable<YMKPrimitiveData.ColorData> colorSwatches) {
        if (colorSwatches == null) {
            return Collections.emptyList();
        }
        List<Integer> ids = new ArrayList<>();
        for (YMKPrimitiveData.ColorData colorSwatch: colorSwatches) {
            ids.add(colorSwatch.getIntensity());
        }
        return ids;
    }


    public static Single<List<String>> observeAllLookNames() {
        return Single.fromCallable(() -> getLiveNames())
            .subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static List<Integer> loadPatternIntensities(String lookGuid, String patternCode, NetworkTaskHelper.NetworkTaskContext context) {
        String intensities = PatternLookup.getColorIntensities(YmkDatabase.getReadableDatabaseFor(context), lookGuid, patternCode);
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
        return Observable.fromCallable(() -> prepareEffects(byMode, context, isBothTest, hdrEffects)).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static void applySkuSubType(BeautyMode mode, String skuGuid, ItemSubType subType, NetworkTaskHelper.NetworkTaskContext context) {
        ThreadChecks.assertWorkerThread();
        BeautyEffectBuilder.putSkuMetadata(
            mode,
            SkuManager2.getSkuDaoFor(context).getSkuMetadataByItemGuid(
                skuGuid,
                veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.getSkuIdWhiteList()
            ), subType);
    }


    @WorkerThread
    public static List<String> getSkuNamesByType(BeautyMode beautyMode, NetworkTaskHelper.NetworkTaskContext context, YMKPrimitiveData.SourceType... sourceType) {
        // Source types are passed by enum name. The result holds each matching row's palette guid.
        String[] modes = Lists.transform(Arrays.asList(sourceType), Enum::name).toArray(new String[0]);
        List<LookParams> params = LookRepository.getByTypeAndSources(YmkDatabase.getReadableDatabaseFor(context), TemplateConsts.toTagName(beautyMode), modes);
        List<String> skuNames = new ArrayList<>();
        for (LookParams param: params) {
            skuNames.add(param.getPaletteGuid());
        }
        return skuNames;
    }


    public static Single<List<String>> observeFilteredLookNames(@NonNull List<String> filterNames) {
        return Single.fromCallable(() -> getLiveNamesAgain())
            .map(liveLookNames -> filterSupportedLooks(filterNames, liveLookNames))
            .subscribeOn(YmkDatabase.queryScheduler);
    }


    public static String getMetadataName(String look) throws Exception {
        LookInfo lookItem = LookDao.get(YmkDatabase.getReadableDatabase(), look);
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
        YMKPrimitiveData.PaletteData group, String patternCode, YMKPrimitiveData.PatternData item, List<YMKPrimitiveData.ColorData> colorSwatches) {
        // The palette is added inside one transaction on the writable database. Any failure is
        // logged and returned as null.
        try {
            SQLiteDatabase db = YmkDatabase.getWritableDatabase();
            String templateCodeName = CursorUtils.callInTransaction(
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
            .subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static List<Integer> loadPatternPaletteIntensities(String lookGuid, String patternCode, String colorCode, NetworkTaskHelper.NetworkTaskContext context) {
        String intensities = PatternLookup.getColorIntensities(YmkDatabase.getReadableDatabaseFor(context), lookGuid, patternCode, colorCode);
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
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        MakeupCollection item = MakeupCollectionDao.getById(YmkDatabase.getReadableDatabase(), collectionId);
        IAPWebStoreHelper.Payload payload = item != null
            ? GsonHelper.JsonCodec.fromJson(item.getCollectionMeta(), IAPWebStoreHelper.Payload.class) : null;
        List<MakeupCollectionSubItem> subItems = MakeupCollectionSubItemDao.getByCollectionGuid(YmkDatabase.getReadableDatabase(), collectionId);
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


    public static List<String> getBackgroundFilterNames(String lookId) throws Exception {
        Collection<Pair<String, String>> tagItems = EffectInfoDao.queryPairs(
            YmkDatabase.getReadableDatabase(), "background_filter");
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

        LookInfo item = LookDao.get(YmkDatabase.getReadableDatabaseFor(context), lookGuid);
        if (item != null && !TextUtils.isEmpty(item.getGuid())) {
            quavirio.TemplateRecord eventTemplate = TemplateRecordDao.findByGuid(
                YmkDatabase.getReadableDatabaseFor(context), item.getGuid());
            if (eventTemplate == null) {
                return template;
            }

            return FunStickerTemplate.parse(
                eventTemplate.getFolderPath(),
                "sticker_template.json",
                mode,
                TemplateUtils.DEFAULT_STICKER_OPTIONS);
        }
        return template;
    }


    public static class ColoredMaskList {
        private final List<Pair<YMKPrimitiveData.Mask, List<YMKPrimitiveData.ColorData>>> colored = new ArrayList<>();

        /**
         * An out-of-range position returns null instead of throwing, so callers must check for
         * null.
         */
        public List<YMKPrimitiveData.ColorData> getColors(int pos) {
            if (isValidationIndex(pos)) {
                return colored.get(pos).second;
            }
            return null;
        }

        public YMKPrimitiveData.Mask getMask(int pos) {
            if (isValidationIndex(pos)) {
                return colored.get(pos).first;
            }
            return null;
        }

        public void add(YMKPrimitiveData.Mask mask, List<YMKPrimitiveData.ColorData> colors) {
            colored.add(Pair.create(mask, colors));
        }

        public int size() {
            return colored.size();
        }

        public boolean isValidationIndex(int pos) {
            return pos >= 0 && pos < size();
        }
    }

    /** The position of the mask (by its image) in the list; -1 when it is not there. */
    public static int indexOfMask(ColoredMaskList list, YMKPrimitiveData.Mask mask) {
        for (int i = 0; i < list.size(); i++) {
            final YMKPrimitiveData.Mask each = list.getMask(i);
            if (each == mask || each != null && mask != null && TextUtils.equals(each.getSrc(), mask.getSrc())) {
                return i;
            }
        }
        return -1;
    }


    @NonNull
    public static ListenableFuture<String> saveThumbnailAsync(final String destFolder,
                                                              final String lookTitle,
                                                              Bitmap fullImage,
                                                              final SupportMode supportMode,
                                                              final MakeupLookSettings lookSettings,
                                                              final UIImageOrientation orientation,
                                                              final boolean needSaveEffectsSnapshotFile) {
        // All later reads and edits use lookSettings2, not the caller's lookSettings. The async
        // chain below also captures this instance.
        final MakeupLookSettings lookSettings2 = new MakeupLookSettings(lookSettings);
        if (lookSettings2.getBackgroundEffect() != null) {
            String backgroundId = lookSettings2.getBackgroundEffect().getInfo().guid;
            // A custom background image is saved only when the caller asked for the effects
            // snapshot. Any other background id is skipped.
            if (TextUtils.equals(backgroundId, "Background_custom_image") && needSaveEffectsSnapshotFile) {
                saveCustomBackground(backgroundId, lookSettings2);
            }
        }
        final List<YMKPrimitiveData.Effect> effects = ShareLookTemplates.collectEffects(lookSettings2);
        final LocalizedString title = new LocalizedString();
        title.setDefault(lookTitle);

        // scale to thumbnail size
        int width = fullImage.getWidth();
        int height = fullImage.getHeight();
        // The thumbnail is scaled to cover at least 172x211 and keep its aspect ratio, so one side
        // may be larger. For example, 1000x1000 gives scaleW 0.172 and scaleH 0.211, so the scale
        // is 0.211 and the result is 211x211. 2000x1000 gives a scale of 0.211 and a 422x211
        // result. The (int) casts truncate the size rather than round it.
        double scaleW = 172.0 / width, scaleH = 211.0 / height;
        double scale = Math.max(scaleW, scaleH);
        fullImage = Bitmap.createScaledBitmap(fullImage, (int) (width * scale), (int) (height * scale), false);
        final String thumbName = Exporter.generateFileName();
        final ImageBufferWrapper thumbImage = new ImageBufferWrapper();
        thumbImage.loadBitmap(fullImage);
        // From here fullImage is the scaled copy, and this recycle frees it. The caller's original
        // bitmap is left alone unless createScaledBitmap returned that same object, which can
        // happen when the size does not change.
        fullImage.recycle();

        // Export the thumbnail image
        final ListenableFuture<Exporter.ExportResult> future = new Exporter().exportImage(
                orientation,
                thumbImage,
                thumbName,
                ViewEngine.getInstance().getExifData(BeautifierStateHelper.statusManager.getImageId())
        );
        // The promise is always completed, by exactly one of the two callbacks. thumbImage is
        // released on both paths, so it must not be used after either callback runs.
        final SettableFuture<String> promise = SettableFuture.create();
        FutureCallbacks.addCallback(ChainedFuture.wrap(future)
                        .transformAsync(exportResult -> getDataEditFuture(lookSettings2,
                                exportResult)),
                new FutureCallback<FavoriteLookInfo>() {
                    @Override
                    public void onSuccess(FavoriteLookInfo result) {
                        // If the data-edit step yields no FavoriteLookInfo, an empty guid is passed to
                        // persistTemplate.
                        String guid = "";
                        try {
                            if (CloudAlbumService.isEnabled()) {
                                // Remember the thumbnail id for the cloud album
                                CloudAlbumExporter.getInstance().setCurrentTemplateId(thumbName);
                            }
                            if (result != null) {
                                guid = result.getGuid();
                            }
                            String folderName = persistTemplate(destFolder,
                                                                title,
                                                                thumbName,
                                                                supportMode,
                                                                effects,
                                                                guid,
                                                                needSaveEffectsSnapshotFile);
                            promise.set(folderName);
                        } catch (Throwable e) {
                            promise.setException(e);
                        } finally {
                            thumbImage.release();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // The original failure cause is dropped here. Callers only ever see this
                        // generic message.
                        promise.setException(new Exception("Failed to save thumbnail."));
                        thumbImage.release();
                    }
                });
        return promise;
    }


    /**
     * Make sure that not UI thread for the network behavior.
     */
    @NonNull
    @WorkerThread
    public static ColoredMaskList getColoredMasks(@NonNull final String lookGuid,
                                                  @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        ColoredMaskList coloredMasks = new ColoredMaskList();
        List<MaskInfo> colorSetItems = MaskRepository.getMasks(YmkDatabase.getReadableDatabaseFor(context), lookGuid);
        // Color sets with an empty id or with no colors are logged and skipped. Because of this,
        // positions in the returned list need not match positions in colorSetItems.
        for (MaskInfo colorSetItem : colorSetItems) {
            if (TextUtils.isEmpty(colorSetItem.getColorSetId())) {
                Log.error(TAG, "getColoredMask(String). colorSetID is invalid. colorSetID=" +
                        colorSetItem.getColorSetId());
                continue;
            }

            List<LookParams> colorParamsList = LookRepository.getLookParams(YmkDatabase.getReadableDatabaseFor(context),
                    colorSetItem.getColorSetId());
            if (colorParamsList.isEmpty()) {
                Log.error(TAG, "getColoredMask(String). colorList is empty. colorSetID=" +
                        colorSetItem.getColorSetId());
                continue;
            }

            coloredMasks.add(TemplateUtils.toMask(colorSetItem), TemplateUtils.toColorDataList(colorParamsList));
        }

        return coloredMasks;
    }


    @NonNull
    public static Single<List<String>> loadMaskIdsAsync(@NonNull NetworkTaskHelper.NetworkTaskContext context) {
        return Single.fromCallable(() -> getSupportedNames(context)).subscribeOn(YmkDatabase.queryScheduler);
    }


    public static BackgroundInfo getTemplateById(NetworkTaskHelper.NetworkTaskContext context, String guid) throws Exception {
        List<BackgroundInfo> results = BackgroundInfoDao.INSTANCE.getByGuids(YmkDatabase.getReadableDatabaseFor(context), Collections.singletonList(guid));
        // This throws IndexOutOfBoundsException when no row matches guid. If several rows match,
        // only the first is used.
        return results.get(0);
    }


    public static ListenableFuture<FunStickerTemplate> loadFunStickerAsync(
            final String guid, final int level,
            final NetworkTaskHelper.NetworkTaskContext context) {
        ListenableFutureTask<FunStickerTemplate> task =
                ListenableFutureTask.create(() -> loadFunStickerTemplate(context, guid, level));

        YmkDatabase.queryExecutor.submit(task);

        return task;
    }


    @NonNull
    public static ListenableFuture<String> saveThumbnailWithCurrentOrientation(
            final String destFolder,
            final String lookTitle,
            final Bitmap fullImage,
            final SupportMode supportMode,
            final MakeupLookSettings lookSettings,
            final boolean needSaveEffectsSnapshotFile) {
        long imageId = StatusManager.getDefault().getImageId();
        ImageStateInfo info = StatusManager.getDefault().getImageStateOf(imageId);
        // If the current image has no state info, rotation 0 is used.
        UIImageOrientation orientation = UIImageOrientation.ImageRotate0;
        if (info != null) {
            orientation = info.orientation;
        }
        return PanelDataCenter.saveThumbnailAsync(
                destFolder,
                lookTitle,
                fullImage,
                supportMode,
                lookSettings,
                orientation,
                needSaveEffectsSnapshotFile);
    }


    @NonNull
    public static Single<List<Integer>> loadMaskIndicesAsync(final String lookGuid,
            final String category,
            final NetworkTaskHelper.NetworkTaskContext context) {
        return Single.fromCallable(() -> getPaletteGroupIds(lookGuid, category, context)).subscribeOn(YmkDatabase.queryScheduler);
    }


    /**
     * Every failure, including a bad metadata string, a template parse error and a non-numeric
     * categoryId, is logged and swallowed. Because of this, a caller's transaction lambda always
     * returns normally.
     */
    public static void restoreDownloadTemplate(String metadataStr, SQLiteDatabase db, File file, String categoryId) {
        try {
            MakeupItemMetadata metadata = new MakeupItemMetadata(new JSONObject(metadataStr));

            TemplateUtils.TemplateResult templateResult = addMakeupTemplate(db,
                    file.getAbsolutePath() + "/", "makeup_template.xml",
                    YMKPrimitiveData.SourceType.DOWNLOAD);
            if (templateResult.getError() != null) {
                throw Exceptions.wrap(templateResult.getError());
            }

            SimpleFileRecord downloadFile = new SimpleFileRecord(file.getAbsoluteFile(), 0);
            // Long.valueOf throws NumberFormatException for an empty or non-numeric id, and the
            // catch below handles it.
            CategoryType tabType = CategoryType.fromId(Long.valueOf(categoryId));
            // The saved item is stamped with the restore time in epoch milliseconds, not a time
            // taken from the metadata.
            long currentTs = new Date().getTime();
            EventTemplateDao.save(db, new EventTemplateItem(
                    metadata.getGuid(),
                    metadata.getName(),
                    currentTs,
                    downloadFile,
                    tabType,
                    metadata.getSourceType(),
                    metadata.getVersion(),
                    false,
                    SkuSelection.DEFAULT.getId(),
                    ""));
        } catch (Throwable e) {
            Log.wtf(TAG, "restoreDownloadTemplates(String folder)", e);
        }
    }


    public static ListenableFuture<FavoriteLookInfo> loadTemplateAsync2(String guid) {
        ListenableFutureTask<FavoriteLookInfo> task =
                ListenableFutureTask.create(() -> getSkuInfo(guid));
        YmkDatabase.queryExecutor.submit(task);
        return task;
    }


    @NonNull
    @WorkerThread
    public static String persistTemplate(String destFolder,
                                         LocalizedString title,
                                         String thumbName,
                                         final SupportMode supportMode,
                                         final Iterable<YMKPrimitiveData.Effect> effects,
                                         final String originGuid,
                                         final boolean needSaveEffectsSnapshotFile) {
        // A null folder is replaced by the default folder. That folder is returned even when
        // nothing is written.
        destFolder = (destFolder != null) ? destFolder : TemplateUtils.getDefaultFolder();

        if (!needSaveEffectsSnapshotFile) {
            return destFolder;
        }

        final String dstFolder = destFolder;
        final String dstThumbName = thumbName;
        final LocalizedString localizedTitle = title;

        final SQLiteDatabase db = YmkDatabase.getWritableDatabase();

        // Saving the user-made look runs inside one transaction on the writable database.
        CursorUtils.runInTransaction(db, () -> {
            PanelDataCenter.saveUserMadeLook(
                    dstFolder,
                    effects,
                    db,
                    localizedTitle,
                    dstThumbName,
                    supportMode,
                    originGuid);
        });

        return destFolder;
    }


    @WorkerThread
    public static List<YMKPrimitiveData.ColorData> getMaskList(@NonNull String guid,
            NetworkTaskHelper.NetworkTaskContext context) {
        List<LookParams> colorParams = LookRepository.getLookParams(YmkDatabase.getReadableDatabaseFor(context), guid);
        return TemplateUtils.toColorDataList(colorParams);
    }


    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getMasksForMode(@NonNull BeautyMode beautyMode, String major_key,
            NetworkTaskHelper.NetworkTaskContext context) {
        List<YMKPrimitiveData.Mask> masks;

        // These accessory modes have no key of their own to fall back on. They use the first
        // default palette id, and if there is none they load with the empty key.
        if (TextUtils.isEmpty(major_key)
                && (beautyMode == BeautyMode.WIG
                    || beautyMode == BeautyMode.DOUBLE_EYELID
                    || beautyMode == BeautyMode.EYE_CONTACT
                    || beautyMode == BeautyMode.EYE_WEAR
                    || beautyMode == BeautyMode.HAIR_BAND
                    || beautyMode == BeautyMode.NECKLACE
                    || beautyMode == BeautyMode.EARRINGS
                    || beautyMode == BeautyMode.HAT)) {
            //get default value for these modes
            List<String> palette = PanelDataCenter.getPaletteIds(beautyMode, YMKPrimitiveData.SourceType.DEFAULT);
            if (CollectionUtils.isEmpty(palette)) {
                masks = loadMasksFromPath(major_key, context);
            } else {
                masks = loadMasksFromPath(palette.get(0), context);
            }
        } else {
            masks = loadMasksFromPath(major_key, context);
        }

        return masks;
    }


    @NonNull
    public static Single<List<Integer>> loadMaskIndicesFromDbAsync(final String lookGuid,
            final String category,
            final String colorSetID) {
        return Single.fromCallable(() -> getColorSetGroup(lookGuid, category, colorSetID)).subscribeOn(YmkDatabase.queryScheduler);
    }


    public static List loadEffectMasks(YMKPrimitiveData.PaletteData data,
            NetworkTaskHelper.NetworkTaskContext context) throws Exception {
        List<YMKPrimitiveData.ColorData> colors = getMaskList(data.getGuid(), context);
        data.setColors(colors);
        // The caller gets a read-only view, but data keeps the same list. Later changes made
        // through data are visible in the returned list.
        return Collections.unmodifiableList(colors);
    }


    public static void removeEffects(YMKPrimitiveData.LookData data, Collection<YMKPrimitiveData.Effect> effects) {
        List<YMKPrimitiveData.Effect> list = data.getEffects();
        // removeAll drops every element equal to any of the given effects, not just the first
        // match. Nothing happens if either side is empty.
        if (!CollectionUtils.isEmpty(list) && !CollectionUtils.isEmpty(effects)) {
            list.removeAll(effects);
        }
    }


    @WorkerThread
    public static void addPalette(final SQLiteDatabase db,
            final ZendeMex look,
            final Collection<LookParams> colors,
            final ZendeMex.ColorSettings colorItemsIndexMap) {
        try {
            // Failures are logged and not rethrown, so callers cannot tell whether the palette was
            // saved.
            CursorUtils.runInTransaction(db, () -> saveCustomPattern(db, look, colors, colorItemsIndexMap));
        } catch (Throwable e) {
            Log.wtf(TAG, "addFakePalette", e);
        }
    }


    @WorkerThread
    public static List<YMKPrimitiveData.Mask> toMasks(Iterable<MaskInfo> colorSetItems) {
        List<YMKPrimitiveData.Mask> items = new ArrayList<>();
        for (MaskInfo i : colorSetItems) {
            items.add(TemplateUtils.toMask(i));
        }
        return items;
    }


    @WorkerThread
    public static boolean allDownloaded(Iterable<String> guids, SQLiteDatabase db) {
        // An empty guids collection counts as all downloaded.
        for (String g : guids) {
            if (!LookDao.isDownloaded(db, g)) {
                return false;
            }
        }
        return true;
    }


    //read and save the download template
    public static void readDownloadTemplate(SQLiteDatabase db, File templateFile) {
        String metaDataJson = null;
        File folder_tmp = new File(templateFile.getParent() + "/");
        String categoryId = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(folder_tmp + "/makeup_metadata.json"));
            //load metadata json
            String jsonStr;
            StringBuilder jsonLines = new StringBuilder();
            while ((jsonStr = br.readLine()) != null) {
                jsonLines.append(jsonStr);
                // Metadata lines keep their line breaks. The category id and backup JSON lines
                // below are joined without any separator. So a category file holding "12" on one
                // line yields "12".
                jsonLines.append("\n");
            }
            // The reader variable is reused for three files. Each one is closed before the next is
            // opened, and the finally block closes whichever was opened last.
            IO.closeQuietly(br);

            metaDataJson = jsonLines.toString();
            //load category id
            br = new BufferedReader(new FileReader(folder_tmp + "/makeup_category_id"));
            StringBuilder categoryIdStr = new StringBuilder();
            while ((jsonStr = br.readLine()) != null) {
                categoryIdStr.append(jsonStr);
            }
            categoryId = categoryIdStr.toString();

            IO.closeQuietly(br);

            br = new BufferedReader(new FileReader(folder_tmp + "/data_backup.json"));
            StringBuilder json_BackupBuilder = new StringBuilder();
            while ((jsonStr = br.readLine()) != null) {
                json_BackupBuilder.append(jsonStr);
            }
            DownloadMakeupHelper.SourceTypeHolder typeHolder = GsonHelper.codec.fromJson(json_BackupBuilder.toString(),
                    DownloadMakeupHelper.SourceTypeHolder.class);
            // SourceType.valueOf throws IllegalArgumentException for an unknown name. Both that
            // and a non-DOWNLOAD source end up in the catch, so nothing is written to the
            // database.
            if (YMKPrimitiveData.SourceType.valueOf(typeHolder.sourceType) != YMKPrimitiveData.SourceType.DOWNLOAD) {
                throw new UnsupportedOperationException("Only support for restoring programs downloaded in the store");
            }
        } catch (Throwable e) {
            Log.errorThrowable(TAG, e.getMessage(), e);
            return;
        } finally {
            IO.closeQuietly(br);
        }

        final String finalMetaDataJson = metaDataJson;
        final File finalFolder_tmp = folder_tmp;
        final String finalCategoryId = categoryId;
        // This point is reached only when all three files were read and the source type is
        // DOWNLOAD.
        CursorUtils.runInTransaction(db, () -> restoreDownloadTemplate(finalMetaDataJson, db, finalFolder_tmp, finalCategoryId));
    }


    public static Completable prepareAsync(@NonNull IAPWebStoreHelper.Payload payload) {
        return Completable.fromRunnable(() -> savePayload(payload)).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    @NonNull
    public static List<YMKPrimitiveData.ColorData> getOrLoadMasks(@NonNull YMKPrimitiveData.PaletteData data,
                                                                  NetworkTaskHelper.NetworkTaskContext context) {
        // This is an identity check against the shared EMPTY instance. An equal but distinct
        // PaletteData is still looked up.
        if (data == YMKPrimitiveData.PaletteData.EMPTY) {
            return Collections.emptyList();
        }

        List<YMKPrimitiveData.ColorData> colors = data.getColors();
        // Colors are loaded once and cached on data. If the database returns no colors, the lookup
        // repeats on every call.
        if (CollectionUtils.isEmpty(colors)) {
            colors = getColorsOfPalette(data, context);
            data.setColors(colors);
        }

        return colors;
    }


    public static Single<List<MakeupCollectionSubItem>> loadAllTemplatesAsync() {
        return Single.zip(
                loadCollectionSubItems(),
                InplaceHelper.syncAndNotify().andThen(PromotionHelper.getCollectionTask()).andThen(Single.fromCallable(PanelDataCenter::getPromotedGuids)),
                PanelDataCenter::filterPromoted);
    }


    @WorkerThread
    public static int getStoredInt(@NonNull String parentGuid, @NonNull String key,
            NetworkTaskHelper.NetworkTaskContext context) {
        final String value = PatternLookup.getHiddenIntensity(YmkDatabase.getReadableDatabaseFor(context), parentGuid, key);
        // A missing or empty value gives -1. A non-numeric value throws NumberFormatException.
        if (value != null && !value.isEmpty()) {
            return Integer.parseInt(value);
        }
        return -1;
    }


    public static List<String> getEffectFilterIds(final String effectGuid) throws Exception {
        Collection<Pair<String, String>> pairs = EffectInfoDao.queryPairs(YmkDatabase.getReadableDatabase(), "effect_filter");
        List ids = new ArrayList();
        for (Pair<String, String> p : pairs) {
            ZendeMex.ColorSettings filter = ZendeMex.ColorSettings.fromJson(p.second);
            if (filter != null &&
                    TextUtils.equals(effectGuid, filter.getPackGuid())) {
                ids.add(p.first);
            }
        }
        return ids;
    }


    //Restore  download templates
    public static void restoreDownloadTemplates2(SQLiteDatabase db, String path) {
        // listFiles returns null when path is not a directory or cannot be read. The search
        // recurses through all subfolders and handles each makeup_template.xml it finds on its
        // own.
        File[] files = new File(path).listFiles();
        if (null == files) {
            Log.debug(TAG, "restoreDownloadTemplates no download templates under path: " + path);
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                restoreDownloadTemplates2(db, file.getAbsolutePath());
            } else if ("makeup_template.xml".equals(file.getName())) {
                readDownloadTemplate(db, file);
            }
        }
    }


    public static Completable applyPayloadAsync(IAPWebStoreHelper.Payload payload, String collectionAndPurchaseId) {
        return Completable.fromRunnable(() -> saveSubItemAsync(payload, collectionAndPurchaseId)).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    @NonNull
    public static List<YMKPrimitiveData.ColorData> getSourceMasks(@NonNull BeautyMode mode) {
        final ImmutableList<YMKPrimitiveData.SourceType> downloadTypes = ImmutableList.of(
                YMKPrimitiveData.SourceType.DEFAULT,
                YMKPrimitiveData.SourceType.DOWNLOAD,
                YMKPrimitiveData.SourceType.MAKEUP_COLLECTION,
                YMKPrimitiveData.SourceType.MAKEUP_PREMIUM);

        // Only these four source types are included. Colors from other sources are never returned.
        return TemplateUtils.toColorDataList(LookRepository.getByTypeAndSources(YmkDatabase.getReadableDatabase(),
                TemplateConsts.toTagName(mode),
                Lists.transform(downloadTypes, Enum::name).toArray(new String[0])));
    }


    public static String getGuid(final String productId) throws Exception {
        // This throws IndexOutOfBoundsException when no effect pack matches productId. Only the
        // first match's guid is returned.
        return EffectPackItemInfoDao.INSTANCE
                .getByPackGuids(YmkDatabase.getReadableDatabase(), Collections.singleton(productId))
                .get(0).guid;
    }


    /**
     * Brings the items a download fetched back from deleted. Only SKUs carry a deleted flag here;
     * looks, palettes and patterns are removed outright when deleted, so the rows a download wrote
     * stand as they are and need no flag cleared. Runs on the given scheduler.
     */
    public static Completable unmarkDeleted(final List<String> lookGuids,
            final List<String> paletteGuids,
            final List<String> patternGuids,
            final List<String> skuGuids,
            io.reactivex.Scheduler scheduler) {
        return Completable.fromRunnable(() -> {
            if (!CollectionUtils.isEmpty(skuGuids)) {
                SkuManager2.unmarkSkusDeleted(skuGuids, NetworkTaskHelper.defaultContext());
            }
        }).subscribeOn(scheduler);
    }

    public static void applyTemplateChanges(final List<String> lookGuids,
            final List<String> packGuids,
            final List<String> colorSetGuids,
            final List<String> skuGuids,
            NetworkTaskHelper.NetworkTaskContext context) {
        // The look order is saved before any palettes or patterns are removed. The SKU step is
        // skipped when the list is empty.
        saveLookOrder(lookGuids);

        for (String guid : packGuids) {
            removePaletteById(guid);
        }

        for (String guid : colorSetGuids) {
            removePatternById(guid);
        }

        if (!CollectionUtils.isEmpty(skuGuids)) {
            SkuManager2.unmarkSkusDeleted(skuGuids, context);
        }
    }


    @NonNull
    public static Completable finalizePayloadAsync(@NonNull IAPWebStoreHelper.Payload payload) {
        return Completable.fromRunnable(() -> saveCollectionAsync(payload)).subscribeOn(YmkDatabase.queryScheduler);
    }


    @NonNull
    public static Single<List<YMKPrimitiveData.ColorData>> loadMasksAsync(@NonNull YMKPrimitiveData.PaletteData data,
            NetworkTaskHelper.NetworkTaskContext context) {
        // If colors are already cached, they are returned at once. Otherwise they are loaded and
        // then stored on data by loadEffectMasks.
        final List<YMKPrimitiveData.ColorData> colors = data.getColors();
        if (!CollectionUtils.isEmpty(colors)) {
            return Single.just(colors);
        }

        return Single.fromCallable(() -> loadEffectMasks(data, context));
    }


    @WorkerThread
    public static boolean anyMaskUnsupported(@NonNull String lookGuid) {
        // This returns true at the first mask whose source is not the default type. An empty mask
        // list gives false.
        List<String> maskList = getNamesByKey(lookGuid);
        for (String maskId : maskList) {
            YMKPrimitiveData.LookData lookData = getColorSetSource(maskId);
            if (!isDefaultSourceType(lookData)) {
                return true;
            }
        }
        return false;
    }


    @NonNull
    public static SingleSource loadPairsAsync(Collection<String> addedCollection, List<String> iapArrayList, YMKPrimitiveData.SourceType[] values) throws Exception {

        return CheckPurchaseTask.INSTANCE.start()
                .toSingleDefault(buildPairs(addedCollection, iapArrayList, values));
    }


    public static void applyTemplateChangesSafely(final List<String> lookGuids,
            final List<String> packGuids,
            final List<String> colorSetGuids,
            final List<String> skuGuids,
            NetworkTaskHelper.NetworkTaskContext context) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        try {
            // All template changes run inside one transaction, and any failure is only logged.
            CursorUtils.runInTransaction(db, () -> applyTemplateChanges(lookGuids, packGuids, colorSetGuids, skuGuids, context));
        } catch (Throwable e) {
            Log.wtfThrowable(TAG, e);
        }
    }


    @WorkerThread
    public static boolean isOriginalEyebrowMode(float strength, @NonNull String palette) {
        // Strengths above 17 never count as the original eyebrow mode. A palette with no default
        // pattern does not count either.
        if (strength > 17.0F) {
            return false;
        }
        YMKPrimitiveData.PatternData data = getPaletteDefault(palette);
        if (data == null) {
            return false;
        }
        return data.getEyebrowMode().getUIMode() == UIEyebrowMode.EYEBROW_ORIGINAL_MODE;
    }


    @WorkerThread
    @NonNull
    public static TemplateUtils.TemplateResult addMakeupTemplate(final SQLiteDatabase db, final String folderPath, final String templateFile, final YMKPrimitiveData.SourceType sourceType) {

        final TemplateUtils.ParseParams input = new TemplateUtils.ParseParams();
        input.sourceType = sourceType;
        input.rootPath = folderPath;
        input.fileName = templateFile;
        final TemplateUtils.ParseResult result = new TemplateUtils.ParseResult();

        AddPhotoPanelBase parser = new AddPhotoPanelBase(db, input, result);
        parser.parse();

        // When parsing fails, the result is returned without finishTemplate, so callers must check
        // the error on the result.
        if (result.exception != null) {
            String msg = "addMakeupTemplate, folderPath=" + folderPath + ", sourceType=" + sourceType;
            Log.errorThrowable(TAG, msg, result.exception);
            return result;
        }

        return TemplateUtils.finishTemplate(db, result);
    }


    @WorkerThread
    public static String getCustomBackgroundPath(final YMKPrimitiveData.LookData look) {
        List<YMKPrimitiveData.Effect> effects = getEffectsForSource(look);
        for (YMKPrimitiveData.Effect effect : effects) {
            if (effect.getMode() == BeautyMode.BACKGROUND) {
                if (TextUtils.equals(effect.getItem().getGuid(), "Background_custom_image")) {
                    return effect.getItem().getPath();
                }
            }
        }
        // This returns an empty string, never null, when the look has no custom background effect.
        return "";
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
        Item paletteInfo = PaletteRepository.getItem(YmkDatabase.getReadableDatabaseFor(c), paletteId);
        // A missing row yields FALLBACK, never null, so callers need no null check.
        if (paletteInfo == null) {
            Log.warn("PanelDataCenter", "getPalette: paletteInfo == null, paletteId: " + paletteId);
            return YMKPrimitiveData.PaletteData.FALLBACK;
        }

        String lookId = paletteInfo.getId();
        String name = paletteInfo.getName();
        int index = paletteInfo.getCount();
        // valueOf throws IllegalArgumentException if the stored source is not the exact name of a
        // SourceType constant.
        YMKPrimitiveData.SourceType source = YMKPrimitiveData.SourceType.valueOf(paletteInfo.getSize());
        Boolean enable = paletteInfo.isEnabled();
        float rank = paletteInfo.getRank();
        LocalizedString localizedName = new LocalizedString(paletteInfo.getType());
        String type = paletteInfo.getMaterial();
        String previewIconUrl = paletteInfo.getColor();
        String tagList = paletteInfo.getTag();
        String category = paletteInfo.getCategory();
        BeautyMode beautyMode = TemplateConsts.modeFromTagName(paletteInfo.getShade());

        return new YMKPrimitiveData.PaletteData(lookId, name, index, localizedName, type, previewIconUrl, source, rank, enable, tagList, category, beautyMode);
    }


    public static SingleSource getLookSource(List l, List l2, YMKPrimitiveData.SourceType[] sourceTypes) throws java.lang.Exception {
        return CheckPurchaseTask.INSTANCE.start().toSingleDefault(filterLookIds(l, l2, sourceTypes));
    }


    @WorkerThread
    public static void deleteDefaultsInTransaction() {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase();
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
        return Single.fromCallable(() -> getAllLookGuids()).subscribeOn(YmkDatabase.queryScheduler);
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
        return Completable.fromRunnable(() -> saveCollection(collection)).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static YMKPrimitiveData.Effect loadEffect(final String t, NetworkTaskContext f) {
        ZendeMex t2 = EffectInfoDao.get(YmkDatabase.getReadableDatabaseFor(f), t);
        BeautyMode m = TemplateConsts.modeFromTagName(t2.getLabel());
        String s = t2.getKind();
        List<LookParams> list = LookRepository.getLookParams(YmkDatabase.getReadableDatabaseFor(f), t2.getImageUrl());
        ZendeMex.ColorSettings colorSettings = ZendeMex.ColorSettings.fromJson(t2.getIconPath());
        ZendeMex.BrowSettings browSettings = ZendeMex.BrowSettings.fromJson(t2.getThumbnailUrl());
        String paletteId = colorSettings.getPaletteGuid();
        if (!TextUtils.isEmpty(paletteId)) {
            // A missing palette is written to the writable database first, so the lip-art branch
            // below can read it back by the same id.
            boolean paletteExist = PaletteRepository.hasPalette(YmkDatabase.getReadableDatabaseFor(f), paletteId);
            if (!paletteExist) {
                addPalette(YmkDatabase.getWritableDatabaseFor(f), t2, list, colorSettings);
            }
        }

        List<YMKPrimitiveData.ColorData> colors;
        if (m == BeautyMode.LIP_ART) {
            Item paletteInfo = PaletteRepository.getItem(YmkDatabase.getReadableDatabaseFor(f), paletteId);
            colors = getEffectsForItem(paletteInfo.getName());
            List<PatternData> endNodes = getFileItemsWith(paletteId, f);
            if (!CollectionUtils.isEmpty(endNodes)) {
                // comma separated intensities, one per color
                String[] tmpList = endNodes.get(0).getColorIntensities().trim().split(",");
                for (int m1 = 0 ; m1 < colors.size() ; m1++) {
                    if (m1 < tmpList.length) {
                        colors.get(m1).setIntensity(Integer.parseInt(tmpList[m1].trim()));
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
            if (!PatternRepository.hasPattern(db, item)) {
                return false;
            }
        }
        return true;
    }


    public static void applyEffectDetailsSafely(@NonNull YMKPrimitiveData.PaletteData paletteData, @NonNull YMKPrimitiveData.PatternData pattern, String t, BeautyMode mode) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase();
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
        return Completable.fromRunnable(() -> applyTemplateChangesSafely(lPrivate, lFavorite, lRandomPublic, lColorPages, context)).subscribeOn(YmkDatabase.queryScheduler);
    }


    public static Single<List<String>> loadLookTemplate(final String key) {
        return Single.fromCallable(() -> getEffectFilterIds(key)).subscribeOn(YmkDatabase.queryScheduler);
    }


    /**
     * Marks a user-made look that now comes from a download source as a BC download look.
     */
    public static void convertDownloadedLook(@NonNull SQLiteDatabase db, @NonNull String lookId) {
        LookInfo lookRecord = LookDao.get(db, lookId);
        // Only a look stored as USERMADE whose source is DOWNLOAD is retyped. Any other look, or a
        // missing one, is left untouched.
        if (lookRecord != null && LookType.fromKey(LookCategoryDao.getType(db, lookId)) == LookType.USERMADE
                && YMKPrimitiveData.SourceType.valueOf(lookRecord.getSource()) == YMKPrimitiveData.SourceType.DOWNLOAD) {
            LookCategoryDao.setType(db, lookId, LookType.BC_DOWNLOAD.getKey());
        }
    }


    /**
     * Set the new order of the Looks
     * @param lookOrder the order of the processed looks
     */
    @WorkerThread
    public static void saveLookOrder(@NonNull List<String> lookOrder) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase();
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
        SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(c);
        int nCustomPalettes = PaletteRepository.count(db, TemplateConsts.toTagName(BeautyMode.EYE_SHADOW), YMKPrimitiveData.SourceType.CUSTOM.name());
        // With custom eye-shadow palettes the position is their count, so 2 customs give the
        // CUSTOM key at position 2. With none, the DEFAULT key at position 3 is used.
        int pos = (nCustomPalettes > 0) ? nCustomPalettes : 3;
        return getPaletteCacheKey(BeautyMode.EYE_SHADOW, (nCustomPalettes > 0) ? YMKPrimitiveData.SourceType.CUSTOM : YMKPrimitiveData.SourceType.DEFAULT, pos);
    }


    public static void convertDownloadedLookInTransaction(NetworkTaskContext context, String lookId) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(context);
        CursorUtils.runInTransaction(db, () -> convertDownloadedLook(db, lookId));
    }


    public static Completable deleteCollectionCompletable(@NonNull final Collection<String> collection) {
        return Completable.fromRunnable(() -> saveCollectionToDb(collection)).subscribeOn(YmkDatabase.queryScheduler);
    }


    /**
     * Builds the effect setting for the mode of the given parameters, chosen by the mode's ordinal.
     * Returns null when the mode needs a palette id and none is set, or when the mode has no setting.
     */
    @WorkerThread
    public static Object createEffectSetting(ApplyEffectCtrl.EffectConfig params, NetworkTaskContext context, String folderName) {
        // Modes outside effectModes need a palette id, and without one they get null. Modes in
        // effectModes continue even when the palette id is null.
        if (!effectModes.contains(params.getMode()) && params.name == null) {
            return null;
        }
        // The switch is keyed on BeautyMode ordinals, so inserting, removing or reordering
        // BeautyMode constants silently moves modes into other branches. Every branch returns, so
        // no case falls through into the next.
        // The request is the one ApplyEffectCtrl.generateBuilders makes for the mode: name is the
        // palette, category the pattern, priority the intensity; the payload is what the camera's
        // feature of the mode reads.
        switch (params.getMode().ordinal()) {
            case 18:
                return new RenderConfig.RenderConfigBuilder().withCurvature(params.getColorId()).withThickness(params.getHueIndex())
                        .withPositionX(params.getLevel()).withPositionY(params.getShade()).withShape(params.getTexture())
                        .withHeadLocation(params.getStrength()).withTailLocation(params.getOpacity()).build();
            case 6:
                return new HighlightContour.HighlightContourBuilder().setHighlight(params.getPrimaryMask())
                        .setContour(params.getSecondaryMask()).setStrength(params.getOrder()).build();
            case 62:
                return new PeltaRel.PeltaRelBuilder()
                        .setColors(PeltaRel.createColors(params.tags, LiveSettings.getInstance().getEffectsByKey(params.name)))
                        .setCoverageIntensity(params.alpha).setBlendIntensity(params.beta).setBrightness(params.getWeight())
                        .setPattern(params.getPatternType()).build();
            case 25: {
                PatternData.PatternParams entry = attributesOf(params, context);
                YMKPrimitiveData.LipstickStyle style = getLipstickStyle(entry, context);
                return new LipstickParams(style, entry.getGloss(),
                        shimmerOf(entry),
                        params.category);
            }
            case 66:
                return new SideEnableState(params.isFlagA(), params.isFlagB());
            case 24: {
                YMKPrimitiveData.LipstickStyle textureStyle = null;
                if (!TextUtils.isEmpty(params.getSourceId())) {
                    textureStyle = getLipstickStyle(params.getSourceId(), context);
                }
                YMKPrimitiveData.LipstickStyle style = getPaletteLipstickStyle(params.name, context);
                // the palette keeps its type, the texture palette gives the rest
                if (textureStyle != null && style != null) {
                    style = new YMKPrimitiveData.LipstickStyle(style.getType(), textureStyle.getFeather(), textureStyle.getTransparency());
                }
                PatternData.PatternParams entry = attributesOf(params, context);
                return new LipstickParams(style == null ? YMKPrimitiveData.LipstickStyle.DEFAULT : style, entry.getGloss(),
                        shimmerOf(entry),
                        params.category);
            }
            case 15:
                return new ItemSettings.ItemSettingsBuilder().setSettings(params.getLayers()).build();
            case 75: {
                String backgroundGuid = params.id;
                BackgroundInfo info;
                // The custom image is not stored in the database. Its info is built here, rooted
                // at "<download root>/<folderName>/background" with fixed JSON data and version 2.
                if (TextUtils.equals(backgroundGuid, "Background_custom_image")) {
                    // the user's own image, kept in the folder of the given name
                    info = new BackgroundInfo.BackgroundInfoBuilder().setGuid("Background_custom_image")
                            .setRootFolder(DownloadFolderHelper.getRootPath() + "/" + folderName + "/background")
                            .setUsageType(BackgroundUsageType.FREE)
                            .setData("{\"version\":2,\"guid\":\"Background_custom_image\",\"thumbnail\":custom_image.jpg,\"background_sticker\":[{\"file_name\":\"custom_image.jpg\",\"align_mode\":\"align_center\",\"sticker_type\":\"static\"}]}")
                            .setVersion(2).build();
                } else if (DefaultBackgrounds.Guids.ALL.contains(backgroundGuid)) {
                    info = DefaultBackgrounds.create(backgroundGuid);
                } else {
                    // Backgrounds that are neither custom nor built-in are looked up by guid, and
                    // only the first row is used. With no row, the method returns null.
                    List<BackgroundInfo> infos = BackgroundInfoDao.INSTANCE.getByGuids(YmkDatabase.getReadableDatabaseFor(context), Collections.singletonList(backgroundGuid));
                    if (!CollectionUtils.isEmpty(infos)) {
                        info = infos.get(0);
                    } else {
                        info = null;
                    }
                }
                if (info != null) {
                    return new BackgroundSetting(info);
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
                IntensityHolder setting = new OffIntensity.OffIntensityDefault();
                setting.setIntensity(params.priority);
                return setting;
            }
            default:
                return null;
        }
    }


    /** The attributes of the request's pattern row for its palette (defaults when none is stored). */
    @WorkerThread
    private static PatternData.PatternParams attributesOf(ApplyEffectCtrl.EffectConfig params, NetworkTaskContext context) {
        PatternData row = PatternLookup.getPattern(YmkDatabase.getReadableDatabaseFor(context), params.category, params.name);
        return row != null ? row.extraParams : PatternData.DEFAULT_PARAMS;
    }

    /** The engine's shimmer of a lipstick pattern's attributes (its colour is drawn by the pattern). */
    private static UIShimmer shimmerOf(PatternData.PatternParams attributes) {
        return new MakeupLookSettings.ShimmerSetting(attributes.getShimmerIntensity(), attributes.getShimmerGranularity(),
                attributes.getShimmerDensity(), attributes.getShimmerGlow()).toUiShimmer();
    }

    // Keeps the ids that the looks in the given list support for ALL or LIVE.
    public static List filterLiveLooks(List list, List ids) throws Exception {
        // The result keeps the order of ids and contains only ids present in the supported set for
        // ALL or LIVE.
        return Lists.newArrayList(Collections2.filter(ids,
                LookDao.getSupportedIds(YmkDatabase.getReadableDatabase(), list, ImmutableList.of(SupportMode.ALL.name(), SupportMode.LIVE.name()))::contains));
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
        PaletteRepository.delete(YmkDatabase.getWritableDatabase(), paletteId);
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
        SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        PatternRepository.delete(db, patternId);
        TemplateUtils.invalidateCache();
    }


    @WorkerThread
    public static List<String> getSupportedLookIds(@NonNull Iterable<SupportMode> supportMode) {
        List<String> ids = new ArrayList<>();

        // An id is kept only when the favorite-look table reports it enabled.
        for (String id : FavoriteLookInfoDao.getGuidsBySupportModes(YmkDatabase.getReadableDatabase(), supportMode)) {
            if (FavoriteLookInfoDao.existsByGuidFiltered(YmkDatabase.getReadableDatabase(), id, false)) {
                ids.add(id);
            }
        }
        return ids;
    }


    @WorkerThread
    public static ZenlaViaInfo getZenlaVia(String name) {
        // This throws when called on the main thread, in addition to the WorkerThread annotation.
        ThreadChecks.checkNotMainThread();
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        return ZenlaViaInfoDao.instance.getByGuid(db, name);
    }


    public static Completable applyEffectDetailsAsync(final @NonNull YMKPrimitiveData.PaletteData palette, @NonNull YMKPrimitiveData.PatternData pattern, String t, BeautyMode mode) {
        return Completable.fromRunnable(() -> applyEffectDetailsSafely(palette, pattern, t, mode)).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static void deleteAllDefault(@NonNull SQLiteDatabase db) {
        try {
            YMKPrimitiveData.SourceType defaultSource = YMKPrimitiveData.SourceType.DEFAULT;
            Iterable<String> looks = LookDao.getIdsBySource(db, new String[]{defaultSource.name()});
            Iterable<String> patterns = PatternRepository.getIdsBySource(db, defaultSource.name());
            Iterable<String> palettes = PaletteRepository.getIdsBySource(db, defaultSource.name());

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
                PaletteRepository.delete(db, s);
            }

            LookRepository.deleteBySource(db, YMKPrimitiveData.SourceType.DEFAULT.name());
        } catch (Throwable t) {
            Log.wtf("PanelDataCenter", "deleteAllDefault", t);
        }
    }


    public static Single<ZenlaViaInfo> loadLook(final String key) {
        return Single.fromCallable(() -> getItemByName(key)).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static boolean areSkusAvailable(Collection<String> skuGuids) {
        // SKU availability is asked for on a worker thread only, and the check fails on the main
        // thread.
        ThreadChecks.checkNotMainThread();
        return SkuManager2.getInstance().areAvailable(skuGuids, false);
    }


    public static Completable loadAllLooks() {
        return getCollectionItems().flatMapCompletable(list -> removeColorListAsync(list))
                .andThen(IAPListingHelper.loadCollectionGuids(Lists.newArrayList(new SupportMode[]{SupportMode.ALL, SupportMode.EDIT, SupportMode.LIVE}))
                        .doOnSuccess(collection -> removeCollectionInTransaction(collection)).toCompletable())
                .subscribeOn(YmkDatabase.queryScheduler);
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
                SQLiteDatabase database = YmkDatabase.getReadableDatabase();
                MakeupCollection record = MakeupCollectionDao.getById(YmkDatabase.getReadableDatabase(), guid);
                IAPWebStoreHelper.Payload payload;
                if (record != null) {
                    payload = GsonHelper.GSON.fromJson(record.getCollectionMeta(), IAPWebStoreHelper.Payload.class);
                } else {
                    payload = null;
                }
                // A purchase counts only when sub items are recorded for the guid and a payload
                // was parsed from a stored record. Any other case falls through to false.
                if (!CollectionUtils.isEmpty(MakeupCollectionSubItemDao.getByCollectionGuid(YmkDatabase.getReadableDatabase(), guid)) && payload != null) {
                    if (!TextUtils.isEmpty(subItemGuid)) {
                        return LookDao.exists(database, subItemGuid);
                    }
                    return LookDao.exists(database, payload.subItems.get(0).guid);
                }
                return Boolean.FALSE;
            }
        }).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static boolean setDisplayName(String guid, String name) {
        // The plain name is wrapped in a localized text and stored as its JSON form.
        LocalizedText text = new DeprecatedLocalizedText();
        text.setText(name);
        return setDisplayNameJson(guid, text.toJson().toString());
    }


    public static List<String> getFeatureSpecifiedPaletteIds(BeautyMode mode, PaletteDao.Query query,
            NetworkTaskHelper.NetworkTaskContext context) {
        List<String> paletteIds = filterPaletteIds(PaletteDao.getPaletteIds(YmkDatabase.getReadableDatabaseFor(context), query));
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
            NetworkTaskHelper.NetworkTaskContext context) {
        String skuGuid = metadata.getSkuGuid();
        List<String> typeNames = new ArrayList<>();
        // Type names from every subtype are merged into one query, so palettes are fetched in a
        // single database call.
        for (ItemSubType type : subTypes) {
            typeNames.addAll(type.getFeatureSubtypes());
        }
        // Collections2.filter returns a live view, so it is copied into a new list. Ids that are
        // null or hidden for this SKU are dropped.
        return Lists.newArrayList(Collections2.filter(
                PaletteDao.getPaletteIdsBySubTypes(YmkDatabase.getReadableDatabaseFor(context), skuGuid, typeNames),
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
        Map<String, List<String>> palettesByPattern = PatternLookup.getPaletteIdsByPatterns(database, patternIds);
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
        if (YMKPrimitiveData.SourceType.valueOf(LookDao.get(database, guid).getSource()) == YMKPrimitiveData.SourceType.CUSTOM && result.purchased) {
            LookDao.updateSourceType(database, guid, YMKPrimitiveData.SourceType.MAKEUP_PREMIUM.name());
        }
        // Completes whether or not the source type was changed.
        return io.reactivex.Completable.complete();
    }


    @WorkerThread
    public static void updateColorDatabase(String guid, List<YMKPrimitiveData.ColorData> colors, boolean keepIntensity) {
        SQLiteDatabase database = YmkDatabase.getWritableDatabase();
        List<LookParams> records = LookRepository.getLookParams(database, guid);
        // Incoming colors are matched to stored rows by position, so the update runs only when
        // both lists have the same length. A null list or a count mismatch logs a warning and
        // leaves the rows untouched.
        if (colors != null && colors.size() == records.size()) {
            try {
                // All rows for the guid are deleted before the rewritten ones are inserted. A
                // failure after this point is rethrown unchecked once the delete has already been
                // issued.
                LookRepository.deleteBySetGuid(database, guid);
                for (int i = 0; i < colors.size(); i++) {
                    // The mask keeps only the low 24 bits, so alpha is dropped, and %06X pads with
                    // zeros to six uppercase hex digits. For example, 0xFF112233 becomes "112233"
                    // and 0x0000ABCD becomes "00ABCD".
                    String color = String.format("%06X", Integer.valueOf(0xffffff & colors.get(i).getColor()));
                    LookParams record = records.get(i);
                    // A shimmer intensity of -1 keeps the stored extra text as is. Any other value
                    // requires the stored extra to parse as a JSON object. Both shimmer fields are
                    // written as strings.
                    String extra = colors.get(i).getShimmerIntensity() != -1
                            ? new JSONObject(record.getDalveTro()).put("shimmer_intensity", String.valueOf(colors.get(i).getShimmerIntensity()))
                            .put("is_shimmer", String.valueOf(colors.get(i).isShimmer())).toString() : record.getDalveTro();
                    // Each new row is built from the old record, so fields other than color,
                    // intensity and extra carry over. With keepIntensity the stored intensity
                    // string is reused instead of the incoming number.
                    LookRepository.insert(database,
                            new LookParams.LookParamsBuilder(record).setPosition(color).setColoringSection(keepIntensity ? records.get(i).getColoringSection() : "" + colors.get(i).getIntensity()).setDalveTro(extra)
                            .build());
                }
            } catch (Throwable t) {
                throw Exceptions.asRuntime(t);
            }
            return;
        }
        Log.warn("PanelDataCenter", "updateColorDatabase failed");
    }


    public static String getCollectionGuid(IAPListingHelper.CollectionEntry item) {
        return item.getPayload().collectionGUID;
    }


    public static io.reactivex.CompletableSource updateSourceTypeInTransaction(SQLiteDatabase database, String guid,
            IAPUtils.PurchaseResult result) throws Exception {
        // Deferred so the source type check and update run inside a transaction on the given
        // database, one per subscription.
        return io.reactivex.Completable.defer(() -> (io.reactivex.Completable) CursorUtils.callInTransaction(database, () -> updateSourceTypeIfPurchased(database, guid, result)));
    }


    public static io.reactivex.Completable prepareItem(String guid) {
        // Overloads without a context use the network task manager's default context.
        return prepareItem(guid, NetworkTaskHelper.defaultContext());
    }


    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PaletteData findPalette(String guid) {
        return findPalette(guid, NetworkTaskHelper.defaultContext());
    }


    @WorkerThread
    public static List<String> getPaletteIdsByIndexes(String guid, List<Integer> indexes) {
        return getPaletteIdsByIndexes(guid, indexes, NetworkTaskHelper.defaultContext());
    }


    @WorkerThread
    public static String getPaletteId(BeautyMode mode, YMKPrimitiveData.SourceType type, int index) {
        // Offset 0 means the palette at the given index is taken without shifting.
        return getPaletteId(mode, type, index, 0);
    }


    @WorkerThread
    public static List<String> getPaletteIdsByIndexes(String guid, List<Integer> indexes,
            NetworkTaskHelper.NetworkTaskContext context) {
        return PatternLookup.getIdsByIndexes(YmkDatabase.getReadableDatabaseFor(context), guid, indexes);
    }


    public static ListenableFuture applyExportedSession(EditSession session, Exporter.Result result)
            throws Exception {
        return getDataEditFuture(session.getLookSettings(), result);
    }


    /**
     * Entries are matched by guid, so the set must hold guid strings.
     */
    public static boolean isNotInSet(Set set, MakeupCollectionSubItem entry) {
        return !set.contains(entry.getGuid());
    }


    public static void updatePatternValue(String guid, String key, String value) {
        PatternLookup.updateValue(YmkDatabase.getWritableDatabase(), guid, key, value);
    }


    @WorkerThread
    public static String getPaletteId(BeautyMode mode, YMKPrimitiveData.SourceType type, int index, int offset) {
        return getPaletteId(mode, type, index, offset, NetworkTaskHelper.defaultContext());
    }


    @WorkerThread
    public static YMKPrimitiveData.PaletteData getPalette(String guid) {
        return getPalette(guid, NetworkTaskHelper.defaultContext());
    }


    public static void updatePatternAttributes(String guid, String key, PatternData.PatternParams attributes) {
        PatternLookup.updateAttributes(YmkDatabase.getReadableDatabase(), guid, key, attributes);
    }


    @WorkerThread
    public static String getPaletteId(BeautyMode mode, YMKPrimitiveData.SourceType type, int index, int offset,
            NetworkTaskHelper.NetworkTaskContext context) {
        // The mode is stored by feature name and the source type by its enum name, so renaming
        // either enum constant changes which rows match.
        return PaletteDao.getPaletteId(YmkDatabase.getReadableDatabaseFor(context), TemplateConsts.getFeatureName(mode), type.name(), index, offset);
    }


    @WorkerThread
    public static List<OverlayItem> getOverlayItems(String guid, NetworkTaskHelper.NetworkTaskContext context) {
        return OverlayDao.getItems(YmkDatabase.getReadableDatabaseFor(context), guid);
    }


    public static Integer identity(Integer integer) {
        return integer;
    }


    /** Stores a downloaded look's new (selected) flag in its IsNew column, on the query thread. */
    public static void updateNewFlag(YMKPrimitiveData.LookData look, boolean isNew) {
        final String guid = look.getGuid();
        Completable.fromAction(() -> LookDao.updateSelected(YmkDatabase.getWritableDatabase(), guid, isNew))
                .subscribeOn(YmkDatabase.queryScheduler)
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger);
    }

    @WorkerThread
    public static boolean updateLookFlag(String guid, boolean flag) {
        // The flag is stored as the text "true" or "false".
        return LookDao.updateFlag(YmkDatabase.getWritableDatabase(), guid, String.valueOf(flag));
    }


    public static Single<YMKPrimitiveData.PaletteData> getPaletteAsync(String guid) {
        return getPaletteAsync(guid, NetworkTaskHelper.defaultContext());
    }


    /**
     * A null item id is treated as not visible.
     */
    public static boolean isVisibleItem(String skuGuid, String itemGuid) {
        return itemGuid != null && !SkuManager2.getInstance().isHidden(skuGuid, itemGuid);
    }


    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getLipstickStyle(String guid) {
        return getLipstickStyle(guid, NetworkTaskHelper.defaultContext());
    }


    public static YMKPrimitiveData.PaletteData loadPalette(String guid, NetworkTaskHelper.NetworkTaskContext context)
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
        deleteItems(guids, NetworkTaskHelper.defaultContext());
    }


    @WorkerThread
    public static void updatePaletteFlag(String guid, boolean flag) {
        updatePaletteFlag(guid, flag, NetworkTaskHelper.defaultContext());
    }


    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getPaletteLipstickStyle(String guid) {
        return getPaletteLipstickStyle(guid, NetworkTaskHelper.defaultContext());
    }


    public static List loadPatternPaletteIds(String guid, YMKPrimitiveData.SourceType type,
            NetworkTaskHelper.NetworkTaskContext context) throws Exception {
        return getPatternPaletteIds(guid, type, context);
    }


    public static List loadMasks(String guid) throws Exception {
        return getMasks(guid);
    }


    public static YMKPrimitiveData.LipstickStyle getLipstickStyle(PatternData.PatternParams attributes) {
        return getLipstickStyle(attributes, NetworkTaskHelper.defaultContext());
    }

    /** The lipstick style the pattern's attributes name (their lipstick_style); null when it is not stored. */
    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getLipstickStyle(PatternData.PatternParams attributes, NetworkTaskContext context) {
        return getLipstickStyle(attributes.getLipstickStyle(), context);
    }


    @NonNull
    @WorkerThread
    public static List<String> getPatternPaletteIds(String guid, @Nullable YMKPrimitiveData.SourceType type) {
        return getPatternPaletteIds(guid, type, NetworkTaskHelper.defaultContext());
    }


    public static List loadLinkedPaletteIds(String guid, String key, NetworkTaskHelper.NetworkTaskContext context)
            throws Exception {
        return getLinkedPaletteIds(guid, key, context);
    }


    @WorkerThread
    public static boolean setPaletteState(String guid, boolean state) {
        return setPaletteState(guid, state, NetworkTaskHelper.defaultContext());
    }


    @WorkerThread
    public static void updatePatternFlag(String guid, boolean flag) {
        updatePatternFlag(guid, flag, NetworkTaskHelper.defaultContext());
    }


    @NonNull
    @WorkerThread
    public static List<String> getPatternPaletteIds(String guid, @Nullable YMKPrimitiveData.SourceType type,
            NetworkTaskHelper.NetworkTaskContext context) {
        // A null or empty guid returns a new empty list without touching the database.
        return !TextUtils.isEmpty(guid) ? PatternLookup.getPaletteIds(YmkDatabase.getReadableDatabaseFor(context), guid, type) : new ArrayList<>();
    }


    @WorkerThread
    public static boolean hasPalettes(BeautyMode mode, YMKPrimitiveData.SourceType type) {
        // True when at least one palette exists for the mode's feature name and this source type.
        return PaletteRepository.count(YmkDatabase.getReadableDatabase(), TemplateConsts.getFeatureName(mode), type.name()) > 0;
    }


    public static List loadPaletteIdsByKeys(String first, String second, String third) throws Exception {
        return getPaletteIdsByKeys(first, second, third);
    }


    @WorkerThread
    public static boolean setPaletteState(String guid, boolean state, NetworkTaskHelper.NetworkTaskContext context) {
        // The flag is stored as the text "true" or "false".
        return PaletteRepository.updateFlag(YmkDatabase.getWritableDatabaseFor(context), guid, String.valueOf(state));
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
        return !TextUtils.isEmpty(guid) ? PatternLookup.getSubPaletteIds(YmkDatabase.getReadableDatabase(), guid, key, type) : new ArrayList<>();
    }


    public static io.reactivex.CompletableSource deleteLooksCompletable(List list) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> deleteLooks(list));
    }


    public static MakeupItemMetadata loadMakeupInfo(String guid) throws Exception {
        return getMakeupInfo(guid);
    }


    /** The makeup item's metadata as the item cache keeps it; null when it is not cached. */
    @WorkerThread
    public static MakeupItemMetadata getMakeupInfo(String guid) {
        return MakeupItemApi.findByGuid(YmkDatabase.getReadableDatabase(), guid);
    }


    @WorkerThread
    public static void removePalette(String guid) {
        removePalette(guid, NetworkTaskHelper.defaultContext());
    }


    @WorkerThread
    public static List<String> getColorSetIdsByIndexes(String guid, String key, List<Integer> indexes, @Nullable YMKPrimitiveData.SourceType type) {
        return getColorSetIdsByIndexes(guid, key, indexes, type, NetworkTaskHelper.defaultContext());
    }


    public static List loadPaletteIdsByIndexes(String guid, List indexes) throws Exception {
        return getPaletteIdsByIndexes(guid, indexes);
    }


    @WorkerThread
    public static boolean updatePatternState(String guid, boolean state) {
        // The state is stored as the text "true" or "false".
        return PatternLookup.updateValue(YmkDatabase.getWritableDatabase(), guid, "state", String.valueOf(state)) > 0;
    }


    /** The palette's colour sets (such as "0,2"), of one pattern when patternGuid is given; a list the caller may sort. */
    @WorkerThread
    public static List<String> getColorSetIdsByIds(String paletteGuid, @Nullable String patternGuid, NetworkTaskHelper.NetworkTaskContext context) {
        return new ArrayList<>(PatternLookup.getColorSetIndexes(YmkDatabase.getReadableDatabaseFor(context), paletteGuid, patternGuid));
    }

    @WorkerThread
    public static List<String> getColorSetIdsByIndexes(String guid, String key, List<Integer> indexes, @Nullable YMKPrimitiveData.SourceType type,
            NetworkTaskHelper.NetworkTaskContext context) {
        // A null or empty guid returns a new empty list without querying.
        return !TextUtils.isEmpty(guid) ? PatternLookup.getColorSetIds(YmkDatabase.getReadableDatabaseFor(context), guid, key, type, indexes, null) : new ArrayList<>();
    }


    public static void deleteCollectionItemsInTransaction(Collection collection) throws Exception {
        CursorUtils.runInTransaction(YmkDatabase.getWritableDatabase(), () -> deleteCollectionItems(collection));
    }


    public static Boolean isNotEmptyList(List list) throws Exception {
        return !CollectionUtils.isEmpty(list);
    }


    @WorkerThread
    public static void removePattern(String guid) {
        removePattern(guid, NetworkTaskHelper.defaultContext());
    }


    public static Single<List<String>> getPatternPaletteIdsAsync(String guid, @Nullable YMKPrimitiveData.SourceType type) {
        return getPatternPaletteIdsAsync(guid, type, NetworkTaskHelper.defaultContext());
    }


    public static Boolean hasElements(List list) throws Exception {
        return !CollectionUtils.isEmpty(list);
    }


    public static io.reactivex.Completable updateColors(String guid, String key, List<Integer> colors) {
        return updateColors(guid, key, colors, NetworkTaskHelper.defaultContext());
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
    public static void fillEffectParams(BeautyMode mode, ApplyEffectCtrl.Setting params) {
        preparePatternEffect(mode, params, NetworkTaskHelper.defaultContext());
    }


    @WorkerThread
    public static void updatePatternPalette(YMKPrimitiveData.PatternData pattern, YMKPrimitiveData.PaletteData palette, List<Integer> colors) {
        updatePatternPalette(pattern, palette, colors, NetworkTaskHelper.defaultContext());
    }


    public static io.reactivex.CompletableSource clearItemCompletable(String guid) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> clearItem(guid));
    }


    @WorkerThread
    public static void fillEffectParams(BeautyMode mode, ApplyEffectCtrl.Setting params, SkuMetadata metadata) {
        prepareSkuEffect(mode, params, metadata, NetworkTaskHelper.defaultContext());
    }


    public static Single<List<MakeupCollection>> getPurchaseRecordsAsync() {
        // The query runs on the database scheduler.
        return Single.fromCallable(() -> MakeupCollectionDao.getAll(YmkDatabase.getReadableDatabase())).subscribeOn(YmkDatabase.queryScheduler);
    }


    @WorkerThread
    public static List<String> getPatternIdsBySource(String guid, YMKPrimitiveData.SourceType type) {
        // A null type is passed through as a null source name.
        return (List) PatternLookup.getIdsBySource(YmkDatabase.getReadableDatabase(), guid, type != null ? type.name() : null);
    }


    public static boolean isDefaultLook(@NonNull YMKPrimitiveData.LookData look) {
        return look.getSourceType() == YMKPrimitiveData.SourceType.DEFAULT;
    }


    public static void deletePurchaseRecord(SQLiteDatabase database, String guid) {
        MakeupCollectionDao.deleteByIds(database, Lists.newArrayList(guid));
    }


    public static Boolean loadItemFlag(String guid, boolean flag) throws Exception {
        return hasItemFlag(guid, flag);
    }


    @WorkerThread
    public static List<String> getFeatureIds(int value) {
        return getFeatureIds(value, NetworkTaskHelper.defaultContext());
    }


    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getMasks(String guid) {
        return getMasks(guid, NetworkTaskHelper.defaultContext());
    }


    public static ObservableSource toLookObservable(YMKPrimitiveData.LookData look) throws Exception {
        return Observable.just(PanelItemFactory.createItem(look));
    }


    @WorkerThread
    public static void fillEffectSetting(BeautyMode mode, EffectSetting setting) {
        fillEffectSetting(mode, setting, NetworkTaskHelper.defaultContext());
    }


    public static String getLookDisplayName(YMKPrimitiveData.LookData look) {
        // The original look shows the localized "original" label instead of its stored name.
        return isOriginalLook(look.getGuid()) ? Globals.getInstance().getResources().getString(R.string.common_original) : look.getTitle().get();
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
        return PatternLookup.findPatternPath(YmkDatabase.getReadableDatabaseFor(accessor), id, TemplateConsts.parseIntOrMinusOne(subId));
    }


    public static CompletableSource updateItemsAsync(List list) throws Exception {
        // fromAction defers updateItems until subscription, but with no subscribeOn the work runs
        // on whichever thread subscribes.
        return Completable.fromAction(() -> saveVisibleItems(list));
    }


    public static Boolean hasFavoriteInfo(String guid) throws Exception {
        return FavoriteLookInfoDao.existsByGuid(YmkDatabase.getReadableDatabase(), guid);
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
    public static PatternData getPatternEntry(String id, String subId) {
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
    public static PatternData getPatternEntryWith(String id, String subId, NetworkTaskContext accessor) {
        return PatternLookup.getPattern(YmkDatabase.getReadableDatabaseFor(accessor), id, subId);
    }


    @WorkerThread
    public static boolean itemExists(String guid) {
        return itemExistsWith(guid, NetworkTaskHelper.currentContext());
    }


    public static void clearCollection(Collection collection) throws Exception {
        // All clearing for the collection runs inside one transaction on the writable database.
        CursorUtils.runInTransaction(YmkDatabase.getWritableDatabase(), () -> clearCollectionItems(collection));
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
        return LookType.fromKey(LookCategoryDao.getType(YmkDatabase.getReadableDatabase(), guid));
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
        return PatternLookup.getPatternsForPalette(YmkDatabase.getReadableDatabaseFor(accessor), id);
    }


    public static boolean isNotInCostumeSet(String collectionGuid) {
        // True when the guid is absent from the costume set held by CheckPurchaseTask.instance.
        return !CheckPurchaseTask.INSTANCE.getCollectionGuid().costumes.contains(collectionGuid);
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
        return !CheckPurchaseTask.INSTANCE.getCollectionGuid().completable.contains(collectionGuid);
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
        return !TextUtils.isEmpty(guid) && LookDao.exists(YmkDatabase.getReadableDatabaseFor(accessor), guid);
    }


    public static List<MakeupCollectionSubItem> getAllDownloads() throws Exception {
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


    public static FavoriteLookInfo getSkuInfo(String guid) throws Exception {
        return FavoriteLookInfoDao.existsByGuid(YmkDatabase.getReadableDatabase(), guid) ? new FavoriteLookInfo.Builder(guid).build() : null;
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


    public static List<String> getNamesAgain(String sku) throws Exception {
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
        BackgroundInfoDao.INSTANCE.setDeletedByGuids(YmkDatabase.getReadableDatabase(), collection, false);
    }


    public static Single<List<YMKPrimitiveData.ColorData>> getEffectsAsync(YMKPrimitiveData.PaletteData palette) {
        return loadMasksAsync(palette, NetworkTaskHelper.currentContext());
    }


    /**
     * Records an effect the live camera applies as the mode's live setting: its pattern, palette,
     * source look and payload, then its colours (as ApplyEffectCtrl.ConfigurationExecutor does).
     */
    public static void applyEffectToMode(BeautyMode mode, ApplyEffectCtrl.Setting setting) {
        LiveSettings settings = LiveSettings.getInstance();
        settings.putPrimaryColor(mode, setting.patternId);
        settings.putSecondaryColor(mode, setting.paletteId);
        settings.putTertiaryColor(mode, setting.sourceLook);
        settings.putPayload(mode, setting.payload);
        settings.setEffectsForMode(mode, setting.colors);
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
        EffectPackInfoDao.INSTANCE.setDeleted(YmkDatabase.getReadableDatabase(), collection, false);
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
    public static Object getEffectResult(ApplyEffectCtrl.EffectConfig request) {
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


    public static List<String> getLiveNames() throws Exception {
        // ALL plus LIVE, mirroring getSupportedEditNames for the live camera.
        return getSupportedNames(ImmutableList.of(SupportMode.ALL, SupportMode.LIVE));
    }


    @WorkerThread
    public static Object getEffectResultWith(ApplyEffectCtrl.EffectConfig request, NetworkTaskContext accessor) {
        return createEffectSetting(request, accessor, "");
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
        return FavoriteLookInfoDao.existsByGuid(YmkDatabase.getReadableDatabaseFor(accessor), id);
    }


    @WorkerThread
    public static ApplyEffectCtrl.BuilderFactory getEffectProvider() {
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
        return (List) (FavoriteLookInfoDao.existsByGuid(YmkDatabase.getReadableDatabaseFor(accessor), setGuid)
                ? Collections.singletonList(setGuid) : Collections.emptyList());
    }


    public static Observable<Boolean> hasFileEntriesAsync(String id) {
        return hasFileEntriesAsyncWith(id, NetworkTaskHelper.currentContext());
    }


    public static MakeupCollection getSkuRecord(String guid) throws Exception {
        return MakeupCollectionDao.getById(YmkDatabase.getReadableDatabase(), guid);
    }


    @WorkerThread
    public static ApplyEffectCtrl.BuilderFactory getEffectProviderWith(NetworkTaskContext accessor) {
        // Nothing is queried when the provider is created. Each invocation runs createEffectSetting
        // with the accessor captured now, even if the current context has changed since.
        return query -> createEffectSetting(query, accessor, "");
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


    public static String getListingCollectionGuid(IAPListingHelper.CollectionEntry entry) {
        return entry.getPayload().collectionGUID;
    }


    public static MakeupLookSettings createLookSettings(String guid) throws Exception {
        return MakeupLookSettings.fromGuid(guid);
    }


    public static Completable getEffectsObservable(YMKPrimitiveData.PaletteData palette, String source, BeautyMode mode) {
        // Always applies with PatternSetting.DEFAULT. No custom pattern setting can be passed
        // through this method.
        return applyEffectDetailsAsync(palette, YMKPrimitiveData.PatternData.DEFAULT, source, mode);
    }


    @Deprecated
    @NonNull
    @WorkerThread
    public static List<String> getNamesForSku(SkuMetadata metadata, Iterable<ItemSubType> hardItemType) {
        // Context is taken from the calling thread. The result is annotated NonNull.
        return getNotOwnedItemIds(metadata, hardItemType, NetworkTaskHelper.currentContext());
    }


    public static String getEntryCollectionGuid(IAPListingHelper.CollectionEntry entry) {
        // Same value as getListingCollectionGuid.
        return entry.getPayload().collectionGUID;
    }


    ///////// Sync with Server task /////////
    /** Sync local DB with Server DB for DalveTro related info. */
    public static final class DalveTroSyncTasks {

        // local DB related tasks run on WorkerThread.
        @WorkerThread
        public static Single<String> exportEffectsAsync(@NonNull final List<Effect> effects) {
            return exportEffectsWithManager(effects, NetworkTaskHelper.defaultContext());
        }

        @WorkerThread
        public static Single<String> exportEffectsWithManager(
                @NonNull final List<Effect> effects,
                final NetworkTaskContext ctx) {
            return Single.fromCallable(
                    () -> exportEffectsToDb(effects, ctx))
                    .subscribeOn(YmkDatabase.queryScheduler);
        }

        public static String exportEffectsToDb(
                final List<Effect> effects,
                final NetworkTaskContext ctx) throws Exception {
            // Only the first effect is read here and in saveEffectRecords, and the other entries
            // are ignored. An empty list throws IndexOutOfBoundsException before anything is
            // written.
            PaletteData palette = getPalette(effects.get(0).getPaletteGuid(), false, ctx);
            final String itemParentId = TemplateConsts.toTagName(palette.getBeautyMode());

            final List<LookParams> paramsList = new ArrayList<>();
            final Collection<Integer> shimmerIntensities = new ArrayList<>();
            // Two fresh ids are made. itemGuid is returned to the caller, and paletteGuid links
            // every LookParams row to the Item row.
            final String itemGuid = TemplateUtils.createId();
            final String paletteGuid = TemplateUtils.createId();

            // One LookParams row is built per color, in color order. shimmerIntensities is filled
            // in the same order, so its position i matches palette color index i.
            for (ColorData color : effects.get(0).colors) {
                shimmerIntensities.add(color.getShimmerIntensity());
                JSONObject json = color.getExtra().toJson();
                LookParams params = new LookParams(paletteGuid,
                        itemParentId, TemplateUtils.getColorCode(color),
                        "0", palette.getSource().name(), json.toString(),
                        "", "");
                paramsList.add(params);
            }

            // All rows are built before the transaction starts, so the transaction only performs
            // the inserts.
            final SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(ctx);
            CursorUtils.runInTransaction(db, () ->
                    saveEffectRecords(paramsList, db, itemGuid, paletteGuid, palette, effects, shimmerIntensities)
            );
            return itemGuid;
        }

        /**
         * This must run inside a transaction opened by the caller, so that the LookParams, Item
         * and pattern rows are written together or not at all.
         */
        public static void saveEffectRecords(final List<LookParams> paramsList, final SQLiteDatabase db, final String itemGuid, final String paletteGuid, final PaletteData palette, final List<Effect> effects, final Collection<Integer> shimmerIntensities) {
            for (LookParams params : paramsList) {
                LookRepository.insert(db, params);
            }

            Item item = new Item(itemGuid, paletteGuid, paramsList.size(),
                    "", palette.getName(), palette.getSource().name(), palette.getRank(),
                    0, false, "", TemplateConsts.toTagName(palette.getBeautyMode()),
                    "", "", true);
            // The palette color indices are simply 0..n-1 in color order. For three colors this
            // gives "0, 1, 2".
            ArrayList<Integer> indices = new ArrayList<>();
            for (int i = 0; i < paramsList.size(); i++) {
                indices.add(i);
            }
            // This is a lazy view over the colors and is evaluated when it is joined below. An
            // intensity of -1 is stored as 0. For example, intensities 40, -1, 70 become "40, 0,
            // 70".
            List<Integer> intensities = Lists.transform(effects.get(0).colors, new Function<ColorData, Integer>() {
                @NullableDecl
                @Override
                public Integer apply(@NullableDecl ColorData input) {
                    int value = input.getIntensity();
                    // A null element in colors would throw here, because input is dereferenced
                    // without a check.
                    if (value == -1) {
                        return 0;
                    } else {
                        return value;
                    }
                }
            });
            com.google.gson.JsonObject paramsBuilder = new com.google.gson.JsonObject();
            paramsBuilder.addProperty(
                    "shimmer_intensities",
                    Joiner.on(", ").join(shimmerIntensities));
            PatternData.PatternParams patternParams = new PatternData.PatternParams(paramsBuilder, false);
            PatternData patternData = new PatternData.PatternDataBuilder()
                    .setPatternGuid(effects.get(0).patternGuid)
                    .setPaletteGuid(itemGuid)
                    .setPaletteColorIndex(Joiner.on(", ").join(indices))
                    .setSource(palette.getSource().name())
                    .setColorCount(paramsList.size())
                    .setColorIntensities(Joiner.on(", ").join(intensities))
                    .setHiddenIntensity(effects.get(0).getHiddenIntensity() + "")
                    .setExtraParams(patternParams)
                    .build();
            PaletteRepository.savePalette(db, item, Collections.singletonList(patternData));
        }

        public static void addSkuSetsInTransaction(
                @NonNull final NetworkTaskContext ctx,
                @NonNull final Iterable<Product2> dalveTro,
                final boolean isDeleted) {
            final SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(ctx);
            // All products are processed in one transaction.
            CursorUtils.runInTransaction(db, () -> updateSkuSets(dalveTro, db, isDeleted));
        }

        public static void updateSkuSets(Iterable<Product2> dalveTro, SQLiteDatabase db, boolean isDeleted) {
            for (Product2 product : dalveTro) {
                Log.debug("PanelDataCenter", "dalveTro: " + product.dalveTroId);
                final DalveTro dbDalveTro = DalveTroDao.findDalveTro(db, product.dalveTroId);
                if (dbDalveTro == null) {
                    insertDalveTro(db, product, isDeleted);
                } else if (dbDalveTro.getLastModified() < product.lastModified) {
                    // deleteDalveTro clears the set, its items and its supported patterns before the
                    // full reinsert, so no stale child rows survive.
                    deleteDalveTro(db, product.dalveTroId);
                    // The deleted flag survives a refresh only if the caller asks for it and the
                    // stored row was already deleted. For example, isDeleted true with a stored
                    // row not deleted gives false.
                    final boolean resetDeleted = isDeleted && dbDalveTro.isDeleted();
                    insertDalveTro(db, product, resetDeleted);
                }
            }
        }

        public static Optional<DalveTro> findDalveTroSync(
                @NonNull final NetworkTaskContext ctx,
                @NonNull final String dalveTroId) throws Exception {
            final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(ctx);
            final DalveTro dalveTro = DalveTroDao.findDalveTro(db, dalveTroId);
            // A missing row becomes Optional.absent() instead of null.
            return dalveTro != null ? Optional.of(dalveTro) : Optional.absent();
        }

        @WorkerThread
        public static void deleteDalveTro(@NonNull final SQLiteDatabase db,
                                        @NonNull final String dalveTroId) {
            CursorUtils.runInTransaction(db, () -> deleteDalveTroData(db, dalveTroId));
        }

        /**
         * Deletes every row keyed by dalveTroId from the set, item and supported-pattern tables.
         * Callers wrap this in a transaction so that no partial delete is left behind.
         */
        public static void deleteDalveTroData(SQLiteDatabase db, @NonNull String dalveTroId) {
            DalveTroDao.delete(db, dalveTroId);
            DalveTroItemDao.delete(db, dalveTroId);
            DalveTroSupportedPatternDao.delete(db, dalveTroId);
        }

        public static Map<String, DalveTro> getDalveTroMap() throws Exception {
            return DalveTroDao.queryAll(YmkDatabase.getReadableDatabase());
        }

        public static List<DalveTro> listSkuSets(String vendor) throws Exception {
            return DalveTroDao.queryByType(YmkDatabase.getReadableDatabase(), vendor, null);
        }

        public static Collection<DalveTroItem> listDalveTroItems(String dalveTroId) throws Exception {
            return DalveTroItemDao.queryByDalveTroId(YmkDatabase.getReadableDatabase(), dalveTroId);
        }

        public static Collection<DalveTroSupportedPattern> listDalveTroPatterns(String dalveTroId) throws Exception {
            return DalveTroSupportedPatternDao.queryByDalveTroId(YmkDatabase.getReadableDatabase(), dalveTroId);
        }

        /** Every stored SKU set, by id. */
        public static Single<Map<String, DalveTro>> getAllSkuSets() {
            return getDalveTroMapAsync();
        }

        public static Single<Map<String, DalveTro>> getDalveTroMapAsync() {
            return Single.fromCallable(() -> getDalveTroMap()).subscribeOn(YmkDatabase.queryScheduler);
        }

        public static Single<Optional<DalveTro>> findDalveTroAsync(String dalveTroId) {
            return findDalveTroAsync(dalveTroId, NetworkTaskHelper.defaultContext());
        }

        public static Single<Optional<DalveTro>> findDalveTroAsync(String dalveTroId, NetworkTaskContext ctx) {
            return Single.fromCallable(() -> findDalveTroSync(ctx, dalveTroId)).subscribeOn(YmkDatabase.queryScheduler);
        }

        public static Single<List<DalveTro>> listSkuSetsAsync(String vendor) {
            return Single.fromCallable(() -> listSkuSets(vendor)).subscribeOn(YmkDatabase.queryScheduler);
        }

        public static Single<Collection<DalveTroItem>> listDalveTroItemsAsync(String dalveTroId) {
            return Single.fromCallable(() -> listDalveTroItems(dalveTroId)).subscribeOn(YmkDatabase.queryScheduler);
        }

        public static Single<Collection<DalveTroSupportedPattern>> listDalveTroPatternsAsync(String dalveTroId) {
            return Single.fromCallable(() -> listDalveTroPatterns(dalveTroId)).subscribeOn(YmkDatabase.queryScheduler);
        }

        public static Collection<DalveTroItem> listPatternGuids(@NonNull NetworkTaskContext ctx, List<String> skuGuidList) throws Exception {
            final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(ctx);
            return DalveTroItemDao.queryByDalveTroIds(db, skuGuidList);
        }

        /**
         * Collects sku guids. Because the target is a set, duplicate guids across SkuSets collapse
         * to one entry.
         */
        public static void collectGuid(Set<String> newGuidSet, DalveTroItem dalveTroItem) throws Exception {
            newGuidSet.add(dalveTroItem.getSkuGuid());
        }

        public static Single<Set<String>> fetchPatternGuidSetAsync(List<String> dalveTroIds) {
            return fetchPatternGuidSet(dalveTroIds, NetworkTaskHelper.defaultContext());
        }

        public static Single<Set<String>> fetchPatternGuidSet(final List<String> dalveTroIds, @NonNull final NetworkTaskContext ctx) {
            // A single set is created for each call, and the collected guids are added to it.
            final Set<String> newGuidSet = new HashSet<>();
            return Single.fromCallable(
                    () -> listPatternGuids(ctx, dalveTroIds))
                    .flattenAsObservable(io.reactivex.internal.functions.Functions.identity())
                    .collect(() -> newGuidSet, (s, v) -> collectGuid(s, v))
                    .subscribeOn(YmkDatabase.queryScheduler);
        }

        public static io.reactivex.Completable addSkuSetsAsync(@NonNull final Iterable<Product2> dalveTro, final boolean isDeleted) {
            return addSkuSetsWithManager(dalveTro, isDeleted, NetworkTaskHelper.defaultContext());
        }

        public static io.reactivex.Completable addSkuSetsWithManager(
                @NonNull final Iterable<Product2> dalveTro,
                final boolean isDeleted,
                @NonNull final NetworkTaskContext ctx) {
            Log.debug("PanelDataCenter", "Start addSkuSets");
            return io.reactivex.Completable.fromRunnable(() -> addSkuSetsInTransaction(ctx, dalveTro, isDeleted))
                    .subscribeOn(YmkDatabase.queryScheduler);
        }

        @WorkerThread
        public static void insertDalveTro(SQLiteDatabase db, Product2 product, boolean isDeleted) {
            DalveTroDao.insert(db, new DalveTro.DalveTroBuilder(product.dalveTroId)
                    .setType(product.type)
                    .setVendor(product.vendor)
                    .setCustomerId(product.customerId)
                    .setLastModified(product.lastModified)
                    .setMakeupVersion(product.makeupVersion)
                    .setMetadata(toDalveTroJson(product))
                    .setDeleted(isDeleted)
                    .build());

            for (SkuItem item : product.getItems()) {
                DalveTroItemDao.insert(db, new DalveTroItem.DalveTroItemBuilder(product.dalveTroId)
                        .setSkuGuid(item.skuGuid)
                        .setItemGuid(item.itemGuid)
                        .setMetadata(GsonHelper.gson.toJson(Collections.emptyMap()))
                        .build());
            }

            for (Pattern2 pattern : product.getSupportedPatterns()) {
                DalveTroSupportedPatternDao.insert(db, new DalveTroSupportedPattern.DalveTroSupportedPatternBuilder(product.dalveTroId)
                        .setPatternGuid(pattern.patternGuid)
                        .setMetadata(toPatternJson(pattern))
                        .build());
            }
        }

        public static String toDalveTroJson(final Product2 product) {
            return GsonHelper.gson.toJson(new DalveTro.ShoppingDetails(product.name, product.thumbnail, product.shoppingUrl), DalveTro.ShoppingDetails.class);
        }

        public static String toPatternJson(final Pattern2 pattern) {
            com.google.gson.Gson gson = GsonHelper.gson;
            return gson.toJson(new DalveTroSupportedPattern.PatternDetails(
                    pattern.thumbnail, gson.toJson(pattern.getColorReferences(), ArrayList.class), pattern.ombreRange, pattern.ombreLineOffset), DalveTroSupportedPattern.PatternDetails.class);
        }

        public static io.reactivex.Completable syncDalveTroWithServer(final Iterable<Product2> products) {
            Log.debug("PanelDataCenter", "Start syncDalveTroDBWithServer");
            return io.reactivex.Completable.fromRunnable(() -> syncDalveTroDb(products))
                    .subscribeOn(YmkDatabase.queryScheduler);
        }

        public static void syncDalveTroDb(Iterable<Product2> products) {
            SQLiteDatabase db = YmkDatabase.getWritableDatabase();
            // The whole reconciliation runs in one transaction, so a failure part way leaves the
            // stored SkuSets unchanged.
            CursorUtils.runInTransaction(db, () -> removeStaleSkuSets(db, products));
        }

        /**
         * Reconciles stored SkuSets with the server list. Newer server rows replace stored ones,
         * locally deleted rows that come back are undeleted, and stored rows missing from the list
         * are removed. Rows already flagged deleted and missing from the list are kept.
         */
        public static void removeStaleSkuSets(SQLiteDatabase db, Iterable<Product2> products) {
            final Map<String, DalveTro> dbSkuSets = DalveTroDao.queryAll(db);
            // This is the map's key set, not a copy, so each remove below also drops that entry
            // from dbSkuSets. After the loop, only ids that are absent from products are left, and
            // they can still be looked up.
            final Set<String> dbDalveTroIds = dbSkuSets.keySet();
            for (final Product2 product : products) {
                final DalveTro dbDalveTro = dbSkuSets.get(product.dalveTroId);
                if (dbDalveTro == null) {
                    insertDalveTro(db, product, false);
                } else if (dbDalveTro.getLastModified() < product.lastModified) {
                    deleteDalveTro(db, product.dalveTroId);
                    insertDalveTro(db, product, false);
                    // The id must leave dbDalveTroIds here, or the cleanup loop below would delete
                    // the row that was just reinserted.
                    dbDalveTroIds.remove(product.dalveTroId);
                } else if (dbDalveTro.isDeleted()) {
                    DalveTroDao.resetDeletedFlags(db, Collections.singletonList(product.dalveTroId));
                    dbDalveTroIds.remove(product.dalveTroId);
                } else {
                    // No need to update the DalveTro. Remove it from `dbDalveTroIds`
                    dbDalveTroIds.remove(product.dalveTroId);
                }
            }
            // Delete `DalveTro` not in `products`
            for (final String dalveTroId : dbDalveTroIds) {
                // Only rows not already flagged deleted are removed. A row absent from products
                // but flagged deleted stays in the database.
                if (!dbSkuSets.get(dalveTroId).isDeleted()) {
                    deleteDalveTro(db, dalveTroId);
                }
            }
        }

        public static io.reactivex.Completable updatePatternSupportAsync(final DalveTroSupportedPattern pattern) {
            Log.debug("PanelDataCenter", "updateDalveTroSupportedPattern");
            return io.reactivex.Completable.fromRunnable(() -> updatePatternSupport(pattern))
                    .subscribeOn(YmkDatabase.queryScheduler);
        }

        public static void updatePatternSupport(final DalveTroSupportedPattern pattern) {
            SQLiteDatabase db = YmkDatabase.getWritableDatabase();
            CursorUtils.runInTransaction(db, () -> updatePatternSupportInDb(db, pattern));
        }

        public static void updatePatternSupportInDb(SQLiteDatabase db, DalveTroSupportedPattern pattern) {
            DalveTroSupportedPatternDao.replace(db, pattern);
        }

        /**
         * Rebuilds the pattern details JSON, keeping the existing thumbnail and replacing the
         * color references, ombre range and line offset.
         */
        public static String buildPatternJson(
                final DalveTroSupportedPattern pattern,
                final float ombreLineOffset,
                final float ombreRange,
                final String colorReferences) {
            return GsonHelper.gson.toJson(
                new DalveTroSupportedPattern.PatternDetails(pattern.getDetails().thumbnail, colorReferences, ombreRange, ombreLineOffset),
                DalveTroSupportedPattern.PatternDetails.class);
        }
    }


    public static class TattooMask {

        public final String label;
        public final String guid;
        public final TattooPosition position;
        public final Point pointOne;
        public final Point pointTwo;
        public final Point pointThree;
        public final Point pointFour;
        public final TattooEyeShadowSide secondaryEyeShadowSide;
        public final Point pointFive;
        public final Point pointSix;
        public final Point pointSeven;
        public final int sortOrder;
        public final TattooEyeShadowSide eyeShadowSide;
        public final TattooBlendMode blendMode;
        public final int opacity;

        public TattooMask(String label, String guid, TattooPosition position,
                          Point pointOne, Point pointTwo, Point pointThree,
                          Point pointFour, TattooEyeShadowSide secondaryEyeShadowSide, Point pointFive,
                          Point pointSix, Point pointSeven, int sortOrder,
                          TattooEyeShadowSide eyeShadowSide, TattooBlendMode blendMode, int opacity) {

            this.label = label;
            this.guid = guid;
            this.position = position;
            this.pointOne = pointOne;
            this.pointTwo = pointTwo;
            this.pointThree = pointThree;
            this.pointFour = pointFour;
            this.secondaryEyeShadowSide = secondaryEyeShadowSide;
            this.pointFive = pointFive;
            this.pointSix = pointSix;
            this.pointSeven = pointSeven;
            this.sortOrder = sortOrder;
            this.eyeShadowSide = eyeShadowSide;
            this.blendMode = blendMode;
            this.opacity = opacity;
        }

        /**
         * Matching ignores case. Any unrecognised label falls back to BOTH, and a null label
         * throws NullPointerException.
         */
        public static TattooEyeShadowSide parseEyeShadowSide(String label) {
            if (label.equalsIgnoreCase(TattooEyeShadowSide.BOTH.name())) {
                return TattooEyeShadowSide.BOTH;
            } else if (label.equalsIgnoreCase(TattooEyeShadowSide.LEFT.name())) {
                return TattooEyeShadowSide.LEFT;
            } else if (label.equalsIgnoreCase(TattooEyeShadowSide.RIGHT.name())) {
                return TattooEyeShadowSide.RIGHT;
            } else {
                return TattooEyeShadowSide.BOTH;
            }

        }

        /**
         * Matching ignores case. An unrecognised label gives NONE, and null throws
         * NullPointerException.
         */
        public static TattooPosition parsePosition(String label) {

            if (label.equalsIgnoreCase(TattooPosition.LEFT.name())) {
                return TattooPosition.LEFT;
            } else if (label.equalsIgnoreCase(TattooPosition.RIGHT.name())) {
                return TattooPosition.RIGHT;
            } else if (label.equalsIgnoreCase(TattooPosition.UPPER.name())) {
                return TattooPosition.UPPER;
            } else if (label.equalsIgnoreCase(TattooPosition.LOWER.name())) {
                return TattooPosition.LOWER;
            } else {
                return TattooPosition.NONE;
            }
        }

        /**
         * Matching ignores case. An unrecognised label gives NORMAL_ON_SKIN, and null throws
         * NullPointerException.
         */
        public static TattooBlendMode parseBlendMode(String label) {
            if (label.equalsIgnoreCase(TattooBlendMode.NORMAL_ON_SKIN.name())) {
                return TattooBlendMode.NORMAL_ON_SKIN;
            } else if (label.equalsIgnoreCase(TattooBlendMode.NORMAL.name())) {
                return TattooBlendMode.NORMAL;
            } else if (label.equalsIgnoreCase(TattooBlendMode.MULTIPLY_ON_SKIN.name())) {
                return TattooBlendMode.MULTIPLY_ON_SKIN;
            } else if (label.equalsIgnoreCase(TattooBlendMode.MULTIPLY.name())) {
                return TattooBlendMode.MULTIPLY;
            } else if (label.equalsIgnoreCase(TattooBlendMode.NATURE_ON_SKIN.name())) {
                return TattooBlendMode.NATURE_ON_SKIN;
            } else if (label.equalsIgnoreCase(TattooBlendMode.NATURE.name())) {
                return TattooBlendMode.NATURE;
            } else {
                return TattooBlendMode.NORMAL_ON_SKIN;
            }
        }

        /**
         * The codes are fixed explicitly and do not come from ordinal(), so reordering the enum
         * does not change them. They currently match declaration order 0 to 5, and null maps to 0,
         * the same code as NORMAL_ON_SKIN.
         */
        public static int blendModeCode(TattooBlendMode blendMode) {
            if (blendMode == TattooBlendMode.NORMAL_ON_SKIN) {
                return 0;
            } else if (blendMode == TattooBlendMode.NORMAL) {
                return 1;
            } else if (blendMode == TattooBlendMode.MULTIPLY_ON_SKIN) {
                return 2;
            } else if (blendMode == TattooBlendMode.MULTIPLY) {
                return 3;
            } else if (blendMode == TattooBlendMode.NATURE_ON_SKIN) {
                return 4;
            } else if (blendMode == TattooBlendMode.NATURE) {
                return 5;
            } else {
                return 0;
            }
        }

        public Point getPointFive() {
            return pointFive;
        }

        public Point getPointSeven() {
            return pointSeven;
        }

        public Point getPointSix() {
            return pointSix;
        }

        public Point getPointFour() {
            return pointFour;
        }

        public Point getPointOne() {
            return pointOne;
        }

        public Point getPointThree() {
            return pointThree;
        }

        public Point getPointTwo() {
            return pointTwo;
        }

        public TattooPosition getPosition() {
            return position;
        }

        public String getGuid() {
            return guid;
        }

        public TattooBlendMode getBlendMode() {
            return blendMode;
        }

        public int getOpacity() {
            return opacity;
        }

        public TattooEyeShadowSide getEyeShadowSide() {
            return eyeShadowSide;
        }

        // The eye anchors are the first four points, in template order: eyeleft, eyetop,
        // eyeright, eyebottom (TemplateUtils.getTattooMasks).
        public Point getEyeLeft() {
            return pointOne;
        }

        public Point getEyeTop() {
            return pointTwo;
        }

        public Point getEyeRight() {
            return pointThree;
        }

        public Point getEyeBottom() {
            return pointFour;
        }

        public enum TattooPosition {
            LEFT,
            RIGHT,
            UPPER,
            LOWER,
            NONE
        }

        public enum TattooEyeShadowSide {
            BOTH,
            LEFT,
            RIGHT
        }

        public enum TattooBlendMode {
            NORMAL_ON_SKIN,
            NORMAL,
            MULTIPLY_ON_SKIN,
            MULTIPLY,
            NATURE_ON_SKIN,
            NATURE
        }


    }


    @Deprecated
    public static class LegacyLocalizedText extends LocalizedText {
    }


    public enum ImageType {
        THUMBNAIL,
        PREVIEW_IMAGE,
        INPLACE;
    }


    public static SingleSource createIapTask(MakeupLookSettings settings) throws Exception {
        return Single.fromFuture(IAPUtils.queryPurchaseStatus(settings)).subscribeOn(YmkDatabase.queryScheduler);
    }


    public static Observable<Boolean> createBooleanTask(boolean z, String str) {
        return fetchPatternStatus(z, str, NetworkTaskHelper.defaultContext());
    }


    /**
     * Returns the raw intensity. Unlike saveEffectRecords, -1 is not mapped to 0 here.
     */
    public static Integer getIntensityValue(ColorData colorData) {
        return colorData.getIntensity();
    }


    public static String getCollectionGuid3(IAPListingHelper.CollectionEntry collectionEntry) {
        return collectionEntry.getPayload().collectionGUID;
    }


    /** The look stored under the name; the default look when there is none (getBeautyModeInfo). */
    @NonNull
    @WorkerThread
    public static YMKPrimitiveData.LookData getLook(String guid, NetworkTaskContext context) {
        return getBeautyModeInfo(guid, context);
    }

    @NonNull
    @WorkerThread
    public static YMKPrimitiveData.LookData getLookInfo(String guid, NetworkTaskContext context) {
        return getLook(guid, context);
    }

    /** The look's stored name (localized JSON); "" when the look is not stored. */
    @WorkerThread
    public static String getLookName(String guid) {
        LookInfo look = LookDao.get(YmkDatabase.getReadableDatabase(), guid);
        return look != null && look.getName() != null ? look.getName() : "";
    }

    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PatternData getPatternById(String guid) {
        return getPattern(guid);
    }

    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PatternData queryPatternInfo(String guid, NetworkTaskContext context) {
        return getPattern(guid, context);
    }

    @WorkerThread
    public static YMKPrimitiveData.PaletteData queryPalette(String guid, Boolean withColors) {
        return getPalette(guid, withColors, NetworkTaskHelper.defaultContext());
    }

    /** The colors of the palette's color set (its ColorInfo rows), in stored order. */
    @WorkerThread
    public static List<ColorData> getColorsOfPalette(String paletteId) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        Item palette = PaletteRepository.getItem(db, paletteId);
        String colorSet = palette != null && !TextUtils.isEmpty(palette.getName()) ? palette.getName() : paletteId;
        return TemplateUtils.toColorDataList(LookRepository.getLookParams(db, colorSet));
    }

    /** The colors of the palette's color set in the channel's database, in stored order. */
    @WorkerThread
    public static List<ColorData> getColorsOfPalette(String paletteId, NetworkTaskContext context) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(context);
        Item palette = PaletteRepository.getItem(db, paletteId);
        String colorSet = palette != null && !TextUtils.isEmpty(palette.getName()) ? palette.getName() : paletteId;
        return TemplateUtils.toColorDataList(LookRepository.getLookParams(db, colorSet));
    }

    @WorkerThread
    public static List<ColorData> getColorsOfPalette(YMKPrimitiveData.PaletteData palette, NetworkTaskContext context) {
        return getColorsOfPalette(palette.getGuid(), context);
    }

    @WorkerThread
    public static List<ColorData> getPaletteColors(YMKPrimitiveData.PaletteData palette, NetworkTaskContext context) {
        return getColorsOfPalette(palette, context);
    }

    public static boolean isDefaultSourceType(@NonNull YMKPrimitiveData.LookData look) {
        return isDefaultLook(look);
    }

    /** The palettes the pattern stores under one palette color index (key). */
    @WorkerThread
    public static List<String> getLinkedPaletteIds(String guid, String key, NetworkTaskContext context) {
        return PatternLookup.getSubPaletteIds(YmkDatabase.getReadableDatabaseFor(context), guid, key, null);
    }

    @WorkerThread
    public static List<String> queryPaletteIds(BeautyMode mode, PaletteDao.Query query, NetworkTaskContext context) {
        return getFeatureSpecifiedPaletteIds(mode, query, context);
    }

    /** The palettes of the mode's template tag from one source, from position index on. */
    @WorkerThread
    public static List<String> getPaletteIds(BeautyMode mode, YMKPrimitiveData.SourceType type, int index, NetworkTaskContext context) {
        return PaletteDao.getPaletteIds(YmkDatabase.getReadableDatabaseFor(context), TemplateConsts.toTagName(mode), type.name(), index);
    }

    @WorkerThread
    public static List<String> getPaletteIds(BeautyMode mode, YMKPrimitiveData.SourceType type) {
        return getPaletteIds(mode, type, 0, NetworkTaskHelper.defaultContext());
    }

    /** The color sets (PaletteInfo.ColorSetGUID) of those palettes, in the same order. */
    @WorkerThread
    public static List<String> getPaletteColorSetIds(BeautyMode mode, YMKPrimitiveData.SourceType type, int index, NetworkTaskContext context) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(context);
        List<String> result = new ArrayList<>();
        for (String paletteId : getPaletteIds(mode, type, index, context)) {
            Item palette = PaletteRepository.getItem(db, paletteId);
            if (palette != null && !TextUtils.isEmpty(palette.getName())) {
                result.add(palette.getName());
            }
        }
        return result;
    }

    @WorkerThread
    public static List<String> getColorSetIds(BeautyMode mode, NetworkTaskContext context, YMKPrimitiveData.SourceType type) {
        return getPaletteColorSetIds(mode, type, 0, context);
    }

    /** The stored looks, of every source, that support one of the modes. */
    @WorkerThread
    public static List<String> getSupportedNames(Collection<SupportMode> modes) {
        List<String> sources = new ArrayList<>();
        for (YMKPrimitiveData.SourceType source : YMKPrimitiveData.SourceType.values()) {
            sources.add(source.name());
        }
        List<String> modeNames = new ArrayList<>();
        for (SupportMode mode : modes) {
            modeNames.add(mode.name());
        }
        return LookDao.getGuidsBySourcesAndModes(YmkDatabase.getReadableDatabase(), sources, modeNames);
    }

    /** True when a palette or a pattern is stored under the guid. */
    @WorkerThread
    public static boolean hasItemRecords(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return false;
        }
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        return PaletteRepository.hasPalette(db, guid) || PatternRepository.hasPattern(db, guid);
    }

    /** The palette as a beauty group; PaletteData.FALLBACK when it is not stored. */
    @WorkerThread
    public static YMKPrimitiveData.PaletteData getBeautyGroupWith(String setId, Boolean isOriginal, NetworkTaskContext context) {
        return getPalette(setId, isOriginal, context);
    }

    @WorkerThread
    public static YMKPrimitiveData.PaletteData getBeautyGroupWith(String setId, Boolean isOriginal) {
        return getBeautyGroupWith(setId, isOriginal, NetworkTaskHelper.currentContext());
    }

    /** The patterns that use the palette; a null source takes every source. */
    @WorkerThread
    public static List<String> getPaletteIdsByType(String paletteGuid, @Nullable YMKPrimitiveData.SourceType source) {
        return PatternLookup.getPatternGuids(YmkDatabase.getReadableDatabase(), paletteGuid, source != null ? source.name() : null);
    }

    /** The patterns that use the palette in the channel's database; a null source takes every source. */
    @WorkerThread
    public static List<String> getPatternIds(String paletteGuid, @Nullable YMKPrimitiveData.SourceType source,
                                             NetworkTaskHelper.NetworkTaskContext context) {
        return PatternLookup.getPatternGuids(YmkDatabase.getReadableDatabaseFor(context), paletteGuid, source != null ? source.name() : null);
    }

    @WorkerThread
    public static List<String> getPaletteIdsOf(String paletteGuid, @Nullable YMKPrimitiveData.SourceType source,
                                               NetworkTaskHelper.NetworkTaskContext context) {
        return getPatternIds(paletteGuid, source, context);
    }

    /** The color set (ColorSetGUID) of the palette; "" when the palette is not stored. */
    @WorkerThread
    public static String getStringFromDb(String paletteGuid) {
        Item palette = PaletteRepository.getItem(YmkDatabase.getReadableDatabase(), paletteGuid);
        return palette != null && palette.getName() != null ? palette.getName() : "";
    }

    @Nullable
    @WorkerThread
    public static ItemDetails getItemDetailsOf(String patternGuid) {
        return PatternRepository.getItemDetails(YmkDatabase.getReadableDatabase(), patternGuid);
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getMasksOf(String patternGuid) {
        return getMasks(patternGuid);
    }

    /** Stores the look's display name (localized JSON); false when the look is not stored. */
    @WorkerThread
    public static boolean setDisplayNameJson(String guid, String nameJson) {
        boolean renamed = LookDao.updateName(YmkDatabase.getWritableDatabase(), guid, nameJson);
        TemplateUtils.clearCache();
        return renamed;
    }

    @WorkerThread
    public static boolean setJsonValue(String guid, JSONObject nameJson) {
        return setDisplayNameJson(guid, nameJson.toString());
    }

    // ---- the channel-aware forms the one-channel helpers above delegate to ----

    /** The palette; PaletteData.FALLBACK when it is not stored. */
    @WorkerThread
    public static YMKPrimitiveData.PaletteData getPalette(String guid, NetworkTaskContext context) {
        return getPalette(guid, Boolean.FALSE, context);
    }

    /** The palette, or null when it is not stored. */
    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PaletteData findPalette(String guid, NetworkTaskContext context) {
        YMKPrimitiveData.PaletteData palette = getPalette(guid, context);
        return palette == YMKPrimitiveData.PaletteData.FALLBACK ? null : palette;
    }

    public static Single<YMKPrimitiveData.PaletteData> getPaletteAsync(String guid, NetworkTaskContext context) {
        return Single.fromCallable(() -> getPalette(guid, context)).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** Sets the palette's flag (PaletteInfo.Ext3, "true" or "false"). */
    @WorkerThread
    public static void updatePaletteFlag(String guid, boolean flag, NetworkTaskContext context) {
        PaletteRepository.updateFlag(YmkDatabase.getWritableDatabaseFor(context), guid, String.valueOf(flag));
        TemplateUtils.clearCache();
    }

    /** Deletes the palette and the pattern rows that name it. */
    @WorkerThread
    public static void removePalette(String guid, NetworkTaskContext context) {
        PaletteRepository.delete(YmkDatabase.getWritableDatabaseFor(context), guid);
        TemplateUtils.clearCache();
    }

    /** Deletes the pattern, its palette rows and its masks. */
    @WorkerThread
    public static void removePattern(String guid, NetworkTaskContext context) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(context);
        CursorUtils.runInTransaction(db, () -> {
            PatternRepository.delete(db, guid);
            MaskRepository.deleteByPattern(db, guid);
        });
        TemplateUtils.clearCache();
    }

    public static Single<List<String>> getPatternPaletteIdsAsync(String guid, @Nullable YMKPrimitiveData.SourceType type,
                                                                 NetworkTaskContext context) {
        return Single.fromCallable(() -> getPatternPaletteIds(guid, type, context)).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** Stores the color intensities of the pattern (guid) with the palette (key), joined as "40, 60". */
    public static io.reactivex.Completable updateColors(String guid, String key, List<Integer> colors, NetworkTaskContext context) {
        return io.reactivex.Completable.fromAction(() -> PatternLookup.updateColorIntensities(
                YmkDatabase.getWritableDatabaseFor(context), guid, key, Joiner.on(", ").join(colors)))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    /**
     * The palette color index texts ("0", "0, 1", ...) stored for the palette's patterns, each
     * once; with positions, only the ones that name at least one of them.
     */
    @WorkerThread
    public static List<String> getPaletteIdsForColors(String paletteGuid, @Nullable List<Integer> positions) {
        List<String> result = new ArrayList<>();
        for (PatternData row : PatternLookup.getPatternsForPalette(YmkDatabase.getReadableDatabase(), paletteGuid)) {
            String index = row.paletteColorIndex;
            if (TextUtils.isEmpty(index) || result.contains(index)) {
                continue;
            }
            boolean named = positions == null;
            for (String part : index.split(",")) {
                try {
                    named |= positions != null && positions.contains(Integer.parseInt(part.trim()));
                } catch (NumberFormatException ignored) {
                    // Not a position: the text names no color.
                }
            }
            if (named) {
                result.add(index);
            }
        }
        return result;
    }

    @NonNull
    @WorkerThread
    public static YMKPrimitiveData.LookData getLook(String guid) {
        return getLook(guid, NetworkTaskHelper.defaultContext());
    }

    /** The look is installed in the channel's database but marked hidden. */
    @WorkerThread
    public static boolean isLookHidden(String guid, NetworkTaskContext context) {
        LookInfo look = LookDao.get(YmkDatabase.getReadableDatabaseFor(context), guid);
        return look != null && look.isHidden();
    }

    /** The look can't be listed in the channel: it is not installed there, or it is hidden. */
    @WorkerThread
    public static boolean isLookBlocked(String guid, NetworkTaskContext context) {
        LookInfo look = LookDao.get(YmkDatabase.getReadableDatabaseFor(context), guid);
        return look == null || look.isHidden();
    }

    // ---- The channel-bound ("With"/context) forms the wrappers above call ----

    @WorkerThread
    public static String getSkuNameWith(String id, NetworkTaskContext accessor) {
        return getSkuName(id, accessor);
    }

    @WorkerThread
    public static ColoredMaskList getMaskGroupWith(String lookGuid, NetworkTaskContext accessor) {
        return getColoredMasks(lookGuid, accessor);
    }

    public static ListenableFuture<FunStickerTemplate> loadFunStickerWith(String guid, int index, NetworkTaskContext accessor) {
        return loadFunStickerAsync(guid, index, accessor);
    }

    public static Single<List<Integer>> loadPatternIntensitiesAsync(String lookGuid, String patternCode, NetworkTaskContext accessor) {
        return Single.fromCallable(() -> loadPatternIntensities(lookGuid, patternCode, accessor)).subscribeOn(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static List<ColorData> getEffectsForGroupWith(YMKPrimitiveData.PaletteData palette, NetworkTaskContext accessor) {
        return getColorsOfPalette(palette, accessor);
    }

    @WorkerThread
    public static List<ColorData> loadEffectsForGroup(YMKPrimitiveData.PaletteData palette) {
        return getEffectsForGroup(palette);
    }

    /** The colours of a palette (item) id. */
    @WorkerThread
    public static List<ColorData> getEffectsForItemWith(String itemId, NetworkTaskContext accessor) {
        return getColorsOfPalette(itemId, accessor);
    }

    /** The patterns stored for a palette (item), of any source. */
    @WorkerThread
    public static List<String> getNamesForItemWith(String itemId, NetworkTaskContext accessor) {
        return PatternLookup.getPatternGuids(YmkDatabase.getReadableDatabaseFor(accessor), itemId, (String) null);
    }

    @WorkerThread
    public static List<String> getNamesBySourceWith(YMKPrimitiveData.SourceType type, NetworkTaskContext accessor) {
        return LookDao.getNamesBySource(YmkDatabase.getReadableDatabaseFor(accessor), type.name());
    }

    /** The usable patterns of the mode from position index on. */
    @WorkerThread
    public static List<String> getNamesByModeIndexWith(BeautyMode mode, int index, NetworkTaskContext accessor) {
        List<String> names = TemplateDao.getNamesByMode(YmkDatabase.getReadableDatabaseFor(accessor),
                TemplateConsts.toTagName(mode), IAPInfo.getInstance().getSupportMode());
        return index <= 0 ? names : index >= names.size() ? Collections.<String>emptyList() : new ArrayList<>(names.subList(index, names.size()));
    }

    @WorkerThread
    public static boolean itemExistsWith(String guid, NetworkTaskContext accessor) {
        return !TextUtils.isEmpty(guid) && LookDao.exists(YmkDatabase.getReadableDatabaseFor(accessor), guid);
    }

    /** Deletes a look and its effect rows in one transaction. */
    @WorkerThread
    public static void removeBeautyItemWith(YMKPrimitiveData.LookData lookData, NetworkTaskContext accessor) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(accessor);
        final String guid = lookData.getGuid();
        CursorUtils.runInTransaction(db, () -> {
            EffectInfoDao.deleteByLook(db, guid);
            LookDao.delete(db, guid);
        });
    }

    @WorkerThread
    public static List<String> getAllLookIdsWith(BeautyMode mode, boolean isLive, NetworkTaskContext accessor) {
        return getAllLookIds(mode, isLive, accessor);
    }

    /** The effects of a look, from its effect rows in list order. */
    @WorkerThread
    public static List<YMKPrimitiveData.Effect> getEffectsForSourceWith(YMKPrimitiveData.LookData lookData, NetworkTaskContext accessor) {
        final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(accessor);
        List<YMKPrimitiveData.Effect> effects = new ArrayList<>();
        for (String effectId : EffectInfoDao.getIdsByLookId(db, lookData.getGuid())) {
            if (EffectInfoDao.get(db, effectId) != null) {
                effects.add(loadEffect(effectId, accessor));
            }
        }
        return effects;
    }

    /** Reads the look's effects into it (which marks them loaded). */
    @WorkerThread
    public static void loadLookEffects(YMKPrimitiveData.LookData look, NetworkTaskContext accessor) {
        look.setEffects(getEffectsForSourceWith(look, accessor));
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getMasks(String guid, NetworkTaskContext accessor) {
        return getPatternMasks(guid, accessor);
    }

    /** Loads the look's effects before it is applied. */
    public static io.reactivex.Completable prepareItem(String guid, NetworkTaskContext accessor) {
        return io.reactivex.Completable.fromAction(() -> loadLookEffects(getLook(guid, accessor), accessor))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    /** Deletes palettes (items) and their pattern rows in one transaction. */
    @WorkerThread
    public static void deleteItems(List<String> guids, NetworkTaskContext accessor) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(accessor);
        CursorUtils.runInTransaction(db, () -> {
            for (String guid : guids) {
                PatternLookup.deleteByPalette(db, guid);
            }
            PaletteRepository.delete(db, guids);
        });
    }

    /** Keeps the flag in the pattern's extra data. */
    @WorkerThread
    public static void updatePatternFlag(String guid, boolean flag, NetworkTaskContext accessor) {
        PatternLookup.updateValue(YmkDatabase.getWritableDatabaseFor(accessor), guid, "flag", String.valueOf(flag));
    }

    /** Records on the pattern the mode it was last applied in. */
    @WorkerThread
    public static void applyModeItemWith(BeautyMode mode, String itemId, NetworkTaskContext accessor) {
        if (!TextUtils.isEmpty(itemId)) {
            PatternLookup.updateValue(YmkDatabase.getWritableDatabaseFor(accessor), itemId, "applied_mode", TemplateConsts.toTagName(mode));
        }
    }

    /** Deletes a look's effect rows and the look in one transaction. */
    @WorkerThread
    private static void deleteLookRows(SQLiteDatabase db, String guid) {
        CursorUtils.runInTransaction(db, () -> {
            EffectInfoDao.deleteByLook(db, guid);
            LookDao.delete(db, guid);
        });
    }

    /** Whether the palette (isPalette) or the pattern is stored in the channel. */
    @WorkerThread
    public static Boolean fetchPatternStatusSync(boolean isPalette, String id, NetworkTaskContext context) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(context);
        return isPalette ? PaletteRepository.hasPalette(db, id) : PatternRepository.hasPattern(db, id);
    }

    @WorkerThread
    public static void convertDownloadedLookById(NetworkTaskContext context, String lookGuid) {
        deleteLookRows(YmkDatabase.getWritableDatabaseFor(context), lookGuid);
    }

    @WorkerThread
    public static void removeTemplate(String guid) {
        deleteLookRows(YmkDatabase.getWritableDatabase(), guid);
    }

    @WorkerThread
    public static void removeLocalTemplateSync(String guid) {
        deleteLookRows(YmkDatabase.getWritableDatabase(), guid);
    }

    /** Keeps the feature flag (3D effects) in the look's flag column. */
    @WorkerThread
    public static void setFeatureValue(String guid, boolean value) {
        LookDao.updateFlag(YmkDatabase.getWritableDatabase(), guid, String.valueOf(value));
    }

    public static io.reactivex.Completable clearFeatureValueAsync(String guid) {
        return io.reactivex.Completable.fromAction(() -> LookDao.updateFlag(YmkDatabase.getWritableDatabase(), guid, ""));
    }

    /** True when every stored look has its effect rows. */
    public static Single<Boolean> hasAllTemplateIds() {
        return loadLookIds().map(lookIds -> {
            SQLiteDatabase db = YmkDatabase.getReadableDatabase();
            for (String lookId : lookIds) {
                if (EffectInfoDao.getIdsByLookId(db, lookId).isEmpty()) {
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        });
    }

    public static Single<List<String>> loadLookIds() {
        return Single.fromCallable(() -> getSupportedNames(ImmutableList.of(SupportMode.ALL, SupportMode.EDIT, SupportMode.LIVE)))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    /** True when every named look has its effect rows. */
    @WorkerThread
    public static Boolean checkLookNames(List<String> lookNames) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        for (String name : lookNames) {
            if (EffectInfoDao.getIdsByLookId(db, name).isEmpty()) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    @WorkerThread
    public static void updatePaletteColors(String colorSetGuid, List<ColorData> colors, boolean keepIntensity) {
        updateColorDatabase(colorSetGuid, colors, keepIntensity);
    }

    @WorkerThread
    public static List<String> findPaletteGuids(String patternGuid, List<Integer> indexes) {
        return PatternLookup.getIdsByIndexes(YmkDatabase.getReadableDatabase(), patternGuid, indexes);
    }

    public static boolean isPromoted(Set promotedGuids, MakeupCollectionSubItem item) {
        return promotedGuids.contains(item.getGUID()) || promotedGuids.contains(item.getCollectionGUID());
    }

    /** Whether the look is stored, and whether it is downloaded. */
    @WorkerThread
    public static Pair<Boolean, Boolean> checkTemplateStateSync(String guid) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        return Pair.create(LookDao.exists(db, guid), LookDao.isDownloaded(db, guid));
    }

    /** Drops the cached templates after looks changed. */
    public static void applyColorList(List<String> guids) {
        if (!CollectionUtils.isEmpty(guids)) {
            TemplateUtils.invalidateCache();
        }
    }

    /** Deletes the colour rows of a colour set. */
    @WorkerThread
    public static void applyColorSet(String colorSetGuid) {
        if (!TextUtils.isEmpty(colorSetGuid)) {
            LookRepository.deleteBySetGuid(YmkDatabase.getWritableDatabase(), colorSetGuid);
        }
    }

    /** Stores the pattern's colour intensities for the palette. */
    @WorkerThread
    public static void setColorSetItems(YMKPrimitiveData.PaletteData palette, YMKPrimitiveData.PatternData pattern, List intensities) {
        PatternLookup.updateColorIntensities(YmkDatabase.getWritableDatabase(), pattern.getGuid(), palette.getGuid(),
                Joiner.on(", ").join((List<?>) intensities));
    }

    @WorkerThread
    public static YMKPrimitiveData.PatternData getColorSetSync(String paletteGuid, NetworkTaskContext context) {
        return getPatternInfo(paletteGuid, context);
    }

    public static io.reactivex.Completable collectInBackground(List<MakeupCollectionSubItem> subItems) {
        return io.reactivex.Completable.fromAction(() -> saveSkuItems(subItems)).subscribeOn(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static MakeupLookSettings getDataEditCenter(String lookName) throws Exception {
        return createLookSettings(lookName);
    }

    /** Renames a look. */
    @WorkerThread
    public static io.reactivex.Completable updateTemplate(SQLiteDatabase database, String lookName, String value) {
        LookDao.updateName(database, lookName, value);
        return io.reactivex.Completable.complete();
    }

    /** The looks one of whose effects uses the palette (as colour set or palette). */
    @WorkerThread
    public static List<String> getLookIdsByPalette(String paletteId, NetworkTaskContext context) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(context);
        List<String> result = new ArrayList<>();
        for (String lookId : getSupportedNames(ImmutableList.of(SupportMode.ALL, SupportMode.EDIT, SupportMode.LIVE))) {
            for (String effectId : EffectInfoDao.getIdsByLookId(db, lookId)) {
                ZendeMex row = EffectInfoDao.get(db, effectId);
                if (row != null && (TextUtils.equals(row.getImageUrl(), paletteId)
                        || TextUtils.equals(ZendeMex.ColorSettings.fromJson(row.getIconPath()).getPaletteGuid(), paletteId))) {
                    result.add(lookId);
                    break;
                }
            }
        }
        return result;
    }

    @WorkerThread
    public static Boolean checkLookIds(List<String> lookIds) {
        return checkLookNames(lookIds);
    }

    /** The sub-items of the lists (or the items given directly), each collection/guid pair once, in order. */
    public static List<MakeupCollectionSubItem> distinctSubItems(List lists) {
        Map<String, MakeupCollectionSubItem> items = new java.util.LinkedHashMap<>();
        for (Object element : lists) {
            Iterable<?> group = element instanceof Iterable ? (Iterable<?>) element : Collections.singletonList(element);
            for (Object o : group) {
                MakeupCollectionSubItem item = (MakeupCollectionSubItem) o;
                String key = item.getCollectionGUID() + "/" + item.getGUID();
                if (!items.containsKey(key)) {
                    items.put(key, item);
                }
            }
        }
        return new ArrayList<>(items.values());
    }

    @WorkerThread
    public static void clearPatternsFlag(String patternId) {
        updatePatternFlag(patternId, false, NetworkTaskHelper.defaultContext());
    }

    /** Stores the look's support mode; with none given, the live flag picks LIVE or EDIT. */
    @WorkerThread
    public static void saveColorSetValue(String lookName, String supportMode, String isLive) {
        String mode = !TextUtils.isEmpty(supportMode) ? supportMode
                : (Boolean.parseBoolean(isLive) ? SupportMode.LIVE : SupportMode.EDIT).name();
        LookDao.updateSupportMode(YmkDatabase.getWritableDatabase(), lookName, mode);
    }

    /** Writes each value of the pattern parameters into the pattern's extra data. */
    @WorkerThread
    public static void saveColorSetBinding(String patternId, String paletteId, PatternData.PatternParams params) {
        if (params == null || params.config == null) {
            return;
        }
        SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        for (Map.Entry<String, com.google.gson.JsonElement> entry : params.config.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                PatternLookup.updateValue(db, patternId, entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    /** Deletes a pattern (template) with its masks; with deleteItems also its palette rows. */
    @WorkerThread
    public static void deleteTemplateAndItems(String templateId, boolean deleteItems, NetworkTaskContext context) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(context);
        CursorUtils.runInTransaction(db, () -> {
            MaskRepository.deleteByPattern(db, templateId);
            if (deleteItems) {
                PatternLookup.deleteByPattern(db, templateId);
            }
            PatternRepository.delete(db, templateId);
        });
    }

    /** The patterns stored for the palette, of a source (null: any). */
    @WorkerThread
    public static List<String> getPaletteColorsByType(String paletteId, @Nullable YMKPrimitiveData.SourceType sourceType, NetworkTaskContext context) {
        return PatternLookup.getPatternGuids(YmkDatabase.getReadableDatabaseFor(context), paletteId, sourceType != null ? sourceType.name() : null);
    }

    @WorkerThread
    public static void updatePatternIntensities(String patternGuid, NetworkTaskContext context, String paletteGuid, List<Integer> intensities) {
        PatternLookup.updateColorIntensities(YmkDatabase.getWritableDatabaseFor(context), patternGuid, paletteGuid,
                Joiner.on(", ").join(Lists.transform(intensities, PanelDataCenter::toIntensityValue)));
    }

    /** An unset (null or negative) intensity is stored as 0. */
    public static String toIntensityValue(Integer intensity) {
        return intensity == null || intensity < 0 ? "0" : String.valueOf(intensity);
    }

    /** The look is stored and has its effect rows. */
    @WorkerThread
    public static boolean isLookItemValid(String guid) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        return LookDao.exists(db, guid) && !EffectInfoDao.getIdsByLookId(db, guid).isEmpty();
    }

    /** Keeps the look's visibility in its flag column; true when the look was updated. */
    @WorkerThread
    public static Boolean setFlagAsync(String id, boolean visible) {
        return LookDao.updateFlag(YmkDatabase.getWritableDatabase(), id, visible ? "1" : "0");
    }

    /** Whether the pattern's stored flag is the given one. */
    @WorkerThread
    public static boolean hasItemFlag(String guid, boolean flag) {
        for (PatternData row : PatternLookup.queryAll(YmkDatabase.getReadableDatabase())) {
            if (TextUtils.equals(row.patternGuid, guid) && row.extraParams != null && row.extraParams.config.has("flag")) {
                return Boolean.parseBoolean(row.extraParams.config.get("flag").getAsString()) == flag;
            }
        }
        return !flag;
    }

    // ---- Preparing the live camera's settings (LiveSettings) for an effect ----

    /** The pattern's data, kept in LiveSettings under its guid. */
    @WorkerThread
    public static void prepareMakeupCamPattern(BeautyMode mode, String patternGuid, NetworkTaskContext context) {
        YMKPrimitiveData.PatternData pattern = getPattern(patternGuid, context);
        if (pattern != null) {
            LiveSettings.getInstance().putAnalysis(patternGuid, pattern);
        }
    }

    @WorkerThread
    public static void prepareMakeupCamMasks(BeautyMode mode, String patternGuid, NetworkTaskContext context) {
        applyPatternMasks(mode, patternGuid, context);
    }

    /** The palette (with its colours) becomes the mode's payload. */
    @WorkerThread
    public static void prepareMakeupCamPalette(BeautyMode mode, String paletteGuid, NetworkTaskContext context) {
        if (!TextUtils.isEmpty(paletteGuid)) {
            LiveSettings.getInstance().putPayload(mode, getPalette(paletteGuid, context));
        }
    }

    /** As prepareMakeupCamPalette; the highlight's palette is the mode's second payload. */
    @WorkerThread
    public static void prepareMakeupCamSubTypePalette(BeautyMode mode, String paletteGuid, ItemSubType subType, NetworkTaskContext context) {
        if (TextUtils.isEmpty(paletteGuid)) {
            return;
        }
        if (subType == ItemSubType.HIGHLIGHT) {
            LiveSettings.getInstance().putSecondaryPayload(mode, getPalette(paletteGuid, context));
        } else {
            LiveSettings.getInstance().putPayload(mode, getPalette(paletteGuid, context));
        }
    }

    @WorkerThread
    public static void applySkuMetadata(BeautyMode mode, SkuMetadata metadata) {
        if (metadata != null) {
            BeautyEffectBuilder.putDefaultSku(mode, metadata);
        }
    }

    /** Reads the look's effects and prepares each effect's pattern and masks. */
    @WorkerThread
    public static void applyLookEffects(YMKPrimitiveData.LookData lookData, NetworkTaskContext context) {
        loadLookEffects(lookData, context);
        for (YMKPrimitiveData.Effect effect : lookData.getEffects()) {
            if (!TextUtils.isEmpty(effect.getPatternGuid())) {
                prepareMakeupCamEffect(effect.getMode(), effect.getPatternGuid(), context);
            }
        }
    }

    /** The usable lipstick patterns of the style, at most count of them. */
    @WorkerThread
    public static List<String> getLipstickGuidsByStyle(YMKPrimitiveData.LipstickStyle.Style style, int count, NetworkTaskContext context) {
        List<String> names = getLipstickNames(style, 0, context);
        return count >= 0 && names.size() > count ? new ArrayList<>(names.subList(0, count)) : names;
    }

    /** A palette or a pattern is stored under the id. */
    @WorkerThread
    public static Boolean checkItemAvailable(String itemId) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        return !TextUtils.isEmpty(itemId) && (PaletteRepository.hasPalette(db, itemId) || PatternRepository.hasPattern(db, itemId));
    }

    /** Deletes a collection row. */
    @WorkerThread
    public static void removeItemById(SQLiteDatabase database, String collectionGuid) {
        MakeupCollectionDao.deleteByIds(database, Lists.newArrayList(collectionGuid));
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getMasksByName(String maskName) {
        return getMasks(maskName);
    }

    /** Keeps the pattern's support flag in its extra data. */
    @WorkerThread
    public static void setFeatureFlag(String patternGuid, boolean flag) {
        PatternLookup.updateValue(YmkDatabase.getWritableDatabase(), patternGuid, "support", String.valueOf(flag));
    }

    /** Keeps the pattern's live (camera) flag in its extra data. */
    @WorkerThread
    public static void setFeatureFlagState(String patternGuid, boolean flag) {
        PatternLookup.updateValue(YmkDatabase.getWritableDatabase(), patternGuid, "live", String.valueOf(flag));
    }

    /** Keeps the look's loaded state in its flag column; true when the look was updated. */
    @WorkerThread
    public static Boolean setBooleanSetting(String guid, boolean loaded) {
        return LookDao.updateFlag(YmkDatabase.getWritableDatabase(), guid, String.valueOf(loaded));
    }

    /** The patterns of the mode's type stored from a source (with the premium ones when asked). */
    @WorkerThread
    public static List<String> getTemplateIdsFrom(BeautyMode mode, YMKPrimitiveData.SourceType source, boolean includePremium, NetworkTaskContext context) {
        return PatternRepository.getIdsByType(YmkDatabase.getReadableDatabaseFor(context), TemplateConsts.getTypeName(mode), source.name(), includePremium);
    }

    /** The filter names that are among the given (live) looks, in filter order. */
    public static List<String> filterSupportedLooks(List<String> filterNames, List lookNames) {
        List<String> result = new ArrayList<>();
        for (String name : filterNames) {
            if (lookNames.contains(name)) {
                result.add(name);
            }
        }
        return result;
    }

    /** The pattern mask indexes of the look's effects of a type (category). */
    @WorkerThread
    public static List<Integer> getPaletteGroupIds(String lookGuid, String category, NetworkTaskContext context) {
        return getMaskIndexes(YmkDatabase.getReadableDatabaseFor(context), lookGuid, category, null);
    }

    /** As getPaletteGroupIds, for the effects drawn with one colour set. */
    @WorkerThread
    public static List<Integer> getColorSetGroup(String lookGuid, String category, String colorSetId) {
        return getMaskIndexes(YmkDatabase.getReadableDatabase(), lookGuid, category, colorSetId);
    }

    private static List<Integer> getMaskIndexes(SQLiteDatabase db, String lookGuid, String category, @Nullable String colorSetId) {
        List<Integer> indexes = new ArrayList<>();
        for (String effectId : EffectInfoDao.getIdsByLookId(db, lookGuid)) {
            ZendeMex row = EffectInfoDao.get(db, effectId);
            if (row != null && TextUtils.equals(row.getLabel(), category)
                    && (colorSetId == null || TextUtils.equals(row.getImageUrl(), colorSetId))) {
                indexes.add(ZendeMex.ColorSettings.fromJson(row.getIconPath()).getPatternMaskIndex());
            }
        }
        return indexes;
    }

    /** The colour set guids of the look's effects. */
    @WorkerThread
    public static List<String> getNamesByKey(String lookGuid) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        List<String> colorSets = new ArrayList<>();
        for (String effectId : EffectInfoDao.getIdsByLookId(db, lookGuid)) {
            ZendeMex row = EffectInfoDao.get(db, effectId);
            if (row != null && !TextUtils.isEmpty(row.getImageUrl())) {
                colorSets.add(row.getImageUrl());
            }
        }
        return colorSets;
    }

    /** Stores an effect row's colours and its palette (a custom palette over that colour set). */
    @WorkerThread
    public static void saveCustomPattern(SQLiteDatabase db, ZendeMex look, Collection<LookParams> colors, ZendeMex.ColorSettings settings) {
        for (LookParams params : colors) {
            LookRepository.insert(db, params);
        }
        PaletteRepository.insert(db, new Item(settings.getPaletteGuid(), look.getImageUrl(), colors.size(),
                new LocalizedString().toJson().toString(), "", SourceType.CUSTOM.name(),
                settings.getIntensity(), 0, false, "", look.getLabel(), "", ""));
    }

    public static Single<List<MakeupCollectionSubItem>> loadCollectionSubItems() {
        return Single.fromCallable(() -> MakeupCollectionSubItemDao.getAll(YmkDatabase.getReadableDatabase()))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static void saveIapCollection(IAPWebStoreHelper.Payload payload, SQLiteDatabase database) {
        saveCollection(payload, database);
    }

    @WorkerThread
    public static void saveSubItemAsync(IAPWebStoreHelper.Payload payload, String subItemGuid) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        CursorUtils.runInTransaction(db, () -> saveSubItem(payload, subItemGuid, db));
    }

    @WorkerThread
    public static void saveCollectionAsync(IAPWebStoreHelper.Payload payload) {
        savePayload(payload);
    }

    @WorkerThread
    public static List<Pair<String, String>> buildPairs(Collection<String> guids, List<String> brandKeys, YMKPrimitiveData.SourceType[] sources) {
        return getLookPairs(guids, brandKeys, sources);
    }

    @WorkerThread
    public static List<String> filterLookIds(List guids, List brandKeys, YMKPrimitiveData.SourceType[] sources) {
        return getAvailableLookItems(guids, brandKeys, sources);
    }

    @WorkerThread
    public static List<String> getAllLookGuids() {
        return getSupportedNames(ImmutableList.of(SupportMode.ALL, SupportMode.EDIT, SupportMode.LIVE));
    }

    /** Puts the palette's colours into the look's effect of the mode. */
    @WorkerThread
    public static void updateTemplateInfo(BeautyMode mode, String lookGuid, YMKPrimitiveData.PaletteData paletteData) {
        applyPaletteToLook(mode, lookGuid, paletteData);
    }

    /** The palette of the mode and source at a display position. */
    @WorkerThread
    public static String getPaletteCacheKey(BeautyMode mode, YMKPrimitiveData.SourceType source, int position) {
        return PaletteDao.getPaletteId(YmkDatabase.getReadableDatabase(), TemplateConsts.toTagName(mode), source.name(), position, 0);
    }

    @WorkerThread
    public static ZenlaViaInfo getItemByName(String key) {
        return getZenlaVia(key);
    }

    /** Deletes a palette's colour rows and pattern rows; unless keepPalette, the palette row too. */
    @WorkerThread
    public static void clearItem(String guid, boolean keepPalette) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        CursorUtils.runInTransaction(db, () -> {
            Item palette = PaletteRepository.getItem(db, guid);
            if (palette != null && !TextUtils.isEmpty(palette.getName())) {
                LookRepository.deleteBySetGuid(db, palette.getName());
            }
            PatternLookup.deleteByPalette(db, guid);
            if (!keepPalette) {
                PaletteRepository.delete(db, guid);
            }
        });
    }

    @WorkerThread
    public static void updatePatternPalette(YMKPrimitiveData.PatternData pattern, YMKPrimitiveData.PaletteData palette,
                                            List<Integer> intensities, NetworkTaskContext context) {
        savePatternRecord(palette, pattern, intensities, context);
    }

    public static boolean isOriginalLook(String guid) {
        return YMKPrimitiveData.LookData.ORIGINAL_LOOK_GUID.equals(guid);
    }

    @WorkerThread
    public static boolean isLookReady(String guid) {
        return isLookItemValid(guid);
    }

    /** Deletes the collections and their sub-items. */
    @WorkerThread
    public static void deleteCollectionItems(Collection collection) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        List<String> ids = Lists.newArrayList((Collection<String>) collection);
        MakeupCollectionSubItemDao.deleteByCollectionIds(db, ids);
        MakeupCollectionDao.deleteByIds(db, ids);
    }

    /** Deletes the collections' sub-items, keeping the collections. */
    @WorkerThread
    public static void clearCollectionItems(Collection collection) {
        MakeupCollectionSubItemDao.deleteByCollectionIds(YmkDatabase.getWritableDatabase(), Lists.newArrayList((Collection<String>) collection));
    }

    @WorkerThread
    public static void removeCollectionInTransaction(Collection<String> collection) {
        CursorUtils.runInTransaction(YmkDatabase.getWritableDatabase(), () -> deleteCollectionItems(collection));
    }

    /** The position of the pattern among the palette's patterns; -1 when it has none. */
    @WorkerThread
    public static int getItemIndexWith(String paletteId, String patternId, NetworkTaskContext context) {
        return PatternLookup.getPatternGuids(YmkDatabase.getReadableDatabaseFor(context), paletteId, (String) null).indexOf(patternId);
    }

    @WorkerThread
    public static LookType findLookType(String guid) {
        return getLookType(guid);
    }

    /** The pattern masks stored under a pattern guid. */
    @WorkerThread
    public static List<YMKPrimitiveData.Mask> loadMasksFromPath(String key, NetworkTaskContext context) {
        return getPatternMasks(key, context);
    }

    /** The palettes of the template tag (first), source (second) and SKU (third, optional). */
    @WorkerThread
    public static List<String> getPaletteIdsByKeys(String tag, String source, String skuGuid) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        List<String> ids = PaletteDao.getPaletteIds(db, tag, source, 0);
        if (TextUtils.isEmpty(skuGuid)) {
            return ids;
        }
        List<String> ofSku = PaletteRepository.getIdsBySkuId(db, Collections.singletonList(skuGuid));
        List<String> result = new ArrayList<>();
        for (String id : ids) {
            if (ofSku.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /** The palette ids that are still stored, each once, in order. */
    @WorkerThread
    public static List<String> filterPaletteIds(List<String> paletteIds) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        List<String> result = new ArrayList<>();
        for (String id : paletteIds) {
            if (!result.contains(id) && PaletteRepository.hasPalette(db, id)) {
                result.add(id);
            }
        }
        return result;
    }

    public static Single<List<String>> getCollectionItems() {
        return Single.fromCallable(() -> {
            List<String> ids = new ArrayList<>();
            for (MakeupCollection collection : MakeupCollectionDao.getAll(YmkDatabase.getReadableDatabase())) {
                ids.add(collection.getCollectionGUID());
            }
            return ids;
        }).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** The SKU's palettes of the sub types that are not hidden for it. */
    @WorkerThread
    public static List<String> getNotOwnedItemIds(SkuMetadata metadata, Iterable<ItemSubType> subTypes, NetworkTaskContext context) {
        return getSkuPaletteIds(metadata, subTypes, context);
    }

    @WorkerThread
    public static void applyMakeupCamEffect(BeautyMode mode, String patternGuid, NetworkTaskContext context) {
        prepareMakeupCamEffect(mode, patternGuid, context);
    }

    /** The stored row of a look in the channel's database; null when it is not stored. */
    @Nullable
    @WorkerThread
    public static LookInfo getLookInfo(NetworkTaskContext context, String guid) {
        return LookDao.get(YmkDatabase.getReadableDatabaseFor(context), guid);
    }

    /** The looks of every source stored in the channel's database, for every support mode. */
    @WorkerThread
    public static List<String> getSupportedNames(NetworkTaskContext context) {
        List<String> sources = new ArrayList<>();
        for (YMKPrimitiveData.SourceType source : YMKPrimitiveData.SourceType.values()) {
            sources.add(source.name());
        }
        return LookDao.getGuidsBySourcesAndModes(YmkDatabase.getReadableDatabaseFor(context), sources,
                Arrays.asList(SupportMode.ALL.name(), SupportMode.EDIT.name(), SupportMode.LIVE.name()));
    }

    /** The saved look the settings came from (their look guid); null for settings made by hand. */
    public static ListenableFuture<FavoriteLookInfo> getDataEditFuture(MakeupLookSettings settings, Exporter.ExportResult exportResult) {
        final String lookGuid = settings.getLookGuid();
        return com.google.common.util.concurrent.Futures.immediateFuture(
                TextUtils.isEmpty(lookGuid) ? null : new FavoriteLookInfo.Builder(lookGuid).build());
    }

    /** Stores a user-made look (folder name as its guid) with its effects. */
    @WorkerThread
    public static void saveUserMadeLook(String lookGuid, Iterable<YMKPrimitiveData.Effect> effects, SQLiteDatabase db,
                                        LocalizedString name, String thumbnail, SupportMode supportMode, String originGuid) {
        addUserMadeLook(lookGuid, effects, db, name, thumbnail, supportMode, originGuid);
    }

    /** The purchase result of the look's settings, applied as updateSourceTypeInTransaction does. */
    public static io.reactivex.CompletableSource updateSourceTypeAsync(SQLiteDatabase database, String guid, Object purchaseResult) throws Exception {
        return updateSourceTypeInTransaction(database, guid, (IAPUtils.PurchaseResult) purchaseResult);
    }

    /** All the SKUs are installed. */
    @WorkerThread
    public static boolean checkSkuAvailability(List<String> skuGuids) {
        return CollectionUtils.isEmpty(skuGuids) || SkuManager2.getInstance().areAvailable(skuGuids, false);
    }

    /** The patterns stored for the palette from a source (null: any), only patternId when one is given. */
    @WorkerThread
    public static List<String> getPaletteColorIds(String paletteId, @Nullable String patternId, @Nullable List<Integer> intensities,
                                                  @Nullable YMKPrimitiveData.SourceType sourceType) {
        List<String> patterns = PatternLookup.getPatternGuids(YmkDatabase.getReadableDatabase(), paletteId,
                sourceType != null ? sourceType.name() : null);
        if (TextUtils.isEmpty(patternId)) {
            return patterns;
        }
        return patterns.contains(patternId) ? Collections.singletonList(patternId) : Collections.<String>emptyList();
    }

    /** The SKU's palettes: all of them for no sub types, else those of the sub types not hidden for it. */
    @WorkerThread
    @SuppressWarnings("unchecked")
    public static List<String> queryPanels(SkuMetadata metadata, List<?> subTypes, NetworkTaskContext context) {
        if (subTypes.isEmpty()) {
            return PaletteRepository.getIdsBySkuId(YmkDatabase.getReadableDatabaseFor(context), Collections.singletonList(metadata.getSkuGuid()));
        }
        return getSkuPaletteIds(metadata, (List<ItemSubType>) subTypes, context);
    }

    /** The pattern names whose pattern rows are installed, each once, in order. */
    @WorkerThread
    public static List<String> filterNames(List<String> names) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        List<String> result = new ArrayList<>();
        for (String name : names) {
            if (!TextUtils.isEmpty(name) && !result.contains(name) && PatternRepository.hasPattern(db, name)) {
                result.add(name);
            }
        }
        return result;
    }

    /** Drops the cached templates of the collections before their rows change. */
    public static io.reactivex.Completable removeColorListAsync(List<String> collectionGuids) {
        return io.reactivex.Completable.fromAction(() -> applyColorList(collectionGuids));
    }

    // ---- What the look lists, the panels and the camera ask of the data center ----

    /** Records the look as a favourite (once); emits its favourite row. */
    public static Single<FavoriteLookInfo> addFavoriteLook(String guid) {
        return Single.fromCallable(() -> {
            final SQLiteDatabase db = YmkDatabase.getWritableDatabase();
            return FavoriteLookInfoDao.existsByGuid(db, guid) ? new FavoriteLookInfo.Builder(guid).build()
                    : FavoriteLookInfoDao.insertByGuid(db, guid);
        }).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** Drops the look from the favourites; emits (removed, look still stored). */
    public static Single<Pair<Boolean, Boolean>> removeFavoriteLook(String guid) {
        return Single.fromCallable(() -> {
            final SQLiteDatabase db = YmkDatabase.getWritableDatabase();
            return Pair.create(FavoriteLookInfoDao.deleteByGuid(db, guid), LookDao.exists(db, guid));
        }).subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Single<Pair<Boolean, Boolean>> checkTemplateStatus(String guid) {
        return checkTemplateStateAsync(guid);
    }

    /** Deletes a look with its effect rows and favourite row; emits (deleted, was a favourite). */
    public static Single<Pair<Boolean, Boolean>> deleteLook(String guid) {
        return Single.fromCallable(() -> {
            final SQLiteDatabase db = YmkDatabase.getWritableDatabase();
            final boolean wasFavorite = FavoriteLookInfoDao.existsByGuid(db, guid);
            FavoriteLookInfoDao.deleteByGuid(db, guid);
            deleteLookRows(db, guid);
            return Pair.create(Boolean.TRUE, wasFavorite);
        }).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** Deletes a look of a collection (its rows; the collection keeps its sub-items). */
    public static io.reactivex.Completable deleteCollectionLook(String guid) {
        return io.reactivex.Completable.fromAction(() -> deleteLookRows(YmkDatabase.getWritableDatabase(), guid))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    public static io.reactivex.Completable removeLocalTemplate(String guid) {
        return io.reactivex.Completable.fromAction(() -> removeLocalTemplateSync(guid)).subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Observable<Boolean> favoriteExists(String guid) {
        return Observable.fromCallable(() -> FavoriteLookInfoDao.existsByGuid(YmkDatabase.getReadableDatabase(), guid))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Observable<Boolean> getFavoriteAsync(String guid) {
        return favoriteExists(guid);
    }

    /** The favourite looks of every support mode. */
    public static Single<List<String>> getFavoriteLookGuids() {
        return Single.fromCallable(() -> (List<String>) new ArrayList<>(FavoriteLookInfoDao.getGuidsBySupportModes(
                YmkDatabase.getReadableDatabase(), ImmutableList.of(SupportMode.ALL, SupportMode.EDIT, SupportMode.LIVE))))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Single<Boolean> hasFavoriteLook() {
        return getFavoriteLookGuids().map(guids -> !guids.isEmpty());
    }

    /** The look can be used in the live camera (its support mode is LIVE or ALL). */
    public static Single<Boolean> isLiveLook(String guid) {
        return Single.fromCallable(() -> {
            final SupportMode mode = SupportMode.fromXml(LookDao.getSupportMode(YmkDatabase.getReadableDatabase(), guid));
            return mode == SupportMode.LIVE || mode == SupportMode.ALL;
        }).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** Makes the looks usable in the live camera too. */
    @WorkerThread
    public static void updateLiveLooks(List<String> guids) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        for (String guid : guids) {
            LookDao.updateSupportMode(db, guid, SupportMode.ALL.name());
        }
    }

    @WorkerThread
    public static boolean isLookValid(String guid) {
        return isLookItemValid(guid);
    }

    @WorkerThread
    public static void setLookVisible(String guid, boolean visible) {
        setFlagAsync(guid, visible);
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Effect> getEffects(YMKPrimitiveData.LookData look) {
        return getEffectsForSource(look);
    }

    @WorkerThread
    public static String getCustomBackground(YMKPrimitiveData.LookData look) {
        return getCustomBackgroundPath(look);
    }

    @WorkerThread
    public static YMKPrimitiveData.LookData getLookData(String guid) {
        return getLook(guid);
    }

    @WorkerThread
    public static YMKPrimitiveData.LookData queryLook(String guid) {
        return getLook(guid);
    }

    @WorkerThread
    public static LookType queryLookType(String guid) {
        return getLookType(guid);
    }

    public static String getDisplayName(YMKPrimitiveData.LookData look) {
        return getLookDisplayName(look);
    }

    /** The look as one answer (the camera's look items wait for it or chain on its success). */
    public static Single<YMKPrimitiveData.LookData> getBeautyItemAsync(String guid) {
        return getLookAsync(guid).firstOrError();
    }

    public static Single<YMKPrimitiveData.LookData> getBeautyItemAsyncWith(String guid, NetworkTaskContext context) {
        return getLookAsyncWith(guid, context).firstOrError();
    }

    // palettes and patterns

    @WorkerThread
    public static List<ColorData> getColors(YMKPrimitiveData.PaletteData palette) {
        return getColorsOfPalette(palette, NetworkTaskHelper.defaultContext());
    }

    @WorkerThread
    public static List<ColorData> getColors(YMKPrimitiveData.PaletteData palette, NetworkTaskContext context) {
        return getColorsOfPalette(palette, context);
    }

    @WorkerThread
    public static List<ColorData> getColorList(YMKPrimitiveData.PaletteData palette) {
        return getColors(palette);
    }

    /** Copies of the palette's colours (edits to them leave the stored ones alone). */
    @WorkerThread
    public static List<ColorData> copyColors(YMKPrimitiveData.PaletteData palette) {
        return copyColors(getColors(palette));
    }

    public static List<ColorData> copyColors(List<ColorData> colors) {
        List<ColorData> copies = new ArrayList<>();
        for (ColorData color : colors) {
            copies.add(new ColorData(color));
        }
        return copies;
    }

    public static List<ColorData> toColorList(List<ColorData> colors) {
        return copyColors(colors);
    }

    /** The colour guids of a palette, in order. */
    @WorkerThread
    public static List<String> getColorGuids(String paletteGuid) {
        List<String> guids = new ArrayList<>();
        for (ColorData color : getColorsOfPalette(paletteGuid)) {
            guids.add(color.getGuid());
        }
        return guids;
    }

    @WorkerThread
    public static PatternData.PatternParams getPatternParams(String patternGuid, String paletteGuid) {
        return getPatternParams(patternGuid, paletteGuid, NetworkTaskHelper.defaultContext());
    }

    @WorkerThread
    public static PatternData.PatternParams getPatternParams(String patternGuid, String paletteGuid, NetworkTaskContext context) {
        return PatternLookup.getPatternParams(YmkDatabase.getReadableDatabaseFor(context), patternGuid, paletteGuid);
    }

    /**
     * The palette colour indexes the pattern's row for the palette names (PaletteColorIndex, "0,1");
     * every colour in order when it names none.
     */
    @WorkerThread
    public static List<Integer> getColorIndices(String patternGuid, String paletteGuid, List<String> colorGuids, NetworkTaskContext context) {
        PatternData row = PatternLookup.getPattern(YmkDatabase.getReadableDatabaseFor(context), patternGuid, paletteGuid);
        List<Integer> indices = new ArrayList<>();
        if (row != null && !TextUtils.isEmpty(row.getPaletteColorIndex())) {
            for (String part : row.getPaletteColorIndex().split(",")) {
                indices.add(Integer.parseInt(part.trim()));
            }
        } else {
            for (int i = 0; i < colorGuids.size(); i++) {
                indices.add(i);
            }
        }
        return indices;
    }

    @WorkerThread
    public static PatternData.PatternParams getFilePathForItem(String patternGuid, String paletteGuid) {
        return getPatternParams(patternGuid, paletteGuid);
    }

    @WorkerThread
    public static int getGlossIntensity(String patternGuid, String paletteGuid, NetworkTaskContext context) {
        final PatternData.PatternParams params = getPatternParams(patternGuid, paletteGuid, context);
        return params != null ? params.getGloss() : 0;
    }

    @WorkerThread
    public static int getShimmerIntensity(String patternGuid, String paletteGuid, NetworkTaskContext context) {
        final PatternData.PatternParams params = getPatternParams(patternGuid, paletteGuid, context);
        return params != null ? params.getShimmerIntensity() : 0;
    }

    /** The pattern's colour intensities for the palette. */
    @WorkerThread
    public static List<Integer> getIntensities(String patternGuid, String paletteGuid, NetworkTaskContext context) {
        return loadPatternIntensities(patternGuid, paletteGuid, context);
    }

    @WorkerThread
    public static List<Integer> getPaletteIntensities(String patternGuid, String paletteGuid) {
        return loadPatternIntensities(patternGuid, paletteGuid, NetworkTaskHelper.defaultContext());
    }

    @WorkerThread
    public static List<Integer> getPaletteIntensities(String patternGuid, String paletteGuid, NetworkTaskContext context) {
        return loadPatternIntensities(patternGuid, paletteGuid, context);
    }

    /** The intensities of one sub palette (colour index) of the palette. */
    @WorkerThread
    public static List<Integer> getSubPaletteIntensities(String patternGuid, String paletteGuid, String subPaletteIndex) {
        return getSubPaletteIntensities(patternGuid, paletteGuid, subPaletteIndex, NetworkTaskHelper.defaultContext());
    }

    @WorkerThread
    public static List<Integer> getSubPaletteIntensities(String patternGuid, String paletteGuid, String subPaletteIndex, NetworkTaskContext context) {
        return PatternLookup.getColorIntensityValues(YmkDatabase.getReadableDatabaseFor(context), patternGuid, paletteGuid, subPaletteIndex);
    }

    public static Single<List<Integer>> getIntegerIdsAsync(String patternGuid, String paletteGuid) {
        return Single.fromCallable(() -> getIntegerIds(patternGuid, paletteGuid)).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** The first of the pattern's intensities for the palette; -1 without any. */
    @WorkerThread
    public static int getIntegerId(String patternGuid, String paletteGuid) {
        List<Integer> ids = getIntegerIds(patternGuid, paletteGuid);
        return ids.isEmpty() ? -1 : ids.get(0);
    }

    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getLipstickStyleByName(String guid) {
        return getLipstickStyle(guid, NetworkTaskHelper.defaultContext());
    }

    @WorkerThread
    public static YMKPrimitiveData.LipstickStyle getLipstickStyleById(String guid, NetworkTaskContext context) {
        return getLipstickStyle(guid, context);
    }

    @WorkerThread
    public static YMKPrimitiveData.PatternData getPatternForPalette(String paletteGuid, NetworkTaskContext context) {
        return getPatternInfo(paletteGuid, context);
    }

    @WorkerThread
    public static YMKPrimitiveData.PatternData getPatternOfPalette(String paletteGuid, NetworkTaskContext context) {
        return getPatternInfo(paletteGuid, context);
    }

    public static Single<YMKPrimitiveData.PatternData> getPatternOfPalette(String paletteGuid) {
        return Single.fromCallable(() -> getPatternInfo(paletteGuid, NetworkTaskHelper.defaultContext())).subscribeOn(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static YMKPrimitiveData.PatternData getPatternOf(String paletteGuid) {
        return getPatternInfo(paletteGuid, NetworkTaskHelper.defaultContext());
    }

    /** The patterns stored for the palette from a source. */
    @WorkerThread
    public static List<String> getPatternGuidsOfPalette(String paletteGuid, YMKPrimitiveData.SourceType source) {
        return getPaletteColorsByType(paletteGuid, source, NetworkTaskHelper.defaultContext());
    }

    @WorkerThread
    public static List<String> getPaletteGuids(String patternGuid, NetworkTaskContext context) {
        return PatternLookup.getPaletteGuids(YmkDatabase.getReadableDatabaseFor(context), patternGuid, (String) null);
    }

    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PatternData getPatternByGuid(String patternGuid, NetworkTaskContext context) {
        return getPattern(patternGuid, context);
    }

    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PatternData getEyebrowPattern(String patternGuid, NetworkTaskContext context) {
        return getPattern(patternGuid, context);
    }

    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PatternData getPatternData(String patternGuid) {
        return getPattern(patternGuid, NetworkTaskHelper.defaultContext());
    }

    /** The palette; PaletteData.NONE when it is not stored. */
    @WorkerThread
    public static YMKPrimitiveData.PaletteData getPaletteById(String guid) {
        final YMKPrimitiveData.PaletteData palette = getPalette(guid);
        return palette != null ? palette : YMKPrimitiveData.PaletteData.NONE;
    }

    @WorkerThread
    public static YMKPrimitiveData.PaletteData getPrimitiveGroup(String guid) {
        return getPaletteById(guid);
    }

    @WorkerThread
    public static YMKPrimitiveData.PaletteData getPaletteOf(String guid) {
        return getPaletteById(guid);
    }

    /** The palette was made by the user (a custom palette). */
    @WorkerThread
    public static boolean isCustomPalette(String paletteId) {
        final Item item = PaletteRepository.getItem(YmkDatabase.getReadableDatabase(), paletteId);
        return item != null && SourceType.CUSTOM.name().equals(item.getSize());
    }

    /** Deletes a custom palette (re-saving the looks that used it when asked); emits true when done. */
    public static Observable<Boolean> deleteCustomPalette(String paletteId, boolean checkLooks) {
        return Observable.fromCallable(() -> {
            deletePalette(paletteId, checkLooks, NetworkTaskHelper.defaultContext());
            return Boolean.TRUE;
        }).subscribeOn(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static boolean isPatternDownloaded(String patternGuid) {
        return hasPattern(patternGuid);
    }

    @WorkerThread
    public static boolean isItemReady(String guid) {
        return checkItemAvailable(guid);
    }

    /** Whether the item (palette or pattern) is stored. */
    public static Observable<Boolean> getSupportedAsync(String guid) {
        return Observable.fromCallable(() -> checkItemAvailable(guid)).subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Observable<Boolean> checkItemAsync(String guid) {
        return getSupportedAsync(guid);
    }

    @WorkerThread
    public static boolean hasPanelData(String patternName) {
        return hasPattern(patternName);
    }

    @WorkerThread
    public static ColoredMaskList getColoredMaskList(String patternName) {
        return getMaskGroup(patternName);
    }

    /** Whether the effect pack is stored (deleted ones count when asked). */
    public static Single<Boolean> isPackDownloaded(String packGuid, boolean includeDeleted) {
        return Single.fromCallable(() -> EffectPackInfoDao.INSTANCE.exists(YmkDatabase.getReadableDatabase(), packGuid, includeDeleted))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    /** The first item of an effect pack ("" for an empty pack). */
    public static Single<String> getFirstItemGuid(String packGuid) {
        return Single.fromCallable(() -> {
            List<app.effect.EffectPackItemInfo> items = app.effect.EffectPackItemInfoDao.INSTANCE.getByPackGuids(
                    YmkDatabase.getReadableDatabase(), Collections.singletonList(packGuid));
            return items.isEmpty() ? "" : items.get(0).guid;
        }).subscribeOn(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static boolean isLookReady(String guid, NetworkTaskContext context) {
        final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(context);
        return LookDao.exists(db, guid) && !EffectInfoDao.getIdsByLookId(db, guid).isEmpty();
    }

    @Nullable
    @WorkerThread
    public static YMKPrimitiveData.PatternData queryPattern(String patternGuid, NetworkTaskContext context) {
        return getPattern(patternGuid, context);
    }

    @WorkerThread
    public static List<Integer> getColorIntensities(String patternGuid, String paletteGuid, String paletteColorIndexes) {
        return getColorIntensities(patternGuid, paletteGuid, paletteColorIndexes, NetworkTaskHelper.defaultContext());
    }

    /** Saves the settings as a new look of the custom category under a new guid, titled, with a thumbnail of the bitmap (and its effects when kept). */
    public static ListenableFuture<String> saveCustomLook(String categoryName, String title, Bitmap image, SupportMode supportMode,
                                                          MakeupLookSettings settings, UIImageOrientation orientation, boolean keepEffects) {
        return saveThumbnailAsync(TemplateUtils.generateLookGuid(), title, image, supportMode, settings, orientation, keepEffects);
    }

    /** Deletes effect packs with their items. */
    @WorkerThread
    public static void deletePacks(List<String> packGuids, List<?> packItems) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        CursorUtils.runInTransaction(db, () -> {
            app.effect.EffectPackItemInfoDao.INSTANCE.deleteByPackGuids(db, packGuids);
            deleteEffectPacks(db, packGuids);
        });
    }

    /** The stored looks of the sources that support one of the modes. */
    @WorkerThread
    public static List<String> getDefaultTemplateIds(List<YMKPrimitiveData.SourceType> sources, List<SupportMode> modes) {
        List<String> sourceNames = new ArrayList<>();
        for (YMKPrimitiveData.SourceType source : sources) {
            sourceNames.add(source.name());
        }
        List<String> modeNames = new ArrayList<>();
        for (SupportMode mode : modes) {
            modeNames.add(mode.name());
        }
        return LookDao.getGuidsBySourcesAndModes(YmkDatabase.getReadableDatabase(), sourceNames, modeNames);
    }

    /** The patterns stored for the palette, of a source (null: any). */
    public static Single<List<String>> getPatternIdsSingle(String paletteGuid, @Nullable YMKPrimitiveData.SourceType source) {
        return Single.fromCallable(() -> getPaletteColorsByType(paletteGuid, source, NetworkTaskHelper.defaultContext()))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    /** The camera draws the mode with the highlight/contour setting. */
    public static void applyMakeupCamera(BeautyMode mode, HighlightContour contour) {
        LiveSettings.getInstance().putPayload(mode, contour);
    }

    /**
     * The colour sets of the pattern's palettes under one palette colour index, at the positions
     * (empty: all), from a source (null: any).
     */
    @WorkerThread
    public static List<String> getPaletteColorIdsFull(String patternGuid, String paletteColorIndex, List<Integer> positions,
                                                      @Nullable YMKPrimitiveData.SourceType source, NetworkTaskContext context) {
        return PatternLookup.getColorSetIds(YmkDatabase.getReadableDatabaseFor(context), patternGuid, paletteColorIndex, source,
                CollectionUtils.isEmpty(positions) ? null : positions, null);
    }

    public static Single<List<Integer>> getIntensities(String patternGuid, String paletteGuid) {
        return Single.fromCallable(() -> getPaletteIntensities(patternGuid, paletteGuid)).subscribeOn(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static List<Integer> getPatternIntensities(String patternGuid, String paletteGuid, String subPaletteIndex, NetworkTaskContext context) {
        return getSubPaletteIntensities(patternGuid, paletteGuid, subPaletteIndex, context);
    }

    @WorkerThread
    public static List<Integer> getPatternIntensitiesForItem(String patternGuid, String paletteGuid, String subPaletteIndex) {
        return getSubPaletteIntensities(patternGuid, paletteGuid, subPaletteIndex);
    }

    /** The colours of a palette (a lip art palette's colour set). */
    public static Single<List<ColorData>> getColorSetFuture(String paletteGuid) {
        return Single.fromCallable(() -> getColorsOfPalette(paletteGuid));
    }

    @WorkerThread
    public static List<ColorData> getColorsOfPattern(String paletteGuid) {
        return getColorsOfPalette(paletteGuid);
    }

    public static Single<List<String>> getColorIdsOfPalette(String paletteGuid) {
        return Single.fromCallable(() -> getColorGuids(paletteGuid)).subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Single<List<YMKPrimitiveData.Mask>> getMasksAsync(String patternGuid) {
        return Single.fromCallable(() -> getMasks(patternGuid)).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** The palettes of the mode's template tag with the colour count, in stored order. */
    @WorkerThread
    public static List<YMKPrimitiveData.PaletteData> getPalettesByColorCount(BeautyMode mode, int colorCount) {
        List<YMKPrimitiveData.PaletteData> result = new ArrayList<>();
        for (String guid : PaletteRepository.getGuidsByType(YmkDatabase.getReadableDatabase(), TemplateConsts.toTagName(mode))) {
            YMKPrimitiveData.PaletteData palette = getPalette(guid);
            if (palette != null && palette.getColorCount() == colorCount) {
                result.add(palette);
            }
        }
        return result;
    }

    @WorkerThread
    public static List<YMKPrimitiveData.PaletteData> getPatternInfoList(BeautyMode mode, int colorCount) {
        return getPalettesByColorCount(mode, colorCount);
    }

    public static io.reactivex.Completable updateZenlaVia(ZenlaViaInfo info) {
        return saveZenlaViaAsync(info);
    }

    /** The item guids of an effect pack. */
    public static Single<List<String>> queryPackItemGuids(String packGuid) {
        return Single.fromCallable(() -> {
            List<String> guids = new ArrayList<>();
            for (app.effect.EffectPackItemInfo item : app.effect.EffectPackItemInfoDao.INSTANCE.getByPackGuids(
                    YmkDatabase.getReadableDatabase(), Collections.singletonList(packGuid))) {
                guids.add(item.guid);
            }
            return guids;
        }).subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Single<List<String>> getPackTemplates(String packGuid) {
        return queryPackItemGuids(packGuid);
    }

    /** The patterns stored for the palette from a source (null: any). */
    public static Single<List<String>> loadPaletteInfoAsync(String paletteGuid, @Nullable YMKPrimitiveData.SourceType source, NetworkTaskContext context) {
        return Single.fromCallable(() -> getPaletteColorsByType(paletteGuid, source, context)).subscribeOn(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    public static PatternData.PatternParams getFilePathWith(String patternGuid, String paletteGuid, NetworkTaskContext context) {
        return getPatternParams(patternGuid, paletteGuid, context);
    }

    /** The looks of the source, filed under one of the categories, that support one of the modes. */
    @WorkerThread
    public static List<String> getLookIdsByType(List<String> categories, List<String> modes, YMKPrimitiveData.SourceType source) {
        return LookDao.queryLookGuids(YmkDatabase.getReadableDatabase(), Collections.<String>emptyList(), categories, modes, source.name());
    }

    public static Single<List<String>> fetchLookIdsByType(List<String> categories, List<String> modes, YMKPrimitiveData.SourceType source) {
        return Single.fromCallable(() -> getLookIdsByType(categories, modes, source)).subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Single<List<String>> getLookIdsSingle(List<String> categories, List<String> modes, YMKPrimitiveData.SourceType source) {
        return fetchLookIdsByType(categories, modes, source);
    }

    public static Single<YMKPrimitiveData.PatternData> getPatternDataSingle(String patternGuid, String paletteGuid) {
        return Single.fromCallable(() -> {
            YMKPrimitiveData.PatternData pattern = getPattern(patternGuid, NetworkTaskHelper.defaultContext());
            return pattern != null ? pattern : YMKPrimitiveData.PatternData.DEFAULT;
        }).subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Single<List<String>> getPaletteIdsSingle(String patternGuid, List<Integer> positions) {
        return findPaletteGuidsAsync(patternGuid, positions);
    }

    /** The first palette stored for the pattern; "" without one. */
    @WorkerThread
    public static String getPaletteGuidOfPattern(String patternGuid) {
        List<String> palettes = getPaletteGuids(patternGuid, NetworkTaskHelper.defaultContext());
        return palettes.isEmpty() ? "" : palettes.get(0);
    }

    @WorkerThread
    public static List<String> getNamesForModeFlag(BeautyMode mode, boolean usableOnly) {
        return usableOnly ? getNamesForModeDefault(mode) : getPatternIds(mode, null, true);
    }

    public static Single<Boolean> isItemDownloaded(String guid, boolean includePatterns) {
        return Single.fromCallable(() -> includePatterns ? checkItemAvailable(guid)
                : PaletteRepository.hasPalette(YmkDatabase.getReadableDatabase(), guid)).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** The items changed on the server: the cached templates are dropped. */
    public static io.reactivex.Completable refreshItems(List<String> guids) {
        return io.reactivex.Completable.fromAction(() -> applyColorList(guids));
    }

    /** Keeps a palette's flag (its "new" mark) in the palette row. */
    @WorkerThread
    public static void setBooleanFlag(String paletteGuid, boolean value) {
        PaletteRepository.updateFlag(YmkDatabase.getWritableDatabase(), paletteGuid, String.valueOf(value));
    }

    @WorkerThread
    public static void setBooleanOption(String paletteGuid, boolean value) {
        setBooleanFlag(paletteGuid, value);
    }

    @WorkerThread
    public static void setBooleanValue(String paletteGuid, boolean value, NetworkTaskContext context) {
        PaletteRepository.updateFlag(YmkDatabase.getWritableDatabaseFor(context), paletteGuid, String.valueOf(value));
    }

    @WorkerThread
    public static List<ColorData> getPaletteColors(YMKPrimitiveData.PaletteData palette) {
        return getPaletteColors(palette, NetworkTaskHelper.defaultContext());
    }

    /** The pattern stored under the guid, as a list (empty when it is not stored). */
    @WorkerThread
    public static List<YMKPrimitiveData.PatternData> getPatterns(String patternGuid, NetworkTaskContext context) {
        YMKPrimitiveData.PatternData pattern = getPattern(patternGuid, context);
        return pattern != null ? Collections.singletonList(pattern) : Collections.<YMKPrimitiveData.PatternData>emptyList();
    }

    /** Deletes a pattern with its masks; emits true when done. */
    public static Observable<Boolean> deletePattern(String patternGuid, NetworkTaskContext context) {
        return Observable.fromCallable(() -> {
            removePattern(patternGuid, context);
            return Boolean.TRUE;
        }).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** Whether one of the stored looks draws an effect with the pattern (counting custom looks when asked). */
    public static Observable<Boolean> isPatternUsedByLook(boolean includeCustom, String patternGuid, NetworkTaskContext context) {
        return Observable.fromCallable(() -> {
            final SQLiteDatabase db = YmkDatabase.getReadableDatabaseFor(context);
            for (String lookGuid : getSupportedNames(context)) {
                final LookInfo look = LookDao.get(db, lookGuid);
                if (!includeCustom && look != null && SourceType.CUSTOM.name().equals(look.getSource())) {
                    continue;
                }
                for (String effectId : EffectInfoDao.getIdsByLookId(db, lookGuid)) {
                    ZendeMex row = EffectInfoDao.get(db, effectId);
                    if (row != null && TextUtils.equals(row.getKind(), patternGuid)) {
                        return Boolean.TRUE;
                    }
                }
            }
            return Boolean.FALSE;
        }).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** Writes the parameters into the pattern's extra data. */
    public static io.reactivex.Completable updatePatternParams(String patternGuid, String paletteGuid, PatternData.PatternParams params) {
        return io.reactivex.Completable.fromAction(() -> saveColorSetBinding(patternGuid, paletteGuid, params))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    /** Puts colours (a backup, or edited ones) back into the palette. */
    @WorkerThread
    public static void restorePalette(String patternGuid, String paletteGuid, List<ColorData> colors) {
        updateColorDatabase(paletteGuid, colors, false);
    }

    @WorkerThread
    public static void savePaletteColors(String patternGuid, String paletteGuid, List<ColorData> colors) {
        updateColorDatabase(paletteGuid, colors, false);
    }

    /**
     * Binds the palette to a texture pattern (a lipstick type) with the binding it has on its current
     * pattern, unless the texture already has it, so the texture lists the palette.
     */
    public static io.reactivex.Completable createTexturePattern(String patternGuid, String paletteGuid, String textureGuid) {
        return io.reactivex.Completable.fromRunnable(() -> {
            SQLiteDatabase db = YmkDatabase.getWritableDatabase();
            PatternData current = PatternLookup.getPattern(db, patternGuid, paletteGuid);
            if (current != null && PatternLookup.getPattern(db, textureGuid, paletteGuid) == null) {
                PatternLookup.insert(db, new PatternData(textureGuid, paletteGuid, current.paletteColorIndex, current.source, current.colorCount,
                        current.colorIntensities, current.radius, current.hiddenIntensity, current.extraParams, current.version));
            }
        }).subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Single<List<String>> queryTemplateGuids(String paletteGuid, @Nullable YMKPrimitiveData.SourceType source, NetworkTaskContext context) {
        return loadPaletteInfoAsync(paletteGuid, source, context);
    }

    /** The pattern of a template id; PatternData.DEFAULT when it is not stored. */
    @WorkerThread
    public static YMKPrimitiveData.PatternData queryPatternData(String templateId, NetworkTaskContext context) {
        YMKPrimitiveData.PatternData pattern = getPattern(templateId, context);
        return pattern != null ? pattern : YMKPrimitiveData.PatternData.DEFAULT;
    }

    // ---- What the Kotlin screens ask of the data center ----

    @WorkerThread
    public static YMKPrimitiveData.LookData getLookByGuid(String guid) {
        return getLook(guid);
    }

    /** The stored looks of the sources that support one of the modes. */
    @WorkerThread
    public static List<String> getLookIdsBySupportMode(List<YMKPrimitiveData.SourceType> sources, List<SupportMode> modes) {
        return getDefaultTemplateIds(sources, modes);
    }

    /** Whether the look is a favourite. */
    public static Single<Boolean> getLookStatus(String lookGuid) {
        return Single.fromCallable(() -> FavoriteLookInfoDao.existsByGuid(YmkDatabase.getReadableDatabase(), lookGuid))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    /** The favourite looks the camera can use (support mode ALL or LIVE). */
    public static Single<List<String>> getMakeupCamFavoriteLooks() {
        return Single.fromCallable(() -> (List<String>) new ArrayList<>(FavoriteLookInfoDao.getGuidsBySupportModes(
                YmkDatabase.getReadableDatabase(), ImmutableList.of(SupportMode.ALL, SupportMode.LIVE))))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    /** Whether a favourite look the editor can use (support mode ALL or EDIT) exists. */
    public static Single<Boolean> hasEditPageFavoriteLook() {
        return Single.fromCallable(() -> !FavoriteLookInfoDao.getGuidsBySupportModes(
                YmkDatabase.getReadableDatabase(), ImmutableList.of(SupportMode.ALL, SupportMode.EDIT)).isEmpty())
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    public static Single<Pair<Boolean, Boolean>> removeFavoriteLookAsync(String guid) {
        return removeFavoriteLook(guid);
    }

    @WorkerThread
    public static List<String> getNamesForString(String paletteGuid) {
        return getNamesForItem(paletteGuid);
    }

    /** The SKU's palettes: all of them for no sub types, else those of the sub types. */
    @WorkerThread
    public static List<String> getPaletteIdsBySkuId(SkuMetadata metadata, List<?> subTypes) {
        return queryPanels(metadata, subTypes, NetworkTaskHelper.defaultContext());
    }

    public static Single<YMKPrimitiveData.PatternData> getPatternByPaletteId(String paletteGuid) {
        return getPatternOfPalette(paletteGuid);
    }

    public static Single<YMKPrimitiveData.PatternData> getPatternByPaletteIdSingle(String paletteGuid) {
        return getPatternOfPalette(paletteGuid);
    }

    @WorkerThread
    public static List<ColorData> getPatternColors(String paletteGuid) {
        return getColorsOfPalette(paletteGuid);
    }

    @WorkerThread
    public static boolean isItemInFileSystem(String patternGuid, NetworkTaskContext context) {
        return hasPatternWith(patternGuid, context);
    }

    /** The palettes of the mode's template tag with colorCount colours. */
    @WorkerThread
    public static List<String> getFeatureSpecifiedPaletteIDs(BeautyMode mode, int colorCount) {
        List<String> guids = new ArrayList<>();
        for (YMKPrimitiveData.PaletteData palette : getPalettesByColorCount(mode, colorCount)) {
            guids.add(palette.getGuid());
        }
        return guids;
    }

    /** The two-colour lipstick palettes from position offset on. */
    @WorkerThread
    public static List<String> getAllPerfectStyleTwoColorLipstickPalettes(int offset) {
        List<String> guids = getFeatureSpecifiedPaletteIDs(BeautyMode.LIP_STICK, 2);
        return offset <= 0 ? guids : offset >= guids.size() ? Collections.<String>emptyList() : new ArrayList<>(guids.subList(offset, guids.size()));
    }

    /** The SKU's first stored palette; PaletteData.NONE when it has none. */
    @WorkerThread
    public static YMKPrimitiveData.PaletteData getDefaultPalette(String skuGuid) {
        List<String> palettes = PaletteRepository.getIdsBySkuId(YmkDatabase.getReadableDatabase(), Collections.singletonList(skuGuid));
        return palettes.isEmpty() ? YMKPrimitiveData.PaletteData.NONE : getPaletteById(palettes.get(0));
    }

    @WorkerThread
    public static List<ColorData> getPaletteMakeupColors(YMKPrimitiveData.PaletteData palette) {
        return getColors(palette);
    }

    /** The effect packs (not deleted) that support the feature types (bit set). */
    @WorkerThread
    public static List<String> getFeatureIds(int supportedTypes, NetworkTaskContext context) {
        List<String> guids = new ArrayList<>();
        for (app.effect.EffectPackInfo pack : EffectPackInfoDao.INSTANCE.getBySupportedTypes(
                YmkDatabase.getReadableDatabaseFor(context), supportedTypes, true)) {
            guids.add(pack.guid);
        }
        return guids;
    }

    /** The colour effect becomes the mode's payload in the live settings. */
    @WorkerThread
    public static void fillEffectSetting(BeautyMode mode, EffectSetting setting, NetworkTaskContext context) {
        LiveSettings.getInstance().putPayload(mode, setting);
    }

    // ---- What the camera and photo panels ask of the data center (custom colours, previews) ----

    /** Stores a cached downloaded look's downloaded (kept) flag, on the query thread. */
    public static void fetchPatternDownload(YMKPrimitiveData.LookData look, boolean persisted) {
        final String guid = look.getGuid();
        Completable.fromAction(() -> updateLookFlag(guid, persisted))
                .subscribeOn(YmkDatabase.queryScheduler)
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger);
    }

    /** Whether the makeup collection is stored whole (and the look, when one is named): no download needed. */
    public static Single<Boolean> isSkuPurchased(String collectionGuid, @Nullable String lookGuid) {
        return Single.fromCallable(() -> isIapBundleComplete(collectionGuid)
                && (TextUtils.isEmpty(lookGuid) || LookDao.exists(YmkDatabase.getReadableDatabase(), lookGuid)))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    /** Prepares the pattern(s) and palette of an effect setting for the camera before it is applied. */
    @WorkerThread
    public static void preloadEffect(BeautyMode mode, ApplyEffectCtrl.Setting setting, NetworkTaskContext context) {
        preparePatternEffect(mode, setting, context);
    }

    /**
     * Writes the colours as the palette's colour rows and their intensities as the pattern's for
     * the palette ("40, 60"), in one transaction.
     */
    @WorkerThread
    private static void storePaletteColors(String paletteId, String patternId, List<ColorData> colors) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        final Item palette = PaletteRepository.getItem(db, paletteId);
        final String colorSet = palette != null && !TextUtils.isEmpty(palette.getName()) ? palette.getName() : paletteId;
        CursorUtils.runInTransaction(db, () -> {
            updateColorDatabase(colorSet, colors, false);
            if (!TextUtils.isEmpty(patternId)) {
                PatternLookup.updateColorIntensities(db, patternId, paletteId,
                        FluentIterable.from(colors).transform(color -> getIntensityValue(color)).join(Joiner.on(", ")));
            }
        });
    }

    /** Stores edited colours of a custom palette with the pattern. */
    public static Completable updateCustomPalette(String paletteId, String patternId, List<ColorData> colors) {
        return Completable.fromAction(() -> storePaletteColors(paletteId, patternId, colors))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    /** Stores the mode's live colours (the camera's colour state) as the palette's colours with the pattern. */
    public static Completable saveModelColors(YMKPrimitiveData.PaletteData palette, YMKPrimitiveData.PatternData pattern,
                                              Map<BeautyMode, List<ColorData>> colorState, BeautyMode mode) {
        final List<ColorData> colors = colorState.get(mode);
        return CollectionUtils.isEmpty(colors) ? Completable.complete()
                : updateCustomPalette(palette.getGuid(), pattern.getGuid(), copyColors(colors));
    }

    /** As saveModelColors, for the panels' selected palette and pattern items (a reset stores the picker's defaults). */
    public static Completable resetPalette(SkuUnit2.PaletteItem palette, SkuUnit2.PatternItem pattern,
                                           Map<BeautyMode, List<ColorData>> colorState, BeautyMode mode) {
        return saveModelColors(palette.getData(), pattern.getPatternData(), colorState, mode);
    }

    /** Saves the colours as a new custom palette of the palette's colour index; "" when nothing was saved. */
    @WorkerThread
    public static String saveCustomPalette(YMKPrimitiveData.PaletteData palette, String paletteColorIndex,
                                           YMKPrimitiveData.PatternData pattern, List<ColorData> colors) {
        final String paletteId = resolveTemplateName(palette, paletteColorIndex, pattern, colors);
        return paletteId != null ? paletteId : "";
    }

    /** The first pattern stored for the palette under the colour index (the id its image is named by); "" for none. */
    @WorkerThread
    public static String getColorReferenceId(String paletteGuid, String paletteColorIndex, NetworkTaskContext context) {
        final List<String> patterns = PatternLookup.getPatternGuids(YmkDatabase.getReadableDatabaseFor(context), paletteGuid,
                paletteColorIndex, null);
        return patterns.isEmpty() ? "" : patterns.get(0);
    }

    /**
     * The palette's patterns under the colour index whose masks sit at one of the positions
     * (TemplateConsts.PatternPosition bits of their highlight/contour masks).
     */
    @WorkerThread
    public static List<String> getPaletteColorIdsWithType(String paletteGuid, String paletteColorIndex, List<Integer> positions,
                                                          @Nullable YMKPrimitiveData.SourceType source) {
        final NetworkTaskContext context = NetworkTaskHelper.defaultContext();
        final List<String> ids = new ArrayList<>();
        for (String id : PatternLookup.getPatternGuids(YmkDatabase.getReadableDatabaseFor(context), paletteGuid, paletteColorIndex,
                source != null ? source.name() : null)) {
            int bits = 0;
            for (YMKPrimitiveData.Mask mask : getPatternMasks(id, context)) {
                if (mask.getPosition() == YMKPrimitiveData.Mask.Position.HIGHLIGHT) {
                    bits |= TemplateConsts.PatternPosition.HIGHLIGHT.position;
                } else if (mask.getPosition() == YMKPrimitiveData.Mask.Position.CONTOUR) {
                    bits |= TemplateConsts.PatternPosition.CONTOUR.position;
                }
            }
            if (positions.contains(bits)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The patterns stored for the palette under one colour index (a sub category of the eye shadow panel). */
    public static Single<List<String>> getSubCategoryPatterns(String paletteGuid, String paletteColorIndex,
                                                              @Nullable YMKPrimitiveData.SourceType source,
                                                              @Nullable NetworkTaskContext context) {
        return Single.fromCallable(() -> PatternLookup.getPatternGuids(
                YmkDatabase.getReadableDatabaseFor(context != null ? context : NetworkTaskHelper.defaultContext()),
                paletteGuid, paletteColorIndex, source != null ? source.name() : null))
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    /** The palette colour index texts ("0", "0, 1") stored for the palette's patterns (see getPaletteIdsForColors). */
    public static Single<List<String>> loadPatternTexturesAsync(String paletteGuid, @Nullable List<Integer> positions) {
        return Single.fromCallable(() -> getPaletteIdsForColors(paletteGuid, positions)).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** The colour (with its texture: shine, shimmer) the camera draws the mode with, before the effect is applied. */
    @WorkerThread
    public static void prepareTexture(BeautyMode mode, ColorData color, NetworkTaskContext context) {
        LiveSettings.getInstance().setEffectForMode(mode, color);
    }
}
