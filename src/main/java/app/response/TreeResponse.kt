/*
 * Parses a category tree in which each category has an id, an internal name, an item list, a
 * timestamp and nested subcategories of the same type, and each item has a guid.
 */
package app.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class TreeResponse: GsonBaseResponse() {

    val tree: List<TreeCategory> = emptyList()

    @Gsonlizable
    class TreeCategory {

        val internalName: String = ""
        var categoryId: Long = 0
            private set
        private val subCategoryList: List<TreeCategory> = Collections.emptyList()
        val makeupItems: List<TreeItem> = Collections.emptyList()
        var lastModified: Long = 0
            private set
        // liveMode and editMode default to true, so a category or item without these keys reads as
        // true in both.
        val liveMode: Boolean = true
        val editMode: Boolean = true

    }

    @Gsonlizable
    class TreeItem {

        val guid = ""
        var lastModified: Long = 0
            private set
        val liveMode: Boolean = true
        val editMode: Boolean = true

    }

}
