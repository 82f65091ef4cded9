/*
 * Gson-mapped export settings carrying the teeth_whiten_export flag, initialized to 1.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class TeethWhitenExportFlags : ExportSettings() {
    @SerializedName("teeth_whiten_export")
    val teethwhitenExport: Int = 1
}
