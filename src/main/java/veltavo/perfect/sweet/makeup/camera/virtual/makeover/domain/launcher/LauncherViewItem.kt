/*
 * Each constant pairs a private name string with an itemId; only PREMIUM, YMK, COMMUNITY and STORE
 * set ids 3 to 6, and every other constant keeps the default 0.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.launcher

enum class LauncherViewItem(private val itemName:String,val itemId:Int=0) {
    NONE("none"),
    BANNER("banner"),
    FEATURE("feature"),
    RETOUCH("retouch"),
    EDITOR_CHOICE("editor_choice"),
    LIVE_SHOW("liveshow"),
    HOW_TO("how_to"),
    LAUNCHER_LOOK("launcher_look"),
    TRENDING("trending"),
    CHALLENGE("challenge"),
    SOCIAL_KIT("social_kit"),
    LAUNCHER("launcher"),
    PREMIUM("premium", 3),
    YMK("ymk", 4),
    COMMUNITY("beautycircle", 5),
    STORE("template", 6);
}
