/*
 * Answers location-permission questions, treating API 31 and later differently: there coarse
 * location alone counts as granted and is requested alongside fine, while older versions deal only
 * in fine location. Grant state is read from the app context on each call rather than cached.
 */
package app.content

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import app.appinfo.PfCommons

/**
 * Holds the answer to our location permissions questions.
 */
object LocationPermissions {
    @JvmField
    val SDK_31_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    // == Permission specs and related
    private val LOCATION_PERMISSIONS: List<String> = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * On API 31 and later the first list is coarse and the second fine; below it the first is fine
     * and the second empty.
     */
    private val LOCATION_PERMISSION_PAIRS: Pair<List<String>, List<String>> = if (SDK_31_OR_LATER) {
        listOf(Manifest.permission.ACCESS_COARSE_LOCATION) to listOf(Manifest.permission.ACCESS_FINE_LOCATION)
    } else {
        listOf(Manifest.permission.ACCESS_FINE_LOCATION) to emptyList()
    }

    @JvmStatic
    fun getRequiredPermissions(): List<String> {
        // On API 31 and later both permissions are returned only when neither is granted, else an
        // empty list; older versions always get fine, granted or not.
        return if (SDK_31_OR_LATER) {
            if (!hasFineLocation() && !hasCoarseLocation()) LOCATION_PERMISSIONS else emptyList()
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    @JvmStatic
    fun isLocationGranted(permissions: Collection<String>): Boolean {
        // Coarse counts only on API 31 and later, fine counts on any version, and each counts only
        // if it appears in the given collection.
        return (SDK_31_OR_LATER &&
            permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) &&
            hasCoarseLocation()
        ) ||
                (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    hasFineLocation())
    }

    @JvmStatic
    fun needsLocationPermission(permissions: Collection<String>): Boolean {
        // Fine must be listed and not granted in every case; on API 31 and later coarse must also
        // be listed and not granted, so a granted coarse yields false.
        return (SDK_31_OR_LATER && permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) && !hasCoarseLocation() || !SDK_31_OR_LATER ) &&
                permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) && !hasFineLocation()
    }

    val permissionPairs: Pair<List<String>, List<String>>
        get() = LOCATION_PERMISSION_PAIRS

    private fun hasCoarseLocation(): Boolean =
        androidx.core.content.ContextCompat.checkSelfPermission(PfCommons.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun hasFineLocation(): Boolean =
        androidx.core.content.ContextCompat.checkSelfPermission(PfCommons.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    val hasLocationPermission: Boolean
            get() = isLocationGranted(LOCATION_PERMISSIONS)

    @JvmStatic fun hasLocationPermission(): Boolean = hasLocationPermission

    @JvmStatic fun isGranted(): Boolean = hasLocationPermission

    @JvmStatic fun getPermissions(): Pair<List<String>, List<String>> = permissionPairs
}
