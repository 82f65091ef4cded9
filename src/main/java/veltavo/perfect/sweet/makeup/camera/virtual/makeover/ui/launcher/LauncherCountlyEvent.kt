/*
 * An enum whose constants each carry a fixed event name string, read through the eventName
 * property.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

enum class LauncherCountlyEvent (val eventName : String) {
    NONE(""),
    LIVE_SHOW_SEE_ALL_CLICK("YMK_Launcher_Banner_Bottom"),
    HOW_TO_SEE_ALL_CLICK("YMK_Launcher_Howto"),
    LAUNCHER_LOOK_SEE_ALL_CLICK("YMK_Launcher_Look"),
    EDITOR_PICK_SEE_ALL_CLICK("YMK_Editor_Pick");
}
