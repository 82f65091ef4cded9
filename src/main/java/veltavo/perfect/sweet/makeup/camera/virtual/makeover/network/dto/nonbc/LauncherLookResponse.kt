/*
 * Top-level response pairing a status string with the look template content.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc

import androidx.annotation.Keep

@Keep
data class LauncherLookResponse(
    val result: LauncherLookContent,
    val status: String
)
