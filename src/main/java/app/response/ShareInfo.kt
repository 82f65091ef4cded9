/*
 * Holds a share URL read from the snake_case key share_url.
 */
package app.response

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ShareInfo {
    @SerializedName("share_url")
    val shareUrl: String = ""
}
