/*
 * Creates the bottom launcher banner event from an optional parameter map placed over base params.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class YMKLauncherNewBannerBottomEvent : FlurryEvent(EVENT_ID, EVENT_VERSION) {
  enum class BannerType(val type: String) {
    LIVESHOW("liveshow"),
    AD("ad"),
  }

  companion object {
    private const val EVENT_ID = "YMK_Launcher_Banner_Bottom"
    private const val EVENT_VERSION = "3"

    fun create(
      parameters: HashMap<String, String>?
    ): YMKLauncherNewBannerBottomEvent {
      val event = YMKLauncherNewBannerBottomEvent()
      // A null map returns the event without merging any base or session params.
      parameters ?: return event

      val params: MutableMap<String, String> = event.newBaseParams()
      params.putAll(parameters)
      event.mergeSessionParams(params)

      return event
    }
  }
}
