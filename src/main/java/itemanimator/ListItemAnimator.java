package itemanimator;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator for lists whose items enter and leave one after another: the adds and removes
 * gathered before {@link #runPendingAnimations()} are handed to {@link #animateAddImpl} /
 * {@link #animateRemoveImpl} with their index in that batch, so a subclass can delay each by its
 * position. Moves and changes are not animated; they finish at once.
 */
public abstract class ListItemAnimator extends SimpleItemAnimator {

    /** Used by the subclasses' animation chains. */
    protected Interpolator interpolator = new LinearInterpolator();

    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningRemoves = new ArrayList<>();

    /** Starts the add animation of holder, the position-th add of its batch. */
    public abstract void animateAddImpl(RecyclerView.ViewHolder holder, int position);

    /** Starts the remove animation of holder, the position-th remove of its batch. */
    public abstract void animateRemoveImpl(RecyclerView.ViewHolder holder, int position);

    /** Puts an added item in its start state; false adds it without animation. */
    public boolean prepareAnimation(RecyclerView.ViewHolder holder) {
        return true;
    }

    /** Puts a removed item in its start state; false removes it without animation. */
    public boolean prepareRemoveAnimation(RecyclerView.ViewHolder holder) {
        return true;
    }

    /** Called when an add animation of holder has ended or was cancelled. */
    public void afterAdd(RecyclerView.ViewHolder holder) {
    }

    /** Called when a remove animation of holder has ended or was cancelled. */
    public void afterRemove(RecyclerView.ViewHolder holder) {
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        if (!prepareRemoveAnimation(holder)) {
            dispatchRemoveFinished(holder);
            return false;
        }
        pendingRemoves.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        if (!prepareAnimation(holder)) {
            resetView(holder.itemView);
            dispatchAddFinished(holder);
            return false;
        }
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        final List<RecyclerView.ViewHolder> removes = new ArrayList<>(pendingRemoves);
        final List<RecyclerView.ViewHolder> adds = new ArrayList<>(pendingAdds);
        pendingRemoves.clear();
        pendingAdds.clear();
        for (int i = 0; i < removes.size(); i++) {
            runningRemoves.add(removes.get(i));
            animateRemoveImpl(removes.get(i), i);
        }
        for (int i = 0; i < adds.size(); i++) {
            runningAdds.add(adds.get(i));
            animateAddImpl(adds.get(i), i);
        }
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        if (pendingRemoves.remove(holder)) {
            resetView(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (pendingAdds.remove(holder)) {
            resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemoves)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            endAnimation(holder);
        }
        // Cancelling a running animation ends it through its listener.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningRemoves)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningAdds)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdds.isEmpty() || !pendingRemoves.isEmpty()
                || !runningAdds.isEmpty() || !runningRemoves.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    private static void resetView(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
    }

    /** Ends an add: restores the view, calls {@link #afterAdd} and reports the add finished. */
    protected class AddAnimationListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;
        private boolean finished;

        public AddAnimationListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(@NonNull View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationEnd(@NonNull View view) {
            if (finished) {
                return;
            }
            finished = true;
            ViewCompat.animate(view).setListener(null);
            resetView(view);
            afterAdd(holder);
            runningAdds.remove(holder);
            dispatchAddFinished(holder);
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(@NonNull View view) {
            onAnimationEnd(view);
        }
    }

    /** Ends a remove: restores the view for reuse, calls {@link #afterRemove} and reports it. */
    protected class RemoveAnimationListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;
        private boolean finished;

        public RemoveAnimationListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(@NonNull View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationEnd(@NonNull View view) {
            if (finished) {
                return;
            }
            finished = true;
            ViewCompat.animate(view).setListener(null);
            resetView(view);
            afterRemove(holder);
            runningRemoves.remove(holder);
            dispatchRemoveFinished(holder);
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(@NonNull View view) {
            onAnimationEnd(view);
        }
    }
}
