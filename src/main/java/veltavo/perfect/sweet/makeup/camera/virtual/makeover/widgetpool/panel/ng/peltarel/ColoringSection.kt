package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel

/**
 * Used to distinguish hair dyeing top/bottom effect.
 */
enum class ColoringSection(val type: String) {
    /**
     * Each section carries a lowercase string form in type.
     */
    TOP("top"),
    BOTTOM("bottom");
}
