/*
 * Supplies Drawable transitions: images served from the memory cache appear with no animation, and
 * all others share one cross-fade transition built lazily from the factory's duration and flag.
 */
package image.transition;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

public class DrawableCrossFadeFactory implements TransitionFactory<Drawable> {
    public final int duration;
    public final boolean crossFadeEnabled;
    public DrawableCrossFadeTransition transition;

    public DrawableCrossFadeFactory(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    @Override
    public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        // isFirstResource is not consulted; only the data source picks the case.
        return dataSource == DataSource.MEMORY_CACHE ? NoTransition.get() : getTransition();
    }

    public final Transition<Drawable> getTransition() {
        if (transition == null) {
            transition = new DrawableCrossFadeTransition(duration, crossFadeEnabled);
        }
        return transition;
    }

    public static class Builder {
        public final int duration;
        public boolean crossFadeEnabled;

        public Builder() {
            // The default duration is 300 milliseconds, the unit
            // TransitionDrawable.startTransition reads. crossFadeEnabled stays false unless the
            // field is set before build.
            this(300);
        }

        public Builder(int duration) {
            this.duration = duration;
        }

        public DrawableCrossFadeFactory build() {
            return new DrawableCrossFadeFactory(duration, crossFadeEnabled);
        }
    }
}
