package com.torletro.youcammakeup.jniproxy.faceshape;

import android.graphics.Bitmap;

/**
 * Stand-in for the face shape engine's eye prediction (native libfaceshape + the eyelid model,
 * not available here): an eye is found on any picture and its shape is the plain answer
 * predictedShape (almond), unless a test sets -1 for none.
 */
public class EyePredictResult {
    /** The shape the stand-in reports: an index as shapeIndex, -1 for no eye. */
    public static volatile int predictedShape = 4;

    /** Index into the app's eye shapes (hooded, monolid, round, downturned, almond), -1 for none. */
    public int shapeIndex = -1;

    /** Runs the eye model on the face in image; true when an eye was found. */
    public static boolean predict(Bitmap image, String modelPath, EyePredictResult result) {
        result.shapeIndex = image != null ? predictedShape : -1;
        return result.shapeIndex >= 0;
    }
}
