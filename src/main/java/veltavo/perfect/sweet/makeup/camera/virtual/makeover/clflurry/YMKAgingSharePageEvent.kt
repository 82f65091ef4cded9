/*
 * Builds the aging share page event: Builder collects params, and log() names the operation and
 * constructs the event, whose init copies those params over base params and merges them into
 * session params.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class YMKAgingSharePageEvent(builder: Builder) : FlurryEvent(EVENT_ID, EVENT_VERSION) {
  enum class Operation(val operationName: String) {
    PAGE_VIEW("pageview"),
    SHARE("share");
  }

  class Builder(var operation: Operation) {
    val params = HashMap<String, String>()

    fun log() {
      // Set here, not in the constructor, so a later change to the operation var is the one
      // logged.
      params["operation"] = operation.operationName
      YMKAgingSharePageEvent(this).logSync()
    }
  }

  companion object {
    private const val EVENT_ID = "YMK_Aging_Share_Page"
    private const val EVENT_VERSION = "1"
  }

  init {
    val baseParams = newBaseParams()
    baseParams.putAll(builder.params)
    mergeSessionParams(baseParams)
  }
}
