/*
 * Creates a LauncherHowtoEvent from a required, non-null map. Base params plus the caller's
 * entries are always passed to mergeSessionParams.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class LauncherHowtoEvent :FlurryEvent("YMK_Launcher_Howto","1"){
    companion object {
        fun create(parameters:HashMap<String,String>):LauncherHowtoEvent {
            val event = LauncherHowtoEvent()
            val params = event.newBaseParams()
            params.putAll(parameters)
            event.mergeSessionParams(params)
            return event
        }
    }
}
