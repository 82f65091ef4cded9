package com.torletro.clgpuimage;

/**
 * Stand-in for CLMakeupLiveObject3DWarpFilter of the CLGPUImage GL renderer library (not served). 
 */
public class CLMakeupLiveObject3DWarpFilter {

    /**
     * Per-face data the makeup engine fills for this filter; the stand-in draws nothing with it.
     */
    public static class LiveObject3DWarpMetadata {
    }
}
