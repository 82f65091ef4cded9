/*
 * Carries one result's locale, name and metadata, with metadata held as a plain string.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc

import androidx.annotation.Keep

@Keep
data class BCGetEditorChoiceResult(
    val locale: String,
    val metadata: String,
    val name: String
)
