/*
 * Maps stored aging-home rows to one AgingHomeItem, parsing each row's label JSON with Moshi into
 * custom labels; the first row wins, and an empty list gives null.
 */
package app.database

import app.aging.model.AgingHomeItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.MoshiConverter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.AgingHomeResponse
import com.squareup.moshi.Types

fun List<DatabaseAgingHomeTableItem>.toAgingHomeData(): AgingHomeItem?  {
    return map {
        val adapter = MoshiConverter.moshiKotlinJsonConverter.adapter<List<AgingHomeResponse.CustomLabel>>(
            Types.newParameterizedType(List::class.java, AgingHomeResponse.CustomLabel::class.java))
        // A JSON null literal becomes an empty label list rather than null.
        val customLabelList = adapter.fromJson(it.labelListJsonString) ?: emptyList()
        AgingHomeItem(it.id, customLabelList, it.landingVideoPath, it.timeTravelVideoPath)
    }
            .firstOrNull()
}
