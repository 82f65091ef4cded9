/*
 * Enumerates five collage layout kinds: landscape, portrait, none, overlay, sticker.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types;

public enum CollageLayoutType {
    LANDSCAPE,
    PORTRAIT,
    NONE,
    OVERLAY,
    STICKER
}
