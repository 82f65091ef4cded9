/*
 * Carries an integer that Gson maps to the aging_export key, along with the inherited country
 * field.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class AgingExportSettings : ExportSettings() {
    @SerializedName("aging_export")
    private val agingExport = 2

    fun getAgingExport(): Int {
        return agingExport
    }
}
