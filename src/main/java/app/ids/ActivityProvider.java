package app.ids;

import android.app.Activity;

import io.reactivex.Observable;

public interface ActivityProvider {

    /**
     * Gives the activity as an Observable rather than a direct reference.
     */
    Observable<Activity> activityStream();
}
