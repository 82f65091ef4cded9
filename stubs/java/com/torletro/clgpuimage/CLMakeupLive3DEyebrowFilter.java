package com.torletro.clgpuimage;

/**
 * Stand-in for CLMakeupLive3DEyebrowFilter of the CLGPUImage GL renderer library (not served). 
 */
public class CLMakeupLive3DEyebrowFilter {

    /**
     * Per-face data the makeup engine fills for this filter; the stand-in draws nothing with it.
     */
    public static class LiveEyebrow3DMetadata {
    }
}
