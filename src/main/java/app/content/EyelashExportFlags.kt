/*
 * Gson-mapped export settings carrying the eyelash_export flag, initialized to -1.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class EyelashExportFlags : ExportSettings() {

    @SerializedName("eyelash_export")
    val eyelashExportPayload: Int = -1
}
