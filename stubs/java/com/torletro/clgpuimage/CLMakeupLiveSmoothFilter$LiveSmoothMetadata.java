package com.torletro.clgpuimage;

/**
 * Stand-in for the smoothing filter's per-face data of the CLGPUImage GL renderer library (not
 * served); the project names it by its binary name.
 */
public class CLMakeupLiveSmoothFilter$LiveSmoothMetadata {
}
