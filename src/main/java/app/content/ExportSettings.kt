/*
 * Base class for the export settings types, holding one private country string.
 */
package app.content

import com.pf.common.gson.Gsonlizable

@Gsonlizable
open class ExportSettings {
    private val country: String = ""
}
