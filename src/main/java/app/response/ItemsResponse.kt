/*
 * Parses a list of items, each with a guid, layout and timestamp; because Item is a data class,
 * its equality and hashing include the private lastModified too.
 */
package app.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class ItemsResponse : GsonBaseResponse() {

    val items: List<Item> = Collections.emptyList()

    @Gsonlizable
    data class Item(val guid: String = "", val layout: String = "", private val lastModified: Long = 0)

}
