/*
 * Logs a face-attribute share page event whose only extra parameter beyond the base params is the
 * operation name, e.g. SAVE is sent as "save".
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class YMKFaceAttributeSharePageEvent(operation: Operation) : FlurryEvent(EVENT_ID, EVENT_VERSION) {
  enum class Operation(val operationName: String) {
    PAGE_VIEW("pageview"), SAVE("save"), SHARE("share");
  }

  companion object {
    private const val EVENT_ID = "YMK_Face_Attribute_Share_Page"
    private const val EVENT_VERSION = "1"
  }

  init {
    val params = newBaseParams()
    params["operation"] = operation.operationName
    mergeSessionParams(params)
  }
}
