/*
 * Carries an integer that Gson maps to the body_tuner_export key, read through getPriviLixExport.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class PriviLixExportSettings : ExportSettings() {
    @SerializedName("body_tuner_export")
    private var priviLixExport = 0

    fun getPriviLixExport(): Int {
        return priviLixExport
    }
}
