package com.torletro.clgpuimage;

/**
 * Stand-in for CLMakeupLivePeltaRelFilter of the CLGPUImage GL renderer library (not served). 
 */
public class CLMakeupLivePeltaRelFilter {

    /**
     * Per-face data the makeup engine fills for this filter; the stand-in draws nothing with it.
     */
    public static class PeltaRelData {
    }
}
