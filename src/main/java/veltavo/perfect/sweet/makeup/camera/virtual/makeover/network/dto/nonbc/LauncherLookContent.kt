/*
 * Wraps the list of look templates carried in a response result.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc

import androidx.annotation.Keep

@Keep
data class LauncherLookContent(
    val contents: List<LauncherLookTemplate>
)
