package app.colorpalette;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pf.common.utility.Log;

public final class SeekBarColors {
    /**
     * A SeekBar whose progress color is gradient from black to given color.
     * @param seekBar                   target SeekBar
     * @param colorRgb                  an RGB color
     */
    public static void setProgressFromBlack(@NonNull SeekBar seekBar, @ColorInt int colorRgb) {
        // OR-ing with 0xFF000000 forces full alpha, so an RGB value of 0x3366CC becomes the opaque
        // 0xFF3366CC.
        setGradientColors(seekBar, new int[] {0xFF000000, 0xFF000000 | colorRgb}, false);
    }

    public static void setProgressFromWhite(@NonNull SeekBar seekBar, @ColorInt int colorRgb) {
        setGradientColors(seekBar, new int[] {0xFFFFFFFF, 0xFF000000 | colorRgb}, false);
    }

    public static void setProgressRainbow(@NonNull SeekBar seekBar) {
        // Red at both ends closes the hue circle. The seven stops are spaced evenly across the
        // bar.
        setGradientColors(seekBar, new int[] {
                Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
                Color.BLUE, Color.MAGENTA, Color.RED
        }, false);
    }

    /**
     * Sets progress color gradient for a SeekBar.
     * @param seekBar   SeekBar
     * @param colors    an array to build evenly-distributed gradient colors from first to last.
     * @param inPlace   true for a quicker way but all SeekBar with this part in progressDrawable stack will be affected.
     */
    public static void setGradientColors(@NonNull SeekBar seekBar, @ColorInt @NonNull int[] colors, boolean inPlace) {
        // The progress drawable must be a LayerDrawable whose layer 0 is a GradientDrawable, or
        // these casts throw ClassCastException.
        LayerDrawable progress = (LayerDrawable) seekBar.getProgressDrawable();

        if(inPlace) {
            GradientDrawable background = (GradientDrawable) progress.getDrawable(0);
            background.setColors(colors);

        } else {
            // Building a copy through ConstantState and calling mutate gives this SeekBar its own
            // drawable, so other SeekBars sharing the resource keep their colors.
            Drawable.ConstantState state = progress.getConstantState();
            if (state != null) {
                LayerDrawable newProgress = (LayerDrawable) state.newDrawable().mutate();

                GradientDrawable newBackground = (GradientDrawable) newProgress.getDrawable(0);
                newBackground.setColors(colors);

                seekBar.setProgressDrawable(newProgress);
            } else {
                Log.error("ColorSeekBars", "ConstantState is null");
            }
        }
    }

    /**
     * A SeekBar whose thumb is tinted with the given color.
     *
     * @param seekBar   target SeekBar
     * @param colorRgb  an RGB color
     */
    public static void setThumbColor(@NonNull SeekBar seekBar, @ColorInt int colorRgb, boolean inPlace) {
        // The thumb must be a LayerDrawable with at least two layers, and layer 1 is the one that
        // gets tinted.
        LayerDrawable thumb = (LayerDrawable) seekBar.getThumb();
        if (inPlace) {
            Drawable front = thumb.getDrawable(1);
            // SRC_OVER draws the color over the layer, so an opaque color covers it completely.
            front.setColorFilter(colorRgb, PorterDuff.Mode.SRC_OVER);
        } else {
            Drawable.ConstantState state = thumb.getConstantState();
            if (state != null) {
                LayerDrawable newThumbDrawable = (LayerDrawable) state.newDrawable().mutate();
                
                Drawable front = newThumbDrawable.getDrawable(1);
                front.setColorFilter(colorRgb, PorterDuff.Mode.SRC_OVER);

                seekBar.setThumb(newThumbDrawable);
            } else {
                Log.error("ColorSeekBars", "ConstantState is null");
            }
        }
    }
}
