package com.torletro.clgpuimage;

/**
 * Stand-in for CLMakeupLiveBlush3DFilter of the CLGPUImage GL renderer library (not served). 
 */
public class CLMakeupLiveBlush3DFilter {

    /**
     * Per-face data the makeup engine fills for this filter; the stand-in draws nothing with it.
     */
    public static class LiveBlush3DMetadata {
    }
}
