package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.libraryview;

/**
 * What a picker cell knows about the thumbnail of its item.
 */
public final class ItemViewTag {
    private ItemViewTag() {
    }

    public enum ItemState {
        /** Bound to the cell; nothing loaded yet. */
        Init,
        /** A thumbnail load runs. */
        Loading,
        /** The thumbnail shows. */
        Loaded,
        /** The file could not be read; the cell shows the broken-photo image. */
        Failed
    }
}
