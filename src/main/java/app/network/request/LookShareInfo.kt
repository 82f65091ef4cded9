/*
 * Holds a look's deeplink, name and thumbnail URL and turns them into a JSON object for sharing.
 */
package app.network.request

import org.json.JSONException
import org.json.JSONObject

class LookShareInfo(
        val deeplink: String,
        val lookName: String,
        val lookThumbnailUrl: String
) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        // Empty fields are left out entirely. With lookName "", the object holds only deeplink and
        // look_thumb, and three empty fields give {}.
        return JSONObject().apply {
            if (deeplink.isNotEmpty()) {
                put("deeplink", deeplink)
            }
            if (lookName.isNotEmpty()) {
                put("look_name", lookName)
            }
            if (lookThumbnailUrl.isNotEmpty()) {
                put("look_thumb", lookThumbnailUrl)
            }
        }
    }
}
