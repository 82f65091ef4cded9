/*
 * Shows brief add, remove and delete favorite feedback, each drawn from a container, a Lottie view
 * and a label found once under rootView. Each action runs ButtonGroup.playAnimation, which shows
 * the container and starts the Lottie animation when the label fade begins, then hides the
 * container when the fade ends. Only the add action reports back, through CallbackBridge.
 */
package app.editflow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.TextView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.airbnb.lottie.LottieAnimationView

class FavoriteButtons(private val rootView: View) {

  /**
   * The views are looked up at construction, so rootView must already hold all nine ids.
   */
  private val addFavorite = ButtonGroup(
      rootView.findViewById(R.id.addFavoriteContainer),
      rootView.findViewById(R.id.addFavoriteAnimationView),
      rootView.findViewById(R.id.addFavoriteTextView)
  )
  private val removeFavorite = ButtonGroup(
      rootView.findViewById(R.id.removeFavoriteContainer),
      rootView.findViewById(R.id.removeFavoriteAnimationView),
      rootView.findViewById(R.id.removeFavoriteTextView)
  )

  private val deleteFavorite = ButtonGroup(
      rootView.findViewById(R.id.deleteFavoriteContainer),
      rootView.findViewById(R.id.deleteFavoriteAnimationView),
      rootView.findViewById(R.id.deleteFavoriteTextView)
  )


  /**
   * Plays the add-favorite animation and notifies [callback] once it has finished.
   */
  fun animateAddFavorite(callback: DoneCallback) {
    // CallbackBridge adapts the public DoneCallback to ButtonGroup's EndCallback.
    addFavorite.playAnimation(CallbackBridge(callback))
  }

  fun animateDeleteFavorite() {
    // Nothing is told when this animation ends.
    deleteFavorite.playAnimation(ButtonGroup.noOpListener)
  }

  fun animateRemoveFavorite() {
    removeFavorite.playAnimation(ButtonGroup.noOpListener)
  }


  private class CallbackBridge(private val callback: DoneCallback) : ButtonGroup.EndCallback {
    override fun onEnd() {
      callback.onFinished()
    }
  }

  companion object {
    /**
     * Lets callers that don't need a finish signal pass an empty DoneCallback to
     * animateAddFavorite.
     */
    @JvmField
    val NO_OP_CALLBACK = object : DoneCallback {
      override fun onFinished() {
      }
    }
  }

  interface DoneCallback{
    fun onFinished()
  }


  class ButtonGroup(val container: View, val animationView: LottieAnimationView, private val textView: TextView) {
    interface EndCallback {
      fun onEnd()
    }

    /**
     * Each call builds and starts a new AnimatorSet and does not cancel any earlier one on the
     * same group.
     */
    fun playAnimation(callback: EndCallback) {
      val set = AnimatorSet()
      // Fade the label in, hold it, then fade it out
      val fadeIn = createAnimator(231, textView, 0.3f, 1f)
      // Holding at alpha 1 keeps the label visible; the whole sequence runs 231 + 759 + 330 = 1320
      // ms.
      val hold = createAnimator(759, textView, 1f, 1f)
      val fadeOut = createAnimator(330, textView, 1f, 0f)
      set.playSequentially(fadeIn, hold, fadeOut)
      set.addListener(object : AnimatorListenerAdapter() {

        override fun onAnimationStart(animation: Animator?) {
          container.visibility = View.VISIBLE
          animationView.playAnimation()
        }

        // The container is hidden before the callback runs, so the callback sees it gone.
        override fun onAnimationEnd(animation: Animator?) {
          container.visibility = View.GONE
          callback.onEnd()
        }
      })
      set.start()
    }

    companion object {
      val noOpListener: EndCallback = object : EndCallback {
        override fun onEnd() {
        }
      }

      /**
       * Animates the view's ALPHA property from fromAlpha to toAlpha over duration milliseconds.
       */
      private fun createAnimator(duration: Long, view: View, fromAlpha: Float, toAlpha: Float): Animator {
        return ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha)
            .setDuration(duration)
      }
    }
  }

}
