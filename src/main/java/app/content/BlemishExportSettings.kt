/*
 * Carries an integer that Gson maps to the blemish_export key, along with the inherited country
 * field.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class BlemishExportSettings : ExportSettings() {
    @SerializedName("blemish_export")
    private val blemishExport = -1

    fun getBlemishExport(): Int {
        return blemishExport
    }
}
