/*
 * Creates the promote event from caller parameters placed over base params and merged into session
 * params; Source supplies the source values.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

import kotlin.jvm.JvmStatic

class YMKPromoteYCVEvent : FlurryEvent(EVENT_ID, EVENT_VERSION) {

  enum class Source(val type: String) {
    LAUNCHER_TITLE("launcher_tile"),
    LIVE_CAM_PREVIEW("livecam_preview"),
    RESULT_PAGE("result_page"),
    LOBBY_ICON("lobby_icon");

    /**
     * Returns type, e.g. LAUNCHER_TITLE gives "launcher_tile", which differs from the constant
     * name.
     */
    fun getValue(): String = type
  }

  companion object {
    private const val EVENT_ID = "YMK_Promoteycv"
    private const val EVENT_VERSION = "1"

    @JvmStatic
    fun create(parameters: HashMap<String, String>): YMKPromoteYCVEvent {
      val event = YMKPromoteYCVEvent()
      val params = event.newBaseParams()
      params.putAll(parameters)
      event.mergeSessionParams(params)

      return event
    }
  }
}
