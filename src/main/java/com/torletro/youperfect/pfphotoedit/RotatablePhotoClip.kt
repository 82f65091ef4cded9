/*
 * A photo clip that rotates about the top-center of its clip rect, with a settable offset added to
 * every requested rotation.
 */
package com.torletro.youperfect.pfphotoedit

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF

class RotatablePhotoClip(context: Context, rectF: RectF) : PhotoClip(context, rectF) {
    private var rotationOffset: Float = 0f

    override fun setClipRotation(rotation: Float) {
        // Scene rotation moves by the change in clip rotation. For example, clip 30, offset 10 and
        // request 50 add 50 + 10 − 30 = 30.
        mSceneFactors.rotation += rotation + rotationOffset - mClipFactors.rotation
        mSceneFactors.rotation %= 360f
        mClipFactors.rotation = (rotation + rotationOffset) % 360f
        updateVertexCoordinates()
    }

    override fun getClipPivot(): PointF = PointF(mClipRect.centerX(), mClipRect.top)

    override fun getStencilPivot(): PointF = PointF(mClipRect.centerX(), mStencilRect.top)

    var offset: Float
        get() = rotationOffset
        set(offset) {
            // The old offset is removed from both rotations, then the base rotation is reapplied
            // with the new offset.
            mSceneFactors.rotation -= rotationOffset
            mClipFactors.rotation -= rotationOffset
            mClipFactors.rotation.let {
                rotationOffset = offset
                setClipRotation(it)
            }
        }
}
