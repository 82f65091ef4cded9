/*
 * Maps a look's name, thumbnail URL and deeplink, with SerializedName binding the snake_case keys
 * look_name and look_thumb.
 */
package app.response

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class LookInfo {
    @SerializedName("look_name")
    val lookName: String = ""
    @SerializedName("look_thumb")
    val lookThumbnailUrl: String = ""
    val deeplink: String = ""
}
