/*
 * Creates the event with one "body" entry, "yes" or "no" from hasBody, over the base params.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class PhotoBodyTrackEvent(hasBody:Boolean) :FlurryEvent("YMK_Photo_Body_Track","1") {
    companion object;

    init {
        val params: MutableMap<String, String> = newBaseParams()
        params["body"] = if (hasBody) "yes" else "no"
        mergeSessionParams(params)
    }
}
