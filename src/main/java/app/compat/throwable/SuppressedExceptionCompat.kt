/*
 * Attaches one throwable to another as suppressed. It uses the platform addSuppressed call when
 * the SDK level is 19 or more, or cannot be read, and otherwise hands off to the parent's
 * reflective route. The level is read once, by reflection, when the holder object first loads.
 */
package app.compat.throwable

import app.util.throwable.ThrowableSuppressor
import kotlin.jvm.JvmField

open class SuppressedExceptionCompat : ThrowableSuppressor() {
    override fun addSuppressedReflective(cause: Throwable, exception: Throwable) {
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressedReflective(cause, exception)
        }
    }

    fun isAtLeastSdk(version: Int): Boolean {
        val sdkInt = SdkVersionHolder.sdkInt
        // A null level means no readable Android build, and it counts as new enough.
        return sdkInt == null || sdkInt >= version
    }

    object SdkVersionHolder {
        @JvmField
        val sdkInt: Int? = loadSdkInt()

        private fun loadSdkInt(): Int? {
            return try {
                (Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                    .get(null) as Int)
                    .takeIf { it > 0 }
            }
            catch (t: Throwable) {
                // Any failure, such as the class being absent, leaves the level null.
                null
            }
        }
    }
}
