/*
 * Logs face-attribute camera events with timing: the shared companion startMillis marks the start,
 * Builder.end() derives the elapsed time from it, and log() attaches that time under a key picked
 * by the operation.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class YMKFaceAttributeCamEvent(builder: Builder) : FlurryEvent("YMK_Face_Attribute_Cam", "2") {
  enum class Operation(val operationName: String) {
    PAGE_VIEW("pageview"), COMPLETE_DETECTION("complete_detection"), BACK("back"), FIRST_FACE_DETECTED("first_face_detected");
  }

  class Builder(var operation: Operation) {
    val params = HashMap<String, String>()
    var endMillis: Long = 0
    var durationMillis: Long = 0

    fun end(endMilliseconds: Long) = apply {
      endMillis = endMilliseconds
      // Reads startMillis at call time, so it must be set first; while unset it is 0 and the
      // duration equals endMilliseconds; e.g. start 1000 and end 4500 give 3500.
      durationMillis = endMilliseconds - startMillis
    }

    fun log() {
      params["operation"] = operation.operationName
      // PAGE_VIEW adds no timing, and without end() the logged duration is 0.
      when (operation) {
        Operation.BACK -> params["stay_time"] = durationMillis.toString()
        Operation.COMPLETE_DETECTION -> params["stay_time"] = durationMillis.toString()
        Operation.FIRST_FACE_DETECTED -> params["time"] = durationMillis.toString()
        else -> {}
      }
      YMKFaceAttributeCamEvent(this).logSync()
    }
  }

  companion object {
    var startMillis: Long = 0
      get() = field
      set(value) {
        field = value
      }
  }

  init {
    val params = newBaseParams()
    params.putAll(builder.params)
    mergeSessionParams(params)
  }
}
