package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.unzipped;

import android.content.ContentValues;

import java.io.File;

import filerecord.FileRecord;

/**
 * An unzipped modern collage template: its folder, version and how many photos it takes
 * (stored in the CollageSourceAmount column).
 */
public class UnzippedCollageModernMetadata extends FileRecord {
    public final int sourceAmount;

    public UnzippedCollageModernMetadata(String folderPath, int version, int sourceAmount) {
        super(new File(folderPath), version);
        this.sourceAmount = sourceAmount;
    }

    @Override
    public void fillValues(ContentValues values) {
        values.put("CollageSourceAmount", sourceAmount);
    }
}
