package app.ids;

import android.app.Activity;

import xt.n_2;

public interface ActivityProvider {

    /**
     * Gives the activity as an n_2 rather than a direct reference.
     */
    n_2<Activity> activityStream();
}
