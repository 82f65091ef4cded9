/*
 * Holds a purchase id and token that are converted to and from JSON with Gson; the token field
 * stores an XOR-encoded, Base64-wrapped form, and decodedToken reverses that encoding when read.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import app.util.XorCodec

class AccountHoldInfo(
        @SerializedName("purchaseId")
        val purchaseId: String,
        @SerializedName("token")
        var token: String
) {

    init {
        // Because the field keeps the encoded form, toJson writes the encoded token rather than
        // the plain one.
        token = XorCodec.encodeXorBase64(token, "XOR_KEY_PLACEHOLDER")
    }

    val decodedToken: String
        get() = XorCodec.decodeBase64Xor(token, "XOR_KEY_PLACEHOLDER")

    fun toJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    companion object {
        fun fromJson(json: String): AccountHoldInfo {
            val gson = Gson()
            return gson.fromJson(json, AccountHoldInfo::class.java)
        }
    }
}
