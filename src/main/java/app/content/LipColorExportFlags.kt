/*
 * Gson-mapped export settings carrying the lip_color_export flag, initialized to -1.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class LipColorExportFlags : ExportSettings() {
    @SerializedName("lip_color_export")
    val lipColorExport: Int = -1
}
