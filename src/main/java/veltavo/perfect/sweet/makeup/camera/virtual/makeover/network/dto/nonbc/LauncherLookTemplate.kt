/*
 * Minimal look reference carrying only a type and a guid.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc

import androidx.annotation.Keep

@Keep
data class LauncherLookTemplate(
    val type: String,
    val guid: String
)
