/*
 * Creates a LobbyPromoteBannerEvent. @JvmStatic lets Java call create on the class directly. A
 * non-null map overlays newBaseParams before merging, and null skips merging.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class LobbyPromoteBannerEvent :FlurryEvent("YMK_Lobby_Promote_Banner","1"){
    companion object {
        @JvmStatic
        fun create(parameters:HashMap<String, String>?): LobbyPromoteBannerEvent {
            val event = LobbyPromoteBannerEvent()
            parameters?.let {
                val params: MutableMap<String, String> = event.newBaseParams()
                params.putAll(it)
                event.mergeSessionParams(params)
            }
            return event
        }
    }
}
