/*
 * Gson-mapped export settings carrying the daily_export flag, initialized to 1.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class DailyRemovalExportFlags : ExportSettings() {
    @SerializedName("daily_export")
    val removalExport: Int = 1
}
