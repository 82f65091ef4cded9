/*
 * Models a response as a list of categories, each holding a numeric category id and a list of
 * items, where each item is a guid plus a guid type. All three classes compare by value: equals
 * checks every field in turn, and hashCode folds the same fields together with a multiplier of 31,
 * so equal instances hash alike and can serve as keys in hash maps and sets.
 */
package app.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ContentCategoryResponse : GsonBaseResponse() {
    /**
     * Reading results before it is assigned throws UninitializedPropertyAccessException, and this
     * includes calls to equals, hashCode and toString.
     */
    lateinit var results: List<Category>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentCategoryResponse) return false

        val that = other as ContentCategoryResponse ?: return false

        if (results != that.results) return false

        return true
    }

    override fun hashCode(): Int {
        return results.hashCode()
    }

    override fun toString(): String {
        return "GetContentCategoryResponse(results=$results)"
    }

    @Gsonlizable
    class Category {
        var categoryId: Long = 0
        lateinit var items: List<CategoryItem>

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Category) return false

            val that = other as Category? ?: return false

            if (categoryId != that.categoryId) return false
            if (items != that.items) return false

            return true
        }

        override fun hashCode(): Int {
            // Example: categoryId 2 whose items hash to 5 gives 31 * 2 + 5 = 67.
            var result = categoryId.hashCode()
            result = 31 * result + items.hashCode()
            return result
        }

        override fun toString(): String {
            return "Category(categoryId=$categoryId, items=$items)"
        }
    }

    @Gsonlizable
    class CategoryItem {
        lateinit var guid: String
        lateinit var guidType: String

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CategoryItem) return false

            val that = other as CategoryItem? ?: return false

            // Both fields must match, so two items that share a guid but differ in guidType are
            // not equal.
            if (guid != that.guid) return false
            if (guidType != that.guidType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = guid.hashCode()
            result = 31 * result + guidType.hashCode()
            return result
        }

        override fun toString(): String {
            return "Item(guid=$guid, guidType=$guidType)"
        }
    }
}
