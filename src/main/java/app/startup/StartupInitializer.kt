package app.startup

import android.content.Context
import com.google.firebase.FirebaseApp

/**
 * Starts Firebase (and with it Crashlytics) for the app's process; a second call finds the
 * default app already there and leaves it.
 */
object StartupInitializer {
    @JvmStatic
    fun init(context: Context): FirebaseApp? =
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context) else FirebaseApp.getInstance()
}
