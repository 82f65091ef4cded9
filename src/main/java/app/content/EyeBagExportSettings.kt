/*
 * Carries an integer that Gson maps to the eyebag_removal_export key, along with the inherited
 * country field.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class EyeBagExportSettings : ExportSettings() {
    @SerializedName("eyebag_removal_export")
    private val eyeBagExport = -1

    fun getEyeBagExport(): Int {
        return eyeBagExport
    }
}
