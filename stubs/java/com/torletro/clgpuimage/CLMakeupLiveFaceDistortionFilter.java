package com.torletro.clgpuimage;

/**
 * Stand-in for CLMakeupLiveFaceDistortionFilter of the CLGPUImage GL renderer library (not served). 
 */
public class CLMakeupLiveFaceDistortionFilter {

    /**
     * Per-face data the makeup engine fills for this filter; the stand-in draws nothing with it.
     */
    public static class LiveFaceDistortionMetadata {
    }
}
