/*
 * Builds the list of effect packs the effect panels show and groups each pack's items with it.
 * loadPackOrder runs buildPage on an io thread, and buildPage reads the database once for each of
 * four kinds of record: pack infos, their items, store metadata, and store preview items. Built-in
 * packs always come first. Installed packs that are not built in come next, sorted by publishDate
 * in descending order. Store-only packs that are neither built in nor installed come last. The
 * resulting PackPage holds the units in that order, plus two maps keyed by pack guid: one with the
 * items of installed packs and one with the preview items of store packs.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.effectPack;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.effect.EffectPackInfo;
import app.effect.EffectPackInfoDao;
import app.effect.EffectPackItemInfo;
import app.effect.EffectPackItemInfoDao;
import app.effect.EffectPackItemMetadata;
import app.effect.EffectPackItemMetadataDao;
import app.effect.EffectPackMetadata;
import app.effect.EffectPackMetadataDao;
import app.ids.YmkDatabase;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Order of the effect packs the effect panels list: the original look, the packs built into the
 * app (EffectPackHelper.EffectPacks), then the packs downloaded from the store, newest first; for
 * each pack the effects it holds (installed packs) or its preview items (store metadata only).
 */
public final class EffectPackOrderUnit {

    /** Packs that ship with the app: portrait, food, scenery, artistic, mood. */
    public static final List<String> BUILT_IN_GUIDS = Collections.unmodifiableList(Arrays.asList(
            "6dbc84cd-2f68-4f57-90e0-3a620835a667",
            "5dd6d1ae-bd1a-4c92-9107-c571572a0585",
            "f664950e-fb02-435d-b020-4a5802bf87e4",
            "c772069b-c9b6-4bff-acb3-89ef271eb5fe",
            "88b51126-a7e6-4caa-87d8-998d56a60776"));
    // The names callers use for the same fixed order.
    public static final List<String> DEFAULT_PACK_GUIDS = BUILT_IN_GUIDS;
    public static final List<String> defaultPackIds = BUILT_IN_GUIDS;
    public static final List<String> orderedGuids = BUILT_IN_GUIDS;
    public static final List<String> supportedOrder = BUILT_IN_GUIDS;

    /** Bits of the packs' supportedTypes the camera and editor can show. */
    public static final int ALL_SUPPORTED_TYPES = 0x7FFFFFFF;

    private EffectPackOrderUnit() {
    }

    /**
     * buildPage uses BUILD_IN for BUILT_IN_GUIDS, DOWNLOADED for installed packs, and FEATURED for
     * packs known only from store metadata.
     */
    public enum EffectPackType {
        BUILD_IN, DOWNLOADED, FEATURED
    }

    /**
     * Builds the pack order off the main thread. previewSize caps the preview items of packs only
     * known from store metadata; isFree marks every unit free (China store, sponsored camera...).
     */
    public static Single<PackOrderResult.PackPage> loadPackOrder(int previewSize, boolean isFree) {
        // fromCallable defers the database reads until subscription, and subscribeOn moves them
        // off the caller's thread.
        return Single.fromCallable(() -> buildPage(previewSize, isFree)).subscribeOn(Schedulers.io());
    }

    @WorkerThread
    public static PackOrderResult.PackPage buildPage(int previewSize, boolean isFree) {
        List<PackOrderResult.PackUnit> units = new ArrayList<>();
        Map<String, List<EffectPackItemInfo>> looks = new HashMap<>();
        Map<String, List<EffectPackItemMetadata>> extras = new HashMap<>();
        for (String guid : BUILT_IN_GUIDS) {
            // Built-in units carry neither pack info nor metadata, so callers must look them up by
            // guid.
            units.add(new PackOrderResult.PackUnit(guid, EffectPackType.BUILD_IN, null, null, isFree));
        }
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        // Without a database the page holds only the five built-in units, and both maps are empty.
        if (db == null) {
            return new PackOrderResult.PackPage(units, looks, extras);
        }
        // A LinkedHashMap keeps the sorted order for the DOWNLOADED units added below. If a guid
        // repeats, it keeps its first position but takes the later, older pack's info.
        Map<String, EffectPackInfo> installed = new LinkedHashMap<>();
        // Copying into a new list lets the sort below reorder packs without touching the list the
        // DAO returned.
        List<EffectPackInfo> packs = new ArrayList<>(EffectPackInfoDao.INSTANCE.getBySupportedTypes(db, ALL_SUPPORTED_TYPES, true));
        // Compares b to a, so the order is descending on the string form; a null publishDate
        // becomes the text "null" and is compared like any other string.
        Collections.sort(packs, (a, b) -> String.valueOf(b.publishDate).compareTo(String.valueOf(a.publishDate)));
        for (EffectPackInfo pack : packs) {
            // Skipping built-in guids keeps a built-in pack from being listed twice, once as
            // BUILD_IN and once as DOWNLOADED.
            if (!BUILT_IN_GUIDS.contains(pack.guid)) {
                installed.put(pack.guid, pack);
            }
        }
        // Items are fetched only for installed, non-built-in packs, so built-in packs never get an
        // entry in looks.
        for (EffectPackItemInfo item : EffectPackItemInfoDao.INSTANCE.getByPackGuids(db, installed.keySet())) {
            String packGuid = item.packGuid;
            List<EffectPackItemInfo> list = looks.get(packGuid);
            if (list == null) {
                looks.put(packGuid, list = new ArrayList<>());
            }
            list.add(item);
        }
        for (EffectPackInfo pack : installed.values()) {
            units.add(new PackOrderResult.PackUnit(pack.guid, EffectPackType.DOWNLOADED, pack, null, isFree));
        }
        List<String> storeGuids = new ArrayList<>();
        for (EffectPackMetadata metadata : EffectPackMetadataDao.INSTANCE.getAll(db)) {
            // A store pack is listed only if it is neither installed nor built in, so each guid
            // gets one unit at most.
            if (!installed.containsKey(metadata.guid) && !BUILT_IN_GUIDS.contains(metadata.guid)) {
                units.add(new PackOrderResult.PackUnit(metadata.guid, EffectPackType.FEATURED, null, metadata, isFree));
                storeGuids.add(metadata.guid);
            }
        }
        // storeGuids limits the preview query to the FEATURED packs just added.
        for (EffectPackItemMetadata item : EffectPackItemMetadataDao.INSTANCE.getByPackGuids(db, storeGuids)) {
            List<EffectPackItemMetadata> list = extras.get(item.packGuid);
            if (list == null) {
                // The list is created before the cap check, so when previewSize is 0 or less, each
                // store pack with items still gets an empty list.
                extras.put(item.packGuid, list = new ArrayList<>());
            }
            // Keeps the first previewSize items per pack in the order the DAO returns them. For
            // example, with previewSize 3 and five items, items four and five are dropped.
            if (list.size() < previewSize) {
                list.add(item);
            }
        }
        return new PackOrderResult.PackPage(units, looks, extras);
    }

    public static final class PackOrderResult {
        private PackOrderResult() {
        }

        /** One pack of the order: built in, installed (pack info) or only listed by the store (metadata). */
        public static final class PackUnit {
            private final String packGuid;
            private final EffectPackType packType;
            @Nullable
            private final EffectPackInfo packInfo;
            @Nullable
            private final EffectPackMetadata packMetadata;
            /**
             * The same isFree value from buildPage is given to every unit of one page.
             */
            private final boolean free;

            public PackUnit(String packGuid, EffectPackType packType, @Nullable EffectPackInfo packInfo,
                            @Nullable EffectPackMetadata packMetadata, boolean free) {
                this.packGuid = packGuid;
                this.packType = packType;
                this.packInfo = packInfo;
                this.packMetadata = packMetadata;
                this.free = free;
            }

            public String getPackGuid() {
                return packGuid;
            }

            public EffectPackType getPackType() {
                return packType;
            }

            @Nullable
            public EffectPackInfo getPackInfo() {
                return packInfo;
            }

            @Nullable
            public EffectPackMetadata getPackMetadata() {
                return packMetadata;
            }

            public boolean isFree() {
                return free;
            }
        }

        /** The units in order, with the effects of installed packs and the previews of store packs. */
        public static final class PackPage {
            private final List<PackUnit> packUnits;
            private final Map<String, List<EffectPackItemInfo>> packLooks;
            private final Map<String, List<EffectPackItemMetadata>> packExtras;

            /**
             * Stores the given list and maps as they are, and the getters return those same
             * objects, so changes made through a getter change the page.
             */
            public PackPage(List<PackUnit> packUnits, Map<String, List<EffectPackItemInfo>> packLooks,
                            Map<String, List<EffectPackItemMetadata>> packExtras) {
                this.packUnits = packUnits;
                this.packLooks = packLooks;
                this.packExtras = packExtras;
            }

            public List<PackUnit> getPackUnits() {
                return packUnits;
            }

            public Map<String, List<EffectPackItemInfo>> getPackLooks() {
                return packLooks;
            }

            public Map<String, List<EffectPackItemMetadata>> getPackExtras() {
                return packExtras;
            }
        }
    }
}
