/*
 * Sends the inference frame-rate analytics event. A Builder collects device fields and the fps
 * value, and send constructs the event and calls logSync. The event's init merges those values
 * into base and session parameters.
 */
package analytics2

import android.os.Build
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent
import java.util.Collections
import java.util.HashMap

/**
 * Reports the inference frame rate together with basic device information.
 */
class InferenceFpsEvent private constructor(builder: Builder) : FlurryEvent("YMK_Edit_Inference_FPS", "1") {
    class Builder {
        val params: MutableMap<String?, String?> = Collections.synchronizedMap(HashMap())
        fun setFps(fps: Float): Builder {
            params["fps"] = java.lang.Float.toString(fps)
            return this
        }

        fun send() {
            InferenceFpsEvent(this).logSync()
        }

        init {
            params["manufacturer"] = Build.MANUFACTURER
            params["model"] = Build.MODEL
            params["android_sdk"] = Build.VERSION.SDK_INT.toString()
        }
    }

    init {
        val params = newBaseParams()
        // Because putAll runs after newBaseParams, a builder entry overrides any base entry with
        // the same key.
        params.putAll(builder.params)
        mergeSessionParams(params)
    }
}
