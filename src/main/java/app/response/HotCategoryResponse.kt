/*
 * Models a response listing hot categories, each with an id and items identified by a guid and a
 * guid type. Equality cascades down the levels. The response compares its category lists, each
 * category compares its id and item list, and each item compares both strings. So two parses of
 * the same JSON are equal and hash alike.
 */
package app.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class HotCategoryResponse : GsonBaseResponse() {

    /**
     * Because this is lateinit, reading results, or calling equals, hashCode or toString, throws
     * if parsing never set it.
     */
    lateinit var results: List<HotCategory>
        private set

    @Gsonlizable
    class HotCategory {

        var categoryId: Long = 0
            private set
        lateinit var items: List<HotItem>
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HotCategory) return false

            if (categoryId != other.categoryId) return false
            if (items != other.items) return false

            return true
        }

        override fun hashCode(): Int {
            // Uses the standard 31-multiplier combine: categoryId 5 with an empty items list (hash
            // 1) gives 31*5+1 = 156.
            var result = categoryId.hashCode()
            result = 31 * result + items.hashCode()
            return result
        }

        override fun toString(): String {
            return "Category(categoryId=$categoryId, items=$items)"
        }

    }

    @Gsonlizable
    class HotItem {

        lateinit var guid: String
            private set
        lateinit var guidType: String
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HotItem) return false

            if (guid != other.guid) return false
            if (guidType != other.guidType) return false

            return true
        }

        override fun hashCode(): Int {
            // Uses the same combine as HotCategory, and both lateinit strings must be set or this
            // throws.
            var result = guid.hashCode()
            result = 31 * result + guidType.hashCode()
            return result
        }

        override fun toString(): String {
            return "Item(guid=$guid, guidType=$guidType)"
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HotCategoryResponse) return false

        if (results != other.results) return false

        return true
    }

    override fun hashCode(): Int {
        return results.hashCode()
    }

    override fun toString(): String {
        return "GetAnimationHotCategoryResponse(results=$results)"
    }

}
