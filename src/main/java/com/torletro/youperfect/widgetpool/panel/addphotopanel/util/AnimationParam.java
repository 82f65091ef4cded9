/*
 * Holds animation settings for a photo effect as public fields on a Model subclass: top-level
 * blend, scale and align modes, plus an optional FilterAnimation. FilterAnimation carries filter,
 * sparkle, color, weight and repeat settings, and a pair of FilterParam values in AnimatedValues.
 * It also has helpers that turn raw values into forms GridBlendFilter code can take: float arrays
 * from lists of doubles, a check for the grid filter by name, and a GridBlendFilter.BlendMode
 * chosen from the blend-mode string.
 */
package com.torletro.youperfect.widgetpool.panel.addphotopanel.util;

import com.torletro.ycpclgpuimage.GridBlendFilter;
import com.renvivel.model.Model;

import java.util.List;

public class AnimationParam extends Model {

    public String blendMode;
    public String scaleMode;
    public String alignMode;
    public FilterAnimation filterAnimation;

    /**
     * A null filterAnimation means this parameter set has no filter animation, so call this before
     * using any FilterAnimation helper.
     */
    public boolean hasFilterAnimation() {
        return filterAnimation != null;
    }

    public static class FilterAnimation extends Model {

        public float opacity;
        public float quantity;
        public String filterName;
        public String blendMode;
        public float sparkleScale;
        public String sparkleImage;
        public int loopDuration;
        public float randomRate;
        public String colorEffectGUID;
        public int colorMode;
        public double colorEffectStrength;
        public Boolean glBlendType;
        public List<List<Double>> colors;
        public Boolean gradientColor;
        public Boolean isDownsampling;
        public List<Double> degreeWeight1;
        public List<Double> degreeWeight2;
        public List<Double> rateWeight1;
        public List<Double> rateWeight2;
        public Boolean rotation;
        public String repeatMode;

        public AnimatedValues animatedValues;

        public static class AnimatedValues extends Model {
            /**
             * Four float settings; AnimatedValues keeps one instance in start and one in end.
             */
            public static class FilterParam extends Model {
                public float intensity;
                public float whiteRate;
                public float gridSize;
                public float colorTone;
            }
            public FilterParam start;
            public FilterParam end;
        }

        /**
         * Copies each Double in list order into a new array of the same size, narrowing to float,
         * so precision beyond float is lost; e.g. [0.5, 1.25] gives {0.5f, 1.25f}, and an empty
         * list gives an empty array.
         */
        public float[] toFloatArray(List<Double> values) {
            final float[] r = new float[values.size()];
            int i = 0;
            for (double v : values) {
                r[i++] = (float)v;
            }
            return r;
        }

        /**
         * The name is compared ignoring case, so "Grid" and "GRID" both count as the grid filter.
         */
        public boolean isGridFilter() {
            return this.filterName.equalsIgnoreCase("grid");
        }

        /**
         * Cases match exactly and with case, unlike isGridFilter; any string not listed, as well
         * as "Normal", gives BLEND_NORMAL, so "overlay" in lower case yields BLEND_NORMAL rather
         * than BLEND_OVERLAY.
         */
        public GridBlendFilter.BlendMode toGridBlendMode() {
            switch(this.blendMode) {
                case "Saturation2":
                    return GridBlendFilter.BlendMode.BLEND_SATURATION;
                case "Lighten":
                    return GridBlendFilter.BlendMode.BLEND_LIGHTEN;
                case "Screen":
                    return GridBlendFilter.BlendMode.BLEND_SCREEN;
                case "Darken":
                    return GridBlendFilter.BlendMode.BLEND_DARKEN;
                case "ColorDodge2":
                    return GridBlendFilter.BlendMode.BLEND_COLOR_DODGE;
                case "Luminosity":
                    return GridBlendFilter.BlendMode.BLEND_LUMINOSITY;
                case "Multiply":
                    return GridBlendFilter.BlendMode.BLEND_MULTIPLY;
                case "Overlay":
                    return GridBlendFilter.BlendMode.BLEND_OVERLAY;
                case "Exclusion":
                    return GridBlendFilter.BlendMode.BLEND_EXCLUSION;
                case "Subtract3":
                    return GridBlendFilter.BlendMode.BLEND_SUBTRACT;
                case "ColorBurn":
                    return GridBlendFilter.BlendMode.BLEND_COLOR_BURN;
                case "Add2":
                    return GridBlendFilter.BlendMode.BLEND_ADD;
                case "HardLight":
                    return GridBlendFilter.BlendMode.BLEND_HARD_LIGHT;
                case "SoftLight":
                    return GridBlendFilter.BlendMode.BLEND_SOFT_LIGHT;
                case "Normal":
                default:
                    return GridBlendFilter.BlendMode.BLEND_NORMAL;
            }
        }

    }

}
