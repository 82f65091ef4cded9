package converter

import app.database.DatabaseAgingHomeTableItem
import com.squareup.moshi.Types
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.MoshiConverter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.AgingHome
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.AgingHomeResponse

/**
 * Turns the aging home settings into rows of the aging_home table: the label list is kept as its
 * JSON text (app.database.toAgingHomeData reads it back).
 */
object AgingHomeConverter {
    fun convert(homes: List<AgingHome>): List<DatabaseAgingHomeTableItem> {
        val adapter = MoshiConverter.moshiKotlinJsonConverter.adapter<List<AgingHomeResponse.CustomLabel>>(
            Types.newParameterizedType(List::class.java, AgingHomeResponse.CustomLabel::class.java))
        return homes.map {
            DatabaseAgingHomeTableItem(adapter.toJson(it.labelList), it.landingVideoPath, it.timeTravelVideoPath)
        }
    }
}
