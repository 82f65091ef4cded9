package com.torletro.clgpuimage;

/**
 * Stand-in for the CLGPUImage library's strength-adjustable filter (not served): a filter whose
 * effect is mixed in by a strength from 0 (none) to 1 (full). No GL here; the strength is kept
 * (clamped to 0-1) for the renderer.
 */
public class StrengthFilter extends EffectFilter {
    private float strength = 1f;

    public void setStrength(float strength) {
        this.strength = Math.max(0f, Math.min(1f, strength));
    }

    public float getStrength() {
        return strength;
    }
}
