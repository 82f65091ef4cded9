/*
 * Holds a hideNftTab value inside an optional result, kept as a string rather than a Boolean.
 */
package app.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class NftTabResponse {
    var result: HideNftTabResult? = null

    @Gsonlizable
    class HideNftTabResult {
        val hideNftTab: String = ""
    }
}
