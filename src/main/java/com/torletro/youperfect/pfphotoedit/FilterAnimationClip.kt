/*
 * A masked clip whose effect is a GridBlendFilter with time-animated parameters. On the first
 * draw, or after recycleTexture clears the filter, it builds the filter from the start values. On
 * later frames, while the clock runs or its offset is active, it moves each parameter from its
 * start value toward its end value. getAnimatedValue maps timeStamp onto a loop of length
 * loopDuration / alpha. In "reverse" repeat mode it flips direction each loop, using the inherited
 * `frame` field to detect when a new loop begins.
 */
package com.torletro.youperfect.pfphotoedit

import android.content.Context
import android.graphics.RectF
import android.opengl.GLES20
import app.gl2.TextureFramebuffer
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import com.torletro.clgpuimage.EffectFilter
import com.torletro.clgpuimage.Rotation
import com.torletro.ycpclgpuimage.GridBlendFilter
import com.torletro.youperfect.widgetpool.panel.addphotopanel.util.AnimationParam

class FilterAnimationClip(
        context: Context?,
        rect: RectF?,
        guid: String?,
        private var animation: AnimationParam.FilterAnimation
) : MaskedPhotoClip(context, rect, guid) {
    /**
     * Toggled once per loop, and only in "reverse" repeat mode.
     */
    private var reversed = false

    override fun drawScene(srcTexture: Int, stencilBuffer: TextureFramebuffer) {
        // A null filter means a first draw or a draw after recycleTexture. After the filter is
        // built, the clip draws the effect texture.
        if (effectFilter == null) {
            applyInitialFilter()
            updateFilterParams()
            texture = mEffectTextureId

        } else if (PlaybackClock.isRunning() || PlaybackClock.isOffsetActive()) {
            updateFilterParams()
        }
        GLES20.glUseProgram(mProgram)
        super.drawScene(srcTexture, stencilBuffer)
    }

    override fun recycleTexture() {
        super.recycleTexture()
        setEffectFilter(null, false)
    }

    fun getAnimatedValue(range: Float): Double? {
        // A zero range returns null, so callers leave that parameter unchanged.
        if (range == 0f) {
            return null
        }
        // Example: loopDuration 2 and alpha 0.5 give loopLength 4. At timeStamp 5, frameIndex is 1
        // and progress is (5 % 4) / 4 = 0.25 of range; when reversed it is (4 - 1) / 4 = 0.75.
        val loopLength = animation.loopDuration / alpha
        val frameIndex =  (timeStamp / loopLength).toInt()
        // Flips only when frameIndex changes, so once per loop rather than once per frame. Because
        // frame starts at 0, the first flip happens on entering the second loop.
        if (StringUtils2.isEqual(animation.repeatMode, "reverse") && this.frame != frameIndex) {
            this.frame = frameIndex
            reversed = !reversed
        }
        return if (reversed) {
            (loopLength - (timeStamp % loopLength)) / loopLength * range
        } else {
            (timeStamp % loopLength) / loopLength * range
        }
    }

    private fun applyInitialFilter() {
        val at = animation.animatedValues
        var filter: EffectFilter? = null
        // Unless this is a grid filter with start values, filter stays null and null is installed.
        if (at != null && at.start != null) {
            if (animation.isGridFilter) {
                filter = GridBlendFilter(Globals.getInstance().applicationContext, animation.toGridBlendMode())
                // Setters receive differently named fields, such as gridSize going to rotation and
                // colorTone to size. updateFilterParams uses the same pairing, so both places must
                // change together.
                filter.setGridRotation(at.start!!.gridSize)
                filter.setGridSize(at.start!!.colorTone)
                // whiteRate is halved here and again in updateFilterParams.
                filter.setGridAlpha(at.start!!.whiteRate / 2)
                filter.setGridSpacing(at.start!!.intensity)
                filter.setGridColors(animation.toFloatArray(animation.degreeWeight1))
                filter.setGridOffsets(animation.toFloatArray(animation.degreeWeight2))
                filter.setGridVertices(animation.toFloatArray(animation.rateWeight1))
                filter.setGridTransform(animation.toFloatArray(animation.rateWeight2))
                // The image width and height are passed as opacity and border.
                filter.setGridOpacity(imageSize.width.toFloat())
                filter.setGridBorder(imageSize.height.toFloat())
                filter.setIntensity(Rotation.NORMAL.toValue())
            }
        }
        setEffectFilterImmediately(filter, false)
    }

    private fun updateFilterParams() {
        val at = animation.animatedValues
        // Animation needs both a start and an end value; otherwise the filter keeps its initial
        // values.
        if (at == null || at.start == null || at.end == null) return
        if (animation.isGridFilter) {
            // If the installed filter is not a GridBlendFilter, parameter updates are skipped but
            // the effect texture is still refreshed.
            val gridFilter = effectFilter as? GridBlendFilter
            if (gridFilter != null) {
                getAnimatedValue(at.end!!.colorTone - at.start!!.colorTone)?.let {
                    gridFilter.setGridSize(at.start!!.colorTone + it.toFloat())
                }
                getAnimatedValue(at.end!!.gridSize - at.start!!.gridSize)?.let {
                    gridFilter.setGridRotation(at.start!!.gridSize + it.toFloat())
                }
                getAnimatedValue(at.end!!.intensity - at.start!!.intensity)?.let {
                    gridFilter.setGridSpacing(at.start!!.intensity + it.toFloat())
                }
                getAnimatedValue(at.end!!.whiteRate - at.start!!.whiteRate)?.let {
                    gridFilter.setGridAlpha((at.start!!.whiteRate + it.toFloat()) / 2)
                }
            }
            updateEffectTexture()
        }
    }
}
