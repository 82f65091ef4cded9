/*
 * Lists price entries by guid, where the prices sit in a two-level map keyed by strings at both
 * levels and end in a selling and original price pair, both kept as text.
 */
package app.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class NestedPriceResponse : GsonBaseResponse() {
    val results: List<NestedPriceEntry> = Collections.emptyList()

    @Gsonlizable
    class NestedPriceEntry {
        val guid: String = ""
        val info: NestedPriceMap = NestedPriceMap()
    }

    @Gsonlizable
    class NestedPriceMap {
        val prices: Map<String, Map<String, NestedPrice>> = Collections.emptyMap()
    }

    @Gsonlizable
    class NestedPrice {
        val sellingPrice: String = ""
        val originalPrice: String = ""
    }
}
