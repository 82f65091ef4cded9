package com.torletro.clgpuimage;

/**
 * Stand-in for CLMakeupLiveSmoothFilter of the CLGPUImage GL renderer library (not served).
 */
public class CLMakeupLiveSmoothFilter {

    /**
     * Stand-in for the smoothing filter's per-face data of the CLGPUImage GL renderer library (not
     * served).
     */
    public static class LiveSmoothMetadata {
    }
}
