package com.torletro.clgpuimage;

/**
 * Stand-in for CLMakeupLiveFaceContourFilter of the CLGPUImage GL renderer library (not served). 
 */
public class CLMakeupLiveFaceContourFilter {

    /**
     * Per-face data the makeup engine fills for this filter; the stand-in draws nothing with it.
     */
    public static class LiveFaceContourMetadata {
    }
}
