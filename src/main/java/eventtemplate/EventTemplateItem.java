package eventtemplate;

import app.eventtemplate.EventTemplateRecord;
import filerecord.SimpleFileRecord;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;

/**
 * A downloaded template restored into its category (the event it belongs to): the template's
 * guid and name, when it was restored, its unpacked folder, the category tab, the source type and
 * version from its metadata, whether it shows as new, the brand (SkuSelection id) and an extra tag.
 * It is kept as the EventTemplate row that files the template under the category's id.
 */
public final class EventTemplateItem {
    public final String guid;
    public final String name;
    public final long timestamp;
    public final SimpleFileRecord file;
    public final CategoryType category;
    public final int sourceType;
    public final float version;
    public final boolean isNew;
    public final long skuSelectionId;
    public final String extra;

    public EventTemplateItem(String guid, String name, long timestamp, SimpleFileRecord file, CategoryType category,
            int sourceType, float version, boolean isNew, long skuSelectionId, String extra) {
        this.guid = guid;
        this.name = name;
        this.timestamp = timestamp;
        this.file = file;
        this.category = category;
        this.sourceType = sourceType;
        this.version = version;
        this.isNew = isNew;
        this.skuSelectionId = skuSelectionId;
        this.extra = extra;
    }

    /** The EventTemplate row: the category's id as the event, the template's guid. */
    public EventTemplateRecord toRecord() {
        return new EventTemplateRecord(String.valueOf(category.categoryId), guid);
    }
}
