/*
 * Carries a token and its expires_in value; toJsonString writes both with gson, including the
 * private expiry.
 */
package app.response

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class TokenResponse(
        @SerializedName("token") val token: String = "",
        @SerializedName("expires_in") private val expiresIn: Int = 0
) : GsonBaseResponse() {

    fun toJsonString(): String {
        return gson.toJson(this)
    }
}
