/*
 * Helpers around activities: the liveness checks delegate to HangupListeners, findActivity walks a
 * context's wrapper chain to an Activity, and resolvesToAny asks the package manager which
 * activity an intent would open and compares it with a package name and class-name prefixes.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.appinfo.PfCommons;
import com.pf.common.utility.Log;

public final class ActivityUtils {

    /** A handle that tells whether the activity is still alive (isValid / isAlive). */
    public static HangupListeners.ActivityHandle checkActivity(@Nullable Activity activity) {
        return HangupListeners.activityAlive(activity);
    }

    public static boolean isAlive(@Nullable Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isActivityAlive(@Nullable Activity activity) {
        return HangupListeners.isActivityAlive(activity);
    }

    @Nullable
    public static Activity findActivity(@NonNull Context context) {
        // Unwraps recursively through each ContextWrapper's base context; returns null when the
        // chain ends in a context that is neither an Activity nor a wrapper, or in a null base.
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            ContextWrapper wrapper = (ContextWrapper) context;
            return findActivity(wrapper.getBaseContext());
        }
        return null;
    }

    public static boolean resolvesToAny(@NonNull Intent intent, @NonNull String packageName, @NonNull String... classNamePrefixes) {
        // Uses the application context's package manager, so no activity is needed.
        PackageManager pm = PfCommons.getAppContext().getPackageManager();
        ComponentName cn = intent.resolveActivity(pm);
        // An intent that no activity can handle resolves to null and yields false.
        if (cn != null) {
            String resolvedPackage = cn.getPackageName();
            String resolvedClass = cn.getClassName();
            Log.debug("Activities", "Forward intent package=" + resolvedPackage + ", class=" + resolvedClass);
            // With no prefixes the loop does not run and the result is false.
            for (String prefix: classNamePrefixes) {
                if (matchesComponent(cn, packageName, prefix)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public static boolean matchesComponent(@NonNull ComponentName cn, @NonNull String packageName, @NonNull String classPrefix) {
        // The package must match exactly while the class only needs the prefix, so an empty prefix
        // accepts every class in the package.
        return cn.getPackageName().equals(packageName)
                && cn.getClassName().startsWith(classPrefix);
    }
}
