/*
 * Holds a titled, typed group of BCEditorChoice items decoded from JSON.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc

import androidx.annotation.Keep

@Keep
data class BCGetEditorChoiceMetadata(
    val title: String,
    val items: List<BCEditorChoice>,
    val type: String
)
