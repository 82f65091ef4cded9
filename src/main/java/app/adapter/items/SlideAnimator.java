/*
 * Animates list items by scale. prepareAnimation collapses each view to zero scale. Adds then grow
 * it back to full size, and removes shrink it to zero. Each start is delayed in proportion to the
 * item's adapter position, so rows cascade in order.
 */
package app.adapter.items;

import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import itemanimator.ListItemAnimator;

/**
 * 依據 Position 延遲，以縮放動畫讓 Item 進場與退場
 */
public class SlideAnimator extends ListItemAnimator
{
    /**
     * Stores the finished-listener last passed to setItemAnimatorListener.
     */
    public RecyclerView.ItemAnimator.ItemAnimatorFinishedListener animatorListener;

    public SlideAnimator(final Interpolator interpolator)
    {
        this.interpolator = interpolator;
    }

    public void setItemAnimatorListener(RecyclerView.ItemAnimator.ItemAnimatorFinishedListener listener)
    {
        this.animatorListener = listener;
        // RecyclerView's isRunning(listener) calls the listener at once if nothing is animating.
        // Otherwise it queues the listener until all running animations end.
        isRunning(animatorListener);
    }

    @Override
    public void animateAddImpl(final RecyclerView.ViewHolder holder, final int position)
    {
        // Add delay is 50 ms per position, so the row at position 3 starts growing after 150 ms.
        ViewCompat.animate(holder.itemView)
            .scaleX(1.0F)
            .scaleY(1.0F)
            .setDuration(getAddDuration())
            .setInterpolator(interpolator)
            .setListener(new AddAnimationListener(holder))
            .setStartDelay(50L * position)
            .start();
    }

    @Override
    public void animateRemoveImpl(final RecyclerView.ViewHolder holder, final int position)
    {
        // Remove delay is only 10 ms per position, so position 3 starts shrinking after 30 ms and
        // removals cascade faster than adds.
        ViewCompat.animate(holder.itemView)
            .scaleX(0f)
            .scaleY(0f)
            .setDuration(getRemoveDuration())
            .setInterpolator(interpolator)
            .setListener(new RemoveAnimationListener(holder))
            .setStartDelay(10L * position)
            .start();
    }

    @Override
    public boolean prepareAnimation(final RecyclerView.ViewHolder holder)
    {
        // Both axes must start at zero, or the add animation would scale from the view's current
        // size instead of from nothing.
        holder.itemView.setScaleX(0f);
        holder.itemView.setScaleY(0f);
        return true;
    }
}
