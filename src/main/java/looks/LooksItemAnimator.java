package looks;

import android.animation.TimeInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The look grid's item animator: the default add, move and remove animations run with the given
 * interpolator, and work waiting for the grid to settle (a refresh after a collection expands) can be
 * queued until every running animation has finished.
 */
public class LooksItemAnimator extends DefaultItemAnimator {
    private final TimeInterpolator interpolator;

    public LooksItemAnimator(@NonNull TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    // The default animator resets each view's interpolator when it queues the animation and starts
    // it later, so the interpolator is set after queueing.
    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean queued = super.animateAdd(holder);
        holder.itemView.animate().setInterpolator(interpolator);
        return queued;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        boolean queued = super.animateRemove(holder);
        holder.itemView.animate().setInterpolator(interpolator);
        return queued;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        boolean queued = super.animateMove(holder, fromX, fromY, toX, toY);
        holder.itemView.animate().setInterpolator(interpolator);
        return queued;
    }

    /** Runs the task now when nothing animates, else once all running animations have ended. */
    public void runWhenAnimationsFinished(@NonNull Runnable task) {
        isRunning(task::run);
    }
}
