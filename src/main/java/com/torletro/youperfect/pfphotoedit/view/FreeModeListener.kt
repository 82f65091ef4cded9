package com.torletro.youperfect.pfphotoedit.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import gesture.GestureListener

/**
 * Ends the free-mode animation of PFGLPhotoEditLiteView.enterFreeMode: the gesture may take touches
 * again, its gesture is finished, the view renders the last frame, then the caller's callback runs.
 */
class FreeModeListener(
    private val gestureListener: GestureListener,
    private val view: PFGLPhotoEditLiteView,
    private val callback: () -> Unit
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        gestureListener.animating = false
        gestureListener.finishGesture()
        view.requestRender()
        callback()
    }
}
