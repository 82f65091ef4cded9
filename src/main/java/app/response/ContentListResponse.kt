/*
 * Wraps an optional result that lists content items, each with a guid, a type and a pre-download
 * flag, with empty or false defaults.
 */
package app.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class ContentListResponse : GsonBaseResponse() {
    var result: ContentResult? = null

    @Gsonlizable
    class ContentResult {
        val contents: List<ContentItem> = Collections.emptyList()
    }

    @Gsonlizable
    class ContentItem {
        val guid: String = ""
        var isPreDownload: Boolean = false
        val type: String = ""
    }
}
