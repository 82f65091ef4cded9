/*
 * Logs a promotion notice event from three required enums; init writes each enum's lowercase name
 * as operation, source and type over base params, then merges them into session params.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class YMKPromotionNotice(val operation: Operation, val source: Source, val type: Type) : FlurryEvent(EVENT_ID, EVENT_VERSION) {
  enum class Operation(val operationName: String) {
    SHOW("show"),
    TRY_NOW("try_now");
  }

  enum class Source(val sourceName: String) {
    LIVE_CAM("livecam"),
    FEATURE_ROOM("featureroom");
  }

  enum class Type(val typeName: String) {
    NEW("new"),
    UPGRADE("upgrade");
  }

  companion object {
    private const val EVENT_ID = "YMK_Promotion_Notice"
    private const val EVENT_VERSION = "1"
  }

  init {
    val baseParams = newBaseParams()
    // Values come from the enum properties rather than toString, e.g. TRY_NOW is sent as
    // "try_now".
    baseParams["operation"] = operation.operationName
    baseParams["source"] = source.sourceName
    baseParams["type"] = type.typeName
    mergeSessionParams(baseParams)
  }
}
