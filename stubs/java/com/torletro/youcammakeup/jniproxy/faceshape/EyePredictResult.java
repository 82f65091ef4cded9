package com.torletro.youcammakeup.jniproxy.faceshape;

import android.graphics.Bitmap;

/**
 * Stand-in for the face shape engine's eye prediction (native libfaceshape + the eyelid model,
 * not available here): predict finds no eye, so shapeIndex stays -1.
 */
public class EyePredictResult {
    /** Index into the app's eye shapes (hooded, monolid, round, downturned, almond), -1 for none. */
    public int shapeIndex = -1;

    /** Runs the eye model on the face in image; true when an eye was found (never, here). */
    public static boolean predict(Bitmap image, String modelPath, EyePredictResult result) {
        result.shapeIndex = -1;
        return false;
    }
}
