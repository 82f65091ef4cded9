/*
 * Cross-fades from the view's current drawable to the new one by installing a TransitionDrawable
 * and starting it for the given duration in milliseconds.
 */
package image.transition;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class DrawableCrossFadeTransition implements Transition<Drawable> {
    public final int duration;
    public final boolean crossFadeEnabled;

    public DrawableCrossFadeTransition(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    @Override
    public boolean transition(Drawable current, ViewAdapter adapter) {
        Drawable previous = adapter.getCurrentDrawable();
        if (previous == null) {
            // With no earlier image, it fades in from a transparent layer so that
            // TransitionDrawable still gets two layers.
            previous = new ColorDrawable(Color.TRANSPARENT);
        }
        TransitionDrawable result = new TransitionDrawable(new Drawable[]{previous, current});
        result.setCrossFadeEnabled(crossFadeEnabled);
        result.startTransition(duration);
        adapter.setDrawable(result);
        // It always reports that it has set the adapter's drawable itself.
        return true;
    }
}
