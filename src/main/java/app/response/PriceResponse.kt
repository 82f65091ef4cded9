/*
 * Lists price entries by guid, each mapping a string key to a price with product id, currency,
 * selling and original price. Every field, isDefault included, is a string, so any numeric or
 * true-or-false use of it needs parsing first.
 */
package app.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class PriceResponse : GsonBaseResponse() {
    val results: List<PriceEntry> = Collections.emptyList()

    @Gsonlizable
    class PriceEntry {
        val guid: String = ""
        val info: PriceMap = PriceMap()
    }

    @Gsonlizable
    class PriceMap {
        val prices: Map<String, Price> = Collections.emptyMap()
    }

    @Gsonlizable
    class Price {
        val productId: String = ""
        val currency: String = ""
        val sellingPrice: String = ""
        val originalPrice: String = ""
        val isDefault: String = ""
    }
}
