package interpolator;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Shared interpolators of the floating-heart particles: FADE keeps a particle opaque for most of
 * its rise and fades it out towards the top; MOVE starts the rise quickly and slows it at the end.
 */
public final class Interpolators {
    public static final Interpolator FADE = new AccelerateInterpolator(2f);
    public static final Interpolator MOVE = new DecelerateInterpolator(1.5f);

    private Interpolators() {
    }
}
