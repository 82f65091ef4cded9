/*
 * Holds one string under the JSON key "key"; toJsonString renders this object with gson.
 */
package app.response

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class KeyData(
        @SerializedName("key") val key: String = ""
) : GsonBaseResponse() {

    fun toJsonString(): String {
        return gson.toJson(this)
    }
}
