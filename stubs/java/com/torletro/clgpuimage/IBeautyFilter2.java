package com.torletro.clgpuimage;

/**
 * Stand-in for the CLGPUImage library's beauty filter interface (not served). No GL: a filter
 * implementing it only keeps the strength it is given (0-100).
 */
public interface IBeautyFilter2 {

    /** Kind of beauty filter a photo-edit filter config asks for. */
    enum FilterType {
        NONE, SMOOTH, WHITEN, SHARPEN
    }

    /** Colour effect of the effect packs; the pack metadata names one by its constant name. */
    enum EffectMode {
        NONE
    }

    void setStrength(float strength);
}
