package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.collageBasicView;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CollageTemplateRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ids.YmkDatabase;
import app.response.CollageTemplatesResponse;
import filerecord.FileRecord;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.schedulers.Schedulers;
import quavirio.QuaviRioMetadata;
import quavirio.QuaviRioMetadataDao;
import quavirio.TemplateRecord;
import quavirio.TemplateRecordDao;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageLayoutType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.unzipped.UnzippedCollageClassicMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.unzipped.UnzippedCollageModernMetadata;

/**
 * The collage templates the share pages show: the server's templates of a look's template id (or of
 * a brand) that CollageTemplateRequest keeps, and the downloaded ones in QuaviRioFileInfo. Templates
 * are grouped by kind (classic: before/after frames, magazine: a cover layout) and by how many photos
 * they take. loadedTemplates holds the default set (ensureLoaded); cachedTemplates every template read
 * so far.
 */
public final class CollageTemplateSource {
    private static final String TAG = "CollageTemplateSource";
    private static final long DEFAULT_TEMPLATE_ID = -1L;

    /** The kind of a collage template. */
    public enum ItemType {
        CLASSIC,
        MAGAZINE;

        /** Classic for CLASSIC, magazine for MODERN; null for a template of no collage type. */
        @Nullable
        public static ItemType of(CollageType collageType) {
            if (collageType == CollageType.CLASSIC) return CLASSIC;
            if (collageType == CollageType.MODERN) return MAGAZINE;
            return null;
        }
    }

    /** One collage template; two are equal when their guids are. */
    public static final class CollageTemplate {
        /** Stands for a record that names no collage template. */
        public static final CollageTemplate UNKNOWN = new CollageTemplate("", "", "", ItemType.CLASSIC,
                CollageLayoutType.NONE, 0, "", null);

        public final String guid;
        /** The style id the share events log (the template's guid). */
        public final String logId;
        public final String name;
        public final ItemType itemType;
        public final CollageLayoutType layout;
        /** How many photos it takes (1: the result, 2: before and after). */
        public final int sourceAmount;
        public final String thumbnail;
        /** The unzipped template folder, null while it is not downloaded. */
        @Nullable
        public final File folder;

        public CollageTemplate(String guid, String logId, String name, ItemType itemType, CollageLayoutType layout,
                               int sourceAmount, String thumbnail, @Nullable File folder) {
            this.guid = guid != null ? guid : "";
            this.logId = logId != null ? logId : "";
            this.name = name != null ? name : "";
            this.itemType = itemType;
            this.layout = layout != null ? layout : CollageLayoutType.NONE;
            this.sourceAmount = sourceAmount;
            this.thumbnail = thumbnail != null ? thumbnail : "";
            this.folder = folder;
        }

        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof CollageTemplate && guid.equals(((CollageTemplate) o).guid);
        }

        @Override
        public int hashCode() {
            return guid.hashCode();
        }

        @Override
        public String toString() {
            return "CollageTemplate{" + guid + ", " + itemType + ", " + layout + ", " + sourceAmount + "}";
        }
    }

    private static final CollageTemplateSource INSTANCE = new CollageTemplateSource();

    /** The default set (template id -1), by kind and photo count; filled by ensureLoaded. */
    public final HashMap<ItemType, HashMap<Integer, List<CollageTemplate>>> loadedTemplates = new HashMap<>();
    /** Every template read so far, by kind and photo count. */
    public final HashMap<ItemType, HashMap<Integer, List<CollageTemplate>>> cachedTemplates = new HashMap<>();
    private final Map<String, CollageTemplate> byGuid = new LinkedHashMap<>();
    private boolean loaded;

    private CollageTemplateSource() {
    }

    public static CollageTemplateSource getInstance() {
        return INSTANCE;
    }

    /** Reads the kept default set once (again after it was refreshed by loadTemplates). */
    public synchronized void ensureLoaded() {
        if (loaded) return;
        List<CollageTemplate> templates = getTemplates(DEFAULT_TEMPLATE_ID, "");
        loadedTemplates.clear();
        group(loadedTemplates, templates);
        loaded = true;
    }

    /** The kept templates of the template id and brand (empty when none were fetched yet). */
    @NonNull
    public synchronized List<CollageTemplate> getTemplates(long collageTemplateId, String brandId) {
        List<CollageTemplatesResponse.CollageTemplate> kept =
                CollageTemplateRequest.getDownloadedTemplates(collageTemplateId, "", brandId);
        List<CollageTemplate> templates = new ArrayList<>();
        for (CollageTemplatesResponse.CollageTemplate model : kept) {
            CollageTemplate template = fromResponse(model);
            if (template != CollageTemplate.UNKNOWN) templates.add(template);
        }
        remember(templates);
        return templates;
    }

    /**
     * Asks the server for the templates of the template id and brand when the kept ones are missing
     * or old, and completes once they are kept; fails when the server gave none.
     */
    @NonNull
    public Completable loadTemplates(final long collageTemplateId, final String brandId) {
        return Completable.create((CompletableEmitter emitter) -> {
            if (!CollageTemplateRequest.isUpdateRequired(collageTemplateId, "", brandId)) {
                emitter.onComplete();
                return;
            }
            CollageTemplateRequest.request(collageTemplateId, "", brandId, (lastFetchedId, lastCollectionId, response) -> {
                if (response == null) {
                    emitter.tryOnError(new RuntimeException("collage templates of " + collageTemplateId + "/" + brandId + " failed"));
                } else {
                    emitter.onComplete();
                }
            }, ConsultationModeUnit.CompletionCallback.noOp);
        }).observeOn(Schedulers.io()).andThen(Completable.fromRunnable(() -> {
            List<CollageTemplate> templates = getTemplates(collageTemplateId, brandId);
            if (collageTemplateId == DEFAULT_TEMPLATE_ID && TextUtils.isEmpty(brandId)) {
                synchronized (this) {
                    loaded = false;
                }
            }
            Log.debug(TAG, "loaded " + templates.size() + " templates of " + collageTemplateId + "/" + brandId);
        }));
    }

    /** The templates with the given guids, in the order of the ids; guids no template has are left out. */
    @NonNull
    public synchronized List<CollageTemplate> getTemplatesByGuids(List<String> guids) {
        if (guids == null || guids.isEmpty()) return Collections.emptyList();
        List<CollageTemplate> templates = new ArrayList<>();
        for (String guid : guids) {
            CollageTemplate template = byGuid.get(guid);
            if (template == null && !TextUtils.isEmpty(guid)) {
                template = fromRecord(findRecord(guid));
                if (template == CollageTemplate.UNKNOWN) continue;
                remember(Collections.singletonList(template));
            }
            if (template != null && !templates.contains(template)) templates.add(template);
        }
        return templates;
    }

    /** The template of a downloaded template's row; UNKNOWN when there is no row or it is no collage. */
    @NonNull
    public CollageTemplate fromRecord(@Nullable TemplateRecord record) {
        if (record == null || TextUtils.isEmpty(record.getGuid())) return CollageTemplate.UNKNOWN;
        ItemType itemType = ItemType.of(record.getCollageType());
        if (itemType == null) return CollageTemplate.UNKNOWN;
        String name = "";
        String thumbnail = "";
        try {
            QuaviRioMetadata metadata = QuaviRioMetadataDao.queryMetadata(YmkDatabase.getReadableDatabase(), -1, record.getGuid());
            if (metadata != null) {
                name = metadata.name;
                thumbnail = metadata.getThumbnailUri() != null ? metadata.getThumbnailUri().toString() : "";
            }
        } catch (RuntimeException e) {
            Log.errorThrowable(TAG, "metadata of " + record.getGuid(), e);
        }
        return new CollageTemplate(record.getGuid(), record.getGuid(), name, itemType, record.getCollageLayoutType(),
                sourceAmountOf(record.getMetadata()), thumbnail, new File(record.getFolderPath()));
    }

    /** The template of a server template; UNKNOWN when it is no collage. */
    @NonNull
    public CollageTemplate fromResponse(@Nullable CollageTemplatesResponse.CollageTemplate model) {
        if (model == null || TextUtils.isEmpty(model.guid)) return CollageTemplate.UNKNOWN;
        ItemType itemType = ItemType.of(model.getCollageType());
        if (itemType == null) return CollageTemplate.UNKNOWN;
        TemplateRecord record = findRecord(model.guid);
        File folder = record != null ? new File(record.getFolderPath()) : null;
        int sourceAmount = model.info != null && model.info.source_amount > 0 ? model.info.source_amount : 2;
        return new CollageTemplate(model.guid, model.guid, model.name, itemType, model.getCollageLayout(),
                sourceAmount, model.thumbnail, folder);
    }

    /** The downloaded template's row, null when it is not downloaded or can't be read. */
    @Nullable
    private static TemplateRecord findRecord(String guid) {
        try {
            return TemplateRecordDao.findByGuid(YmkDatabase.getReadableDatabase(), guid);
        } catch (RuntimeException e) {
            Log.errorThrowable(TAG, "record of " + guid, e);
            return null;
        }
    }

    private static int sourceAmountOf(FileRecord metadata) {
        if (metadata instanceof UnzippedCollageClassicMetadata) return ((UnzippedCollageClassicMetadata) metadata).sourceAmount;
        if (metadata instanceof UnzippedCollageModernMetadata) return ((UnzippedCollageModernMetadata) metadata).sourceAmount;
        return 2;
    }

    private void remember(List<CollageTemplate> templates) {
        List<CollageTemplate> added = new ArrayList<>();
        for (CollageTemplate template : templates) {
            if (byGuid.put(template.guid, template) == null) added.add(template);
        }
        group(cachedTemplates, added);
    }

    private static void group(HashMap<ItemType, HashMap<Integer, List<CollageTemplate>>> map, List<CollageTemplate> templates) {
        for (CollageTemplate template : templates) {
            HashMap<Integer, List<CollageTemplate>> byAmount = map.get(template.itemType);
            if (byAmount == null) map.put(template.itemType, byAmount = new HashMap<>());
            List<CollageTemplate> list = byAmount.get(template.sourceAmount);
            if (list == null) byAmount.put(template.sourceAmount, list = new ArrayList<>());
            if (!list.contains(template)) list.add(template);
        }
    }
}
