/*
 * Keeps two tables shared by all callers, both keyed by look id: the makeup version each look was
 * generated with, and a cached collection version for it. A fixed table turns a makeup version
 * into a collection version, and a version missing from it resolves to the newest collection
 * version from app info. A lookup that misses falls back in a chain: cached version, then the
 * look's stored version (or the template default), then the table. The tables are filled through
 * the put methods and kept until cleared.
 */
package app.beauty

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import java.util.Locale

class LookVersionRegistry {
    companion object {
        private val lookVersions: MutableMap<String, Float> = LinkedHashMap()
        private val lookVersionCache: MutableMap<String, Float> = LinkedHashMap()
        /**
         * Keys must match exactly as floats: 38.0f gives 4.0f, but 40.0f or 38.5f is not a key and
         * falls to the newest version.
         */
        private val collectionVersions: Map<Float, Float> = mapOf(
                35.0f to 1.0f,
                36.0f to 2.0f,
                37.0f to 3.0f,
                38.0f to 4.0f,
                39.0f to 4.0f,
                41.0f to 4.0f,
                42.0f to 4.0f,
                43.0f to 5.0f,
                44.0f to 6.0f,
                45.0f to 7.0f,
                54.0f to 8.0f,
                62.0f to 9.0f)

        @JvmStatic
        fun getCollectionVersion(makeupVersion: Float): Float {
            return if (collectionVersions.containsKey(makeupVersion)) {
                collectionVersions[makeupVersion]!!
            } else {
                // Unknown makeup versions map to the newest collection version
                val newestCollectionVersionString = Value.AppInfo.APP_INFO_MAKEUP_COLLECTION_VER
                newestCollectionVersionString.toFloat()
            }
        }

        @JvmStatic
        fun getCachedVersion(lookId: String?): Float {
            return if (lookVersionCache.containsKey(lookId)) {
                lookVersionCache[lookId]!!
            } else getCollectionVersion(getLookVersion(lookId))
        }

        @JvmStatic
        fun formatCachedVersion(lookId: String?): String {
            val version = getCachedVersion(lookId)
            // Locale.US keeps the decimal point a dot, so 4.0f becomes "4.0" whatever the device
            // locale.
            return String.format(Locale.US, "%.1f", version)
        }

        @JvmStatic
        fun clearCachedVersions() {
            lookVersionCache.clear()
        }

        @JvmStatic
        fun getLookVersion(lookId: String?): Float {
            return if (lookVersions.containsKey(lookId)) {
                lookVersions[lookId]!!
            } else TemplateUtils.defaultVersion
        }

        @JvmStatic
        fun formatLookVersion(lookId: String?): String {
            val version = getLookVersion(lookId)
            return String.format(Locale.US, "%.1f", version)
        }

        @JvmStatic
        fun clearLookVersions() {
            lookVersions.clear()
        }

        @JvmStatic
        fun isModernVersion(makeupVersion: Float): Boolean {
            return makeupVersion >= 35.0f
        }

        @JvmStatic
        fun putCachedVersion(lookId: String, version: Float) {
            lookVersionCache[lookId] = version
        }

        @JvmStatic
        fun putLookVersion(lookId: String, version: Float) {
            lookVersions[lookId] = version
        }
    }
}
