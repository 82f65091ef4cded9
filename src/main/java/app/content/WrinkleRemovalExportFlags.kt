/*
 * Gson-mapped export settings carrying the wrinkle_removal_export flag, initialized to -1.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class WrinkleRemovalExportFlags : ExportSettings() {
    @SerializedName("wrinkle_removal_export")
    val wrinkleRemovalExport: Int = -1
}
