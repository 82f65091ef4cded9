/*
 * Concrete FileRecord that adds no data: fillValues writes nothing, and a path string can be
 * passed in place of a File.
 */
package filerecord;

import android.content.ContentValues;

import java.io.File;

public class SimpleFileRecord
        extends
            FileRecord
{
    public SimpleFileRecord(final File targetFile, final int version)
    {
        super(targetFile, version);
    }

    public SimpleFileRecord(final String targetFilePath, final int version)
    {
        this(new File(targetFilePath), version);
    }

    @Override
    public void fillValues(final ContentValues values)
    {

    }
}
