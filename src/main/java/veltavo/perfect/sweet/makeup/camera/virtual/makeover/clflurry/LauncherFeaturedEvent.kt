/*
 * Creates a LauncherFeaturedEvent. A given map is copied over newBaseParams, so the caller's value
 * wins for any shared key, and the result is merged. Null skips this.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class LauncherFeaturedEvent :FlurryEvent("YMK_Launcher_Featured","1"){
    companion object {
        fun create(parameters:HashMap<String, String>?): LauncherFeaturedEvent {
            val event = LauncherFeaturedEvent()
            parameters?.let {
                val params: MutableMap<String, String> = event.newBaseParams()
                params.putAll(it)
                event.mergeSessionParams(params)
            }
            return event
        }
    }
}
