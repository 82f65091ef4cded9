/*
 * Wraps a media record and its image file as a library item placeholder, keyed by the record's row
 * id and a FileInfo built from the image file's id, and keeps both objects so a later selection
 * can return them.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.photopicker;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;

import app.content.dao.ImageFile;
import app.content.dao.MediaRecord;

import app.library.item.MediaItemPlaceholder;

public final class PhotoItem extends MediaItemPlaceholder {
    public final MediaRecord photo;
    public final ImageFile photoInfo;

    public PhotoItem(MediaRecord photo, ImageFile photoInfo) {
        super(photo.getRowId(), new FileInfo(photoInfo.getFileId()));
        this.photo = photo;
        this.photoInfo = photoInfo;
    }
}
