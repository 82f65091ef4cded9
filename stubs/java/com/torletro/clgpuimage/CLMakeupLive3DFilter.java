package com.torletro.clgpuimage;

/**
 * Stand-in for CLMakeupLive3DFilter of the CLGPUImage GL renderer library (not served). 
 */
public class CLMakeupLive3DFilter {

    /**
     * Per-face data the makeup engine fills for this filter; the stand-in draws nothing with it.
     */
    public static class LiveObject3DMetadata {
    }

    /**
     * Per-face data the makeup engine fills for this filter; the stand-in draws nothing with it.
     */
    public static class LiveEarringMetadata {
    }

    /**
     * Per-face data the makeup engine fills for this filter; the stand-in draws nothing with it.
     */
    public static class Live3DHDRTextureData {
    }
}
