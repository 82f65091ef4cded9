/*
 * Lists six package-private kinds of pattern menu initialization as bare constants, with no fields
 * or methods.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.wig;

enum PatternMenuInitType {
    INIT,
    INIT_AND_USE_MAKEUP_SETTING,
    CHANGE_SKU,
    UPDATE_UI,
    UNDO_REDO,
    APPLY_INPLACE_DOWNLOAD,
}
