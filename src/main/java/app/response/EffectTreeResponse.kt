/*
 * Models a JSON reply holding an effect tree: a list of categories, each holding effects that
 * carry a guid, a usage type and a list of support types.
 */
package app.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class EffectTreeResponse : GsonBaseResponse() {
    val effectTree: List<EffectCategory> = Collections.emptyList()

    @Gsonlizable
    class EffectCategory {
        // categoryId, lastModified and subCategoryList are private with no getter, so code outside
        // EffectCategory can't read them; only effects is exposed.
        private var categoryId: Long = 0
        private var lastModified: Long = 0
        var effects: List<Effect> = Collections.emptyList()
            private set
        private var subCategoryList: List<String> = Collections.emptyList()
    }

    @Gsonlizable
    class Effect {
        var lastModified: Long = 0
            private set
        private var tid: Long = 0
        var guid: String = ""
            private set
        var usageType: String = ""
            private set
        var supportTypes: List<String> = Collections.emptyList()
            private set
    }
}
