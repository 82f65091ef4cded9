package com.torletro.ycpclgpuimage;

import com.torletro.clgpuimage.EffectFilter;

/**
 * Stand-in for the GPU blur effect filter of the photo editor's renderer library (not served): a
 * blur whose strength runs 0-100. No GL here; the strength is kept (clamped) for the renderer.
 */
public class CLBlurEffectFilter extends EffectFilter {
    private int strength;

    public void setStrength(int strength) {
        this.strength = Math.max(0, Math.min(100, strength));
    }

    public int getStrength() {
        return strength;
    }
}
