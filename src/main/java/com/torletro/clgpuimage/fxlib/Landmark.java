package com.torletro.clgpuimage.fxlib;

/**
 * One of the 33 body landmarks the pose engine reports: x and y normalised to the scaled image,
 * z the relative depth, visibility and presence the engine's scores (0..1).
 */
public class Landmark {
    public float x;
    public float y;
    public float z;
    public float visibility;
    public float presence;
}
