package app.content

import android.view.animation.Interpolator
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.RotationController
import us.a_2

class RotatingItemAnimator(interpolator: Interpolator) : a_2() {
    var rotationSource: RotationController? = null

    fun addListener(listener: RecyclerView.ItemAnimator.ItemAnimatorFinishedListener) {
        // isRunning(listener) calls the listener once animations finish, or immediately if none
        // are running.
        isRunning(listener)
    }

    public override fun g0(holder: RecyclerView.ViewHolder?, i: Int) {
        // The value passed to l grows by 50 per step of i, so i = 3 gives 150.
        ViewCompat.animate(holder!!.itemView).f(1.0f).g(1.0f).h(l()).setInterpolator(s).l(i * 50.toLong()).j(a_2.k_2(holder)).n()
    }

    /**
     * Items start at zero scale and, when a source is set, at its current rotation.
     */
    public override fun t0(holder: RecyclerView.ViewHolder?): Boolean {
        holder!!.itemView.setScaleX(0.0f)
        holder.itemView.setScaleY(0.0f)
        if (rotationSource != null) {
            holder.itemView.setRotation(rotationSource!!.getRotationDegrees())
        }
        return true
    }

    public override fun j0(holder: RecyclerView.ViewHolder?, i: Int) {
        ViewCompat.animate(holder!!.itemView).f(0.0f).g(0.0f).h(o()).setInterpolator(s).l(i * 10.toLong()).j(a_2.l_2(holder)).n()
    }

    /**
     * Rotation follows the source. Without one, the existing rotation is left unchanged.
     */
    public override fun J(holder: RecyclerView.ViewHolder?) {
        if (rotationSource != null) {
            holder!!.itemView.setRotation(rotationSource!!.getRotationDegrees())
        }
    }

    public override fun P(holder: RecyclerView.ViewHolder?) {
        if (rotationSource != null) {
            holder!!.itemView.setRotation(rotationSource!!.getRotationDegrees())
        }
    }

    public override fun v0(holder: RecyclerView.ViewHolder?): Boolean {
        if (rotationSource != null) {
            holder!!.itemView.setRotation(rotationSource!!.getRotationDegrees())
        }
        return true
    }

    /**
     * The interpolator goes into the inherited field s, which both animation chains use.
     */
    init {
        s = interpolator
    }
}
