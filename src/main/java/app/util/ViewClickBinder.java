/*
 * Binds one click listener to every view found under the given ids in an activity and returns the
 * views that were bound.
 */
package app.util;

import android.app.Activity;
import android.view.View;

import androidx.annotation.IdRes;

import java.util.Collection;
import java.util.LinkedHashSet;

public class ViewClickBinder {

    public static Collection<View> setOnClickListeners(
            final Activity activity,
            final View.OnClickListener listener,
            @IdRes final int... ids) {

        // A null activity gives null, not an empty collection.
        if (activity == null) {
            return null;
        }
        // LinkedHashSet keeps id order and counts a view reached through repeated ids only once.
        final Collection<View> ret = new LinkedHashSet<>();
        for (final int v : ids) {
            final View view = activity.findViewById(v);
            // Ids with no matching view are skipped without error.
            if (view != null) {
                view.setOnClickListener(listener);
                ret.add(view);
            }
        }
        return ret;
    }
}
