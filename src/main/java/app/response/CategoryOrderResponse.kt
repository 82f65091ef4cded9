/*
 * Carries an ordering of categories, each entry a type and an id string, nested under a result
 * object that stays null when the key is absent.
 */
package app.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class CategoryOrderResponse : GsonBaseResponse() {

    var result: CategoryOrder? = null
        private set

    @Gsonlizable
    class CategoryOrder {
        val categoryOrder: List<CategoryOrderItem> = Collections.emptyList()
    }

    @Gsonlizable
    class CategoryOrderItem {
        val type: String = ""
        val categoryId: String = ""
    }

}
