package com.torletro.clgpuimage.fxlib;

import android.graphics.Bitmap;

import java.nio.MappedByteBuffer;

/**
 * Stand-in for the native body-pose engine (detector and landmark models run in JNI). No model
 * runs here: detection always reports its fail flag, so PoseEstimator keeps its previous results
 * and the image is left unchanged.
 */
public final class PoseEstimationUtils {
    private static final PoseEstimationUtils INSTANCE = new PoseEstimationUtils();

    public static PoseEstimationUtils getInstance() {
        return INSTANCE;
    }

    /** Loads the native library; nothing to load here. */
    public void prepare() {
    }

    public static void initModel(MappedByteBuffer detectorModel, MappedByteBuffer landmarkModel) {
    }

    public static void deallocModel() {
    }

    /**
     * Row 0: box in the scaled image (0-3), box in the original (4-7), angle (8), multi-person
     * flag (9), fail flag (10). Nothing is detected, so the fail flag is 1.
     */
    public static float[][] runPoseDetection(Bitmap input, float scaledWidth, float scaledHeight, int imageWidth, int imageHeight, boolean useGpu, boolean smooth) {
        float[][] result = new float[1][11];
        result[0][10] = 1.0f;
        return result;
    }

    /** 33 landmarks of x, y, z, visibility, presence; all zero (none found). */
    public static float[][] getLandmarks(Bitmap crop, float scaledWidth, float scaledHeight, int imageWidth, int imageHeight, PoseEstimationData data, boolean useGpu, boolean smooth) {
        return new float[1][33 * 5];
    }

    /** A 256x256 mask, row by row; all zero (no person). */
    public static float[][] getSegmentation() {
        return new float[1][256 * 256];
    }
}
