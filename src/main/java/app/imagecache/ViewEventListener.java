/*
 * Callbacks for touch events with an accepted flag, for views and for boolean flags.
 */
package app.imagecache;

import android.view.MotionEvent;
import android.view.View;

public interface ViewEventListener {
    void onTouch(MotionEvent event, Boolean actionAccepted);
    void onView(View b);
    void onFlag(Boolean flag);
}
