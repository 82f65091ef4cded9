/*
 * Enumerates three collage kinds as constants: classic, modern and none.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types;

public enum CollageType {
    CLASSIC,
    MODERN,
    NONE
}
