/*
 * Holds an on flag together with two ids, consentPGID and ppPGID.
 */
package app.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class PrivacyConsent : GsonBaseResponse() {
    var on: Boolean = false
    val consentPGID: String = ""
    val ppPGID: String = ""
}
