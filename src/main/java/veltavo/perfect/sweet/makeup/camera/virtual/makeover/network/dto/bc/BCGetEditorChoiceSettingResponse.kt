/*
 * Wraps the list of BCGetEditorChoiceResult entries returned in one response.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc

import androidx.annotation.Keep

@Keep
data class BCGetEditorChoiceSettingResponse(
    val results: List<BCGetEditorChoiceResult>
)
