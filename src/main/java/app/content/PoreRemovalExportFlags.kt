/*
 * Gson-mapped export settings carrying the pore_removal_export flag, initialized to 1.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class PoreRemovalExportFlags : ExportSettings() {
    @SerializedName("pore_removal_export")
    val poreExport: Int = 1
}
