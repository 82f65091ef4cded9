/*
 * Builds the "BIPA_Dialog" event, version "1", with the operation and saved consultation values,
 * then merges session parameters.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit

class Y4BBIPADialogEvent(operation: Y4BBIPADialogEvent.Operation) : FlurryEvent("BIPA_Dialog", "1") {


    enum class Operation {
        /**
         * Lowercase names make toString give the logged values directly.
         */
        show, agree, cancel;
    }

    companion object {}

    init {
        val params = newBaseParams()
        params.put("operation", operation.toString())
        params.put("brand_id", ConsultationModeUnit.getSavedCategory())
        params.put("storeId", ConsultationModeUnit.getSavedBrandName())
        mergeSessionParams(params)
    }

}
