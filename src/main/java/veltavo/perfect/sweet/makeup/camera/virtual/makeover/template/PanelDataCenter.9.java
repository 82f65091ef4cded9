package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import app.content.dao.CursorUtils;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IapCollection;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;
import com.pf.ymk.model.YMKPrimitiveData.Effect;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.model.YMKPrimitiveData.PaletteData;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;

import app.ids.YmkDatabase;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.zendemex.Item;
import app.zendemex.LookParams;
import lookdao.LookParamsDao;

import json.GsonHelper;
import network.ProductsResponse.Pattern2;
import network.ProductsResponse.Product2;
import network.ProductsResponse.SkuItem;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.json.JSONObject;
import org.w3c.dom.Node;

import makeup.pattern.PatternData;
import patterndao.ItemPatternDao;

import rxinterop.RxFutures;

import app.dalvetro.DalveTro;
import app.dalvetro.DalveTroDao;
import app.dalvetro.DalveTroItem;
import app.dalvetro.DalveTroItemDao;
import app.dalvetro.DalveTroSupportedPattern;
import app.dalvetro.DalveTroSupportedPatternDao;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class PanelDataCenter {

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
                    .e0(YmkDatabase.queryScheduler);
        }

        public static String exportEffectsToDb(
                final List<Effect> effects,
                final NetworkTaskContext ctx) throws Exception {
            // Only the first effect is read here and in saveEffectRecords, and the other entries
            // are ignored. An empty list throws IndexOutOfBoundsException before anything is
            // written.
            PaletteData palette = getPalette(effects.get(0).getPaletteGuid(), false, ctx);
            final String itemParentId = TemplateConsts.toTagName(palette.getGuid());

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
                JSONObject json = ColorData.JsonFactory.create(0, 0,
                        color.getColor(), color.getGlowColor(),
                        "", color.getShimmerIntensity(), "");
                LookParams params = new LookParams(paletteGuid,
                        itemParentId, TemplateUtils.toPosition(color.getPosition()),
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
                LookParamsDao.insert(db, params);
            }

            Item item = new Item(itemGuid, paletteGuid, paramsList.size(),
                    "", palette.getName(), palette.getSource().name(), palette.getDescription(),
                    0, false, "", TemplateConsts.toTagName(palette.getGuid()),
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
            paramsBuilder.t(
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
            ItemPatternDao.insert(db, item, Collections.singletonList(patternData));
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
            return DalveTroDao.queryAll(YmkDatabase.getReadableDatabase2());
        }

        public static List<DalveTro> listSkuSets(String vendor) throws Exception {
            return DalveTroDao.queryByType(YmkDatabase.getReadableDatabase2(), vendor, null);
        }

        public static Collection<DalveTroItem> listDalveTroItems(String dalveTroId) throws Exception {
            return DalveTroItemDao.queryByDalveTroId(YmkDatabase.getReadableDatabase2(), dalveTroId);
        }

        public static Collection<DalveTroSupportedPattern> listDalveTroPatterns(String dalveTroId) throws Exception {
            return DalveTroSupportedPatternDao.queryByDalveTroId(YmkDatabase.getReadableDatabase2(), dalveTroId);
        }

        public static Single<Map<String, DalveTro>> getDalveTroMapAsync() {
            return Single.fromCallable(() -> getDalveTroMap()).e0(YmkDatabase.queryScheduler);
        }

        public static Single<Optional<DalveTro>> findDalveTroAsync(String dalveTroId) {
            return findDalveTroAsync(dalveTroId, NetworkTaskHelper.defaultContext());
        }

        public static Single<Optional<DalveTro>> findDalveTroAsync(String dalveTroId, NetworkTaskContext ctx) {
            return Single.fromCallable(() -> findDalveTroSync(ctx, dalveTroId)).e0(YmkDatabase.queryScheduler);
        }

        public static Single<List<DalveTro>> listSkuSetsAsync(String vendor) {
            return Single.fromCallable(() -> listSkuSets(vendor)).e0(YmkDatabase.queryScheduler);
        }

        public static Single<Collection<DalveTroItem>> listDalveTroItemsAsync(String dalveTroId) {
            return Single.fromCallable(() -> listDalveTroItems(dalveTroId)).e0(YmkDatabase.queryScheduler);
        }

        public static Single<Collection<DalveTroSupportedPattern>> listDalveTroPatternsAsync(String dalveTroId) {
            return Single.fromCallable(() -> listDalveTroPatterns(dalveTroId)).e0(YmkDatabase.queryScheduler);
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
                    .F(io.reactivex.internal.functions.Functions.identity())
                    .p(newGuidSet, (s, v) -> collectGuid(s, v))
                    .e0(YmkDatabase.queryScheduler);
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
                    .R(YmkDatabase.queryScheduler);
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
                        .setMetadata(GsonHelper.gson.u(Collections.emptyMap()))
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
            return GsonHelper.gson.v(new DalveTro.ShoppingDetails(product.name, product.thumbnail, product.shoppingUrl), DalveTro.ShoppingDetails.class);
        }

        public static String toPatternJson(final Pattern2 pattern) {
            com.google.gson.Gson gson = GsonHelper.gson;
            return gson.v(new DalveTroSupportedPattern.PatternDetails(
                    pattern.thumbnail, gson.v(pattern.getColorReferences(), ArrayList.class), pattern.ombreRange, pattern.ombreLineOffset), DalveTroSupportedPattern.PatternDetails.class);
        }

        public static io.reactivex.Completable syncDalveTroWithServer(final Iterable<Product2> products) {
            Log.debug("PanelDataCenter", "Start syncDalveTroDBWithServer");
            return io.reactivex.Completable.fromRunnable(() -> syncDalveTroDb(products))
                    .R(YmkDatabase.queryScheduler);
        }

        public static void syncDalveTroDb(Iterable<Product2> products) {
            SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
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
                    .R(YmkDatabase.queryScheduler);
        }

        public static void updatePatternSupport(final DalveTroSupportedPattern pattern) {
            SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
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
            return GsonHelper.gson.v(
                new DalveTroSupportedPattern.PatternDetails(pattern.getDetails().thumbnail, colorReferences, ombreRange, ombreLineOffset),
                DalveTroSupportedPattern.PatternDetails.class);
        }
    }

    public static final class EffectFunctions {

        /**
         * The function is a shared stateless singleton, so it is safe to reuse across calls.
         */
        public static Function<Effect, String> idFunction() {
            return GetIdFunction.INSTANCE;
        }

        public enum GetIdFunction implements Function<Effect, String> {
            INSTANCE;

            @Override
            public String apply(Effect input) {
                return input.getId();
            }
        }
    }

    public static class ColoredMaskList {
        public final List<Pair<Mask, List<ColorData>>> m_entries = new ArrayList<>();

        /**
         * An out-of-range index returns null instead of throwing, so callers must check for null.
         */
        public List<ColorData> getColors(int index) {
            if (!isValidIndex(index)) {
                return null;
            }
            return m_entries.get(index).second;
        }

        /**
         * Same rule as getColors: an index outside 0..size()-1 gives null.
         */
        public Mask getMask(int index) {
            if (!isValidIndex(index)) {
                return null;
            }

            return m_entries.get(index).first;
        }

        public void add(Mask mask, List<ColorData> colors) {
            m_entries.add(Pair.create(mask, colors));
        }

        public int size() {
            return m_entries.size();
        }

        public boolean isValidIndex(int index) {
            return (index >= 0) && (index < size());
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
    public static class LocalizedText {
        public final LocalizedString localizedString;

        public LocalizedText(String content) {
            localizedString = new LocalizedString(content);
        }

        public LocalizedText(Node node) {
            localizedString = new LocalizedString(node);
        }

        public LocalizedText() {
            localizedString = new LocalizedString();
        }

        /**
         * The text and JSON are delegated to the wrapped LocalizedString, which every constructor
         * creates.
         */
        public final String getText() {
            return localizedString.getString();
        }

        public final void setText(final String str) {
            localizedString.setString(str);
        }

        public final JSONObject toJson() {
            return localizedString.toJson();
        }
    }

    @Deprecated
    public static class LegacyLocalizedText extends LocalizedText {
    }

    @Deprecated
    public static class DeprecatedLocalizedText extends LocalizedText {
        public DeprecatedLocalizedText() {
            super();
        }

        public DeprecatedLocalizedText(String str) {
            super(str);
        }

        public DeprecatedLocalizedText(Node node) {
            super(node);
        }
    }

    public enum LookType {
        NATURAL("Natural"),
        COSTUME("Costume"),
        PREMIUM("Premium"),
        USERMADE("UserMade"),
        BC_DOWNLOAD("BCDownload"),
        NONE("None");

        private final String key;

        LookType(final String type) {
            this.key = type;
        }

        /**
         * Keys are returned in declaration order as an immutable list.
         */
        public static List<String> getAllNames() {
            final ImmutableList.Builder<String> result = new ImmutableList.Builder<>();
            for (final LookType type : values()) {
                result.add(type.getKey());
            }
            return result.build();
        }

        /**
         * Every key except USERMADE is returned in declaration order, and this includes "None".
         */
        public static List<String> getDownloadableKeys() {
            final ImmutableList.Builder<String> result = new ImmutableList.Builder<>();
            for (final LookType type : values()) {
                if (type == USERMADE) {
                    continue;
                }
                result.add(type.getKey());
            }
            return result.build();
        }

        /**
         * The key must match exactly, including case. Unknown keys and null give NONE.
         */
        public static LookType fromKey(final String key) {
            for (final LookType type : values()) {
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

        private final String mode;

        SupportMode(String mode)
        {
            this.mode = mode;
        }

        /**
         * Matching ignores case. Unknown values and null give EDIT.
         */
        public static SupportMode fromXml(final String xmlMode) {
            for (final SupportMode mode : values()) {
                if (mode.mode.equalsIgnoreCase(xmlMode)) {
                    return mode;
                }
            }
            return EDIT;
        }

        public String getXml() {
            return mode;
        }
    }

    public enum ImageType {
        THUMBNAIL,
        PREVIEW_IMAGE,
        INPLACE;
    }

    public static SingleSource createIapTask(MakeupLookSettings settings) throws Exception {
        return RxFutures.fromListenable(IAPUtils.queryPurchaseStatus(settings), YmkDatabase.queryExecutor);
    }

    public static Observable<Boolean> createBooleanTask(boolean z, String str) {
        return fetchPatternStatus(z, str, NetworkTaskHelper.defaultContext());
    }

    public static final YMKPrimitiveData.EyebrowMode defaultEyebrowMode = YMKPrimitiveData.EyebrowMode.ORIGINAL;

    public static final Set<BeautyMode> beautyModeSet;

    public static final List<BeautyMode> firstBeautyModes;

    public static final List<BeautyMode> effectModes;

    /**
     * Returns the raw intensity. Unlike saveEffectRecords, -1 is not mapped to 0 here.
     */
    public static Integer getIntensityValue(ColorData colorData) {
        return colorData.getIntensity();
    }

    public static String getCollectionGuid3(IapCollection.CollectionEntry collectionEntry) {
        return collectionEntry.getInfo().collectionGUID;
    }
}
