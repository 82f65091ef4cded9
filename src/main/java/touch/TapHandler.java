package touch;

import android.view.MotionEvent;
import android.view.View;

/** Handles the taps on a view: a confirmed single tap (true when used) and a long press. */
public interface TapHandler {
    boolean onSingleTap(View view, MotionEvent event);

    void onLongPress(View view, MotionEvent event);
}
