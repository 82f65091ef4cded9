package com.torletro.clgpuimage;

/**
 * Stand-in for the lipstick filter of the CLGPUImage GL renderer library (not served): its blend
 * modes and colour profile, as the makeup engine takes them.
 */
public class CLMakeupLiveLipStickFilter {

    public enum BlendMode {
        NORMAL, NORMAL_ON_SKIN, MULTIPLY, MULTIPLY_ON_SKIN, NATURE, NATURE_ON_SKIN, BRIGHT
    }

    public static class LipstickData {
    }

    /**
     * One lipstick colour: RGB, shine, glossiness, feather and transparency.
     */
    public static class LipStickProfile {
        public final int red;
        public final int green;
        public final int blue;
        public final int shine;
        public final int glossiness;
        public final int feather;
        public final int transparency;

        public LipStickProfile(int red, int green, int blue, int shine, int glossiness, int feather, int transparency) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.shine = shine;
            this.glossiness = glossiness;
            this.feather = feather;
            this.transparency = transparency;
        }
    }
}
