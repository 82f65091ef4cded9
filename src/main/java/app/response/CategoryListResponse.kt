/*
 * Holds a parsed list of Makeup categories, which stays empty when the JSON has none.
 */
package app.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections
import kotlin.jvm.JvmField
import model.Makeup

@Gsonlizable
class CategoryListResponse: GsonBaseResponse() {

    @JvmField
    var categoryList: List<Makeup> = Collections.emptyList()

}
