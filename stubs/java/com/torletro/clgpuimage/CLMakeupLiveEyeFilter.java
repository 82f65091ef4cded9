package com.torletro.clgpuimage;

/**
 * Stand-in for CLMakeupLiveEyeFilter of the CLGPUImage GL renderer library (not served). 
 */
public class CLMakeupLiveEyeFilter {

    /**
     * Per-face data the makeup engine fills for this filter; the stand-in draws nothing with it.
     */
    public static class LiveEyeMakeupMetadata {
    }
}
