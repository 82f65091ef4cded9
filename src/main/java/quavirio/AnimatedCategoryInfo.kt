/*
 * Holds one AnimatedCategory row; only isNew can change after construction.
 */
package quavirio

class AnimatedCategoryInfo(val guid: String?, val jsonString: String?, var isNew: Boolean, val lastModified: Long)
