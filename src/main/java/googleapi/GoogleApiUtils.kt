package googleapi

import android.app.Activity
import android.content.Context
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.pf.common.utility.Log
import com.google.firebase.FirebaseApp

object GoogleApiUtils {
    private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    @JvmStatic
    fun checkPlayServices(activity: Activity): Boolean {
        val api = GoogleApiAvailability.getInstance()
        val result = api.isGooglePlayServicesAvailable(Globals.getAppContext())
        if (result == ConnectionResult.SUCCESS) {
            return true
        }
        if (api.isUserResolvableError(result)) {
            // Only need call one time
            if (errorDialogShown && result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {   // 2
                val dialog = api.getErrorDialog(activity, result,
                    PLAY_SERVICES_RESOLUTION_REQUEST)
                dialog?.show()
            }
            // The flag is cleared after any user-resolvable error, whether or not a dialog
            // appeared. Later calls in this process never show it.
            errorDialogShown = false
        } else {
            Log.info("GoogleApiUtils", "This device is not supported.")
        }
        // Every non-SUCCESS result returns false, even when a dialog was shown.
        return false
    }

    private var errorDialogShown = true

    @JvmStatic
    val isPlayServicesAvailable
        get() = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Globals.getAppContext()) == ConnectionResult.SUCCESS

    @JvmStatic
    val advertisingId: String?
        get() = try {
            // Any Throwable, including Errors, becomes null, so callers must handle a missing id.
            AdvertisingIdClient.getAdvertisingIdInfo(Globals.getAppContext())?.id
        } catch (e: Throwable) {
            null
        }

    @kotlin.jvm.JvmStatic
    fun initSdk(context: Context) {
        FirebaseApp.initializeApp(context)
    }
}
