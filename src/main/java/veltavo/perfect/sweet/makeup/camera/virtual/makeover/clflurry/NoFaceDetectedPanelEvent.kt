/*
 * Records a no-face panel event. source is added only when non-empty. The shared option, set
 * beforehand through setOption or updateOption, is added only when source equals "livecam" and
 * option is non-empty. option stays set across later instances.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

import android.text.TextUtils

class NoFaceDetectedPanelEvent(source:String) :FlurryEvent("NoFace_Detected_Panel","1") {
    companion object{
        private var option = ""
        @JvmStatic
        fun setOption(option:String){
            NoFaceDetectedPanelEvent.option = option
        }
        @JvmStatic
        fun updateOption(option: String) = setOption(option)
    }
    init {
        val params: MutableMap<String, String> = newBaseParams()
        if (!TextUtils.isEmpty(source)){
            params["source"] = source
        }
        if (!TextUtils.isEmpty(option) && TextUtils.equals("livecam",source)){
            params["option"] = option
        }
        mergeSessionParams(params)
    }
}
