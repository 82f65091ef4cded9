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
    public RecyclerView.ItemAnimator.a_2 animatorListener;

    public SlideAnimator(final Interpolator interpolator)
    {
        // The interpolator field is inherited from ListItemAnimator.
        this.interpolator = interpolator;
    }

    /**
     * Keeps the listener in the public field and hands the same instance to the base class.
     */
    public void setItemAnimatorListener(RecyclerView.ItemAnimator.a_2 listener)
    {
        this.animatorListener = listener;
        q(animatorListener);
    }

    @Override
    public void animateAddImpl(final RecyclerView.ViewHolder holder, final int position)
    {
        // The delay factor grows with position: position 0 gets 0 and position 4 gets 200.
        ViewCompat.e(holder.itemView)
            .f(1.0F)
            .g(1.0F)
            .h(l())
            .i(interpolator)
            .j(new AddAnimationListener(holder))
            .l(50L * position)
            .n();
    }

    @Override
    public void animateRemoveImpl(final RecyclerView.ViewHolder holder, final int position)
    {
        // Removal uses a factor of 10 instead of 50, so position 4 gets 40.
        ViewCompat.e(holder.itemView)
            .f(0f)
            .g(0f)
            .h(o())
            .i(interpolator)
            .j(new RemoveAnimationListener(holder))
            .l(10L * position)
            .n();
    }

    @Override
    public boolean prepareAnimation(final RecyclerView.ViewHolder holder)
    {
        // Both axes start at scale 0 before the item enters. It returns true for every holder.
        holder.itemView.setScaleX(0f);
        holder.itemView.setScaleY(0f);
        return true;
    }
}
