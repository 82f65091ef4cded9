/*
 * Maps each source constant to the short code string held in type.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.launcher

enum class BCItemSource(val type:String){
    BLOG("blog"),
    IG("ig"),
    YOUTUBE("yt"),
    NONE("yc")
}
