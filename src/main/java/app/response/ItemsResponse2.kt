/*
 * Lists items keyed by mkId and guid, with edit and live mode flags and a lastModified value;
 * Item, as a data class, compares by value.
 */
package app.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ItemsResponse2(val items: List<Item> = emptyList()) : GsonBaseResponse() {

    @Gsonlizable
    data class Item(
            val mkId: String = "",
            val guid: String = "",
            val editMode: Boolean = false,
            val liveMode: Boolean = false,
            val lastModified: Long = 0L)
}
