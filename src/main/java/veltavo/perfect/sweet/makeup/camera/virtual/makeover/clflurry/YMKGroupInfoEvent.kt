/*
 * Defines the group-info event and its value enums; create() is the only way to build one, copying
 * caller parameters over base params and merging them into session params.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

import kotlin.jvm.JvmStatic

class YMKGroupInfoEvent : FlurryEvent("YMK_Group_Info", "6") {
  enum class Operation(val type: String) {
    REQUEST("request_group"), GET("get_group")
  }

  enum class User(val type: String) {
    NEW("new"), UPGRADE("upgrade");
  }

  enum class Group(val type: String) {
    PRICE_CHANGE("pricechange"), LAUNCHER_TEXT_STRING("launcher_photomakeup_makeupcam_textstring");
  }

  companion object {
    @JvmStatic
    fun create(parameters: HashMap<String, String>): YMKGroupInfoEvent {
      val event = YMKGroupInfoEvent()
      val params = event.newBaseParams()
      // putAll lets caller keys replace any base key with the same name.
      params.putAll(parameters)
      event.mergeSessionParams(params)
      return event
    }
  }
}
