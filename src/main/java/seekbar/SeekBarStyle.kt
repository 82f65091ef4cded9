/*
 * Restyles a SeekBar by swapping its progress layer for drawables built in code. applyStyle builds
 * one of two bars: a split bar with a centred oval thumb, or a single clipped colour bar. It puts
 * that bar into the android.R.id.progress layer and then nudges max to make the bar re-measure.
 * The private drawable subclasses keep the bar thin and vertically centred and place the thumb
 * horizontally. adjustValue separately remaps values at 100 and above.
 */
package seekbar

import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.LevelListDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.Gravity
import android.widget.SeekBar
import androidx.annotation.ColorInt
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.torletro.youperfect.utility.seekbar.HalfColorDrawable
import com.torletro.youperfect.utility.seekbar.ReverseClipDrawable
import app.util.ResourceUtils

class SeekBarStyle {
    companion object {
        private fun createSplitLevelDrawable(): LevelListDrawable {
            val negBar = CenteredLevelDrawable()
            // Levels 0–5000 (lower half of progress) use the reverse clip over the left-half
            // colour drawable, and levels 5001–10000 use a left-gravity clip over the right-half
            // drawable.
            negBar.addLevel(0, 5000, ReverseClipDrawable(
                HalfColorDrawable(ResourceUtils.getColor(R.color.main_style_color), HalfColorDrawable.Align.LEFT),
                ReverseClipDrawable.Orientation.HORIZONTAL))
            negBar.addLevel(5001, 10000, ClipDrawable(
                HalfColorDrawable(ResourceUtils.getColor(R.color.main_style_color), HalfColorDrawable.Align.RIGHT),
                Gravity.LEFT, ClipDrawable.HORIZONTAL))
            return negBar
        }

        private fun createColorLevelDrawable(): LevelListDrawable {
            val negBar = ThinCenteredLevelDrawable()
            negBar.addLevel(0, 10000, ClipDrawable(
                ColorDrawable(ResourceUtils.getColor(R.color.main_style_color)),
                Gravity.LEFT, ClipDrawable.HORIZONTAL))
            return negBar
        }

        private fun createThumbDrawable(width: Int, height: Int, @ColorInt color: Int, factor: Float): Drawable {
            val drawable = OvalThumbDrawable(factor, width, height, OvalShape())
            drawable.paint.color = color
            return drawable
        }

        /**
         * Change the color for istAdjust SeekBar
         */
        @kotlin.jvm.JvmStatic
        fun applyStyle(seekBar: SeekBar, @ColorInt color: Int, split: Boolean) {
            // The color argument paints only the split style's thumb; both bars use
            // main_style_color.
            val layerDrawable: LayerDrawable = if (split) {
                val thumbSize = ResourceUtils.getDimensionPixelSize(R.dimen.t5dp)
                LayerDrawable(arrayOf(
                    createSplitLevelDrawable(),
                    createThumbDrawable(thumbSize, thumbSize, color, 0.5f)
                ))
            } else {
                LayerDrawable(arrayOf(
                    createColorLevelDrawable()
                ))
            }
            // Requires the SeekBar's current progress drawable to be a LayerDrawable; any other
            // type makes this cast throw.
            val seekBarDrawable = seekBar.progressDrawable as LayerDrawable
            seekBarDrawable.setDrawableByLayerId(android.R.id.progress, layerDrawable)
            seekBar.progressDrawable = seekBarDrawable

            // To force re-measure the height of the new Drawable.
            seekBar.max = seekBar.max + 1
            // The net max is unchanged; only the set-and-reset round trip matters.
            seekBar.max = seekBar.max - 1
        }

        /**
         * Maps a value onto the SeekBar scale: 100 becomes 110, values above 100 are shifted by 20.
         *
         * @return valueToSeekBar
         */
        @kotlin.jvm.JvmStatic
        fun adjustValue(value: Int): Int {
            var adjustValue = value
            if (adjustValue >= 100) {
                // For example, 99 stays 99, 100 becomes 110 and 101 becomes 121, so results 111 to
                // 120 never occur.
                adjustValue = if (adjustValue == 100) 110
                else adjustValue + 20
            }
            return adjustValue
        }

        private class OvalThumbDrawable constructor(private val factor: Float, private val thumbWidth: Int,
                                                            private val thumbHeight: Int, shape: OvalShape) : ShapeDrawable(shape) {
            override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
                // The free horizontal space is scaled by factor: bounds 0..200 with a 10 px thumb
                // and factor 0.5 give left 95. The thumb is also centred vertically.
                val newLeft = left + ((right - left - intrinsicWidth) * factor).toInt()
                val newTop = top + (bottom - top - intrinsicHeight) / 2
                super.setBounds(newLeft, newTop, newLeft + intrinsicWidth, newTop + intrinsicHeight)
            }

            override fun getIntrinsicHeight(): Int {
                return thumbHeight
            }

            override fun getIntrinsicWidth(): Int {
                return thumbWidth
            }
        }

        private class CenteredLevelDrawable : LevelListDrawable() {
            override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
                // Centres a bar of intrinsic height between top and bottom: top 0, bottom 31,
                // height 4 gives 13..18, so an odd sum widens the bar by one pixel.
                super.setBounds(left, Math.floor(((top + bottom) - intrinsicHeight) / 2.0).toInt(),
                    right, Math.ceil(((top + bottom) + intrinsicHeight) / 2.0).toInt())
            }

            override fun getIntrinsicHeight(): Int {
                // Kept at 1 px or more so the bar stays visible even if the dimension resolves to
                // 0.
                return Math.max(ResourceUtils.getDimensionPixelSize(R.dimen.t2dp), 1)
            }
        }

        private class ThinCenteredLevelDrawable : LevelListDrawable() {
            override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
                // Uses the same centring arithmetic as CenteredLevelDrawable, with height taken
                // from this class's intrinsic height.
                super.setBounds(left, Math.floor(((top + bottom) - intrinsicHeight) / 2.0).toInt(),
                    right, Math.ceil(((top + bottom) + intrinsicHeight) / 2.0).toInt())
            }

            override fun getIntrinsicHeight(): Int {
                return Math.max(ResourceUtils.getDimensionPixelSize(R.dimen.t2dp), 1)
            }
        }
    }
}
