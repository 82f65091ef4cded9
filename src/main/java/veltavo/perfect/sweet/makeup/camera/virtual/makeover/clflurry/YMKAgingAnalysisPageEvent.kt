/*
 * Logs aging-analysis events, version "2", through a Builder whose send fills a map that the
 * event's init copies and merges with session parameters. Besides type and ages, SAVE events carry
 * type_click from the shared typeClick value. typeClick is updated after each non-empty use, so it
 * links consecutive saves.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

import android.text.TextUtils

class YMKAgingAnalysisPageEvent private constructor(builder: Builder) : FlurryEvent("YMK_Aging_Analysis_Page", "2") {


    enum class Operation private constructor(private val operationName: String) {
        PAGE_VIEW("pageview"), SAVE("save");
        fun getOperationName(): String {
            return operationName
        }
    }

    class Builder constructor(private var operation: Operation) {
        private val params: MutableMap<String, String> = HashMap()
        /**
         * Unset ages are logged as "0".
         */
        private var detectedAge: Int = 0
        private var photoAge: Int = 0
        private var type: String = ""

        fun getParams(): Map<String, String> {
            return params
        }

        fun setType(type: String): Builder {
            this.type = type
            return this
        }

        fun setDetectedAge(detectedAge: Int): Builder {
            this.detectedAge = detectedAge
            return this
        }

        fun setPhotoAge(photoAge: Int): Builder {
            this.photoAge = photoAge
            return this
        }


        fun send() {
            params["operation"] = operation.getOperationName()
            params["type"] = type
            params["detected_age"] = detectedAge.toString()
            // photo_age is sent only for these two types, e.g. type "photo" with photoAge 35 adds
            // "35"; other types omit it even if set.
            if (TextUtils.equals(type, "photo") ||
                    TextUtils.equals(type, "before_after")) {
                params["photo_age"] = photoAge.toString()
            }
            if (operation == Operation.SAVE) {
                // Example: typeClick "photo", then a SAVE with type "before_after" sends
                // type_click "photo" and clears typeClick. A SAVE with type "live" would set it to
                // "live". An empty typeClick stays empty here; only outside setTypeClick calls can
                // start it.
                if (getTypeClick().isNotEmpty()) {
                    params["type_click"] = getTypeClick()
                    setTypeClick(if (TextUtils.equals(type, "before_after")) "" else type)
                }
            }
            YMKAgingAnalysisPageEvent(this).logSync()
        }

    }


    companion object {
        /**
         * Shared by all instances for the process lifetime.
         */
        private var typeClick = ""

        fun getTypeClick(): String {
            return typeClick
        }

        fun setTypeClick(typeClick: String) {
            YMKAgingAnalysisPageEvent.typeClick = typeClick
        }
    }


    init {
        val params = newBaseParams()
        params.putAll(builder.getParams())
        mergeSessionParams(params)
    }
}
