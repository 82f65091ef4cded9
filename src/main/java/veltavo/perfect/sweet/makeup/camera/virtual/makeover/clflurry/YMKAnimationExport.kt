/*
 * Records the animation export event: a chained Builder collects the operation, the source and
 * four free-text columns, then log() builds the event, whose init writes each one onto base params
 * and merges them into session params before logSync is called.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class YMKAnimationExport(val input: Builder) : FlurryEvent(EVENT_ID, EVENT_VERSION) {
  val cache = HashMap<String, String>()

  companion object {
    private const val EVENT_ID = "YMK_Animation_Export"
    private const val EVENT_VERSION = "1"
  }

  enum class Operation {
    pageview,
    export
  }

  enum class Source {
    animation,
    effect
  }

  class Builder {
    var operation: Operation? = null
    var source: Source? = null
    var type: String? = null
    var size: String? = null
    var duration: String? = null
    var quality: String? = null

    /**
     * Each setter returns the same Builder through apply, so calls chain and a later call
     * overwrites an earlier value.
     */
    fun operation(operation: Operation) = apply {
      this.operation = operation
    }

    fun source(source: Source) = apply {
      this.source = source
    }

    fun type(type: String) = apply {
      this.type = type
    }

    fun size(size: String) = apply {
      this.size = size
    }

    fun duration(duration: String) = apply {
      this.duration = duration
    }

    fun quality(quality: String) = apply {
      this.quality = quality
    }

    // The export page's names: export type, crop mode and resolution are the type, size and
    // quality columns, and send logs the event.
    fun exportType(exportType: String) = type(exportType)

    fun cropMode(cropMode: String) = size(cropMode)

    fun resolution(resolution: String) = quality(resolution)

    fun send() = log()

    fun log() {
      YMKAnimationExport(this).logSync()
    }
  }

  init {
    val baseParams = newBaseParams()
    // The enum constants are lowercase, so toString gives the logged value directly, e.g. export
    // becomes "export"; an unset operation becomes the text "null", while an unset source below
    // stays null.
    baseParams["operation"] = input.operation.toString()
    baseParams["source"] = input.source?.toString()
    baseParams["type"] = input.type
    baseParams["size"] = input.size
    baseParams["duration"] = input.duration
    baseParams["quality"] = input.quality
    mergeSessionParams(baseParams)
  }
}
