package app.random

import app.compat.throwable.SuppressedExceptionCompat
import app.random.platform.PlatformRandom
import kotlin.random.Random

/**
 * Uses [PlatformRandom] when the Android SDK level is unknown or at least 24,
 * and falls back to the parent implementation otherwise.
 */
open class SafeRandomProvider : SuppressedExceptionCompat() {

    override fun newRandom(): Random {
        return if (isSdkAtLeast(24)) {
            PlatformRandom()
        } else {
            super.newRandom()
        }
    }

    private object SdkVersion {
        // Read by reflection so that no Android classes are needed on a plain JVM.
        @JvmField
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT")[null].let {
                // A non-positive SDK_INT is treated as unknown.
                if (it is Int && it > 0) it else null
            }
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * An unknown SDK level counts as new enough.
     */
    private fun isSdkAtLeast(version: Int) = SdkVersion.sdkInt == null || SdkVersion.sdkInt >= version

}
