/*
 * Library picker entry pairing an id with FileInfo. EMPTY_ENTRY and DEFAULT_ENTRY are separate
 * shared instances, each with id -1 and its own new FileInfo.
 */
package app.library.item;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;

import app.library.model.ItemViewState;

public class MediaItemPlaceholder extends ItemViewState {
    public static final MediaItemPlaceholder
        EMPTY_ENTRY = new MediaItemPlaceholder(-1, new FileInfo()),
        DEFAULT_ENTRY = new MediaItemPlaceholder(-1, new FileInfo());

    public MediaItemPlaceholder(final long id, final FileInfo fileInfo) {
        super(id, fileInfo);
    }
}
