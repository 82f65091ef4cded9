package com.torletro.clgpuimage;

/**
 * Stand-in for CLMakeupLiveFaceArtFilter of the CLGPUImage GL renderer library (not served). 
 */
public class CLMakeupLiveFaceArtFilter {

    /**
     * Per-face data the makeup engine fills for this filter; the stand-in draws nothing with it.
     */
    public static class LiveFaceArtMetadata {
    }
}
