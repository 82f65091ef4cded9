package com.torletro.you.pages;

/** How a chat media upload (UploadMediaHelper) went. */
public final class UploadUtils {
    private UploadUtils() {
    }

    /**
     * Step 1 sends the photo, step 2 its small copy (256 px); step 3 is the whole upload done.
     */
    public enum UploadResultType {
        STEP_1_SUCCESS,
        STEP_1_FAIL,
        STEP_2_SMALL_FAIL,
        STEP_3_SUCCESS
    }
}
