/*
 * Serializable holder for the library picker's state: an album id and the current view type, which
 * starts as ALBUM_VIEW. readObject and writeObject delegate to default serialization but discard
 * any exception, so a failed write or read goes unreported.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.libraryviewfragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.LibraryViewFragment;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Status implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Boxed, so it can be null, and it stays null until setAlbumId is called.
     */
    private Long mAlbumId;
    private LibraryViewFragment.ViewType mViewType = LibraryViewFragment.ViewType.ALBUM_VIEW;

    /**
     * Field initializers do not run during deserialization, so if the default read fails any field
     * not yet read stays null, mViewType included.
     */
    private void readObject(ObjectInputStream in)
    {
        try
        {
            in.defaultReadObject();
        }
        catch (Exception ignored)
        {
        }
    }

    private void writeObject(ObjectOutputStream out)
    {
        try
        {
            out.defaultWriteObject();
        }
        catch (Exception ignored)
        {
        }
    }

    public Long getAlbumId()
    {
        return mAlbumId;
    }

    public LibraryViewFragment.ViewType getViewType()
    {
        return mViewType;
    }

    public void setViewType(LibraryViewFragment.ViewType mViewType)
    {
        this.mViewType = mViewType;
    }

    public void setAlbumId(Long mAlbumId)
    {
        this.mAlbumId = mAlbumId;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }
}
