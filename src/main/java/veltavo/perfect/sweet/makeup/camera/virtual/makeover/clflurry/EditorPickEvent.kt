/*
 * Builds an EditorPickEvent: when a map is given, its entries are copied over newBaseParams and
 * passed to mergeSessionParams. A null map skips merging entirely.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class EditorPickEvent :FlurryEvent("YMK_Editor_Pick","3"){
    companion object {
        fun create(parameters:HashMap<String, String>?): EditorPickEvent {
            val event = EditorPickEvent()
            parameters?.let {
                val params: MutableMap<String, String> = event.newBaseParams()
                params.putAll(it)
                event.mergeSessionParams(params)
            }
            return event
        }
    }
}
