/*
 * Creates a LauncherLookEvent. The map cannot be null, so newBaseParams overlaid with the caller's
 * entries is always merged. Caller keys replace base keys.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class LauncherLookEvent :FlurryEvent("YMK_Launcher_Look","1"){
    companion object {
        fun create(parameters:HashMap<String,String>): LauncherLookEvent {
            val event = LauncherLookEvent()
            val params: MutableMap<String, String> = event.newBaseParams()
            params.putAll(parameters)
            event.mergeSessionParams(params)
            return event
        }
    }
}
