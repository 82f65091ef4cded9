/*
 * Immutable record pairing a numeric id with a list of custom labels and two video path strings.
 */
package app.aging.model

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.AgingHomeResponse

data class AgingHomeItem(
    val id: Long,
    val labelList: List<AgingHomeResponse.CustomLabel>,
    val landingVideoPath: String,
    val timeTravelVideoPath: String
)
