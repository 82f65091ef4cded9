/*
 * Describes a look category with its looks and maps the category to a database row.
 * LookCategoryBuilder supplies defaults and chained setters. contentValues writes the category's
 * own fields and an isDeleted of 0, but leaves the looks list out of the row.
 */
package app.look.data

import android.content.ContentValues
import java.util.Collections

class LookCategory(val categoryId: Long, val lastModified: Long, val internalName: String, val name: String, val isEditMode: Boolean, val isLiveMode: Boolean, val looks: List<Look>) {
    /**
     * A new ContentValues is built on each read; the booleans go in as Boolean values and
     * isDeleted is fixed at 0.
     */
    val contentValues: ContentValues get() {
        val values = ContentValues()
        values.put("categoryId", categoryId)
        values.put("lastModified", lastModified)
        values.put("internalName", internalName)
        values.put("name", name)
        values.put("editMode", isEditMode)
        values.put("liveMode", isLiveMode)
        values.put("isDeleted", 0)
        return values
    }

    /**
     * The defaults match LookBuilder's (-1 ID and timestamp, empty names, both modes on), plus an
     * empty, immutable list of looks.
     */
    class LookCategoryBuilder(
        private var categoryId: Long = -1,
        private var lastModified: Long = -1,
        private var internalName: String = "",
        private var name: String = "",
        private var isEditMode: Boolean = true,
        private var isLiveMode: Boolean = true,
        private var looks: List<Look> = Collections.emptyList()
    ) {

        fun setCategoryId(categoryId: Long): LookCategoryBuilder {
            this.categoryId = categoryId
            return this
        }

        fun setLastModified(lastModified: Long): LookCategoryBuilder {
            this.lastModified = lastModified
            return this
        }

        fun setInternalName(internalName: String): LookCategoryBuilder {
            this.internalName = internalName
            return this
        }

        fun setName(name: String): LookCategoryBuilder {
            this.name = name
            return this
        }

        fun setEditMode(editMode: Boolean): LookCategoryBuilder {
            isEditMode = editMode
            return this
        }

        fun setLiveMode(liveMode: Boolean): LookCategoryBuilder {
            isLiveMode = liveMode
            return this
        }

        /**
         * The given list reference is stored without a copy, so later changes to a mutable list
         * show through in the built category.
         */
        fun setLooks(looks: List<Look>): LookCategoryBuilder {
            this.looks = looks
            return this
        }

        fun build(): LookCategory {
            return LookCategory(categoryId, lastModified, internalName, name, isEditMode, isLiveMode, looks)
        }

        /**
         * looks is compared with List equality, which calls equals on each Look. Since Look keeps
         * reference equality, two lists of distinct but identical-valued Look objects are not
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LookCategoryBuilder) return false
            if (categoryId != other.categoryId) return false
            if (lastModified != other.lastModified) return false
            if (internalName != other.internalName) return false
            if (name != other.name) return false
            if (isEditMode != other.isEditMode) return false
            if (isLiveMode != other.isLiveMode) return false
            if (looks != other.looks) return false
            return true
        }

        /**
         * Uses the same 31-multiplier scheme over the seven fields in equals order, so equal
         * builders hash alike.
         */
        override fun hashCode(): Int {
            var result = categoryId.hashCode()
            result = 31 * result + lastModified.hashCode()
            result = 31 * result + internalName.hashCode()
            result = 31 * result + name.hashCode()
            // Booleans contribute 1 or 0
            result = 31 * result + (if (isEditMode) 1 else 0)
            result = 31 * result + (if (isLiveMode) 1 else 0)
            result = 31 * result + looks.hashCode()
            return result
        }

        override fun toString(): String {
            return "Builder(categoryId=" + categoryId + ", lastModified=" + lastModified + ", internalName=" + internalName + ", name=" + name + ", editMode=" + isEditMode + ", liveMode=" + isLiveMode + ", looks=" + looks + ")"
        }

    }

    companion object {
        /**
         * setCategoryId(-1L) repeats the default, so DEFAULT matches an unchanged builder: -1 IDs,
         * empty names, both modes true and no looks.
         */
        val DEFAULT = LookCategoryBuilder().setCategoryId(-1L).build()
    }
}
