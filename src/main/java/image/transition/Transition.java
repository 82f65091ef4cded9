/*
 * Contract for animating a new resource into a view: transition receives the resource and an
 * adapter that reads and replaces the view's drawable.
 */
package image.transition;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

public interface Transition<R> {
    boolean transition(R current, ViewAdapter adapter);
    interface ViewAdapter {
        @Nullable
        Drawable getCurrentDrawable();

        void setDrawable(Drawable drawable);

        View getView();
    }
}
