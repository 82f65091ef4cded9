/*
 * Abstract base that pairs a File with an integer index; each subclass defines fillValues to write
 * its own data into an Android ContentValues.
 */
package filerecord;

import android.content.ContentValues;

import java.io.File;

public abstract class FileRecord
{
    public final File file;
    public final int index;

    public FileRecord(final File targetFile, final int version)
    {
        super();
        this.file = targetFile;
        // Stores the constructor's version argument as index.
        this.index = version;
    }

    public File getFile()
    {
        return file;
    }

    public int getIndex()
    {
        return index;
    }

    public abstract void fillValues(ContentValues values);
}
