package com.torletro.clgpuimage;

/**
 * Stand-in for CLMakeupLiveLiplinerFilter of the CLGPUImage GL renderer library (not served). 
 */
public class CLMakeupLiveLiplinerFilter {

    /**
     * Per-face data the makeup engine fills for this filter; the stand-in draws nothing with it.
     */
    public static class LiplinerData {
    }
}
