/*
 * Reports a device's camera setup: the Builder fills a synchronized map with manufacturer, model
 * and product when it is created, and chained setters add the camera API, facing direction and
 * preview-size list; log() builds the event, which merges those params into base params.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

import android.os.Build
import com.google.gson.GsonBuilder
import com.pf.pfcamera.PfCamera
import com.pf.pfcamera.PfCameraFactory
import java.util.Collections

class YMKCameraPreviewSizeEvent(builder: Builder) : FlurryEvent(EVENT_ID, EVENT_VERSION) {
  companion object {
    private const val EVENT_ID = "YMK_Camera_Preview_Size"
    private const val EVENT_VERSION = "1"
    private val gson = GsonBuilder().create()
  }

  class Builder {
    /**
     * The synchronized wrapper guards setters called from different threads; the init block
     * touches the lazy map first, so it exists before any setter runs.
     */
    val params: MutableMap<String, String> by lazy {
      Collections.synchronizedMap(HashMap<String, String>())
    }

    fun library(library: PfCameraFactory.CameraLibrary) = apply {
      val valueString = when (library) {
        PfCameraFactory.CameraLibrary.CAMERA_1 -> "1"
        PfCameraFactory.CameraLibrary.CAMERA_2 -> "2"
        PfCameraFactory.CameraLibrary.CAMERA_VIDEO_SOURCE -> "0"
      }
      params["camera_api_version"] = valueString
    }

    fun facingBack(isFacingBack: Boolean) = apply {
      params["camera_direction"] = if (isFacingBack) "BACK" else "FRONT"
    }

    fun previewSizes(supportedPreviewSizes: List<PfCamera.CameraSize>) = apply {
      // Sizes 1920x1080 and 1280x720 become the JSON array ["1920x1080","1280x720"]; an empty list
      // yields "[]".
      val strings = supportedPreviewSizes.map { "${it.width}x${it.height}" }
      params["priview_size_list"] = gson.toJson(strings)
    }

    init {
      params["manufacture"] = Build.MANUFACTURER
      params["model"] = Build.MODEL
      params["product"] = Build.PRODUCT
    }

    fun log() {
      YMKCameraPreviewSizeEvent(this).logSync()
    }
  }

  init {
    val baseParams = newBaseParams()
    baseParams.putAll(builder.params)
    mergeSessionParams(baseParams)
  }
}
