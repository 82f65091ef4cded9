package com.torletro.clgpuimage.fxlib;

/**
 * The person box the detector found, handed to the landmark step: the box in the scaled image
 * (resized*), in the original image (origin*, bbox*), its rotation in radians and the two flags
 * (1 = true) as the detector gave them.
 */
public class PoseEstimationData {
    public float resizedX;
    public float resizedY;
    public float resizedBboxWidth;
    public float resizedBboxHeight;
    public float originX;
    public float originY;
    public float bboxWidth;
    public float bboxHeight;
    public float angle;
    public float isMultiPerson;
    public float isFailed;
}
