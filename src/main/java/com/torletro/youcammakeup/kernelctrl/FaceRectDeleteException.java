package com.torletro.youcammakeup.kernelctrl;

import com.pf.common.utility.Log;

/**
 * Reported when the makeup pipeline drops the face rect or the face alignment data while
 * rendering, without a memory failure to explain it. It is logged, not thrown.
 */
public final class FaceRectDeleteException extends RuntimeException {
    private static final String TAG = "FaceRectDeleteException";

    public FaceRectDeleteException() {
        super("Face data was removed by the makeup pipeline");
    }

    /** Sends this exception to Log.wtf (whose default printer may throw it in debug builds). */
    public void logWtf() {
        Log.wtfThrowable(TAG, this);
    }
}
