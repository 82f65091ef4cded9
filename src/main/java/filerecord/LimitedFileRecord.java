/*
 * Adds an integer limit to FileRecord but does not implement fillValues, so it stays abstract.
 */
package filerecord;

import java.io.File;

public abstract class LimitedFileRecord
        extends
            FileRecord
{
    public final int limit;

    public LimitedFileRecord(final File targetFile, final int version, final int limit)
    {
        super(targetFile, version);
        this.limit = limit;
    }

    public int getLimit()
    {
        return limit;
    }
}
