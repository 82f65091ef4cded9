/*
 * Top-level wrappers that forward the user id and the collection switch to the FirebaseCrashlytics
 * instance, plus a startup hook that uses the app context.
 */
package app.crash

import app.appinfo.PfCommons
import app.startup.StartupInitializer
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * <code>CrashlyticsUtils</code>
 */

fun setUserId2(id: String) =
    FirebaseCrashlytics.getInstance().setUserId(id)

fun setCollectionEnabled(enabled: Boolean) =
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled)

fun initialize() = StartupInitializer.init(PfCommons.getAppContext())
