/*
 * Pairs the how-to entries with orders, a nested list of Long values.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.bc

import androidx.annotation.Keep

@Keep
data class BCGetHowToSettingResponse(
    val results: List<BCHowTo>,
    val orders: List<List<Long>>
)
