/*
 * Gson-mapped export settings carrying the lip_plumper_export flag, initialized to -1.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class LipPlumperExportFlags : ExportSettings() {
    @SerializedName("lip_plumper_export")
    val lipPlumperExport: Int = -1
}
