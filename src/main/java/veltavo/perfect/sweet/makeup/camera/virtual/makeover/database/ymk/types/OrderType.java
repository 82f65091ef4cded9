/*
 * Lists three ordering choices as constants: Download, New and Top.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types;

public enum OrderType {
    Download,
    New,
    Top
}
