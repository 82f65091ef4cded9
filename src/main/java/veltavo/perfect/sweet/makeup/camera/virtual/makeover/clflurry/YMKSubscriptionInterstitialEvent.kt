/*
 * Builds an interstitial event from a fresh map of operation, banner_id, source and a fixed ver
 * "2". Unlike the other events here, it does not start from newBaseParams.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class YMKSubscriptionInterstitialEvent(operation:String, bannerId:String, source:Source) :
    FlurryEvent("YMK_Subscription_Interstitial") {
    init {
        val params: MutableMap<String, String> = HashMap()
        params["operation"] = operation
        params["banner_id"] = bannerId
        params["source"] = source.source
        params["ver"] = "2"
        mergeSessionParams(params)
    }

    enum class Source(val source: String) {
        LAUNCHER("launcher"),
        PHOTO_PICKER("photo_picker");
    }

    companion object
}
