/*
 * Pairs landing and time-travel video path strings with the CustomLabel layouts declared in
 * AgingHomeResponse.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc

import androidx.annotation.Keep
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.AgingHomeResponse.CustomLabel

@Keep
data class AgingHome(
    val landingVideoPath: String,
    val timeTravelVideoPath: String,
    val labelList: List<CustomLabel>
)
