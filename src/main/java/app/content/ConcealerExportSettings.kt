/*
 * Carries an integer that Gson maps to the concealer_export key, along with the inherited country
 * field.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ConcealerExportSettings : ExportSettings() {
    @SerializedName("concealer_export")
    private val concealerExport = 1

    fun getConcealerExport(): Int {
        return concealerExport
    }
}
