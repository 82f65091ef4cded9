/*
 * Item animator that scales list items in from zero and out to zero, keeping each view turned to
 * the angle from an optional RotationController. Added items start at scale zero with the current
 * rotation and then grow to full size, staggered by 50 ms per index. Removals shrink to zero,
 * staggered by 10 ms per index. Rotation is set again before a removal starts and after each add
 * or remove ends, so a view follows a rotation that changed during the animation.
 */
package app.content

import android.view.animation.Interpolator
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.RotationController
import itemanimator.ListItemAnimator

class RotatingItemAnimator(interpolator: Interpolator) : ListItemAnimator() {
    /**
     * When null, every rotation step is skipped and views keep whatever rotation they already
     * have.
     */
    var rotationSource: RotationController? = null

    fun addListener(listener: RecyclerView.ItemAnimator.ItemAnimatorFinishedListener) {
        isRunning(listener)
    }

    public override fun animateAddImpl(holder: RecyclerView.ViewHolder?, i: Int) {
        // Example: the item at i = 3 waits 150 ms, then grows from scale 0 to 1.
        ViewCompat.animate(holder!!.itemView).scaleX(1.0f).scaleY(1.0f).setDuration(addDuration).setInterpolator(interpolator).setStartDelay(i * 50.toLong()).setListener(AddAnimationListener(holder)).start()
    }

    public override fun prepareAnimation(holder: RecyclerView.ViewHolder?): Boolean {
        // Scale zero hides the view until animateAddImpl grows it back to 1.
        holder!!.itemView.setScaleX(0.0f)
        holder.itemView.setScaleY(0.0f)
        if (rotationSource != null) {
            holder.itemView.setRotation(rotationSource!!.getRotationDegrees().toFloat())
        }
        return true
    }

    public override fun animateRemoveImpl(holder: RecyclerView.ViewHolder?, i: Int) {
        // Example: i = 3 waits only 30 ms, so removals cascade faster than adds.
        ViewCompat.animate(holder!!.itemView).scaleX(0.0f).scaleY(0.0f).setDuration(removeDuration).setInterpolator(interpolator).setStartDelay(i * 10.toLong()).setListener(RemoveAnimationListener(holder)).start()
    }

    public override fun afterAdd(holder: RecyclerView.ViewHolder?) {
        if (rotationSource != null) {
            holder!!.itemView.setRotation(rotationSource!!.getRotationDegrees().toFloat())
        }
    }

    public override fun afterRemove(holder: RecyclerView.ViewHolder?) {
        if (rotationSource != null) {
            holder!!.itemView.setRotation(rotationSource!!.getRotationDegrees().toFloat())
        }
    }

    public override fun prepareRemoveAnimation(holder: RecyclerView.ViewHolder?): Boolean {
        if (rotationSource != null) {
            holder!!.itemView.setRotation(rotationSource!!.getRotationDegrees().toFloat())
        }
        return true
    }

    /**
     * The interpolator goes into the inherited field interpolator, which both animation chains use.
     */
    init {
        this.interpolator = interpolator
    }
}
