/*
 * Holds one saved look and maps it to a database row. Looks are assembled through LookBuilder,
 * whose defaults (-1 ID and timestamp, empty strings, both modes on) also make up DEFAULT.
 * contentValues writes every field plus an isDeleted flag of 0. Look itself keeps reference
 * equality, while the builder compares and hashes by value.
 */
package app.look.data

import android.content.ContentValues

class Look(val categoryId: Long, val guid: String, val lastModified: Long, val isEditMode: Boolean, val isLiveMode: Boolean, val json: String) {

    /**
     * A new ContentValues is built on each read, and isDeleted is always 0.
     */
    val contentValues: ContentValues get() {
        val values = ContentValues()
        values.put("categoryId", categoryId)
        values.put("lastModified", lastModified)
        values.put("guid", guid)
        values.put("editMode", isEditMode)
        values.put("liveMode", isLiveMode)
        values.put("json", json)
        values.put("isDeleted", 0)
        return values
    }

    /**
     * Every setter returns the same builder so calls can be chained before build(); fields that
     * are never set keep these defaults.
     */
    class LookBuilder(
        private var categoryId: Long = -1,
        private var guid: String = "",
        private var lastModified: Long = -1,
        private var isEditMode: Boolean = true,
        private var isLiveMode: Boolean = true,
        private var json: String = ""
    ) {

        fun setCategoryId(categoryId: Long): LookBuilder {
            this.categoryId = categoryId
            return this
        }

        fun setGuid(guid: String): LookBuilder {
            this.guid = guid
            return this
        }

        fun setLastModified(lastModified: Long): LookBuilder {
            this.lastModified = lastModified
            return this
        }

        fun setEditMode(editMode: Boolean): LookBuilder {
            isEditMode = editMode
            return this
        }

        fun setLiveMode(liveMode: Boolean): LookBuilder {
            isLiveMode = liveMode
            return this
        }

        fun setJson(json: String): LookBuilder {
            this.json = json
            return this
        }

        fun build(): Look {
            return Look(categoryId, guid, lastModified, isEditMode, isLiveMode, json)
        }

        /**
         * All six fields are compared, so two builders holding the same values are equal even
         * though the Look objects they build are not.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LookBuilder) return false

            if (categoryId != other.categoryId) return false
            if (guid != other.guid) return false
            if (lastModified != other.lastModified) return false
            if (isEditMode != other.isEditMode) return false
            if (isLiveMode != other.isLiveMode) return false
            if (json != other.json) return false
            return true
        }

        override fun hashCode(): Int {
            // Uses the 31-multiplier mix over the six fields in the same order equals checks them,
            // which keeps hashCode consistent with equals.
            var result = categoryId.hashCode()
            result = 31 * result + guid.hashCode()
            result = 31 * result + lastModified.hashCode()
            // Booleans contribute 1 or 0
            result = 31 * result + (if (isEditMode) 1 else 0)
            result = 31 * result + (if (isLiveMode) 1 else 0)
            result = 31 * result + json.hashCode()
            return result
        }

        override fun toString(): String {
            return "Builder(categoryId=" + categoryId + ", guid=" + guid + ", lastModified=" + lastModified + ", editMode=" + isEditMode + ", liveMode=" + isLiveMode + ", json=" + json + ")"
        }
    }

    companion object {
        /**
         * Built from the bare defaults: categoryId -1, empty guid and json, lastModified -1, and
         * both modes true.
         */
        val DEFAULT = LookBuilder().build()

    }
}
