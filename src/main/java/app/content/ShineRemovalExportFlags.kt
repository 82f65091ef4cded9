/*
 * Gson-mapped export settings carrying the shine_removal_export flag, initialized to -1.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ShineRemovalExportFlags : ExportSettings() {
    @SerializedName("shine_removal_export")
    val shineExport: Int = -1
}
