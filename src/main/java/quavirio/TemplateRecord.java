/*
 * Holds one template row's values and turns them into ContentValues for insertion; the folder path
 * is not stored as a field but derived from the metadata's file.
 */
package quavirio;

import android.content.ContentValues;

import app.eventtemplate.CategoryWeight;

import filerecord.FileRecord;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageLayoutType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageType;

/**
 * Immutable row of QuaviRioFileInfo, written by toContentValues and rebuilt by
 * TemplateRecordDao.readRecord.
 */
public class TemplateRecord {
    public final long tid;
    public final long stamp;
    public final CategoryWeight templateType;
    public final String guid;
    public final FileRecord metadata;
    public final CollageType collageType;
    public final CollageLayoutType collageLayoutType;

    /**
     * Argument order differs from field order: metadata comes third and guid last.
     */
    public TemplateRecord(long tid, long stamp, FileRecord metadata, CategoryWeight templateType, CollageType collageType, CollageLayoutType collageLayoutType, String guid) {
        this.tid = tid;
        this.stamp = stamp;
        this.metadata = metadata;
        this.templateType = templateType;
        this.collageType = collageType;
        this.collageLayoutType = collageLayoutType;
        this.guid = guid;
    }

    /**
     * Column names here must match those read back in readRecord. The template type is written
     * with describe() and parsed back with CategoryWeight.parse. The collage enums are written
     * with toString() and read back with valueOf, so their text must be the constant names.
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();

        values.put("Tid", getTid());
        values.put("Guid", getGuid());
        values.put("Stamp", getStamp());
        values.put("FolderPath", getFolderPath());
        values.put("TemplateType", getTemplateType().describe());
        values.put("CollageType", getCollageType().toString());
        values.put("CollageLayout", getCollageLayoutType().toString());

        // metadata adds its own columns to the same values object, after the fixed ones.
        metadata.fillValues(values);

        return values;
    }

    public CollageLayoutType getCollageLayoutType() {
        return collageLayoutType;
    }

    public CollageType getCollageType() {
        return collageType;
    }

    public final String getFolderPath() {

        // Resolved on each call from the metadata's File; toContentValues stores it as FolderPath.
        return metadata.getFile().getAbsolutePath();
    }

    public String getGuid() {

        return guid;
    }

    public long getStamp() {
        return stamp;
    }

    public CategoryWeight getTemplateType() {
        return templateType;
    }

    public long getTid() {

        return tid;
    }

    public FileRecord getMetadata() {

        return metadata;
    }
}
